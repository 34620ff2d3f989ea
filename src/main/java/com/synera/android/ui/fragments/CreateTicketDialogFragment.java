/*
 * Bottom-anchored dialog that collects an email, issue, order number and message, checks that none
 * is blank and posts them as a support ticket through CreateTicketAsync. A submit click checks
 * connectivity, reads the four fields and calls createTicket, which builds the JSON body and
 * request headers (session headers come from the stored login response) and starts the task. The
 * task reports back through onTicketCreated or onTicketCreationFailed, which re-enable the form,
 * show feedback and tag an analytics event. Arguments given to newInstance prefill and lock fields
 * and supply the issue type and event source, and closing the dialog cancels a request that is
 * still running.
 */
package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CreateTicketAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the CreateTicketLoader, this fragment both starts the request through createTicket and
 * receives the task's result callbacks, so those callbacks work on the same views this instance
 * inflated.
 */
public class CreateTicketDialogFragment extends DialogFragment implements CreateTicketAsync.CreateTicketLoader {

    private static final String TAG = CreateTicketDialogFragment.class.getSimpleName();

    /**
     * Created in onViewCreated, so createTicket can only use it once the view exists.
     */
    private SharedPreferencesManager mAppSharedPrefs;
    /**
     * Set in onAttach and used for toasts and button labels inside the result callbacks.
     */
    private Context mContext;
    /**
     * Kept so that onDismiss can cancel a request still in flight.
     */
    private CreateTicketAsync mCreateTicketAsync;

    EditText mEmail;
    EditText mIssue;
    EditText mOrderNumber;
    EditText mMessage;
    Button mSubmitButton;

