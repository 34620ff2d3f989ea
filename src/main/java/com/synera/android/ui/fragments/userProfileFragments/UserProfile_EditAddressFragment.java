/*
 * Edits one saved address: the address list is read as JSON from shared preferences, the entry at
 * the index from the host activity's intent fills the form, and saving validates the fields,
 * compares them with that entry and sends a PUT request only when something changed. Country and
 * state come from picker activities started for a result, and choosing India first opens a pincode
 * dialog whose lookup fills state, city and country. On a 200 reply the edited copy replaces the
 * entry at the same index, the whole list is written back to preferences and the activity
 * finishes; other replies show one server error message. mAddressArray and mPosition are set in
 * onCreateView and getAddress, and populateDetails, checkForAddressChanges, saveAddress and the
 * success callback all read them.
 */
package com.synera.android.ui.fragments.userProfileFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.ModifyAddressAsync;
import com.synera.android.async.PincodeAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.address.Address;
import com.synera.android.models.address.AddressArray;
import com.synera.android.models.address.AddressErrors;
import com.synera.android.models.address.Country;
import com.synera.android.models.address.ErrorsResult;
import com.synera.android.models.address.Pincode;
import com.synera.android.models.address.State;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.SelectCountryActivity;
import com.synera.android.ui.activities.SelectStateActivity;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own views (clicks, focus, ripple completion) and as the callback
 * target for the address update and pincode lookup tasks, whose results arrive in
 * onModifyAddressSuccess/Failed and onPincodeSuccess/Failed.
 */
