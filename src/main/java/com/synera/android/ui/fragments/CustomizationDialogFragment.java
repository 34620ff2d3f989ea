/*
 * Shows a bottom-anchored dialog that lists each add-on type of a product as a row of selectable
 * chips. The product is parsed from a JSON string in the arguments. The first value of each type
 * is preselected. Each click updates per-type price and production-time slots, indexed by type
 * position, and recomputes the estimated delivery date and the total. A click can also open a
 * nested options dialog, whose choices come back through onOptionsSelected. Done passes the
 * selected ids and the changed add-on types to the listener, tags an analytics event and
 * dismisses. Views must be bound in onCreateView before onViewCreated builds the rows, because the
 * update methods write into those text views.
 */
package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;
import com.synera.android.models.productDetail.AddonOptionType;
import com.synera.android.models.productDetail.AddonOptionValue;
import com.synera.android.models.productDetail.AddonType;
import com.synera.android.models.productDetail.AddonTypeValue;
import com.synera.android.models.productDetail.ProductDetail;
import com.synera.android.models.productDetail.SizeChart;
import com.synera.android.sharedresources.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the Done button's ripple listener and as the callback target for the nested options
 * dialog that it opens itself.
 */
public class CustomizationDialogFragment extends DialogFragment implements RippleView.OnRippleCompleteListener, CustomizationOptionsDialogFragment.CustomizationOptionsSelectionListener {

    private final String TAG = CustomizationDialogFragment.class.getSimpleName();
    /**
     * Argument key for the product JSON. If the key is absent, mProductDetailResponse stays empty
     * and no rows are built.
     */
    private final String mProductDetailResponseKey = "productDetailResponse";
    private Context mContext;
    /**
     * Starts as an empty string rather than null, so the emptiness check in
     * showCustomizationOptions works when no arguments were given.
     */
    String mProductDetailResponse = "";
    ProductDetail mProductDetail;
    /**
     * Held per instance, so it does not outlive the host. It is set only by newInstance; when it
     * is null, Done does nothing.
     */
    private CustomizationSelectionListener mCustomizationSelectionListener;
    private List<AddonType> mAddonTypes;
    private List<AddonOptionValue> mAddOnOptionValue;
    private List<AddonOptionType> mAddonOptionTypes;
    private RippleView mDoneRippleView;
    /**
     * Indexed by add-on type position. Each slot holds the price of that type's currently selected
     * value and is summed by updateTotalPrice.
     */
    private double[] addonPriceArray;
    /**
     * Indexed by add-on type position. Each slot holds the production time of that type's selected
     * value, and updateProdTime takes the maximum.
     */
    private int[] prodTimeArray;
    private LinearLayout mCustomizationLL, childLinearLayout;
    private TextView mAddonTotalPriceTextView, mAddonProdTimeTextView, mTotalPrice, mMoreInformationTextView;
    /**
     * Currency prefix shown before prices, read from the "symbol" argument together with the
     * product JSON.
     */
    String strSymbol = "";
    /**
     * Option types of the most recently preselected or clicked value, shared between the build
     * loop and the click handlers.
     */
    List<AddonOptionType> addonOptionTypes;
    /**
     * Set on every chip click to the clicked value index and its type index. Both are -1 before
     * any click.
     */
    Integer previousItemPosition = -1, previousPosition = -1;
    private ArrayList<ArrayList<AddonOptionValue>> tempAddonOptionValue;
    /**
     * Holds one selected value id per add-on type, in type order. The build loop seeds it with
     * each type's first value, and clicks overwrite the entries.
     */
    private ArrayList<Integer> addOnOptionIds = new ArrayList<>();
    /**
     * Id of the value most recently clicked in any row.
     */
    private Integer mAddOnTypeId = 0;
    /**
     * Holds per-type value lists that are the same list objects held by mAddonTypes, so
     * setHasChild calls made through either one are visible to the other.
     */
    private ArrayList<ArrayList<AddonTypeValue>> tempAddonTypeValues;
    /**
     * The size chart and the standard sizes of the last clicked value, forwarded to the nested
     * options dialog.
     */
    SizeChart sizeChart;
    List<String> standardStitchingSizes;
    /**
     * Text accumulator that tagEventForSelectedAddons rebuilds for each add-on type.
     */
    private String ids = "";

