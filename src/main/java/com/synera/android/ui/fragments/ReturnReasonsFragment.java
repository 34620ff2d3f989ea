/*
 * Shows one order line item, passed in as JSON in the fragment arguments, and collects a return
 * request for it: a reason from a server-loaded list, a comment, a quantity, a preferred return
 * method and, for reasons flagged as needing one, a photo. onViewCreated parses the arguments and
 * calls initViews, which binds the views, fills the product card and starts the reasons GET;
 * setReasonsData then fills the reason spinner and two parallel arrays whose flags decide when the
 * photo section appears. onReturnProductClicked validates the input, builds the body in
 * mMainObject through createReturnObject and posts it through startReturn. Success opens another
 * activity and finishes this one; failures show a toast, the retry panel or a snackbar whose Retry
 * reruns onReturnProductClicked. Ripple buttons route through onComplete to reload reasons,
 * capture a photo or pick one, and photos come back through onActivityResult as a Base64 JPEG.
 */
package com.synera.android.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.orders.LineItem;
import com.synera.android.models.orders.LineItemAddon;
import com.synera.android.models.orders.OptionTypeValue;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.ReturnReasonsActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.adapters.ReturnReasonsAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ripple listener so that a single onComplete handles the retry, camera and gallery
 * buttons, told apart by view id.
 */
