/*
 * Hosts the bank details screen: onCreate sets the layout, a toolbar with an up button, and a
 * RefundFragment that receives the launching intent's extras. The rest of the class holds form
 * helpers that work through shared fields. updateBankDetails checks the inputs in a fixed order
 * and settles the branch name, createReturnObject packs the fields into mMainObject, and
 * updateReturnRequest sends mMainObject by PUT to the return named by returnId. The request's
 * callbacks lead either to onRequestUpdateSuccess, which ends in redirectUser, or to
 * onRequestUpdateFailed, which maps the error to a message. Each helper that swaps the progress
 * wheel with a form view resets mAnimationSet and fills it again.
 */
package com.synera.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.AddBankAsync;
import com.synera.android.async.BankListAsync;
import com.synera.android.async.FetchBankIFSCAsync;
import com.synera.android.async.IFSCAsync;
import com.synera.android.async.UserBankListAsync;
import com.synera.android.async.wallet.BranchesAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.banks.BanksList;
import com.synera.android.models.banks.BranchesList;
import com.synera.android.models.banks.FetchBankDetails;
import com.synera.android.models.banks.UserBankDetails;
import com.synera.android.models.banks.fetchIFSCfromBranch;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.fragments.RefundFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the form state in fields so the separate helpers can read what earlier steps set: view
 * references, the selected bank and branch, the built JSON body and the return id.
 */
