/*
 * Collects dispatch details for one line-item return, posts a single JSON return request and then
 * moves the user to another screen based on the outcome. The return data arrives in the fragment
 * arguments, and initVariables copies it into string fields when the view is created. Each button
 * handler combines those fields with the form inputs through createReturnObject into the shared
 * mMainObject, which startReturn sends as a single-attempt POST. The two Boolean flags record
 * which handler fired, and the success, failure, analytics and Retry paths read them later, so
 * each handler sets them before calling startReturn. Clicks, successes and failures also tag
 * analytics events with the same set of fields.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.orders.LineItem;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReturnDispatchDetailsFragment extends Fragment {

    private static final String TAG = "ReturnDispatchDetailsFragment";

    private LinearLayout mProgressWheelLL;
    private MaterialProgressBar mProgressWheel;

    /**
     * Shown modally by startReturn and dismissed in both Volley callbacks before the result is
     * handled.
     */
    ProgressDialog mProgressDialog;
    SharedPreferencesManager mSharedPreferencesManager;

    RadioGroup mChoiceRadioGroup;
    private EditText mCourierCompanyEditText;
    private EditText mTrackingNumberEditText;

    /**
     * Parsed with Gson from the "lineItem" argument; only its line item id is used, to build
     * strId.
     */
    LineItem mLineItem;

    /**
     * Filled from the fragment arguments in initVariables. strId is the line item id rendered as a
     * whole-number string and is the only id placed in line_item_ids.
     */
    String strId, strNotes, strDesignerId, strOrderId, strReason, strQuantity, strLineItem;
    /**
     * The image fields default to empty strings, so the "image" object is still built with all
     * three keys when the arguments carry no attachment.
     */
    String strContentType = "", strBase64Content = "", strFilename = "";
    /**
     * Set from the form in onSubmitClicked and cleared in onLaterClicked; createReturnObject
     * leaves out the matching JSON key whenever one of these is empty.
     */
    String strChoice = "", strCourierCompany = "", strTrackingNumber = "";
    String strUrl = "";

    /**
     * Mutually exclusive markers of which action produced the pending request. onReturnSuccess,
     * tagReturnFailedEvent and the Retry action branch on them, each checking the submit flag
     * first.
     */
    Boolean onLaterClicked = false, onSubmitClicked = false;

    /**
     * Shared request body: createReturnObject writes its "return" and "image" keys and startReturn
     * posts it. put replaces both keys on every call, so a Retry rebuilds them rather than
     * appending.
     */
    JSONObject mMainObject = new JSONObject();

    /**
     * Factory that attaches the caller's bundle. initVariables later reads orderId, designerId,
     * notes, quantity, reason, lineItem and the optional attachment keys, and onReturnSuccess
     * reads source.
     */
    public static ReturnDispatchDetailsFragment newInstance(Bundle args) {

        ReturnDispatchDetailsFragment fragment = new ReturnDispatchDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_return_dispatch_details, container, false);
        return view;
    }

    /**
     * The preferences manager is created before initVariables and initViews because both button
     * handlers read it to choose the request URL.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        initVariables();
        initViews(view);
    }

    /**
     * Requires non-null arguments holding a parsable lineItem JSON string. getString returns null
     * for any other missing key, and that null then flows into the request body and the analytics
     * maps.
     */
    private void initVariables() {

        Bundle args = getArguments();
        strOrderId = args.getString("orderId");
        strDesignerId = args.getString("designerId");
        strNotes = args.getString("notes");
        strQuantity = args.getString("quantity");
        strReason = args.getString("reason");
        strLineItem = args.getString("lineItem");

        // The attachment keys are optional; when a key is absent, the empty-string default stays
        // in place.
        if (args.containsKey("contentType"))
            strContentType = args.getString("contentType");

        if (args.containsKey("content"))
            strBase64Content = args.getString("content");

        if (args.containsKey("filename"))
            strFilename = args.getString("filename");

        // The parsed object must have a non-null line item id for the lines below to run.
        mLineItem = new Gson().fromJson(strLineItem, LineItem.class);

        strId = "";
        final BigDecimal unformattedId = BigDecimal.valueOf(mLineItem.getLineItemId().doubleValue());
        try {
            // "%.0f" formats the BigDecimal with no decimals, so an id of 12345.0 becomes "12345"
            // rather than "12345.0", and a value such as 12.5 rounds half up to "13". If
            // formatting fails, strId stays "" and the error is reported.
            strId = String.format(Locale.US, "%.0f", unformattedId);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Error creating Line Item ID\n" + unformattedId + "\n" + e.toString()));
        }
    }

    private void initViews(View view) {
        initEditTexts(view);
        initRadioGroup(view);
        initProgressWheel(view);
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = view.findViewById(R.id.progressWheelLL);
        mProgressWheel = view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        // The wheel layout starts hidden; request progress is shown through mProgressDialog.
        mProgressWheelLL.setVisibility(View.GONE);
    }

    private void initEditTexts(View view) {
        mCourierCompanyEditText = view.findViewById(R.id.courierCompanyEditText);
        mTrackingNumberEditText = view.findViewById(R.id.trackingNumberEditText);
    }

    private void initRadioGroup(View view) {
        mChoiceRadioGroup = view.findViewById(R.id.choiceRadioGroup);
    }

    /**
     * Sends the return without dispatch details. The three form fields are cleared first, so
     * createReturnObject omits tracking_company, tracking_number and return_type. The URL is the
     * staging base plus "user/returns" when getStagingApkTest() is true, otherwise the fixed
     * address.
     */
    public void onLaterClicked() {
        strChoice = "";
        strCourierCompany = "";
        strTrackingNumber = "";
        createReturnObject();
        if (mSharedPreferencesManager.getStagingApkTest()) {
            strUrl = ApiUrls.BASE_URL_STAGING + "user/returns";
        } else {
            strUrl = "https://api.shop.example/api/v1/user/returns";
        }
        // The flags are set before startReturn so the callbacks and the Retry action know this
        // request came from the later path.
        onLaterClicked = true;
        onSubmitClicked = false;
        tagLaterButtonClickedEvent();
        startReturn(strUrl);
    }

    /**
     * Uses the same analytics keys as the other tag methods. Because the form fields were just
     * cleared, courier, tracking and choice are sent as empty strings here.
     */
    private void tagLaterButtonClickedEvent() {

        HashMap<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Return Dispatch Details LineItem Id", this.strId);
        params.put("Return Dispatch Details Notes", this.strNotes);
        params.put("Return Dispatch Details Reason", this.strReason);
        params.put("Return Dispatch Details Designer Order Id", this.strDesignerId);
        params.put("Return Dispatch Details Order Id", this.strOrderId);
        params.put("Return Dispatch Details Courier Company", this.strCourierCompany);
        params.put("Return Dispatch Details Tracking Number", this.strTrackingNumber);
        params.put("Return Dispatch Details Choice", this.strChoice);
        EventManager.tagEvent("Return Dispatch Details Later Clicked", params);
    }

    /**
     * Reads the selected return type and both text fields, and stops with a Snackbar if any of the
     * three is empty, so no request is made until all are filled.
     */
    public void onSubmitClicked() {

        // getCheckedRadioButtonId returns -1 when nothing is checked. No case matches then, and
        // strChoice keeps its previous value, which is "" unless an earlier call set it.
        int id = mChoiceRadioGroup.getCheckedRadioButtonId();
        switch (id) {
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

        strCourierCompany = mCourierCompanyEditText.getText().toString();
        strTrackingNumber = mTrackingNumberEditText.getText().toString();

        // equalsIgnoreCase("") matches only the empty string, so input made only of spaces passes
        // this check.
        if (strCourierCompany.equalsIgnoreCase("") || strTrackingNumber.equalsIgnoreCase("") || strChoice.equalsIgnoreCase("")) {
            Snackbar.make(getView(), "Please fill in all the details", Snackbar.LENGTH_LONG).show();
            return;
        }

        // Builds the body from the values just read, then picks the URL the same way
        // onLaterClicked does.
        createReturnObject();
        if (mSharedPreferencesManager.getStagingApkTest()) {
            strUrl = ApiUrls.BASE_URL_STAGING + "user/returns";
        } else {
            strUrl = "https://api.shop.example/api/v1/user/returns";
        }
        // The flags are set only after validation, so a rejected form leaves the flags from any
        // earlier request unchanged.
        onSubmitClicked = true;
        onLaterClicked = false;
        tagSubmitButtonClickedEvent();
        startReturn(strUrl);
    }

    private void tagSubmitButtonClickedEvent() {

        HashMap<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Return Dispatch Details LineItem Id", this.strId);
        params.put("Return Dispatch Details Notes", this.strNotes);
        params.put("Return Dispatch Details Reason", this.strReason);
        params.put("Return Dispatch Details Designer Order Id", this.strDesignerId);
        params.put("Return Dispatch Details Order Id", this.strOrderId);
        params.put("Return Dispatch Details Courier Company", this.strCourierCompany);
        params.put("Return Dispatch Details Tracking Number", this.strTrackingNumber);
        params.put("Return Dispatch Details Choice", this.strChoice);
        EventManager.tagEvent("Return Dispatch Details Submit Clicked", params);
    }

    /**
     * Builds {"return": {notes, quantity, reason, order_id, return_designer_orders_attributes:
     * [{notes, designer_id, optional tracking_company, tracking_number, return_type,
     * line_item_ids: [strId]}]}, "image": {filename, content, content_type}}. For example, the
     * later path with strId "12345" yields one attributes entry holding only notes, designer_id
     * and line_item_ids ["12345"].
     */
    private void createReturnObject() {

        try {

            JSONArray lineItemIds = new JSONArray();
            // The id goes in as a string, not a number, and the array always holds exactly this
            // one element.
            lineItemIds.put(0, strId);

            JSONObject returnDesignerOrdersParams = new JSONObject();
            JSONArray returnDesignerOrdersAttributes = new JSONArray();
            returnDesignerOrdersParams.put("notes", strNotes);
            returnDesignerOrdersParams.put("designer_id", strDesignerId);
            if (!strCourierCompany.equalsIgnoreCase("")) {
                returnDesignerOrdersParams.put("tracking_company", strCourierCompany);
            }
            if (!strTrackingNumber.equalsIgnoreCase("")) {
                returnDesignerOrdersParams.put("tracking_number", strTrackingNumber);
            }
            if (!strChoice.equalsIgnoreCase("")) {
                returnDesignerOrdersParams.put("return_type", strChoice);
            }

            // putOpt skips the key only for a null value; lineItemIds is never null here, so the
            // key is always written.
            returnDesignerOrdersParams.putOpt("line_item_ids", lineItemIds);
            returnDesignerOrdersAttributes.put(0, returnDesignerOrdersParams);

            JSONObject returnParams = new JSONObject();
            returnParams.put("notes", strNotes);
            returnParams.put("quantity", strQuantity);
            // Quantity is sent as the string taken from the arguments, as are order_id and
            // designer_id.
            returnParams.put("reason", strReason);
            returnParams.put("order_id", strOrderId);
            returnParams.put("return_designer_orders_attributes", returnDesignerOrdersAttributes);

            JSONObject imageParams = new JSONObject();
            imageParams.put("filename", strFilename);
            imageParams.put("content", strBase64Content);
            imageParams.put("content_type", strContentType);

            mMainObject.put("return", returnParams);
            mMainObject.put("image", imageParams);
            Logger.d("RETURNOBJECT", mMainObject.toString());

        } catch (Exception e) {
            // An exception here is only logged; keys after the failing put are not written, and
            // the caller still goes on to post mMainObject as it stands.
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Object Creation Failed", e);
            Crashlytics.logException(new Throwable(TAG + " Object creation failed \n" + e.toString()));
        }
    }

    /**
     * Shows the dialog, then queues a POST of mMainObject on the queue from VolleySingleton. Both
     * callbacks dismiss the dialog before passing the result on.
     */
    private void startReturn(String url) {

        // Passes indeterminate true and cancelable false, so the user cannot dismiss the dialog
        // while the request runs.
        mProgressDialog = ProgressDialog.show(getActivity(), "Please wait...", "Creating return request", true, false);

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        JsonObjectRequest returnJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, mMainObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Logger.d("Volley", "Response: " + response.toString());
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        onReturnSuccess(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                onReturnFailed(error);

            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Keeps JsonObjectRequest's parsing, so a body that is not a JSON object arrives
                // as an error in onErrorResponse.
                return super.parseNetworkResponse(response);
            }

            // Headers are rebuilt for each request from the stored login response. Its "mHeaders"
            // object maps each header name to an array, and the first element of each array is
            // used.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                SharedPreferencesManager manager = new SharedPreferencesManager(getActivity());
                // The Token value comes from a string resource chosen by the same flag that picks
                // the URL.
                if (manager.getStagingApkTest()) {
                    params.put("Token", getString(R.string.staging_token));
                } else {
                    params.put("Token", getString(R.string.token));
                }
                // If the login response is missing or lacks a key, the exception is reported and
                // the request goes out with only Device-ID and Token. This happens because
                // app_source, app_version and Sub-App are added inside the same try, after the
                // auth headers.
                try {
                    JSONObject jsonObject = new JSONObject(new SharedPreferencesManager(getActivity()).getLoginResponse());
                    JSONObject headersJsonObject = jsonObject.getJSONObject("mHeaders");
                    params.put("access-token", headersJsonObject.getJSONArray("access-token").get(0).toString());
                    params.put("client", headersJsonObject.getJSONArray("client").get(0).toString());
                    params.put("token-type", headersJsonObject.getJSONArray("token-type").get(0).toString());
                    params.put("uid", headersJsonObject.getJSONArray("uid").get(0).toString());
                    params.put("app_source", NetworkUtil.getSource());
                    params.put("app_version", NetworkUtil.getAppVersion());
                    params.put("Sub-App", EventManager.SUB_APP);
                } catch (Exception e) {
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                }
                // Only header names are logged; values carry auth tokens
                Logger.d("Volley", "" + params.keySet());
                return params;
            }
        };

        // A 15000 ms timeout with 0 retries means the request is tried once and a timeout goes
        // straight to onErrorResponse; the backoff multiplier has no effect without retries.
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        returnJsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(returnJsonObjectRequest);
    }

    /**
     * A response with an "id" key counts as a created return, and the branch then follows the flag
     * of the action that sent it. Analytics is tagged before the isAdded check so the event is
     * recorded even after the fragment has left its activity, while navigation is skipped in that
     * case.
     */
    private void onReturnSuccess(JSONObject response) {

        if (response.has("id")) {

            if (onSubmitClicked) {

                tagSubmitSuccessEvent();
                if (!isAdded()) return;

                Toast.makeText(getActivity(), "Thank you for your request, our support team will contact you.", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), TabbedHomeActivity.class);
                // CLEAR_TOP finishes any activities above an existing TabbedHomeActivity instance,
                // and this activity is finished as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();

            } else if (onLaterClicked) {

                tagLaterSuccessEvent();
                if (!isAdded()) return;

                Bundle b = new Bundle();
                Intent intent;
                // "source" must be present in the arguments. "orders" in any case sends the user
                // to OrdersActivity with target pending_returns; any other value goes to
                // TabbedHomeActivity with target notifications.
                String source = getArguments().getString("source");
                if (source.equalsIgnoreCase("orders")) {
                    Toast.makeText(getActivity(), "Please go to Pending Returns tab to fill in the details", Toast.LENGTH_LONG).show();
                    intent = new Intent(getActivity(), OrdersActivity.class);
                    b.putString("target", "pending_returns");
                } else {
                    intent = new Intent(getActivity(), TabbedHomeActivity.class);
                    b.putString("target", "notifications");
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // With SINGLE_TOP added, an existing instance at the top receives the new target
                // through onNewIntent instead of being recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtras(b);
                startActivity(intent);
                getActivity().finish();

            }

        } else {

            // A response without "id" is treated as a failure but still returns the user to
            // TabbedHomeActivity, and no analytics event is tagged on this path.
            if (!isAdded()) return;
            Toast.makeText(getActivity(), "There seems to be an issue. Please try again later.", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity(), TabbedHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void tagSubmitSuccessEvent() {

        HashMap<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Return Dispatch Details LineItem Id", this.strId);
        params.put("Return Dispatch Details Notes", this.strNotes);
        params.put("Return Dispatch Details Reason", this.strReason);
        params.put("Return Dispatch Details Designer Order Id", this.strDesignerId);
        params.put("Return Dispatch Details Order Id", this.strOrderId);
        params.put("Return Dispatch Details Courier Company", this.strCourierCompany);
        params.put("Return Dispatch Details Tracking Number", this.strTrackingNumber);
        params.put("Return Dispatch Details Choice", this.strChoice);
        EventManager.tagEvent("Return Dispatch Details Submit Success", params);
    }

    private void tagLaterSuccessEvent() {

        HashMap<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Return Dispatch Details LineItem Id", this.strId);
        params.put("Return Dispatch Details Notes", this.strNotes);
        params.put("Return Dispatch Details Reason", this.strReason);
        params.put("Return Dispatch Details Designer Order Id", this.strDesignerId);
        params.put("Return Dispatch Details Order Id", this.strOrderId);
        params.put("Return Dispatch Details Courier Company", this.strCourierCompany);
        params.put("Return Dispatch Details Tracking Number", this.strTrackingNumber);
        params.put("Return Dispatch Details Choice", this.strChoice);
        EventManager.tagEvent("Return Dispatch Details Later Success", params);
    }

    /**
     * statusCode stays 0 when there is no network response, as with a timeout or no connection,
     * and 0 maps to the check-connection message. Worked cases: 401 shows a logged-out toast and
     * opens the home target; 500 maps to the server error; 422 to check details; 404 to the
     * generic message, each with Retry.
     */
    private void onReturnFailed(VolleyError error) {

        int statusCode = 0;

        try {
            if (error != null && error.networkResponse != null) {
                statusCode = error.networkResponse.statusCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Status code null from Volley", e);
            Crashlytics.logException(new Throwable(TAG + " Status code null from volley\n" + e.toString()));
        }

        // Failure analytics is tagged before the isAdded check, so it is recorded even when no UI
        // can be shown.
        tagReturnFailedEvent(error);

        if (isAdded()) {
            if (statusCode == 401) {
                Toast.makeText(getActivity(), "You have been logged out", Toast.LENGTH_LONG).show();
                Bundle b = new Bundle();
                Intent intent = new Intent(getActivity(), TabbedHomeActivity.class);
                b.putString("target", "home");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(b);
                startActivity(intent);
                getActivity().finish();
            } else {
                String errorMessage = statusCode == 0 ? getActivity().getResources().getString(R.string.check_connection) :
                        statusCode == 500 ? getActivity().getResources().getString(R.string.internal_server_error) :
                                statusCode == 422 ? getActivity().getResources().getString(R.string.check_details) :
                                        getActivity().getResources().getString(R.string.some_error_occured);
                showSnackbar(errorMessage);
            }
        }
    }

    /**
     * Adds the status code and the raw body when a response exists; the body bytes are decoded
     * with the platform default charset. The event name follows the flag, and if neither flag is
     * set nothing is tagged.
     */
    private void tagReturnFailedEvent(VolleyError error) {

        HashMap<String, String> params = new HashMap<>();
        params.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        params.put("Return Dispatch Details LineItem Id", this.strId);
        params.put("Return Dispatch Details Notes", this.strNotes);
        params.put("Return Dispatch Details Reason", this.strReason);
        params.put("Return Dispatch Details Designer Order Id", this.strDesignerId);
        params.put("Return Dispatch Details Order Id", this.strOrderId);
        params.put("Return Dispatch Details Courier Company", this.strCourierCompany);
        params.put("Return Dispatch Details Tracking Number", this.strTrackingNumber);
        params.put("Return Dispatch Details Choice", this.strChoice);
        if (error != null && error.networkResponse != null) {
            params.put("Response Code", String.valueOf(error.networkResponse.statusCode));
            params.put("Response", new String(error.networkResponse.data));
        }

        if (onSubmitClicked) {
            EventManager.tagEvent("Return Dispatch Details Submit Failure", params);
        } else if (onLaterClicked) {
            EventManager.tagEvent("Return Dispatch Details Later Failure", params);
        }
    }

    /**
     * Shows an indefinite Snackbar on the activity content view. Its Retry calls the same handler
     * again, so onSubmitClicked re-reads and re-validates the form, while onLaterClicked clears
     * the fields again before resending.
     */
    private void showSnackbar(String errorMessage) {

        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                errorMessage, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onLaterClicked)
                    onLaterClicked();
                else if (onSubmitClicked)
                    onSubmitClicked();
            }
        });
        snackbar.getView().setBackgroundColor(getActivity().getResources().getColor(R.color.light_white));
        // Adds 10 pixels of vertical padding to the Snackbar's own view.
        snackbar.getView().setPadding(0, 10, 0, 10);
        snackbar.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the fragment's preferences manager reference when the fragment is destroyed.
        if (null != mSharedPreferencesManager) {
            mSharedPreferencesManager = null;
        }
    }
}
