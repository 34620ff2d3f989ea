/*
 * Collects a refund method and, when needed, the customer's bank account details, then either
 * creates a product return or updates the bank details on an existing return. The host activity
 * picks the mode: under ReturnProductsDetailActivity it shows refund-type radio buttons with
 * Prev/Next and Next posts a new return built from the selected line items; under any other host
 * it shows only the bank form, and Submit sends a PUT with the confirmed bank fields to the return
 * whose id came in the arguments. Bank data arrives through a chain of async loaders whose
 * callbacks this fragment implements: the user's stored bank record first, the full bank list when
 * none is stored, then branches for a chosen bank, then the IFSC code for a chosen branch. Edited
 * details are sent for verification first, and only a 200 reply copies them into the mSaved*
 * fields that every return payload is built from. Each loader callback checks isAdded() before
 * touching views.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.synera.android.Utils.Utils;
import com.synera.android.adapters.CustomAutoCompleteAdapter;
import com.synera.android.async.BankDetailsVerificationAsync;
import com.synera.android.async.BankListAsync;
import com.synera.android.async.IFSCAsync;
import com.synera.android.async.UserBankListAsync;
import com.synera.android.async.wallet.BranchesAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.OrderReturns.Errors;
import com.synera.android.models.OrderReturns.ReturnSuccess;
import com.synera.android.models.banks.BankDetail;
import com.synera.android.models.banks.BanksList;
import com.synera.android.models.banks.BranchesList;
import com.synera.android.models.banks.UserBankDetails;
import com.synera.android.models.banks.fetchIFSCfromBranch;
import com.synera.android.models.orders.LineItem;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BankFormActivity;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.ReturnProductsDetailActivity;
import com.synera.android.ui.activities.ReturnSuccessActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundTypeSelectionFragment extends Fragment implements UserBankListAsync.UserBankDetailsLoader,
        BankListAsync.BankListLoader, BranchesAsync.BranchesLoader, IFSCAsync.IFSCLoader, BankDetailsVerificationAsync.BankDetailsVerifier {

    private final String TAG = RefundTypeSelectionFragment.class.getSimpleName();
    /**
     * Set in onAttach before anything else runs, because onCreate builds the preferences manager
     * from it and later callbacks use it for toasts, the progress dialog and the network checks.
     */
    private Context mContext;
    private SharedPreferencesManager mSharedPreferencesManager;
    private View mProgressIndicatorView;
    private View mView;
    private LinearLayout mRefundTypesLayout;
    private RadioGroup mRefundTypeRadioGroup;
    private RippleView mPrevRippleView, mNextRippleView, mSubmitRippleView;
    private LinearLayout mPrevNextLayout, mSubmitLayout;
    private ScrollView mBankDetailsScrollView;
    private LinearLayout mBankDetailsLayout;
    private RelativeLayout mBankNameSpinnerLayout, mBranchNameSpinnerLayout;
    private AutoCompleteTextView mBankNameAutoCompleteTextView, mBranchNameAutoCompleteTextView;
    private TextInputLayout mIfscCodeTextInputLayout;
    private EditText mIfscCodeEditText;
    private TextInputLayout mAccountNumberTextInputLayout;
    private EditText mAccountNumberEditText;
    private EditText mAccountHolderNameEditText;
    private ProgressDialog mProgressDialog;
    private View mKeyboardHackFooterView;
    /**
     * Both focus flags are written only by the focus listeners on the account number and IFSC
     * fields and read by the keyboard visibility listener to decide which field to scroll to and
     * focus again.
     */
    private boolean mIsAccountNumberEditTextFocus = false;
    private boolean mIsIfscCodeEditTextFocus = false;
    /**
     * Live values of the form. Bank, branch, IFSC and account number are kept current by text
     * watchers; the account holder name has no watcher and is only set from restored state, from
     * the fetched record, or by reading the field in verifyBankDetails.
     */
    private String mBankName = "";
    private String mPrevBankName = "";
    private String mBranchName = "";
    private String mAccountHolderName = "";
    private String mAccountNumber = "";
    private String mIfscCode = "";
    /**
     * Index into both mBankNamesList and mBankDetaisList, set when a dropdown item is clicked; the
     * bank watcher compares it with indexOf of the typed text to tell whether the text still names
     * the clicked bank.
     */
    private int mBankNamePosition = 0;
    private int mBranchNamePosition = 0;
    /**
     * mBankNamesList and mBankDetaisList are parallel: onBankListSuccess appends to both in the
     * same step, so index i gives a bank's name in one and its details, including the expected
     * account number length, in the other.
     */
    private ArrayList<String> mBankNamesList;
    private ArrayList<BankDetail> mBankDetaisList;
    private ArrayList<String> mBranchNamesList;

    /**
     * Last bank details the server confirmed, either from the fetched stored record or from a
     * verification that answered 200. shouldVerifyBankDetails compares the live fields with these,
     * and both payload builders send these values rather than the live ones.
     */
    private String mSavedBankName = "";
    private String mSavedBranchName = "";
    private String mSavedIfscCode = "";
    private String mSavedAccountHolderName = "";
    private String mSavedAccountNumber = "";

    /**
     * Comes from the arguments only under the product-return host; each radio button's id equals
     * its index here, so the checked id indexes this array directly.
     */
    private String[] mRefundTypes;
    private boolean mRequireBankInfo;
    private String mRefundType = "";
    private String mOrderId = "";
    private String mReturnId = "";
    private Gson gson;
    private UserBankDetails mUserBankDetails;
    private UserBankListAsync mUserBankListAsync;
    private BanksList mBankList;
    private BranchesList mBranchesList;
    private BankListAsync mBankListAsync;
    private BranchesAsync mBranchesAsync;
    private IFSCAsync mIFSCAsync;
    private fetchIFSCfromBranch mFetchedIFSCfromBranch;
    private ArrayList<LineItem> mSelectedReturnableProducts;
    private JSONObject mReturnObject;
    private ReturnSuccess mReturnSuccess;
    private String mErrorMessage = "";
    private BankDetailsVerificationAsync mBankDetailsVerificationAsync;
    /**
     * Expected number of account digits. Zero means unknown: the hint shows a plain label, the
     * input filter allows up to 100 characters and validAccountNumber skips the length check.
     */
    private int mAccountNumberLength = 0;
    private Snackbar snackbar;
    /**
     * True once the stored-record request succeeds or answers 204; the timeout and null failures
     * set it false. It decides whether choosing the refund option fetches again and whether
     * onResume shows the retry snackbar.
     */
    private boolean mIsUserBankDetailFetched = false;
    /**
     * Set only when the server returned a stored bank record; verifyBankDetails uses it to choose
     * PUT (update the existing record) over POST (create one).
     */
    private boolean mIsUserBankDetailPresent = false;

    private boolean mShouldLoadBranches = true;
    private boolean mShouldLoadIfscCode = true;
    private boolean mShouldDisableAccountNumberMaxCounter = true;
    private boolean mShouldVerifyBankDetails = true;
    private boolean mShowBankListLoadFailToast = false;
    private boolean mOpenSpinner = false;

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        super.onCreate(savedInstanceState);
        // Needs mContext, which onAttach has already stored because the fragment is attached
        // before onCreate runs.
        mSharedPreferencesManager = new SharedPreferencesManager(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_refund_type_selection, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments bundle is required. The product-return host passes the refund types and
        // order id, other hosts pass the return id; mRefundTypes stays null for other hosts, which
        // initRefundTypes allows because it only loops over it under the product-return host.
        if (getActivity() instanceof ReturnProductsDetailActivity) {
            mRefundTypes = getArguments().getStringArray("Refund Types");
            mOrderId = getArguments().getString("Order ID");
        } else {
            mReturnId = getArguments().getString("Return Id");
        }

        mRequireBankInfo = getArguments().getBoolean("Require Bank Info");

        // Fresh empty lists are made before initViews because getSavedBankDetails may swap them
        // for the lists kept by the host activity and the adapters and watchers read them from the
        // first keystroke.
        mBankNamesList = new ArrayList<>();
        mBankDetaisList = new ArrayList<>();
        mBranchNamesList = new ArrayList<>();

        initViews();
    }

    @Override
    public void onResume() {

        // The retry snackbar returns on resume only while the bank section is visible and the
        // stored record has not been fetched. mBankDetailsLayout is only looked up under the
        // product-return host, so for other hosts it stays null and this path just hides the
        // snackbar.
        if (!mIsUserBankDetailFetched && mBankDetailsLayout != null && mBankDetailsLayout.getVisibility() == View.VISIBLE) {
            if (!Utils.isNetworkAvailable(mContext)) {
                showSnackbar("No Internet");
            } else {
                showSnackbar("Failed to fetch data");
            }
        } else {
            hideSnackbar();
        }

        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Paging visibility matters only under the product-return host, where this form is one
        // page of several; leaving the page hides the snackbar so it does not cover the other
        // pages.
        if (getActivity() instanceof ReturnProductsDetailActivity) {
            if (isVisibleToUser) {
                if (!mIsUserBankDetailFetched && mBankDetailsLayout.getVisibility() == View.VISIBLE) {
                    showSnackbar("No Internet");
                } else {
                    hideSnackbar();
                }
            } else {
                hideSnackbar();
            }
            super.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Order matters: initBottomLayout finds the scroll view before initRefundTypes calls check(0),
     * whose listener scrolls it; getSavedBankDetails restores state before initBankDetails writes
     * it into the views; any fetch started by initRefundTypes reports back later through an async
     * task, by which time initBankDetails has bound the views.
     */
    private void initViews() {
        setupUI(mView);
        initProgressDialog();
        initBottomLayout();
        getSavedBankDetails();
        initRefundTypes();
        initBankDetails();
    }

    /**
     * Walks the whole view tree. Every view that is not an EditText gets a touch listener that
     * hides the keyboard and returns false, so the touch is still delivered normally;
     * AutoCompleteTextView is an EditText, so the bank and branch pickers are skipped and keep
     * their own touch listeners.
     */
    private void setupUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    private void initRefundTypes() {
        mRefundTypesLayout = (LinearLayout) mView.findViewById(R.id.refund_types_layout);
        if (getActivity() instanceof ReturnProductsDetailActivity) {
            mRefundTypesLayout.setVisibility(View.VISIBLE);
            mRefundTypeRadioGroup = (RadioGroup) mView.findViewById(R.id.refundTypeRadioGroup);

            // One LayoutParams object with a 50 px bottom margin is shared by every generated
            // radio button.
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(getActivity().getBaseContext(), null);
            layoutParams.setMargins(0, 0, 0, 50);

            mBankDetailsLayout = (LinearLayout) mView.findViewById(R.id.bankDetailsLayout);

            int index = 0;
            // One radio button per refund type, in array order; the id is the index so
            // onCheckedChanged can map checkedId back to mRefundTypes. With types {"refund",
            // "store credit"}, ids are 0 and 1.
            for (String refundType : mRefundTypes) {
                AppCompatRadioButton button = new AppCompatRadioButton(getActivity());
                button.setText(refundType);
                button.setId(index);
                button.setLayoutParams(layoutParams);
                mRefundTypeRadioGroup.addView(button);
                index++;
            }

            mRefundTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    Logger.d("debuglogging", TAG + " : initRefundTypes() : onCheckedChanged() : checkedId : " + checkedId);
                    mRefundType = mRefundTypes[checkedId];
                    // The bank section is shown only for the type named "refund" (any case) when
                    // the arguments require bank info; the stored record is requested the first
                    // time that happens and again until a fetch succeeds.
                    if (mRequireBankInfo && mRefundType.equalsIgnoreCase("refund")) {
                        mBankDetailsLayout.setVisibility(View.VISIBLE);
                        // Scrolls down by the pixel value returned for 1000 so the newly shown
                        // bank section moves into view.
                        int pixels = DensityUtils.getPxFromDp(1000);
                        mBankDetailsScrollView.smoothScrollBy(0, pixels);
                        if(!mIsUserBankDetailFetched) {
                            getUserBankDetails();
                        }
                    } else {
                        mBankDetailsLayout.setVisibility(View.GONE);
                    }
                }
            });

            // check(0) fires the listener at once, so the first refund type is selected by default
            // and, when it is a refund needing bank info, the fetch starts here.
            mRefundTypeRadioGroup.check(0);
        } else {
            mRefundTypesLayout.setVisibility(View.GONE);
            // Without refund types the form is always the bank form, so the stored record is
            // requested straight away.
            if(!mIsUserBankDetailFetched) {
                getUserBankDetails();
            }
        }
    }

    private void initBankDetails() {
        mBankNameAutoCompleteTextView = (AutoCompleteTextView) mView.findViewById(R.id.bank_name_autocompletetextview);
        mBranchNameAutoCompleteTextView = (AutoCompleteTextView) mView.findViewById(R.id.branch_name_autocompletetextview);
        mIfscCodeTextInputLayout = (TextInputLayout) mView.findViewById(R.id.ifsc_textinputlayout);
        mIfscCodeEditText = (EditText) mView.findViewById(R.id.ifscCodeEditText);
        // IFSC input is capped at 11 characters, the same length validIfsc demands and the hint
        // counter shows.
        mIfscCodeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        mIfscCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mIsIfscCodeEditTextFocus = hasFocus;
            }
        });
        mAccountNumberTextInputLayout = (TextInputLayout) mView.findViewById(R.id.account_number_textinputlayout);
        mAccountNumberEditText = (EditText) mView.findViewById(R.id.accountNumberEditText);
        // Default cap of 100 characters; the account number watcher replaces this filter on every
        // change with the expected length when one is known.
        mAccountNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        mAccountNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mIsAccountNumberEditTextFocus = hasFocus;
            }
        });
        mAccountHolderNameEditText = (EditText) mView.findViewById(R.id.accountHolderNameEditText);

        mBankNameAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both callbacks store the trimmed text; only afterTextChanged acts on it,
                // resetting or refilling the dependent fields.
                mBankName = s.toString().trim();
                Logger.d("debuglogging", TAG + " : initBankDetails() : bank name : " + mBankName);
            }

            @Override
            public void afterTextChanged(Editable s) {
                mBankName = s.toString().trim();

                // An empty bank list means the adapter is the placeholder row offering to load the
                // list, so it is rebuilt to keep that row available.
                if (mBankNamesList.size() == 0) {
                    setBankNamesAdapter();
                }

                // When the text matches the saved bank (ignoring case) the dependent fields are
                // refilled from the saved record. mAccountNumberLength is set before the account
                // text so the account watcher shows the right counter: a saved 12-digit number
                // gives "( 12 / 12 )".
                if (mBankName.equalsIgnoreCase(mSavedBankName)) {
                    mBranchNamesList.clear();
                    setBranchNamesAdapter();
                    mBranchNameAutoCompleteTextView.setText(mSavedBranchName);
                    mIfscCodeEditText.setText(mSavedIfscCode);
                    mAccountNumberLength = mSavedAccountNumber.length();
                    mAccountNumberEditText.setText(mSavedAccountNumber);
                    mAccountHolderNameEditText.setText(mAccountHolderName);
                } else if (!mBankNamesList.contains(mBankName) || mBankNamePosition != mBankNamesList.indexOf(mBankName)) {
                    mBranchNamesList.clear();
                    setBranchNamesAdapter();
                    mBranchNameAutoCompleteTextView.setText("");
                    mIfscCodeEditText.setText("");
                    mAccountNumberLength = 0;
                    mAccountNumberEditText.setText("");
                    mAccountHolderNameEditText.setText("");
                }
            }
        });

        // Any touch opens the dropdown; with threshold 0 the whole list, or the load placeholder,
        // shows without typing. Returning false lets normal text editing continue.
        mBankNameAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mBankNameAutoCompleteTextView.showDropDown();
                return false;
            }
        });

        mBankNameAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.d("debuglogging", TAG + " : initBankDetails() : selected bank : " + parent.getItemAtPosition(position));
                // The clicked position is relative to the adapter's filtered rows, so the bank is
                // found again by name in the full list to get an index that is valid for both
                // parallel lists.
                mBankNamePosition = mBankNamesList.indexOf(String.valueOf(parent.getItemAtPosition(position)));
                mBankName = mBankNamesList.get(mBankNamePosition);
                // Choosing the saved bank restores the saved branch, IFSC, holder and number with
                // no network call.
                if (mBankName.equalsIgnoreCase(mSavedBankName)) {
                    mBranchNamesList.clear();
                    setBranchNamesAdapter();
                    mBranchNameAutoCompleteTextView.setText(mSavedBranchName);
                    mIfscCodeEditText.setText(mSavedIfscCode);
                    mAccountNumberLength = mSavedAccountNumber.length();
                    mAccountNumberEditText.setText(mSavedAccountNumber);
                    mAccountHolderNameEditText.setText(mSavedAccountHolderName);
                } else {
                    mBranchNamesList.clear();
                    setBranchNamesAdapter();
                    mBranchNameAutoCompleteTextView.setText("");
                    // Any other bank starts a branch request and takes its expected account number
                    // length from the parallel details list at the same index; the branch adapter
                    // is reset first so stale branches cannot be picked while the request runs.
                    getBranches(mBankName);
                    mIfscCodeEditText.setText("");
                    mAccountNumberLength = mBankDetaisList.get(mBankNamePosition).getAccountNoLength();
                    mAccountNumberEditText.setText("");
                    mAccountHolderNameEditText.setText("");
                }
            }
        });

        // Keeps the dropdown closed after setup; it opens only on touch.
        mBankNameAutoCompleteTextView.dismissDropDown();

        mBranchNameAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mBranchName = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mBranchName = s.toString().trim();

                if (mBranchNamesList.size() == 0) {
                    setBranchNamesAdapter();
                }

                // Saved values are restored only when both branch and bank match the saved record,
                // since the same branch name can exist under different banks.
                if (mBranchName.equalsIgnoreCase(mSavedBranchName) && mBankName.equalsIgnoreCase(mSavedBankName)) {
                    mIfscCodeEditText.setText(mSavedIfscCode);
                    mAccountNumberLength = mSavedAccountNumber.length();
                    mAccountNumberEditText.setText(mSavedAccountNumber);
                    mAccountHolderNameEditText.setText(mSavedAccountHolderName);
                } else if (!mBranchNamesList.contains(mBranchName) || mBranchNamePosition != mBranchNamesList.indexOf(mBranchName)) {
                    mIfscCodeEditText.setText("");
                    mAccountNumberEditText.setText("");
                    mAccountHolderNameEditText.setText("");
                }
            }
        });

        mBranchNameAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mBranchNameAutoCompleteTextView.showDropDown();
                return false;
            }
        });

        mBranchNameAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same lookup by name as for banks, because the position refers to filtered rows.
                mBranchNamePosition = mBranchNamesList.indexOf(String.valueOf(parent.getItemAtPosition(position)));
                mBranchName = mBranchNamesList.get(mBranchNamePosition);
                if (mBranchName.equals(mSavedBranchName) && mBankName.equals(mSavedBankName)) {
                    mIfscCodeEditText.setText(mSavedIfscCode);
                    mAccountNumberLength = mSavedAccountNumber.length();
                    mAccountNumberEditText.setText(mSavedAccountNumber);
                    mAccountHolderNameEditText.setText(mSavedAccountHolderName);
                } else {
                    mIfscCodeEditText.setText("");
                    mAccountNumberEditText.setText("");
                    mAccountHolderNameEditText.setText("");
                    // A branch that is not the saved one triggers an IFSC lookup for the bank and
                    // branch pair; onGetIFSCSuccess fills the field.
                    getIFSC(mBankName, mBranchName);
                }
            }
        });

        // Built once here; with empty lists each picker gets the single-row placeholder whose
        // click starts the matching load.
        setBankNamesAdapter();
        setBranchNamesAdapter();

        mIfscCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.d("debuglogging", TAG + " : initBankDetails() : onTextChanged() : ifsc code : " + s.toString());
                // Counter hint reflects raw typed length: with five characters typed it reads
                // "IFSC Code ( 5 / 11 )".
                mIfscCodeTextInputLayout.setHint("IFSC Code ( " + s.length() + " / 11 )");
                mIfscCode = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.d("debuglogging", TAG + " : initBankDetails() : afterTextChanged() : ifsc code : " + s.toString());
                mIfscCode = s.toString().trim();
            }
        });

        // Restores an IFSC kept from an earlier visit; set after the watcher is attached so the
        // counter hint updates too.
        if (mIfscCode != null && !mIfscCode.trim().equals("")) {
            mIfscCodeEditText.setText(mIfscCode);
        }

        mAccountNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On every change the hint and filter follow mAccountNumberLength. With 14
                // expected and 6 typed the hint reads "( 6 / 14 )" and input is capped at 14; with
                // 0 it reverts to "Account Number" and a 100-character cap. The new filter applies
                // to later edits, not to the text already there.
                mAccountNumber = s.toString().trim();
                if (mAccountNumberLength > 0) {
                    mAccountNumberTextInputLayout.setHint("Account Number ( " + s.length() + " / " + mAccountNumberLength + " )");
                    mAccountNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mAccountNumberLength)});
                } else {
                    mAccountNumberTextInputLayout.setHint("Account Number");
                    mAccountNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The counter maximum is set only when the details list has entries and the bank at
        // mBankNamePosition has a positive expected length.
        if (mBankDetaisList.size() > 0 && mBankDetaisList.get(mBankNamePosition).getAccountNoLength() > 0) {
            mAccountNumberTextInputLayout.setEnabled(true);
            mAccountNumberTextInputLayout.setCounterMaxLength(mBankDetaisList.get(mBankNamePosition).getAccountNoLength());
        }
        // A restored account number sets the expected length to its own length before being shown,
        // so an 8-digit number yields "( 8 / 8 )" and the filter allows no more.
        if (mAccountNumber != null && !mAccountNumber.trim().equals("")) {
            mAccountNumberLength = mAccountNumber.length();
            mAccountNumberEditText.setText(mAccountNumber);
        }

        if (mAccountHolderName != null && !mAccountHolderName.trim().equals("")) {
            mAccountHolderNameEditText.setText(mAccountHolderName);
        }

        // Spacer view hidden by default; it is shown while the keyboard is up so the scroll view
        // has room to bring the IFSC or account field above the keyboard.
        mKeyboardHackFooterView = mView.findViewById(R.id.keyboard_hack_footer_view);
        mKeyboardHackFooterView.setVisibility(View.GONE);

        KeyboardVisibilityEvent.setEventListener(
                getActivity(),
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (isOpen && mIsAccountNumberEditTextFocus) {
                            mKeyboardHackFooterView.setVisibility(View.VISIBLE);
                            // The 200 ms delay lets the spacer's new visibility lay out before
                            // scrolling to the bottom and giving focus back; isAdded() skips the
                            // work if the fragment was detached in the meantime.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        Logger.d("debuglogging", TAG + " : initBankDetails() : keyboard is open");
                                        mBankDetailsScrollView.fullScroll(View.FOCUS_DOWN);
                                        mAccountNumberEditText.requestFocus();
                                    }
                                }
                            }, 200);
                        } else if (isOpen && mIsIfscCodeEditTextFocus) {
                            mKeyboardHackFooterView.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        Logger.d("debuglogging", TAG + " : initBankDetails() : keyboard is open");
                                        mBankDetailsScrollView.fullScroll(View.FOCUS_DOWN);
                                        mIfscCodeEditText.requestFocus();
                                    }
                                }
                            }, 200);
                        } else {
                            Logger.d("debuglogging", TAG + " : initBankDetails() : keyboard is close");
                            mKeyboardHackFooterView.setVisibility(View.GONE);
                        }
                    }
                }
        );
    }

    /**
     * The scroll view is looked up here because initRefundTypes scrolls it. The product-return
     * host gets Prev/Next, any other host gets a single Submit button.
     */
    private void initBottomLayout() {
        mBankDetailsScrollView = (ScrollView) mView.findViewById(R.id.bank_details_scrollview);
        mBankDetailsScrollView.setSmoothScrollingEnabled(true);

        mPrevNextLayout = (LinearLayout) mView.findViewById(R.id.prev_next_layout);
        mSubmitLayout = (LinearLayout) mView.findViewById(R.id.submit_layout);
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
     * State is restored from the host activity only when it holds a non-empty bank list, which
     * happens after the Prev button stored this page's values; otherwise the empty defaults stay.
     */
    private void getSavedBankDetails() {
        if (getActivity() instanceof ReturnProductsDetailActivity) {
            if (((ReturnProductsDetailActivity) getActivity()).getmSelectedBankNamesList().size() > 0) {
                mBankNamesList = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankNamesList();
                Logger.d("debuglogging", TAG + " : getSavedBankDetails() : bank names list size : " + mBankNamesList.size());
                mBankDetaisList = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankDetailsList();
                mBankName = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankName();
                mPrevBankName = mBankName;
                mBankNamePosition = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBankNamePosition();
                mBranchNamesList = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBranchNamesList();
                Logger.d("debuglogging", TAG + " : getSavedBankDetails() : branch names list size : " + mBranchNamesList.size());
                mBranchName = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBranchName();
                mBranchNamePosition = ((ReturnProductsDetailActivity) getActivity()).getmSelectedBranchNamePosition();
                Logger.d("debuglogging", TAG + " : getSavedBankDetails() : branch name position : " + mBranchNamePosition);
                mIfscCode = ((ReturnProductsDetailActivity) getActivity()).getmSelectedIfscCode();
                mAccountHolderName = ((ReturnProductsDetailActivity) getActivity()).getmSelectedAccountHoldersName();
                mAccountNumber = ((ReturnProductsDetailActivity) getActivity()).getmSelectedAccountNumber();
            }
        }
    }

    /**
     * Pushes every bank list, position and field value to the host activity so the page can
     * restore them through getSavedBankDetails when it is built again.
     */
    private void saveBankDetails() {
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

    private void initPrevButton() {
        mPrevRippleView = (RippleView) mView.findViewById(R.id.prev_ripple_view);
        mPrevRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Saves before navigating back, so the form is filled the same way on return to
                // this page.
                saveBankDetails();
                ReturnProductsDetailActivity returnProductsDetailActivity = (ReturnProductsDetailActivity) getActivity();
                ReturnProductsDetailActivity.onPrevButtonClicked();
            }
        });
    }

    private void initNextButton() {
        mNextRippleView = (RippleView) mView.findViewById(R.id.next_ripple_view);
        mNextRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Next validates first; on failure the message set by isValid is shown in a long
                // toast.
                if (isValid()) {
                    // Verification runs only for a refund that needs bank info and only when some
                    // field differs from the confirmed values; otherwise the return is submitted
                    // at once with the saved details.
                    if (mRequireBankInfo && mRefundType.equalsIgnoreCase("refund") && shouldVerifyBankDetails()) {
                        verifyBankDetails();
                    } else {
                        submitReturnProducts();
                    }
                } else {
                    Logger.d("debuglogging", TAG + " : initNextButton() : error : " + mErrorMessage);
                    if (!mErrorMessage.trim().equals("")) {
                        Toast.makeText(mContext, mErrorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "All fields are mandatory", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void initSubmitButton() {
        Logger.d("debuglogging", TAG + " : initSubmitButton()");
        mSubmitRippleView = (RippleView) mView.findViewById(R.id.submit_rippleview);
        mSubmitRippleView.setVisibility(View.VISIBLE);
        mSubmitRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Logger.d("debuglogging", TAG + " : initSubmitButton() : submit button clicked");

                if (isValid()) {
                    // Under BankFormActivity changed details are verified first and submission
                    // follows a 200 reply; under any other host the return is updated directly.
                    if ((getActivity() instanceof BankFormActivity) && shouldVerifyBankDetails()) {
                        verifyBankDetails();
                    } else {
                        submitReturnProducts();
                    }
                } else {
                    Logger.d("debuglogging", TAG + " : initSubmitButton() : error : " + mErrorMessage);
                    if (!mErrorMessage.trim().equals("")) {
                        Toast.makeText(mContext, mErrorMessage, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "All fields are mandatory", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
    }

    /**
     * The dialog is one shared instance, made non-cancelable so it stays up until a callback
     * dismisses it.
     */
    private void showProgressDialog(String msg) {
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    //======================================
    //GET BANK DETAILS FUNCTIONS
    //======================================

    @Override
    public void getUserBankDetails() {
        // Auth headers come from the stored login response: a JSON object whose "mHeaders" holds
        // arrays, and the first element of each is sent. Any parse or missing-key error is only
        // logged, so no request, dialog or callback follows.
        try {
            HashMap<String, String> headers = new HashMap<>();
            JSONObject jsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse());
            JSONObject headerJson = jsonObject.getJSONObject("mHeaders");

            headers.put("Token", getString(R.string.token));
            headers.put("access-token", headerJson.getJSONArray("access-token").get(0).toString());
            headers.put("client", headerJson.getJSONArray("client").get(0).toString());
            headers.put("token-type", headerJson.getJSONArray("token-type").get(0).toString());
            headers.put("uid", headerJson.getJSONArray("uid").get(0).toString());
            headers.put("Device-ID", NetworkUtil.getDeviceId(mContext));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);
            String url = "https://api.shop.example/api/v1/user/bank_detail";

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headers).build();
            mUserBankListAsync = new UserBankListAsync(this);
            // Runs on an AsyncTask; the reply arrives through onUserBankDetailsSuccess or
            // onUserBankDetailsFailed.
            mUserBankListAsync.execute(request);

            showProgressDialog("Loading Banks Details...");

            // Watchdog for a reply that never comes. Ticks are ignored; when the timeout ends with
            // nothing fetched and no banks loaded, it hides the dialog, reports a null failure
            // (which shows the retry snackbar) and cancels the task if it is still running.
            new CountDownTimer(EventManager.RESPONSE_TIMEOUT, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {

                    Logger.d("debuglogging", TAG + " : getUserBankDetails() : count down timer : on finish");
                    // The bank-list size check stops the timer from reporting failure when a 204
                    // already led to a loaded bank list while the flag stayed set.
                    if (isAdded() && !mIsUserBankDetailFetched && mBankNamesList.size() <= 0) {
                        hideProgressDialog();
                        onUserBankDetailsFailed(null);
                        if (mUserBankListAsync.getStatus() == AsyncTask.Status.RUNNING) {
                            mUserBankListAsync.cancel(true);
                        }
                    }

                }
            }.start();

        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : getUserBankDetails() : exception : " + e.toString());
        }
    }

    @Override
    public void onUserBankDetailsSuccess(Response response) {
        if (isAdded()) {
            // Marked fetched first so choosing the refund option again does not start another
            // request.
            mIsUserBankDetailFetched = true;
            hideProgressDialog();
            try {
                gson = new Gson();
                mUserBankDetails = gson.fromJson(response.getBody().toString(), UserBankDetails.class);
                // No stored record in the reply means the user picks from the full bank list.
                if (mUserBankDetails == null || mUserBankDetails.getBankDetails() == null) {
                    getBanks();
                } else {
                    // Each non-null field is copied to the saved value, the live value and the
                    // view. Setting the bank text fires the bank watcher, which matches the saved
                    // bank and refills the other fields from saved values not yet updated; the
                    // blocks below then overwrite them with the fetched ones.
                    if (mUserBankDetails.getBankDetails().getBankName() != null) {
                        mSavedBankName = mUserBankDetails.getBankDetails().getBankName();
                        mBankName = mSavedBankName;
                        mBankNameAutoCompleteTextView.setText(mBankName);
                    }
                    if (mUserBankDetails.getBankDetails().getBranch() != null) {
                        mSavedBranchName = mUserBankDetails.getBankDetails().getBranch();
                        mBranchName = mSavedBranchName;
                        mBranchNameAutoCompleteTextView.setText(mBranchName);
                    }
                    if (mUserBankDetails.getBankDetails().getIfscCode() != null) {
                        mSavedIfscCode = mUserBankDetails.getBankDetails().getIfscCode();
                        mIfscCode = mSavedIfscCode;
                        mIfscCodeEditText.setText(mSavedIfscCode);
                    }
                    if (mUserBankDetails.getBankDetails().getAccountNumber() != null) {
                        mSavedAccountNumber = mUserBankDetails.getBankDetails().getAccountNumber();
                        mAccountNumber = mSavedAccountNumber;
                        // Expected length is taken from the fetched number itself, so a 12-digit
                        // number shows "( 12 / 12 )".
                        mAccountNumberLength = mAccountNumber.length();
                        mAccountNumberEditText.setText(mSavedAccountNumber);
                        mAccountNumberTextInputLayout.setHint("Account Number ( " + mAccountNumber.length() + " / " + mAccountNumberLength + " )");
                    }
                    if (mUserBankDetails.getBankDetails().getAccountHolderName() != null) {
                        mSavedAccountHolderName = mUserBankDetails.getBankDetails().getAccountHolderName();
                        mAccountHolderName = mSavedAccountHolderName;
                        mAccountHolderNameEditText.setText(mSavedAccountHolderName);
                    }
                    // A stored record exists, so a later verification updates it with PUT instead
                    // of creating one.
                    mIsUserBankDetailPresent = true;
                    mBankDetailsScrollView.fullScroll(View.FOCUS_DOWN);
                }
            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : onUserBankDetailsSuccess() : exception : " + e.toString());
                getBanks();
            }
        }
    }

    @Override
    public void onUserBankDetailsFailed(Response response) {
        if (isAdded()) {
            hideProgressDialog();

            if (response != null) {
                Logger.d("debuglogging", TAG + " : onUserBankDetailsFailed() : response code : " + response.getResponseCode());
                // HTTP 204 (no content) means the user has no stored details: the fetch counts as
                // done and the bank list is loaded instead.
                if (response.getResponseCode() == 204) {
                    mIsUserBankDetailFetched = true;
                    getBanks();
                } else {
                    if (!Utils.isNetworkAvailable(mContext)) {
                        showSnackbar("No Internet");
                    } else {
                        showSnackbar("Failed to fetch data");
                    }
                }
            } else {
                // A null response, as passed by the timeout, leaves the flag false so onResume,
                // choosing the refund option again, or RETRY can try once more.
                mIsUserBankDetailFetched = false;
                Logger.d("debuglogging", TAG + " : onUserBankDetailsFailed() : response: null");
                if (!Utils.isNetworkAvailable(mContext)) {
                    showSnackbar("No Internet");
                } else {
                    showSnackbar("Failed to fetch data");
                }
            }
        }
    }

    /**
     * Under the product-return host, the indefinite snackbar appears only on the last page of the
     * pager, which holds this form. RETRY fetches the details again.
     */
    private void showSnackbar(String message) {
        if (isAdded()) {
            if (!(getActivity() instanceof ReturnProductsDetailActivity)
                    || ((ReturnProductsDetailActivity) getActivity()).getCurrentPage() == ((ReturnProductsDetailActivity) getActivity()).getTotalPages() - 1) {
                // Each call makes a new snackbar and replaces the reference, so hideSnackbar and
                // RETRY always act on the latest one.
                snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                        message, Snackbar.LENGTH_INDEFINITE);

                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

    private void hideSnackbar() {
        // Safe before any snackbar has been shown thanks to the null check.
        if (isAdded() && snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void getBanks() {
        try {
            HashMap<String, String> headers = new HashMap<>();
            JSONObject jsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse());
            JSONObject headerJson = jsonObject.getJSONObject("mHeaders");

            headers.put("Token", getString(R.string.token));
            headers.put("access-token", headerJson.getJSONArray("access-token").get(0).toString());
            headers.put("client", headerJson.getJSONArray("client").get(0).toString());
            headers.put("token-type", headerJson.getJSONArray("token-type").get(0).toString());
            headers.put("uid", headerJson.getJSONArray("uid").get(0).toString());
            headers.put("Device-ID", NetworkUtil.getDeviceId(mContext));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);
            String url = "https://api.shop.example/api/v1/banks";
            Logger.d("debuglogging", TAG + " : getBanks() : request url : " + url);
            Logger.d("debuglogging", TAG + " : getBanks() : request headers : " + headers.keySet().toString());
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headers).build();
            mBankListAsync = new BankListAsync(this);
            mBankListAsync.execute(request);
            showProgressDialog("Loading Banks List...");
        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : getBanks() : exception : " + e.toString());
            onBankListFailed(null);
        }
    }

    @Override
    public void onBankListSuccess(Response response) {
        if (isAdded()) {
            Logger.d("debuglogging", TAG + " : onBankListSuccess() : response code : " + response.getResponseCode());
            if (response.getBody() != null) {
                Logger.d("debuglogging", TAG + " : onBankListSuccess() : response : " + response.getBody());
            }
            hideProgressDialog();
            try {
                gson = new Gson();
                // Merges the reply into the existing lists, skipping names already present so the
                // parallel lists stay aligned. Example: with "A","B" held and a reply of "B","C",
                // only C is appended to both, at index 2.
                mBankList = gson.fromJson(response.getBody(), BanksList.class);
                if (mBankList.getBankDetails() != null && mBankList.getBankDetails().size() > 0) {
                    for (int i = 0; i < mBankList.getBankDetails().size(); i++) {
                        if (!mBankNamesList.contains(mBankList.getBankDetails().get(i).getBankName())) {
                            mBankDetaisList.add(mBankList.getBankDetails().get(i));
                            mBankNamesList.add(mBankList.getBankDetails().get(i).getBankName());
                        }
                    }
                    setBankNamesAdapter();
                } else {
                    // A reply with no banks is handled as a failure.
                    onBankListFailed(null);
                }
            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : onBankListSuccess() : exception : " + e.toString());
                onBankListFailed(null);
            }
        }
    }

    @Override
    public void onBankListFailed(Response response) {
        if (isAdded()) {
            // Resets the position, toasts a message that depends on connectivity, and rebuilds the
            // adapter, which becomes the load placeholder when the list is still empty.
            mBankNamePosition = 0;
            hideProgressDialog();
            if (Utils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, "Error loading banks list", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "No internet connection", Toast.LENGTH_SHORT).show();
            }
            setBankNamesAdapter();

            if (response != null) {
                Logger.d("debuglogging", TAG + " : onBankListFailed() : response code : " + response.getResponseCode());
            }
        }
    }

    /**
     * With names, a plain adapter with threshold 0 shows the whole list on touch; the dropdown is
     * dismissed so setting the adapter does not pop it open. With no names, one "Load Banks List"
     * row is shown, and clicking it calls getBanks.
     */
    private void setBankNamesAdapter() {
        if(mBankNamesList.size() > 0) {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, mBankNamesList);
            mBankNameAutoCompleteTextView.setThreshold(0);
            mBankNameAutoCompleteTextView.setAdapter(arrayAdapter);
            mBankNameAutoCompleteTextView.dismissDropDown();
        } else {
            String [] stringArray = {"Load Banks List"};
            CustomAutoCompleteAdapter customAutoCompleteAdapter = new CustomAutoCompleteAdapter(getActivity(), stringArray);
            mBankNameAutoCompleteTextView.setThreshold(0);
            mBankNameAutoCompleteTextView.setAdapter(customAutoCompleteAdapter);

            customAutoCompleteAdapter.setOnPermissionClickListener(new CustomAutoCompleteAdapter.OnPermissionClickListener() {
                @Override
                public void onPermissionClicked() {
                    getBanks();
                    mBankNameAutoCompleteTextView.dismissDropDown();
                }
            });
        }
    }

    @Override
    public void getBranches(String bankName) {
        try {
            // The bank name goes into the URL path with only spaces escaped, so "Example Bank"
            // becomes "Example%20Bank"; this request sends no auth headers.
            String url = "https://api.techm.co.in/api/listbranches/" + bankName.replaceAll(" ", "%20");
            Logger.d("debuglogging", TAG + " : getBranches() : request url : " + url);
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).build();
            mBranchesAsync = new BranchesAsync(this);
            mBranchesAsync.execute(request);
            showProgressDialog("Loading Branches...");
        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : getBranches() : exception : " + e.toString());
            hideProgressDialog();
            onBranchesFailed(null);
        }
    }

    @Override
    public void onBranchesSuccess(Response response) {
        if (isAdded()) {
            hideProgressDialog();
            try {
                gson = new Gson();
                mBranchesList = gson.fromJson(response.getBody().toString(), BranchesList.class);
                if (mBranchesList.getStatus() != null && mBranchesList.getStatus().equalsIgnoreCase("Success") && mBranchesList.getData() != null && mBranchesList.getData().size() > 0) {
                    // A successful reply replaces the branch list with its entries, duplicates
                    // dropped, and rebuilds the adapter.
                    mBranchNamesList.clear();
                    for (int i = 0; i < mBranchesList.getData().size(); i++) {
                        if (!mBranchNamesList.contains(mBranchesList.getData().get(i))) {
                            mBranchNamesList.add(mBranchesList.getData().get(i));
                        }
                    }
                    setBranchNamesAdapter();
                } else {
                    onBranchesFailed(null);
                }
            } catch (Exception e) {
                // Parse errors are reported as a branch failure so the dialog is gone and the user
                // gets a toast.
                Logger.d("debuglogging", TAG + " : onBankListSuccess() : exception : " + e.toString());
                onBranchesFailed(null);
            }
        }
    }

    @Override
    public void onBranchesFailed(Response response) {
        if (isAdded()) {
            hideProgressDialog();
            if (Utils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, "Failed to load branches", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
            }

            if (response != null) {
                Logger.d("debuglogging", TAG + " : onBranchesFailed() : response code : " + response.getResponseCode());
            }
        }
    }

    private void setBranchNamesAdapter() {
        // Same pattern as the bank adapter: the real list when present, otherwise a "Load Branches
        // List" row.
        if(mBranchNamesList.size() > 0) {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, mBranchNamesList);
            mBranchNameAutoCompleteTextView.setThreshold(0);
            mBranchNameAutoCompleteTextView.setAdapter(arrayAdapter);
            mBranchNameAutoCompleteTextView.dismissDropDown();
        } else {
            String [] stringArray = {"Load Branches List"};
            CustomAutoCompleteAdapter customAutoCompleteAdapter = new CustomAutoCompleteAdapter(getActivity(), stringArray);
            mBranchNameAutoCompleteTextView.setThreshold(0);
            mBranchNameAutoCompleteTextView.setAdapter(customAutoCompleteAdapter);

            customAutoCompleteAdapter.setOnPermissionClickListener(new CustomAutoCompleteAdapter.OnPermissionClickListener() {
                @Override
                public void onPermissionClicked() {
                    // The placeholder can only load branches once a bank name is entered; with an
                    // empty name the click does nothing.
                    if(!mBankName.equals("")) {
                        getBranches(mBankName);
                        mBranchNameAutoCompleteTextView.dismissDropDown();
                    }
                }
            });
        }
    }

    @Override
    public void getIFSC(String bankName, String branchName) {
        try {
            // The dialog is shown before the request is built, so the exception path relies on
            // onGetIFSCFailed to hide it.
            showProgressDialog("Getting IFSC Code...");
            // Bank and branch both go into the path with spaces replaced, e.g.
            // "/Example%20Bank/Main%20Road".
            String url = "https://api.techm.co.in/api/getbank/" + bankName.replaceAll(" ", "%20") + "/" + branchName.replaceAll(" ", "%20");
            Logger.d("debuglogging", TAG + " : getIFSC() : request url : " + url);
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).build();
            mIFSCAsync = new IFSCAsync(this);
            mIFSCAsync.execute(request);
        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : getIFSC() : exception : " + e.toString());
            onGetIFSCFailed(null);
        }
    }

    @Override
    public void onGetIFSCSuccess(Response response) {
        if (isAdded()) {
            hideProgressDialog();
            gson = new Gson();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            try {
                mFetchedIFSCfromBranch = gson.fromJson(response.getBody().toString(), fetchIFSCfromBranch.class);
            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : onGetIFSCSuccess() : exception : " + e.toString());
                mFetchedIFSCfromBranch = null;
            }
            // Only a "Success" status with a non-null IFSC fills the field; setting the text also
            // updates mIfscCode through the IFSC watcher.
            if (mFetchedIFSCfromBranch != null && mFetchedIFSCfromBranch.getStatus() != null && mFetchedIFSCfromBranch.getStatus().equalsIgnoreCase("Success")) {
                if (mFetchedIFSCfromBranch.getData() != null && mFetchedIFSCfromBranch.getData().getIFSC() != null) {
                    Logger.d("debuglogging", TAG + " : onGetIFSCSuccess() : ifsc code : " + mFetchedIFSCfromBranch.getData().getIFSC());
                    mIfscCodeEditText.setText(mFetchedIFSCfromBranch.getData().getIFSC());
                    // Focus moves on to the account number when it is empty, otherwise to the
                    // holder name.
                    if (mAccountNumberEditText.getText().toString().equals("")) {
                        mAccountNumberEditText.requestFocus();
                    } else {
                        mAccountHolderNameEditText.requestFocus();
                    }
                } else {
                    onGetIFSCFailed(null);
                }
            } else {
                onGetIFSCFailed(null);
            }
        }
    }

    @Override
    public void onGetIFSCFailed(Response response) {
        if (isAdded()) {
            hideProgressDialog();
            // On failure the IFSC is cleared and focused so the user can type it. Response code 0
            // is treated as no connection.
            mIfscCode = "";
            if (response != null) {
                Logger.d("debuglogging", TAG + " : onGetIFSCFailed() : response code : " + response.getResponseCode());

                if (response.getResponseCode() == 0) {
                    Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
            mIfscCodeEditText.setText("");
            mIfscCodeEditText.requestFocus();
        }
    }

    //======================================
    //VALIDATION FUNCTIONS
    //======================================
    private boolean isValid() {
        // Checks run in a fixed order and the first failure sets mErrorMessage and returns false;
        // several also focus the field at fault. Success clears the message.
        if (getActivity() instanceof ReturnProductsDetailActivity) {
            if (mRefundType == null || mRefundType.trim().equals("")) {
                mErrorMessage = "Please Select Refund Method";
                return false;
            }
        }

        // Bank fields are required under BankFormActivity, or under the product-return host when
        // the chosen type is refund and bank info is required.
        if ((getActivity() instanceof BankFormActivity) || (getActivity() instanceof ReturnProductsDetailActivity && mRequireBankInfo && mRefundType.equalsIgnoreCase("refund"))) {
            // The "select bank" and "select branch" texts count as empty.
            if (mBankName == null || mBankName.trim().isEmpty() || mBankName.equalsIgnoreCase("select bank")) {
                mErrorMessage = "Bank name is mandatory";
                return false;
            }

            if (mBranchName == null || mBranchName.trim().isEmpty() || mBranchName.equalsIgnoreCase("select branch")) {
                mErrorMessage = "Branch name is mandatory";
                return false;
            }

            // IFSC is read from the field here, while the account number comes from the value the
            // watcher keeps.
            mIfscCode = mIfscCodeEditText.getText().toString().trim();
            if (mIfscCode == null || mIfscCode.trim().isEmpty()) {
                mErrorMessage = "IFSC code is mandatory";
                mIfscCodeEditText.requestFocus();
                return false;
            }
            if (!validIfsc(mIfscCode)) {
                return false;
            }

            if (mAccountNumber == null || mAccountNumber.isEmpty()) {
                mErrorMessage = "Account number is mandatory";
                mAccountNumberEditText.requestFocus();
                return false;
            }

            if (mAccountHolderNameEditText.getText() == null || mAccountHolderNameEditText.getText().toString() == null || mAccountHolderNameEditText.getText().toString().trim().isEmpty()) {
                mErrorMessage = "Account holder's name is mandatory";
                mAccountHolderNameEditText.requestFocus();
                return false;
            }
            // Account number length is checked last, after the holder name, so a missing name is
            // reported before a wrong length.
            if (!validAccountNumber(mAccountNumber)) {
                return false;
            }
        }

        mErrorMessage = "";
        return true;
    }

    private boolean validIfsc(String ifscCodeStr) {
        if (ifscCodeStr.length() == 11) {
            return true;
        } else {
            mErrorMessage = "IFSC code must be 11 digits";
            mIfscCodeEditText.requestFocus();
            return false;
        }
    }

    private boolean validAccountNumber(String accountNumberStr) {
        // With no known length any account number passes. Otherwise the bank whose name matches
        // (ignoring case) supplies the expected length, overwriting mAccountNumberLength; with no
        // match the current value stays. Example: the matched bank expects 11 digits and 10 were
        // typed, giving "Account Number must be 11 Digits".
        if (mAccountNumberLength == 0) {
            return true;
        }
        // take the expected account number length from the selected bank, if it is in the list
        BankDetail currentBankDitailSaving = null;
        if (mBankDetaisList != null && mBankDetaisList.size() > 0) {
            currentBankDitailSaving = mBankDetaisList.get(0);
            for (BankDetail currentBankDetail : mBankDetaisList) {
                if (currentBankDetail.getBankName().equalsIgnoreCase(mBankName)) {
                    currentBankDitailSaving = currentBankDetail;
                    mAccountNumberLength = currentBankDetail.getAccountNoLength();
                    break;
                }
            }
        }
        if (accountNumberStr.length() != mAccountNumberLength) {
            mErrorMessage = "Account Number must be " + mAccountNumberLength + " Digits";
            mAccountNumberEditText.requestFocus();
            return false;
        }
        return true;
    }

    private boolean shouldVerifyBankDetails() {
        // Under the product-return host nothing is verified unless the type is refund and bank
        // info is required. Otherwise any exact difference in the five fields from the confirmed
        // values forces verification.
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

        if (!mAccountHolderName.equals(mSavedAccountHolderName)) {
            return true;
        }

        if (!mAccountNumber.equals(mSavedAccountNumber)) {
            return true;
        }
        return false;
    }

    @Override
    public void verifyBankDetails() {
        try {
            // IFSC, holder name and account number are read from the fields into the live values,
            // so what is sent is exactly what a 200 reply later copies into the saved values.
            JSONObject bankDetailsJsonObject = new JSONObject();
            bankDetailsJsonObject.put("bank_name", mBankName);
            bankDetailsJsonObject.put("branch", mBranchName);
            mIfscCode = mIfscCodeEditText.getText().toString().trim();
            bankDetailsJsonObject.put("ifsc_code", mIfscCode);
            mAccountHolderName = mAccountHolderNameEditText.getText().toString().trim();
            bankDetailsJsonObject.put("account_holder_name", mAccountHolderName);
            mAccountNumber = mAccountNumberEditText.getText().toString().trim();
            bankDetailsJsonObject.put("account_number", mAccountNumber);
            JSONObject verificationObject = new JSONObject();
            verificationObject.put("bank_details", bankDetailsJsonObject);
            HashMap<String, String> headers = new HashMap<>();
            JSONObject jsonObject = new JSONObject(mSharedPreferencesManager.getLoginResponse());
            JSONObject headerJson = jsonObject.getJSONObject("mHeaders");

            headers.put("Token", getString(R.string.token));
            headers.put("access-token", headerJson.getJSONArray("access-token").get(0).toString());
            headers.put("client", headerJson.getJSONArray("client").get(0).toString());
            headers.put("token-type", headerJson.getJSONArray("token-type").get(0).toString());
            headers.put("uid", headerJson.getJSONArray("uid").get(0).toString());
            headers.put("Device-ID", NetworkUtil.getDeviceId(mContext));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);

            Request request = null;
            // PUT updates the stored record when one was fetched; POST creates one otherwise. Both
            // send the same body under "bank_details".
            if (mIsUserBankDetailPresent) {
                Logger.d("debuglogging", TAG + " : verifyBankDetails() : request type : PUT");
                request = new Request.RequestBuilder("https://api.shop.example/api/v1/user/bank_detail", Request.RequestTypeEnum.PUT)
                        .setHeaders(headers)
                        .setBodyJson(verificationObject)
                        .build();
            } else {
                Logger.d("debuglogging", TAG + " : verifyBankDetails() : request type : POST");
                request = new Request.RequestBuilder("https://api.shop.example/api/v1/user/bank_detail", Request.RequestTypeEnum.POST)
                        .setHeaders(headers)
                        .setBodyJson(verificationObject)
                        .build();
            }

            mBankDetailsVerificationAsync = new BankDetailsVerificationAsync(this);
            mBankDetailsVerificationAsync.execute(request);

            showProgressDialog("Verifying Bank Details...");
        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : verifyBankDetails() : exception : " + e.toString());
        }
    }

    @Override
    public void onBankDetailsVerified(Response response) {
        if (isAdded()) {
            hideProgressDialog();
            if (response == null) {
                Logger.d("debuglogging", TAG + " : onBankDetailsVerified() : response : null");
            } else {
                Logger.d("debuglogging", TAG + " : onBankDetailsVerified() : response code : " + response.getResponseCode() + ", response : " + response.getBody());
                // Only 200 counts as verified: the live values become the confirmed ones and the
                // return is submitted with them.
                if (response.getResponseCode() == 200) {
                    mSavedBankName = mBankName;
                    mSavedBranchName = mBranchName;
                    mSavedIfscCode = mIfscCode;
                    mSavedAccountHolderName = mAccountHolderName;
                    mSavedAccountNumber = mAccountNumber;

                    submitReturnProducts();
                } else if (response.getResponseCode() == 0) {
                    Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
                } else if (response.getBody() != null) {
                    try {
                        gson = new Gson();
                        String[] errors = gson.fromJson(response.getBody(), Errors.class).getErrors();
                        if (errors.length > 0) {
                            String errorMessage = errors[0];
                            Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, "Invalid Bank Details", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Logger.d("debuglogging", TAG + " : onBankDetailsVerified() : exception : " + e.toString());
                        Toast.makeText(mContext, "Invalid Bank Details", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mContext, "Invalid Bank Details", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    //======================================
    //CREATE RETURN FUNCTIONS
    //======================================
    private void submitReturnProducts() {
        // The dialog opens before the payload is built; the payload and URL depend on the host,
        // and when getStagingApkTest() is true the base comes from ApiUrls.BASE_URL_STAGING.
        try {
            showProgressDialog("Creating Return...");
            String returnUrl;
            if (getActivity() instanceof ReturnProductsDetailActivity) {
                createProductsReturnObject();
                if (mSharedPreferencesManager.getStagingApkTest()) {
                    returnUrl = ApiUrls.BASE_URL_STAGING + "user/returns";
                } else {
                    returnUrl = "https://api.shop.example/api/v1/user/returns";
                }
            } else {
                createBankDetailsReturnObject();
                if (mSharedPreferencesManager.getStagingApkTest()) {
                    returnUrl = ApiUrls.BASE_URL_STAGING + "user/returns/" + mReturnId;
                } else {
                    returnUrl = "https://api.shop.example/api/v1/user/returns/" + mReturnId;
                }
            }
            // Unlike the bank requests, the return goes through Volley's shared request queue.
            RequestQueue returnRequestQueue = VolleySingleton.getInstance().getRequestQueue();
            Logger.d("debuglogging", TAG + " : submitReturnProducts() : return object : " + mReturnObject.toString());

            // The product-return host creates a return with POST; other hosts update the return
            // named by mReturnId with PUT.
            int method;
            if (getActivity() instanceof ReturnProductsDetailActivity) {
                method = com.android.volley.Request.Method.POST;
            } else {
                method = com.android.volley.Request.Method.PUT;
            }

            JsonObjectRequest returnJsonObjectRequest = new JsonObjectRequest(method,
                    returnUrl, mReturnObject,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            Logger.d("debuglogging", TAG + " : submitReturnProducts() : response : " + response.toString());
                            hideProgressDialog();
                            onReturnSuccess(response);
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    onReturnFailed(error);
                }
            }) {
                @Override
                protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        Logger.d("debuglogging", TAG + " : submitReturnProducts() : parseNetworkResponse() : network response code : " + response.statusCode);
                        Logger.d("debuglogging", TAG + " : submitReturnProducts() : parseNetworkResponse() : network response : " + response.toString());
                        Logger.d("debuglogging", TAG + " : submitReturnProducts() : parseNetworkResponse() : network response data : " + response.data.toString());
                    } catch (Exception e) {
                        Logger.d("debuglogging", TAG + " : submitReturnProducts() : parseNetworkResponse() : exception : " + e.toString());
                    }
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                    SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
                    if (sharedPreferencesManager.getStagingApkTest()) {
                        params.put("Token", getString(R.string.staging_token));
                    } else {
                        params.put("Token", getString(R.string.token));
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(sharedPreferencesManager.getLoginResponse());
                        JSONObject headerJson = jsonObject.getJSONObject("mHeaders");
                        params.put("access-token", headerJson.getJSONArray("access-token").get(0).toString());
                        params.put("client", headerJson.getJSONArray("client").get(0).toString());
                        params.put("token-type", headerJson.getJSONArray("token-type").get(0).toString());
                        params.put("uid", headerJson.getJSONArray("uid").get(0).toString());
                        params.put("app_source", NetworkUtil.getSource());
                        params.put("app_version", NetworkUtil.getAppVersion());
                        params.put("Sub-App", EventManager.SUB_APP);
                    } catch (Exception e) {
                        CrashReportManager.logException(TAG + " \n" + e.toString());
                    }
                    Logger.d("debuglogging", TAG + " : submitReturnProducts() : request headers : " + params.keySet());
                    return params;
                }
            };

            // 15-second timeout, zero retries and backoff multiplier 1.0, so a timed-out return
            // request is not sent again.
            returnJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
            returnRequestQueue.add(returnJsonObjectRequest);
        } catch (JSONException e) {
            hideProgressDialog();
            Logger.d("debuglogging", TAG + " : submitReturnProducts() : json exception : " + e.toString());
        }
    }

    /**
     * Needs at least one selected line item, since the overall reason is taken from the first.
     * Notes default to "Quality Issue" and are replaced by each non-blank comment in turn, so the
     * last one in list order wins. Bank fields are added only for the refund type and come from
     * the confirmed values.
     */
    private void createProductsReturnObject() throws JSONException {
        ReturnProductsDetailActivity returnProductsDetailActivity = (ReturnProductsDetailActivity) getActivity();
        mSelectedReturnableProducts = ReturnProductsDetailActivity.getSelectedReturnableProductsList();
        mReturnObject = new JSONObject();
        Set<String> designerIdsSet = new HashSet<String>();
        String returnNotes = "Quality Issue";
        for (LineItem lineItem : mSelectedReturnableProducts) {
            designerIdsSet.add(lineItem.getDesignerId());
            if (lineItem.getReturnComment() != null && !lineItem.getReturnComment().trim().equals("")) {
                returnNotes = lineItem.getReturnComment();
            }
        }
        Logger.d("debuglogging", TAG + " : submitReturnProducts() : designer ids : " + designerIdsSet.toString());
        JSONObject returnToApiObject = new JSONObject();
        returnToApiObject.put("notes", returnNotes);
        returnToApiObject.put("reason", mSelectedReturnableProducts.get(0).getReturnReason());
        returnToApiObject.put("order_id", mOrderId);
        if (mRefundType.trim().equalsIgnoreCase("refund")) {
            returnToApiObject.put("bank_name", mSavedBankName);
            returnToApiObject.put("branch", mSavedBranchName);
            returnToApiObject.put("ifsc_code", mSavedIfscCode);
            returnToApiObject.put("account_holder_name", mSavedAccountHolderName);
            returnToApiObject.put("account_number", mSavedAccountNumber);
        }

        JSONArray designerOrdersAttributesArray = new JSONArray();
        int designerOrderIndex = 0;
        // Groups line item ids by designer. Items (d1,L1), (d2,L2), (d1,L3) give d1:[L1,L3] and
        // d2:[L2]; designer order follows HashSet iteration, and both arrays walk the same
        // unchanged set so their order matches.
        for (String designerId : designerIdsSet) {
            JSONObject designerOrderObject = new JSONObject();
            designerOrderObject.put("designer_id", designerId);

            JSONArray lineItemsIdsArray = new JSONArray();
            int lineItemsArrayIndex = 0;
            for (LineItem returningProduct : mSelectedReturnableProducts) {
                if (designerId.equals(returningProduct.getDesignerId())) {
                    lineItemsIdsArray.put(lineItemsArrayIndex, returningProduct.getLineItemId());
                    ++lineItemsArrayIndex;
                }
            }
            designerOrderObject.put("line_item_ids", lineItemsIdsArray);
            designerOrdersAttributesArray.put(designerOrderIndex, designerOrderObject);
            ++designerOrderIndex;
        }

        returnToApiObject.put("return_designer_orders_attributes", designerOrdersAttributesArray);


        JSONObject rdoObject = new JSONObject();

        JSONArray rdoArray = new JSONArray();
        int rdoArrayIndex = 0;
        for (String designerId : designerIdsSet) {
            JSONObject rdoEachObject = new JSONObject();
            rdoEachObject.put("designer_id", designerId);

            JSONArray lineItemsAttributesArray = new JSONArray();
            int lineItemsArrayIndex = 0;
            for (LineItem returningProduct : mSelectedReturnableProducts) {
                if (designerId.equals(returningProduct.getDesignerId())) {
                    JSONObject lineItemsDetailsObject = new JSONObject();
                    lineItemsDetailsObject.put("id", returningProduct.getLineItemId());
                    lineItemsDetailsObject.put("design_id", returningProduct.getDesignId());
                    lineItemsDetailsObject.put("return_quantity", returningProduct.getReturnQuantity());
                    lineItemsDetailsObject.put("return_reason", returningProduct.getReturnReason());

                    // An image is attached only when it has non-empty content and a non-empty
                    // filename.
                    if (returningProduct.getReturnImage() != null && returningProduct.getReturnImage().getContent() != null && !returningProduct.getReturnImage().getContent().equals("") && !returningProduct.getReturnImage().getFilename().equals("")) {
                        JSONObject returnImageObject = new JSONObject();
                        Logger.d("debuglogging", TAG + " : submitReturnProducts() : filename : " + returningProduct.getReturnImage().getFilename());
                        returnImageObject.put("filename", returningProduct.getReturnImage().getFilename());
                        returnImageObject.put("content", returningProduct.getReturnImage().getContent());
                        returnImageObject.put("content_type", returningProduct.getReturnImage().getContent_type());
                        lineItemsDetailsObject.put("return_image", returnImageObject);
                    }

                    lineItemsAttributesArray.put(lineItemsArrayIndex, lineItemsDetailsObject);
                    ++lineItemsArrayIndex;
                }
            }
            rdoEachObject.put("line_items_attributes", lineItemsAttributesArray);

            rdoArray.put(rdoArrayIndex, rdoEachObject);
            ++rdoArrayIndex;
        }

        // return_type carries the chosen refund type exactly as it appears in the arguments.
        rdoObject.put("return_type", mRefundType);
        rdoObject.put("rdo_attributes", rdoArray);

        mReturnObject.put("return", returnToApiObject);
        mReturnObject.put("return_designer_order", rdoObject);
    }

    private void createBankDetailsReturnObject() throws JSONException {
        // Only the confirmed bank fields are sent, wrapped under "return".
        mReturnObject = new JSONObject();
        JSONObject returnObject = new JSONObject();
        returnObject.put("bank_name", mSavedBankName);
        returnObject.put("branch", mSavedBranchName);
        returnObject.put("ifsc_code", mSavedIfscCode);
        returnObject.put("account_holder_name", mSavedAccountHolderName);
        returnObject.put("account_number", mSavedAccountNumber);
        mReturnObject.put("return", returnObject);
    }

    private void onReturnSuccess(JSONObject response) {
        Logger.d("debuglogging", TAG + " : onReturnSuccess()");
        // Navigation happens only while attached; the product-return host goes to the success
        // screen, others to the pending returns list.
        if (isAdded()) {
            if (getActivity() instanceof ReturnProductsDetailActivity) {
                goToReturnSuccess(response);
            } else {
                goToPendingReturns();
            }
        }
    }

    private void onReturnFailed(VolleyError error) {
        // Status comes from the network response and stays 0 when there is none, which is reported
        // as a connection problem.
        int responseCode = 0;
        try {
            if (error != null && error.networkResponse != null) {
                responseCode = error.networkResponse.statusCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(TAG + " Status code null from Volley\n" + e);
            responseCode = 0;
        }

        if (isAdded()) {
            Logger.d("debuglogging", TAG + " : onReturnFailed() : response code : " + responseCode);
            String errorMessage = "Error, please try again later";
            if (responseCode == 0) {
                errorMessage = getActivity().getResources().getString(R.string.check_connection);
            } else {
                // Whenever the error carries a body, the first server error is shown, falling back
                // to the generic text; the status-specific messages below apply only to errors
                // without a body.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        gson = new Gson();
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        String[] errors = gson.fromJson(responseBody, Errors.class).getErrors();
                        errorMessage = "Error, please try again later";
                        if (errors.length > 0) {
                            errorMessage = errors[0];
                        }
                        Logger.d("debuglogging", TAG + " : onReturnFailed() : error network response data : " + errorMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.d("debuglogging", TAG + " : onReturnFailed() : error network response data : exception : " + e.toString());
                    }
                } else if (responseCode == 401) {
                    // A 401 without a body logs the user out: home opens with
                    // FLAG_ACTIVITY_CLEAR_TOP, this activity finishes, and the early return skips
                    // the final toast.
                    Toast.makeText(getActivity(), "You have been logged out", Toast.LENGTH_LONG).show();
                    Bundle bundle = new Bundle();
                    Intent newIntent = new Intent(getActivity(), TabbedHomeActivity.class);
                    bundle.putString("target", "home");
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.putExtras(bundle);
                    startActivity(newIntent);
                    getActivity().finish();
                    return;
                } else if (responseCode == 500) {
                    errorMessage = getActivity().getResources().getString(R.string.internal_server_error);
                } else if (responseCode == 422) {
                    errorMessage = getActivity().getResources().getString(R.string.check_details);
                } else {
                    errorMessage = getActivity().getResources().getString(R.string.some_error_occured);
                }
            }
            Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void goToReturnSuccess(JSONObject response) {
        // The reply is parsed into ReturnSuccess and passed as an extra; if parsing fails the
        // success screen still opens without it, and the return flow activity is finished.
        Intent returnSuccessIntent = new Intent(getActivity(), ReturnSuccessActivity.class);
        if (response != null) {
            Logger.d("debuglogging", TAG + " : onReturnSuccess() : response : " + response.toString());
            try {
                gson = new Gson();
                mReturnSuccess = gson.fromJson(response.toString(), ReturnSuccess.class);
                returnSuccessIntent.putExtra("Return Success", mReturnSuccess);
            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : onReturnSuccess() : exception : " + e.toString());
            }
        } else {
            Logger.d("debuglogging", TAG + " : onReturnSuccess() : response : null");
        }
        getActivity().startActivity(returnSuccessIntent);
        getActivity().finish();
    }

    private void goToPendingReturns() {
        // CLEAR_TOP with SINGLE_TOP reuses an OrdersActivity already in the task and delivers the
        // "pending_returns" target to it, then this activity finishes.
        Intent orderStatusIntent = new Intent(getActivity(), OrdersActivity.class);
        orderStatusIntent.putExtra("target", "pending_returns");
        orderStatusIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        orderStatusIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(orderStatusIntent);
        getActivity().finish();
    }
}
