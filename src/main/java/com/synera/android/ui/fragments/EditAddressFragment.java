/*
 * Edits one saved address: it loads the address list JSON from shared preferences, picks the entry
 * at the position passed in the hosting activity's intent, fills the form with it, validates the
 * edits and sends them to the server as a PUT. On an HTTP 200 reply it replaces that list entry
 * and writes the whole list back to preferences. Country and state come from picker activities
 * through onActivityResult; choosing India first offers a pincode lookup that can fill state, city
 * and country. mAddressArray and mPosition are read by population, change detection, saving and
 * the success callback, and mProgressDialog is shared by the pincode lookup and the save. The save
 * path runs validBillAddress, checkForAddressChanges, saveAddress, modifyAddress, then
 * onModifyAddressSuccess or onModifyAddressFailed.
 */
package com.synera.android.ui.fragments;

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

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, focus changes, ripple completions and the two async
 * callbacks, so each handler switches on the view id or the response code to tell events apart.
 */
public class EditAddressFragment extends Fragment implements View.OnClickListener, ModifyAddressAsync.ModifyAddress, View.OnFocusChangeListener, RippleView.OnRippleCompleteListener, PincodeAsync.PincodeLoader {

    private View mView;

    //Strings
    String jsonAddressArray, mCountryCode;

    //Integers
    private int mPosition = -1, mId;

    //Views
    TextInputLayout mStateName, mPinTextInputLL;
    /**
     * Holds whichever progress dialog was shown last, for the pincode lookup or for the save;
     * every callback checks it for null and showing before dismissing it.
     */
    private ProgressDialog mProgressDialog;
    private LinearLayout mNoInternetLL;
    private MaterialProgressBar mProgressWheel;

    private EditText mName, mCountry, mCity, mPin, mMobile, mAddress, mState, mAddressLine2;

    private TextInputLayout mCountryName;

    private SharedPreferencesManager mAppSharedPrefs;

    // Animations
    AnimationSet mAnimationSet;

    /**
     * Raw JSON read from preferences by getAddress; an empty string means no addresses are stored.
     */
    private String mJsonAddress;
    /**
     * List parsed from preferences; every lookup by mPosition reads it, and onModifyAddressSuccess
     * writes it back after swapping in the edited entry.
     */
    private ArrayList<Address> mAddressArray;
    /**
     * Wrapper that is serialised back to preferences; saveAddress re-reads it and
     * onModifyAddressSuccess sets the edited list into it before writing.
     */
    private AddressArray mAddressArrayObject;
    /**
     * Address being built for the request; onModifyAddressSuccess and the event tags read its id.
     */
    private Address mAddressObject;
    /**
     * Country id passed to the state picker; it comes from the stored address or from a country
     * picked in the country picker.
     */
    int mCountryId;
    /**
     * Request code 10 marks results from the country picker, and 5 below marks the state picker,
     * so onActivityResult can tell them apart.
     */
    final int mCOUNTRY_ACTIVITY = 10;
    final int mSTATE_ACTIVITY = 5;

    //Classes
    private Gson mGson = new Gson();

    // loading
    private ModifyAddressAsync mModifyAddressAsync;