    public interface CustomizationSelectionListener {
        /**
         * Receives the ids in type order and the types list, whose values now carry hasChild,
         * option types and any selected standard size.
         */
        public void onCustomizationSelected(ArrayList addOnOptionsIds, List<AddonType> mAddonTypes);
    }

    /**
     * args should carry the "productDetailResponse" JSON and "symbol" strings. The listener is
     * kept in a field, not in the bundle.
     */
    public static CustomizationDialogFragment newInstance(Bundle args, CustomizationSelectionListener customizationSelectionListener) {
        CustomizationDialogFragment fragment = new CustomizationDialogFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        fragment.mCustomizationSelectionListener = customizationSelectionListener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style; the window size, position and animation are set in onCreateDialog and
        // onStart.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BorderlessDialogAnimated);
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Makes the window full width, pins it to the bottom edge and applies a slide animation.
        // The title feature is removed before any content is attached.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.SlideUpDownDialog;
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Sets the size again once the dialog is started: full width, with the height wrapping the
        // content.
        if (null != dialog)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_customization, container, false);
        // Lets a tap outside the sheet dismiss the dialog without going through Done, so the
        // listener is not called.
        getDialog().setCanceledOnTouchOutside(true);
        // The views are bound here so that onViewCreated can fill them and update the price and
        // delivery labels.
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initViews, because building the rows calls updateProdTime and
        // updateTotalPrice, which need the text views.
        showCustomizationOptions();
    }

    private void initViews(View view) {
        // The container must be bound before the rows are added to it. The text views must exist
        // before the first update call, which happens in onViewCreated.
        initLinearLayout(view);
        initDoneButton(view);
        initTextViews(view);
    }


    private void initTextViews(View view) {
        mAddonTotalPriceTextView = (TextView) view.findViewById(R.id.addonTotalPriceTextView);
        mAddonProdTimeTextView = (TextView) view.findViewById(R.id.addonProdTimeTextView);
        mTotalPrice = (TextView) view.findViewById(R.id.totalPriceTextView);
        mMoreInformationTextView = (TextView) view.findViewById(R.id.moreInformationTextView);

        mMoreInformationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the stitching information dialog through the activity's fragment manager,
                // with an empty tag.
                StitchingWorksDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(),"");
            }
        });

    }

    private void initLinearLayout(View view) {
        mCustomizationLL = (LinearLayout) view.findViewById(R.id.customizationLL);
    }

    private void initDoneButton(View view) {
        mDoneRippleView = (RippleView) view.findViewById(R.id.doneRippleView);
        mDoneRippleView.setOnRippleCompleteListener(this);
    }

    /**
     * Reads the JSON and the currency symbol from the arguments and parses the JSON with Gson.
     * With no usable JSON, the dialog shows only its static layout.
     */
    private void showCustomizationOptions() {
        Bundle bundle = getArguments();
        if ((bundle != null) && (bundle.containsKey(mProductDetailResponseKey))) {
            mProductDetailResponse = bundle.getString(mProductDetailResponseKey);
            strSymbol = bundle.getString("symbol");
        }
        if (!mProductDetailResponse.equalsIgnoreCase("")) {
            mProductDetail = new Gson().fromJson(mProductDetailResponse, ProductDetail.class);
            showCustomizationTypes();
        }
    }

    /**
     * Builds one titled row per add-on type, with one chip per value. The arrays are sized to the
     * type count before the loop so the per-type slots can be written by index. The first chip of
     * each row starts selected.
     */
    private void showCustomizationTypes() {
        mAddonTypes = mProductDetail.getAddonTypes();
        tempAddonTypeValues = new ArrayList<>();
        prodTimeArray = new int[mAddonTypes.size()];
        addonPriceArray = new double[mAddonTypes.size()];
        for (Integer typePosition = 0; typePosition < mAddonTypes.size(); typePosition++) {
            // A final copy of the type index, captured by this row's click handler so a click
            // updates the correct slot.
            final Integer itemPosition = typePosition;
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View customizationItemLayout = layoutInflater.inflate(R.layout.customization_item_layout, mCustomizationLL, false);
            TextView stitchingTitle = (TextView) customizationItemLayout.findViewById(R.id.stitchingTitle);
            stitchingTitle.setText(mAddonTypes.get(itemPosition).getName());
            stitchingTitle.setTextColor(Color.BLACK);
            final LinearLayout stitchingOptionsLL = (LinearLayout) customizationItemLayout.findViewById(R.id.stitchingOptionsLL);
            final List<AddonTypeValue> addonTypeValues = mAddonTypes.get(itemPosition).getAddonTypeValues();
            // Adds the same list object, not a copy, so per-value flags set later are visible
            // through mAddonTypes.
            tempAddonTypeValues.add((ArrayList) addonTypeValues);
            for (Integer i = 0; i < addonTypeValues.size(); i++) {
                LayoutInflater addOnLayoutInflater = LayoutInflater.from(mContext);
                View addOnItemLayout = addOnLayoutInflater.inflate(R.layout.addon_item_layout_new, stitchingOptionsLL, false);
                // The tag stores the value index, which the click handler reads back instead of
                // searching for the view.
                addOnItemLayout.setTag(i);
                RelativeLayout addOnNameRL = (RelativeLayout) addOnItemLayout.findViewById(R.id.addOnNameRL);
                TextView addOnNameTextView = (TextView) addOnItemLayout.findViewById(R.id.addOnNameTextView);
                TextView addOnPriceTextView = (TextView) addOnItemLayout.findViewById(R.id.addOnPriceTextView);
                // Every chip starts white with black text. The first one is switched to green
                // below.
                addOnNameRL.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_white_round_corners_customization));
                addOnNameTextView.setTextColor(mContext.getResources().getColor(R.color.black));
                addOnPriceTextView.setTextColor(mContext.getResources().getColor(R.color.black));
                String pName = addonTypeValues.get(i).getPName();
                // For example, "Custom Stitching" becomes "Custom". Only occurrences preceded by a
                // space are removed, so "Stitching Only" stays unchanged.
                if (pName.contains("Stitching")) {
                    pName = pName.replaceAll(" Stitching", "");
                }
                String price = String.valueOf(addonTypeValues.get(i).getPrice());
                addOnNameTextView.setText(pName);
                addOnNameTextView.setTextColor(Color.BLACK);
                addOnPriceTextView.setText(strSymbol + price);
                addOnPriceTextView.setTextColor(Color.BLACK);
                // Preselects the first value: records its id, time and price and styles it green.
                // The add at itemPosition appends here as long as each earlier type added one id,
                // because the list size then equals itemPosition.
                if (i == 0) {
                    addOnOptionIds.add(itemPosition, addonTypeValues.get(i).getId());
                    prodTimeArray[itemPosition] = addonTypeValues.get(i).getProdTime();
                    addonPriceArray[itemPosition] = addonTypeValues.get(i).getPrice();
                    addOnNameRL.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_green_round_corners_customization));
                    addOnNameTextView.setTextColor(mContext.getResources().getColor(R.color.white));
                    addOnPriceTextView.setTextColor(mContext.getResources().getColor(R.color.white));
                    // Recomputed as each type is seeded. Slots of types not yet built are still 0,
                    // so only the call for the last type shows the full figures.
                    updateProdTime();
                    updateTotalPrice();
                    // For the preselected value, hasChild depends only on its option types. The
                    // click handler below also counts standard sizes.
                    addonOptionTypes = tempAddonTypeValues.get(itemPosition).get(i).getAddonOptionTypes();
                    if (addonOptionTypes.size() > 0) {
                        addonTypeValues.get(i).setHasChild(true);
                    } else {
                        addonTypeValues.get(i).setHasChild(false);
                    }
                }

                addOnItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedItemView) {
                        // The value index stored by setTag during the build.
                        Integer clickedItemPosition = (Integer) clickedItemView.getTag();
                        EventManager.log("Addon Clicked: " + addonTypeValues.get(clickedItemPosition).getPName());

                        // Looks up the clicked value's option types, standard sizes and size
                        // chart, and moves its time and price into this type's slots.
                        addonOptionTypes = tempAddonTypeValues.get(itemPosition).get(clickedItemPosition).getAddonOptionTypes();
                        standardStitchingSizes = tempAddonTypeValues.get(itemPosition).get(clickedItemPosition).getStandardStichingSizes();
                        sizeChart = tempAddonTypeValues.get(itemPosition).get(clickedItemPosition).getSizeChart();
                        prodTimeArray[itemPosition] = addonTypeValues.get(clickedItemPosition).getProdTime();
                        addonPriceArray[itemPosition] = addonTypeValues.get(clickedItemPosition).getPrice();
                        // Opens the nested dialog when the value has options or standard sizes.
                        // Both indexes are passed so that onOptionsSelected can write the choices
                        // back onto this exact value.
                        if (addonOptionTypes.size() > 0 || standardStitchingSizes.size() > 0) {
                            addonTypeValues.get(clickedItemPosition).setHasChild(true);
                            new CustomizationOptionsDialogFragment(CustomizationDialogFragment.this, addonOptionTypes, standardStitchingSizes, sizeChart, addonTypeValues.get(clickedItemPosition).getStitchingInfoImage(), clickedItemPosition, itemPosition).show(getActivity().getSupportFragmentManager(),"");
                        } else {
                            addonTypeValues.get(clickedItemPosition).setHasChild(false);
                        }

                        // Restyles every chip in this row: the clicked one green with white text,
                        // the others white with black text. The custom-measurement section is
                        // shown only under the clicked chip, and only when its text contains
                        // "Custom".
                        for (int i = 0; i < stitchingOptionsLL.getChildCount(); i++) {
                            View view = stitchingOptionsLL.getChildAt(i);
                            RelativeLayout childNameRL = (RelativeLayout) view.findViewById(R.id.addOnNameRL);
                            TextView addOnNameTextView = (TextView) view.findViewById(R.id.addOnNameTextView);
                            TextView addOnPriceTextView = (TextView) view.findViewById(R.id.addOnPriceTextView);
                            LinearLayout customLL = (LinearLayout)view.findViewById(R.id.customStitchingLL);
                            if (i == clickedItemPosition) {
                                childNameRL.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_green_round_corners_customization));
                                addOnNameTextView.setTextColor(mContext.getResources().getColor(R.color.white));
                                addOnPriceTextView.setTextColor(mContext.getResources().getColor(R.color.white));
                                if(addOnNameTextView.getText().toString().contains("Custom")){
                                    customLL.setVisibility(View.VISIBLE);
                                } else {
                                    customLL.setVisibility(View.GONE);
                                }
                            } else {
                                childNameRL.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_white_round_corners_customization));
                                addOnNameTextView.setTextColor(mContext.getResources().getColor(R.color.black));
                                addOnPriceTextView.setTextColor(mContext.getResources().getColor(R.color.black));
                                customLL.setVisibility(View.GONE);
                            }
                        }
                        previousPosition = clickedItemPosition;
                        previousItemPosition = itemPosition;
                        mAddOnTypeId = addonTypeValues.get(clickedItemPosition).getId();
                        // Insert while not every addon type has a selection yet, otherwise replace the existing one
                        if (addOnOptionIds.size() < mAddonTypes.size()) {
                            addOnOptionIds.add(itemPosition, mAddOnTypeId);
                        } else {
                            // For example, with three types seeded as [a0, b0, c0], clicking the
                            // second value of the middle type gives [a0, b1, c0].
                            addOnOptionIds.set(itemPosition, mAddOnTypeId);
                        }

                        // Refreshes the delivery date and totals after this type's slots have been
                        // overwritten.
                        updateProdTime();
                        updateTotalPrice();
                        Logger.d(TAG, "clicked addOnOptionsIds: " + String.valueOf(addOnOptionIds));
                    }
                });

                stitchingOptionsLL.addView(addOnItemLayout);
                Logger.d(TAG, "onItemSelected addOnOptionsIds: " + addOnOptionIds);
            }
            mCustomizationLL.addView(customizationItemLayout);
        }
    }

    /**
     * Uses the largest production time across all types. When that is 0 and the product has an
     * estimated delivery day count, that count is used instead. For example, [3, 7, 0] gives 7,
     * and [0, 0] with an estimate of 5 gives 5.
     */
    private void updateProdTime() {
        // Called only from inside the type loop, so the array has at least one slot.
        int maxProdTime = prodTimeArray[0];
        for (int i = 0, n = prodTimeArray.length; i < n; i++) {
            if (prodTimeArray[i] > maxProdTime)
                maxProdTime = prodTimeArray[i];
        }
        int minProdTime = 0;
        if (maxProdTime == 0 && mProductDetail.getEstimatedDeliveryDaysCount() != null)
            minProdTime = mProductDetail.getEstimatedDeliveryDaysCount();
        else
            minProdTime = maxProdTime;
        // The day count goes to Utils.getDeliveryMillis, and the result is treated as epoch
        // milliseconds for the Date below.
        Long deliveryTime = Utils.getDeliveryMillis(minProdTime,0);
        // Locale.US keeps the month abbreviation in English whatever the device locale is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
        String prodDate = simpleDateFormat.format(new Date(deliveryTime));
        String deliveryDate = "Estimated delivery: "+prodDate;

        mAddonProdTimeTextView.setVisibility(View.VISIBLE);
        mAddonProdTimeTextView.setText(deliveryDate);
    }

    /**
     * Sums every type's selected price, rounds the sum through Utils.round to 2 places and adds
     * the discounted product price. For example, a discount price of 1000 with slots [250.5, 0,
     * 99.75] shows "Total: " plus the symbol and 1350.25.
     */
    private void updateTotalPrice() {
        double addonsPrice = 0.0;
        Double totalPrice = 0.0;
        for (int i = 0, n = addonPriceArray.length; i < n; i++) {
            addonsPrice += addonPriceArray[i];
        }
        addonsPrice = Utils.round(addonsPrice, 2);
        totalPrice = mProductDetail.getDiscountPrice() + addonsPrice;
        totalPrice = Utils.round(totalPrice, 2);
        mTotalPrice.setText("Total: " + strSymbol + " " + totalPrice);
        mAddonTotalPriceTextView.setVisibility(View.VISIBLE);
        // This label shows only the discounted product price. The add-on prices appear only inside
        // the total.
        mAddonTotalPriceTextView.setText("Product Price: " + strSymbol + " " + mProductDetail.getDiscountPrice());
    }

    /**
     * Stores the nested dialog's option types and chosen standard size on the clicked value
     * object. That same object reaches the listener on Done and is read by
     * tagEventForSelectedAddons.
     */
    @Override
    public void onOptionsSelected(Integer clickedItemPosition, Integer itemPosition, List<AddonOptionType> addonOptionTypes, String selectedSize) {
        mAddonTypes.get(itemPosition).getAddonTypeValues().get(clickedItemPosition).setAddonOptionTypes(addonOptionTypes);
        mAddonTypes.get(itemPosition).getAddonTypeValues().get(clickedItemPosition).setSelectedStandardStitchingSize(selectedSize);
    }


    /**
     * Builds one titled chip row per option type into childLinearLayout, then inserts that layout
     * into mCustomizationLL just after the clicked view's index. A chip click here only changes
     * chip styling.
     */
    private void addOnOptionValues(View clickedItemView, LinearLayout childLinearLayout, List<AddonOptionType> mAddonOptionTypes, Integer itemPosition, ArrayList selectedAddonIds) {
        this.mAddonOptionTypes = mAddonOptionTypes;
        tempAddonOptionValue = new ArrayList<>();
        // The clicked view's index within its parent, used as the insertion point for the child
        // layout.
        final Integer position = ((ViewGroup) clickedItemView.getParent()).indexOfChild(clickedItemView);
        // Clears earlier rows so that a rebuild does not duplicate them.
        childLinearLayout.removeAllViews();
        final ArrayList selectedPositions = new ArrayList();
        final List<AddonTypeValue> addonTypeValues = mAddonTypes.get(itemPosition).getAddonTypeValues();
        final int addonTypeValuesSize = addonTypeValues.size();
        for (Integer j = 0; j < this.mAddonOptionTypes.size(); j++) {
            LayoutInflater addOnOptionTypeLayoutInflater = LayoutInflater.from(mContext);
            View addOnOptionTypeView = addOnOptionTypeLayoutInflater.inflate(R.layout.addon_customization_item_layout, childLinearLayout, false);
            TextView childAddOnNameTextView = (TextView) addOnOptionTypeView.findViewById(R.id.stitchingTitle);
            String name = this.mAddonOptionTypes.get(j).getPName();
            // Every title that does not contain "Fabric" gets an " (inch)" suffix.
            if(!name.contains("Fabric"))
                name = name + " (inch)";
            childAddOnNameTextView.setText(name);
            mAddOnOptionValue = this.mAddonOptionTypes.get(j).getAddonOptionValues();
            final LinearLayout stitchingOptionsLL = (LinearLayout) addOnOptionTypeView.findViewById(R.id.stitchingOptionsLL);
            for (Integer i = 0; i < mAddOnOptionValue.size(); i++) {
                // Captures this option type's list. The mAddOnOptionValue field is overwritten on
                // the next outer iteration, so the handler must not read the field.
                final List<AddonOptionValue> addonOptionValues = mAddOnOptionValue;
                LayoutInflater addOnInflater = LayoutInflater.from(mContext);
                View addOnItemView = addOnInflater.inflate(R.layout.list_item_size_option, stitchingOptionsLL, false);
                TextView addtextView = (TextView) addOnItemView.findViewById(R.id.addtextView);
                String optionValue = mAddOnOptionValue.get(i).getPName();
                // For example, "32 inch" is shown as "32 ", with the trailing space kept.
                if (optionValue.contains("inch"))
                    optionValue = optionValue.replaceAll("inch", "");
                addtextView.setText(optionValue);
                addOnItemView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_white_round_corners_customization));
                addtextView.setTextColor(mContext.getResources().getColor(R.color.sort_color));
                // The first option chip starts green, matching how the first add-on value is
                // preselected.
                if (i == 0) {
                    addOnItemView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_green_round_corners_customization));
                    addtextView.setTextColor(mContext.getResources().getColor(R.color.white));
                }
                addOnItemView.setTag(i);
                addOnItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer clickedItemPosition = (Integer) v.getTag();
                        for (Integer j = 0; j < addonOptionValues.size(); j++) {
                            View childView = stitchingOptionsLL.getChildAt(j);
                            // The child can be missing if the row holds fewer views than values,
                            // so that position is skipped.
                            if (null != childView) {
                                TextView addtextView = (TextView) childView.findViewById(R.id.addtextView);
                                if (j == clickedItemPosition) {
                                    childView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_green_round_corners_customization));
                                    addtextView.setTextColor(mContext.getResources().getColor(R.color.white));
                                } else {
                                    childView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_white_round_corners_customization));
                                    addtextView.setTextColor(mContext.getResources().getColor(R.color.sort_color));
                                }
                            }
                        }
                    }
                });
                stitchingOptionsLL.addView(addOnItemView);
            }
            childLinearLayout.addView(addOnOptionTypeView, j);
        }
        // position + 1 places the option rows directly below the clicked item.
        mCustomizationLL.addView(childLinearLayout, position + 1);

    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Done has an effect only when a listener was supplied. Delivering the ids, tagging the
        // event and dismissing all happen together.
        if (null != mCustomizationSelectionListener) {
            mCustomizationSelectionListener.onCustomizationSelected(addOnOptionIds, mAddonTypes);
            tagEventForSelectedAddons();
            // Allowing state loss avoids the exception a plain dismiss raises after the host has
            // saved its state.
            dismissAllowingStateLoss();
        }

    }

    /**
     * Builds the analytics map: the user's email key and value, then, for each type, the value
     * whose id matches the selected id. For a matched value with children, the selected standard
     * size and each option type's selected id are appended to ids. For example, "Select Fit" with
     * selected id 4 becomes key " Fit" and text " Fit:4", with the leading space kept.
     */
    private void tagEventForSelectedAddons() {
        HashMap selectedValues = new HashMap<>();
        selectedValues.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        Integer sizeIds = addOnOptionIds.size();
        // Pairs index i of addOnOptionIds with index i of mAddonTypes, relying on both being in
        // type order.
        for (Integer i = 0; i < sizeIds; i++) {
            int id = addOnOptionIds.get(i);
            List<AddonTypeValue> addonTypeValues = (ArrayList<AddonTypeValue>) mAddonTypes.get(i).getAddonTypeValues();
            int size = addonTypeValues.size();
            // Reset for each type so one type's details do not carry into the next.
            ids = "";
            for (int j = 0, n = size; j < n; j++) {
                int addonTypeId = addonTypeValues.get(j).getId();
                Boolean hasChild = addonTypeValues.get(j).getHasChild();
                String aName = addonTypeValues.get(j).getPName();
                if (hasChild) {
                    if (addonTypeId == id) {
                        if (addonTypeValues.get(j).getSelectedStandardStitchingSize() != null) {
                            String standardSize = addonTypeValues.get(j).getSelectedStandardStitchingSize();
                            // The size text is appended before any option text. Option entries
                            // that follow are joined with ", " because ids is no longer empty.
                            ids = ids+"Standard Stitching Size:"+"size-"+standardSize;
                            selectedValues.put(aName + " Standard Stitching Size","size-"+standardSize);
                        }

                        ArrayList<AddonOptionType> addonOptionTypes = (ArrayList<AddonOptionType>) addonTypeValues.get(j).getAddonOptionTypes();
                        int optionTypeCount = addonOptionTypes.size();
                        for (int k = 0; k < optionTypeCount; k++) {
                            String aType = addonOptionTypes.get(k).getPName().replaceAll("Select", "");
                            selectedValues.put(aType, addonOptionTypes.get(k).getSelectedId());
                            if(ids.equalsIgnoreCase("")) {
                                ids = ids + aType + ":" + addonOptionTypes.get(k).getSelectedId();
                            } else {
                                ids = ids +", "+aType + ":" + addonOptionTypes.get(k).getSelectedId();
                            }
                        }
                    }
                }
                // Records the matched value's details under its name, or "none" when there were
                // none, and its name under "Selected Addon" plus the type index.
                if (addonTypeId == id) {
                    if(ids.equalsIgnoreCase(""))
                        ids = "none";
                    selectedValues.put(aName, ids);
                    selectedValues.put("Selected Addon"+i, aName);
                }
            }

        }
        // Sends the whole map as one event once every type has been processed.
        EventManager.tagEvent("Selected Stitching Options", selectedValues);
    }
}