    /**
     * Bundle keys read later are category, orderNumber, type_of_issue_help_center and Source; a
     * null bundle leaves the arguments unset.
     */
    public static CreateTicketDialogFragment newInstance(Bundle bundle) {
        CreateTicketDialogFragment createTicketDialogFragment = new CreateTicketDialogFragment();
        if(bundle != null) {
            createTicketDialogFragment.setArguments(bundle);
        }
        return createTicketDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before onCreateDialog builds the dialog, for the borderless style
        // to take effect.
        setStyle(STYLE_NO_FRAME, R.style.BorderlessDialogAnimated);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Requested before any content is set; the content is added later from the view returned
        // by onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Full-width dialog anchored to the bottom of the screen
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes first means only width, gravity and animation are
        // changed.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations  = R.style.SlideUpDownDialog;

        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null && dialog.getWindow() != null) {
        // Applied again once the dialog is started, so that the height wraps the form while the
        // width stays full.
        dialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_create_ticket, container, false);
        // Tapping outside dismisses the dialog, which goes through onDismiss and cancels a pending
        // request.
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAppSharedPrefs = new SharedPreferencesManager(getActivity());
        initViews(view);
    }

    private void initViews(View view) {
        mEmail = (EditText) view.findViewById(R.id.email);
        mIssue = (EditText) view.findViewById(R.id.issue_subject);
        mOrderNumber = (EditText) view.findViewById(R.id.order_no);
        mMessage = (EditText) view.findViewById(R.id.message);
        mSubmitButton = (Button) view.findViewById(R.id.ticket_button);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click can arrive after the fragment is detached, when getActivity would no
                // longer give an activity.
                if (isAdded()) {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        generateTicket();
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        setUpFields();
    }

    /**
     * A value that is present both fills its field and disables it, so the submitted value is the
     * one passed in or stored. For example, category "Refund" shows "Refund" in a locked issue
     * field, while a missing or empty category leaves that field editable.
     */
    private void setUpFields() {
        Bundle b = getArguments();
        String category = b.getString("category");
        String email = EventManager.getEmailIdValue();

        if (category != null && !category.isEmpty()) {
            mIssue.setText(category);
            mIssue.setEnabled(false);
        }

        if (email != null && !email.isEmpty()) {
            mEmail.setText(email);
            mEmail.setEnabled(false);
        }

        // The empty default makes a missing key behave like an empty one.
        if (!b.getString("orderNumber", "").isEmpty()) {
            mOrderNumber.setText(b.getString("orderNumber"));
            mOrderNumber.setEnabled(false);

        }
    }

    private void generateTicket() {

        // String.valueOf on the field text never yields null, so for this path only the emptiness
        // checks in createTicket matter.
        final String email = String.valueOf(mEmail.getText());
        final String message = String.valueOf(mMessage.getText());
        final String orderNumber = String.valueOf(mOrderNumber.getText());
        final String issue = String.valueOf(mIssue.getText());

        createTicket(email,
                issue,
                orderNumber,
                message);
    }

    @Override
    public void createTicket(String email, String issue, String orderNumber, String message) {

        if (isAdded()) {
            Bundle b = getArguments();

            // The checks run in this order: email, message, issue, order number. Only the first
            // blank field is reported for each click. A value of only spaces passes, because only
            // isEmpty is tested.
            if(email == null || email.isEmpty()) {
                Toast.makeText(getActivity(), "Email cannot be blank!", Toast.LENGTH_SHORT).show();
                return;
            }

            if(message == null || message.isEmpty()) {
                Toast.makeText(getActivity(), "Message cannot be blank!", Toast.LENGTH_SHORT).show();
                return;
            }

            if(issue == null || issue.isEmpty()) {
                Toast.makeText(getActivity(), "Issue cannot be blank!", Toast.LENGTH_SHORT).show();
                return;
            }

            if(orderNumber == null || orderNumber.isEmpty()) {
                Toast.makeText(getActivity(), "Order Number cannot be blank!", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject queryBody = new JSONObject();

            try {
                queryBody.put("issue_text_help_center", issue);
                queryBody.put("order_number_text", orderNumber);
                queryBody.put("email_id_help_center", email);
                JSONArray messages = new JSONArray();
                // The message is sent as a one-element array under message_content.
                messages.put(message);
                queryBody.put("message_content", messages);

                // When the arguments lack an issue type, "Refund Issue" is sent.
                queryBody.put("type_of_issue_help_center", b.getString("type_of_issue_help_center", "Refund Issue"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, String> headers = new HashMap<>();

            headers.put("Token", this.getString(R.string.token));
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("Device Id", "DEVICE_ID: " +NetworkUtil.getDeviceId(getActivity()));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);

            // The blank-field checks run before this login check, so a logged-out user with an
            // empty field sees that toast first. Without a login, no request is made and the user
            // is sent to the account tab.
            if (mAppSharedPrefs.getLoggedIn()) {
                try {
                    // The stored login response keeps each header as an array under mHeaders, and
                    // the first element is used. If parsing fails, the error goes to Crashlytics
                    // and the request still goes out with the headers added up to that point.
                    JSONObject responseHeaders = new JSONObject(mAppSharedPrefs.getLoginResponse()).getJSONObject("mHeaders");
                    headers.put("access-token", responseHeaders.getJSONArray("access-token").get(0).toString());
                    headers.put("client", responseHeaders.getJSONArray("client").get(0).toString());
                    headers.put("token-type", responseHeaders.getJSONArray("token-type").get(0).toString());
                    Logger.v("Token Type", "TOKEN TYPE: " +responseHeaders.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", responseHeaders.getJSONArray("uid").get(0).toString());
                    Logger.v("UID", "UID: " +responseHeaders.getJSONArray("uid").get(0).toString());

                } catch (JSONException e) {
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(mContext, "Login to create Ticket", Toast.LENGTH_SHORT).show();
                Utils.startTabbedHomeActivityWithTarget(getActivity(), "account");
                return;
            }

            com.synera.android.network.Request request = new Request.RequestBuilder("https://api.shop.example/api/v1/freshdesk_tickets/post_freshdesk_ticket", Request.RequestTypeEnum.POST)
                    .setHeaders(headers)
                    .setBodyJson(queryBody)
                    .build();
            mCreateTicketAsync = new CreateTicketAsync(this);
            mCreateTicketAsync.executeTask(request);
            // Locking the message and the button while the request runs prevents a second
            // submission; both result callbacks unlock them.
            mMessage.setEnabled(false);
            mSubmitButton.setText(mContext.getString(R.string.button_submitting));
            mSubmitButton.setEnabled(false);
            Utils.hideSoftKeyboard(getActivity(), mSubmitButton);
        }
    }

    @Override
    public void onTicketCreated(Response response) {
        // Enable fields
        mMessage.setEnabled(true);
        mSubmitButton.setEnabled(true);
        mSubmitButton.setText(mContext.getString(R.string.button_submit));

        // Handle response for ticket creation
        if (isAdded()) {
            // Only 200 counts as success; any other code goes to onTicketCreationFailed, which
            // restores the form again and shows the error.
            if(response.getResponseCode() == 200) {
                // A non-empty server message is shown in an alert instead of the generic toast.
                if(!showMessage(response, getActivity())) //checking server response
                    Toast.makeText(getActivity(), "Ticket Created", Toast.LENGTH_SHORT).show();//generic responses
                dismiss();
                tagTicketCreation(response);
            } else {
                onTicketCreationFailed(response);
            }
        }
    }

    /**
     * Returns true only when the body parses and has a non-empty "message". getString throws when
     * the key is absent, so that case returns false. For example, a body with message "Ticket
     * exists" shows an alert and returns true, while a body with only an id returns false and
     * leads to the generic toast.
     */
    private Boolean showMessage(Response response, Context context) {
        if (response == null || response.getBody() == null) {
            return false;
        }

        try {
            JSONObject jsonBody = new JSONObject(response.getBody());
            String message = jsonBody.getString("message");

            if (message == null || message.isEmpty()) {
                return false;
            } else {

                showAlertDialog(message, context);
                return true;
            }
        } catch (JSONException e) {
            return false;
        }

    }

    /**
     * A cancelable alert whose single OK button just closes it.
     */
    private void showAlertDialog(String message, Context context) {
        Logger.d("debuglogging", "Alert Dialog Shown: Message"+message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Ticket Creation");
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    @Override
    public void onTicketCreationFailed(Response response) {
        // Enable fields
        mMessage.setEnabled(true);
        mSubmitButton.setEnabled(true);
        mSubmitButton.setText(mContext.getString(R.string.button_submit));

        // Handle response for ticket creation
        if (isAdded()) {
            // A code of 0 is reported as no connection. A 401 means the stored session was
            // rejected, so the dialog closes. Any other code keeps the dialog open so the user can
            // retry.
            if (response.getResponseCode() == 0) {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            } else if(response.getResponseCode() == 401) {
                Toast.makeText(getActivity(), "Invalid Login", Toast.LENGTH_SHORT).show();
                dismiss();
            } else {
                Toast.makeText(getActivity(), "Unable create Ticket", Toast.LENGTH_SHORT).show();
            }

            tagTicketCreation(response);
        }
    }

    /**
     * Tagged for both outcomes. Event State is "Success" only for 200, so a 401 gives "Failure"
     * and "401". A null body becomes the text "null", and a missing Source becomes "NO_SOURCE".
     */
    private void tagTicketCreation(Response response) {
        Bundle b = getArguments();
        HashMap<String, String> map = new HashMap<>();
        int responseCode = response.getResponseCode();

        map.put("Event State", responseCode == 200 ? "Success" : "Failure");
        map.put("Response Code", "" +responseCode);
        map.put("Response", "" +response.getBody());
        map.put("Source", b.getString("Source", "NO_SOURCE"));
        map.put("email", EventManager.getEmailIdValue());
        EventManager.tagEvent("Ticket Created", map);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a task that is still running is cancelled; a pending or finished task is left as it
        // is.
        if (mCreateTicketAsync != null && mCreateTicketAsync.getStatus() == AsyncTask.Status.RUNNING) {
            mCreateTicketAsync.cancel(true);
            mCreateTicketAsync = null;
        }

    }
}