public class ReturnReasonsFragment extends Fragment implements RippleView.OnRippleCompleteListener {
    private static final String TAG = "ReturnReasonsFragment";
    @Nullable
    private TextView mTitle;
    @Nullable
    private TextView mDesigner;
    @Nullable
    private TextView mQuantity;
    @Nullable
    private TextView mSubTotal;
    @Nullable
    private TextView mTotal;
    @Nullable
    private WrapContentDraweeView mProductImage;
    @Nullable
    private MaterialProgressBar mProgressWheel;
    @Nullable
    private LinearLayout mProgressWheelLL;
    @Nullable
    private LinearLayout mVariantLL;
    private LinearLayout mNoInternetLL;
    private RelativeLayout mQuantityRelativeLayout;
    private Spinner mQuantitySpinner;
    Spinner mOrderCancelReasonSpinner;
    EditText mOrderCancelCommentEditText;
    private RelativeLayout mImproperProductImageRelativeLayout;
    private WrapContentDraweeView mImproperProductImage;
    private RippleView mImproperProductImageUploadRippleView;
    private RippleView mimproperProductImageCaptureRippleView;
    /**
     * Parsed from the lineItem argument in onViewCreated; every display method reads it, so they
     * must run after that parse.
     */
    LineItem mLineItem;
    private TextView mAddons;
    private LinearLayout mLineItemAddonLL;
    AnimationSet mAnimationSet;
    private RelativeLayout mConnectionContainer;
    private Bitmap mImproperProductImageBitmap;
    private SharedPreferencesManager mSharedPreferencesManager;
    private ProgressDialog mProgressDialog;
    ScrollView mReturnReasonsScrollView;
    private RelativeLayout mMainRLL;
    RadioGroup mChoiceRadioGroup;
    /**
     * Return method taken from the radio group by setChoiceFromRadioGroup; it stays empty until a
     * button is checked, and only a non-empty value is sent as return_type.
     */
    private String strChoice = "";
    /**
     * Labels shown in the reason spinner: index 0 is the placeholder, and each later index lines
     * up with the flag at the same index in mReasonsShowImageArray.
     */
    JSONArray mReasonsArray;
    /**
     * One flag per reason telling whether a photo is required; index 0 is false, so the
     * placeholder never opens the photo section.
     */
    JSONArray mReasonsShowImageArray;
    /**
     * Spinner position of the current reason, used by isImproperProductImageRequired to index the
     * flag array.
     */
    private int selectedPosition = 0;
    /**
     * Units to return; it stays 1 unless the quantity spinner is shown, which happens only when
     * the ordered quantity is above 1, and the user picks another row.
     */
    private int mQuantityInteger = 1;
    Bundle bundle;
    String strLineItem;
    String strImageUrl;
    /**
     * Line item id as a whole-number string with no decimal part, sent in line_item_ids.
     */
    private String strId;
    RelativeLayout mradioChoceRL;
    RelativeLayout mreturnReasonLayout;
    private String strCourierCompany, strTrackingNumber;
    /**
     * Label of the selected reason, copied from mReasonsArray on every spinner selection and sent
     * as the reason field.
     */
    String mReason = "";
    /**
     * Request body reused across submits: createReturnObject overwrites its keys each time and
     * removes the image key when the current reason needs no photo, so a retry does not carry a
     * photo chosen for an earlier reason.
     */
    JSONObject mMainObject = new JSONObject();
    /**
     * True between onResume and onPause; the delayed scroll in the reason listener checks it so
     * that it does not scroll while the fragment is paused.
     */
    private boolean mIsAppRunning = false;
    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture;
     * CAMERA_PERMISSION_REQUEST identifies the camera permission result.
     */
    private int PICK_IMAGE_REQUEST = 1;
    private String mFilename = "";
    private static final int CAMERA_REQUEST = 1888;
    private static final int CAMERA_PERMISSION_REQUEST = 1001;
    /**
     * Base64 JPEG of the chosen photo; empty means no photo yet, which onReturnProductClicked
     * rejects when the selected reason needs one.
     */
    private String mImageBase64String = "";
    public ReturnReasonsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One shared set that the load, failure and retry paths reset and refill with fades
        // between the progress panel, the no-internet panel and the main content; false lets each
        // child keep its own interpolator.
        mAnimationSet = new AnimationSet(false);
    }

    /**
     * The bundle must hold lineItem as Gson JSON and imageUrl, read in onViewCreated, plus
     * orderId, designerId and source, which are read only at submit and success time.
     */
    public static ReturnReasonsFragment newInstance(Bundle bundle) {

        ReturnReasonsFragment fragment = new ReturnReasonsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_return_reasons, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        try {
            bundle = getArguments();
            strLineItem = bundle.getString("lineItem");
            strImageUrl = bundle.getString("imageUrl");
            // Every later step depends on this parse; if it throws, the outer catch logs the raw
            // argument and no view is initialised.
            mLineItem = new Gson().fromJson(strLineItem,LineItem.class);
            strId = "";
            // Formatting through BigDecimal with %.0f prints a whole number such as 12345678
            // rather than the 1.2345678E7 that Double.toString would give.
            BigDecimal idToFormat = BigDecimal.valueOf(mLineItem.getLineItemId().doubleValue());
            try {
                strId = String.format(Locale.US, "%.0f", idToFormat);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Error creating Line Item ID" + "\n" + idToFormat + "\n" + e.toString()));
            }
            // Must follow the parse, because initViews fills the product card from mLineItem and
            // strImageUrl.
            initViews(view);
            Utils.hideSoftKeyboard(getActivity(), view);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\n" + "Error reading line item" + "\n" + bundle.getString("lineItem") + "\n" + e.toString()));
        }
    }

    /**
     * Views are bound before displayOrderDetails and getReasons because both write to them;
     * getReasons only queues the request, so its response always arrives after this method
     * returns.
     */
    private void initViews(View view) {
        mReturnReasonsScrollView = (ScrollView) view.findViewById(R.id.returnReasonsScrollView);
        initProductView(view);
        initQuantityView(view);
        initReasonsView(view);
        initImproperProductImageLayout(view);
        initNoInternetView(view);
        initProgressWheel(view);
        initRadioGroup(view);
        displayOrderDetails();
        getReasons();
    }

    private void initRadioGroup(View view) {
        mChoiceRadioGroup = (RadioGroup) view.findViewById(R.id.choiceRadioGroup);
    }

    /**
     * With nothing checked, getCheckedRadioButtonId returns -1, no case matches, and strChoice
     * keeps its earlier value, which starts empty and is then rejected by onReturnProductClicked.
     */
    private void setChoiceFromRadioGroup() {
        int choiceId = mChoiceRadioGroup.getCheckedRadioButtonId();
        switch (choiceId) {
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

    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainerReturnReasons);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        // Hidden at start; it fades in only when loading or parsing the reasons fails.
        mNoInternetLL.setVisibility(View.GONE);
        RippleView retryButton = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        retryButton.setOnRippleCompleteListener(this);
    }

    private void initProductView(View view) {
        mMainRLL = (RelativeLayout) view.findViewById(R.id.mainRLL);
        mTitle = (TextView) view.findViewById(R.id.txtTitle);
        mDesigner = (TextView) view.findViewById(R.id.txtDesigner);
        mQuantity = (TextView) view.findViewById(R.id.txtQuantity);
        mSubTotal = (TextView) view.findViewById(R.id.currentPriceTextView);
        mTotal = (TextView) view.findViewById(R.id.txtTotal);
        mProductImage = (WrapContentDraweeView) view.findViewById(R.id.imgProduct);
        mLineItemAddonLL = (LinearLayout) view.findViewById(R.id.lineItemAddonsLL);
        mAddons = (TextView) view.findViewById(R.id.txtAddons);
        mVariantLL = (LinearLayout) view.findViewById(R.id.variantsLL);
        // The product card stays hidden until setReasonsData fades it in, so the form appears only
        // once reasons exist.
        mMainRLL.setVisibility(View.GONE);
    }

    private void initQuantityView(View view) {
        mQuantityRelativeLayout = (RelativeLayout) view.findViewById(R.id.returnQuantityLayout);
        // Hidden unless initQuantitySpinner gets a quantity above 1.
        mQuantityRelativeLayout.setVisibility(View.GONE);
        mQuantitySpinner = (Spinner) view.findViewById(R.id.returnQuantitySpinner);
    }

    private void initReasonsView(View view) {
        mOrderCancelReasonSpinner = (Spinner) view.findViewById(R.id.orderCancelReasonSpinner);
        mOrderCancelReasonSpinner.setPrompt("Reason");
        mOrderCancelCommentEditText = (EditText) view.findViewById(R.id.orderCancelCommentEditText);
        mreturnReasonLayout = (RelativeLayout) view.findViewById(R.id.returnReasonLayout);
        mradioChoceRL = (RelativeLayout) view.findViewById(R.id.radioChoceRL);
        // Nudges the scroll view 30 pixels down whenever the comment field gains focus.
        mOrderCancelCommentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mReturnReasonsScrollView.smoothScrollBy(0, 30);
                }
            }
        });
        // Starts with no focus on the comment field, so the focus listener does not fire during
        // setup.
        mOrderCancelCommentEditText.clearFocus();
    }

    private void initImproperProductImageLayout(View view) {
        mImproperProductImageRelativeLayout = (RelativeLayout) view.findViewById(R.id.improperProductImageLayout);
        // Hidden until the spinner listener sees a reason whose flag requires a photo.
        mImproperProductImageRelativeLayout.setVisibility(View.GONE);
        mImproperProductImage = (WrapContentDraweeView) view.findViewById(R.id.improperProductImageView);
        mImproperProductImageUploadRippleView = (RippleView) view.findViewById(R.id.improperProductImageUploadRippleView);
        mImproperProductImageUploadRippleView.setOnRippleCompleteListener(this);
        mimproperProductImageCaptureRippleView = (RippleView) view.findViewById(R.id.improperProductImageCaptureRippleView);
        mimproperProductImageCaptureRippleView.setOnRippleCompleteListener(this);
    }

    /**
     * Fetches the reason map from the server; the staging preference decides whether the base
     * address comes from stored preferences or is fixed.
     */
    private void getReasons() {
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        String returnReasonUrl;
        if (new SharedPreferencesManager(getActivity()).getStagingApkTest()) {
            returnReasonUrl = new SharedPreferencesManager(getActivity()).getServerIp() + "return_reason";
        } else {
            returnReasonUrl = "https://api.synera.com/api/v1/return_reason";
        }
        StringRequest returnReasonsRequest = new StringRequest(Request.Method.GET, returnReasonUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body is ignored, which leaves the progress panel showing and no retry
                // panel.
                if (!response.equalsIgnoreCase("")) {
                    setReasonsData(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onReasonLoadFailed(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same device, token and app headers as the submit request, without the login
                // headers, since reasons are fetched before any user-specific call.
                Map<String, String> mHeaders = new HashMap<>();
                mHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                if (new SharedPreferencesManager(getActivity()).getStagingApkTest()) {
                    mHeaders.put("Token", getString(R.string.staging_token));
                } else {
                    mHeaders.put("Token", getString(R.string.token));
                }
                mHeaders.put("app_source", NetworkUtil.getSource());
                mHeaders.put("app_version", NetworkUtil.getAppVersion());
                mHeaders.put("Sub-App", EventManager.SUB_APP);
                return mHeaders;
            }
        };
        // Timeout of 15000 ms with zero retries, so a slow server fails once and goes straight to
        // onReasonLoadFailed.
        returnReasonsRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(returnReasonsRequest);
    }

    private void onReasonLoadFailed(VolleyError error) {
        // The callback can arrive after the fragment is detached, when getActivity is null; the UI
        // is only touched while attached.
        if (isAdded()) {
            if (error instanceof NoConnectionError) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.internal_server_error), Toast.LENGTH_SHORT).show();
            }
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        }
        // The analytics event is sent whether or not the fragment is still attached.
        tagReturnReasonsLoadingFailed(error);
    }

    private void tagReturnReasonsLoadingFailed(VolleyError error) {
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // Code and body are added only when the server actually answered; a connection error has
        // no networkResponse.
        if (error != null && error.networkResponse != null) {
            mHashMap.put("Response Code", String.valueOf(error.networkResponse.statusCode));
            mHashMap.put("Response", new String(error.networkResponse.data));
        }
        EventManager.tagEvent("Return Reasons Loading Failed", mHashMap);
    }

    /**
     * Expects a body like {"reasons": {"Damaged": true, "Changed mind": false}}, giving labels
     * [Select a Reason, Damaged, Changed mind] and flags [false, true, false] in the order keys()
     * yields them.
     */
    private void setReasonsData(String response) {
        try {
            JSONObject mReasonsObject = new JSONObject(response);
            mReasonsArray = new JSONArray();
            // The placeholder at index 0 is what onReturnProductClicked compares against to detect
            // that no real reason was picked.
            mReasonsArray.put(0, "Select a Reason");
            JSONObject returnReasonsObject = mReasonsObject.getJSONObject("reasons");
            Iterator mReasonsIterator = returnReasonsObject.keys();
            mReasonsShowImageArray = new JSONArray();
            mReasonsShowImageArray.put(0, false);
            Logger.d("Keys", String.valueOf(mReasonsIterator));
            Logger.d("length", String.valueOf(returnReasonsObject.length()));
            while (mReasonsIterator.hasNext()) {
                String key = mReasonsIterator.next().toString();
                mReasonsArray.put(key);
                // The value is stored as the server sent it; isImproperProductImageRequired later
                // reads it with getBoolean.
                mReasonsShowImageArray.put(returnReasonsObject.get(key));
            }
            mOrderCancelReasonSpinner.setAdapter(new ReturnReasonsAdapter(getActivity(), mReasonsArray));
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mMainRLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            // Hidden directly as well, so the progress panel goes away whatever the animation set
            // does.
            mProgressWheelLL.setVisibility(View.GONE);
            ((ReturnReasonsActivity) getActivity()).showButton();
            // Registered only after both arrays are filled, because the listener indexes them by
            // spinner position.
            setSpinnerItemSelectedListener();
            tagReasonsLoadedSuccessfully();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Setting reasons issue", e);
            Crashlytics.logException(new Throwable(TAG + " Response issue " + response + "\n" + e.toString()));
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        }
    }

    private void tagReasonsLoadedSuccessfully() {
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Return Reasons Loaded Successfully", mHashMap);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsAppRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsAppRunning = false;
    }

    private void setSpinnerItemSelectedListener() {
        mOrderCancelReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // Stores both the label and the position; the position decides the photo
                    // section and the label is what is submitted.
                    mReason = mReasonsArray.getString(position);
                    selectedPosition = position;
                    if (isImproperProductImageRequired()) {
                        mImproperProductImageRelativeLayout.setVisibility(View.VISIBLE);
                        // Scrolls to the bottom one second later so the newly shown photo section
                        // has been laid out, and only while the fragment is resumed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsAppRunning) {
                                    mReturnReasonsScrollView.fullScroll(View.FOCUS_DOWN);
                                }
                            }
                        }, 1000);
                    } else {
                        mImproperProductImageRelativeLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Fills the product card from mLineItem; any exception is logged with the whole line item as
     * JSON, and views not yet filled keep their inflated content.
     */
    private void displayOrderDetails() {
        try {
            String currencySymbol = "";
            try {
                // Reads the symbol as a hex code point, so "41" gives 65 and the character A; a
                // missing or non-hex value throws and falls to the stored symbol strings.
                currencySymbol = String.valueOf(Character.toChars((char) Integer.parseInt(mLineItem.getHexSymbol(), 16)));
            } catch (Exception e) {
                CrashReportManager.logException(1, TAG, "Currency Symbol Encode", e);
                Crashlytics.logException(new Throwable(TAG + " Currency issue" + "\n" + e.toString()));
                // Uses the string symbol when it is non-empty, otherwise the other currency
                // getter.
                currencySymbol = mLineItem.getStrCurrencySymbol();
                if (currencySymbol != null && !TextUtils.isEmpty(currencySymbol)) {
                    currencySymbol = mLineItem.getStrCurrencySymbol();
                } else {
                    currencySymbol = mLineItem.getCurrencySymbol();
                }
            }
            String strTitle = "";
            String strDesignerName = "";
            String strQuantity = "";
            String strPrice = "";
            String strTotal = "";
            if (mLineItem.getTitle() != null) {
                strTitle = mLineItem.getTitle();
            }
            if (mLineItem.getDesignerName() != null) {
                strDesignerName = mLineItem.getDesignerName();
            }
            if (String.valueOf(mLineItem.getQuantity()) != null) {
                strQuantity = String.valueOf(mLineItem.getQuantity());
            }
            if (String.valueOf(mLineItem.getPrice()) != null) {
                strPrice = String.valueOf(mLineItem.getPrice());
            }
            if (String.valueOf(mLineItem.getTotal()) != null) {
                strTotal = String.valueOf(mLineItem.getTotal());
            }

            String image_url = strImageUrl;
            // Adds an http scheme when the argument URL lacks one, so the image view gets a
            // loadable URI.
            Uri imageUri = Uri.parse(Utils.addHttpSchemeIfMissing(image_url));
            Logger.d("imagesize", "product image : " + image_url);
            mProductImage.setCallingClass(TAG);
            mProductImage.setImageURI(imageUri);
            if (!strTitle.equalsIgnoreCase("")) {
                mTitle.setText(strTitle);
            } else {
                mTitle.setVisibility(View.GONE);
            }
            // The designer line is always hidden, whatever the line item holds.
            mDesigner.setVisibility(View.GONE);
            if (!strQuantity.equalsIgnoreCase("")) {
                mQuantity.setText("Quantity: " + strQuantity);
                // The ordered quantity also sizes the quantity spinner; trim guards the parse
                // against surrounding spaces.
                initQuantitySpinner(Integer.parseInt(strQuantity.trim()));
            } else {
                mQuantity.setVisibility(View.GONE);
            }
            if (!strPrice.equalsIgnoreCase("")) {
                // Produces text such as "Price: <symbol> 10.0", with the symbol and amount
                // separated by a space.
                mSubTotal.setText("Price: " + currencySymbol + " " + strPrice);
            } else {
                mSubTotal.setVisibility(View.GONE);
            }
            setLineItemAddons();
            if (!strTotal.equalsIgnoreCase("")) {
                mTotal.setText("Amount: " + currencySymbol + " " + strTotal);
            } else {
                mTotal.setVisibility(View.GONE);
            }
            // Variants are optional; without one the variant container keeps its inflated state.
            if (mLineItem.getVariant() != null) {
                setLineItemVariants();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Gson gsonLog = new Gson();
            CrashReportManager.logException(1, TAG, gsonLog.toJson(mLineItem).toString(), e);
            Crashlytics.logException(new Throwable(TAG + " Lineitem issue" + gsonLog.toJson(mLineItem) + "\n" + e.toString()));
        }
    }

    /**
     * For quantity 3 the spinner lists 1, 2, 3; for quantity 1 or less nothing is shown and
     * mQuantityInteger stays at 1.
     */
    private void initQuantitySpinner(int quantity) {
        if (quantity > 1) {
            mQuantityRelativeLayout.setVisibility(View.VISIBLE);
            List<Integer> quantityList = new ArrayList<>();
            for (int i = 0; i < quantity; i++) {
                quantityList.add(i + 1);
            }
            ArrayAdapter<Integer> quantityAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, quantityList);
            quantityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mQuantitySpinner.setAdapter(quantityAdapter);
            mQuantitySpinner.setPrompt("Quantity");
            mQuantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position is zero-based, so picking the third row, position 2, sets 3 units.
                    mQuantityInteger = position + 1;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Rebuilds the add-on list from scratch, so repeated calls do not stack rows; an empty list
     * hides both the heading and the container.
     */
    private void setLineItemAddons() {
        List<LineItemAddon> lineItemAddons = mLineItem.getLineItemAddons();
        int a = lineItemAddons.size();
        if (a > 0) {
            mLineItemAddonLL.removeAllViews();
            for (int i = 0; i < a; i++) {
                String mAddonName = lineItemAddons.get(i).getName();
                String mAddonPrice = lineItemAddons.get(i).getSnapshotPrice();
                TextView mTxtAddon = new TextView(mLineItemAddonLL.getContext());
                LinearLayout.LayoutParams tvLayoutParam =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                // Top margin of 5 dp converted to pixels for the current screen density.
                tvLayoutParam.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                mTxtAddon.setLayoutParams(tvLayoutParam);
                // Name and price on two lines, for example "Gift wrap: " then "5.00" beneath it.
                mTxtAddon.setText(mAddonName + ": " + "\n" + mAddonPrice);
                mLineItemAddonLL.addView(mTxtAddon);
            }
        } else {
            mAddons.setVisibility(View.GONE);
            mLineItemAddonLL.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one line per option value in the form type: name, for example "Size: M"; an empty list
     * or any exception hides the variant container.
     */
    private void setLineItemVariants() {
        try {
            List<OptionTypeValue> orderOptionTypeValue = mLineItem.getVariant().getOptionTypeValues();
            int a = orderOptionTypeValue.size();
            if (a > 0) {
                mVariantLL.removeAllViews();
                for (int i = 0; i < a; i++) {
                    String orderOptionName = orderOptionTypeValue.get(i).getPName();
                    String orderOptionType = orderOptionTypeValue.get(i).getOptionType();
                    TextView mTxtVariant = new TextView(mVariantLL.getContext());
                    LinearLayout.LayoutParams tvLayoutParam =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    tvLayoutParam.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                    mTxtVariant.setLayoutParams(tvLayoutParam);
                    mTxtVariant.setText(orderOptionType + ": " + orderOptionName);
                    mVariantLL.addView(mTxtVariant);
                }
            } else {
                mVariantLL.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            mVariantLL.setVisibility(View.GONE);
            Crashlytics.logException(new Throwable(TAG + " variant issue " + new Gson().toJson(mLineItem) + "\n" + e.toString()));
        }
    }

    /**
     * Reads the flag at selectedPosition; a value getBoolean cannot read as a boolean throws
     * JSONException and counts as no photo required.
     */
    private boolean isImproperProductImageRequired() {
        try {
            if (mReasonsShowImageArray.getBoolean(selectedPosition)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens a chooser over any app that returns an image; the result comes back with
     * PICK_IMAGE_REQUEST.
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    /**
     * With permission granted it launches capture straight away; otherwise it requests permission,
     * and a later grant re-enters here through onRequestPermissionsResult.
     */
    private void openCamera() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        } else {
            // Android returns true here only after an earlier denial without a permanent refusal,
            // and then the system prompt is shown directly.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA
                }, CAMERA_PERMISSION_REQUEST);
            } else {
                // The rationale check is false both before the first request and after a permanent
                // refusal, so the explanation dialog is shown first in those cases.
                showCameraPermissionDailog();
            }
        }
    }

    /**
     * Positive button asks the system for the camera permission; the negative one only shows a
     * toast.
     */
    private void showCameraPermissionDailog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.take_picture_permission_text)
                .setPositiveButton(R.string.grant_permissions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermissions(new String[]{
                                Manifest.permission.CAMERA
                        }, CAMERA_PERMISSION_REQUEST);
                    }
                })
                .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(getContext(), "Need Camera Permission to capture photo", Toast.LENGTH_LONG).show();
                    }
                });
        dialogBuilder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An interrupted request delivers empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Re-enters openCamera, which now finds the permission granted and starts capture.
                openCamera();
            } else {
                Toast.makeText(getContext(), "Need Camera Permission to capture photo", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Both branches end with the photo shown in the preview and stored in mImageBase64String; a
     * cancelled or failed pick leaves the earlier photo, if any, in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            String uriString = filePath.toString();
            // Takes the last segment of the URI as the name, so ".../images/media/42" gives "42",
            // sent later as "42.jpg".
            String[] pathString = uriString.split("/");
            mFilename = pathString[pathString.length - 1];
            Logger.d(TAG, "image file name : " + mFilename);
            try {
                mImproperProductImageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                // If the bitmap compressed at quality 100 exceeds 1,000,000 bytes, it is first
                // shrunk to fit 250 by 350 pixels.
                if (getImageSize(mImproperProductImageBitmap) > 1000000) {
                    mImproperProductImageBitmap = getScaledBitmap(mImproperProductImageBitmap, 250, 350);
                }
                mImproperProductImage.setImageBitmap(mImproperProductImageBitmap);
                mImageBase64String = getBase64StringImage(mImproperProductImageBitmap);
            } catch (IOException e) {
                Logger.d(TAG, "OnActivityResults : IOException caught : " + e.toString());
                e.printStackTrace();
            }
        } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            mFilename = "cameraimage";
            try {
                // The camera result carries the bitmap in the "data" extra; a null intent or
                // missing extra throws here and is logged in the catch.
                mImproperProductImageBitmap = (Bitmap) data.getExtras().get("data");
                if (getImageSize(mImproperProductImageBitmap) > 1000000) {
                    mImproperProductImageBitmap = getScaledBitmap(mImproperProductImageBitmap, 250, 350);
                }
                mImproperProductImage.setImageBitmap(mImproperProductImageBitmap);
                mImageBase64String = getBase64StringImage(mImproperProductImageBitmap);
            } catch (Exception e) {
                Logger.d(TAG, "OnActivityResults : Camera Exception caught : " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Integer ratios only approximate the aspect ratio: 1000x2000 becomes 250x500 after the width
     * step and then 200x350 after the height step, while 600x400 becomes 250x200.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap, int bitmap_width, int bitmap_height) {
        int orgWidth = bitmap.getWidth();
        int orgHeight = bitmap.getHeight();
        int newWidth = orgWidth;
        int newHeight = orgHeight;
        if (orgWidth > bitmap_width) {
            int ratio = orgWidth / bitmap_width;
            if (ratio > 0) {
                newWidth = bitmap_width;
                newHeight = orgHeight / ratio;
            }
        }
        if (newHeight > bitmap_height) {
            int ratio = orgHeight / bitmap_height;
            if (ratio > 0) {
                newHeight = bitmap_height;
                newWidth = orgWidth / ratio;
            }
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Encodes as JPEG quality 100; Base64.DEFAULT inserts a line break every 76 characters of
     * output.
     */
    private String getBase64StringImage(Bitmap bitmap) {
        Bitmap image = bitmap;
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOS);
        Logger.d("imagesize", "Compressed 100% : " + 0L);
        byte[] byteVal = byteArrayOS.toByteArray();
        return Base64.encodeToString(byteVal, Base64.DEFAULT);
    }

    /**
     * Round-trips through JPEG quality 50 and decodes the bytes back, so the result keeps the same
     * dimensions but has lossier pixels.
     */
    private Bitmap getCompressedBitmap(Bitmap bitmap) {
        Logger.d("imagesize", "compressing...");
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOS);
        byte[] byteVal = byteArrayOS.toByteArray();
        bitmap = BitmapFactory.decodeByteArray(byteVal, 0, byteVal.length);
        Logger.d("imagesize", "compressed");
        return bitmap;
    }

    /**
     * Measures the size of the JPEG encoding at quality 100, not the in-memory bitmap size.
     */
    private long getImageSize(Bitmap bitmap) {
        Bitmap image = bitmap;
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOS);
        return getByteArraySize(byteArrayOS);
    }

    private long getByteArraySize(ByteArrayOutputStream byteArrayOutputStream) {
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return byteArray.length;
    }

    /**
     * Checks three things in order (a real reason, a photo if that reason needs one, a return
     * method), stopping at the first failure with a snackbar and a scroll toward the offending
     * section.
     */
    public void onReturnProductClicked() {
        try {
            if (mReason.equalsIgnoreCase("Select a Reason")) {
                Utils.showSnackBar("Please select a valid reason", getActivity(), Snackbar.LENGTH_SHORT);
                int loc[] = new int[2];
                mreturnReasonLayout.getLocationOnScreen(loc);
                // Scrolls by the section's on-screen Y position so it moves toward the top of the
                // view.
                mReturnReasonsScrollView.smoothScrollBy(0, loc[1]);
                return;
            }
            if (isImproperProductImageRequired() && mImageBase64String.equals("")) {
                Utils.showSnackBar("Please upload the image", getActivity(), Snackbar.LENGTH_SHORT);
                int loc[] = new int[2];
                mImproperProductImageRelativeLayout.getLocationOnScreen(loc);
                mReturnReasonsScrollView.smoothScrollBy(0, loc[1]);
                return;
            }
            // Must refresh strChoice from the radio group before the empty check, because
            // strChoice is otherwise set only here.
            setChoiceFromRadioGroup();
            if (strChoice.equalsIgnoreCase("")) {
                Utils.showSnackBar("Please select your preferred return method", getActivity(), Snackbar.LENGTH_SHORT);
                int loc[] = new int[2];
                mradioChoceRL.getLocationOnScreen(loc);
                mReturnReasonsScrollView.smoothScrollBy(0, loc[1]);
                return;
            }
            // Cleared before building the body, so createReturnObject leaves tracking_company and
            // tracking_number out of this request.
            strCourierCompany = "";
            strTrackingNumber = "";
            // The body is built before the analytics event and the post, since startReturn sends
            // the fields mMainObject holds at that moment.
            createReturnObject();
            tagReturnProductsClickedEvent();
            String returnUrl;
            // Unlike getReasons, the staging base here comes from the ApiUrls constant rather than
            // from stored preferences.
            if (mSharedPreferencesManager.getStagingApkTest()) {
                returnUrl = ApiUrls.BASE_URL_STAGING + "user/returns";
            } else {
                returnUrl = "https://api.synera.com/api/v1/user/returns";
            }
            startReturn(returnUrl);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
        }
    }

    /**
     * Produces {return_quantity, return: {notes, reason, order_id,
     * return_designer_orders_attributes: [{notes, designer_id, return_type, line_item_ids:
     * [strId]}]}, image: {filename, content, content_type}}, with image present only when the
     * reason needs a photo.
     */
    private void createReturnObject() {
        try {
            JSONArray mArray = new JSONArray();
            mArray.put(0, strId);
            String mOrderCancelComment = mOrderCancelCommentEditText.getText().toString();
            String mOrderCancelReason = mReason;

            JSONObject mObject = new JSONObject();
            JSONArray mObjectsArray = new JSONArray();

            mObject.put("notes", mOrderCancelComment);
            mObject.put("designer_id", getArguments().getString("designerId"));
            // Optional keys are added only when non-empty, so the server never receives them as
            // blank strings.
            if (!strCourierCompany.equalsIgnoreCase("")) {
                mObject.put("tracking_company", strCourierCompany);
            }
            if (!strTrackingNumber.equalsIgnoreCase("")) {
                mObject.put("tracking_number", strTrackingNumber);
            }
            if (!strChoice.equalsIgnoreCase("")) {
                mObject.put("return_type", strChoice);
            }
            mObject.putOpt("line_item_ids", mArray);
            mObjectsArray.put(0, mObject);

            JSONObject mReturnData = new JSONObject();
            mReturnData.put("notes", mOrderCancelComment);
            mReturnData.put("reason", mOrderCancelReason);
            mReturnData.put("order_id", getArguments().getString("orderId"));
            mReturnData.put("return_designer_orders_attributes", mObjectsArray);

            JSONObject mFirstObject = new JSONObject();
            mFirstObject.put("filename", mFilename + ".jpg");
            mFirstObject.put("content", mImageBase64String);
            mFirstObject.put("content_type", "image/jpeg");

            // Quantity is sent as a string, for example "2", not as a number.
            mMainObject.put("return_quantity", String.valueOf(mQuantityInteger));
            mMainObject.put("return", mReturnData);
            // Removing the key matters because mMainObject persists across attempts; an earlier
            // photo-requiring reason would otherwise leave its image in place.
            if (isImproperProductImageRequired()) {
                mMainObject.put("image", mFirstObject);
            } else {
                mMainObject.remove("image");
            }
            Logger.d("RETURNOBJECT", mMainObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Object Creation Failed", e);
            Crashlytics.logException(new Throwable(TAG + " Object creation failed" + " \n" + e.toString()));
        }
    }

    /**
     * Posts mMainObject under a blocking progress dialog; both callbacks dismiss it before handing
     * off to onReturnSuccess or onReturnFailed.
     */
    private void startReturn(String returnUrl) {
        // Indeterminate and not cancelable, so the user cannot leave the form while the request is
        // pending.
        mProgressDialog = ProgressDialog.show(getActivity(), "Please wait...", "Creating return request", true, false);
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        JsonObjectRequest returnRequest = new JsonObjectRequest(Request.Method.POST, returnUrl, mMainObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("Volley", "Response: " + response.toString());
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                onReturnSuccess(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                onReturnFailed(error);
            }
        }) {
            @Override
            protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mHeaders = new HashMap<>();
                mHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));

                if (new SharedPreferencesManager(getActivity()).getStagingApkTest()) {
                    mHeaders.put("Token", getString(R.string.staging_token));
                } else {
                    mHeaders.put("Token", getString(R.string.token));
                }
                try {
                    // The login response is stored as JSON whose mHeaders object maps each header
                    // name to an array; the first element of each array is sent.
                    JSONObject json = new JSONObject(new SharedPreferencesManager(getActivity()).getLoginResponse());
                    JSONObject headers = json.getJSONObject("mHeaders");
                    mHeaders.put("access-token", headers.getJSONArray("access-token").get(0).toString());
                    mHeaders.put("client", headers.getJSONArray("client").get(0).toString());
                    mHeaders.put("token-type", headers.getJSONArray("token-type").get(0).toString());
                    mHeaders.put("uid", headers.getJSONArray("uid").get(0).toString());
                    // These three headers are added inside the try, so a failure reading any login
                    // header also leaves them out of the request.
                    mHeaders.put("app_source", NetworkUtil.getSource());
                    mHeaders.put("app_version", NetworkUtil.getAppVersion());
                    mHeaders.put("Sub-App", EventManager.SUB_APP);
                } catch (Exception e) {
                    Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
                }
                // Only header names are logged; values contain credentials
                Logger.d("Volley", mHeaders.keySet() + "");
                return mHeaders;
            }
        };
        // Same 15000 ms timeout and zero retries as the reasons request; a second POST happens
        // only when the user taps Retry.
        returnRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(returnRequest);
    }

    /**
     * Leaves the screen either way: a body with an id counts as success, any other body gets an
     * error toast before going home.
     */
    private void onReturnSuccess(JSONObject response) {
        if (!isAdded()) {
            return;
        }
        if (response.has("id")) {
            Intent intent;
            Bundle mBundleNextScreen = new Bundle();
            Logger.d("SOURCE", getArguments().getString("source"));
            // The source argument picks the destination: "orders" goes to the orders screen on its
            // pending returns tab, anything else to the home screen on notifications.
            if (getArguments().getString("source").equalsIgnoreCase("orders")) {
                Toast.makeText(getActivity(), "Please go to Pending Returns tab to fill in the details", Toast.LENGTH_LONG).show();
                intent = new Intent(getActivity(), OrdersActivity.class);
                mBundleNextScreen.putString("target", "pending_returns");
            } else {
                intent = new Intent(getActivity(), TabbedHomeActivity.class);
                mBundleNextScreen.putString("target", "notifications");
            }
            // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target and drops
            // the activities above it instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(mBundleNextScreen);
            startActivity(intent);
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(), "There seems to be an issue. Please try again later.", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity(), TabbedHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void onReturnFailed(VolleyError error) {
        int status_code = 0;
        try {
            if (error != null) {
                // A status of 0 stands for no server response, such as a timeout or lost
                // connection.
                status_code = (error.networkResponse == null) ? 0 : error.networkResponse.statusCode;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            CrashReportManager.logException(0, TAG, "Status code null from Volley", exception);
            Crashlytics.logException(new Throwable(TAG + " Status code null from volley" + "\n" + exception.toString()));
        }
        if (isAdded()) {
            // A 401 means the login headers were rejected; the user is sent home with target
            // "home" and this screen closes.
            if (status_code == 401) {
                Toast.makeText(getActivity(), "You have been logged out", Toast.LENGTH_LONG).show();
                Bundle mNextBundle = new Bundle();
                Intent nextScreenIntent = new Intent(getActivity(), TabbedHomeActivity.class);
                mNextBundle.putString("target", "home");
                nextScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nextScreenIntent.putExtras(mNextBundle);
                startActivity(nextScreenIntent);
                getActivity().finish();
            } else {
                // Maps 0 to the connection message, 500 to the server error, 422 to the
                // check-details message and any other code to the generic error.
                showSnackbar(
                        status_code == 0 ? getActivity().getResources().getString(R.string.check_connection) : (status_code == 500 ? getActivity().getResources().getString(R.string.internal_server_error) : (status_code == 422 ? getActivity().getResources().getString(R.string.check_details) : getActivity().getResources().getString(R.string.some_error_occured))));
            }
        }
    }


    /**
     * The snackbar stays until dismissed or acted on; its Retry reruns the whole submit path.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry revalidates the form and rebuilds mMainObject, so any edits made since the
                // failure are sent.
                onReturnProductClicked();
            }
        });
        snackbar.getView().setBackgroundColor(getActivity().getResources().getColor(R.color.light_white));
        snackbar.getView().setPadding(0, 10, 0, 10);
        snackbar.show();
    }

    /**
     * Sends the reason, comment, order and designer ids and the raw line item JSON with the click
     * event.
     */
    private void tagReturnProductsClickedEvent() {
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        mHashMap.put("Return Reason", mReason);
        mHashMap.put("Return Reason Note", mOrderCancelCommentEditText.getText().toString());
        mHashMap.put("Return Reason Order Id", getArguments().getString("orderId"));
        mHashMap.put("Return Reason Designer Order Id", getArguments().getString("designerId"));
        mHashMap.put("Return Reason LineItem", strLineItem);
        EventManager.tagEvent("Return Reasons Return Product Clicked", mHashMap);
    }

    /**
     * Dispatches by view id; an id matching none of the three cases is ignored.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            // Swaps the no-internet panel back to the progress panel and fetches the reasons
            // again.
            case R.id.retry_button_ripple_container: {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                getReasons();
                break;
            }
            case R.id.improperProductImageCaptureRippleView: {
                openCamera();
                break;
            }
            case R.id.improperProductImageUploadRippleView: {
                showFileChooser();
                break;
            }
        }
    }

    private void prepareImageData(String fileName, String base64Content, String content_type) {
    }
}
