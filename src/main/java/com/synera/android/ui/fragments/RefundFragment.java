/*
 * Collects a refund method and the user's bank account details, checks them, saves changed details
 * to the server, and then creates a product return (POST) or updates a pending return's bank
 * details (PUT). The hosting activity picks the mode. Inside ReturnProductsDetailActivity the
 * fragment shows refund-type radio buttons and previous/next buttons; in any other activity it
 * shows a single submit button. Loading is chained: the user's saved details are fetched first,
 * the full bank list is fetched when there are none, picking a bank loads its branches, and
 * picking a branch loads its IFSC code. The bank names list and the bank details list are kept
 * index-aligned for the spinner, and placeholder entries ("Select Bank", "Load More", "Retry")
 * trigger further loads when picked. The mSaved* fields hold the details the server last
 * confirmed, the other fields hold live input, and one progress dialog is shared by every request.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.BankDetailsVerificationAsync;
import com.synera.android.async.BankListAsync;
import com.synera.android.async.IFSCAsync;
import com.synera.android.async.UserBankListAsync;
import com.synera.android.async.wallet.BranchesAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.OrderReturns.ReturnSuccess;
import com.synera.android.models.banks.BankDetail;
import com.synera.android.models.banks.BanksList;
import com.synera.android.models.banks.BranchesList;
import com.synera.android.models.banks.UserBankDetails;
import com.synera.android.models.banks.fetchIFSCfromBranch;
import com.synera.android.models.orders.LineItem;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BankFormActivity;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.ReturnProductsDetailActivity;
import com.synera.android.ui.activities.ReturnSuccessActivity;
import com.synera.android.ui.widgets.CustomSearchableSpinner;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to the constructor of each async task it starts (user bank details, bank list,
 * branches, IFSC, verification). The matching onXSuccess / onXFailed methods handle each outcome
 * and may start the next request in the chain.
 */