public class BankFormActivity extends AppCompatActivity {
    private final String TAG = BankFormActivity.class.getSimpleName();
    private MaterialProgressBar mProgressWheel;
    private LinearLayout mProgressWheelLL;
    private LinearLayout mNoInternetLL, minfoText;
    private RippleView mretryButton, saveButton, menterIfsc;
    private RippleView mEnterManually;
    private ScrollView mbankFormLL, muserInput;
    private Button mbtnFetchIFSC;
    private EditText accNumber, ifscCode,ifscCode1;
    private EditText branchName, accName;
    private String bankName;
    private SharedPreferencesManager mSharedPreferencesManager;
    private ProgressDialog mProgressDialog;
    private AnimationSet mAnimationSet;
    public static final int BANK_DETAIL_UPDATE = 200;
    /**
     * Result code that redirectUser hands back when the caller did not come from returns.
     */
    public static final int BANK_DETAIL_UPDATE_SUCCESS = 201;
    IFSCAsync mIFSCAsync;
    BanksList mBankList;
    private Integer bankDetailsId = -1;
    JSONObject mMainObject;
    private BankListAsync mBankListAsync;
    private UserBankListAsync mUserBankListAsync;
    FetchBankIFSCAsync mfetchBankIFSCAsync;
    fetchIFSCfromBranch mfetchIFSCfromBranch;
    UserBankDetails mUserBankDetails;
    FetchBankDetails mFetchBankDetails;
    AddBankAsync mAddBankAsync;
    BranchesAsync mBranchesAsync;
    BranchesList mBranchesList;
    private String returnId;
    /**
     * Starts empty so redirectUser can compare it before getBundleData runs; getBundleData
     * replaces it with the "source" extra.
     */
    private String source = "";
    SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
    JSONArray mBanksArray = new JSONArray();
    private TextInputLayout mnameTextInputLayout,mbranchNameTextInputLayout,mifscTextInputLayout,maccNumberTextInputLayout,mBankNameTextInputLayout;
    private EditText bankNameEditText;
    JSONArray mBanksAccountNumberLengthArray = new JSONArray();
    private String previousBankSelected = "";
    /**
     * Branch picked from the spinner; updateBankDetails sends it when the typed-branch field is
     * hidden.
     */
    private String selectedBranchName = "";
    private SearchableSpinner mbranchesSpinner, banksSPinner;
    JSONArray mBranchesArray = new JSONArray();
    private RelativeLayout mbranchesLayout, mreturnReasonLayout;
    private String bankNameFromUserData = "";
    private boolean fromUserDetails = false;
    /**
     * Filled only when every check in updateBankDetails passes, and read by createReturnObject as
     * the "branch" value.
     */
    private String branchNameToSend = "";
    private int bankAccountLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : " + "onCreate()");
        super.onCreate(savedInstanceState);
        // With false, each fade animation added later keeps its own interpolator instead of
        // sharing one set by the set.
        mAnimationSet = new AnimationSet(false);
        // The layout must be set before initToolbar looks up the toolbar and before showFragment
        // replaces the container view.
        setContentView(R.layout.activity_bank_form);
        initToolbar();
        showFragment();
    }

    /**
     * setSupportActionBar has to run before getSupportActionBar, which returns the action bar that
     * call installed; the up arrow enabled here is handled in onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Bank Details Form");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow closes the screen; every item, this one included, is then also passed
            // to the superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces whatever sits in the container with a new RefundFragment whose arguments are the
     * intent extras, or null when the intent has none. commit() schedules the transaction on the
     * main thread rather than running it at once.
     */
    private void showFragment() {
        Bundle bundle = getIntent().getExtras();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new RefundFragment();
        fragment.setArguments(bundle);
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        // If the intent has no extras, both fields keep their values; a missing key sets its field
        // to null.
        if (bundle != null) {
            returnId = bundle.getString("returnId");
            source = bundle.getString("source");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void redirectUser() {
        // For source "returns" in any case, OrdersActivity is brought up with CLEAR_TOP and
        // SINGLE_TOP, so when it is already in the task the activities above it, this one
        // included, are closed and the existing instance receives the intent. Any other source
        // ends here with BANK_DETAIL_UPDATE_SUCCESS as the result.
        if (source.equalsIgnoreCase("returns")) {
            Intent intent = new Intent(this, OrdersActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            setResult(BankFormActivity.BANK_DETAIL_UPDATE_SUCCESS);
            finish();
        }
    }


    /**
     * Binds the progress wheel and its container, which showSomeErrorOccurred,
     * onRetryButtonClicked and the fade helpers turn on and off.
     */
    private void initProgressWheel() {
        mProgressWheel = (MaterialProgressBar) findViewById(R.id.progressWheel);
        mProgressWheelLL = (LinearLayout) findViewById(R.id.progressWheelLL);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    /**
     * Swaps the progress layout for the no-internet layout; onRetryButtonClicked swaps them back.
     */
    private void showSomeErrorOccurred() {

        showSnackBar("Some Error Occured");
        mProgressWheelLL.setVisibility(View.GONE);
        mNoInternetLL.setVisibility(View.VISIBLE);
    }


    /**
     * Besides emptying the inputs, switches the branch from the typed field back to the spinner
     * layout, which also changes which branch check updateBankDetails applies.
     */
    private void clearAllFields() {
        branchName.setText("");
        ifscCode.setText("");

        accName.setText("");
        accNumber.setText("");

        mbranchNameTextInputLayout.setVisibility(View.GONE);
        mbranchesLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a body of the form {"return": {account_holder_name, bank_name, branch, ifsc_code,
     * account_number}} from the text fields, bankName and branchNameToSend. mMainObject is
     * replaced first, so no earlier body is carried into a new request.
     */
    private void createReturnObject() {
        try {
            mMainObject = new JSONObject();
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            object.put("account_holder_name", accName.getText().toString());
            // JSONObject.put with a null value removes the key, so a null bankName leaves
            // "bank_name" out of the body.
            object.put("bank_name", bankName);
            object.put("branch", branchNameToSend);
            object.put("ifsc_code", ifscCode.getText().toString());
            object.put("account_number", accNumber.getText().toString());
            mMainObject.put("return", object);
            Logger.d("RETURNOBJECT", mMainObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("BankForm \n" + e.toString()));
        }
    }

    /**
     * Sends mMainObject as the body, so createReturnObject has to run first; the URL ends with
     * returnId, which getBundleData sets.
     */
    private void updateReturnRequest() {
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        String url;
        // The same staging flag picks the host here and the Token header below.
        if (mSharedPreferencesManager.getStagingApkTest()) {
            url = ApiUrls.BASE_URL_STAGING + "user/returns/" + returnId;
        } else {
            url = "https://api.shop.example/api/v1/user/returns/" + returnId;
        }
        // Volley calls these listeners on the main thread, so they can touch views and start
        // activities directly.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url, mMainObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("response", response.toString());
                onRequestUpdateSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onRequestUpdateFailed(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Device-ID", NetworkUtil.getDeviceId(BankFormActivity.this));
                if (new SharedPreferencesManager(BankFormActivity.this).getStagingApkTest()) {
                    headers.put("Token", getString(R.string.staging_token));
                } else {
                    headers.put("Token", getString(R.string.token));
                }
                // If the stored response is missing or lacks a key, the failure is logged and the
                // rest of this block is skipped, app_source, app_version and Sub-App included. The
                // request then goes out with only Device-ID and Token.
                try {
                    JSONObject loginHeaders = new JSONObject(mSharedPreferencesManager.getLoginResponse())
                            .getJSONObject("mHeaders");
                    headers.put("access-token", loginHeaders.getJSONArray("access-token").get(0).toString());
                    headers.put("client", loginHeaders.getJSONArray("client").get(0).toString());
                    headers.put("token-type", loginHeaders.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", loginHeaders.getJSONArray("uid").get(0).toString());
                    headers.put("app_source", NetworkUtil.getSource());
                    headers.put("app_version", NetworkUtil.getAppVersion());
                    headers.put("Sub-App", EventManager.SUB_APP);
                } catch (Exception e) {
                    CrashReportManager.logException(0, "BankForm", "Creating headers", e);
                    Crashlytics.logException(new Throwable("BankForm \n" + e.toString()));
                }
                // Only header names are logged, the values hold credentials
                Logger.d("Volley", "" + headers.keySet());
                return headers;
            }
        };
        // A 15 second timeout and zero retries, so a PUT that times out is not sent again; the 1.0
        // backoff multiplier only matters when there are retries.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Called from the success listener; the toast is shown before redirectUser may finish the
     * activity.
     */
    private void onRequestUpdateSuccess(JSONObject response) {
        Toast.makeText(this, "Bank Details saved successfully", Toast.LENGTH_LONG).show();
        Logger.d("Response is ", response.toString());
        mAnimationSet.reset();
        redirectUser();
    }

    /**
     * Chooses one message: 422 means the server rejected the values, a NetworkError means the
     * connection failed, and anything else gets the server error text.
     */
    private void onRequestUpdateFailed(VolleyError error) {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mbankFormLL));
        int statusCode;
        // An error raised without a server answer has no networkResponse, so this lookup throws
        // and the code is treated as 0. Example: a TimeoutError gives 0, is not a NetworkError,
        // and so shows the server error toast.
        try {
            statusCode = error.networkResponse.statusCode;
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(0, "BankForm", "Status code null from Volley", e);
            Crashlytics.logException(new Throwable("BankForm Status code null from volley\n" + e.toString()));
            statusCode = 0;
        }
        if (statusCode == 422) {
            Utils.showSnackBar("Please fill in correct details", this, Snackbar.LENGTH_LONG);
        } else if (error instanceof NetworkError) {
            Toast.makeText(this, getResources().getString(R.string.check_connection), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.internal_server_error) + ", please try again", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Resets the shared set, then fades the progress wheel out and both the info text and the
     * input form in.
     */
    private void showDataFromUserView() {

        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(minfoText));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(muserInput));
    }

    /**
     * Reverses showSomeErrorOccurred by hiding the no-internet layout and showing the progress
     * layout again.
     */
    private void onRetryButtonClicked() {
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheelLL.setVisibility(View.VISIBLE);
    }


    /**
     * Checks the form in a fixed order and stops at the first failure: bank name, branch, IFSC
     * present, holder name, account number, then IFSC format. Each failure shown through a
     * TextInputLayout also clears the errors on the other four layouts, so at most one field shows
     * an error. When every check passes, it settles branchNameToSend and shows a progress dialog.
     */
    private void updateBankDetails() {
        String ifscCodeText = ifscCode.getText().toString();

        // Set when any of the first four IFSC characters is not a letter
        Boolean hasNonLetterInFirstFour = false;
        // Only indices 0 to 3 are tested, and a shorter string tests only what it has. Example:
        // "AB1D0001234" hits '1' at index 2 and sets the flag. Character.isLetter also accepts
        // non-ASCII letters, which the regex check below then rejects.
        for (int i = 0; i < ifscCodeText.length(); i++) {
            char c = ifscCodeText.charAt(i);
            if (i < 4) {
                if (!Character.isLetter(c)) {
                    hasNonLetterInFirstFour = true;
                }
            }
        }

        // A hidden bank name field means the bank comes from the spinner, where an empty name and
        // the "Select a bank" placeholder both count as not chosen. A shown field means the typed
        // name is checked instead.
        if ((!mBankNameTextInputLayout.isShown()) && ((bankName.trim().length() <= 0) || (bankName.equalsIgnoreCase("Select a bank")))) {
            showSnackBar("Please enter bank Name");
        } else if (mBankNameTextInputLayout.isShown() && bankNameEditText.getText().toString().trim().length() <= 0) {
            mBankNameTextInputLayout.setErrorEnabled(true);
            mBankNameTextInputLayout.setError("Enter Bank Name");
            maccNumberTextInputLayout.setErrorEnabled(false);
            maccNumberTextInputLayout.setError(null);

            mbranchNameTextInputLayout.setErrorEnabled(false);
            mbranchNameTextInputLayout.setError(null);

            mifscTextInputLayout.setErrorEnabled(false);
            mifscTextInputLayout.setError(null);

            mnameTextInputLayout.setErrorEnabled(false);
            mnameTextInputLayout.setError(null);
        } else if (!mbranchNameTextInputLayout.isShown() && selectedBranchName.trim().length() <= 0
                && !selectedBranchName.equalsIgnoreCase("Select a bank") && !selectedBranchName.equalsIgnoreCase("")) {
            showSnackBar("Please Select branch Name");
        } else if (mbranchNameTextInputLayout.isShown() && branchName.getText().toString().trim().length() <= 0) {
            mbranchNameTextInputLayout.setError("Enter branch name");
            mbranchNameTextInputLayout.setErrorEnabled(true);
            mifscTextInputLayout.setErrorEnabled(false);
            mifscTextInputLayout.setError(null);

            mnameTextInputLayout.setErrorEnabled(false);
            mnameTextInputLayout.setError(null);
            maccNumberTextInputLayout.setErrorEnabled(false);
            maccNumberTextInputLayout.setError(null);

            mBankNameTextInputLayout.setErrorEnabled(false);
            mBankNameTextInputLayout.setError(null);
        } else if ((ifscCodeText.trim().length() <= 0)) {
            mifscTextInputLayout.setErrorEnabled(true);
            mifscTextInputLayout.setError("Enter IFSC code");
            maccNumberTextInputLayout.setErrorEnabled(false);
            maccNumberTextInputLayout.setError(null);

            mbranchNameTextInputLayout.setErrorEnabled(false);
            mbranchNameTextInputLayout.setError(null);
            mBankNameTextInputLayout.setErrorEnabled(false);
            mBankNameTextInputLayout.setError(null);
            mnameTextInputLayout.setErrorEnabled(false);
            mnameTextInputLayout.setError(null);
        } else if (accName.getText().toString().trim().length() <= 0) {
            mnameTextInputLayout.setError("Enter Account Holder's name");
            mnameTextInputLayout.setErrorEnabled(true);
            maccNumberTextInputLayout.setErrorEnabled(false);
            maccNumberTextInputLayout.setError(null);

            mbranchNameTextInputLayout.setErrorEnabled(false);
            mbranchNameTextInputLayout.setError(null);

            mifscTextInputLayout.setErrorEnabled(false);
            mifscTextInputLayout.setError(null);

            mBankNameTextInputLayout.setErrorEnabled(false);
            mBankNameTextInputLayout.setError(null);
        } else if (accNumber.getText().toString().trim().length() <= 0) {


            maccNumberTextInputLayout.setError("Enter Account number");
            maccNumberTextInputLayout.setErrorEnabled(true);

            mBankNameTextInputLayout.setErrorEnabled(false);
            mBankNameTextInputLayout.setError(null);

            mbranchNameTextInputLayout.setErrorEnabled(false);
            mbranchNameTextInputLayout.setError(null);

            mifscTextInputLayout.setErrorEnabled(false);
            mifscTextInputLayout.setError(null);

            mnameTextInputLayout.setErrorEnabled(false);
            mnameTextInputLayout.setError(null);

        } else if ((ifscCodeText.length() < 11) || (hasNonLetterInFirstFour) || !(regexValidation(ifscCodeText, "^[a-zA-Z0-9]*$"))) {
            String messageForShowingSnackbar;
            if (ifscCodeText.length() < 11) {
                messageForShowingSnackbar = "IFSC Code should be 11 digits";
            } else if (hasNonLetterInFirstFour) {
                messageForShowingSnackbar = "First four character of IFSC code should be alphabets";
            } else {
                messageForShowingSnackbar = "Only numbers and alphabets are allowed";
            }
            mifscTextInputLayout.setErrorEnabled(true);
            mifscTextInputLayout.setError(messageForShowingSnackbar);
            maccNumberTextInputLayout.setErrorEnabled(false);
            maccNumberTextInputLayout.setError(null);

            mbranchNameTextInputLayout.setErrorEnabled(false);
            mbranchNameTextInputLayout.setError(null);

            mBankNameTextInputLayout.setErrorEnabled(false);
            mBankNameTextInputLayout.setError(null);

            mnameTextInputLayout.setErrorEnabled(false);
            mnameTextInputLayout.setError(null);
        } else {

            maccNumberTextInputLayout.setErrorEnabled(false);
            maccNumberTextInputLayout.setError(null);

            mbranchNameTextInputLayout.setErrorEnabled(false);
            mbranchNameTextInputLayout.setError(null);

            mifscTextInputLayout.setErrorEnabled(false);
            mifscTextInputLayout.setError(null);

            mnameTextInputLayout.setErrorEnabled(false);
            mnameTextInputLayout.setError(null);

            mBankNameTextInputLayout.setErrorEnabled(false);
            mBankNameTextInputLayout.setError(null);

            // The branch value sent follows the same shown/hidden test the branch checks above
            // use.
            if (!mbranchNameTextInputLayout.isShown()) {
                branchNameToSend = selectedBranchName;
            } else {
                branchNameToSend = branchName.getText().toString();
            }
            // The dialog is indeterminate and not cancelable, so neither back nor a touch outside
            // dismisses it.
            mProgressDialog = ProgressDialog.show(BankFormActivity.this, "Saving Bank Details.", "Please Wait", true, false);
        }
    }

    /**
     * Runs the same IFSC rules on ifscCode1 but reports the first failure in a snackbar; when all
     * pass, it fades the input form out and the progress wheel in. An empty field gets its own
     * prompt, and a null field reference gets a generic error.
     */
    private void getBankDetailsFromAPI() {

        if((ifscCode1 != null) && !(ifscCode1.getText().toString().equalsIgnoreCase(""))) {

            String ifscCodeText = ifscCode1.getText().toString();
            Boolean hasNonLetterInFirstFour = false;
            for (int i = 0; i < ifscCodeText.length(); i++) {
                char c = ifscCodeText.charAt(i);
                if (i < 4) {
                    if (!Character.isLetter(c)) {
                        hasNonLetterInFirstFour = true;
                    }
                }
            }
            if ((ifscCodeText.length() < 11) || (hasNonLetterInFirstFour) || !(regexValidation(ifscCodeText, "^[a-zA-Z0-9]*$"))) {
                String messageForShowingSnackbar;
                if (ifscCodeText.length() < 11) {
                    messageForShowingSnackbar = "IFSC Code should be 11 digits";
                } else if (hasNonLetterInFirstFour) {
                    messageForShowingSnackbar = "First four character of IFSC code should be alphabets";
                } else {
                    messageForShowingSnackbar = "Only numbers and alphabets are allowed";
                }
                showSnackBar(messageForShowingSnackbar);
            } else {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(muserInput));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            }
        }
        else if(ifscCode1 != null && (ifscCode1.getText().toString().equalsIgnoreCase("")))
        {
            showSnackBar("Please enter IFSC Code");
        }

        else {
            showSnackBar("Some error occurred");
        }

    }

    /**
     * Performs the same fade as a passing IFSC lookup, without any checks.
     */
    private void enterBankManually() {

        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(muserInput));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));

    }

    /**
     * Anchored to the content root so it shows whatever layout is in place; the background is
     * recolored through the view the snackbar returns.
     */
    private void showSnackBar(String msg) {
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.light_white));
        snackbar.show();
    }

    /**
     * matches() must cover the whole input, so the ^ and $ anchors add nothing, and the pattern is
     * compiled again on each call. An empty string matches the * pattern, so callers test for
     * empty input first.
     */
    private boolean regexValidation(String message, String regex) {
        Pattern r = Pattern.compile(regex);
        Matcher m = r.matcher(message);
        return m.matches();
    }

    private void dismissSpinner() {
        // Looks the fragment up by the tag "TAG" in the framework FragmentManager, not the
        // AndroidX one, and removes it only while it is attached.
        android.app.Fragment fragment = getFragmentManager().findFragmentByTag("TAG");
        if (fragment != null && fragment.isAdded())
            getFragmentManager().beginTransaction().remove(fragment).commit();
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause, while state is not yet saved, so commit() does not hit a
        // state-loss exception.
        dismissSpinner();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
