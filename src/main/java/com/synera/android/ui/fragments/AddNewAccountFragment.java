/*
 * Posts the four form fields through AddAccountAsync, with auth headers read from the stored login
 * response. Save and retry clicks both reach addAccount through onComplete. The task answers
 * through onAddAccountSuccess or onAddAccountFailed, which share mProgressDialog and the progress
 * wheel with the cancel listener that addAccount installs.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.AddAccountAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.SelectAccountsActivity;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a payout account: name, bank name, account number and IFSC code. Save and retry send
 * the request; success opens SelectAccountsActivity, and both callbacks close the progress
 * dialog.
 */
public class AddNewAccountFragment extends Fragment implements RippleView.OnRippleCompleteListener, AddAccountAsync.AddAccountLoader {

    private final String TAG = AddNewAccountFragment.class.getSimpleName();

    EditText mNameEditText;
    EditText mBankNameEditText;
    EditText mAccountNumberEditText;
    EditText mIfscCodeEditText;

    RippleView mSaveButtonRippleView;

    private LinearLayout mNoInternetLL;
    private MaterialProgressBar mProgressWheel;

    /**
     * Replaced by each addAccount call. The callbacks check it for null and isShowing before
     * dismissing, because the user may already have cancelled it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Kept so the dialog's cancel listener can stop the running request. It is null until the
     * first addAccount call builds a task.
     */
    AddAccountAsync mAddAccountAsync;

    /**
     * Arguments are an empty bundle, and the form reads nothing from them.
     */
    public static AddNewAccountFragment newInstance() {
        Bundle bundle = new Bundle();
        AddNewAccountFragment fragment = new AddNewAccountFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_new_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        initInformationView(view);
        initConnectionContainer(view);
    }

    private void initInformationView(View view) {
        mNameEditText = (EditText) view.findViewById(R.id.nameEditText);
        mBankNameEditText = (EditText) view.findViewById(R.id.bankNameEditText);
        mAccountNumberEditText = (EditText) view.findViewById(R.id.accountNumberEditText);
        mIfscCodeEditText = (EditText) view.findViewById(R.id.ifscCodeEditText);
        mSaveButtonRippleView = (RippleView) view.findViewById(R.id.saveButtonRippleView);

        // The fragment itself handles both ripple buttons, and onComplete tells them apart by view
        // id.
        mSaveButtonRippleView.setOnRippleCompleteListener(this);
    }

    private void initConnectionContainer(View view) {
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        // The no-internet panel starts hidden. Within this class only onRetryButtonClicked touches
        // it again, hiding it and showing the wheel before a retry.
        mNoInternetLL.setVisibility(View.GONE);
        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
    }

    private void onRetryButtonClicked() {
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Actions run when the ripple animation completes, not on touch. Ids other than these two
        // are ignored.
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                onRetryButtonClicked();
                addAccount();
                break;

            case R.id.saveButtonRippleView:
                addAccount();
                break;
        }
    }

    @Override
    public void addAccount() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.saving_account));
        // Cancelling the dialog stops the task with mayInterruptIfRunning set to true and hides
        // the wheel. The null check covers a cancel that comes before the first task has been
        // created, since the dialog is shown before the task exists.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mAddAccountAsync != null) {
                    mAddAccountAsync.cancel(true);
                }
                mProgressWheel.setVisibility(View.GONE);
            }
        });
        mProgressDialog.show();

        // Field text is sent exactly as typed, empty strings included, and nothing is validated
        // here.
        HashMap<String, String> body = new HashMap<>();

        body.put("name", mNameEditText.getText().toString());
        body.put("bankName", mBankNameEditText.getText().toString());
        body.put("accountNumber", mAccountNumberEditText.getText().toString());
        body.put("ifscCode", mIfscCodeEditText.getText().toString());

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        HashMap<String, String> headers = new HashMap<>();
        try {
            // The stored login response is a JSON object whose mHeaders member maps each header
            // name to an array, and the first element of each array is taken. A missing key or
            // malformed text throws JSONException, which skips the rest of the block.
            JSONObject response = new JSONObject(sharedPreferencesManager.getLoginResponse());
            JSONObject header = response.getJSONObject("mHeaders");
            headers.put("Token", getString(R.string.token));
            headers.put("access-token", header.getJSONArray("access-token").get(0).toString());
            headers.put("client", header.getJSONArray("client").get(0).toString());
            headers.put("token-type", header.getJSONArray("token-type").get(0).toString());
            headers.put("uid", header.getJSONArray("uid").get(0).toString());
            // The device, source, version and sub-app headers come from NetworkUtil and
            // EventManager, not from the login response.
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);

            Request addAccount = new Request.RequestBuilder("https://api.shop.example/api/v1/", Request.RequestTypeEnum.POST).setBody(body).setHeaders(headers).build();
            // A new task is built on every call, and it replaces the reference that the cancel
            // listener uses.
            mAddAccountAsync = new AddAccountAsync(this);
            mAddAccountAsync.executeTask(addAccount);
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    @Override
    public void onAddAccountSuccess(Response response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressWheel.setVisibility(View.GONE);
        // The selection screen opens on top of the current one, and the host activity is not
        // finished here.
        startActivity(new Intent(getActivity(),SelectAccountsActivity.class));

    }

    @Override
    public void onAddAccountFailed(Response response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        mProgressWheel.setVisibility(View.GONE);

        // Only code 0 gets a message. Any other failure code gets no message.
        if (response.getResponseCode() == 0) {
            // network communication exception

            Utils.showSnackBar(getString(R.string.no_internet), getActivity(), Snackbar.LENGTH_SHORT);

        }
    }
}