    /**
     * Set to true only when India with states is picked; the pincode dialog buttons and
     * onPincodeFailed read it to decide whether to open the state picker next.
     */
    boolean countryHasStates=false;
    /**
     * Prefix for the messages sent to Crashlytics and the Screen property of pincode events.
     */
    private final String TAG = EditAddressFragment.class.getSimpleName();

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
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_edit_address, container, false);

        // Defaults to 0 when the extra is absent, so the first stored address is edited; the -1
        // set at declaration is always replaced here.
        mPosition = getActivity().getIntent().getIntExtra("POSITION", 0);
        Logger.v("", "POSITION: " + mPosition);

        // Must be created before initViews, because getAddress reads the stored addresses from it.
        mAppSharedPrefs = new SharedPreferencesManager(Synera.getAppContext());


        initViews(mView);

        return mView;
    }

    /**
     * Initialises the fields with all the resource indexes and activates listeners.
     *
     * @param view : root view here.
     */
    private void initViews(View view) {

        //Save Button Click Listener
        ((RippleView) view.findViewById(R.id.save_ripple_view)).setOnRippleCompleteListener(this);

        //Initialize progress wheel
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        // The wheel and the no-internet layout are toggled only by onRetryButtonClicked in this
        // class.
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);

        //Initialize No Internet Layout
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        mNoInternetLL.setVisibility(View.GONE);

        //Retry Button Click Listener
        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);

        //Country
        mCountryName = (TextInputLayout) view.findViewById(R.id.countryName);
        mCountry = (EditText) view.findViewById(R.id.country);
        // Focus and click both open the country picker, so tapping the field or moving focus into
        // it by keyboard leads to the same screen.
        mCountry.setOnFocusChangeListener(EditAddressFragment.this);
        mCountry.setOnClickListener(this);

        //City - static initialize
        mCity = (EditText) view.findViewById(R.id.cityEditText);

        // initId binds the fields that populateDetails later fills, and getAddress must run before
        // the size check so the list exists when populateDetails is reached.
        initId();

        getAddress();

        // With no stored addresses the list is empty and the form stays blank.
        if (mAddressArray != null && mAddressArray.size() > 0) {
            populateDetails();
        }

    }

    /**
     * Binds each editable field and attaches a watcher that shows one shared Snackbar at a length
     * limit: 250 characters for most fields, 120 for the two address lines.
     */
    public void initId() {

        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(android.R.id.content), "Maximum characters limit reached", Snackbar.LENGTH_SHORT)
                .setAction("Action", null);
        snackbar.getView().setBackgroundColor((getResources().getColor(R.color.light_white)));

        mName = (EditText) mView.findViewById(R.id.nameEditText);
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The check is equality, so the Snackbar shows only when the text is exactly 250
                // characters; typing the 250th character shows it, and deleting back to 249
                // dismisses it.
                if (250 - s.length() == 0) {
                    snackbar.show();
                } else {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mCountry = (EditText) mView.findViewById(R.id.country);
        mCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (250 - s.length() == 0) {
                    snackbar.show();
                } else {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mState = (EditText) mView.findViewById(R.id.state);
        mState.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (250 - s.length() == 0) {
                    snackbar.show();
                } else {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPin = (EditText) mView.findViewById(R.id.pinEditText);
        mPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (250 - s.length() == 0) {
                    snackbar.show();
                } else {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mAddress = (EditText) mView.findViewById(R.id.addressEditText);
        mAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The two street lines use a lower limit of 120 characters.
                if (120 - s.length() == 0) {
                    snackbar.show();
                } else {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mAddressLine2 = (EditText) mView.findViewById(R.id.address2EditText);
        mAddressLine2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (120 - s.length() == 0) {
                    snackbar.show();
                } else {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        mMobile = (EditText) mView.findViewById(R.id.mobileEditText);
        mMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (250 - s.length() == 0) {
                    snackbar.show();
                } else {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        mCity = (EditText) mView.findViewById(R.id.cityEditText);
        mCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (250 - s.length() == 0) {
                    snackbar.show();
                } else {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void getAddress() {

        // The stored value must be non-null for the equals check below to work.
        mJsonAddress = mAppSharedPrefs.getAddresses();
        mAddressArray = new ArrayList<>();

        if (mJsonAddress.equals("")) {

            mAddressArrayObject = new AddressArray();
            mAddressObject = new Address();
        } else {

            // Gson maps the stored JSON into the AddressArray wrapper, and its list becomes
            // mAddressArray.
            mAddressArrayObject = mGson.fromJson(mJsonAddress, AddressArray.class);
            mAddressArray = mAddressArrayObject.getAddresses();
            // mPosition must be a valid index, because ArrayList.get throws otherwise. saveAddress
            // edits a copy, so this list entry changes only after a successful save.
            mAddressObject = mAddressArray.get(mPosition);
        }
    }

    /**
     * Copies the stored entry at mPosition into the form, splitting its single street string into
     * two lines and keeping the server id in mId for the update URL.
     */
    private void populateDetails() {

        // Any exception, such as a bad index, a null street address or a country id that isn't a
        // number, is logged to Crashlytics; the fields filled before the failure keep their
        // values.
        try {

            //Setting Name
            mName = (EditText) mView.findViewById(R.id.nameEditText);
            mName.setText(mAddressArray.get(mPosition).getName());

            mCountry = (EditText) mView.findViewById(R.id.country);
            mCountry.setText(mAddressArray.get(mPosition).getCountry());
            mState = (EditText) mView.findViewById(R.id.state);
            // The state field only gets its picker listeners here or in initStateView and
            // onActivityResult.
            mState.setOnFocusChangeListener(EditAddressFragment.this);
            mState.setOnClickListener(this);
            mState.setText(mAddressArray.get(mPosition).getState());
            // The stored country id is a String and is parsed to int; a null id leaves mCountryId
            // at 0.
            if (mAddressArray.get(mPosition).getCountryId() != null) {
                mCountryId = Integer.parseInt(mAddressArray.get(mPosition).getCountryId());
            }

            //Setting Pin Code
            mPin = (EditText) mView.findViewById(R.id.pinEditText);
            mPin.setText(mAddressArray.get(mPosition).getPincode());

            // Clears the inline pin error as soon as the pin text changes. mPinTextInputLL stays
            // null until a pin validation fails, hence the null check.
            mPin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mPinTextInputLL != null && mPinTextInputLL.isErrorEnabled()) {
                        if (!TextUtils.isEmpty(mPinTextInputLL.getError())) {
                            mPinTextInputLL.setError(null);
                            mPinTextInputLL.setErrorEnabled(false);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The two address lines are stored joined as one street string with a comma followed
            // by CRLF between them (see onModifyAddressSuccess), and are split back here.
            String streetAddress = mAddressArray.get(mPosition).getStreetAddress();
            String[] mAddress2Array;
            String address1;
            String address2 = "";

            if (streetAddress.contains(",\r\n")) {
                mAddress2Array = streetAddress.split(",\r\n");
                if (mAddress2Array.length == 2) {
                    address1 = mAddress2Array[0];
                    address2 = mAddress2Array[1];
                } else {
                    address1 = mAddress2Array[0];
                }
            } else {
                address1 = streetAddress;
            }

            mAddress = (EditText) mView.findViewById(R.id.addressEditText);
            mAddress.setText(address1);

            mAddressLine2 = (EditText) mView.findViewById(R.id.address2EditText);
            mAddressLine2.setText(address2);

            //Setting Mobile No
            mMobile = (EditText) mView.findViewById(R.id.mobileEditText);
            mMobile.setText(mAddressArray.get(mPosition).getPhone());

            //Setting City details
            mCity = (EditText) mView.findViewById(R.id.cityEditText);
            mCity.setText(mAddressArray.get(mPosition).getCity());
            // mId is the server id used as the last path segment of the update URL in
            // modifyAddress.
            mId = mAddressArray.get(mPosition).getId();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Address populate error "+e.getMessage()));
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        EventManager.tagAppFlow("Edit Address Screen");
    }



    /**
     * Binds the state layout and puts back the picker listeners on the state field, after a
     * stateless country may have removed them.
     */
    private void initStateView() {

        mStateName = (TextInputLayout) mView.findViewById(R.id.stateName);

        //State
        mState = (EditText) mView.findViewById(R.id.state);
        mState.setOnFocusChangeListener(EditAddressFragment.this);
        mState.setOnClickListener(this);

    }


    /**
     * When someone clicks the retry button handles it.
     */
    private void onRetryButtonClicked() {

        // Hides the no-internet layout and shows the progress wheel; it starts no request.
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home (up) button closes the hosting activity; the event is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {

            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * matches() needs the whole string to fit the expression, not just a part of it. The pattern
     * is compiled on every call.
     */
    private boolean regexValidation(String string, String expression) {
        return Pattern.compile(expression).matcher(string).matches();
    }

    /**
     * Checks the fields in a fixed order: name, country, state, city, pin, both address lines,
     * then mobile. It stops at the first failure with a message and, for most fields, moves focus
     * there; the view argument is not read.
     */
    private boolean validBillAddress(View view) {

        //Validating Name
        if (mName.getText().toString().trim().length() > 0) {
        } else {
            // Text that is only whitespace counts as empty, because each check trims first.
            showSnackBar("Add Proper Name.");
            mName.requestFocus();
            return false;
        }

        //Validating Country
        if (mCountry.getText().toString().trim().length() > 0) {
        } else {
            showSnackBar("Add Proper Country.");
            mCountry.requestFocus();
            return false;
        }

        //Validating State
        if (mState.getText().toString().trim().length() > 0) {
        } else {
            showSnackBar("Add Proper State.");
            mState.requestFocus();
            return false;
        }

        //Validating City
        if (mCity.getText().toString().trim().length() > 0) {
        } else {
            showSnackBar("Add Proper City.");
            mCity.requestFocus();
            return false;
        }

        //Validating PIN
        if (mPin.getText().toString().trim().length() > 0 && regexValidation(mPin.getText().toString().trim(), "\\A[^\\s-][A-Za-z\\d\\-\\s]+\\z")) {
        } else {

            // Reached when the trimmed pin is empty or fails the pattern, which needs a first
            // character that is not whitespace or a hyphen, then at least one letter, digit,
            // hyphen or whitespace. "560001" passes; "7" and "-560" fail. A blank pin gets only
            // the inline error, while an invalid one also gets a Snackbar and focus.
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

        //Validating House Address
        if (mAddress.getText().toString().trim().length() > 0) {

        } else {
            showSnackBar("Add Proper House Address.");
            mAddress.requestFocus();
            return false;
        }

        //Validating Street Address
        if (mAddressLine2.getText().toString().trim().length() > 0) {

        } else {
            showSnackBar("Add Proper Street Address.");
            mAddressLine2.requestFocus();
            return false;
        }

        //Validating Mobile No.
        if (mMobile.getText().toString().trim().length() < 8) {
            // Only the trimmed length is checked, and it must be at least 8: "1234567" fails and
            // "12345678" passes, whatever the characters are.
            showSnackBar("Add Proper Mobile Number.");
            mMobile.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {

        // Country and state open their pickers with distinct request codes; the state picker also
        // gets the current country id and code.
        switch (v.getId()) {
            case R.id.country:
                startActivityForResult(new Intent(getActivity(), SelectCountryActivity.class), mCOUNTRY_ACTIVITY);
                break;
            case R.id.state:
                Intent mStateIntent = new Intent(getActivity(), SelectStateActivity.class);
                mStateIntent.putExtra("countryId", mCountryId);
                mStateIntent.putExtra("countryCode",mCountryCode);
                startActivityForResult(mStateIntent, mSTATE_ACTIVITY);
                break;
            // Save can arrive here through a click or through onComplete on the save ripple view,
            // and both run the same validation and change check.
            case R.id.saveButton:
                if (validBillAddress(mView)) {

                    checkForAddressChanges();
                }
                break;
        }
    }

    /**
     * Compares the form with the stored entry and closes the screen with a toast when nothing
     * differs; otherwise it saves.
     */
    private void checkForAddressChanges() {

        if ( (mName.getText().toString().equalsIgnoreCase(mAddressArray.get(mPosition).getName()) ) && (mCountry.getText().toString().equalsIgnoreCase(mAddressArray.get(mPosition).getCountry()) ) && (mState.getText().toString().equalsIgnoreCase(mAddressArray.get(mPosition).getState()) ) && (mCity.getText().toString().equalsIgnoreCase(mAddressArray.get(mPosition).getCity()) ) && (mPin.getText().toString().equalsIgnoreCase(mAddressArray.get(mPosition).getPincode()) ) && (mAddress.getText().toString().equalsIgnoreCase(mAddressArray.get(mPosition).getStreetAddress().split(",\r\n")[0]) ) && (mAddressLine2.getText().toString().equalsIgnoreCase(mAddressArray.get(mPosition).getStreetAddress2()) ) && (mMobile.getText().toString().equalsIgnoreCase(mAddressArray.get(mPosition).getPhone()) )) {

            Toast.makeText(getActivity(), "No change in address", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }else {
            saveAddress();
        }
    }

    /**
     * Builds the edited address and sends it when a network is available; without one it only
     * shows a message and the form stays as it is.
     */
    private void saveAddress() {
        // The wrapper is re-read from preferences so that onModifyAddressSuccess writes the list
        // back into a fresh object.
        String address = mAppSharedPrefs.getAddresses();
        Gson gson = new Gson();
        if (address.equals("")) {

            mAddressArrayObject = new AddressArray();
        } else {
            mAddressArrayObject = gson.fromJson(address, AddressArray.class);
        }
        initId();
        // Serialising the stored entry and parsing it back gives a separate Address that keeps the
        // id, default flag and other fields not set below.
        mAddressObject = mGson.fromJson(mGson.toJson(mAddressArray.get(mPosition)), Address.class);
        mAddressObject.setName(mName.getText().toString().trim());
        // The landmark is always cleared, matching the empty landmark sent in modifyAddress.
        mAddressObject.setLandmark("");
        mAddressObject.setCountry(mCountry.getText().toString().trim());
        mAddressObject.setState(mState.getText().toString().trim());
        mAddressObject.setCity(mCity.getText().toString().trim());
        mAddressObject.setPincode(mPin.getText().toString().trim());
        mAddressObject.setStreetAddress(mAddress.getText().toString().trim());
        mAddressObject.setStreetAddress2(mAddressLine2.getText().toString().trim());
        mAddressObject.setPhone(mMobile.getText().toString().trim());
        if (Utils.isNetworkAvailable(getActivity())) {
            modifyAddress();
        } else {
            showSnackBar(getString(R.string.no_internet));
        }
    }

    /**
     * Shows a long Snackbar with a light background on the activity's content view; its action has
     * no listener.
     */
    private void showSnackBar(String message) {
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        snackbar.getView().setBackgroundColor((getResources().getColor(R.color.light_white)));
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);

        // Only RESULT_OK results are handled; a cancelled picker leaves the form unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Activity finished ok, return the data
                if (requestCode == mCOUNTRY_ACTIVITY) {
                    // The picker returns the country as JSON under "countryDetails", which Gson
                    // maps to Country.
                    String country = returnIntent.getStringExtra("countryDetails");
                    Country countryClass = new Gson().fromJson(country, Country.class);
                    mCountry.setText(countryClass.getName());
                    // India gets the pincode dialog first; when it has states, the flag and
                    // mCountryId are stored so the dialog's buttons or a failed lookup can then
                    // open the state picker with them.
                    if(countryClass.getName().equalsIgnoreCase("India")){
                        showPincodeDialog();
                            if(countryClass.getHasStates()) {
                                countryHasStates = true;
                                Intent mStateIntent = new Intent(getActivity(), SelectStateActivity.class);
                                mCountryId=countryClass.getId();
                                mStateIntent.putExtra("countryId", mCountryId);
                            }
                    } else {
                            // A country with states other than India opens the state picker right
                            // away with the new country id.
                            if(countryClass.getHasStates()) {
                                Intent mStateIntent = new Intent(getActivity(), SelectStateActivity.class);
                                mCountryId=countryClass.getId();
                                mStateIntent.putExtra("countryId", mCountryId);
                                mStateIntent.putExtra("countryCode",mCountryCode);
                                startActivityForResult(mStateIntent, mSTATE_ACTIVITY);
                                initStateView();
                            } else {
                                // For a country without states, the picker is not used. The focus
                                // and click listeners are removed so that the field lets the user
                                // type a state instead of reopening the picker.
                                if(mState == null){
                                    mState = (EditText)mView.findViewById(R.id.state);
                                }
                                mState.setText("");
                                mState.setOnFocusChangeListener(null);
                                mState.setOnClickListener(null);
                                mState.requestFocus();


                            }
                    }
                }
                // Each state pick clears the city, which is then typed by hand with the focus
                // already in its field.
                if (requestCode == mSTATE_ACTIVITY) {
                    // Restores the focus and click listeners that may have been removed when a
                    // stateless country was chosen.
                    mState.setOnFocusChangeListener(EditAddressFragment.this);
                    mState.setOnClickListener(this);
                    // The state picker returns JSON under "state_details", which Gson maps to
                    // State.
                    String state = returnIntent.getStringExtra("state_details");
                    State stateClass = new Gson().fromJson(state, State.class);
                    mState.setText(stateClass.getName());
                    if(mCity == null){
                        mCity = (EditText)mView.findViewById(R.id.cityEditText);
                    }
                    mCity.setText("");
                    mCity.requestFocus();
                }
                break;
        }
    }

    /**
     * Asks for a pincode in a dialog. Done with text starts a lookup whose reply arrives in
     * onPincodeSuccess or onPincodeFailed; Done with no text, or Cancel, opens the state picker
     * when countryHasStates is set.
     */
    public void showPincodeDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        alertDialog.setView(dialogView);
        final TextView edt = (TextView)dialogView.findViewById(R.id.edit1);
        alertDialog.setTitle("Pincode");
        alertDialog.setMessage("Please, enter your pincode below");
        alertDialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Text equal to the empty string counts as blank; whitespace-only text still
                // starts a lookup.
                if(edt.getText() != null && !edt.getText().toString().equalsIgnoreCase("")) {
                    Utils.hideSoftKeyboard(edt.getContext(), edt);
                    tagPincodeAutoFillDoneEvent(edt.getText().toString());
                    // This dialog becomes mProgressDialog, so the pincode callbacks dismiss it;
                    // its cancel listener does nothing.
                    mProgressDialog = new ProgressDialog(getActivity());
                    mProgressDialog.setMessage("Loading");
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    mProgressDialog.show();
                    // The entered pincode is copied to the form before the reply arrives, so it
                    // stays even if the lookup fails.
                    mPin.setText(edt.getText().toString());
                    String url = "https://api.store.example/api/v1/addresses/pincode_info?pincode=" + edt.getText().toString();
                    Request pincodeRequest = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                            .build();
                    // PincodeAsync calls back onPincodeSuccess or onPincodeFailed on this
                    // fragment.
                    new PincodeAsync(EditAddressFragment.this, getActivity()).execute(pincodeRequest);
                }else {

                    if(countryHasStates) {
                        Intent mStateIntent = new Intent(getActivity(), SelectStateActivity.class);
                        mStateIntent.putExtra("countryId", mCountryId);
                        mStateIntent.putExtra("countryCode",mCountryCode);
                        startActivityForResult(mStateIntent, mSTATE_ACTIVITY);
                        initStateView();
                    }
                }
            }
        });

        // Cancel records the event with whatever text was typed and then follows the same
        // state-picker fallback as an empty Done.
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                tagPincodeAutoFillCancelEvent(edt.getText().toString());
                if(countryHasStates) {
                    Intent mStateIntent = new Intent(getActivity(), SelectStateActivity.class);
                    mStateIntent.putExtra("countryId", mCountryId);
                    mStateIntent.putExtra("countryCode",mCountryCode);
                    startActivityForResult(mStateIntent, mSTATE_ACTIVITY);
                    initStateView();
                }
            }
        });
        alertDialog.create().show();
    }

    /**
     * Records a successful edit with the user's email and the address id; it reads mAddressObject,
     * so it must run after that object is filled.
     */
    private void tagEditAddressSuccessEvent() {
        HashMap<String, String> props = new HashMap<>();
        props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        props.put("Address Id", mAddressObject.getId().toString());
        EventManager.tagEvent("Edit Address Success", props);
    }

    /**
     * Records a failed edit; reading the body and code is wrapped so that an exception there loses
     * only those two properties and the event is still sent.
     */
    private void tagEditAddressFailedEvent(Response error) {
        HashMap<String, String> props = new HashMap<>();
        props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        props.put("Address Id", mAddressObject.getId().toString());
        try {
            props.put("Response", error.getBody());
            props.put("Response Code", String.valueOf(error.getResponseCode()));
        }catch (Exception e){
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
        EventManager.tagEvent("Edit Address Failed", props);
    }

    private void tagPincodeAutoFillDoneEvent(String pincode) {
        HashMap<String, String> props = new HashMap<>();
        props.put("Pincode", pincode);
        props.put("Screen", TAG);
        props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Pincode done clicked", props);
    }

    private void tagPincodeAutoFillCancelEvent(String pincode) {
        HashMap<String, String> props = new HashMap<>();
        props.put("Pincode", pincode);
        props.put("Screen", TAG);
        props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Pincode cancel clicked", props);
    }

    /**
     * Handles the success of the address modification.
     *
     * @param data response of the modify request
     */
    @Override
    public void onModifyAddressSuccess(Response data) {

        // Called for any completed response, so the status code is checked below.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // Only HTTP 200 counts as success; any other code is read as a JSON map of field errors.
        if (data.getResponseCode() == HttpURLConnection.HTTP_OK) {

            try {
                // The id from the reply body replaces the copied id; a body without "id" throws
                // JSONException, which is logged, and the screen then stays open.
                mAddressObject.setId(new JSONObject(data.getBody()).getInt("id"));
                // The default and shipping flags are taken from the stored entry, not from the
                // copy.
                mAddressObject.setDefault(mAddressArray.get(mPosition).getDefault());
                mAddressObject.setShipAddressStatus(mAddressArray.get(mPosition).getShipAddressStatus());
                // Joins the two lines with a comma and CRLF, the separator populateDetails and
                // checkForAddressChanges split on.
                mAddressObject.setStreetAddress(mAddressObject.getStreetAddress()+",\r\n"+mAddressObject.getStreetAddress2());
                Logger.v("", "Address Mast: " + mAddressArray.get(mPosition).getDefault() + mAddressArray.get(mPosition).getShipAddressStatus());

                // Removing and then inserting at the same index keeps the entry's place in the
                // list.
                mAddressArray.remove(mPosition);
                mAddressArray.add(mPosition, mAddressObject);

                Logger.v("", "Address Mast: " + mAddressArray.get(mPosition).getDefault() + mAddressArray.get(mPosition).getShipAddressStatus());

                // The whole updated list is serialised and replaces the stored addresses, so other
                // screens reading preferences see the edit.
                mAddressArrayObject.setAddresses(mAddressArray);
                jsonAddressArray = mGson.toJson(mAddressArrayObject);
                mAppSharedPrefs.clearAddresses();
                mAppSharedPrefs.setAddresses(jsonAddressArray);

                tagEditAddressSuccessEvent();
                getActivity().finish();
            } catch (JSONException e) {

                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        } else {

            // Shows only the first message of the first field with errors, in the order name,
            // street address, city, country, phone, state, pincode. For example, name ["can't be
            // blank"] and phone ["is invalid"] give just "Name can't be blank".
            try {
                tagEditAddressFailedEvent(data);
                Gson gson = new Gson();
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("");
                String errorsValue = data.getBody();
                // An empty body shows nothing beyond the recorded event.
                if (!TextUtils.isEmpty(errorsValue)) {
                    ErrorsResult errorsResult = gson.fromJson(errorsValue, ErrorsResult.class);
                    AddressErrors addressErrors = errorsResult.getAddressErrors();
                    if (addressErrors.getName().size() != 0) {
                        errorMessage.append("Name " + errorsResult.getAddressErrors().getName().get(0)+"\n");
                    } else if (addressErrors.getStreetAddress().size() != 0) {
                        errorMessage.append(" Address " + errorsResult.getAddressErrors().getStreetAddress().get(0)+"\n");
                    } else if (addressErrors.getCity().size() != 0) {
                        errorMessage.append(" City " + errorsResult.getAddressErrors().getCity().get(0)+"\n");
                    } else if (addressErrors.getCountry().size() != 0) {
                        errorMessage.append(" Country " + errorsResult.getAddressErrors().getCountry().get(0)+"\n");
                    } else if (addressErrors.getPhone().size() != 0) {
                        errorMessage.append(" Phone " + errorsResult.getAddressErrors().getPhone().get(0)+"\n");
                    } else if (addressErrors.getState().size() != 0) {
                        errorMessage.append(" State " + errorsResult.getAddressErrors().getState().get(0)+"\n");
                    } else if (addressErrors.getPincode().size() != 0) {
                        errorMessage.append(" Pincode " + errorsResult.getAddressErrors().getPincode().get(0)+"\n");
                    }
                    Utils.showSnackBar(errorMessage.toString(), getActivity(), Snackbar.LENGTH_SHORT);
                }
            }catch (Exception e){
                // Any exception while reading the errors, for example a field list missing from
                // the reply, falls back to a generic message.
                Utils.showSnackBar(EditAddressFragment.this.getString(R.string.problem_loading_data), getActivity(), Snackbar.LENGTH_SHORT);
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        }
    }

    /**
     * Handles the failure in case the address modification fails.
     *
     * @param error response of the failed request
     */
    @Override
    public void onModifyAddressFailed(Response error) {

        // Called when the request did not complete; a response code of 0 is treated as having no
        // connection.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // Code 0 shows the no-connection message without recording a failure event.
        if (error.getResponseCode() == 0) {

            showSnackBar("No Internet Connection.");
        } else {

            tagEditAddressFailedEvent(error);
            showSnackBar("Problem Loading Data");
        }
    }

    /**
     * Shows a cancellable progress dialog, builds auth headers from the stored login response and
     * sends the address as a PUT to the user's address with id mId. Its reply comes to
     * onModifyAddressSuccess or onModifyAddressFailed.
     */
    @Override
    public void modifyAddress() {

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.saving_addresses));
        // Cancelling the dialog asks the running request task to cancel.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                if (mModifyAddressAsync != null) {
                    mModifyAddressAsync.cancel(true);
                }
            }
        });
        mProgressDialog.show();

        String url = "https://api.store.example/api/v1/user/addresses/" + mId;

        JSONObject bodyJson = new JSONObject();
        JSONObject addressJson = new JSONObject();

        SharedPreferencesManager appSharedPrefs = new SharedPreferencesManager(Synera.getAppContext());
        HashMap<String, String> headers = new HashMap<>();

        try {
            // The login response is stored as JSON whose "mHeaders" object holds each header as an
            // array; the first element of each is sent back.
            JSONObject responseHeaders = new JSONObject(appSharedPrefs.getLoginResponse()).getJSONObject("mHeaders");

            //Headers
            headers.put("Token", getString(R.string.token));
            headers.put("access-token", responseHeaders.getJSONArray("access-token").get(0).toString());
            headers.put("client", responseHeaders.getJSONArray("client").get(0).toString());
            headers.put("token-type", responseHeaders.getJSONArray("token-type").get(0).toString());
            headers.put("uid", responseHeaders.getJSONArray("uid").get(0).toString());
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());
            headers.put("Sub-App", EventManager.SUB_APP);

            // The body is {"address": {...}}, made from the fields saveAddress set on
            // mAddressObject.
            addressJson.put("name", mAddressObject.getName());
            addressJson.put("street_address_line_1", mAddressObject.getStreetAddress());
            addressJson.put("street_address_line_2", mAddressObject.getStreetAddress2());
            addressJson.put("landmark", "");
            addressJson.put("city", mAddressObject.getCity());
            addressJson.put("state", mAddressObject.getState());
            addressJson.put("country", mAddressObject.getCountry());
            addressJson.put("pincode", mAddressObject.getPincode());
            addressJson.put("phone", mAddressObject.getPhone());
            // The default flag is sent as a string taken from the copied address.
            addressJson.put("default", mAddressObject.getDefault().toString());

            bodyJson.put("address", addressJson);

            // The request is built as a PUT with the JSON body and the headers above.
            Request modifyRequest = new Request.RequestBuilder(url, Request.RequestTypeEnum.PUT)
                    .setBodyJson(bodyJson).setHeaders(headers).build();

            // Start Async
            mModifyAddressAsync = new ModifyAddressAsync(EditAddressFragment.this, getActivity());
            mModifyAddressAsync.executeTask(modifyRequest);

        } catch (JSONException e) {

            // A missing or malformed login response or header throws JSONException here; it is
            // logged and no request is sent.
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a save that is still running and dismisses any open progress dialog when the
        // fragment is destroyed.
        if (mModifyAddressAsync != null) {

            mModifyAddressAsync.cancel(true);
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus opens a picker, so losing focus is ignored.
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.country:
                    startActivityForResult(new Intent(getActivity(), SelectCountryActivity.class), mCOUNTRY_ACTIVITY);
                    break;
                case R.id.state:
                    Intent mStateIntent = new Intent(getActivity(), SelectStateActivity.class);
                    mStateIntent.putExtra("countryId", mCountryId);
                    mStateIntent.putExtra("countryCode",mCountryCode);
                    startActivityForResult(mStateIntent, mSTATE_ACTIVITY);
                    break;
            }
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {

        // Dispatches the ripple views: retry only resets the views, and save runs the same checks
        // as the save button in onClick.
        switch (rippleView.getId()){
            case R.id.retry_button_ripple_container:
                onRetryButtonClicked();
                break;
            case R.id.save_ripple_view:
                if (validBillAddress(mView)) {

                    checkForAddressChanges();
                }
                break;
        }
    }

    /**
     * Fills the form from the lookup reply; the progress dialog is dismissed for every response
     * code, but only HTTP 200 changes fields and no other code opens the state picker.
     */
    @Override
    public void onPincodeSuccess(Response data) {
        Pincode pincodeObject = new Pincode();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        switch (data.getResponseCode()) {
            case HttpURLConnection.HTTP_OK:
                    // The body is mapped to Pincode; only fields present in it overwrite the form.
                    pincodeObject = new Gson().fromJson(data.getBody(),Pincode.class);
                    if(pincodeObject.getState() != null) {
                        Logger.d("State", pincodeObject.getState());
                        if(mState == null){
                            mState = (EditText)mView.findViewById(R.id.state);
                        }
                        mState.setText(pincodeObject.getState());
                    }
                    if(mCity == null){
                        mCity = (EditText)mView.findViewById(R.id.cityEditText);
                    }
                    // City prefers the city name and falls back to the district; if both are null
                    // the city text is left unchanged.
                    if(pincodeObject.getCityName()!= null) {
                        Logger.d("City", pincodeObject.getCityName());
                        mCity.setText(pincodeObject.getCityName());
                    } else if(pincodeObject.getDistrict()!=null){
                        Logger.d("District", pincodeObject.getDistrict());
                        mCity.setText(pincodeObject.getDistrict());
                    }
                    if(mCountry == null){
                        mCountry = (EditText)mView.findViewById(R.id.country);
                    }
                    // Sets the country to India and the country code to "IN"; the state-picker
                    // intents send this code.
                    mCountry.setText("India");
                    mCountryCode="IN";
                break;

            default:
                break;
        }
    }

    /**
     * A failed lookup dismisses the dialog and falls back to the state picker when
     * countryHasStates is set, like an empty Done.
     */
    @Override
    public void onPincodeFailed(Response error) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if(countryHasStates) {
            Intent mStateIntent = new Intent(getActivity(), SelectStateActivity.class);
            mStateIntent.putExtra("countryId", mCountryId);
            mStateIntent.putExtra("countryCode",mCountryCode);
            startActivityForResult(mStateIntent, mSTATE_ACTIVITY);
            initStateView();
        }
    }
}
