/*
 * Shows a full-width dialog anchored to the bottom of the screen where the user picks one standard
 * stitching size and one value for each add-on option type, each set drawn as a row of tappable
 * chips. onViewCreated builds the standard-size row first when sizes are given, then one row per
 * option type. Tapping a chip turns it green, turns its siblings white and records the choice;
 * option-type choices are stored both in mAddonOptionValueId and on the AddonOptionType through
 * setSelectedId. The Done ripple requires a standard size when sizes are offered, then passes the
 * option types and chosen size to the listener. Cancelling passes the same data without that
 * check.
 */
package com.synera.android.ui.fragments;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.managers.EventManager;
import com.synera.android.models.productDetail.AddonOptionType;
import com.synera.android.models.productDetail.AddonOptionValue;
import com.synera.android.models.productDetail.SizeChart;
import com.synera.android.sharedresources.Logger;

import java.util.ArrayList;
import java.util.List;

public class CustomizationOptionsDialogFragment extends DialogFragment implements RippleView.OnRippleCompleteListener, View.OnClickListener {
    List<AddonOptionType> mAddonOptionTypes;
    List<String> mStandardStitchingSizes;
    private List<AddonOptionValue> mAddOnOptionValue;
    private LinearLayout mCustomizationLL;
    private RippleView mDoneRippleView;
    /**
     * Passed back unchanged to the listener; the dialog does not otherwise read them.
     */
    Integer mPosition, mItemPosition;
    String mStitchingInfoImage;
    SizeChart mSizeChart;
    CustomizationOptionsSelectionListener mCustomizationOptionsSelectionListener;
    private ArrayList<ArrayList<AddonOptionValue>> tempAddonOptionValue;
    private final String TAG = CustomizationOptionsDialogFragment.class.getSimpleName();
    /**
     * Raw list of selected add-on value ids, one slot per option type, indexed by the type's
     * position in mAddonOptionTypes.
     */
    ArrayList mAddonOptionValueId;
    View mStandardSizeView;
    TextView mStitchingTitle;
    Context mContext;
    HorizontalScrollView mStandardSizeHorizontalScrollView;
    /**
     * Stays null until a standard-size chip is tapped; onComplete treats null as no choice made.
     */
    private String mSelectedStandardStitchingSize;

    /**
     * Built this way, every input stays null, so onViewCreated adds no rows and the listener is
     * never called.
     */
    public CustomizationOptionsDialogFragment() {
    }

