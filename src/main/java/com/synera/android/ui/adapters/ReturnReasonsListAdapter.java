/*
 * Drives a return-request screen as a RecyclerView adapter. Row 0 is a note header, rows 1 to
 * totalItems are the order's line items (each parsed from a JSON string at bind time), and the
 * last row is a footer with a return-method radio group and a notes field. Each item's reason and
 * quantity spinners write into lists indexed by the spinner's tag, and into hashes keyed by design
 * ID that restore selections after a row is rebound and record which items need a photo.
 * onReturnProductClicked checks photos and the return method, createReturnObject builds the JSON
 * body, and startReturn posts it with Volley. The reply leads either to a success dialog that
 * navigates onward or to error handling whose Retry snackbar repeats the whole submit. The context
 * is cast to ReturnReasonsActivity for snackbars and finish, so it must be that activity.
 */
package com.synera.android.ui.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.orders.LineItem;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BankFormActivity;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.ReturnReasonsActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReturnReasonsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ReturnReasonsListAdapter.class.getSimpleName();
    private String notes;
    /**
     * Number of line-item rows; getItemCount adds two for the header and footer, and the
     * default-filled reason and quantity lists get one slot per item.
     */
    private int totalItems = 1;
    /**
     * One JSON string per item, parsed into a LineItem on each bind; index is adapter position
     * minus one.
     */
    private ArrayList<String> lineItemArray;
    /**
     * Product image URLs, indexed the same way as lineItemArray.
     */
    private ArrayList<String> imageUrlArray;
    private Context context;
    private JSONArray mReasonsArray;
    /**
     * Assigned only when the footer holder is created; its text changes feed notes.
     */
    private TextView madditionalNoteTextView;
    private JSONArray mReasonsShowImageArray;
    /**
     * Return quantity per item slot, where the slot is the quantity spinner's tag; filled with 1
     * for every item on the first quantity selection event.
     */
    private ArrayList<Integer> mQuantityInteger = new ArrayList<>();
    /**
     * Holds whichever item was bound last, since each bind overwrites it.
     */
    private LineItem mLineItem;
    /**
     * Line item IDs as whole-number strings at each item's index; createReturnObject parses them
     * back to int.
     */
    private ArrayList<String> strIdArray = new ArrayList<>();
    private ArrayList<String> desginIdArray = new ArrayList<>();
    /**
     * Reason text per item slot, filled with "Default Reason" on the first reason selection event;
     * entry 0 is also sent as the top-level reason.
     */
    private ArrayList<String> mReason = new ArrayList<>();
    /**
     * Read at indices 0 to 3 in onReturnSuccess: 0 and 1 for the orders route without and with
     * photos, 2 and 3 for the refund-with-bank route.
     */
    private ArrayList<String> successMessages = new ArrayList<>();
    /**
     * Set by the footer holder, so the footer row must have been created before
     * setChoiceFromRadioGroup runs.
     */
    private RadioGroup mChoiceRadioGroup;
    /**
     * Return type sent to the server ("Coupon", "Refund" or "Replacement"); empty until a choice
     * is read.
     */
    private String strChoice = "";
    private boolean intializedReasons = false;
    /**
     * When true and the choice is "Refund", success leads to the bank form.
     */
    private boolean showBank = false;
    private SharedPreferencesManager mSharedPreferencesManager;
    private String designerId;
    private String orderId;
    private String source;
    /**
     * Next slot to hand to a reason spinner that has no tag yet; capped at totalItems.
     */
    private int reasonTagCount = 0;
    private int quantityTagCount = 0;
    /**
     * One-time guards for filling mQuantityInteger and mReason with defaults on the first
     * selection event.
     */
    private Boolean firstTime = true;
    private Boolean firstTimeReasons = true;
    /**
     * Design ID to selected reason position, used to put the spinner back after the row is
     * rebound.
     */
    private HashMap<String, Integer> reasonsHash = new HashMap<>();
    /**
     * Design ID to quantity spinner position, which is the chosen quantity minus one.
     */
    private HashMap<String, Integer> quantityHash = new HashMap<>();
    /**
     * Design ID to a two-entry list [file name, image content]; its size must match the number of
     * true flags in checkForImageHash before submit.
     */
    private HashMap<String, ArrayList<String>> imageHash = new HashMap<>();
    /**
     * Design ID to whether the chosen reason requires a photo.
     */
    private HashMap<String, Boolean> checkForImageHash = new HashMap<>();
    /**
     * Design ID to the chosen photo, redrawn when the row is rebound.
     */
    private HashMap<String, Bitmap> imageBitmapHash = new HashMap<>();
    /**
     * Adapter position to the holder bound there; onImageSelected looks rows up by this key.
     */
    private HashMap<Integer, ProductDetailsViewHolder> holderHash = new HashMap<>();
    private ProductDetailsViewHolder selectedHolder;
    private String selectedImagePosition;
    private ImageChooserListener mImageChooserListener;
    private RecyclerView mReturnReasonRecyclerView;
    /**
     * Shown while the request is in flight and dismissed in both the success and error callbacks.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Request body; put replaces keys, so each submit overwrites the previous content.
     */
    JSONObject mMainObject = new JSONObject();

    /**
     * Keeps the given references as they are; wishListCount becomes totalItems and so fixes the
     * row count.
     */
    public ReturnReasonsListAdapter(Context context,
                                    int wishListCount,
                                    ArrayList<String> lineItemArray,
                                    ArrayList<String> imageUrlArray,
                                    JSONArray mReasonsArray,
                                    JSONArray mReasonsShowImageArray,
                                    SharedPreferencesManager mSharedPreferencesManager,
                                    String designerId,
                                    String orderId,
                                    String source,
                                    ImageChooserListener mImageChooserListener,
                                    boolean showBank,
                                    ArrayList<String> successMessages,
                                    RecyclerView mReturnReasonRecyclerView) {

        this.totalItems = wishListCount;
        this.lineItemArray = lineItemArray;
        this.imageUrlArray = imageUrlArray;
        this.context = context;
        this.mReasonsArray = mReasonsArray;
        this.mReasonsShowImageArray = mReasonsShowImageArray;
        this.mSharedPreferencesManager = mSharedPreferencesManager;
        this.designerId = designerId;
        this.orderId = orderId;
        this.source = source;
        this.mImageChooserListener = mImageChooserListener;
        this.showBank = showBank;
        this.successMessages = successMessages;
        this.mReturnReasonRecyclerView = mReturnReasonRecyclerView;


    }


    /**
     * Maps the three view types to layouts; any other type falls back to a product row. The footer
     * holder's constructor is also what wires the radio group and notes field.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case VIEW_TYPES.HEADER:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_return_orders_header, parent, false);
                viewHolder = new NoteViewHolder(headerView);
                break;
            case VIEW_TYPES.NORMAL:
                View normalView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_return_reason_order, parent, false);
                viewHolder = new ProductDetailsViewHolder(normalView);
                break;
            case VIEW_TYPES.FOOTER:
                View footerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_return_reasons_list_footer, parent, false);
                viewHolder = new ReasonViewHolder(footerView);
                break;
            default:
                View defaultView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_return_reason_order, parent, false);
                viewHolder = new ProductDetailsViewHolder(defaultView);
                break;
        }
        return viewHolder;
    }

    /**
     * Only product rows need binding, because header and footer set their content when created.
     * positionOriginal removes the header offset, so adapter position 1 reads item 0.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ProductDetailsViewHolder) {
            final ProductDetailsViewHolder detailsHolder = (ProductDetailsViewHolder) viewHolder;

            Gson gson = new Gson();
            String currencySymbol;
            int positionOriginal = position - 1;

            mLineItem = gson.fromJson(lineItemArray.get(positionOriginal), LineItem.class);

            try {
                // Parses the hex string as a code point, e.g. "41" gives 65 and the text "A". On
                // null or non-hex input it falls back to the string symbol, then to the plain
                // currency symbol.
                currencySymbol = String.valueOf(Character.toChars((char) Integer.parseInt(mLineItem.getHexSymbol(), 16)));
            } catch (Exception e) {
                CrashReportManager.logException(1, TAG, "Currency Symbol Encode", e);
                Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
                currencySymbol = mLineItem.getStrCurrencySymbol();
                if (currencySymbol == null || TextUtils.isEmpty(currencySymbol))
                    currencySymbol = mLineItem.getCurrencySymbol();
            }
            String productTitle;
            String prodcutTotalPrice;
            if (mLineItem.getTitle() != null)
                productTitle = mLineItem.getTitle();
            else
                productTitle = "";

            if (String.valueOf(mLineItem.getTotal()) != null)
                prodcutTotalPrice = String.valueOf(mLineItem.getTotal());
            else
                prodcutTotalPrice = "";

            if (!productTitle.equalsIgnoreCase("")) {
                detailsHolder.titleTextView.setText(productTitle);
                detailsHolder.titleTextView.setVisibility(View.VISIBLE);
            } else {
                detailsHolder.titleTextView.setVisibility(View.GONE);
            }
            if (!prodcutTotalPrice.equalsIgnoreCase("")) {
                // E.g. symbol "$" and total 12.5 give "Amount: $ 12.5".
                detailsHolder.totalTextView.setText("Amount: " + currencySymbol + " " + prodcutTotalPrice);
                detailsHolder.totalTextView.setVisibility(View.VISIBLE);
            } else {
                detailsHolder.totalTextView.setVisibility(View.GONE);
            }
            String productQuantity;

            if (String.valueOf(mLineItem.getQuantity()) != null)
                productQuantity = String.valueOf(mLineItem.getQuantity());
            else
                productQuantity = "";

            if (!productQuantity.equalsIgnoreCase("")) {
                // The item's ordered quantity sets the spinner range 1 to n.
                initQuantitySpinner(detailsHolder, Integer.parseInt(productQuantity.trim()));
            } else {
                detailsHolder.mQuantityRelativeLayout.setVisibility(View.GONE);
            }

            if (mLineItem.getDesignId() != null) {
                detailsHolder.selectedDesignId = String.valueOf(mLineItem.getDesignId());
                // createReturnObject pairs index i across strIdArray, desginIdArray, mReason and
                // mQuantityInteger. The ID lists are stored at the item's index, so their order
                // follows item order.
                setAtIndex(desginIdArray, positionOriginal, String.valueOf(mLineItem.getDesignId()));
            }


            // The ID goes through double into BigDecimal, and "%.0f" drops the fraction, e.g.
            // 1234.0 gives "1234", so createReturnObject can parseInt it.
            BigDecimal lineItemID = BigDecimal.valueOf(mLineItem.getLineItemId().doubleValue());
            try {
                setAtIndex(strIdArray, positionOriginal, String.format("%.0f", lineItemID));
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Error creating Line Item ID\n" + lineItemID + "\n" + ex.toString()));
            }


            // A fresh reasons adapter on every bind resets the spinner to position 0, which fires
            // onItemSelected without a touch and triggers the restore branch.
            detailsHolder.mOrderCancelReasonSpinner.setAdapter(new ReturnReasonsAdapter(context, mReasonsArray));
            // Both spinners are tagged with the item index, and the listeners use that tag as the
            // slot in mReason and mQuantityInteger.
            detailsHolder.mOrderCancelReasonSpinner.setTag(positionOriginal);
            detailsHolder.mQuantitySpinner.setTag(positionOriginal);

            // Passes the adapter position, which the listener uses only for logging.
            setSpinnerItemSelectedListener(detailsHolder, position);


            // Keyed by adapter position, the same value the upload button hands to
            // showFileChooser.
            holderHash.put(position, detailsHolder);
            // Adds an http scheme when the stored URL has none, so the URI loads.
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(imageUrlArray.get(positionOriginal)));
            detailsHolder.productImage.setCallingClass(TAG);
            detailsHolder.productImage.setImageURI(uri);
        }
    }

    /**
     * Pads with nulls up to index so rows bound out of order still land at their own index, e.g.
     * setting index 2 on an empty list adds three nulls, then sets entry 2.
     */
    private void setAtIndex(ArrayList<String> list, int index, String value) {
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, value);
    }

    /**
     * Wires the reason spinner of one row; the state it writes lives in adapter-level lists and
     * hashes, so it outlives holder recycling.
     */
    private void setSpinnerItemSelectedListener(final ProductDetailsViewHolder detailsHolder, final int positionOriginal) {
        detailsHolder.mOrderCancelReasonSpinner.getTag();
        Logger.d("TAG IS ", String.valueOf(detailsHolder.mOrderCancelReasonSpinner.getTag()));
        // Distinguishes user selections from programmatic ones made while restoring state
        final Boolean[] userTouchedReasons = new Boolean[1];
        userTouchedReasons[0] = false;
        // Returning false lets the spinner still handle the touch and open; the flag is consumed
        // by the next selection.
        detailsHolder.mOrderCancelReasonSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userTouchedReasons[0] = true;
                return false;
            }
        });
        detailsHolder.mOrderCancelReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, final View selectedItemView,
                                       final int position, long id) {


                try {

                    Logger.d("TAG IS ", String.valueOf(detailsHolder.mOrderCancelReasonSpinner.getTag()));
                    Logger.d("Position selected is ", String.valueOf(position) + "Item Position is" + String.valueOf(positionOriginal));
                    // Fills mReason once with one default per item so set() by slot stays in
                    // range, e.g. totalItems 3 gives three "Default Reason" entries.
                    if (firstTimeReasons && mReason != null) {
                        firstTimeReasons = false;
                        for (int i = 0; i < totalItems; i++) {
                            mReason.add(i, "Default Reason");
                        }
                    }


                    // Each spinner gets the next free slot index in mReason on its first selection
                    if (detailsHolder.mOrderCancelReasonSpinner.getTag() == null && reasonTagCount < totalItems) {
                        detailsHolder.mOrderCancelReasonSpinner.setTag(reasonTagCount);
                        reasonTagCount++;
                    }
                    Logger.d("Printtag", String.valueOf(detailsHolder.mOrderCancelReasonSpinner.getTag()));
                    // Saves a choice only when it came from a touch, the row has a slot tag, and
                    // the entry is not the "Select a Reason" placeholder. The text goes into the
                    // slot and the position into reasonsHash.
                    if (mReasonsArray != null && !mReasonsArray.getString(position).equalsIgnoreCase("Select a Reason") && detailsHolder.mOrderCancelReasonSpinner.getTag() != null && (userTouchedReasons[0])) {
                        userTouchedReasons[0] = false;
                        mReason.set(((int) detailsHolder.mOrderCancelReasonSpinner.getTag()), mReasonsArray.getString(position));
                        Logger.d("For ID Saving", detailsHolder.selectedDesignId + "The position is " + String.valueOf(position));
                        reasonsHash.put(detailsHolder.selectedDesignId, position);
                        // mReasonsShowImageArray runs parallel to mReasonsArray, with one boolean
                        // per reason saying whether a photo is needed. If so, the photo area
                        // shows, its capture button calls openCamera, and the design ID is
                        // flagged.
                        if (mReasonsShowImageArray.getBoolean(position)) {
                            detailsHolder.mimproperProductImageLayout.setVisibility(View.VISIBLE);
                            detailsHolder.mimproperProductImageCaptureRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                                @Override
                                public void onComplete(RippleView rippleView) {
                                    mImageChooserListener.openCamera(detailsHolder);
                                }
                            });
                            selectedHolder = detailsHolder;
                            selectedImagePosition = detailsHolder.selectedDesignId;
                            checkForImageHash.put(selectedImagePosition, true);
                        } else {
                            // A reason that needs no photo drops any stored photo and clears the
                            // flag, so the submit check no longer counts this item.
                            detailsHolder.mimproperProductImageLayout.setVisibility(View.GONE);
                            if (imageHash.get(detailsHolder.selectedDesignId) != null) {
                                imageHash.remove(detailsHolder.selectedDesignId);
                            }
                            checkForImageHash.put(detailsHolder.selectedDesignId, false);
                        }
                    } else if ((!userTouchedReasons[0]) && detailsHolder.mOrderCancelReasonSpinner.getTag() != null) {
                        if (reasonsHash.get(detailsHolder.selectedDesignId) != null) {
                            int savedPosition = reasonsHash.get(detailsHolder.selectedDesignId);
                            Logger.d("For ID ", detailsHolder.selectedDesignId + "The position is " + String.valueOf(savedPosition));
                            detailsHolder.mOrderCancelReasonSpinner.setSelection(savedPosition);
                            detailsHolder.mimproperProductImageLayout.setVisibility(View.GONE);
                            if (checkForImageHash != null) {
                                if (checkForImageHash.get(detailsHolder.selectedDesignId) != null) {
                                    if (checkForImageHash.get(detailsHolder.selectedDesignId)) {
                                        detailsHolder.mimproperProductImageLayout.setVisibility(View.VISIBLE);
                                        if (imageBitmapHash != null && imageBitmapHash.get(detailsHolder.selectedDesignId) != null) {
                                            Bitmap bitmap = imageBitmapHash.get(detailsHolder.selectedDesignId);
                                            detailsHolder.mImproperProductImage.setImageBitmap(bitmap);
                                        } else {
                                            // A photo is required but none is chosen yet, so an 80
                                            // by 100 tile filled with the placeholder colour
                                            // stands in.
                                            Bitmap tempBitmap = Bitmap.createBitmap(80, 100, Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(tempBitmap);
                                            canvas.drawColor(context.getResources().getColor(R.color.placeholder_background));
                                            detailsHolder.mImproperProductImage.setImageBitmap(tempBitmap);
                                        }
                                    }
                                }
                            }
                        } else {
                            detailsHolder.mimproperProductImageLayout.setVisibility(View.GONE);
                        }
                    } else {
                        detailsHolder.mimproperProductImageLayout.setVisibility(View.GONE);
                    }
                    Logger.d("Printtag", String.valueOf(detailsHolder.mOrderCancelReasonSpinner.getTag()));
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }


    /**
     * Sets up one row's quantity spinner; a quantity of zero or less leaves the spinner hidden and
     * shows fixed text instead.
     */
    private void initQuantitySpinner(final ProductDetailsViewHolder detailsHolder, int productQuantity) {
        final Boolean[] userTouchedQuantity = new Boolean[1];
        userTouchedQuantity[0] = false;
        if (productQuantity > 0) {
            detailsHolder.mQuantitySpinner.setVisibility(View.VISIBLE);
            List<Integer> spinnerArray = new ArrayList<Integer>();
            // E.g. productQuantity 3 gives choices 1, 2, 3.
            for (int i = 0; i < productQuantity; i++)
                spinnerArray.add(i + 1);
            ArrayAdapter<Integer> quantityAdapter = new ArrayAdapter<Integer>(
                    context, android.R.layout.simple_spinner_item, spinnerArray);
            quantityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            detailsHolder.mQuantitySpinner.setAdapter(quantityAdapter);
            detailsHolder.mQuantitySpinner.setPrompt("Quantity");

            detailsHolder.mQuantitySpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    userTouchedQuantity[0] = true;
                    return false;
                }
            });

            detailsHolder.mQuantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                    Logger.d("TAG IS ", String.valueOf(detailsHolder.mQuantitySpinner.getTag()));
                    // Fills mQuantityInteger once with 1 per item so later set() calls by slot
                    // stay in range.
                    if (firstTime && mQuantityInteger != null) {
                        firstTime = false;
                        for (int i = 0; i < totalItems; i++) {
                            mQuantityInteger.add(i, 1);
                        }
                    }
                    if (detailsHolder.mQuantitySpinner.getTag() == null && quantityTagCount < totalItems) {
                        detailsHolder.mQuantitySpinner.setTag(quantityTagCount);
                        quantityTagCount++;
                    }
                    // Spinner positions are zero-based, so picking "2" at position 1 stores 2 in
                    // the slot and 1 in quantityHash.
                    if (detailsHolder.mQuantitySpinner.getTag() != null && userTouchedQuantity[0]) {
                        userTouchedQuantity[0] = false;
                        quantityHash.put(detailsHolder.selectedDesignId, position);
                        mQuantityInteger.set(((int) detailsHolder.mQuantitySpinner.getTag()), position + 1);
                    } else if (!userTouchedQuantity[0] && detailsHolder.mQuantitySpinner.getTag() != null) {
                        if (quantityHash != null) {
                            if (quantityHash.get(detailsHolder.selectedDesignId) != null) {
                                Integer savedPosition = quantityHash.get(detailsHolder.selectedDesignId);
                                detailsHolder.mQuantitySpinner.setSelection(savedPosition);
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

        } else {
            // The spinner stays hidden from the holder constructor, so only this text shows.
            detailsHolder.mreturnQuantityTextView.setText("Quantity: 1");
        }

    }


    /**
     * E.g. three items give five rows: header at 0, items at 1 to 3, footer at 4.
     */
    @Override
    public int getItemCount() {
        return totalItems + 2;
    }

    /**
     * The first and last positions are header and footer; everything between is a product row.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return VIEW_TYPES.HEADER;

        } else if (position == getItemCount() - 1) {
            return VIEW_TYPES.FOOTER;
        }
        return VIEW_TYPES.NORMAL;
    }


    /**
     * Entry point for submit: checks photos and return method, builds the body, then posts it. Any
     * exception is logged and nothing is sent.
     */
    public void onReturnProductClicked() {
        try {
            if (checkForImageHash != null) {
                if (checkForImageHash.containsValue(true)) {
                    if (imageHash == null) {
                        Utils.showSnackBar("Please input image for your product", (ReturnReasonsActivity) context, Snackbar.LENGTH_SHORT);
                        return;
                    } else {
                        // Every design ID flagged as needing a photo must have one stored, e.g.
                        // two flagged and one chosen gives 2 != 1, so a snackbar shows and submit
                        // stops.
                        int checkForImageCount = 0;
                        // Counts designs flagged as needing a photo.
                        for (Boolean needsImage : checkForImageHash.values()) {
                            if (Boolean.TRUE.equals(needsImage)) {
                                checkForImageCount++;
                            }
                        }
                        if (checkForImageCount != imageHash.size()) {
                            Utils.showSnackBar("Please input image for your product", (ReturnReasonsActivity) context, Snackbar.LENGTH_SHORT);
                            return;
                        }
                    }
                }
            }
            // setChoiceFromRadioGroup leaves strChoice as it was when nothing is checked. strChoice starts
            // as "", which is what the next check relies on.
            setChoiceFromRadioGroup();
            if (strChoice.equalsIgnoreCase("")) {
                Utils.showSnackBar("Please select your preferred return method", (ReturnReasonsActivity) context, Snackbar.LENGTH_SHORT);
                return;
            }
            // Throws RuntimeException on any build failure, which the catch below takes, so
            // startReturn is skipped.
            createReturnObject();
            // The staging preference selects the staging base URL; otherwise the production
            // endpoint is used.
            String API = mSharedPreferencesManager.getStagingApkTest() ? ApiUrls.BASE_URL_STAGING + "user/returns" : "https://api.store.example/api/v1/user/returns";
            startReturn(API);
        } catch (Exception returnException) {
            returnException.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " " + "\n" + returnException.toString()));
        }
    }

    /**
     * Builds the request body in mMainObject. "return" holds the notes, the first item's reason,
     * order_id and one designer-order entry with the line item IDs. "return_designer_order" holds
     * the per-item attributes. put replaces existing keys, so a retry overwrites the earlier body.
     * Exceptions are logged and rethrown, so no request is posted.
     */
    private void createReturnObject() {
        try {
            // Notes fall back to "Default Notes" when the field is null or empty.
            String notesString = "Default Notes";
            if (notes != null && !notes.equalsIgnoreCase(""))
                notesString = notes;
            // If no reason selection event has happened yet, mReason is empty, this throws, and
            // the catch rethrows it so no request is posted.
            String reasonString = mReason.get(0);
            JSONObject designerOrderObject = new JSONObject();
            JSONArray returnDesignerOrderAttributesArray = new JSONArray();
            JSONArray lineItemIdsArray = new JSONArray();
            JSONArray lineItemAttributesArray = new JSONArray();
            JSONObject innerReturnObject = new JSONObject();
            JSONObject innerReturnDesignerOrderObject = new JSONObject();


            // i and j advance together, so each attributes entry sits at the same index as its ID.
            for (int i = 0, j = 0; i < totalItems; i++, j++) {
                JSONObject lineItemAttributes = new JSONObject();
                JSONObject lineItemAttributesImageObject = new JSONObject();

                // Each item's ID must have been stored by binding its row; a null entry makes
                // parseInt throw and stops the build.
                lineItemIdsArray.put(i, Integer.parseInt(strIdArray.get(i)));
                lineItemAttributes.put("id", Integer.parseInt(strIdArray.get(i)));
                // Quantity falls back to 1 when the list is empty or the slot holds 0.
                if (mQuantityInteger == null || mQuantityInteger.size() <= 0 || mQuantityInteger.get(i) == 0) {
                    lineItemAttributes.put("return_quantity", 1);
                } else {
                    lineItemAttributes.put("return_quantity", mQuantityInteger.get(i));
                }
                lineItemAttributes.put("return_reason", mReason.get(i));

                // The photo is found through the design ID at the same index, as [file name,
                // content]; ".jpg" is appended to the file name.
                if (imageHash.get(desginIdArray.get(i)) != null) {
                    ArrayList<String> imageArrayList = imageHash.get(desginIdArray.get(i));
                    if (imageArrayList.get(0) != null && imageArrayList.get(1) != null) {
                        String filename = imageArrayList.get(0);
                        String imageString = (imageArrayList.get(1));
                        lineItemAttributesImageObject.put("filename", filename + ".jpg");
                        lineItemAttributesImageObject.put("content_type", "image/jpeg");
                        lineItemAttributesImageObject.put("content", imageString);
                        Logger.d("Filename is ", filename);
                        lineItemAttributes.put("return_image", lineItemAttributesImageObject);
                    }
                }
                lineItemAttributesArray.put(j, lineItemAttributes);
            }
            designerOrderObject.put("notes", notesString);
            designerOrderObject.put("designer_id", designerId);
            designerOrderObject.put("line_item_ids", lineItemIdsArray);
            designerOrderObject.put("return_type", strChoice);
            // Only one designer-order entry is sent, built from the adapter's single designerId.
            returnDesignerOrderAttributesArray.put(0, designerOrderObject);
            innerReturnObject.put("notes", notesString);
            innerReturnObject.put("reason", reasonString);
            innerReturnObject.put("order_id", orderId);

            innerReturnObject.put("return_designer_orders_attributes", returnDesignerOrderAttributesArray);
            innerReturnDesignerOrderObject.put("designer_id", designerId);
            innerReturnDesignerOrderObject.put("line_items_attributes", lineItemAttributesArray);
            innerReturnDesignerOrderObject.put("return_type", strChoice);
            mMainObject.put("return", innerReturnObject);
            mMainObject.put("return_designer_order", innerReturnDesignerOrderObject);

            Logger.d("MainObject", mMainObject.toString());

        } catch (Exception e) {
            Logger.d("Exception caught", e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * The progress dialog is not cancelable (last argument false), so it stays until a callback
     * dismisses it.
     */
    private void startReturn(String BASE_URL) {
        mProgressDialog = ProgressDialog.show(context, "Please wait...",
                "Creating return request", true, false);

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        // POSTs mMainObject as the JSON body; both callbacks dismiss the dialog before handing
        // off.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, BASE_URL, mMainObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger.d("Volley", "Response: " + jsonObject.toString());
                if (null != mProgressDialog) {
                    mProgressDialog.dismiss();
                }
                onReturnSuccess(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != mProgressDialog) {
                    mProgressDialog.dismiss();
                }
                onReturnFailed(error);
            }
        }) {

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            // Device-ID and a Token string resource chosen by the staging flag come first. Auth
            // headers are taken from the first element of each array under "mHeaders" in the
            // stored login response. If that response is missing or malformed, the catch skips
            // every header after the failing read, including app_source, app_version and Sub-App.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Device-ID", NetworkUtil.getDeviceId(context));
                SharedPreferencesManager sharedPreferencesManagerVariable = new SharedPreferencesManager(context);
                if (sharedPreferencesManagerVariable.getStagingApkTest())
                    headers.put("Token", context.getString(R.string.staging_token));
                else
                    headers.put("Token", context.getString(R.string.token));

                try {
                    String loginString = sharedPreferencesManagerVariable.getLoginResponse();
                    JSONObject loginObject = new JSONObject(loginString);
                    JSONObject jsonObject = loginObject.getJSONObject("mHeaders");
                    headers.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
                    headers.put("client", jsonObject.getJSONArray("client").get(0).toString());
                    headers.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
                    headers.put("app_source", NetworkUtil.getSource());
                    headers.put("app_version", NetworkUtil.getAppVersion());
                    headers.put("Sub-App", EventManager.SUB_APP);
                } catch (Exception e) {
                    Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
                }
                Logger.d("Volley", "" + headers.keySet());
                return headers;
            }
        };

        // 30 second timeout and zero retries, so a timeout goes straight to onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        requestQueue.add(request);
    }

    /**
     * A response with "id" counts as success. The route is chosen in order: refund with showBank
     * opens the bank form with the return ID; source "orders" opens pending returns; anything else
     * opens notifications with an empty message.
     */
    private void onReturnSuccess(JSONObject response) {
        try {
            if (response.has("id")) {
                Intent intent;
                Bundle bundle = new Bundle();
                String AlertMessage = "";
                Logger.d("SOURCE", source);

                if (strChoice != null && strChoice.equalsIgnoreCase("Refund") && showBank) {
                    bundle.putString("returnId", String.valueOf(response.get("id")));
                    bundle.putString("source", "returns");
                    intent = new Intent(context, BankFormActivity.class);
                    // With no stored photos the plain message is used; otherwise the variant for
                    // returns with photos.
                    if (imageHash == null || imageHash.size() <= 0) {
                        AlertMessage = successMessages.get(2);
                    } else
                        AlertMessage = successMessages.get(3);

                } else if (source.equalsIgnoreCase("orders")) {

                    intent = new Intent(context, OrdersActivity.class);
                    bundle.putString("target", "pending_returns");
                    if (imageHash == null || imageHash.size() <= 0) {
                        AlertMessage = successMessages.get(0);
                    } else
                        AlertMessage = successMessages.get(1);

                } else {
                    intent = new Intent(context, TabbedHomeActivity.class);
                    bundle.putString("target", "notifications");
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);

                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                final View view = layoutInflater.inflate(R.layout.dialog_tnc, null);

                builder.setView(view);
                TextView titleText = view.findViewById(R.id.titleTextView);
                titleText.setText("Return Success");
                TextView tncText = view.findViewById(R.id.tnCTextView);
                tncText.setText(AlertMessage);

                final AlertDialog alertDialog = builder.create();
                // Back opens OrdersActivity whatever the chosen route, and does not finish this
                // activity.
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Intent ordersIntent = new Intent(context, OrdersActivity.class);
                            ordersIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ordersIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(ordersIntent);

                            return true;
                        }
                        return false;
                    }
                });

                Button okButton = (Button) view.findViewById(R.id.okButton);
                okButton.setText("Got It!");
                final Intent orderDetailIntent = intent;
                // The OK button alone follows the chosen route, with its extras, and finishes this
                // activity.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        orderDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        orderDetailIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        orderDetailIntent.putExtras(bundle);

                        context.startActivity(orderDetailIntent);
                        ((ReturnReasonsActivity) context).finish();
                    }
                });

                alertDialog.show();

                // Touching outside dismisses the dialog without navigating.
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
            } else {
                // A response without "id" is treated as failure: a toast, home, and finish.
                Toast.makeText(context, "There seems to be an issue. Please try again later.", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, TabbedHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                ((ReturnReasonsActivity) context).finish();
            }
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }
    }


    /**
     * statusCode stays 0 when there is no network response, e.g. timeout or no connection, and 0
     * maps to the check-connection message.
     */
    private void onReturnFailed(VolleyError error) {

        int statusCode = 0;
        try {
            if (error != null) {
                if (error.networkResponse != null)
                    statusCode = error.networkResponse.statusCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Status code null from Volley", e);
            Crashlytics.logException(new Throwable(TAG + " Status code null from volley\n" + e.toString()));
        }
        if (context != null) {
            // 401 means the session is no longer valid: a toast, then home with target "home", and
            // this activity finishes.
            if (statusCode == 401) {
                Toast.makeText(context, "You have been logged out", Toast.LENGTH_LONG).show();
                Bundle unauthorisedBundle = new Bundle();
                Intent authIntent = new Intent(context, TabbedHomeActivity.class);
                unauthorisedBundle.putString("target", "home");
                authIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                authIntent.putExtras(unauthorisedBundle);
                context.startActivity(authIntent);
                ((ReturnReasonsActivity) context).finish();
                return;
            } else {
                String message;
                if (statusCode == 0) {
                    message = context.getResources().getString(R.string.check_connection);
                } else if (statusCode == 500) {
                    message = context.getResources().getString(R.string.internal_server_error);
                } else if (statusCode == 422) {
                    message = context.getResources().getString(R.string.check_details);
                } else {
                    message = context.getResources().getString(R.string.some_error_occured);
                }
                // Every status except 401 ends in the Retry snackbar.
                showSnackbar(message);
            }
        }

    }

    /**
     * Stays until dismissed; Retry calls onReturnProductClicked, which validates, rebuilds
     * mMainObject and posts again.
     */
    private void showSnackbar(String error) {
        Snackbar snackbar = Snackbar
                .make(((ReturnReasonsActivity) context).findViewById(android.R.id.content), error, Snackbar.LENGTH_INDEFINITE)
                .setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onReturnProductClicked();
                    }
                });

        snackbar.getView().setBackgroundColor(context.getResources().getColor(R.color.light_white));
        snackbar.getView().setPadding(0, 10, 0, 10);
        snackbar.show();
    }

    /**
     * An unchecked group returns -1, which matches no case, so strChoice keeps its value; "Refund"
     * also decides the bank-form route.
     */
    private void setChoiceFromRadioGroup() {
        switch (mChoiceRadioGroup.getCheckedRadioButtonId()) {
            case R.id.couponRadioButton:
                strChoice = "Coupon";
                break;
            case R.id.refundRadioButton:
                strChoice = "Refund";
                break;
            case R.id.replacementRadioButton:
                strChoice = "Replacement";
                break;
        }
    }

    /**
     * position is the adapter position key in holderHash; a position with no bound holder makes
     * the lookup null and the next line throws. The entry order [fileName, imageString] matches
     * the indices read in createReturnObject.
     */
    public void onImageSelected(Bitmap selectedImageBitmap, String fileName, String imageString, final Integer position) {

        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(fileName);
        arrayList.add(imageString);
        ProductDetailsViewHolder imageViewHolder = holderHash.get(position);
        imageViewHolder.mImproperProductImage.setImageBitmap(selectedImageBitmap);
        imageBitmapHash.put(imageViewHolder.selectedDesignId,selectedImageBitmap);
        imageHash.put(imageViewHolder.selectedDesignId, arrayList);
    }


    /**
     * Implemented by the host: showFileChooser gets the row's adapter position, and openCamera
     * gets the holder itself.
     */
    public interface ImageChooserListener {
        void showFileChooser(Integer position);

        void openCamera(ProductDetailsViewHolder detailsHolder);
    }

    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static class VIEW_TYPES {
        static final int HEADER = 0;
        static final int NORMAL = 1;
        static final int FOOTER = 2;
    }

    /**
     * The quantity spinner and photo area start hidden; binding and reason selection decide
     * whether they appear.
     */
    public class ProductDetailsViewHolder extends RecyclerView.ViewHolder implements
            RippleView.OnRippleCompleteListener {
        private TextView titleTextView;
        private TextView totalTextView;
        private WrapContentDraweeView productImage;
        RelativeLayout mQuantityRelativeLayout;
        Spinner mQuantitySpinner;
        private TextView mreturnQuantityTextView;
        RelativeLayout mreturnReasonLayout;
        Spinner mOrderCancelReasonSpinner;
        private String selectedDesignId;
        RelativeLayout mimproperProductImageLayout;
        private RippleView mImproperProductImageUploadRippleView;
        private RippleView mimproperProductImageCaptureRippleView;
        private WrapContentDraweeView mImproperProductImage;

        public ProductDetailsViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.txtTitle);
            totalTextView = (TextView) itemView.findViewById(R.id.txtTotal);
            productImage = itemView.findViewById(R.id.imgProduct);
            mQuantityRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.returnQuantityLayout);
            mQuantitySpinner = (Spinner) itemView.findViewById(R.id.returnQuantitySpinner);
            mQuantitySpinner.setVisibility(View.GONE);
            mreturnQuantityTextView = (TextView) itemView.findViewById(R.id.returnQuantityTextView);
            mreturnReasonLayout = (RelativeLayout) itemView.findViewById(R.id.returnReasonLayout);
            mOrderCancelReasonSpinner = (Spinner) itemView.findViewById(R.id.orderCancelReasonSpinner);
            mOrderCancelReasonSpinner.setPrompt("Reason");
            mimproperProductImageLayout = (RelativeLayout) itemView.findViewById(R.id.improperProductImageLayout);
            mimproperProductImageLayout.setVisibility(View.GONE);
            mImproperProductImageUploadRippleView = (RippleView) itemView.findViewById(R.id.improperProductImageUploadRippleView);
            mimproperProductImageCaptureRippleView = (RippleView) itemView.findViewById(R.id.improperProductImageCaptureRippleView);
            mImproperProductImage = (WrapContentDraweeView) itemView.findViewById(R.id.improperProductImageView);
            // The upload button reports to this holder's onComplete; the capture button is wired
            // later, when a reason that needs a photo is picked.
            mImproperProductImageUploadRippleView.setOnRippleCompleteListener(this);

        }


        /**
         * Sends the current adapter position, which holderHash uses as its key.
         */
        @Override
        public void onComplete(RippleView rippleView) {
            mImageChooserListener.showFileChooser(getAdapterPosition());
        }

    }

    /**
     * Writes the adapter's radio group and note view fields, so submit depends on this footer
     * having been created.
     */
    private class ReasonViewHolder extends RecyclerView.ViewHolder {

        public ReasonViewHolder(View itemView) {
            super(itemView);
            mChoiceRadioGroup = (RadioGroup) itemView.findViewById(R.id.choiceRadioGroup);
            madditionalNoteTextView = (TextView) itemView.findViewById(R.id.additionalNoteTextView);
            madditionalNoteTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Notes are replaced on every keystroke with the field's full text.
                    notes = madditionalNoteTextView.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }

    /**
     * Header row with fixed return-policy text set once when created.
     */
    private class NoteViewHolder extends RecyclerView.ViewHolder {
        TextView mNoteTextView;

        public NoteViewHolder(View itemView) {
            super(itemView);
            mNoteTextView = (TextView) itemView.findViewById(R.id.noteTextView);
            mNoteTextView.setText(R.string.customer_return);
        }
    }

}