public class UserProfile_EditAddressFragment extends Fragment implements View
        .OnClickListener, ModifyAddressAsync.ModifyAddress,
        View.OnFocusChangeListener, RippleView.OnRippleCompleteListener, PincodeAsync
                .PincodeLoader {

    AnimationSet mAnimationSet;
    /**
     * Set only by onPincodeSuccess, to "IN"; until then it is null when passed to the state
     * picker.
     */
    String mCountryCode;
    /**
     * mCountryId comes from the stored entry's country id or from the country picked; mId is the
     * server id of the address and ends the PUT URL.
     */
    int mCountryId, mId;
    /**
     * mPinTextInputLL is looked up only when validation fails on the pincode, so the pincode
     * watcher checks it for null; mStateName is set in initStateView.
     */
    TextInputLayout mPinTextInputLL, mStateName;
    /**
     * Holds the serialized list that the success callback writes back to preferences.
     */
    String jsonAddressArray;
    private String mJsonAddress;
    private View mView;
    private MaterialProgressBar mProgressWheel;
    private LinearLayout mNoInternetLL;
    private SharedPreferencesManager mAppSharedPrefs;
    private AddressArray mAddressArrayObject;
    private Gson mGson;
    private TextInputLayout mCountryName;
    /**
     * The -1 here is replaced in onCreateView by the intent extra, which itself defaults to 0.
     */
    private int mPosition = -1;
    /**
     * First the stored entry at mPosition (set in getAddress); saveAddress replaces it with a copy
     * holding the form values, and that copy is what gets sent and saved.
     */
    private Address mAddressObject;
    /**
     * The stored entries; checkForAddressChanges, saveAddress and the success callback all index
     * it with mPosition, so it must hold at least mPosition + 1 entries.
     */
    private ArrayList<Address> mAddressArray;
    private EditText mName;
    private EditText mCountry;
    private EditText mState;
    private EditText mAddress;
    private EditText mAddressLine2;
    private EditText mMobile;
    private EditText mCity;
    private EditText mPin;
    /**
     * Request codes that onActivityResult uses to tell the country result from the state result.
     */
    final int mCOUNTRY_ACTIVITY = 10;
    final int mSTATE_ACTIVITY = 5;
    /**
     * Set true only when India is picked and it has states; the pincode dialog buttons and
     * onPincodeFailed then open the state picker. Nothing in this class sets it back to false.
     */
    boolean countryHasStates = false;
    private ProgressDialog mProgressDialog;
    /**
     * Kept so that cancelling the progress dialog or destroying the fragment can cancel the
     * pending update.
     */
    private ModifyAddressAsync mModifyAddressAsync;

    private final String TAG = UserProfile_EditAddressFragment.class.getSimpleName();

    /**
     * The shared Gson parses the stored list, copies the edited entry and serializes the list for
     * saving.
     */
    public UserProfile_EditAddressFragment() {
        mGson = new Gson();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationSet = new AnimationSet(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_edit_address, container, false);

        // The index must be read before initViews, since getAddress uses it; a missing "POSITION"
        // extra selects the first entry (0).
        mPosition = getActivity().getIntent().getIntExtra("POSITION", 0);
        Logger.v("", "POSITION: " + mPosition);
        // The preferences manager must exist before initViews, because getAddress reads the stored
        // list through it.
        mAppSharedPrefs = new SharedPreferencesManager(Synera.getAppContext());
        initViews(mView);
        return mView;
    }

    /**
     * Wires the save and retry ripples, hides the no-internet panel and makes the country field
     * open the picker on click or focus. It then looks up the remaining fields, loads the stored
     * list and fills the form.
     */
    private void initViews(View view) {
        RippleView saveButton = (RippleView) view.findViewById(R.id.save_ripple_view);
        saveButton.setOnRippleCompleteListener(this);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        mNoInternetLL.setVisibility(View.GONE);
        RippleView retryButton = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        retryButton.setOnRippleCompleteListener(this);
        mCountryName = (TextInputLayout) view.findViewById(R.id.countryName);
        mCountry = (EditText) view.findViewById(R.id.country);
        mCountry.setOnFocusChangeListener(this);
        mCountry.setOnClickListener(this);
        mCity = (EditText) view.findViewById(R.id.cityEditText);
        initId();
        getAddress();
        // With an empty preference string the list stays empty and the form is left blank.
        if (mAddressArray != null && mAddressArray.size() > 0) {
            populateDetails();
        }
    }

    /*Initial initialization */
    public void initId() {
        // One snackbar is shared by every field watcher below. It shows when a field's length
        // equals that field's limit exactly and is dismissed at any other length. Example: typing
        // the 250th character of the name shows it, and deleting back to 249 hides it.
        final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                "Maximum characters limit reached", Snackbar.LENGTH_SHORT).setAction
                ("Action", null);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.light_white));
        // Name field, limit 250 characters.
        mName = (EditText) mView.findViewById(R.id.nameEditText);
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (250 - s.length() == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        // Country field, limit 250; it is the same view that initViews already looked up.
        mCountry = (EditText) mView.findViewById(R.id.country);
        mCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (250 - s.length() == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        // State field, limit 250; this adds only the watcher, while its picker listeners are
        // attached in populateDetails or initStateView.
        mState = (EditText) mView.findViewById(R.id.state);
        mState.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (250 - s.length() == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        // Pincode field, limit 250; populateDetails adds a second watcher that clears the
        // validation error.
        mPin = (EditText) mView.findViewById(R.id.pinEditText);
        mPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (250 - s.length() == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        // The two street address lines use a lower limit of 120 characters.
        mAddress = (EditText) mView.findViewById(R.id.addressEditText);
        mAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (120 - s.length() == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        mAddressLine2 = (EditText) mView.findViewById(R.id.address2EditText);
        mAddressLine2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (120 - s.length() == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        // Mobile field, limit 250; validBillAddress separately requires at least 8 characters.
        mMobile = (EditText) mView.findViewById(R.id.mobileEditText);
        mMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (250 - s.length() == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        mCity = (EditText) mView.findViewById(R.id.cityEditText);
        mCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (250 - s.length() == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
    }

    /*JSOn Parsing*/
    private void getAddress() {
        // An empty string from the preferences means no saved addresses.
        mJsonAddress = mAppSharedPrefs.getAddresses();
        // Starting from an empty list means an empty preference string leaves nothing to populate.
        // A non-empty string is parsed, and the entry at mPosition is read; that index must be in
        // range for ArrayList.get. saveAddress edits a copy of it.
        mAddressArray = new ArrayList<>();
        if (mJsonAddress.equals("")) {
            mAddressArrayObject = new AddressArray();
            mAddressObject = new Address();
        } else {
            // Gson maps the stored JSON onto AddressArray, and the list it holds becomes
            // mAddressArray.
            mAddressArrayObject = mGson.fromJson(mJsonAddress, AddressArray.class);
            mAddressArray = mAddressArrayObject.getAddresses();
            mAddressObject = mAddressArray.get(mPosition);
        }
    }

    /*Populate field with existing data in address*/
    private void populateDetails() {
        // Every field is filled from the entry at mPosition. Any exception is logged and
        // swallowed, so the fields set before the failure keep their values and the rest stay
        // blank.
        try {
            mName = (EditText) mView.findViewById(R.id.nameEditText);
            mName.setText(mAddressArray.get(mPosition).getName());
            mCountry = (EditText) mView.findViewById(R.id.country);
            mCountry.setText(mAddressArray.get(mPosition).getCountry());
            mState = (EditText) mView.findViewById(R.id.state);
            // Giving the state field these listeners makes focusing or tapping it open the state
            // picker.
            mState.setOnFocusChangeListener(this);
            mState.setOnClickListener(this);
            mState.setText(mAddressArray.get(mPosition).getState());
            // The stored country id is a string; a value that is not numeric throws
            // NumberFormatException, which the catch below takes.
            if (mAddressArray.get(mPosition).getCountryId() != null) {
                mCountryId = Integer.parseInt(mAddressArray.get(mPosition).getCountryId());
            }
            mPin = (EditText) mView.findViewById(R.id.pinEditText);
            mPin.setText(mAddressArray.get(mPosition).getPincode());
            // Clears the pincode error set by validBillAddress as soon as the user edits the
            // field.
            mPin.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mPinTextInputLL != null) {
                        if (mPinTextInputLL.isErrorEnabled() && !TextUtils.isEmpty(mPinTextInputLL.getError())) {
                            mPinTextInputLL.setError(null);
                            mPinTextInputLL.setErrorEnabled(false);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            mAddress = (EditText) mView.findViewById(R.id.addressEditText);
            String addressLine1, addressLine2;
            addressLine1 = mAddressArray.get(mPosition).getStreetAddress();
            addressLine2 = "";
            if (addressLine1.contains(",\r\n")) {
                String addressParts[] = addressLine1.split(",\r\n");
                if (addressParts.length == 2) {
                    addressLine1 = addressParts[0];
                    addressLine2 = addressParts[1];
                } else {
                    addressLine1 = addressParts[0];
                }
            }
            mAddress.setText(addressLine1);
            mAddressLine2 = (EditText) mView.findViewById(R.id.address2EditText);
            mAddressLine2.setText(addressLine2);
            mMobile = (EditText) mView.findViewById(R.id.mobileEditText);
            mMobile.setText(mAddressArray.get(mPosition).getPhone());
            mCity = (EditText) mView.findViewById(R.id.cityEditText);
            mCity.setText(mAddressArray.get(mPosition).getCity());
            // The entry's server id, which modifyAddress appends to the PUT URL.
            mId = mAddressArray.get(mPosition).getId();

        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Address populate error " + e.getMessage()));
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen in the analytics app flow each time it resumes.
        EventManager.tagAppFlow("Edit Address Screen");
    }

    /**
     * Finds the state field again and re-attaches the focus and click listeners that open the
     * state picker; onActivityResult removes them for countries without states.
     */
    private void initStateView() {
        mStateName = (TextInputLayout) mView.findViewById(R.id.stateName);
        mState = (EditText) mView.findViewById(R.id.state);
        mState.setOnFocusChangeListener(this);
        mState.setOnClickListener(this);
    }

    /**
     * Only swaps the no-internet panel for the progress wheel; it sends no request itself.
     */
    private void onRetryButtonClicked() {
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    /*ToolBar Back Button clicked*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button finishes the host activity, and super is still called for every
        // item.
        switch (item.getItemId()) {

            case android.R.id.home:
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*Regex Validation*/
    private boolean regexValidation(String fieldData, String regexExpression) {
        // matches() tests the whole string, and the patterns used here also anchor with \A and \z;
        // the pattern is compiled again on each call.
        Pattern validation = Pattern.compile(regexExpression);
        Matcher m = validation.matcher(fieldData);
        return m.matches();
    }

    /*CHECK EDIT TEXT FIELD FOR BILL*/
    private boolean validBillAddress(View view) {
        if (mName.getText().toString().trim().length() > 0) {
            if (mCountry.getText().toString().trim().length() > 0) {
                if (mState.getText().toString().trim().length() > 0) {
                    if (mCity.getText().toString().trim().length() > 0) {
                        // Pincode rule: the first character is not whitespace or '-', followed by
                        // one or more letters, digits, '-' or whitespace, so at least two
                        // characters. "400 001" passes; "-4001" and "4" fail.
                        if (mPin.getText().toString().trim().length() > 0 && regexValidation(mPin.getText()
                                .toString().trim(), "\\A[^\\s-][A-Za-z\\d\\-\\s]+\\z")) {
                            if (mAddress.getText().toString().trim().length() > 0) {
                                if (mAddressLine2.getText().toString().trim().length() > 0) {
                                    // The mobile number needs at least 8 characters after trimming
                                    // and must match: an optional '+', an optional '(', 1 to 3
                                    // characters from A-z or 0-9, an optional ')', then digits or
                                    // whitespace. Example: "+91 98765 43210" passes, while
                                    // "98765-43210" fails on the '-'.
                                    if (mMobile.getText().toString().trim().length() >= 8 &&
                                            regexValidation(mMobile.getText().toString().trim(), "\\A\\+?\\(?[A-z0-9]{1,3}\\)?[0-9\\s]+\\z")) {
                                        return true;
                                    } else {
                                        showSnackBar("Add Proper Mobile Number.");
                                        mMobile.requestFocus();
                                        return false;
                                    }
                                } else {
                                    showSnackBar("Add Proper Street Address.");
                                    mAddressLine2.requestFocus();
                                    return false;
                                }
                            } else {
                                showSnackBar("Add Proper House Address.");
                                mAddress.requestFocus();
                                return false;
                            }
                        } else {
                            // A blank pincode only marks the input layout with an error. A
                            // non-blank pincode that fails the pattern also shows a snackbar and
                            // moves focus to the field, with the same error text.
                            if (mPin.getText().toString().trim().length() == 0) {
                                mPinTextInputLL = (TextInputLayout) mView.findViewById(R.id.pinCodeTextInputLayout);
                                mPinTextInputLL.setErrorEnabled(true);
                                mPinTextInputLL.setError(getString(R.string.pinCodeBlankError));
                            } else {
                                showSnackBar("Add Proper Pincode.");
                                mPinTextInputLL = (TextInputLayout) mView.findViewById(R.id.pinCodeTextInputLayout);
                                mPinTextInputLL.setErrorEnabled(true);
                                mPinTextInputLL.setError(getString(R.string.pinCodeBlankError));
                                mPin.requestFocus();
                            }
                            return false;
                        }
                    } else {
                        showSnackBar("Add Proper City.");
                        mCity.requestFocus();
                        return false;
                    }
                } else {
                    showSnackBar("Add Proper State.");
                    mState.requestFocus();
                    return false;
                }
            } else {
                showSnackBar("Add Proper Country.");
                mCountry.requestFocus();
                return false;
            }
        } else {
            showSnackBar("Add Proper Name.");
            mName.requestFocus();
            return false;
        }
    }

    /*OnClick LIstener*/
    @Override
    public void onClick(View view) {
        // The country and state fields open their pickers for a result. The state picker receives
        // mCountryId and mCountryCode, and the country picker gets no extras.
        switch (view.getId()) {
            case R.id.saveButton:
                if (validBillAddress(mView)) {
                        /*Edit address check if any change has been done since last save*/
                    checkForAddressChanges();
                }
                break;
            case R.id.country:
                Intent countryIntent = new Intent(getActivity(), SelectCountryActivity.class);
                startActivityForResult(countryIntent, mCOUNTRY_ACTIVITY);
                break;
            case R.id.state:
                Intent stateIntent = new Intent(getActivity(), SelectStateActivity.class);
                stateIntent.putExtra("countryId", mCountryId);
                stateIntent.putExtra("countryCode", mCountryCode);
                startActivityForResult(stateIntent, mSTATE_ACTIVITY);
                break;
            default:
                break;
        }
    }

    /*Edit Address sava address*/
    private void saveAddress() {
        // Reloads the stored list so that mAddressArrayObject matches what is currently saved
        // before the success callback writes it back.
        String json = mAppSharedPrefs.getAddresses();
        Gson gson = new Gson();
        if (json.equals("")) {
            mAddressArrayObject = new AddressArray();
        } else {
            mAddressArrayObject = gson.fromJson(json, AddressArray.class);
        }

        // Looks up the field views again before their text is read below.
        initId();
        // A copy is edited, so the cached entry at mPosition changes only after a successful save.
        mAddressObject = mGson.fromJson(mGson.toJson(mAddressArray.get(mPosition)), Address.class);
        mAddressObject.setName(mName.getText().toString().trim());
        // Landmark is always blank, and modifyAddress also sends an empty landmark.
        mAddressObject.setLandmark("");
        mAddressObject.setCountry(mCountry.getText().toString().trim());
        mAddressObject.setState(mState.getText().toString().trim());
        mAddressObject.setCity(mCity.getText().toString().trim());
        mAddressObject.setPincode(mPin.getText().toString().trim());
        mAddressObject.setStreetAddress(mAddress.getText().toString().trim());
        mAddressObject.setStreetAddress2(mAddressLine2.getText().toString().trim());
        mAddressObject.setPhone(mMobile.getText().toString().trim());

        // Without a network the edited copy is built but nothing is sent, and the stored list
        // stays unchanged.
        if (Utils.isNetworkAvailable(getActivity())) {
            modifyAddress();
        } else {
            showSnackBar(getString(R.string.no_internet));
        }
    }

    /**
     * Shows a long snackbar on the activity's content view with a light background; its "Action"
     * button has no listener.
     */
    private void showSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                message, Snackbar.LENGTH_LONG).setAction
                ("Action", null);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.light_white));
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled picker leaves the fields as they
        // were.
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mCOUNTRY_ACTIVITY) {
                // The picker returns the chosen country as JSON in the "countryDetails" extra.
                String countryResponse = data.getStringExtra("countryDetails");
                Gson gson = new Gson();
                Country country = gson.fromJson(countryResponse, Country.class);
                mCountry.setText(country.getName());
                // Picking India (in any letter case) opens the pincode dialog. Here only
                // mCountryId and countryHasStates are set; the state picker itself is started from
                // the dialog's buttons or from onPincodeFailed.
                if (country.getName().equalsIgnoreCase("India")) {
                    showPincodeDialog();
                    if (country.getHasStates()) {
                        countryHasStates = true;
                        Intent intent = new Intent(getActivity(), SelectStateActivity.class);
                        mCountryId = country.getId();
                        intent.putExtra("countryId", mCountryId);
                    }
                } else if (country.getHasStates()) {
                    Intent intent = new Intent(getActivity(), SelectStateActivity.class);
                    mCountryId = country.getId();
                    intent.putExtra("countryId", mCountryId);
                    intent.putExtra("countryCode", mCountryCode);
                    startActivityForResult(intent, mSTATE_ACTIVITY);
                    initStateView();
                } else {
                    // For a country without states the previous state is cleared and the field is
                    // left for typing.
                    if (mState == null) {
                        mState = (EditText) mView.findViewById(R.id.state);
                    }
                    mState.setText("");
                    // The focus and click listeners are removed before requestFocus, so that the
                    // state field lets the user type a state instead of reopening the state
                    // picker. initStateView re-attaches them.
                    mState.setOnFocusChangeListener(null);
                    mState.setOnClickListener(null);
                    mState.requestFocus();
                }
            }
            // The state picker returns JSON in the "state_details" extra. The state is filled in,
            // and the city is cleared and focused, as the old city may not belong to the new
            // state.
            if (requestCode == mSTATE_ACTIVITY) {
                // Only the focus listener is re-attached here, so the field reopens the picker on
                // focus.
                mState.setOnFocusChangeListener(this);
                String stateResponse = data.getStringExtra("state_details");
                Gson gson = new Gson();
                State state = gson.fromJson(stateResponse, State.class);
                mState.setText(state.getName());
                if (mCity == null) {
                    mCity = (EditText) mView.findViewById(R.id.cityEditText);
                }
                mCity.setText("");
                mCity.requestFocus();

            }
        }
    }

    /**
     * Asks for a pincode in a custom dialog. "Done" with text runs the pincode lookup, while
     * "Done" with an empty field or "Cancel" opens the state picker only when countryHasStates is
     * true.
     */
    public void showPincodeDialog() {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = (getActivity()).getLayoutInflater().inflate(R.layout.custom_dialog, null);
        mBuilder.setView(dialogView);
        final TextView edt = (TextView) dialogView.findViewById(R.id.edit1);
        mBuilder.setTitle("Pincode");
        mBuilder.setMessage("Please, enter your pincode below");
        mBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (edt.getText() != null && !edt.getText().toString().equalsIgnoreCase("")) {
                    Utils.hideSoftKeyboard(edt.getContext(), edt);
                    tagPincodeAutoFillDoneEvent(edt.getText().toString());
                    // Kept in mMProgressDialog so that onPincodeSuccess and onPincodeFailed can
                    // dismiss it; its cancel listener does nothing, so cancelling it does not stop
                    // the lookup.
                    mProgressDialog = new ProgressDialog(getActivity());
                    mProgressDialog.setMessage("Loading");
                    mProgressDialog.setOnCancelListener(new DialogInterface
                            .OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });

                    mProgressDialog.show();

                    // The typed pincode is copied into the form before the lookup, so it stays
                    // there even if the lookup fails.
                    mPin.setText(edt.getText().toString());
                    // The typed text is appended directly to the query string.
                    String pincodeInfoUrl = "https://api.storefront.example/api/v1/addresses/pincode_info?" +
                            "pincode=" + edt.getText().toString();
                    Request request = new Request.RequestBuilder(pincodeInfoUrl, Request
                            .RequestTypeEnum.GET).build();
                    PincodeAsync pincodeAsync = new PincodeAsync(UserProfile_EditAddressFragment.this,
                            getActivity());
                    // The result arrives in onPincodeSuccess or onPincodeFailed.
                    pincodeAsync.execute(request);

                } else if (countryHasStates) {
                    Intent intent = new Intent(getActivity(), SelectStateActivity.class);
                    intent.putExtra("countryId", mCountryId);
                    intent.putExtra("countryCode", mCountryCode);
                    startActivityForResult(intent, mSTATE_ACTIVITY);
                    initStateView();
                }
            }
        });

        mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cancel event is tagged with whatever was typed, even if it is empty.
                tagPincodeAutoFillCancelEvent(edt.getText().toString());
                if (countryHasStates) {
                    Intent intent = new Intent(getActivity(), SelectStateActivity.class);
                    intent.putExtra("countryId", mCountryId);
                    intent.putExtra("countryCode", mCountryCode);
                    startActivityForResult(intent, mSTATE_ACTIVITY);
                    initStateView();
                }
            }
        });

        AlertDialog dialog = mBuilder.create();
        dialog.show();

    }

    /*Analytics events to check the flow*/
    private void tagEditAddressSuccessEvent() {
        // Sent after the success callback has set the server id on the edited copy.
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Address Id", mAddressObject.getId().toString());
        EventManager.tagEvent("Edit Address Success", map);
    }

    private void tagPincodeAutoFillDoneEvent(String pincode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Pincode", pincode);
        map.put("Screen", TAG);
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Pincode done clicked", map);

    }

    private void tagPincodeAutoFillCancelEvent(String pincode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Pincode", pincode);
        map.put("Screen", TAG);
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Pincode cancel clicked", map);
    }

    /**
     * Records the response code and raw body together with the address id.
     */
    private void tagEditAddressFailedEvent(Response response) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Address Id", mAddressObject.getId().toString());
        map.put("Response Code", "" + response.getResponseCode());
        map.put("Response", response.getBody());
        EventManager.tagEvent("Edit Address Failed", map);
    }

    /*ModifyAddress Success Failed Interface*/
    @Override
    public void onModifyAddressSuccess(Response response) {
        // Dismisses the progress dialog from modifyAddress before the response is handled.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Only a 200 reply counts as saved; any other code is read as a body of field errors.
        if (response.getResponseCode() == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                // The reply must contain an integer "id". If it is missing, JSONException skips
                // every step below: nothing is saved and the screen stays open.
                int id = jsonObject.getInt("id");
                mAddressObject.setId(id);
                // Default and ship status come from the cached entry, which the edited copy then
                // replaces at the same place.
                mAddressObject.setDefault(mAddressArray.get(mPosition).getDefault());
                mAddressObject.setShipAddressStatus(mAddressArray.get(mPosition)
                        .getShipAddressStatus());
                String address = mAddressObject.getStreetAddress();
                // Joins the two lines with ",\r\n" so that populateDetails can split them again.
                // Example: "12 Main St" and "Block B" are stored as "12 Main St,\r\nBlock B".
                address = address + ",\r\n" + mAddressObject.getStreetAddress2();
                mAddressObject.setStreetAddress(address); //Concatenating the street address here
                Logger.v("", "Address Mast: " + mAddressArray.get(mPosition).getDefault()+mAddressArray.get(mPosition).getShipAddressStatus());
                // Removing and then inserting at the same index replaces the entry and keeps the
                // list's order and size.
                mAddressArray.remove(mPosition);
                mAddressArray.add(mPosition, mAddressObject);
                Logger.v("", "Address Mast: " + mAddressArray.get(mPosition).getDefault()+mAddressArray.get(mPosition).getShipAddressStatus());
                mAddressArrayObject.setAddresses(mAddressArray);
                jsonAddressArray = mGson.toJson(mAddressArrayObject);
                // The whole list is serialized and written back, replacing the previous preference
                // value.
                mAppSharedPrefs.clearAddresses();
                mAppSharedPrefs.setAddresses(jsonAddressArray);
                tagEditAddressSuccessEvent();
                getActivity().finish();
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        } else {
            // The error body is parsed as ErrorsResult. Only the first field, in the order name,
            // street address, city, country, phone, state, pincode, that has messages is reported,
            // and only its first message. Any exception, such as a missing list or malformed JSON,
            // shows the generic loading error instead.
            try {
                tagEditAddressFailedEvent(response);
                Gson gson = new Gson();
                StringBuilder errorString = new StringBuilder();
                errorString.append("");
                ErrorsResult errorsResult = gson.fromJson(response.getBody(), ErrorsResult.class);
                AddressErrors addressErrors = errorsResult.getAddressErrors();
                if (addressErrors.getName().size() != 0) {
                    errorString.append("Name " + errorsResult.getAddressErrors().getName().get(0) + "\n");
                } else if (addressErrors.getStreetAddress().size() != 0) {
                    errorString.append(" Address " + errorsResult.getAddressErrors().getStreetAddress().get(0) + "\n");
                } else if (addressErrors.getCity().size() != 0) {
                    errorString.append(" City " + errorsResult.getAddressErrors().getCity().get(0) + "\n");
                } else if (addressErrors.getCountry().size() != 0) {
                    errorString.append(" Country " + errorsResult.getAddressErrors().getCountry().get(0) + "\n");
                } else if (addressErrors.getPhone().size() != 0) {
                    errorString.append(" Phone " + errorsResult.getAddressErrors().getPhone().get(0) + "\n");
                } else if (addressErrors.getState().size() != 0) {
                    errorString.append(" State " + errorsResult.getAddressErrors().getState().get(0) + "\n");
                } else if (addressErrors.getPincode().size() != 0) {
                    errorString.append(" Pincode " + errorsResult.getAddressErrors().getPincode().get(0) + "\n");
                }
                Utils.showSnackBar(errorString.toString(), getActivity(), Snackbar.LENGTH_SHORT);
            } catch (Exception e) {
                Utils.showSnackBar(getString(R.string.problem_loading_data), getActivity(),
                        Snackbar.LENGTH_SHORT);
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        }
    }

    @Override
    public void onModifyAddressFailed(Response response) {
        // A response code of 0 is treated as no connection and is not tagged; any other code is
        // tagged as a failed edit.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (response.getResponseCode() == 0) {
            showSnackBar("No Internet Connection.");
        } else {
            tagEditAddressFailedEvent(response);
            showSnackBar("Problem Loading Data");
        }
    }

    /*Send the edited address to the server*/
    @Override
    public void modifyAddress() {
        // The progress dialog's cancel listener cancels the running task, which stops the update
        // when the user backs out.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.saving_addresses));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mModifyAddressAsync != null) {
                    mModifyAddressAsync.cancel(true);
                }
            }
        });
        mProgressDialog.show();
        // The PUT goes to the address resource named by mId.
        String putAddress = "https://api.storefront.example/api/v1/user/addresses/" + mId;
        JSONObject object = new JSONObject();
        JSONObject addressObject = new JSONObject();
        SharedPreferencesManager manager = new SharedPreferencesManager(Synera.getAppContext());
        Request request;
        HashMap<String, String> mHeaders = new HashMap<>();

        try {
            // Auth headers come from the stored login response, whose "mHeaders" object holds
            // arrays; the first element of each is used. Missing keys or invalid stored JSON throw
            // JSONException, which is logged, and no request is sent.
            JSONObject jsonObject = new JSONObject(manager.getLoginResponse());
            JSONObject jsonObjectMHeaders = jsonObject.getJSONObject("mHeaders");
            mHeaders.put("Token", getString(R.string.token));
            mHeaders.put("access-token", jsonObjectMHeaders.getJSONArray("access-token").get(0).
                    toString());
            mHeaders.put("client", jsonObjectMHeaders.getJSONArray("client").get(0).
                    toString());
            mHeaders.put("token-type", jsonObjectMHeaders.getJSONArray("token-type").
                    get(0).toString());
            mHeaders.put("uid", jsonObjectMHeaders.getJSONArray("uid").
                    get(0).toString());
            mHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            mHeaders.put("app_source", NetworkUtil.getSource());
            mHeaders.put("app_version", NetworkUtil.getAppVersion());
            mHeaders.put("Sub-App", EventManager.SUB_APP);
            // The body is {"address": {...}}, with the two street lines sent as separate fields
            // taken from the edited copy.
            addressObject.put("name", mAddressObject.getName());
            addressObject.put("street_address_line_1", mAddressObject.getStreetAddress());
            addressObject.put("street_address_line_2", mAddressObject.getStreetAddress2());
            addressObject.put("landmark", "");
            addressObject.put("city", mAddressObject.getCity());
            addressObject.put("state", mAddressObject.getState());
            addressObject.put("country", mAddressObject.getCountry());
            addressObject.put("pincode", mAddressObject.getPincode());
            addressObject.put("phone", mAddressObject.getPhone());
            object.put("address", addressObject);
            request = new Request.RequestBuilder(putAddress, Request.RequestTypeEnum.PUT)
                    .setBodyJson(object).setHeaders(mHeaders).build();

            mModifyAddressAsync = new ModifyAddressAsync(this, getActivity());
            // The result arrives in onModifyAddressSuccess or onModifyAddressFailed.
            mModifyAddressAsync.executeTask(request);
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a pending update and dismisses the progress dialog, so neither outlives the
        // fragment.
        super.onDestroy();
        if (mModifyAddressAsync != null) {
            mModifyAddressAsync.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Acts only when a field gains focus, opening the same pickers as onClick; losing focus
        // does nothing.
        if (hasFocus) {
            switch (view.getId()) {
                case R.id.country:
                    Intent countryIntent = new Intent(getActivity(), SelectCountryActivity.class);
                    startActivityForResult(countryIntent, mCOUNTRY_ACTIVITY);
                    break;
                case R.id.state:
                    Intent stateIntent = new Intent(getActivity(), SelectStateActivity.class);
                    stateIntent.putExtra("countryId", mCountryId);
                    stateIntent.putExtra("countryCode", mCountryCode);
                    startActivityForResult(stateIntent, mSTATE_ACTIVITY);
                    break;
            }
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The save ripple validates the form and then checks for changes; the retry ripple only
        // resets the loading views.
        switch (rippleView.getId()) {
            case R.id.save_ripple_view:
                if (validBillAddress(mView)) {
                    /*Edit address*/
                    checkForAddressChanges();
                }
                break;
            case R.id.retry_button_ripple_container:
                onRetryButtonClicked();
                break;
        }
    }

    /*EDIT ADDRESS SAVE BEHAVIOUR*/
    private void checkForAddressChanges() {
        if (!mName.getText().toString().equalsIgnoreCase(mAddressArray.get(mPosition).getName())
                || !mCountry.getText().toString().
                equalsIgnoreCase(mAddressArray.get(mPosition).getCountry())
                || !mState.getText().toString().
                equalsIgnoreCase(mAddressArray.get(mPosition).getState())
                || !mCity.getText().toString().
                equalsIgnoreCase(mAddressArray.get(mPosition).getCity())
                || !mPin.getText().toString().
                equalsIgnoreCase(mAddressArray.get(mPosition).getPincode())
                || !mAddress.getText().toString().
                equalsIgnoreCase(mAddressArray.get(mPosition).getStreetAddress().split(",\r\n")[0])
                || !mAddressLine2.getText().toString().
                equalsIgnoreCase(mAddressArray.get(mPosition).getStreetAddress2())
                || !mMobile.getText().toString().
                equalsIgnoreCase(mAddressArray.get(mPosition).getPhone())) {
            saveAddress();
        } else {
            Toast.makeText(getActivity(), "No change in address", Toast
                    .LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    @Override
    public void onPincodeSuccess(Response response) {
        // Only a 200 reply fills fields; any other code just dismisses the dialog and opens no
        // picker.
        Pincode pincode = new Pincode();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (response.getResponseCode() == 200) {
            Gson gson = new Gson();
            pincode = gson.fromJson(response.getBody().toString(), Pincode.class);
            // The state is filled only when the lookup returns one, so otherwise the current text
            // stays.
            if (pincode.getState() != null) {
                Logger.d("State", "" + pincode.getState());
                if (mState == null) {
                    mState = (EditText) mView.findViewById(R.id.state);
                }
                mState.setText("" + pincode.getState());
            }

            if (mCity == null) {
                mCity = (EditText) mView.findViewById(R.id.cityEditText);
            }
            // The city name is preferred, with the district used when there is no city name.
            if (pincode.getCityName() != null) {
                Logger.d("City", "" + pincode.getCityName());

                mCity.setText("" + pincode.getCityName());
            } else if (pincode.getDistrict() != null) {
                Logger.d("District", "" + pincode.getDistrict());
                mCity.setText("" + pincode.getDistrict());
            }
            if (mCountry == null) {
                mCountry = (EditText) mView.findViewById(R.id.country);
            }
            // Country is forced to India with code "IN", which later goes to the state picker as
            // countryCode.
            mCountry.setText("India");
            mCountryCode = "IN";
        }
    }

    @Override
    public void onPincodeFailed(Response response) {
        // Dismisses the lookup's progress dialog and falls back to the state picker when the
        // chosen country has states.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (countryHasStates) {
            Intent intent = new Intent(getActivity(), SelectStateActivity.class);
            intent.putExtra("countryId", mCountryId);
            intent.putExtra("countryCode", mCountryCode);
            startActivityForResult(intent, mSTATE_ACTIVITY);
            initStateView();
        }
    }
}