public class RefundFragment extends Fragment implements UserBankListAsync.UserBankDetailsLoader,
        BankListAsync.BankListLoader,
        BranchesAsync.BranchesLoader,
        IFSCAsync.IFSCLoader,
        BankDetailsVerificationAsync.BankDetailsVerifier {

    private final String TAG = RefundFragment.class.getSimpleName();

    /**
     * Root view inflated in onCreateView; every findViewById and the programmatic spinner-opening
     * touch events use it.
     */
    private View mView;
    /**
     * Captured in onAttach so that onCreate can build the SharedPreferencesManager and later
     * toasts and adapters have a context.
     */
    private Context mContext;

    /**
     * A single dialog shared by every request. Each request shows it with its own message and each
     * callback dismisses it, so overlapping requests share one visible dialog.
     */
    private ProgressDialog mProgressDialog;

    private RelativeLayout mBankNameSpinnerLayout;
    private RelativeLayout mBranchNameSpinnerLayout;
    /**
     * Searchable spinner fed from mBankNamesList; its listener is replaced each time
     * setBankNameSpinner rebuilds the adapter.
     */
    private CustomSearchableSpinner mBankNameSearchableSpinner;
    private CustomSearchableSpinner mBranchNameSearchableSpinner;
    private EditText mIfscCodeEditText;
    private EditText mAccountNumberEditText;
    private EditText mAccountHolderNameEditText;
    private EditText mBranchNameEditText;
    private boolean mIsAccountNumberEditTextFocus = false;
    private boolean mIsIfscCodeEditTextFocus = false;
    private TextInputLayout mIfscCodeTextInputLayout;
    private TextInputLayout mAccountNumberTextInputLayout;
    private TextInputLayout mBranchNameTextInputLayout;

    private LinearLayout mSubmitLayout;

    private View mKeyboardHackFooterView;

    // Variables to hold the bank details entered by user
    private String mBankName = "";
    private String mPrevBankName = "";
    /**
     * The live values are fed by the text watchers, the spinner listeners, isValid and
     * verifyBankDetails. shouldVerifyBankDetails compares them one by one with the mSaved* fields.
     * After isValid passes, mBranchName is overwritten with the untrimmed branch text box content.
     */
    private String mBranchName = "";
    private String mAccountHolderName = "";
    private String mAccountNumber = "";
    private String mIfscCode = "";

    /**
     * Labels for the refund-type radio buttons; a button's id equals its index here, and
     * onCheckedChanged relies on that.
     */
    private String[] mRefundTypes;

    // For edit return mode. Saving the details to show on subsequent times.
    private ArrayList<String> mBankNamesList;
    /**
     * Parallel to mBankNamesList: entry i of both lists describes the same bank, and the spinner
     * position is used to index both. Any insert or remove must touch both lists at the same
     * index.
     */
    private ArrayList<BankDetail> mBankDetaisList;
    /**
     * Spinner position restored by setBankNameSpinner; placeholder handling may set it to 0 or 1
     * before the list is rebuilt.
     */
    private int mBankNamePosition = 0;
    private BanksList mBankList;
    private UserBankDetails mUserBankDetails;
    private ArrayList<String> mBranchNamesList;
    private int mBranchNamePosition = 0;
    private BranchesList mBranchesList;
    /**
     * The mSaved* fields hold the details last returned or accepted by the server. They are filled
     * from the user-details response and replaced with the live values on a 200 verification. Both
     * return request bodies send these fields rather than the text boxes.
     */
    private String mSavedBankName = "";
    private String mSavedBranchName = "";
    private String mSavedIfscCode = "";
    private String mSavedAccountHolderName = "";
    private String mSavedAccountNumber = "";

    // Params given from the source (activities / fragments through which this fragment will be invoked)
    private boolean mRequireBankInfo;
    /**
     * "New Return" or "Pending Return", set in onViewCreated and reported as the Source property
     * of every analytics event.
     */
    private String mSource = "";
    private String mRefundType = "";
    private String mOrderId = "";
    private String mReturnId = "";

    /**
     * Set by isValid and its validators to the first failing rule; an empty value makes the click
     * handlers show the generic "All fields are mandatory" toast instead.
     */
    private String mErrorMessage = "";

    private ArrayList<LineItem> mSelectedReturnableProducts;
    private JSONObject mReturnObject;
    private ReturnSuccess mReturnSuccess;

    private Gson gson;

    private LinearLayout mBankDetailsLayout;
    private LinearLayout mPrevNextLayout;
    private RippleView mPrevRippleView;
    private RippleView mNextRippleView;
    private RadioGroup mRefundTypeRadioGroup;
    /**
     * True after a successful fetch or a 204 (no saved details). It stops the refund-type listener
     * and the timeout timer from refetching or failing a request that has already completed.
     */
    private boolean mIsUserBankDetailFetched = false;
    /**
     * Chooses PUT (update existing) or POST (create) in verifyBankDetails; set true only when the
     * server returned saved details, and reset on a 204 from verification.
     */
    private boolean mIsUserBankDetailPresent = false;
    /**
     * False when bank lists were restored from the activity, so the first spinner selection does
     * not wipe the branch list; set back to true one second after that selection.
     */
    private boolean mShouldLoadBranches = true;
    private boolean mShouldLoadIfscCode = true;
    /**
     * Expected account number length for the selected bank, read from the aligned details list.
     * Zero means unknown: validation skips the length check and the text box is capped at 100
     * characters.
     */
    private int mAccountNumberLength = 0;
    private boolean mShouldDisableAccountNumberMaxCounter = true;
    private boolean mShouldVerifyBankDetails = true;
    /**
     * The first bank-list failure with a network connection shows no toast and only sets this
     * flag; later failures show "Failed to load banks list".
     */
    private boolean mShowBankListLoadFailToast = false;

    private LinearLayout mRefundTypesLayout;

    /**
     * Wall-clock milliseconds stored as doubles; the end minus start difference is reported as the
     * load duration in the bank-details analytics events.
     */
    private double mBankDetailsStartTime;
    private double mBankDetailsEndTime;
    private UserBankListAsync mUserBankListAsync;
    private BankListAsync mBankListAsync;
    private BranchesAsync mBranchesAsync;
    private IFSCAsync mIFSCAsync;
    private fetchIFSCfromBranch mFetchedIFSCfromBranch;
    /**
     * Set when "Load More" is picked, so the next spinner rebuild opens its dropdown
     * automatically; reset after opening and on most other paths.
     */
    private boolean mOpenSpinner = false;


    private View mProgressIndicatorView;

    // snackbar
    private Snackbar snackbar;

    private RippleView mSubmitRippleView;
    private ScrollView mBankDetailsScrollView;

    private BankDetailsVerificationAsync mBankDetailsVerificationAsync;

    private SharedPreferencesManager mSharedPreferencesManager;
    /**
     * Timings for the return request, set in submitReturn and the Volley callbacks and reported by
     * tagReturnSuccess / tagReturnFailed.
     */
    private double mReturnStartTime;
    private double mReturnEndTime;


    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach so that mContext is ready when onCreate runs.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        super.onCreate(savedInstanceState);
        // Depends on mContext from onAttach; used for the login response that supplies the auth
        // headers of every bank-detail request.
        mSharedPreferencesManager = new SharedPreferencesManager(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // INFLATE VIEW FROM XML
        mView = inflater.inflate(R.layout.fragment_refund, container, false);
        // Hides any soft keyboard still open for the window when this page's view is created.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mView.getWindowToken(), 0);

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity decides which argument keys are read. getArguments() must be
        // non-null and carry these keys, or the reads below throw.
        if (getActivity() instanceof ReturnProductsDetailActivity) {
            mRefundTypes = getArguments().getStringArray("Refund Types");
            mOrderId = getArguments().getString("Order ID");
            mSource = "New Return";
        } else {
            mReturnId = getArguments().getString("Return Id");
            mSource = "Pending Return";
        }
        mRequireBankInfo = getArguments().getBoolean("Require Bank Info");
        // Fresh empty lists; getSavedBankDetails may replace them with the lists kept by
        // ReturnProductsDetailActivity.
        mBankNamesList = new ArrayList<>();
        mBankDetaisList = new ArrayList<>();
        mBranchNamesList = new ArrayList<>();
        // Must run after the lists above exist, because initViews reads their sizes and may start
        // the user-details request.
        initViews();
    }

    @Override
    public void onResume() {
        // Hides the snackbar unless the refund type is "refund" and no bank names are loaded.
        // Outside ReturnProductsDetailActivity mRefundType stays "", so
        // !"".equalsIgnoreCase("refund") is true and the snackbar is always hidden here.
        if ((mBankNamesList != null && mBankNamesList.size() != 0) || !mRefundType.equalsIgnoreCase("refund")) {
            hideSnackbar();
        } else {
            showSnackbar("No Internet Connection");
        }

        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // When the page becomes visible, the retry snackbar is shown only if the bank form is
            // visible and no bank names have loaded; leaving the page always hides it.
            if (mBankDetailsLayout.getVisibility() == View.VISIBLE && mBankNamesList.size() == 0) {
                showSnackbar("No Internet Connection");
            } else {
                hideSnackbar();
            }
        } else {
            hideSnackbar();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Initializing the views and variables of the fragment
     */
    private void initViews() {
        // Order matters: initBottomLayout finds mBankDetailsScrollView, which the refund-type
        // listener scrolls. getSavedBankDetails must restore the lists and values before
        // initBankDetails reads them to prefill the form and spinner.
        setupUI(mView);
        initProgressDialog();
        initBottomLayout();
        getSavedBankDetails();
        initRefundTypes();
        initBankDetails();
        // The bank form starts hidden and is shown only when a refund type equal to "refund" is
        // checked and bank info is required. mBankDetailsLayout is only looked up in the
        // return-products mode.
        if (mBankDetailsLayout != null) mBankDetailsLayout.setVisibility(View.GONE);
    }

    /**
     * Setting the listener to hide the keyboard
     */
    private void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText) && !(view instanceof CustomSearchableSpinner)) {
            // Tapping any view other than a text box or searchable spinner hides the keyboard.
            // Returning false lets the touch still reach the view's normal handling.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Walks the whole view tree depth-first, so every nested non-text view gets the
            // listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    private void initRefundTypes() {
        mRefundTypesLayout = (LinearLayout) mView.findViewById(R.id.refund_types_layout);
        // Only the return-products flow offers a choice of refund method; other hosts use a fixed
        // flow with no radio group.
        if (getActivity() instanceof ReturnProductsDetailActivity) {
            mRefundTypesLayout.setVisibility(View.VISIBLE);
            mRefundTypeRadioGroup = (RadioGroup) mView.findViewById(R.id.refundTypeRadioGroup);
            RadioGroup.LayoutParams layoutParams;
            // One LayoutParams instance is shared by all buttons, giving each a 50 px bottom
            // margin.
            layoutParams = new RadioGroup.LayoutParams(getActivity().getBaseContext(), null);
            layoutParams.setMargins(0, 0, 0, 50);

            mBankDetailsLayout = (LinearLayout) mView.findViewById(R.id.bankDetailsLayout);

            // Ids start at 0 and increase by one, so a button's id equals its index in
            // mRefundTypes; a three-entry array gives ids 0, 1 and 2.
            int i = 0;
            for (String type : mRefundTypes) {
                AppCompatRadioButton radioButton = new AppCompatRadioButton(getActivity());
                radioButton.setText(type);
                radioButton.setId(i++);
                radioButton.setLayoutParams(layoutParams);
                mRefundTypeRadioGroup.addView(radioButton);
            }

            Log.d("Checkbox", "" + mRefundTypes);
            mRefundTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    Logger.d("debuglogging", TAG + " : initRefundTypes() : onCheckedChanged()"
                            + " : checkedId : " + checkedId);
                    // Works only because the button ids match the array indices assigned above.
                    mRefundType = mRefundTypes[checkedId];
                    // The bank form appears only when the host asked for bank info and the chosen
                    // type reads "refund" in any letter case; any other type hides the form and
                    // the snackbar.
                    if (mRequireBankInfo && mRefundType.equalsIgnoreCase("refund")) {
                        mBankDetailsLayout.setVisibility(View.VISIBLE);
                        // Scrolls down by 1000 dp converted to pixels, bringing the newly shown
                        // bank form into view.
                        int pixels = DensityUtils.getPxFromDp(1000);
                        mBankDetailsScrollView.smoothScrollBy(0, pixels);
                        // Fetches only when nothing has loaded yet, so switching between refund
                        // types does not resend the request.
                        if (!mIsUserBankDetailFetched || mBankNamesList.size() == 0) {
                            getUserBankDetails();
                        }
                    } else {
                        mBankDetailsLayout.setVisibility(View.GONE);
                        hideSnackbar();
                    }
                }
            });
        } else {
            // Hosts other than ReturnProductsDetailActivity have no type choice, so saved details
            // are requested as soon as the view is set up.
            mRefundTypesLayout.setVisibility(View.GONE);
            if (!mIsUserBankDetailFetched || mBankNamesList.size() == 0) {
                getUserBankDetails();
            }
        }
    }

    /**
     * Initializing the views of bank name and account number
     */
    private void initBankDetails() {

        // Initializing views for the Bank Name Spinner
        mBankNameSpinnerLayout = (RelativeLayout) mView.findViewById(R.id.bankNameSpinnerLayout);
        // Titles appear in the search dialogs of the two searchable spinners.
        mBankNameSearchableSpinner = (CustomSearchableSpinner) mView.findViewById(R.id.bankNameSearchableSpinner);
        mBankNameSearchableSpinner.setTitle("Enter Bank Name");

        // Initializing views for the Branch Name Spinner
        mBranchNameSpinnerLayout = (RelativeLayout) mView.findViewById(R.id.branchNameSpinnerLayout);
        mBranchNameSearchableSpinner = (CustomSearchableSpinner) mView.findViewById(R.id.branchNameSearchableSpinner);
        mBranchNameSearchableSpinner.setTitle("Enter Branch Name");

        // Initializing account number text-box
        mAccountNumberTextInputLayout = (TextInputLayout) mView.findViewById(R.id.accountNumberTextInputLayout);
        mAccountNumberEditText = (EditText) mView.findViewById(R.id.accountNumberEditText);

        // Initializing branch name text-box
        mBranchNameTextInputLayout = (TextInputLayout) mView.findViewById(R.id.branch_textinputlayout);
        mBranchNameEditText = (EditText) mView.findViewById(R.id.branchNameEditText);

        // Intializing ifsc code text-box
        mIfscCodeTextInputLayout = (TextInputLayout) mView.findViewById(R.id.ifsc_textinputlayout);
        mIfscCodeEditText = (EditText) mView.findViewById(R.id.ifscCodeEditText);

        // Restored lists are shown at once. mShouldLoadBranches is cleared so the selection that
        // setBankNameSpinner applies does not clear the restored branch list; the branches below
        // only log.
        if (mBankNamesList.size() > 0) {
            mShouldLoadBranches = false;
            if (mBankDetaisList.size() > 0 && mBankDetaisList.get(mBankNamePosition).getAccountNoLength() > 0) {
                Logger.d("debuglogging", TAG + " : initBankDetails()"
                        + " : should disable max counter : false");
            } else {
                Logger.d("debuglogging", TAG + " : initBankDetails()"
                        + " : should disable max counter : not false");
            }
            mShouldLoadIfscCode = false;
            Logger.d("debuglogging", TAG + " : initBankDetails()" + " : set bank name spinner");
            setBankNameSpinner();
        }

        mIfscCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Logger.d("debuglogging", TAG + " : initBankDetails() : onTextChanged()"
                        + " : ifsc code : " + charSequence.toString());
                // The hint counts typed characters against 11, the exact length that validIfsc
                // requires.
                mIfscCodeTextInputLayout.setHint("IFSC Code ( " + charSequence.length() + " / 11 )");
                // The field keeps a trimmed, upper-cased copy, while the text box keeps what was
                // typed; validation and the request body use the copy.
                mIfscCode = charSequence.toString().trim().toUpperCase();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Logger.d("debuglogging", TAG + " : initBankDetails() : afterTextChanged()"
                        + " : ifsc code : " + editable.toString());
                mIfscCode = editable.toString().trim().toUpperCase();
            }
        });

        // Restores an IFSC kept by the activity; setText runs the watcher above, so mIfscCode is
        // rewritten in the same form.
        if (mIfscCode != null && !mIfscCode.trim().isEmpty()) {
            mIfscCodeEditText.setText(mIfscCode);
        }

        // For setting the text and length of the hint of Account Number editText
        mAccountNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAccountNumber = s.toString().trim();
                // Expected lengths from 1 to 99 limit input to that length and show it in the
                // hint; for example, a length of 14 with 5 digits typed gives "Account Number ( 5
                // / 14 )". Any other value falls back to a plain hint and a 100-character cap. The
                // filter is replaced on each change, so a new bank's length applies from the next
                // edit.
                if (mAccountNumberLength > 0 && mAccountNumberLength < 100) {
                    mAccountNumberTextInputLayout.setHint("Account Number ( " + s.length() + " / " + mAccountNumberLength + " )");
                    mAccountNumberEditText.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(mAccountNumberLength)
                    });
                } else {
                    mAccountNumberTextInputLayout.setHint("Account Number");
                    mAccountNumberEditText.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(100)
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Prefills the restored account number; the watcher above then sets mAccountNumber and the
        // hint.
        if (mAccountNumber != null && !mAccountNumber.trim().isEmpty()) {
            mAccountNumberEditText.setText(mAccountNumber);
        }

        mAccountHolderNameEditText = (EditText) mView.findViewById(R.id.accountHolderNameEditText);
        if (mAccountHolderName != null && !mAccountHolderName.trim().isEmpty()) {
            mAccountHolderNameEditText.setText(mAccountHolderName);
        }

        // View for scrolling the scrollview with keyboard
        mKeyboardHackFooterView = mView.findViewById(R.id.keyboard_hack_footer_view);
        // The footer view stays hidden at startup.
        mKeyboardHackFooterView.setVisibility(View.GONE);
    }

    /**
     * Initializing the views for next, previous and submit
     */
    private void initBottomLayout() {
        // Smooth scrolling lets the refund-type listener glide to the bank form.
        mBankDetailsScrollView = (ScrollView) mView.findViewById(R.id.bank_details_scrollview);
        mBankDetailsScrollView.setSmoothScrollingEnabled(true);
        mPrevNextLayout = (LinearLayout) mView.findViewById(R.id.prev_next_layout);
        mSubmitLayout = (LinearLayout) mView.findViewById(R.id.submit_layout);

        // The return-products flow pages with previous/next buttons; other hosts submit on this
        // page with one button.
        if (getActivity() instanceof ReturnProductsDetailActivity) {
            mSubmitLayout.setVisibility(View.GONE);
            mPrevNextLayout.setVisibility(View.VISIBLE);
            initPrevButton();
            initNextButton();
        } else {
            mSubmitLayout.setVisibility(View.VISIBLE);
            initSubmitButton();
        }

    }

    /**
     * Getting the saved bank details from the Backup
     */
    private void getSavedBankDetails() {

        // Restores only when the activity already holds a non-empty bank names list, which
        // saveBankDetails writes when the user leaves this page with the previous button. All
        // values, positions and both parallel lists are restored together.
        if (getActivity() instanceof ReturnProductsDetailActivity && ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankNamesList().size() > 0) {
            mBankNamesList = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankNamesList();
            Logger.d("debuglogging", TAG + " : getSavedBankDetails()"
                    + " : bank names list size : " + mBankNamesList.size());
            mBankDetaisList = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankDetailsList();
            mBankName = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankName();
            mPrevBankName = mBankName;
            mBankNamePosition = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankNamePosition();

            mBranchNamesList = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBranchNamesList();
            Logger.d("debuglogging", TAG + " : getSavedBankDetails()"
                    + " : branch names list size : " + mBranchNamesList.size());
            mBranchName = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBranchName();
            mBranchNamePosition = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBranchNamePosition();
            Logger.d("debuglogging", TAG + " : getSavedBankDetails()"
                    + " : branch name position : " + mBranchNamePosition);
            mIfscCode = ((ReturnProductsDetailActivity) getActivity()).getmSelectedIfscCode();
            mAccountHolderName = ((ReturnProductsDetailActivity) getActivity()).getmSelectedAccountHoldersName();
            mAccountNumber = ((ReturnProductsDetailActivity) getActivity()).getmSelectedAccountNumber();
        }
    }

    /**
     * Saving the bank details
     */
    private void saveBankDetails() {
        // Copies every list, selection and input value to the activity so that getSavedBankDetails
        // can restore them; it has no effect in other hosts.
        if (getActivity() instanceof ReturnProductsDetailActivity) {
            ((ReturnProductsDetailActivity) getActivity()).setmSelectedBankNamesList(mBankNamesList);
            ((ReturnProductsDetailActivity) getActivity()).setmSelectedBankDetailsList(mBankDetaisList);
            ((ReturnProductsDetailActivity) getActivity()).setmSelectedBankName(mBankName);
            ((ReturnProductsDetailActivity) getActivity()).setmSelectedBankNamePosition(mBankNamePosition);
            ((ReturnProductsDetailActivity) getActivity()).setmSelectedBranchNamesList(mBranchNamesList);
            ((ReturnProductsDetailActivity) getActivity()).setmSelectedBranchName(mBranchName);
            ((ReturnProductsDetailActivity) getActivity()).setmSelectedBranchNamePosition(mBranchNamePosition);
            ((ReturnProductsDetailActivity) getActivity()).setmSelectedIfscCode(mIfscCode);
            ((ReturnProductsDetailActivity) getActivity()).setmSelectedAccountHoldersName(mAccountHolderName);
            ((ReturnProductsDetailActivity) getActivity()).setmSelectedAccountNumber(mAccountNumber);
        }
    }

    /**
     * On Previous button click of the swipe pager
     */
    private void initPrevButton() {
        mPrevRippleView = (RippleView) mView.findViewById(R.id.prev_ripple_view);
        mPrevRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Saves before navigating, so the entered details are restored when this page is
                // created again.
                saveBankDetails();
                ReturnProductsDetailActivity.onPrevButtonClicked();
            }
        });
    }

    /**
     * On Next button click to move to the next page of the swipe pager
     */
    private void initNextButton() {
        mNextRippleView = (RippleView) mView.findViewById(R.id.next_ripple_view);
        mNextRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Validation comes first. Details that are required and have changed are sent to
                // the server, and a 200 reply then calls startReturn; otherwise the return is
                // started directly.
                if (isValid()) {
                    if (mRequireBankInfo && mRefundType.equalsIgnoreCase("refund") && shouldVerifyBankDetails()) {
                        verifyBankDetails();
                    } else {
                        startReturn();
                    }
                } else {
                    Logger.d("debuglogging", TAG + " : initNextButton()"
                            + " : error : " + mErrorMessage);
                    // Shows the specific validation message when there is one, otherwise a generic
                    // message.
                    if (!mErrorMessage.trim().isEmpty()) {
                        Toast.makeText(mContext, mErrorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "All fields are mandatory", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * On Submit button click to store all the details entered in corresponding cases
     */
    private void initSubmitButton() {
        Logger.d("debuglogging", TAG + " : initSubmitButton()");
        mSubmitRippleView = (RippleView) mView.findViewById(R.id.submit_rippleview);
        mSubmitRippleView.setVisibility(View.VISIBLE);
        mSubmitRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Logger.d("debuglogging", TAG + " : initSubmitButton()"
                        + " : submit button clicked");
                if (isValid()) {
                    // Only BankFormActivity verifies changed details before submitting; other
                    // hosts go straight to startReturn, which sends the mSaved* values.
                    if (getActivity() instanceof BankFormActivity && shouldVerifyBankDetails()) {
                        verifyBankDetails();
                    } else {
                        startReturn();
                    }
                } else {
                    Logger.d("debuglogging", TAG + " : initSubmitButton()"
                            + " : error : " + mErrorMessage);
                    if (!mErrorMessage.trim().isEmpty()) {
                        Toast.makeText(mContext, mErrorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "All fields are mandatory", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Created once per view; each request sets its own message through showProgressDialog.
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
    }

    /**
     * The dialog cannot be dismissed by touch or the back key, so only hideProgressDialog closes
     * it.
     */
    private void showProgressDialog(String message) {
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
    }

    private void hideProgressDialog() {
        // Safe to call from failure paths that run before any dialog was created.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Builds auth headers from the stored login response, whose "mHeaders" object holds each
     * header as an array; the first element is used. If parsing throws, the error is only logged
     * and no request, dialog or timer starts. On success a timer fails the request locally if no
     * result arrives within EventManager.RESPONSE_TIMEOUT milliseconds.
     */
    @Override
    public void getUserBankDetails() {
        try {
            // Start time for the load-duration analytics property.
            mBankDetailsStartTime = System.currentTimeMillis();
            HashMap<String, String> headers = new HashMap<>();
            JSONObject jsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse());
            JSONObject headersJsonObject = jsonObject.getJSONObject("mHeaders");
            headers.put("Token", getString(R.string.token));
            headers.put("access-token", headersJsonObject.getJSONArray("access-token").get(0).toString());
            headers.put("client", headersJsonObject.getJSONArray("client").get(0).toString());
            headers.put("token-type", headersJsonObject.getJSONArray("token-type").get(0).toString());
            headers.put("uid", headersJsonObject.getJSONArray("uid").get(0).toString());
            headers.put("Device-ID", NetworkUtil.getDeviceId(mContext));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);
            Request request = new Request.RequestBuilder("https://api.shop.example/api/v1/user/bank_detail", Request.RequestTypeEnum.GET).
                    setHeaders(headers).build();
            // A new task object per call; the field keeps it so the timeout can cancel it.
            mUserBankListAsync = new UserBankListAsync(RefundFragment.this);
            mUserBankListAsync.execute(request);
            showProgressDialog("Loading Bank Details...");

            // The one-second tick does nothing; only onFinish matters.
            new CountDownTimer(EventManager.RESPONSE_TIMEOUT, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {

                    Logger.d("debuglogging", TAG + " : getUserBankDetails()"
                            + " : count down timer : on finish");
                    // Acts only when the fragment is still attached, nothing has loaded and no
                    // retry snackbar is on screen. It then runs the failure path with a null
                    // response, which shows the "No Internet Connection" snackbar, and cancels the
                    // task if it is still running.
                    if (isAdded() && !mIsUserBankDetailFetched && mBankNamesList.size() <= 0 && !(snackbar != null && snackbar.isShown())) {
                        hideProgressDialog();
                        onUserBankDetailsFailed(null);

                        if (mUserBankListAsync.getStatus() == AsyncTask.Status.RUNNING) {
                            mUserBankListAsync.cancel(true);
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : getUserBankDetails()"
                    + " : exception : " + e.toString());
            CrashReportManager.logException(TAG + " : getUserBankDetails()"
                    + " : error in sending request\n" + e.toString());
        }
    }

    /**
     * Parses the saved details and, when present, fills the fields, the saved copies and the
     * spinner lists. A response with no bank details, or any exception while parsing, falls back
     * to loading the full bank list.
     */
    @Override
    public void onUserBankDetailsSuccess(Response response) {
        if (isAdded()) {
            // Set first so the pending timeout timer and the refund-type listener see the fetch as
            // done.
            mIsUserBankDetailFetched = true;
            hideProgressDialog();
            mBankDetailsEndTime = System.currentTimeMillis();

            try {
                // The end time was set just above, so the reported duration covers the whole
                // request.
                tagUserBankDetailsSuccess(response.getRequest().getUrl(), 200, response.getBody());
                gson = new Gson();
                mUserBankDetails = gson.fromJson(response.getBody(), UserBankDetails.class);
                if (mUserBankDetails != null && mUserBankDetails.getBankDetails() != null) {
                    if (mUserBankDetails.getBankDetails().getBankName() != null) {
                        mSavedBankName = mUserBankDetails.getBankDetails().getBankName();
                        mBankName = mSavedBankName;
                    }

                    if (mUserBankDetails.getBankDetails().getBranch() != null) {
                        mSavedBranchName = mUserBankDetails.getBankDetails().getBranch();
                        mBranchName = mSavedBranchName;
                        // Seeds the branch list with the saved branch; "Load More" is appended
                        // further down so the full branch list can be requested.
                        mBranchNamesList.add(mSavedBranchName);
                        mBranchNameEditText.setText(mSavedBranchName);
                    }

                    if (mUserBankDetails.getBankDetails().getIfscCode() != null) {
                        mSavedIfscCode = mUserBankDetails.getBankDetails().getIfscCode();
                        mIfscCode = mSavedIfscCode;
                        mIfscCodeEditText.setText(mSavedIfscCode);
                    }

                    // A bank entry is added only when an account number exists. Its expected
                    // length is the saved number's length, so a saved 12-digit number makes
                    // validAccountNumber require 12 digits.
                    if (mUserBankDetails.getBankDetails().getAccountNumber() != null) {
                        mSavedAccountNumber = mUserBankDetails.getBankDetails().getAccountNumber();
                        mAccountNumber = mSavedAccountNumber;
                        BankDetail bankDetail = new BankDetail();
                        bankDetail.setId(0);
                        bankDetail.setBankName(mSavedBankName);
                        bankDetail.setAccountNoLength(mSavedAccountNumber.length());
                        mBankDetaisList.add(bankDetail);
                        mBankNamesList.add(mSavedBankName);
                        mAccountNumberEditText.setText(mSavedAccountNumber);
                    }

                    if (mUserBankDetails.getBankDetails().getAccountHolderName() != null) {
                        mSavedAccountHolderName = mUserBankDetails.getBankDetails().getAccountHolderName();
                        mAccountHolderName = mSavedAccountHolderName;
                        mAccountHolderNameEditText.setText(mSavedAccountHolderName);
                    }

                    // Marks that the server holds details, so a later verification uses PUT.
                    mIsUserBankDetailPresent = true;

                    // Appends "Load More" to both lists at the same index; the lists become [saved
                    // bank, "Load More"], or only ["Load More"] when no account number was
                    // returned.
                    BankDetail bankDetail = new BankDetail();
                    bankDetail.setId(0);
                    bankDetail.setBankName("Load More");
                    bankDetail.setAccountNoLength(0);
                    mBankDetaisList.add(bankDetail);
                    mBankNamesList.add("Load More");
                    Logger.d("debuglogging", TAG + " : onUserBankDetailsSuccess()"
                            + " : set bank name spinner");
                    // Setting the selection calls the bank listener, which puts the saved values
                    // into the text boxes.
                    setBankNameSpinner();

                    mBranchNamesList.add("Load More");

                    // Scrolls to the bottom so the prefilled form is visible.
                    mBankDetailsScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                } else {
                    getBanks();
                }
            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : onUserBankDetailsSuccess()"
                        + " : exception : " + e.toString());
                CrashReportManager.logException(TAG + " : onUserBankDetailsSuccess()"
                        + "\n" + e.toString());
                // A malformed response is treated like "no saved details" and the full bank list
                // is requested.
                getBanks();
            }
        }
    }

    /**
     * A 204 means the user has no saved details: the fetch counts as done and the full bank list
     * is requested. Any other code, or a null response from the timeout, leaves the fetch undone
     * and shows the retry snackbar. Only those undone cases are tagged as failures, with code 0
     * and the no-connection text when there was no response.
     */
    @Override
    public void onUserBankDetailsFailed(Response response) {
        if (isAdded()) {
            hideProgressDialog();
            mBankDetailsEndTime = System.currentTimeMillis();
            int responseCode = 0;
            String responseBody = "No Internet Connection";
            if (response != null) {
                responseCode = response.getResponseCode();
                Logger.d("debuglogging", TAG + " : onUserBankDetailsFailed()"
                        + " : response code : " + responseCode);
                if (responseCode == 204) {
                    mIsUserBankDetailFetched = true;
                    getBanks();
                    responseBody = "No content";
                } else {
                    mIsUserBankDetailFetched = false;
                    showSnackbar("No Internet Connection");
                }
            } else {
                mIsUserBankDetailFetched = false;
                Logger.d("debuglogging", TAG + " : onUserBankDetailsFailed()"
                        + " : response: null");
                showSnackbar("No Internet Connection");
            }

            if (!mIsUserBankDetailFetched) {
                tagUserBankDetailsFailed("https://api.shop.example/api/v1/user/bank_detail", responseCode, responseBody);
            }
        }
    }

    /**
     * Analytics event for a completed user-details load, including the raw response body and the
     * elapsed milliseconds.
     */
    private void tagUserBankDetailsSuccess(String requestUrl, int responseCode, String response) {
        HashMap<String, String> eventProperties = new HashMap<String, String>();
        eventProperties.put("Event State", "Success");
        eventProperties.put("Email Id", NewEventManager.getEmailId());
        eventProperties.put("Source", mSource);
        eventProperties.put("Request URL", requestUrl);
        eventProperties.put("Response Code", String.valueOf(responseCode));
        eventProperties.put("Response", response);
        eventProperties.put("Number of milliseconds Taken", String.valueOf((mBankDetailsEndTime - mBankDetailsStartTime)));
        NewEventManager.tagNewEvent("Bank Details Load", eventProperties);
    }

    /**
     * Failure counterpart of the event above, with the same property names and "Failure" as the
     * state.
     */
    private void tagUserBankDetailsFailed(String requestUrl, int responseCode, String response) {
        HashMap<String, String> eventProperties = new HashMap<String, String>();
        eventProperties.put("Event State", "Failure");
        eventProperties.put("Email Id", NewEventManager.getEmailId());
        eventProperties.put("Source", mSource);
        eventProperties.put("Request URL", requestUrl);
        eventProperties.put("Response Code", String.valueOf(responseCode));
        eventProperties.put("Response", response);
        eventProperties.put("Number of milliseconds Taken", String.valueOf((mBankDetailsEndTime - mBankDetailsStartTime)));
        NewEventManager.tagNewEvent("Bank Details Load", eventProperties);
    }

    /**
     * In the return-products host the snackbar appears only on the last pager page (current page
     * equals total pages minus 1); other hosts always show it. It stays until dismissed, and RETRY
     * repeats the user-details request.
     */
    private void showSnackbar(final String messageString) {
        if (isAdded()) {
            if (getActivity() instanceof ReturnProductsDetailActivity && ((ReturnProductsDetailActivity) getActivity()).getCurrentPage() == ((ReturnProductsDetailActivity) getActivity()).getTotalPages() - 1) {
                snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), messageString, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getUserBankDetails();
                        snackbar.dismiss();
                    }
                });
                snackbar.getView().setBackgroundColor(getActivity().getResources().getColor(R.color.light_white));
                snackbar.getView().setPadding(0, 10, 0, 10);
                snackbar.show();
            } else if (!(getActivity() instanceof ReturnProductsDetailActivity)) {
                snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), messageString, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getUserBankDetails();
                        snackbar.dismiss();
                    }
                });
                snackbar.getView().setBackgroundColor(getActivity().getResources().getColor(R.color.light_white));
                snackbar.getView().setPadding(0, 10, 0, 10);
                snackbar.show();
            }
        }
    }

    /**
     * Dismisses only a snackbar this fragment created, and only while attached.
     */
    private void hideSnackbar() {

        if (isAdded()) {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    }

    /**
     * Uses the same login-derived headers as getUserBankDetails. Any exception, including a
     * missing login header, goes straight to onBankListFailed(null) so the spinner still gets
     * placeholder entries.
     */
    @Override
    public void getBanks() {
        try {
            final HashMap<String, String> headers = new HashMap<>();
            JSONObject jsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse());
            JSONObject headersJsonObject = jsonObject.getJSONObject("mHeaders");
            headers.put("Token", getString(R.string.token));
            headers.put("access-token", headersJsonObject.getJSONArray("access-token").get(0).toString());
            headers.put("client", headersJsonObject.getJSONArray("client").get(0).toString());
            headers.put("token-type", headersJsonObject.getJSONArray("token-type").get(0).toString());
            headers.put("uid", headersJsonObject.getJSONArray("uid").get(0).toString());
            headers.put("Device-ID", NetworkUtil.getDeviceId(mContext));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);
            Logger.d("debuglogging", TAG + " : getBanks()"
                    + " : request url : https://api.shop.example/api/v1/banks");
            Logger.d("debuglogging", TAG + " : getBanks()" + " : request headers : "
                    + headers.keySet().toString());
            Request request = new Request.RequestBuilder("https://api.shop.example/api/v1/banks", Request.RequestTypeEnum.GET).
                    setHeaders(headers).build();
            mBankListAsync = new BankListAsync(RefundFragment.this);
            mBankListAsync.execute(request);

            // Shown after execute; the callbacks dismiss it.
            showProgressDialog("Loading Banks List...");
        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : getBanks()" + " : exception : " + e.toString());
            CrashReportManager.logException(TAG + " : getBanks()" + "\n" + e.toString());

            onBankListFailed(null);
        }
    }

    /**
     * Merges the server's banks into the spinner lists. "Select Bank" is added at index 0 only
     * when the list is empty, so saved-detail entries already present are kept. A null or empty
     * bank list, or a parse exception, is handled as a failure.
     */
    @Override
    public void onBankListSuccess(Response response) {
        if (isAdded()) {
            Logger.d("debuglogging", TAG + " : onBankListSuccess()" + " : response code : "
                    + response.getResponseCode());
            if (response.getBody() != null) {
                Logger.d("debuglogging", TAG + " : onBankListSuccess()" + " : response : "
                        + response.getBody());
            }
            hideProgressDialog();

            try {
                gson = new Gson();
                mBankList = gson.fromJson(response.getBody(), BanksList.class);
                if (mBankList.getBankDetails() != null && mBankList.getBankDetails().size() > 0) {

                    if (mBankNamesList.size() == 0) {
                        // Adding 'Select Bank' to default 0 index
                        BankDetail bankDetail = new BankDetail();
                        bankDetail.setBankName("Select Bank");
                        bankDetail.setAccountNoLength(0);
                        bankDetail.setId(0);
                        mBankDetaisList.add(bankDetail);
                        mBankNamesList.add("Select Bank");
                    }

                    for (int i = 0; i < mBankList.getBankDetails().size(); i++) {
                        // Skips names already in the list, so a saved bank is not added twice.
                        // Both lists are appended together, keeping them aligned; for example
                        // [Select Bank, S] plus banks A, S and B becomes [Select Bank, S, A, B].
                        if (!mBankNamesList.contains(mBankList.getBankDetails().get(i).getBankName())) {
                            mBankDetaisList.add(mBankList.getBankDetails().get(i));
                            mBankNamesList.add(mBankList.getBankDetails().get(i).getBankName());
                        }
                    }

                    Logger.d("debuglogging", TAG + " : onBankListSuccess()"
                            + " : set bank name spinner");
                    // Rebuilding the adapter reapplies mBankNamePosition and opens the dropdown if
                    // "Load More" asked for it.
                    setBankNameSpinner();
                } else {
                    onBankListFailed(null);
                }
            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : onBankListSuccess()"
                        + " : exception : " + e.toString());
                CrashReportManager.logException(TAG + " : onBankListSuccess()"
                        + "\n" + e.toString());
                onBankListFailed(null);
            }
        }
    }

    /**
     * Resets the selection to 0, shows a toast unless it is the first failure with a network
     * connection, then reshapes the lists so the spinner always offers a way forward before
     * rebuilding it.
     */
    @Override
    public void onBankListFailed(Response response) {
        if (isAdded()) {
            mBankNamePosition = 0;
            hideProgressDialog();
            mOpenSpinner = false;
            Logger.d("debuglogging", TAG + " : onBankListFailed()"
                    + " : banks list : " + mBankNamesList.toString());
            if (!Utils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
            } else {
                if (mShowBankListLoadFailToast) {
                    Toast.makeText(mContext, "Failed to load banks list", Toast.LENGTH_LONG).show();
                } else {
                    mShowBankListLoadFailToast = true;
                }
            }
            // A lone "Select Bank" with a saved bank known becomes [saved bank, "Load More"]; any
            // other single entry just gains "Load More".
            if (mBankNamesList.size() == 1) {
                if (mBankNamesList.get(0).equalsIgnoreCase("select bank")
                        && (mSavedBankName != null && !mSavedBankName.trim().isEmpty())
                        ) {
                    mBankNamesList.clear();
                    mBankDetaisList.clear();
                    BankDetail bankDetail = new BankDetail();
                    bankDetail.setId(0);
                    bankDetail.setBankName(mSavedBankName);
                    bankDetail.setAccountNoLength(mSavedAccountNumber.length());
                    mBankDetaisList.add(bankDetail);
                    mBankNamesList.add(mSavedBankName);
                    mBankNamePosition = 0;
                }
                BankDetail bankDetail = new BankDetail();
                bankDetail.setId(0);
                bankDetail.setBankName("Load More");
                bankDetail.setAccountNoLength(0);
                mBankDetaisList.add(bankDetail);
                mBankNamesList.add("Load More");
            } else if (mBankNamesList.size() == 0) {
                // Nothing loaded at all: the spinner offers "Select Bank" and "Retry", and picking
                // "Retry" restarts from the user-details request.
                Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
                BankDetail bankDetail = new BankDetail();
                bankDetail.setId(0);
                bankDetail.setBankName("Select Bank");
                bankDetail.setAccountNoLength(0);
                mBankDetaisList.add(bankDetail);
                mBankNamesList.add("Select Bank");
                BankDetail bankDetail1 = new BankDetail();
                bankDetail1.setId(0);
                bankDetail1.setBankName("Retry");
                bankDetail1.setAccountNoLength(0);
                mBankDetaisList.add(bankDetail1);
                mBankNamesList.add("Retry");
            } else if (mBankNamesList.size() == 2
                    && mBankNamesList.get(0).equalsIgnoreCase("select bank")
                    && mBankNamesList.get(1).equals(mSavedBankName)) {
                // [Select Bank, saved bank] is what a failed "Load More" leaves behind; it is
                // turned back into [saved bank, "Load More"] so the user can try again.
                mBankNamesList.clear();
                mBankDetaisList.clear();
                BankDetail bankDetail = new BankDetail();
                bankDetail.setId(0);
                bankDetail.setBankName(mSavedBankName);
                bankDetail.setAccountNoLength(mSavedAccountNumber.length());
                mBankDetaisList.add(bankDetail);
                mBankNamesList.add(mSavedBankName);
                BankDetail bankDetail1 = new BankDetail();
                bankDetail1.setId(0);
                bankDetail1.setBankName("Load More");
                bankDetail1.setAccountNoLength(0);
                mBankDetaisList.add(bankDetail1);
                mBankNamesList.add("Load More");
                mBankNamePosition = 0;
            }

            Logger.d("debuglogging", TAG + " : onBankListFailed()"
                    + " : set bank names spinner : " + mBankNamesList.toString());
            setBankNameSpinner();

            if (response != null) {
                Logger.d("debuglogging", TAG + " : onBankListFailed()"
                        + " : response code : " + response.getResponseCode());
            }
        }
    }

    /**
     * Rebuilds the adapter over the live names list and restores the remembered position without
     * firing an animation. The listener installed here drives branch loading and placeholder
     * handling, so it must be reinstalled after each adapter change.
     */
    private void setBankNameSpinner() {
        Logger.d("debuglogging", TAG + " : setBankNameSpinner()"
                + " : bank names list : " + mBankNamesList.toString());
        Logger.d("debuglogging", TAG + " : setBankNameSpinner()"
                + " : should load branches : " + mShouldLoadBranches);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,
                mBankNamesList);
        mBankNameSearchableSpinner.setAdapter(adapter);
        mBankNameSearchableSpinner.setSelection(mBankNamePosition, false);
        // Opens the search dialog in code by passing a synthetic ACTION_UP touch to the spinner,
        // then clears the flag so it opens only once.
        if (mOpenSpinner) {
            mBankNameSearchableSpinner.onTouch(mView, MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP, 1, 1, 1));
            mOpenSpinner = false;
        }

        mBankNameSearchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the spinner class's static open-dialog flag once a choice is made.
                CustomSearchableSpinner.isSearchableSpinnerDialogOpen = false;
                mBankName = mBankNamesList.get(position);
                Logger.d("debuglogging", TAG + " : setBankNameSpinner()"
                        + " : onItemSelected()" + " : bank name : " + mBankName);
                Logger.d("debuglogging", TAG + " : setBankNameSpinner()"
                        + " : onItemSelected()" + " : prev bank name : " + mPrevBankName);

                // Reads the expected account length at the same position of the aligned details
                // list.
                mAccountNumberLength = mBankDetaisList.get(position).getAccountNoLength();

                mBankNamePosition = position;
                // The saved bank with the saved branch, a placeholder branch or no branch restores
                // every saved value into the text boxes and enables them. An empty branch list is
                // seeded as [saved branch, "Load More"].
                if (mBankName.equals(mSavedBankName)
                        && (mBranchName.equals(mSavedBranchName) || mBranchName.equalsIgnoreCase("select branch") || mBranchName.isEmpty())) {
                    if (mBranchNamesList == null) {
                        mBranchNamesList = new ArrayList<>();
                    }

                    if (mBranchNamesList.size() == 0) {
                        mBranchNamesList.add(mSavedBranchName);
                        mBranchNamesList.add("Load More");
                        mBranchNamePosition = 0;
                    }

                    mIfscCodeEditText.setEnabled(true);
                    mAccountNumberEditText.setEnabled(true);
                    mAccountHolderNameEditText.setEnabled(true);

                    mBranchNameEditText.setEnabled(true);
                    mBranchNameEditText.setText(mSavedBranchName);
                    mIfscCodeEditText.setText(mSavedIfscCode);
                    mAccountNumberEditText.setText(mSavedAccountNumber);
                    mAccountHolderNameEditText.setText(mSavedAccountHolderName);

                    mBranchNameEditText.clearFocus();
                    mIfscCodeEditText.clearFocus();
                    mAccountNumberEditText.clearFocus();
                    mAccountHolderNameEditText.clearFocus();
                } else {
                    // Skipped right after restoring lists (see the else branch); otherwise the
                    // chosen entry decides what loads next.
                    if (mShouldLoadBranches) {
                        mBankNamePosition = position;
                        mBranchNamePosition = 0;
                        // The placeholder clears and disables the account fields. It still
                        // requests branches with the placeholder name; onBranchesFailed shows no
                        // toast for that name.
                        if (mBankName.equalsIgnoreCase("select bank")) {
                            mOpenSpinner = false;
                            mAccountNumberLength = 0;
                            mIfscCodeEditText.setText("");
                            mAccountNumberEditText.setText("");
                            mAccountHolderNameEditText.setText("");
                            mIfscCodeEditText.clearFocus();
                            mAccountNumberEditText.clearFocus();
                            mAccountHolderNameEditText.clearFocus();

                            mIfscCodeEditText.setEnabled(false);
                            mAccountNumberEditText.setEnabled(false);
                            mAccountHolderNameEditText.setEnabled(false);

                            getBranches(mBankName);
                        } else {
                            if (mBankName.equalsIgnoreCase("load more")) {
                                mBankNamePosition = 1;
                                mOpenSpinner = true;
                                mIfscCodeEditText.setEnabled(true);
                                mAccountNumberEditText.setEnabled(true);
                                mAccountHolderNameEditText.setEnabled(true);
                                // "Load More" is removed at the same index from both lists, so the
                                // names list and the details list stay index-aligned after both
                                // removals and the insert at 0.
                                int loadMoreIndex = mBankNamesList.indexOf("Load More");
                                // Turns [saved bank, "Load More"] into [Select Bank, saved bank].
                                // Position 1 then keeps the saved bank selected once getBanks
                                // appends the rest and reopens the dropdown.
                                mBankNamesList.remove(loadMoreIndex);
                                mBankDetaisList.remove(loadMoreIndex);
                                mBankNamesList.add(0, "Select Bank");
                                BankDetail bankDetail = new BankDetail();
                                bankDetail.setId(0);
                                bankDetail.setBankName("Select Bank");
                                bankDetail.setAccountNoLength(0);
                                mBankDetaisList.add(0, bankDetail);
                                getBanks();
                            } else if (mBankName.equalsIgnoreCase("retry")) {
                                // "Retry" empties both lists and restarts the whole chain from the
                                // user-details request.
                                mOpenSpinner = false;
                                mBankNamePosition = 0;
                                mIfscCodeEditText.setEnabled(true);
                                mAccountNumberEditText.setEnabled(true);
                                mAccountHolderNameEditText.setEnabled(true);
                                mBankDetaisList.clear();
                                mBankNamesList.clear();
                                getUserBankDetails();
                            } else {
                                // A real bank was picked, so the account fields are enabled again
                                // before its branches are loaded.
                                mOpenSpinner = false;
                                mIfscCodeEditText.setEnabled(true);
                                mAccountNumberEditText.setEnabled(true);
                                mAccountHolderNameEditText.setEnabled(true);
                                if (mBranchNamesList.size() == 1) {
                                    // A single branch entry is kept as it is
                                } else if (mBranchNamesList.size() == 2
                                        && mBranchNamesList.get(0).equalsIgnoreCase(mSavedBranchName)
                                        && mBranchNamesList.get(1).equalsIgnoreCase("load more")) {
                                    // [saved branch, "Load More"] is kept only while the saved
                                    // bank is chosen; choosing a different bank discards it.
                                    if (mBankName != null && !mBankName.trim().isEmpty() && !mBankName.equalsIgnoreCase(mSavedBankName)) {
                                        mBranchNamesList.clear();
                                    }
                                } else {
                                    Logger.d("debuglogging", TAG + " : setBankNameSpinner()"
                                            + " : onItemSelected()" + " : branch list cleared");
                                    mBranchNamesList.clear();
                                }
                                // An empty branch list first disables the branch spinner and
                                // fields through setBranchNameSpinner, then the new bank's
                                // branches are requested.
                                if (mBranchNamesList.isEmpty()) {
                                    setBranchNameSpinner();
                                    getBranches(mBankName);
                                }
                            }
                        }
                    } else {
                        // Re-enables branch loading one second later, so only the selection made
                        // while lists were being restored is skipped; the isAdded check avoids
                        // touching a detached fragment.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    mShouldLoadBranches = true;
                                }
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Only spaces in the bank name are escaped (as %20) before it is appended to the path, and
     * this request carries none of the login headers. Any exception while building or starting it
     * hides the dialog and goes to onBranchesFailed(null).
     */
    @Override
    public void getBranches(String bank) {

        try {
            String url = "https://api.techm.co.in/api/listbranches/" + bank.replaceAll(" ", "%20");
            Logger.d("debuglogging", TAG + " : getBranches()" + " : request url : "
                    + url);
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).build();

            mBranchesAsync = new BranchesAsync(RefundFragment.this);
            mBranchesAsync.execute(request);
            showProgressDialog("Loading Branches...");
        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : getBranches()" + " : exception : "
                    + e.toString());
            CrashReportManager.logException(TAG + " : getBranches()" + "\n" + e.toString());
            hideProgressDialog();
            onBranchesFailed(null);
        }
    }

    @Override
    public void onBranchesSuccess(Response response) {
        // Accepts the reply only when status reads "Success" in any case and data is non-empty.
        // "Select Branch" is added only to an empty list, and names already present are skipped,
        // so a saved branch is not duplicated.
        if (isAdded()) {
            hideProgressDialog();
            try {
                gson = new Gson();
                mBranchesList = gson.fromJson(response.getBody().toString(), BranchesList.class);

                if (mBranchesList.getStatus() != null && mBranchesList.getStatus().equalsIgnoreCase("Success")
                        && mBranchesList.getData() != null && mBranchesList.getData().size() > 0) {
                    if (mBranchNamesList.size() <= 0) {
                        mBranchNamesList.add("Select Branch");
                    }

                    for (int i = 0; i < mBranchesList.getData().size(); i++) {
                        if (!mBranchNamesList.contains(mBranchesList.getData().get(i))) {
                            mBranchNamesList.add(mBranchesList.getData().get(i));
                        }
                    }
                    setBranchNameSpinner();
                } else {
                    onBranchesFailed(null);
                }

            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : onBranchesSuccess()"
                        + " : exception : " + e.toString());
                CrashReportManager.logException(TAG + " : onBranchesSuccess()" + "\n" + e.toString());
                // A parse exception shows this toast and then runs the normal failure handling.
                Toast.makeText(mContext, "Error Loading Banks List", Toast.LENGTH_SHORT).show();
                onBranchesFailed(null);
            }
        }
    }

    /**
     * Clears the branch choice and position, shows a toast only when a real bank is selected, and
     * reshapes the branch list before rebuilding the spinner.
     */
    @Override
    public void onBranchesFailed(Response response) {
        if (isAdded()) {
            hideProgressDialog();
            mBranchNamePosition = 0;
            mBranchName = "";
            mOpenSpinner = false;
            if (mBankName != null && !mBankName.equalsIgnoreCase("select bank")) {
                if (!Utils.isNetworkAvailable(mContext)) {
                    Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "Failed to load branches", Toast.LENGTH_LONG).show();
                }
            }

            // With a real bank, an empty list becomes [Select Branch, Retry] and a single entry
            // gains "Load More"; for example [saved branch] becomes [saved branch, Load More].
            if (mBankName != null && !mBankName.trim().equalsIgnoreCase("select bank")) {
                if (mBranchNamesList.size() == 0) {
                    mBranchNamesList.add("Select Branch");
                    mBranchNamesList.add("Retry");
                } else if (mBranchNamesList.size() == 1) {
                    mBranchNamesList.add("Load More");
                }
            } else if (mBranchNamesList.size() == 2 && mBranchNamesList.get(0).equalsIgnoreCase("select branch") && mBranchNamesList.get(1).equalsIgnoreCase(mSavedBranchName)) {
                // With no real bank selected, [Select Branch, saved branch] goes back to [saved
                // branch, Load More], and any other list is cleared, which disables the branch
                // spinner and the account fields.
                mBranchNamesList.clear();
                mBranchNamesList.add(mSavedBranchName);
                mBranchNamesList.add("Load More");
                mBranchNamePosition = 0;
            } else {
                Logger.d("debuglogging", TAG + " : onBranchesFailed()"
                        + " : branch list cleared");
                mBranchNamesList.clear();
            }

            setBranchNameSpinner();
            if (response != null) {
                Logger.d("debuglogging", TAG + " : onBranchesFailed()"
                        + " : response code : " + response.getResponseCode());
            }
        }
    }

    /**
     * An empty list disables the spinner and the account fields and installs no listener.
     * Otherwise it enables them, restores mBranchNamePosition, opens the dropdown if asked, and
     * installs the listener that handles placeholders and starts IFSC lookup.
     */
    private void setBranchNameSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,
                mBranchNamesList);
        mBranchNameSearchableSpinner.setAdapter(adapter);

        if (mBranchNamesList.size() <= 0) {
            mBranchNameSearchableSpinner.setEnabled(false);
            mIfscCodeEditText.clearFocus();
            mAccountNumberEditText.clearFocus();
            mAccountHolderNameEditText.clearFocus();
            mIfscCodeEditText.setEnabled(false);
            mAccountNumberEditText.setEnabled(false);
            mAccountHolderNameEditText.setEnabled(false);
        } else {
            mBranchNameSearchableSpinner.setEnabled(true);
            mIfscCodeEditText.setEnabled(true);
            mAccountNumberEditText.setEnabled(true);
            mAccountHolderNameEditText.setEnabled(true);

            if (mBranchNamesList.size() > 0) {
                mBranchNameSearchableSpinner.setSelection(mBranchNamePosition);
            }
            if (mOpenSpinner) {
                mBranchNameSearchableSpinner.onTouch(mView, MotionEvent.obtain(1, 1, MotionEvent.ACTION_UP, 1, 1, 1));
                mOpenSpinner = false;
            }

            mBranchNameSearchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Clears the spinner class's static open-dialog flag once a choice is made.
                    CustomSearchableSpinner.isSearchableSpinnerDialogOpen = false;
                    Logger.d("debuglogging", TAG + " : setBranchNameSpinner()"
                            + " : onItemSelected()" + " : branch names list size : "
                            + mBranchNamesList.size());
                    mBranchName = mBranchNamesList.get(position);
                    // Placeholder picks never become the remembered position; for those it is
                    // reset to 0.
                    if (mBranchName.equalsIgnoreCase("load more") || mBranchName.equalsIgnoreCase("retry")) {
                        mBranchNamePosition = 0;
                    } else {
                        mBranchNamePosition = position;
                    }
                    // In the return-products host the rest of the handling runs only on the last
                    // pager page; on other pages only the branch name and position are updated.
                    if (getActivity() instanceof ReturnProductsDetailActivity) {
                        if (!(getActivity() instanceof ReturnProductsDetailActivity)) {
                            return;
                        }
                        if (((ReturnProductsDetailActivity) getActivity()).getCurrentPage() != ((ReturnProductsDetailActivity) getActivity()).getTotalPages() - 1) {
                            return;
                        }
                    }
                    // The saved bank with the saved or an empty branch brings back the saved IFSC,
                    // account number and holder name. The expected length becomes the saved
                    // number's length, and focus moves to the holder name.
                    if (mBankName.equalsIgnoreCase(mSavedBankName) && (mBranchName.isEmpty() || mBranchName.equalsIgnoreCase(mSavedBranchName))) {

                        mIfscCodeEditText.setEnabled(true);
                        mAccountNumberEditText.setEnabled(true);
                        mAccountHolderNameEditText.setEnabled(true);

                        mIfscCodeEditText.setText(mSavedIfscCode);
                        mAccountNumberLength = mSavedAccountNumber.length();
                        mAccountNumberEditText.setText(mSavedAccountNumber);
                        mAccountHolderNameEditText.setText(mSavedAccountHolderName);

                        mAccountHolderNameEditText.requestFocus();
                    } else if (mBranchName.equalsIgnoreCase("select branch")) {

                        // The placeholder clears and disables the account fields until a real
                        // branch is picked.
                        mIfscCodeEditText.setText("");
                        mAccountNumberEditText.setText("");
                        mAccountHolderNameEditText.setText("");
                        mIfscCodeEditText.clearFocus();
                        mAccountNumberEditText.clearFocus();
                        mAccountHolderNameEditText.clearFocus();

                        mIfscCodeEditText.setEnabled(false);
                        mAccountNumberEditText.setEnabled(false);
                        mAccountHolderNameEditText.setEnabled(false);
                    } else if (mBranchName.equalsIgnoreCase("load more")) {
                        // Turns [saved branch, "Load More"] into [Select Branch, saved branch] and
                        // fetches the rest; position 1 keeps the saved branch selected when the
                        // list returns. It needs a real bank, otherwise the user is asked to
                        // select one.
                        mOpenSpinner = true;
                        mIfscCodeEditText.setEnabled(true);
                        mAccountNumberEditText.setEnabled(true);
                        mAccountHolderNameEditText.setEnabled(true);
                        if (mBankName == null || mBankName.trim().isEmpty() || mBankName.equalsIgnoreCase("select bank")) {
                            Toast.makeText(mContext, "Please select bank", Toast.LENGTH_LONG).show();
                        } else {
                            mBranchNamePosition = 1;
                            mBranchNamesList.remove("Load More");
                            mBranchNamesList.add(0, "Select Branch");
                            getBranches(mBankName);
                        }
                    } else if (mBranchName.equalsIgnoreCase("retry")) {
                        // Empties the branch list and requests the branches again for the current
                        // bank.
                        mOpenSpinner = false;
                        mIfscCodeEditText.setEnabled(true);
                        mAccountNumberEditText.setEnabled(true);
                        mAccountHolderNameEditText.setEnabled(true);
                        if (mBankName == null || mBankName.trim().isEmpty() || mBankName.equalsIgnoreCase("select bank")) {
                            Toast.makeText(mContext, "Please select bank", Toast.LENGTH_LONG).show();
                        } else {
                            Logger.d("debuglogging", TAG + " : setBranchNameSpinner()"
                                    + " : onItemSelected()" + " : branch list cleared");
                            mBranchNamePosition = 0;
                            mBranchNamesList.clear();
                            getBranches(mBankName);
                        }
                    } else {
                        // A real branch clears the account fields and copies the branch into its
                        // text box. Setting the IFSC text to "" also makes the watcher set
                        // mIfscCode to "", so whenever a saved IFSC exists the check below differs
                        // and the IFSC is fetched.
                        mOpenSpinner = false;
                        mIfscCodeEditText.setEnabled(true);
                        mAccountNumberEditText.setEnabled(true);
                        mAccountHolderNameEditText.setEnabled(true);

                        mIfscCodeEditText.setText("");
                        mAccountNumberEditText.setText("");
                        mAccountHolderNameEditText.setText("");
                        mBranchNameEditText.setText(mBranchName);

                        if (!mBankName.equalsIgnoreCase(mSavedBankName) ||
                                !mBranchName.equalsIgnoreCase(mSavedBranchName) ||
                                !mIfscCode.equalsIgnoreCase(mSavedIfscCode)) {
                            if (mBankName == null || mBankName.trim().isEmpty() || mBankName.equalsIgnoreCase("select bank")) {
                                Toast.makeText(mContext, "Please select bank", Toast.LENGTH_LONG).show();
                            } else {
                                getIFSC(mBankName, mBranchName);
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * The dialog is shown before the request is built. Bank and branch become two path segments
     * with only spaces escaped, and any exception runs onGetIFSCFailed(null), which hides the
     * dialog again.
     */
    @Override
    public void getIFSC(String bank, String branch) {
        try {
            showProgressDialog("Getting IFSC Code...");
            String url = "https://api.techm.co.in/api/getbank/" + bank.replaceAll(" ", "%20")
                    + "/" + branch.replaceAll(" ", "%20");
            Logger.d("debuglogging", TAG + " : getIFSC()" + " : request url : " + url);
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).build();
            mIFSCAsync = new IFSCAsync(RefundFragment.this);
            mIFSCAsync.execute(request);
        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : getIFSC()" + " : exception : "
                    + e.toString());
            CrashReportManager.logException(TAG + " : getIFSC()" + "\n" + e.toString());
            onGetIFSCFailed(null);
        }
    }

    /**
     * A body that cannot be parsed counts as null and falls into the failure path. A success needs
     * status "Success" and a non-null IFSC value.
     */
    @Override
    public void onGetIFSCSuccess(Response response) {
        if (isAdded()) {
            hideProgressDialog();
            gson = new Gson();
            if (mProgressDialog != null) mProgressDialog.dismiss();
            try {
                mFetchedIFSCfromBranch = gson.fromJson(response.getBody().toString(), fetchIFSCfromBranch.class);
            } catch (Exception e) {
                CrashReportManager.logException(TAG + " : onGetIFSCSuccess()" + "\n" + e.toString());
                mFetchedIFSCfromBranch = null;
            }

            if (mFetchedIFSCfromBranch != null && mFetchedIFSCfromBranch.getStatus() != null && mFetchedIFSCfromBranch.getStatus().equalsIgnoreCase("Success")
                    && mFetchedIFSCfromBranch.getData() != null && mFetchedIFSCfromBranch.getData().getIFSC() != null) {
                Logger.d("debuglogging", TAG + " : onGetIFSCSuccess()"
                        + " : ifsc code : " + mFetchedIFSCfromBranch.getData().getIFSC());
                // setText runs the IFSC watcher, so mIfscCode is updated too; focus then moves to
                // the first account field still needing input.
                mIfscCodeEditText.setText(mFetchedIFSCfromBranch.getData().getIFSC());
                if (mAccountNumber.toString().isEmpty()) {
                    mAccountNumberEditText.requestFocus();
                } else {
                    mAccountHolderNameEditText.requestFocus();
                }
            } else {
                onGetIFSCFailed(null);
            }
        }
    }

    /**
     * Clears the IFSC and puts the cursor there so the user can type it by hand. A no-connection
     * toast appears only for a response with code 0; other failures are silent.
     */
    @Override
    public void onGetIFSCFailed(Response response) {
        if (isAdded()) {
            hideProgressDialog();
            mIfscCode = "";
            if (response != null) {
                Logger.d("debuglogging", TAG + " : onGetIFSCFailed()"
                        + " : response code : " + response.getResponseCode());
                if (response.getResponseCode() == 0) {
                    Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
            mIfscCodeEditText.setText("");
            mIfscCodeEditText.requestFocus();
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, leaving its message in
     * mErrorMessage and usually focusing the offending box. Bank fields are checked only in
     * BankFormActivity, or in the return-products flow when bank info is required and the type is
     * "refund"; any other host passes with no bank checks.
     */
    private boolean isValid() {

        if (getActivity() instanceof ReturnProductsDetailActivity) {
            if (mRefundType == null || mRefundType.trim().isEmpty()) {
                mErrorMessage = "Please Select Refund Method";
                return false;
            }
        }

        // The branch, account number and holder name are read from the text boxes, while bank name
        // and IFSC come from the fields kept up to date by the listeners.
        if ((getActivity() instanceof BankFormActivity)
                ||
                (getActivity() instanceof ReturnProductsDetailActivity && mRequireBankInfo && mRefundType.equalsIgnoreCase("refund"))) {

            if (mBankName == null || mBankName.trim().isEmpty() || mBankName.equalsIgnoreCase("select bank")) {
                mErrorMessage = "Bank name is mandatory";
                return false;
            }

            if (mBranchNameEditText.getText() == null
                    || mBranchNameEditText.getText().toString() == null
                    || mBranchNameEditText.getText().toString().trim().isEmpty()) {
                mErrorMessage = "Branch name is mandatory";
                return false;
            }

            if (mIfscCode == null || mIfscCode.trim().isEmpty()) {
                mErrorMessage = "IFSC code is mandatory";
                mIfscCodeEditText.requestFocus();
                return false;
            } else {
                // validIfsc sets its own message and focus when it fails.
                if (!validIfsc(mIfscCode)) {
                    return false;
                }
            }

            if (mAccountNumberEditText.getText() == null
                    || mAccountNumberEditText.getText().toString() == null
                    || mAccountNumberEditText.getText().toString().trim().isEmpty()) {
                mErrorMessage = "Account number is mandatory";
                mAccountNumberEditText.requestFocus();
                return false;
            }

            if (mAccountHolderNameEditText.getText() == null
                    || mAccountHolderNameEditText.getText().toString() == null
                    || mAccountHolderNameEditText.getText().toString().trim().isEmpty()) {
                mErrorMessage = "Account holder's name is mandatory";
                mAccountHolderNameEditText.requestFocus();
                return false;
            }

            // The length check runs last, after every field is known to be non-empty.
            if (!validAccountNumber(mAccountNumberEditText.getText().toString().trim())) {
                return false;
            }

        }

        // On success, the branch typed in the text box becomes the current branch name.
        if (mBranchNameEditText.getText() != null
                && !mBranchNameEditText.getText().toString().trim().isEmpty()) {
            // The branch typed or filled in is stored as is, untrimmed, and becomes the value
            // verified and compared with the saved one.
            mBranchName = mBranchNameEditText.getText().toString();
        }

        // Cleared so a later failure with no specific message falls back to the generic toast.
        mErrorMessage = "";
        return true;
    }

    /**
     * Three rules in order: exactly 11 characters, ASCII letters and digits only, and letters in
     * the first four positions. For example "ABCD0123456" passes, while "AB120123456" fails on its
     * third character. The regex and character checks read mIfscCode, which is the same value
     * isValid passes in.
     */
    private boolean validIfsc(String ifscCode) {
        if (ifscCode.length() < 11 || ifscCode.length() > 11) {
            mErrorMessage = "IFSC code must be 11 digits";
            mIfscCodeEditText.requestFocus();
            return false;
        }

        if (!StringUtils.regexValidation(mIfscCode, "^[a-zA-Z0-9]*$")) {
            mErrorMessage = "IFSC code can have only alphabets and numbers";
            mIfscCodeEditText.requestFocus();
            return false;
        }

        for (int i = 0; i < 4; i++) {
            Character character = mIfscCode.charAt(i);
            if (!Character.isLetter(character)) {
                mErrorMessage = "First 4 character of IFSC code should be alphabets";
                mIfscCodeEditText.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * A zero expected length accepts any number. Otherwise the length is re-read from the first
     * details entry whose name matches the selected bank, ignoring case, and the number must have
     * exactly that many characters; for example, 11 digits when 12 are expected gives "Account
     * Number must be 12 Digits".
     */
    private boolean validAccountNumber(String accountNumber) {
        if (mAccountNumberLength == 0) {
            return true;
        }

        if (mBankDetaisList != null && mBankDetaisList.size() > 0) {
            BankDetail bankDetail = mBankDetaisList.get(0);
            for (BankDetail detail : mBankDetaisList) {
                if (detail.getBankName().equalsIgnoreCase(mBankName)) {
                    mAccountNumberLength = detail.getAccountNoLength();
                    break;
                }
            }
        }

        if (accountNumber.length() != mAccountNumberLength) {
            mErrorMessage = "Account Number must be " + mAccountNumberLength + " Digits";
            mAccountNumberEditText.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * False in the return-products flow unless bank info is required and the type is "refund".
     * Otherwise true as soon as one field differs from its saved copy, using case-sensitive
     * comparison. isValid runs first, so mBranchName already holds the text box value.
     */
    private boolean shouldVerifyBankDetails() {

        if ((getActivity() instanceof ReturnProductsDetailActivity) && (!mRequireBankInfo || !mRefundType.equalsIgnoreCase("refund"))) {
            return false;
        }

        if (!mBankName.equals(mSavedBankName)) {
            return true;
        }

        if (!mBranchName.equals(mSavedBranchName)) {
            return true;
        }

        if (!mIfscCode.equals(mSavedIfscCode)) {
            return true;
        }

        // The holder name is refreshed from its text box here, because no text watcher keeps it
        // current.
        mAccountHolderName = mAccountHolderNameEditText.getText().toString().trim();
        if (!mAccountHolderName.equals(mSavedAccountHolderName)) {
            return true;
        }

        if (!mAccountNumber.equals(mSavedAccountNumber)) {
            return true;
        }

        return false;
    }

    /**
     * Rereads the IFSC, holder name and account number from their text boxes (trimmed) and sends
     * them with the bank and branch under "bank_details". It uses PUT when the server already
     * holds details and POST when it does not. If building the request throws, the error is only
     * logged and no dialog is shown.
     */
    @Override
    public void verifyBankDetails() {
        try {
            JSONObject bankDetailsObject = new JSONObject();
            bankDetailsObject.put("bank_name", mBankName);
            bankDetailsObject.put("branch", mBranchName);
            mIfscCode = mIfscCodeEditText.getText().toString().trim();
            bankDetailsObject.put("ifsc_code", mIfscCode);
            mAccountHolderName = mAccountHolderNameEditText.getText().toString().trim();
            bankDetailsObject.put("account_holder_name", mAccountHolderName);
            mAccountNumber = mAccountNumberEditText.getText().toString().trim();
            bankDetailsObject.put("account_number", mAccountNumber);

            JSONObject mBankDetailsJsonObject = new JSONObject();
            mBankDetailsJsonObject.put("bank_details", bankDetailsObject);

            final HashMap<String, String> headers = new HashMap<>();
            JSONObject jsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse());
            JSONObject headersJsonObject = jsonObject.getJSONObject("mHeaders");
            headers.put("Token", getString(R.string.token));
            headers.put("access-token", headersJsonObject.getJSONArray("access-token").get(0).toString());
            headers.put("client", headersJsonObject.getJSONArray("client").get(0).toString());
            headers.put("token-type", headersJsonObject.getJSONArray("token-type").get(0).toString());
            headers.put("uid", headersJsonObject.getJSONArray("uid").get(0).toString());
            headers.put("Device-ID", NetworkUtil.getDeviceId(mContext));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);

            Request request;
            if (mIsUserBankDetailPresent) {
                Logger.d("debuglogging", TAG + " : verifyBankDetails()"
                        + " : request type : PUT");
                request = new Request.RequestBuilder("https://api.shop.example/api/v1/user/bank_detail", Request.RequestTypeEnum.PUT).
                        setHeaders(headers).
                        setBodyJson(mBankDetailsJsonObject).
                        build();
            } else {
                Logger.d("debuglogging", TAG + " : verifyBankDetails()"
                        + " : request type : POST");
                request = new Request.RequestBuilder("https://api.shop.example/api/v1/user/bank_detail", Request.RequestTypeEnum.POST).
                        setHeaders(headers).
                        setBodyJson(mBankDetailsJsonObject).
                        build();
            }

            mBankDetailsVerificationAsync = new BankDetailsVerificationAsync(RefundFragment.this);
            mBankDetailsVerificationAsync.execute(request);

            showProgressDialog("Verifying Bank Details...");
        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : verifyBankDetails()"
                    + " : exception : " + e.toString());
            CrashReportManager.logException(TAG + " : verifyBankDetails()"
                    + "\n" + e.toString());
        }

    }

    @Override
    public void onBankDetailsVerified(Response response) {

        if (isAdded()) {
            hideProgressDialog();
            if (response != null) {
                int responseCode = response.getResponseCode();
                Logger.d("debuglogging", TAG + " : onBankDetailsVerified()" + " : response code : "
                        + response.getResponseCode() + ", response : " + response.getBody());
                // 200 promotes the live values to the saved copies before startReturn, because the
                // return bodies send only the saved copies.
                if (responseCode == 200) {
                    mSavedBankName = mBankName;
                    mSavedBranchName = mBranchName;
                    mSavedIfscCode = mIfscCode;
                    mSavedAccountHolderName = mAccountHolderName;
                    mSavedAccountNumber = mAccountNumber;
                    startReturn();
                } else if (responseCode == 0) {
                    Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
                } else if (responseCode == 204) {
                    mIsUserBankDetailPresent = false; // mark User does not have exsisting bank details. so do a POST request to add bank details.
                    // Resends at once, now as a POST because the flag above was cleared.
                    verifyBankDetails();
                } else if (responseCode == 401) {
                    Toast.makeText(mContext, "Invalid Token", Toast.LENGTH_LONG).show();
                } else if (responseCode == 400) {
                    Toast.makeText(mContext, "Order not Found", Toast.LENGTH_LONG).show();
                } else if (responseCode == 422) {
                    // Uses the server's "error" text when the body parses and has one; otherwise
                    // the default text is shown.
                    String errorMessage = "Invalid bank details";
                    if (response.getBody() != null && !response.getBody().trim().isEmpty()) {
                        try {
                            gson = new Gson();
                            com.synera.android.models.errors.Error error = gson.fromJson(response.getBody(),
                                    com.synera.android.models.errors.Error.class);
                            if (error != null && error.getError() != null && !error.getError().trim().isEmpty()) {
                                errorMessage = error.getError();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            CrashReportManager.logException(TAG + " : onBankDetailsVerified()" + " : response code : "
                                    + "422" + "\n" + ex.toString());
                        }

                        Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                    }
                } else if (responseCode == 500) {
                    Toast.makeText(mContext, "Internal server error, please try again later", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "Some error occurred, please try again later", Toast.LENGTH_LONG).show();
                }
            } else {
                Logger.d("debuglogging", TAG + " : onBankDetailsVerified()" + " : response : null");
                Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the body for the host: product return data in the return-products flow, bank fields
     * only elsewhere. It then sends a POST for a new return or a PUT for a pending one. A JSON
     * error hides the dialog and only logs.
     */
    private void startReturn() {
        try {
            showProgressDialog("Please wait, Creating Return...");

            if (getActivity() instanceof ReturnProductsDetailActivity) {
                createProductsReturnObject();
            } else {
                createBankDetailsReturnObject();
            }
            Logger.d("debuglogging", TAG + " : startReturn()" + " : return object : "
                    + mReturnObject.toString());

            int methodType;
            if (getActivity() instanceof ReturnProductsDetailActivity) {
                methodType = com.android.volley.Request.Method.POST;
            } else {
                methodType = com.android.volley.Request.Method.PUT;
            }

            submitReturn(methodType);
        } catch (JSONException e) {
            CrashReportManager.logException(TAG + " : startReturn()"
                    + "\n" + e.toString());
            Logger.d("debuglogging", TAG + " : startReturn()"
                    + " : json exception : " + e.toString());
            hideProgressDialog();
        }
    }

    /**
     * Number of line items carrying an image, counted while building the body and used to scale
     * the request timeout.
     */
    private int mNumberOfImages = 0;

    /**
     * Requires at least one selected product, since the reason is taken from the first one. The
     * last non-empty return comment becomes the notes. Bank fields are added only for refund
     * returns. Items are grouped by designer into two arrays: one with line item ids only, one
     * with full line item objects.
     */
    private void createProductsReturnObject() throws JSONException {

        mNumberOfImages = 0;

        ReturnProductsDetailActivity activity = ((ReturnProductsDetailActivity) getActivity());
        mSelectedReturnableProducts = ReturnProductsDetailActivity.getSelectedReturnableProductsList();
        mReturnObject = new JSONObject();
        Set<String> designerIds = new HashSet<>();
        String notes = "";

        // Collecting the distinct designer ids and the last non-empty return comment
        for (LineItem lineItem : mSelectedReturnableProducts) {
            // A HashSet removes duplicate designer ids, but its iteration order is not fixed, so
            // the order of designer groups in both arrays may vary.
            designerIds.add(lineItem.getDesignerId());
            if (lineItem.getReturnComment() != null && !lineItem.getReturnComment().trim().isEmpty()) {
                notes = lineItem.getReturnComment();
            }
        }

        Logger.d("debuglogging", TAG + " : startReturn()" + " : designer ids : "
                + designerIds.toString());

        JSONObject returnFieldsObject = new JSONObject();
        returnFieldsObject.put("notes", notes);
        returnFieldsObject.put("reason", mSelectedReturnableProducts.get(0).getReturnReason());
        returnFieldsObject.put("order_id", mOrderId);

        if (mRefundType.trim().equalsIgnoreCase("refund")) {
            // Sends the saved copies, which a 200 verification has just updated, or which already
            // match the input when no verification was needed.
            returnFieldsObject.put("bank_name", mSavedBankName);
            returnFieldsObject.put("branch", mSavedBranchName);
            returnFieldsObject.put("ifsc_code", mSavedIfscCode);
            returnFieldsObject.put("account_holder_name", mSavedAccountHolderName);
            returnFieldsObject.put("account_number", mSavedAccountNumber);
        }

        // Return's Return Designer Orders Attributes for returnFieldsObject
        // One / more Objects of Return Designer Order are added to the return's rdo attributes object
        JSONArray rdoArray = new JSONArray();
        // Builds one group per designer, each listing the ids of that designer's line items; for
        // example L1 (D1), L2 (D2) and L3 (D1) give {D1: [L1, L3]} and {D2: [L2]}.
        int i = 0;
        for (String designerId : designerIds) {
            JSONObject designerOrderObject = new JSONObject();
            designerOrderObject.put("designer_id", designerId);
            JSONArray lineItemArray = new JSONArray();
            int k = 0;
            for (LineItem lineItem : mSelectedReturnableProducts) {
                if (designerId.equals(lineItem.getDesignerId())) {
                    lineItemArray.put(k++, lineItem.getLineItemId());
                }
            }
            designerOrderObject.put("line_item_ids", lineItemArray);
            rdoArray.put(i++, designerOrderObject);
        }
        returnFieldsObject.put("return_designer_orders_attributes", rdoArray);

        // Return Designer Order
        JSONObject returnDesignerOrderObject = new JSONObject();

        // One / more Objects of Return Designer Order are added to the return_designer_order object
        JSONArray rdoArray2 = new JSONArray();
        // Repeats the designer grouping, this time with the id, design, quantity and reason of
        // each line item, plus its image when it has one.
        int i2 = 0;
        for (String designerId : designerIds) {
            JSONObject rdoObject = new JSONObject();
            rdoObject.put("designer_id", designerId);
            JSONArray lineItemArray = new JSONArray();
            int k = 0;
            for (LineItem lineItem : mSelectedReturnableProducts) {
                if (designerId.equals(lineItem.getDesignerId())) {
                    JSONObject lineItemObject = new JSONObject();
                    lineItemObject.put("id", lineItem.getLineItemId());
                    lineItemObject.put("design_id", lineItem.getDesignId());
                    lineItemObject.put("return_quantity", lineItem.getReturnQuantity());
                    lineItemObject.put("return_reason", lineItem.getReturnReason());
                    // An image is attached only when both its content and its filename are
                    // non-empty; each one attached raises the timeout by 15 seconds.
                    if (lineItem.getReturnImage() != null
                            && lineItem.getReturnImage().getContent() != null
                            && !lineItem.getReturnImage().getContent().isEmpty()
                            && !lineItem.getReturnImage().getFilename().isEmpty()) {
                        JSONObject imageObject = new JSONObject();
                        Logger.d("debuglogging", TAG + " : startReturn()" + " : filename : "
                                + lineItem.getReturnImage().getFilename());
                        imageObject.put("filename", lineItem.getReturnImage().getFilename());
                        imageObject.put("content", lineItem.getReturnImage().getContent());
                        imageObject.put("content_type", lineItem.getReturnImage().getContent_type());
                        lineItemObject.put("return_image", imageObject);
                        mNumberOfImages++;
                    }
                    lineItemArray.put(k++, lineItemObject);
                }
            }
            rdoObject.put("line_items_attributes", lineItemArray);
            rdoArray2.put(i2++, rdoObject);
        }
        // The chosen refund type goes with the per-designer line items.
        returnDesignerOrderObject.put("return_type", mRefundType);
        returnDesignerOrderObject.put("rdo_attributes", rdoArray2);

        // final return object to be sent as body object for create new returns request
        mReturnObject.put("return", returnFieldsObject);
        // Both top-level objects make up the body sent by submitReturn.
        mReturnObject.put("return_designer_order", returnDesignerOrderObject);
    }

    /**
     * Pending returns only update bank details, so the body holds just the five saved bank fields
     * under "return".
     */
    private void createBankDetailsReturnObject() throws JSONException {

        mReturnObject = new JSONObject();

        JSONObject returnFieldsObject = new JSONObject();
        returnFieldsObject.put("bank_name", mSavedBankName);
        returnFieldsObject.put("branch", mSavedBranchName);
        returnFieldsObject.put("ifsc_code", mSavedIfscCode);
        returnFieldsObject.put("account_holder_name", mSavedAccountHolderName);
        returnFieldsObject.put("account_number", mSavedAccountNumber);

        mReturnObject.put("return", returnFieldsObject);
    }

    /**
     * New returns go to the returns collection and pending ones to the entry for mReturnId. Both
     * Volley listeners hide the dialog before handing off to the success or failure handler.
     */
    private void submitReturn(int method) {

        final String url;

        if (getActivity() instanceof ReturnProductsDetailActivity) {
            url = NetworkUtil.getRequestUrl("user/returns");
        } else {
            url = NetworkUtil.getRequestUrl("user/returns/" + mReturnId);
        }
        mReturnStartTime = System.currentTimeMillis();
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method,
                url,
                mReturnObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Logger.d("debuglogging", TAG + " : startReturn()" + " : response : "
                                + jsonObject.toString());
                        hideProgressDialog();
                        onReturnSuccess(url, jsonObject);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideProgressDialog();
                        onReturnFailed(url, volleyError);
                    }
                }
        ) {
            @Override
            protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            // Passing some request headers
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when Volley sends the request. A staging test flag switches
                // the token resource. If the login response cannot be parsed, only Device-ID and
                // Token are sent.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
                if (sharedPreferencesManager.getStagingApkTest()) {
                    headers.put("Token", getString(R.string.staging_token));
                } else {
                    headers.put("Token", getString(R.string.token));
                }
                try {
                    JSONObject jsonObject = new JSONObject(sharedPreferencesManager.getLoginResponse());
                    JSONObject headersJsonObject = jsonObject.getJSONObject("mHeaders");
                    headers.put("access-token", headersJsonObject.getJSONArray("access-token").get(0).toString());
                    headers.put("client", headersJsonObject.getJSONArray("client").get(0).toString());
                    headers.put("token-type", headersJsonObject.getJSONArray("token-type").get(0).toString());
                    headers.put("uid", headersJsonObject.getJSONArray("uid").get(0).toString());
                    headers.put("app_source", NetworkUtil.getSource());
                    headers.put("app_version", NetworkUtil.getAppVersion());
                    headers.put("Sub-App", EventManager.SUB_APP);
                } catch (Exception e) {
                    CrashReportManager.logException(TAG + " : submitReturn()"
                            + "\n" + e.toString());
                }

                Logger.d("debuglogging", TAG + " : startReturn()"
                        + " : request headers : " + headers.keySet());
                return headers;
            }
        };

        // At least one image slot, so the timeout is never zero.
        if (mNumberOfImages <= 0) {
            mNumberOfImages = 1;
        }
        // Setting timeout for the request
        int timeOutPeriod = mNumberOfImages * 15000;
        // 15 seconds per image with no retries and a backoff multiplier of 1.0; for example, 3
        // images give 45000 ms and no images give 15000 ms.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeOutPeriod, 0, 1.0f);
        jsonObjectRequest.setRetryPolicy(retryPolicy);

        Logger.d("debuglogging", TAG + " : startReturn()" + " : request url : "
                + url);
        Logger.d("debuglogging", TAG + " : startReturn()" + " : request body : "
                + mReturnObject.toString());
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The end time is recorded even after detach. While attached, the reply is tagged and the next
     * screen is chosen by host: the return success screen, the bank form's own redirect, or the
     * pending returns list.
     */
    private void onReturnSuccess(String requestUrl, JSONObject jsonObject) {
        Logger.d("debuglogging", TAG + " : onReturnSuccess()");
        mReturnEndTime = System.currentTimeMillis();
        if (isAdded()) {
            gson = new Gson();
            tagReturnSuccess(requestUrl, 200, jsonObject.toString());
            if (getActivity() instanceof ReturnProductsDetailActivity) {
                goToReturnSuccess(jsonObject);
            } else if (getActivity() instanceof BankFormActivity) {
                ((BankFormActivity) getActivity()).redirectUser();
            } else {
                goToPendingReturns();
            }
        }
    }

    /**
     * Status 0 means Volley had no network response and is reported as no connection. 401, 400 and
     * 500 have fixed texts. 422 decodes the body as UTF-8 and uses its "error" text when present;
     * other codes keep the generic message.
     */
    private void onReturnFailed(String requestUrl, VolleyError volleyError) {
        if (isAdded()) {
            mReturnEndTime = System.currentTimeMillis();
            int statusCode = 0;
            try {
                if (volleyError != null && volleyError.networkResponse != null)
                    statusCode = volleyError.networkResponse.statusCode;
            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(TAG + " : onReturnFailed()"
                        + " : Status code null from Volley\n" + e.toString());
            }

            Logger.d("debuglogging", TAG + " : onReturnFailed()" + " : response code : "
                    + statusCode);

            String errorMessage = "Some error occurred, please try again later";
            // Checked first because a missing network response leaves the status at its initial 0.
            if (statusCode == 0) {
                errorMessage = "No Internet Connection";
            } else if (statusCode == 401) {
                errorMessage = "Token Invalid";
            } else if (statusCode == 400) {
                errorMessage = "Order not Found";
            } else if (statusCode == 422) {
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    try {
                        String responseBody = new String(volleyError.networkResponse.data, "UTF-8");
                        gson = new Gson();
                        com.synera.android.models.errors.Error error = gson.fromJson(responseBody,
                                com.synera.android.models.errors.Error.class);
                        if (error != null && error.getError() != null && !error.getError().trim().isEmpty()) {
                            errorMessage = error.getError();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        CrashReportManager.logException(TAG + " : onRequestUpdateFailed()"
                                + " : response code : " + "422" + "\n" + e.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashReportManager.logException(TAG + " : onRequestUpdateFailed()"
                                + " : response code : " + "422" + "\n" + e.toString());
                    }
                }
            } else if (statusCode == 500) {
                errorMessage = getActivity().getResources().getString(R.string.internal_server_error) + ", please try again later";
            }
            Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();

            // The toast text, not the raw body, is sent as the Response property.
            tagReturnFailed(requestUrl, statusCode, errorMessage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Analytics event for a created or updated return, with the refund type, both ids and the
     * elapsed milliseconds.
     */
    private void tagReturnSuccess(String requestUrl, int responseCode, String response) {
        HashMap<String, String> eventProperties = new HashMap<String, String>();
        eventProperties.put("Event State", "Success");
        eventProperties.put("Email Id", NewEventManager.getEmailId());
        eventProperties.put("Source", mSource);
        eventProperties.put("Request URL", requestUrl);
        eventProperties.put("Response Code", String.valueOf(responseCode));
        eventProperties.put("Response", response);
        eventProperties.put("Refund Type", mRefundType);
        eventProperties.put("Return Id", mReturnId);
        eventProperties.put("Order ID", mOrderId);
        eventProperties.put("Number of milliseconds Taken", String.valueOf((mReturnEndTime - mReturnStartTime)));
        NewEventManager.tagNewEvent("Return Products", eventProperties);
    }

    /**
     * Failure counterpart of tagReturnSuccess, with the same property names and "Failure" as the
     * state.
     */
    private void tagReturnFailed(String requestUrl, int responseCode, String response) {
        HashMap<String, String> eventProperties = new HashMap<String, String>();
        eventProperties.put("Event State", "Failure");
        eventProperties.put("Email Id", NewEventManager.getEmailId());
        eventProperties.put("Source", mSource);
        eventProperties.put("Request URL", requestUrl);
        eventProperties.put("Response Code", String.valueOf(responseCode));
        eventProperties.put("Response", response);
        eventProperties.put("Refund Type", mRefundType);
        eventProperties.put("Return Id", mReturnId);
        eventProperties.put("Order ID", mOrderId);
        eventProperties.put("Number of milliseconds Taken", String.valueOf((mReturnEndTime - mReturnStartTime)));
        NewEventManager.tagNewEvent("Return Products", eventProperties);
    }

    /**
     * Opens the success screen with CLEAR_TOP and SINGLE_TOP. The parsed ReturnSuccess is attached
     * when parsing works; on a parse error the screen still opens without it. The current activity
     * is then finished.
     */
    private void goToReturnSuccess(JSONObject jsonObject) {
        Intent intent = new Intent(getActivity(), ReturnSuccessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Data Populating Return Success Object while redirecting user to Return Success Screen
        if (jsonObject != null) {
            Logger.d("debuglogging", TAG + " : onReturnSuccess()" + " : response : "
                    + jsonObject.toString());
            try {
                gson = new Gson();
                mReturnSuccess = gson.fromJson(jsonObject.toString(), ReturnSuccess.class);
                intent.putExtra("Return Success", mReturnSuccess);
            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : onReturnSuccess()" + " : exception : "
                        + e.toString());
                CrashReportManager.logException(TAG + " : goToReturnSuccess()"
                        + " : unable to read volley response\n" + e.toString());
            }
        } else {
            Logger.d("debuglogging", TAG + " : onReturnSuccess()" + " : response : null");
        }

        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Opens the orders screen with target "pending_returns" and the same flags, then finishes the
     * current activity.
     */
    private void goToPendingReturns() {
        Intent intent = new Intent(getActivity(), OrdersActivity.class);
        intent.putExtra("target", "pending_returns");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}