    /**
     * Inputs are kept in fields rather than in the fragment arguments.
     */
    public CustomizationOptionsDialogFragment(CustomizationOptionsSelectionListener customizationOptionsSelectionListener, List<AddonOptionType> addonOptionTypes, List<String> standardStitchingSizes, SizeChart sizeChart, String stitchingInfoImage, Integer position, Integer itemPosition) {
        mCustomizationOptionsSelectionListener = customizationOptionsSelectionListener;
        mAddonOptionTypes = addonOptionTypes;
        mStandardStitchingSizes = standardStitchingSizes;
        mSizeChart = sizeChart;
        mStitchingInfoImage = stitchingInfoImage;
        mPosition = position;
        mItemPosition = itemPosition;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BorderlessDialogAnimated);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // Copies the window's current attributes so only width, gravity and animation change.
        wlp.copyFrom(dialog.getWindow().getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM;
        wlp.windowAnimations = R.style.SlideUpDownDialog;
        dialog.getWindow().setAttributes(wlp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_customization_options, container, false);
        // A tap outside cancels the dialog, which runs onCancel and reports the current
        // selections.
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // safety check
        if (dialog != null) {
            // Applied on every start: full width, with height wrapping the chip rows.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The standard-size row must be added before the option rows, because
        // showCustomizationOptions picks its insertion index from whether standard sizes exist.
        if (mStandardStitchingSizes != null && mStandardStitchingSizes.size() > 0) {
            showStandardCustomizationOption();
        }
        if (mAddonOptionTypes != null && mAddonOptionTypes.size() > 0) {
            showCustomizationOptions();
        }
    }

    private void initViews(View view) {
        initLinearLayout(view);
        initDoneButton(view);
    }

    private void initLinearLayout(View view) {
        mCustomizationLL = (LinearLayout) view.findViewById(R.id.customizationLL);
    }

    private void initDoneButton(View view) {
        mDoneRippleView = (RippleView) view.findViewById(R.id.doneRippleView);
        // Done is handled in onComplete, which runs once the ripple animation finishes.
        mDoneRippleView.setOnRippleCompleteListener(this);
    }

    private void showStandardCustomizationOption() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        mStandardSizeView = layoutInflater.inflate(R.layout.addon_standard_item_layout, mCustomizationLL, false);
        mStandardSizeHorizontalScrollView = (HorizontalScrollView) mStandardSizeView.findViewById(R.id.stitchingOptionHorizontalScrollView);
        mStitchingTitle = (TextView) mStandardSizeView.findViewById(R.id.stitchingTitle);
        mStitchingTitle.setText("Standard Size Options");
        Button sizeChartButton = (Button) mStandardSizeView.findViewById(R.id.sizeChartButton);
        // The fragment is the button's click handler, so onClick below opens the size chart.
        if (mSizeChart != null) {
            sizeChartButton.setVisibility(View.VISIBLE);
            sizeChartButton.setOnClickListener(this);
        } else {
            sizeChartButton.setVisibility(View.GONE);
        }
        final LinearLayout stitchingOptionsLL = (LinearLayout) mStandardSizeView.findViewById(R.id.stitchingOptionsLL);
        stitchingOptionsLL.removeAllViews();
        for (Integer j = 0; j < mStandardStitchingSizes.size(); j++) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View mView = inflater.inflate(R.layout.list_item_size_option, stitchingOptionsLL, false);
            final TextView textView = (TextView) mView.findViewById(R.id.addtextView);
            textView.setText(mStandardStitchingSizes.get(j));
            // Standard-size chips all start white with black text; unlike option types, no size is
            // preselected.
            mView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_white_round_corners_customization));
            textView.setTextColor(mContext.getResources().getColor(R.color.black));

            // Only the last chip gets new WRAP_CONTENT params with 7dp left and top margins and a
            // 40dp right margin, replacing the inflated params.
            if (j == (mStandardStitchingSizes.size() - 1)) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DensityUtils.getPxFromDp((float) 7), DensityUtils.getPxFromDp((float) 7), DensityUtils.getPxFromDp((float) 40), 0);
                mView.setLayoutParams(layoutParams);
            }

            // The tag holds the chip's index, so the shared click logic knows which size was
            // tapped.
            mView.setTag(j);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer pos = (Integer) v.getTag();
                    mSelectedStandardStitchingSize = mStandardStitchingSizes.get(pos);
                    // Repaints every chip in the row: the tapped index turns green with white text
                    // and all others turn white with black, leaving exactly one highlighted.
                    for (Integer i = 0; i < mStandardStitchingSizes.size(); i++) {
                        View view = stitchingOptionsLL.getChildAt(i);
                        TextView textView = (TextView) view.findViewById(R.id.addtextView);
                        if (i == pos) {
                            view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_green_round_corners_customization));
                            textView.setTextColor(mContext.getResources().getColor(R.color.white));
                        } else {
                            view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_white_round_corners_customization));
                            textView.setTextColor(mContext.getResources().getColor(R.color.black));
                        }
                    }
                }
            });
            stitchingOptionsLL.addView(mView);
        }
        mCustomizationLL.addView(mStandardSizeView);
    }

    private void showCustomizationOptions() {
        // Rebuilt on each call and filled with the default value id of each type during the loop.
        mAddonOptionValueId = new ArrayList();
        for (Integer i = 0; i < mAddonOptionTypes.size(); i++) {
            // Final copy of the loop index, captured by this row's click listener.
            final Integer optionTypePosition = i;
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View rootView = layoutInflater.inflate(R.layout.addon_customization_item_layout, mCustomizationLL, false);
            TextView textView = (TextView) rootView.findViewById(R.id.stitchingTitle);
            String str = mAddonOptionTypes.get(i).getPName();
            // The check is case-sensitive: "Chest" becomes "Chest (inch)", while "Fabric Type"
            // stays as is.
            if (!str.contains("Fabric")) {
                str += " (inch)";
            }
            textView.setText(str);

            mAddOnOptionValue = mAddonOptionTypes.get(i).getAddonOptionValues();
            final LinearLayout stitchingOptionsLL = (LinearLayout) rootView.findViewById(R.id.stitchingOptionsLL);

            for (Integer j = 0; j < mAddOnOptionValue.size(); j++) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Captured for the listener because the mAddOnOptionValue field is overwritten on
                // the next outer iteration.
                final List<AddonOptionValue> addonOptionValueList = mAddOnOptionValue;
                View mView = inflater.inflate(R.layout.list_item_size_option, stitchingOptionsLL, false);
                final TextView textView1 = (TextView) mView.findViewById(R.id.addtextView);
                textView1.setText(addonOptionValueList.get(j).getPName());
                mView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_white_round_corners_customization));
                textView1.setTextColor(mContext.getResources().getColor(R.color.black));

                // the first value of each option type is selected by default
                if (j == 0) {
                    mView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_green_round_corners_customization));
                    textView1.setTextColor(mContext.getResources().getColor(R.color.white));
                    // Inserts the first value's id at index i, so three types give [idA0, idB0,
                    // idC0] in type order.
                    mAddonOptionValueId.add(i, addonOptionValueList.get(j).getId());
                    // The selection is recorded on the type by the value's name, not its id.
                    mAddonOptionTypes.get(i).setSelectedId(addonOptionValueList.get(j).getPName());
                    Logger.i(TAG, mAddonOptionValueId.toString());
                }

                mView.setTag(j);

                if (j == mAddOnOptionValue.size() - 1) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(DensityUtils.getPxFromDp((float) 7), DensityUtils.getPxFromDp((float) 7), DensityUtils.getPxFromDp((float) 40), 0);
                    mView.setLayoutParams(layoutParams);
                }

                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer pos = (Integer) v.getTag();
                        // Once the defaults have filled one slot per type, the size equals the
                        // type count and the slot is replaced; the add branch runs only while
                        // fewer slots exist.
                        if (mAddonOptionValueId.size() < mAddonOptionTypes.size()) {
                            mAddonOptionValueId.add(optionTypePosition, addonOptionValueList.get(pos).getId());
                        } else {
                            mAddonOptionValueId.set(optionTypePosition, addonOptionValueList.get(pos).getId());
                        }

                        mAddonOptionTypes.get(optionTypePosition).setSelectedId(addonOptionValueList.get(pos).getPName());

                        for (Integer i = 0; i < addonOptionValueList.size(); i++) {
                            View view = stitchingOptionsLL.getChildAt(i);
                            // Guards against an index with no child view in this row.
                            if (view != null) {
                                TextView textView = (TextView) view.findViewById(R.id.addtextView);
                                if (i == pos) {
                                    view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_green_round_corners_customization));
                                    textView.setTextColor(mContext.getResources().getColor(R.color.white));
                                } else {
                                    view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_white_round_corners_customization));
                                    textView.setTextColor(mContext.getResources().getColor(R.color.black));
                                }
                            }
                        }
                        Logger.i(TAG, mAddonOptionValueId.toString());
                    }
                });
                stitchingOptionsLL.addView(mView);
            }
            // With a standard-size row already on top, rows are appended below it; otherwise each
            // row is inserted at its type index, keeping list order.
            if (mStandardStitchingSizes != null && mStandardStitchingSizes.size() > 0) {
                mCustomizationLL.addView(rootView);
            } else {
                mCustomizationLL.addView(rootView, i);
            }
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // A standard size is required only when sizes were offered; option types always have a
        // default.
        if (mStandardStitchingSizes != null && mStandardStitchingSizes.size() > 0 && mSelectedStandardStitchingSize == null) {
            // After 200 ms the title turns red and the size row shakes; the dialog stays open so
            // the user can pick.
            mStandardSizeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mStitchingTitle.setTextColor(mContext.getResources().getColor(R.color.red_discount));
                    // Keyframes swing left and right with shrinking amplitude (20, 15, 6 px) and
                    // end back at 0.
                    ObjectAnimator.ofFloat(mStandardSizeHorizontalScrollView, "translationX",
                            0, 20, -20, 15, -15, 6, -6, 0).setDuration(900).start();
                }
            }, 200);
        } else {
            if (mCustomizationOptionsSelectionListener != null) {
                mCustomizationOptionsSelectionListener.onOptionsSelected(mPosition, mItemPosition, mAddonOptionTypes, mSelectedStandardStitchingSize);
                // Dismissal happens only when a listener is set; without one, Done with valid
                // input leaves the dialog open.
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("stitchingInfoImage", mStitchingInfoImage);
        // The size chart opens as a separate dialog on the activity's fragment manager with an
        // empty tag.
        SizeChartDialogFragment.newInstance(bundle, mSizeChart).show(getActivity().getSupportFragmentManager(), "");
        EventManager.log("Size Chart Opened");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The cancel path skips validation, so mSelectedStandardStitchingSize may be null here.
        if (mCustomizationOptionsSelectionListener != null) {
            mCustomizationOptionsSelectionListener.onOptionsSelected(mPosition, mItemPosition, mAddonOptionTypes, mSelectedStandardStitchingSize);
        }
    }

    /**
     * Receives the caller's positions, the option types carrying their selected names, and the
     * chosen standard size or null.
     */
    public interface CustomizationOptionsSelectionListener {
        void onOptionsSelected(Integer mPosition, Integer mItemPosition, List<AddonOptionType> addonOptionTypes, String selectedStandardStitchingSize);
    }
}
