/*
 * Runs a screen for entering a new shipping address: it validates the form, posts it to the server
 * and appends the saved result to the address list cached as JSON in shared preferences. The form
 * can be filled by a pincode lookup, by reverse-geocoding the device location off the main thread,
 * or by a place picked in a search screen and resolved through the Places API. Picker, search and
 * settings screens all report back through onActivityResult, keyed by request code. Flags such as
 * mLocationSelected and tagChanges carry state between these callbacks. The host activity is told
 * through NewAddressListener once a save has been cached.
 */
package com.synera.android.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.AddAddressAsync;
import com.synera.android.async.PincodeAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.address.Address;
import com.synera.android.models.address.AddressArray;
import com.synera.android.models.address.AddressErrors;
import com.synera.android.models.address.Country;
import com.synera.android.models.address.ErrorsResult;
import com.synera.android.models.address.Pincode;
import com.synera.android.models.address.State;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.ChangeAddressActivity;
import com.synera.android.ui.activities.SelectCountryActivity;
import com.synera.android.ui.activities.SelectStateActivity;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * This fragment is used to add new address.
 */
public class AddAddressFragment extends Fragment implements View.OnClickListener,
        AddAddressAsync.AddressLoader, View.OnFocusChangeListener, RippleView.OnRippleCompleteListener, LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, EasyPermissions.PermissionCallbacks, PincodeAsync.PincodeLoader {

    /**
     * Host activity cast in onAttach; called once per successful save, after the new address has
     * been written to the cached list.
     */
    private NewAddressListener mNewAddressListener;
    int mId;
    TextInputLayout mPinTextInputLL;
    /**
     * Set only when India is chosen in the country picker. It is read after the pincode dialog's
     * blank Done, after Cancel, and after a failed lookup, to decide whether the state picker
     * opens next.
     */
    boolean countryHasStates;
    private final String TAG = AddAddressFragment.class.getSimpleName();
    /**
     * Request codes for the country and state pickers; onActivityResult compares against these to
     * know which screen returned.
     */
    private final int mCOUNTRY_ACTIVITY = 10;
    private final int mSTATE_ACTIVITY = 5;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    private static final int CHANGE_ADDRESS_REQUEST = 3210;
    private static final int LOCATION_ACCESS_REQUEST = 1120;
    /**
     * Written only in onAddAddressSuccess with the re-serialised list; saveAddress declares a
     * local of the same name that shadows it.
     */
    String jsonAddressArray;
    private View mView;
    private ScrollView mScrollView;
    private EditText mName;
    private EditText mLastName;
    private EditText mCountry;
    private EditText mDialCode;
    private EditText mState;
    private EditText mPin;
    private EditText mCity;
    private EditText mAddress;
    private EditText mAddressLine2;
    private EditText mMobile;
    private ProgressDialog mProgressDialog;
    private AddAddressAsync mAddAddressAsync;
    private Activity mActivity;
    /**
     * Filled by getAddress from the cached JSON; onAddAddressSuccess appends the new address to
     * this list and stores the whole list back.
     */
    private ArrayList<Address> mAddressArray;
    private Address mAddressObject;
    private AddressArray mAddressArrayObject;
    private String mJsonAddress;
    private SharedPreferencesManager mAppSharedPrefs;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Both are passed to the state picker. The country picker sets mCountryId but not
     * mCountryCode, which is set only from a geocoded address or from a successful pincode lookup
     * ("IN").
     */
    private int mCountryId;
    private String mCountryCode;
    private TextView mLocationTextView, mMyLocationTextView;
    private ProgressBar mLocationProgressBar;
    private RippleView mMyLocationRippleView, mCurrentLocationRippleView, mClearAllRippleView;
    private RippleView mChangeAddressViewRippleView;
    private RelativeLayout mLocationRL;
    /**
     * Shared by every fade between the form and the progress wheel; each user resets it first so
     * earlier animations are dropped.
     */
    private AnimationSet mAnimationSet;
    private LinearLayout mNoInternetLL;
    private LinearLayout mProgressWheelLL;
    private TextInputLayout mNameTextInputLayout, mLastNameTextInputLayout, mAddressTextInputLayout, mAddress2TextInputLayout,
            mPhoneTextInputLayout, mCityName, mStateName, mCountryName;
    private MaterialProgressBar mProgressWheel;
    private LocationManager mLocationManager;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    /**
     * Set when a device location is wanted before the API client has connected; onConnected then
     * starts updates.
     */
    private boolean mRequestingLocationUpdates = false;
    /**
     * Values in milliseconds and metres that createLocationRequest copies into the fused location
     * request.
     */
    private static int UPDATE_INTERVAL = 10000; // 10 sec
    private static int FATEST_INTERVAL = 10000; // 10 sec
    private static int DISPLACEMENT = 100; // 100 meters
    /**
     * Holds the first geocoded device address while no place has been selected, so a later
     * my-location tap can fill the form at once without a new fix.
     */
    private android.location.Address mLocationAddrees;
    /**
     * When true, new fixes are not geocoded again, and a geocoded address fills the form instead
     * of only being cached. Set by a successful place lookup and by showAddressDetails.
     */
    private boolean mLocationSelected = false;
    /**
     * Read from the activity intent's "POSITION" extra, defaulting to 0 when the extra is absent.
     */
    private int mPosition = -1;
    /**
     * Values last written into the form from a geocoded address; checkForChagnes compares them
     * with what is actually saved.
     */
    private String stateFromGps;
    private String countryFromGps;
    private String cityFromGps;
    private String pinFromGps;
    private String addressLine1FromGps;
    private String addressLine2FromGps;
    /**
     * tagChanges is set by either my-location button and gates the comparison done in addAddress.
     */
    private boolean textChanged;
    private boolean tagChanges;
    private Gson mGson = new Gson();
    /**
     * stringNullCheck collects names of geocoder fields that came back null, sent with the My
     * Location event; stringChanges collects names of fields edited after a fill, sent with the
     * Address Saved event. Both keep growing across fills and saves for the fragment's life.
     */
    private StringBuffer stringNullCheck = new StringBuffer();
    private StringBuffer stringChanges = new StringBuffer();

    /**
     * The animation set is created here, before any view exists, because the fade helpers reset
     * and reuse it later.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAnimationSet = new AnimationSet(false);
    }

    /**
     * The host must implement NewAddressListener, otherwise the cast throws ClassCastException as
     * soon as the fragment attaches.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mNewAddressListener = (NewAddressListener) activity;
    }

    /**
     * The preferences manager must exist before initViews runs, because initViews reads the saved
     * pincode and getAddress reads the cached address list.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_add_address, container, false);

        mPosition = getActivity().getIntent().getIntExtra("POSITION", 0);
        Logger.v("", "POSITION: " + mPosition);
        mAppSharedPrefs = new SharedPreferencesManager(Synera.getAppContext());

        initViews();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        EventManager.tagAppFlow("Add Address Screen");


    }

    /**
     * Reconnects the location client if it was built earlier; onStop disconnects it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Writes the pincode into the pin field and starts a GET lookup. The answer arrives in
     * onPincodeSuccess or onPincodeFailed. The pincode is appended to the query without encoding.
     * This runs before initId, so the pin field is looked up here directly.
     */
    public void autoFillState(String pincode) {
        mPin = (EditText) mView.findViewById(R.id.pinEditText);
        mPin.setText(pincode);

        String url = "https://api.store.example/api/v1/addresses/pincode_info?pincode=" + pincode;
        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).build();
        new PincodeAsync(this, getActivity()).execute(request);

    }

    /**
     * Order matters: the remote config must be assigned before initLocationView reads its flag,
     * and getAddress must load the cache before any save. The fetch is asynchronous, so the flag
     * read during this call uses whatever values were activated before.
     */
    private void initViews() {

        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();
        mFirebaseRemoteConfig.fetch(new SharedPreferencesManager(Synera.getAppContext()).getFirebaseRemoteConfigCacheExpiry()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    mFirebaseRemoteConfig.activateFetched();
                }
            }
        });

        // A saved, non-empty pincode triggers an automatic lookup to pre-fill state and city.
        if (mAppSharedPrefs.getPincode() != null && !mAppSharedPrefs.getPincode().equalsIgnoreCase("")) {
            autoFillState(mAppSharedPrefs.getPincode());
        }

        initSaveButton();

        initProgressWheel();
        initNoInternetView();
        initCountryView();
        initStateView();
        initCityView();
        getAddress();
        initScrollView();
        initId();

        initLocationView();

        initClearAllView();
    }

    private void initClearAllView() {

        mClearAllRippleView = (RippleView) mView.findViewById(R.id.clearAllRippleView);
    }

    /**
     * Both a tap and gaining focus open the country picker, through onClick and onFocusChange.
     */
    private void initCountryView() {
        mCountry = (EditText) mView.findViewById(R.id.country);
        mCountryName = (TextInputLayout) mView.findViewById(R.id.countryName);
        mCountry.setOnFocusChangeListener(this);
        mCountry.setOnClickListener(this);
    }

    private void initStateView() {
        mState = (EditText) mView.findViewById(R.id.state);
        mStateName = (TextInputLayout) mView.findViewById(R.id.stateName);
        mState.setOnFocusChangeListener(this);
        // The state picker needs a country first. With an empty country field, a tap only shows a
        // snackbar.
        mState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCountry != null && !mCountry.getText().toString().equals("")) {
                    openStateActivity(mCountryId, mCountryCode);
                } else {
                    showSnackBar("Please select country first");
                }
            }
        });
    }

    private void initScrollView() {

        mScrollView = (ScrollView) mView.findViewById(R.id.address_layout_scroll);
    }

    private void initCityView() {
        mCity = (EditText) mView.findViewById(R.id.cityEditText);
        mCityName = (TextInputLayout) mView.findViewById(R.id.cityName);
    }

    /**
     * Decides the location row's startup state. With the remote flag off the row is hidden. With
     * fine location permission and an "isEnabled" argument of true, a fix is fetched at once. With
     * permission but no such argument, the form is faded in. Without permission, permission is
     * requested and the answer continues in onPermissionGrantedByUser. getArguments() must not be
     * null here.
     */
    private void initLocationView() {
        mLocationRL = (RelativeLayout) mView.findViewById(R.id.locationRL);
        mLocationTextView = (TextView) mView.findViewById(R.id.searchLocationTextView);
        mMyLocationTextView = (TextView) mView.findViewById(R.id.myLocationTextView);
        mChangeAddressViewRippleView = (RippleView) mView.findViewById(R.id.changeAddressRippleView);
        mMyLocationRippleView = (RippleView) mView.findViewById(R.id.myLocationRippleView);
        mCurrentLocationRippleView = (RippleView) mView.findViewById(R.id.myLocationRippleView1);
        mLocationProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);

        mMyLocationRippleView.setOnRippleCompleteListener(this);
        mCurrentLocationRippleView.setOnRippleCompleteListener(this);
        mChangeAddressViewRippleView.setOnRippleCompleteListener(this);

        if (mFirebaseRemoteConfig.getBoolean(EventManager.USE_MY_LOCATION)) {
            createLocationRequest();
            if (EasyPermissions.hasPermissions(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (getArguments().containsKey("isEnabled") && getArguments().getBoolean("isEnabled")) {
                    if (checkPlayServices()) {
                        Utils.hideSoftKeyboard(mActivity, mView);
                        mMyLocationTextView.setText("Fetching location...");
                        mLocationProgressBar.setVisibility(View.VISIBLE);
                        buildGoogleApiClient();
                    }

                } else {
                    showAddressView();
                }
            } else {
                EasyPermissions.requestPermissions(mActivity, getString(R.string.location_access_permission), LOCATION_ACCESS_REQUEST, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else {
            mLocationRL.setVisibility(View.GONE);
        }

    }

    /**
     * Hands the result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied and runs the method annotated with the matching request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void initSaveButton() {
        ((RippleView) mView.findViewById(R.id.save_ripple_view)).setOnRippleCompleteListener(this);
    }

    private void initProgressWheel() {
        mProgressWheel = (MaterialProgressBar) mView.findViewById(R.id.progressWheel);
        mProgressWheelLL = (LinearLayout) mView.findViewById(R.id.progressWheelLL);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mProgressWheelLL.setVisibility(View.GONE);
    }

    private void initNoInternetView() {
        mNoInternetLL = (LinearLayout) mView.findViewById(R.id.noInternetLL);
        mNoInternetLL.setVisibility(View.GONE);

        ((RippleView) mView.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
    }

    /**
     * Only swaps the no-internet panel for the spinner; no request is started here.
     */
    private void onRetryButtonClicked() {
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Compiles the pattern on each call; matches() requires the whole string to fit, so anchors in
     * the pattern only restate that.
     */
    private boolean regexValidation(String stringToBeMatched, String regexPattern) {
        return Pattern.compile(regexPattern).matcher(stringToBeMatched).matches();
    }

    /**
     * Returns true only when Play services report SUCCESS. A recoverable problem shows the system
     * error dialog, and anything else shows a toast; both return false, so no location client is
     * built.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(mActivity, "This device is not supported.", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    private boolean validBillAddress() {

        // Both name fields must match the whole trimmed string. They need at least two
        // characters: a first and last character that are not whitespace, and any number of
        // characters from A-z, digits or whitespace between them. "A" fails and "Al" passes. The
        // range A-z spans ASCII 65 to 122, so it also takes the six symbols that sit between 'Z'
        // and 'a'.
        if (mName.getText().toString().trim().length() > 0 && regexValidation(mName.getText().toString().trim(), "\\A[^\\s][A-z0-9\\s]*[^\\s]\\z")) {

            if (mLastName.getText().toString().trim().length() > 0 && regexValidation(mLastName.getText().toString().trim(), "\\A[^\\s][A-z0-9\\s]*[^\\s]\\z")) {

                if (mCountry.getText().toString().trim().length() > 0) {

                    if (mState.getText().toString().trim().length() > 0) {

                        if (mCity.getText().toString().trim().length() > 0) {

                            // After trimming, the pin's first character must be neither whitespace
                            // nor a hyphen, followed by one or more letters, digits, hyphens or
                            // spaces. "560001" passes, "-56" fails, and a single character such as
                            // "5" fails because at least two are needed.
                            if (mPin.getText().toString().trim().length() > 0 && regexValidation(mPin.getText().toString().trim(), "\\A[^\\s-][A-Za-z\\d\\-\\s]+\\z")) {

                                if (mAddress.getText().toString().trim().length() > 0) {

                                    if (mAddressLine2.getText().toString().trim().length() > 0) {

                                        // Only the trimmed length of the mobile field is checked,
                                        // against 8. The dial code is a separate field and does
                                        // not count, so "1234567" fails while "12345678" passes.
                                        if (mMobile.getText().toString().trim().length() < 8) {
                                            showSnackBar("Add Proper Shipping Mobile Number.");
                                            mAddressTextInputLayout.setErrorEnabled(false);
                                            mAddressTextInputLayout.setError(null);
                                            mAddress2TextInputLayout.setErrorEnabled(false);
                                            mAddress2TextInputLayout.setError(null);
                                            mPinTextInputLL.setErrorEnabled(false);
                                            mPinTextInputLL.setError(null);
                                            mCityName.setErrorEnabled(false);
                                            mCityName.setError(null);
                                            mStateName.setErrorEnabled(false);
                                            mStateName.setError(null);
                                            mCountryName.setErrorEnabled(false);
                                            mCountryName.setError(null);
                                            mNameTextInputLayout.setErrorEnabled(false);
                                            mNameTextInputLayout.setError(null);
                                            mLastNameTextInputLayout.setErrorEnabled(false);
                                            mLastNameTextInputLayout.setError(null);

                                            mMobile.requestFocus();
                                            mPhoneTextInputLayout.setErrorEnabled(true);
                                            mPhoneTextInputLayout.setError("Add Proper Shipping Mobile Number.");
                                            return false;
                                        } else {

                                            mPhoneTextInputLayout.setErrorEnabled(false);
                                            mPhoneTextInputLayout.setError(null);
                                            mAddressTextInputLayout.setErrorEnabled(false);
                                            mAddressTextInputLayout.setError(null);
                                            mAddress2TextInputLayout.setErrorEnabled(false);
                                            mAddress2TextInputLayout.setError(null);
                                            mPinTextInputLL.setErrorEnabled(false);
                                            mPinTextInputLL.setError(null);
                                            mCityName.setErrorEnabled(false);
                                            mCityName.setError(null);
                                            mStateName.setErrorEnabled(false);
                                            mStateName.setError(null);
                                            mCountryName.setErrorEnabled(false);
                                            mCountryName.setError(null);
                                            mNameTextInputLayout.setErrorEnabled(false);
                                            mNameTextInputLayout.setError(null);
                                            mLastNameTextInputLayout.setErrorEnabled(false);
                                            mLastNameTextInputLayout.setError(null);

                                            return true;
                                        }
                                    } else {

                                        showSnackBar("Add Proper Shipping Street Address.");
                                        mPhoneTextInputLayout.setErrorEnabled(false);
                                        mPhoneTextInputLayout.setError(null);
                                        mPinTextInputLL.setErrorEnabled(false);
                                        mPinTextInputLL.setError(null);
                                        mCityName.setErrorEnabled(false);
                                        mCityName.setError(null);
                                        mStateName.setErrorEnabled(false);
                                        mStateName.setError(null);
                                        mCountryName.setErrorEnabled(false);
                                        mCountryName.setError(null);
                                        mNameTextInputLayout.setErrorEnabled(false);
                                        mNameTextInputLayout.setError(null);
                                        mLastNameTextInputLayout.setErrorEnabled(false);
                                        mLastNameTextInputLayout.setError(null);
                                        mAddressLine2.requestFocus();
                                        mAddressTextInputLayout.setErrorEnabled(false);
                                        mAddressTextInputLayout.setError(null);
                                        mAddress2TextInputLayout.setErrorEnabled(true);
                                        mAddress2TextInputLayout.setError("Add Proper Shipping Street Address.");

                                        return false;
                                    }
                                } else {

                                    showSnackBar("Add Proper Shipping House Address.");
                                    mPhoneTextInputLayout.setErrorEnabled(false);
                                    mPhoneTextInputLayout.setError(null);
                                    mPinTextInputLL.setErrorEnabled(false);
                                    mPinTextInputLL.setError(null);
                                    mCityName.setErrorEnabled(false);
                                    mCityName.setError(null);
                                    mStateName.setErrorEnabled(false);
                                    mStateName.setError(null);
                                    mCountryName.setErrorEnabled(false);
                                    mCountryName.setError(null);
                                    mNameTextInputLayout.setErrorEnabled(false);
                                    mNameTextInputLayout.setError(null);
                                    mLastNameTextInputLayout.setErrorEnabled(false);
                                    mLastNameTextInputLayout.setError(null);
                                    mAddress.requestFocus();
                                    mAddress2TextInputLayout.setErrorEnabled(false);
                                    mAddress2TextInputLayout.setError(null);
                                    mAddressTextInputLayout.setErrorEnabled(true);
                                    mAddressTextInputLayout.setError("Add Proper Shipping House Address.");
                                    return false;
                                }
                            } else {

                                mPhoneTextInputLayout.setErrorEnabled(false);
                                mPhoneTextInputLayout.setError(null);
                                mAddressTextInputLayout.setErrorEnabled(false);
                                mAddressTextInputLayout.setError(null);
                                mAddress2TextInputLayout.setErrorEnabled(false);
                                mAddress2TextInputLayout.setError(null);
                                mPinTextInputLL.setErrorEnabled(false);
                                mPinTextInputLL.setError(null);
                                mCityName.setErrorEnabled(false);
                                mCityName.setError(null);
                                mStateName.setErrorEnabled(false);
                                mStateName.setError(null);
                                mCountryName.setErrorEnabled(false);
                                mCountryName.setError(null);
                                mNameTextInputLayout.setErrorEnabled(false);
                                mNameTextInputLayout.setError(null);
                                mLastNameTextInputLayout.setErrorEnabled(false);
                                mLastNameTextInputLayout.setError(null);

                                // A blank pin only gets the inline error. A malformed one also
                                // gets a snackbar and focus, with the same error string.
                                if (mPin.getText().toString().trim().length() == 0) {
                                    mPinTextInputLL.setErrorEnabled(true);
                                    mPinTextInputLL.setError(getString(R.string.pinCodeBlankError));
                                } else {

                                    showSnackBar("Add Proper Shipping Pincode.");

                                    mPinTextInputLL.setErrorEnabled(true);
                                    mPinTextInputLL.setError(getString(R.string.pinCodeBlankError));
                                    mPin.requestFocus();

                                }
                                return false;
                            }
                        } else {

                            showSnackBar("Add Proper Shipping City.");
                            mPhoneTextInputLayout.setErrorEnabled(false);
                            mPhoneTextInputLayout.setError(null);
                            mAddressTextInputLayout.setErrorEnabled(false);
                            mAddressTextInputLayout.setError(null);
                            mAddress2TextInputLayout.setErrorEnabled(false);
                            mAddress2TextInputLayout.setError(null);
                            mPinTextInputLL.setErrorEnabled(false);
                            mPinTextInputLL.setError(null);
                            mStateName.setErrorEnabled(false);
                            mStateName.setError(null);
                            mCountryName.setErrorEnabled(false);
                            mCountryName.setError(null);
                            mNameTextInputLayout.setErrorEnabled(false);
                            mNameTextInputLayout.setError(null);
                            mLastNameTextInputLayout.setErrorEnabled(false);
                            mLastNameTextInputLayout.setError(null);
                            mCity.requestFocus();
                            mCityName.setErrorEnabled(true);
                            mCityName.setError("Add Proper Shipping City.");

                            return false;
                        }
                    } else {
                        // State and country failures show both a toast and a snackbar with the
                        // same text.
                        Toast.makeText(getActivity(), "Add Proper Shipping State.", Toast.LENGTH_LONG).show();

                        showSnackBar("Add Proper Shipping State.");
                        mPhoneTextInputLayout.setErrorEnabled(false);
                        mPhoneTextInputLayout.setError(null);
                        mAddressTextInputLayout.setErrorEnabled(false);
                        mAddressTextInputLayout.setError(null);
                        mAddress2TextInputLayout.setErrorEnabled(false);
                        mAddress2TextInputLayout.setError(null);
                        mPinTextInputLL.setErrorEnabled(false);
                        mPinTextInputLL.setError(null);
                        mCityName.setErrorEnabled(false);
                        mCityName.setError(null);
                        mCountryName.setErrorEnabled(false);
                        mCountryName.setError(null);
                        mNameTextInputLayout.setErrorEnabled(false);
                        mNameTextInputLayout.setError(null);
                        mLastNameTextInputLayout.setErrorEnabled(false);
                        mLastNameTextInputLayout.setError(null);

                        // Clearing focus first makes requestFocus a real focus gain. While the
                        // focus listener is attached, that opens the picker through onFocusChange.
                        mState.clearFocus();
                        mState.requestFocus();
                        mStateName.setErrorEnabled(true);
                        mStateName.setError("Add Proper Shipping State.");
                        return false;
                    }
                } else {
                    Toast.makeText(getActivity(), "Add Proper Shipping Country.", Toast.LENGTH_LONG).show();

                    showSnackBar("Add Proper Shipping Country.");
                    mPhoneTextInputLayout.setErrorEnabled(false);
                    mPhoneTextInputLayout.setError(null);
                    mAddressTextInputLayout.setErrorEnabled(false);
                    mAddressTextInputLayout.setError(null);
                    mAddress2TextInputLayout.setErrorEnabled(false);
                    mAddress2TextInputLayout.setError(null);
                    mPinTextInputLL.setErrorEnabled(false);
                    mPinTextInputLL.setError(null);
                    mCityName.setErrorEnabled(false);
                    mCityName.setError(null);
                    mStateName.setErrorEnabled(false);
                    mStateName.setError(null);
                    mNameTextInputLayout.setErrorEnabled(false);
                    mNameTextInputLayout.setError(null);
                    mLastNameTextInputLayout.setErrorEnabled(false);
                    mLastNameTextInputLayout.setError(null);

                    mCountry.clearFocus();
                    mCountry.requestFocus();
                    mCountryName.setErrorEnabled(true);
                    mCountryName.setError("Add Proper Shipping Country.");
                    return false;
                }
            } else {

                showSnackBar("Add Proper Last Name.");
                mPhoneTextInputLayout.setErrorEnabled(false);
                mPhoneTextInputLayout.setError(null);
                mAddressTextInputLayout.setErrorEnabled(false);
                mAddressTextInputLayout.setError(null);
                mAddress2TextInputLayout.setErrorEnabled(false);
                mAddress2TextInputLayout.setError(null);
                mPinTextInputLL.setErrorEnabled(false);
                mPinTextInputLL.setError(null);
                mCityName.setErrorEnabled(false);
                mCityName.setError(null);
                mStateName.setErrorEnabled(false);
                mStateName.setError(null);
                mCountryName.setErrorEnabled(false);
                mCountryName.setError(null);

                mLastNameTextInputLayout.setErrorEnabled(true);
                mLastNameTextInputLayout.setError("Add Proper Last Name.");
                mNameTextInputLayout.setErrorEnabled(false);
                mNameTextInputLayout.setError(null);

                return false;
            }
        } else {

            showSnackBar("Add Proper First Name.");
            mPhoneTextInputLayout.setErrorEnabled(false);
            mPhoneTextInputLayout.setError(null);
            mAddressTextInputLayout.setErrorEnabled(false);
            mAddressTextInputLayout.setError(null);
            mAddress2TextInputLayout.setErrorEnabled(false);
            mAddress2TextInputLayout.setError(null);
            mPinTextInputLL.setErrorEnabled(false);
            mPinTextInputLL.setError(null);
            mCityName.setErrorEnabled(false);
            mCityName.setError(null);
            mStateName.setErrorEnabled(false);
            mStateName.setError(null);
            mCountryName.setErrorEnabled(false);
            mCountryName.setError(null);
            mLastNameTextInputLayout.setErrorEnabled(false);
            mLastNameTextInputLayout.setError(null);

            mNameTextInputLayout.setErrorEnabled(true);
            mNameTextInputLayout.setError("Add Proper First Name.");
            return false;
        }
    }

    /**
     * Country taps arrive here; the state field has its own click listener set in initStateView,
     * and the save ripple goes through onComplete.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.saveButton:

                if (validBillAddress()) {
                    saveAddress();
                }
                break;

            case R.id.country:
                startActivityForResult(new Intent(getActivity(), SelectCountryActivity.class), mCOUNTRY_ACTIVITY);
                break;

            case R.id.state:
                openStateActivity(mCountryId, mCountryCode);
                break;
        }

    }

    /**
     * An empty cached string starts a fresh wrapper with an empty list. Otherwise the wrapper is
     * parsed with Gson and its list becomes mAddressArray, the list that a successful save appends
     * to.
     */
    private void getAddress() {
        mJsonAddress = mAppSharedPrefs.getAddresses();
        mAddressArray = new ArrayList<Address>();
        if (mJsonAddress.equals("")) {
            mAddressArrayObject = new AddressArray();
        } else {
            mAddressArrayObject = mGson.fromJson(mJsonAddress,
                    AddressArray.class);
            mAddressArray = mAddressArrayObject.getAddresses();
        }

        mAddressObject = new Address();
    }

    /**
     * The wrapper is re-read from preferences, but the list that receives the new address remains
     * the one loaded by getAddress. The name is first and last joined by one space. The phone is
     * the dial code glued to the mobile, so "+44" and "7700900123" give "+447700900123". The
     * untrimmed dial code is also stored on its own. Nothing is sent when the network is down.
     */
    private void saveAddress() {
        String jsonAddressArray = mAppSharedPrefs.getAddresses();
        Gson gsonAddressArray = new Gson();
        if (jsonAddressArray.equals("")) {

            mAddressArrayObject = new AddressArray();

        } else {

            mAddressArrayObject = gsonAddressArray.fromJson(jsonAddressArray,
                    AddressArray.class);
        }

        initId();
        mAddressObject = new Address();
        mAddressObject.setName(mName.getText().toString().trim() + " " + mLastName.getText().toString().trim());
        mAddressObject.setLandmark("");
        mAddressObject.setCountry(mCountry.getText().toString().trim());
        mAddressObject.setState(mState.getText().toString().trim());
        mAddressObject.setCity(mCity.getText().toString().trim());
        mAddressObject.setPincode(mPin.getText().toString().trim());
        mAddressObject.setStreetAddress(mAddress.getText().toString().trim());
        mAddressObject.setStreetAddress2(mAddressLine2.getText()
                .toString().trim());
        mAddressObject.setPhone(mDialCode.getText().toString().trim() + mMobile.getText()
                .toString().trim());
        mAddressObject.setDialCode(mDialCode.getText().toString());
        if (Utils.isNetworkAvailable(getActivity())) {
            addAddress();
        } else {
            showSnackBar(getString(R.string.no_internet));
        }
    }

    /**
     * Binds the form fields and gives each a watcher that shows one shared snackbar at that
     * field's exact length limit. It also pre-fills the mobile number from the device when the
     * field is empty.
     */
    public void initId() {

        final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Maximum characters limit reached", Snackbar.LENGTH_SHORT)
                .setAction("Action", null);

        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.light_white));

        mName = (EditText) mView.findViewById(R.id.nameEditText);
        mLastName = (EditText) mView.findViewById(R.id.lastNameEditText);

        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                if (125 - sequence.length() == 0) {
                    snackbar.show();
                } else {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                if (125 - sequence.length() == 0) {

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
        mDialCode = (EditText) mView.findViewById(R.id.dialMobileEditText);

        mCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                if (250 - sequence.length() == 0) {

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
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                if (250 - sequence.length() == 0) {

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
        mPinTextInputLL = (TextInputLayout) mView.findViewById(R.id.pinCodeTextInputLayout);
        mPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {


                // Any edit to the pin clears its error message, so a stale validation error
                // disappears as the user corrects it.
                if (mPinTextInputLL != null && mPinTextInputLL.isErrorEnabled() && !TextUtils.isEmpty(mPinTextInputLL.getError())) {
                    mPinTextInputLL.setError(null);
                    mPinTextInputLL.setErrorEnabled(false);
                }

                if (250 - sequence.length() == 0) {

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
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                if (120 - sequence.length() == 0) {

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
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                if (120 - sequence.length() == 0) {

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
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                if (250 - sequence.length() == 0) {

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
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                if (250 - sequence.length() == 0) {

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

        mNameTextInputLayout = (TextInputLayout) mView.findViewById(R.id.nameTextInputLayout);
        mLastNameTextInputLayout = (TextInputLayout) mView.findViewById(R.id.lastNameTextInputLayout);
        mAddressTextInputLayout = (TextInputLayout) mView.findViewById(R.id.addressTextInputLayout);
        mAddress2TextInputLayout = (TextInputLayout) mView.findViewById(R.id.address2TextInputLayout);
        mPhoneTextInputLayout = (TextInputLayout) mView.findViewById(R.id.phoneTextInputLayout);

        // Only a non-null number is used, and only when the mobile field is still empty, so typed
        // text is never overwritten.
        String phone = Utils.getPhoneNumber(mActivity);
        if (phone != null && mMobile.getText().toString().equals("")) {
            mMobile.setText(phone);
        }

    }

    /**
     * Anchored to the activity's content view with a long duration; the "Action" label has no
     * handler.
     */
    private void showSnackBar(String message) {
        final Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(android.R.id.content), message,
                        Snackbar.LENGTH_LONG).setAction("Action", null);
        snackbar.getView().setBackgroundColor(
                getResources().getColor(R.color.light_white)
        );
        snackbar.show();
    }

    /**
     * The picker receives the country id and code as extras and answers under mSTATE_ACTIVITY.
     */
    private void openStateActivity(int countryId, String countryCode) {
        Intent stateIntent = new Intent(getActivity(), SelectStateActivity.class);
        stateIntent.putExtra("countryId", countryId);
        stateIntent.putExtra("countryCode", countryCode);
        startActivityForResult(stateIntent, mSTATE_ACTIVITY);
    }

    /**
     * Each request code is checked by its own if, so one result can match only its own block.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK
                && requestCode == mCOUNTRY_ACTIVITY) {

            // The country arrives as JSON in "countryDetails". A non-null dial code gets a "+"
            // prefix, so "44" becomes "+44".
            String countryDetails = intent.getStringExtra("countryDetails");
            Country country = new Gson().fromJson(countryDetails, Country.class);
            mCountry.setText(country.getName());
            if (country.getDialCode() != null) {
                mDialCode.setText("+".concat(country.getDialCode()));
            }
            // India opens the pincode dialog so state and city can come from a lookup. Other
            // countries with states go straight to the state picker, with whatever mCountryCode
            // was last set elsewhere. Countries without states clear the state field and leave it
            // for free typing.
            if (country.getName().equalsIgnoreCase("India")) {
                countryHasStates = country.getHasStates();
                mCountryId = country.getId();
                showPincodeDialog();
            } else if (country.getHasStates()) {
                mCountryId = country.getId();
                openStateActivity(mCountryId, mCountryCode);
            } else {
                if (mState == null) {
                    mState = (EditText) mView.findViewById(R.id.state);
                }
                mState.setText("");
                // country has no states: focusing the state field no longer opens the state picker
                mState.setOnFocusChangeListener(null);
                mState.requestFocus();
            }
        }

        // A null intent ends handling at once, so the RESULT_OK and RESULT_CANCELED branches can
        // assume data exists. An OK result also restores the focus listener that a no-states
        // country removed.
        if (requestCode == mSTATE_ACTIVITY) {
            if (intent == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {

                mState.setOnFocusChangeListener(this);
                String stateDetails = intent.getStringExtra("state_details");
                State state = new Gson().fromJson(stateDetails, State.class);

                mState.setText(state.getName());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Utils.showSnackbar(intent.getExtras().getString("message"), mActivity);
            }
        }

        // The special id "mylocation" switches to the device-location path, which needs network
        // and coarse location permission. Any other id is treated as a Places id.
        if (requestCode == CHANGE_ADDRESS_REQUEST) {

            if (resultCode == Activity.RESULT_OK) {

                Bundle args;
                args = intent.getExtras();
                if (args != null && args.containsKey("place_id")) {
                    String placeId = args.getString("place_id");
                    Utils.hideSoftKeyboard(mActivity, mView);
                    if (placeId.equals("mylocation")) {
                        if (Utils.isNetworkAvailable(mActivity)) {
                            if (EasyPermissions.hasPermissions(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                mLocationSelected = false;
                                OpenAddressChangeActivity();
                            } else {
                                EasyPermissions.requestPermissions(mActivity, getString(R.string.location_access_permission), LOCATION_ACCESS_REQUEST, Manifest.permission.ACCESS_COARSE_LOCATION);
                            }
                        } else {
                            Utils.showSnackBar(getString(R.string.no_internet), mActivity, Snackbar.LENGTH_SHORT);
                            showAddressView();
                        }

                    } else {
                        // The client is built and connected if needed before the lookup. A found
                        // place sets mLocationSelected, so the geocoded result fills the form
                        // rather than being cached.
                        showProgressBar();
                        buildGoogleApiClient();
                        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
                            mGoogleApiClient.connect();
                        }
                        Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId)
                                .setResultCallback(new ResultCallback<PlaceBuffer>() {
                                    @Override
                                    public void onResult(PlaceBuffer places) {
                                        if (Utils.isNetworkAvailable(mActivity)) {
                                            if (places.getStatus().isSuccess() && places.getCount() > 0) {
                                                final Place myPlace = places.get(0);
                                                mLocationSelected = true;
                                                showLocationView(places.get(0).getLatLng().latitude, places.get(0).getLatLng().longitude);
                                                Log.i(TAG, "Place found: " + myPlace.getName());
                                            } else {
                                                Log.e(TAG, "Place not found");
                                            }
                                            // The PlaceBuffer is released after the first place
                                            // has been read.
                                            places.release();
                                        } else {
                                            places.release();
                                            Utils.showSnackBar(getString(R.string.no_internet), mActivity, Snackbar.LENGTH_SHORT);
                                            showAddressView();
                                        }
                                    }
                                });
                    }
                }
            }
        }

        // Location settings are opened with this same code. On return, a fix is requested only if
        // at least one provider is now enabled, and only when the location manager was already
        // created.
        if (requestCode == LOCATION_ACCESS_REQUEST) {
            if (mLocationManager != null) {
                Boolean isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                Boolean isNetworkEnabled = mLocationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!isGpsEnabled && !isNetworkEnabled) {
                    Utils.showSnackbar(getString(R.string.enable_lcoation_and_try_again), mActivity);
                } else {

                    mLocationSelected = false;
                    mMyLocationTextView.setText("Fetching location...");
                    mLocationProgressBar.setVisibility(View.VISIBLE);
                    buildGoogleApiClient();
                }

            }
        }

    }

    /**
     * Shows a dilaog box with option to enter pincode and perform
     * autofill of city and state.
     */
    public void showPincodeDialog() {

        // The dialog's layout supplies the text field that Done and Cancel both read.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View custom_view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog, null);

        builder.setView(custom_view);


        final TextView edt = (TextView) custom_view.findViewById(R.id.edit1);

        builder.setTitle("Pincode");

        builder.setMessage("Please, enter your pincode below");

        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A non-empty entry shows a loading dialog, logs the event, copies the pincode
                // into the form and starts a URL-encoded lookup. That dialog is dismissed by
                // onPincodeSuccess or onPincodeFailed.
                if (edt.getText() != null && !edt.getText().toString().equalsIgnoreCase("")) {

                    Utils.hideSoftKeyboard(edt.getContext(), edt);

                    mProgressDialog = new ProgressDialog(getActivity());
                    mProgressDialog.setMessage("Loading");

                    tagPincodeAutoFillDoneEvent(edt.getText().toString());

                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                    mProgressDialog.show();
                    mPin.setText(edt.getText().toString());

                    String url = "https://api.store.example/api/v1/addresses/pincode_info?pincode=" + Uri.encode(edt.getText().toString());
                    Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).build();
                    new PincodeAsync(AddAddressFragment.this, getActivity()).execute(request);
                } else {

                    // A blank Done behaves like Cancel apart from analytics: the state picker
                    // opens only when the chosen country has states.
                    if (countryHasStates) {
                        openStateActivity(mCountryId, mCountryCode);
                    }
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The event records whatever was typed, even on cancel.
                tagPincodeAutoFillCancelEvent(edt.getText().toString());
                if (countryHasStates) {
                    openStateActivity(mCountryId, mCountryCode);
                }
            }
        });

        builder.create().show();
    }

    /**
     * Queues a fade of the form out and the progress wheel in; showAddressView queues the reverse.
     */
    private void showProgressBar() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mScrollView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
    }

    /**
     * The dialog's cancel listener stops the request. Auth headers come from the saved login
     * response, using the first element of each array under "mHeaders". If that JSON or any listed
     * key is missing, JSONException skips the request and the exception is logged. The body nests
     * the fields under "address".
     */
    @Override
    public void addAddress() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.saving_addresses));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mAddAddressAsync != null) {
                    mAddAddressAsync.cancel(true);
                }
            }
        });
        mProgressDialog.show();

        JSONObject jsonObject = new JSONObject();
        JSONObject addressObject = new JSONObject();
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());

        HashMap<String, String> headerMap = new HashMap<String, String>();
        try {
            JSONObject loginResponse = new JSONObject(sharedPreferencesManager.getLoginResponse());
            JSONObject mHeaders = loginResponse.getJSONObject("mHeaders");
            headerMap.put("Token", getString(R.string.token));
            headerMap.put("access-token", mHeaders.getJSONArray("access-token").get(0).toString());
            headerMap.put("client", mHeaders.getJSONArray("client").get(0).toString());
            headerMap.put("token-type", mHeaders.getJSONArray("token-type").get(0).toString());
            headerMap.put("uid", mHeaders.getJSONArray("uid").get(0).toString());
            headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            headerMap.put("app_source", NetworkUtil.getSource());
            headerMap.put("app_version", NetworkUtil.getAppVersion());
            addressObject.put("name", mAddressObject.getName());
            addressObject.put("street_address_line_1", mAddressObject.getStreetAddress());
            addressObject.put("street_address_line_2", mAddressObject.getStreetAddress2());
            addressObject.put("landmark", "");
            addressObject.put("city", mAddressObject.getCity());
            addressObject.put("state", mAddressObject.getState());
            addressObject.put("country", mAddressObject.getCountry());
            addressObject.put("pincode", mAddressObject.getPincode());
            addressObject.put("phone", mAddressObject.getPhone());
            addressObject.put("dial_code", mDialCode.getText().toString());
            jsonObject.put("address", addressObject);

            // Comparison with geocoded values runs only after a my-location button was used.
            if (tagChanges) {
                checkForChagnes(mAddressObject.getStreetAddress(), mAddressObject.getStreetAddress2(), mAddressObject.getCountry(),
                        mAddressObject.getState(), mAddressObject.getCity(), mAddressObject.getPincode());
            }

            Request request = new Request.RequestBuilder("https://api.store.example/api/v1/user/addresses", Request.RequestTypeEnum.POST).setBodyJson(jsonObject).setHeaders(headerMap).build();
            // The task is kept so the progress dialog's cancel and onDestroy can stop it.
            mAddAddressAsync = new AddAddressAsync(this, getActivity());
            mAddAddressAsync.executeTask(new Request[]{request});


        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

    }

    /**
     * The response body and code go into the event; a failure reading them is logged and the event
     * is still sent.
     */
    private void tagAddressSavedFailedEvent(Response response) {
        HashMap<String, String> address_failed = new HashMap<String, String>();
        address_failed.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        try {
            address_failed.put("Response", response.getBody());
            address_failed.put("Response Code", String.valueOf(response.getResponseCode()));
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

        EventManager.tagEvent("Address Save Failed", address_failed);
    }

    private void tagSearchLocationClickedEvent() {
        HashMap<String, String> searchLocation = new HashMap<String, String>();
        searchLocation.put("Screen", TAG);
        searchLocation.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        EventManager.tagEvent("Search Location Clicked", searchLocation);
    }

    private void tagMyLocationClickedEvent() {

        HashMap<String, String> myLocation = new HashMap<String, String>();
        myLocation.put("Screen", TAG);
        myLocation.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        myLocation.put("Empty fields from Google api", stringNullCheck.toString());

        EventManager.tagEvent("My Location Clicked", myLocation);
    }

    private void tagPincodeAutoFillDoneEvent(String s) {
        HashMap<String, String> pincodeDone = new HashMap<String, String>();
        pincodeDone.put("Pincode", s);
        pincodeDone.put("Screen", TAG);
        pincodeDone.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        EventManager.tagEvent("Pincode done clicked", pincodeDone);

    }

    private void tagPincodeAutoFillCancelEvent(String s) {
        HashMap<String, String> pincodeCancel = new HashMap<String, String>();
        pincodeCancel.put("Pincode", s);
        pincodeCancel.put("Screen", TAG);
        pincodeCancel.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        EventManager.tagEvent("Pincode cancel clicked", pincodeCancel);
    }

    @Override
    public void onAddAddressFailed(Response response) {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // A response code of 0 is treated as no connection rather than a server error.
        if (response.getResponseCode() == 0) {

            Utils.showSnackBar(getString(R.string.no_internet), getActivity(), Snackbar.LENGTH_SHORT);

        } else {

            try {
                tagAddressSavedFailedEvent(response);
                Gson gson = new Gson();
                StringBuilder errorMessage = new StringBuilder("");
                ErrorsResult errorsResult = gson.fromJson(response.getBody(), ErrorsResult.class);
                AddressErrors addressErrors = errorsResult.getAddressErrors();
                // Only the first non-empty field error is shown, checked in this fixed order:
                // name, street address, city, country, phone, state, pincode. A body that fails to
                // parse, or has missing lists, lands in the catch and shows a generic message.
                if (addressErrors.getName().size() != 0) {
                    errorMessage.append("Name " + errorsResult.getAddressErrors().getName().get(0) + "\n");
                } else if (addressErrors.getStreetAddress().size() != 0) {
                    errorMessage.append(" Address " + errorsResult.getAddressErrors().getStreetAddress().get(0) + "\n");
                } else if (addressErrors.getCity().size() != 0) {
                    errorMessage.append(" City " + errorsResult.getAddressErrors().getCity().get(0) + "\n");
                } else if (addressErrors.getCountry().size() != 0) {
                    errorMessage.append(" Country " + errorsResult.getAddressErrors().getCountry().get(0) + "\n");
                } else if (addressErrors.getPhone().size() != 0) {
                    errorMessage.append(" Phone " + errorsResult.getAddressErrors().getPhone().get(0) + "\n");
                } else if (addressErrors.getState().size() != 0) {
                    errorMessage.append(" State " + errorsResult.getAddressErrors().getState().get(0) + "\n");
                } else if (addressErrors.getPincode().size() != 0) {
                    errorMessage.append(" Pincode " + errorsResult.getAddressErrors().getPincode().get(0) + "\n");
                }
                Utils.showSnackBar(errorMessage.toString(), getActivity(), Snackbar.LENGTH_SHORT);
            } catch (Exception e) {
                Utils.showSnackBar("Problem Loading Data.", getActivity(), Snackbar.LENGTH_SHORT);
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }

        }
    }

    /**
     * The server's "id" is set on the address built in saveAddress. The request has already sent
     * the two street lines separately; only the cached copy merges them.
     */
    @Override
    public void onAddAddressSuccess(Response response) {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        try {
            JSONObject addressResponse = new JSONObject(response.getBody());

            Logger.v("", "Address Default status: " + mAddressObject.getDefault());
            mAddressObject.setId(addressResponse.getInt("id"));

            // The cached copy joins both lines with ",\r\n", so "12 Main St" and "Block B" become
            // "12 Main St,\r\nBlock B".
            mAddressObject.setStreetAddress(mAddressObject.getStreetAddress() + ",\r\n" + mAddressObject.getStreetAddress2());

            mAddressArray.add(mAddressObject);
            mAddressArrayObject.setAddresses(mAddressArray);
            jsonAddressArray = mGson.toJson(mAddressArrayObject);
            // The whole list, now including the new address, replaces the cached JSON before the
            // listener is told.
            mAppSharedPrefs.clearAddresses();
            mAppSharedPrefs.setAddresses(jsonAddressArray);

            tagAddressSavedSuccessEvent();

            mNewAddressListener.newAddressAdded();

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    private void tagAddressSavedSuccessEvent() {
        HashMap<String, String> address_save_success = new HashMap<String, String>();
        address_save_success.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // An empty change list is reported as "No changes". The text is appended to the buffer and
        // stays there for later saves.
        if (stringChanges == null || stringChanges.toString() == null || stringChanges.toString().equalsIgnoreCase("")) {
            stringChanges.append("No changes");
        }
        address_save_success.put("Changes after GPS", stringChanges.toString());
        EventManager.tagEvent("Address Saved", address_save_success);
    }

    /**
     * Stops an in-flight save and closes its dialog so no callback works on a destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAddAddressAsync != null) {
            mAddAddressAsync.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Implemented by the host activity; called after a new address has been saved and cached.
     */
    public interface NewAddressListener {
        public void newAddressAdded();
    }

    /**
     * Focus gain on country or state opens the matching picker. That is why the validation code
     * clears and then requests focus on these fields.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.country:
                    startActivityForResult(new Intent(getActivity(), SelectCountryActivity.class), mCOUNTRY_ACTIVITY);
                    break;
                case R.id.state:
                    openStateActivity(mCountryId, mCountryCode);
                    break;
            }
        }
    }

    /**
     * Both my-location buttons behave the same: they mark tagChanges and, with network and coarse
     * permission, start the device-location flow. The search button opens the search screen under
     * the same checks.
     */
    @Override
    public void onComplete(RippleView rippleView) {

        switch (rippleView.getId()) {
            case R.id.save_ripple_view:
                if (validBillAddress()) {
                    saveAddress();
                }
                break;
            case R.id.retry_button_ripple_container:
                onRetryButtonClicked();
                break;

            case R.id.myLocationRippleView:
                tagChanges = true;
                if (Utils.isNetworkAvailable(mActivity)) {
                    if (EasyPermissions.hasPermissions(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        OpenAddressChangeActivity();
                    } else {
                        EasyPermissions.requestPermissions(mActivity, getString(R.string.location_access_permission), LOCATION_ACCESS_REQUEST, Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                } else {
                    Utils.showSnackBar(getString(R.string.no_internet), mActivity, Snackbar.LENGTH_SHORT);
                }
                break;

            case R.id.myLocationRippleView1:
                tagChanges = true;
                if (Utils.isNetworkAvailable(mActivity)) {

                    if (EasyPermissions.hasPermissions(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        OpenAddressChangeActivity();
                    } else {
                        EasyPermissions.requestPermissions(mActivity, getString(R.string.location_access_permission), LOCATION_ACCESS_REQUEST, Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                } else {
                    Utils.showSnackBar(getString(R.string.no_internet), mActivity, Snackbar.LENGTH_SHORT);
                }
                break;

            case R.id.changeAddressRippleView:
                tagSearchLocationClickedEvent();
                if (Utils.isNetworkAvailable(mActivity)) {
                    if (EasyPermissions.hasPermissions(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        startChangeAddressActivity();
                    } else {
                        EasyPermissions.requestPermissions(mActivity, getString(R.string.location_access_permission), LOCATION_ACCESS_REQUEST, Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                } else {
                    Utils.showSnackBar(getString(R.string.no_internet), mActivity, Snackbar.LENGTH_SHORT);
                }
                break;

            case R.id.clearAllRippleView:
                clearAllDetails();
                break;

            default:
                break;
        }
    }

    /**
     * Runs only while attached; it empties every form field and hides the clear button again until
     * the next fill.
     */
    private void clearAllDetails() {
        if (isAdded()) {
            mName.setText("");
            mLastName.setText("");
            mCountry.setText("");
            mState.setText("");
            mAddress.setText("");
            mAddressLine2.setText("");
            mMobile.setText("");
            mCity.setText("");
            mPin.setText("");
            mLocationTextView.setText("Use my location");
            mClearAllRippleView.setVisibility(View.GONE);
        }
    }

    /**
     * With no provider enabled, the user is offered the settings screen. A cached geocoded address
     * fills the form at once. Otherwise a spinner shows and updates start, right away if the
     * client is connected or later from onConnected via the flag. Any exception shows a permission
     * toast and is logged.
     */
    private void OpenAddressChangeActivity() {

        try {
            mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {
                showLocationEnableDialog();
            } else {
                if (mLocationAddrees != null) {
                    showAddressDetails(mLocationAddrees);
                } else {
                    mLocationProgressBar.setVisibility(View.VISIBLE);
                    mMyLocationTextView.setText("Fetching location...");
                    if (mGoogleApiClient == null) {
                        buildGoogleApiClient();
                    }
                    if (mGoogleApiClient.isConnected()) {
                        startLocationUpdates();
                    } else {
                        mRequestingLocationUpdates = true;
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(mActivity, "Oops! App doesn't seem to have location permission", Toast.LENGTH_LONG).show();
            Crashlytics.logException(new Throwable(TAG + " Location permission denied below M " + e.getMessage()));
        }
    }

    /**
     * Settings open under LOCATION_ACCESS_REQUEST so onActivityResult can re-check the providers
     * on return; Cancel just closes the dialog.
     */
    private void showLocationEnableDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

        alertDialogBuilder.setTitle(R.string.network_not_enabled).setMessage(R.string.open_location_settings)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_ACCESS_REQUEST);

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.create().show();
    }

    private void startChangeAddressActivity() {
        startActivityForResult(new Intent(mActivity, ChangeAddressActivity.class), CHANGE_ADDRESS_REQUEST);
    }

    /**
     * Reverses showProgressBar: the wheel fades out and the form fades in.
     */
    private void showAddressView() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mScrollView));
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Builds the client only once. enableAutoManage ties it to the host FragmentActivity, which
     * connects it automatically; the host therefore must be a FragmentActivity.
     */
    protected synchronized void buildGoogleApiClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .enableAutoManage(((FragmentActivity) mActivity), this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }


    /**
     * Each fix replaces the stored location, but it is geocoded only while no place has been
     * selected.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Assign the new location
        mLastLocation = location;
        if (!mLocationSelected)
            displayLocation();
    }

    /**
     * The first fix comes from the last known location, unless a place was already chosen. Updates
     * start here if they were asked for before connection.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (!mLocationSelected)
            displayLocation();
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    /**
     * Reconnects right away after any suspension.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Run by EasyPermissions once the permissions requested under this code are all granted. Runs
     * only while attached. An "isEnabled" argument of true fetches a fix; otherwise the settings
     * dialog is offered. getArguments() must not be null.
     */
    @AfterPermissionGranted(LOCATION_ACCESS_REQUEST)
    public void onPermissionGrantedByUser() {
        if (isAdded()) {
            Toast.makeText(mActivity, getString(R.string.location_permission_thanking), Toast.LENGTH_SHORT).show();
            if (getArguments().containsKey("isEnabled") && getArguments().getBoolean("isEnabled")) {
                if (checkPlayServices()) {
                    Utils.hideSoftKeyboard(mActivity, mView);
                    mMyLocationTextView.setText("Fetching location...");
                    mLocationProgressBar.setVisibility(View.VISIBLE);
                    buildGoogleApiClient();
                }

            } else {
                showLocationEnableDialog();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * The last known location is read only if fine or coarse permission is held; with neither,
     * nothing happens. If reading fails, the exception is logged and any location stored by
     * onLocationChanged is geocoded instead.
     */
    private void displayLocation() {

        if (mGoogleApiClient != null) {
            try {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                } else {
                    return;
                }
            } catch (SecurityException e) {
                Crashlytics.logException(new Throwable(TAG + "\nPermission Denied By User\n" + e.toString()));
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + "\nPermission Granted, Some Other Issue\n" + e.toString()));
            }

        }
        if (mLastLocation != null) {
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();

            Logger.d(TAG, latitude + " " + longitude);
            showLocationView(latitude, longitude);
        }

    }

    /**
     * Ten-second normal and fastest intervals, high accuracy, and a 100 m minimum movement between
     * updates.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    /**
     * Does nothing unless both the client and the request exist. The request is created only when
     * the remote location flag was on in initLocationView.
     */
    protected void startLocationUpdates() {

        if (mGoogleApiClient != null && mLocationRequest != null) {
            try {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                } else {
                    return;
                }

            } catch (SecurityException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + "\nPermission Denied By User\n" + e.toString()));
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + "\nPermission Granted By User, Some other issue\n" + e.toString()));
            }
        }
    }

    /**
     * Removes this fragment as the listener for the client's location updates.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Reverse-geocodes in the background, asking for at most one result. An IOException or an
     * empty list yields null, which hides the spinner and shows either a poor-connection or a
     * no-internet snackbar.
     */
    private void showLocationView(final double latitude, final double longitude) {

        AsyncTask<Void, Void, android.location.Address> asyncTask = new AsyncTask<Void, Void, android.location.Address>() {

            @Override
            protected android.location.Address doInBackground(Void... voids) {

                Geocoder geoCoder = new Geocoder(mActivity, Locale.getDefault());

                android.location.Address locationAddress = null;
                Log.e("latitude", "latitude--" + latitude);
                try {
                    Log.e("latitude", "inside latitude--" + latitude);
                    List<android.location.Address> addresses = geoCoder.getFromLocation(
                            latitude,
                            longitude,
                            1);
                    if (null != addresses && addresses.size() > 0) {
                        locationAddress = addresses.get(0);
                    }

                } catch (IOException ex) {

                    ex.printStackTrace();
                }

                return locationAddress;
            }

            @Override
            protected void onPostExecute(android.location.Address locationAddress) {
                super.onPostExecute(locationAddress);

                if (locationAddress != null) {
                    mLocationProgressBar.setVisibility(View.GONE);

                    String addressLine1 = locationAddress.getAddressLine(0);
                    String addressLine2 = locationAddress.getAddressLine(1);
                    String cityName = locationAddress.getLocality();
                    String stateName = locationAddress.getAdminArea();

                    // The form is faded back in while the progress wheel stands in its place.
                    if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
                        mAnimationSet.reset();
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mScrollView));
                    }

                    StringBuilder addressBuilder = new StringBuilder();
                    if (addressLine1 != null) {
                        addressBuilder.append(addressLine1).append(", ");
                    }
                    if (addressLine2 != null) {
                        addressBuilder.append(addressLine2).append(", ");
                    }
                    if (cityName != null) {
                        addressBuilder.append(cityName).append(",");
                    }
                    if (stateName != null) {
                        addressBuilder.append(stateName);
                    }

                    // With no place selected the address is only cached for the next my-location
                    // tap; with a selected place it fills the form now.
                    if (!mLocationSelected) {
                        mLocationAddrees = locationAddress;
                    } else {
                        showAddressDetails(locationAddress);
                    }
                    mLocationTextView.setText("Use my location");
                    mMyLocationTextView.setText("Use my location");
                } else {
                    mLocationProgressBar.setVisibility(View.GONE);
                    mMyLocationTextView.setText("Use my location");
                    if (Utils.isNetworkAvailable(mActivity)) {
                        Utils.showSnackBar("Poor internet connection", mActivity, Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showSnackBar(getString(R.string.no_internet), mActivity, Snackbar.LENGTH_SHORT);
                    }
                }
            }
        };

        asyncTask.execute();

    }

    /**
     * Runs only while attached. It marks the location as used, shows the clear-all button, and
     * puts the saved user name in the first-name field. Each null geocoder field empties its form
     * field and is recorded in stringNullCheck. Non-null fields are also stored as the values
     * compared later.
     */
    private void showAddressDetails(android.location.Address locationAddress) {

        if (isAdded()) {
            try {
                mLocationSelected = true;
                mClearAllRippleView.setVisibility(View.VISIBLE);
                mClearAllRippleView.setOnRippleCompleteListener(this);
                mName.setText(mAppSharedPrefs.getUserName());

                String addressLine1 = locationAddress.getAddressLine(0);
                String addressLine2 = locationAddress.getAddressLine(1);
                mCountryCode = locationAddress.getCountryCode();

                Logger.d("Address", addressLine1);
                Logger.d("Address", addressLine2);

                String cityName = locationAddress.getLocality();
                String stateName = locationAddress.getAdminArea();
                String countryName = locationAddress.getCountryName();
                String pinCode = "";


                // The postal code is preferred. Without one, all digits of the third address line
                // are joined: "Bengaluru 560001" gives "560001", but "Flat 4, Road 12 560001"
                // gives "412560001". With neither, the pin is the empty string.
                if (locationAddress.getPostalCode() != null) {
                    pinCode = locationAddress.getPostalCode();
                } else if (locationAddress.getAddressLine(2) != null) {
                    // no postal code: keep the digits of the third address line
                    String thirdAddressLine = locationAddress.getAddressLine(2);
                    StringBuffer digits = new StringBuffer();
                    for (int i = 0; i < thirdAddressLine.length(); i++) {
                        char c = thirdAddressLine.charAt(i);
                        if (Character.isDigit(c)) {
                            digits.append(c);
                        }
                    }
                    pinCode = digits.toString();
                }

                if (addressLine1 != null) {
                    mAddress.setText(addressLine1);
                    addressLine1FromGps = addressLine1;
                } else {
                    mAddress.setText("");
                    stringNullCheck.append("AddressLine1 ");
                }
                if (addressLine2 != null) {
                    mAddressLine2.setText(addressLine2);
                    addressLine2FromGps = addressLine2;
                } else {
                    mAddressLine2.setText("");
                    stringNullCheck.append("AddressLine2 ");
                }
                if (cityName != null) {
                    mCity.setText(cityName);
                    cityFromGps = cityName;
                } else {
                    mCity.setText("");
                    stringNullCheck.append("City ");
                }
                if (stateName != null) {
                    mState.setText(stateName);
                    stateFromGps = stateName;
                } else {
                    mState.setText("");
                    stringNullCheck.append("State ");
                }
                if (countryName != null) {
                    mCountry.setText(countryName);
                    countryFromGps = countryName;
                } else {
                    mCountry.setText("");
                    stringNullCheck.append("Country ");
                }
                if (pinCode != null) {
                    mPin.setText(pinCode);
                    pinFromGps = pinCode;
                } else {
                    mPin.setText("");
                    stringNullCheck.append("PostalCode ");
                }

                tagMyLocationClickedEvent();

                Logger.d(TAG, locationAddress.getCountryCode());
                // The country id is reset to 0 and the code is taken from the geocoder, and these
                // two are what the state picker receives next.
                mCountryId = 0;
                mCountryCode = locationAddress.getCountryCode();
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + "Address from google Api Fails " + e.getMessage()));
                e.printStackTrace();
            }
        }

    }

    /**
     * Each field that was filled from a geocoded address is compared case-insensitively with the
     * value being saved. For example, GPS city "Pune" against saved "pune" is unchanged, while
     * "Mumbai" appends "City, " and sets textChanged. Fields the geocoder left empty are skipped.
     */
    private void checkForChagnes(String streetAddress, String streetAddress2, String country, String state, String city, String pin) {

        if (addressLine1FromGps != null && !addressLine1FromGps.equalsIgnoreCase("")) {
            if (!addressLine1FromGps.equalsIgnoreCase(streetAddress)) {
                textChanged = true;
                stringChanges.append("Address Line 1, ");
            }
        }
        if (addressLine2FromGps != null && !addressLine2FromGps.equalsIgnoreCase("")) {
            if (!addressLine2FromGps.equalsIgnoreCase(streetAddress2)) {
                textChanged = true;
                stringChanges.append("Address Line 2, ");
            }
        }
        if (countryFromGps != null && !countryFromGps.equalsIgnoreCase("")) {
            if (!countryFromGps.equalsIgnoreCase(country)) {
                textChanged = true;
                stringChanges.append("Country, ");
            }
        }
        if (cityFromGps != null && !cityFromGps.equalsIgnoreCase("")) {
            if (!cityFromGps.equalsIgnoreCase(city)) {
                textChanged = true;
                stringChanges.append("City, ");
            }
        }
        if (stateFromGps != null && !stateFromGps.equalsIgnoreCase("")) {
            if (!stateFromGps.equalsIgnoreCase(state)) {
                textChanged = true;
                stringChanges.append("State, ");
            }
        }
        if (pinFromGps != null && !pinFromGps.equalsIgnoreCase("")) {
            if (!pinFromGps.equalsIgnoreCase(pin)) {
                textChanged = true;
                stringChanges.append("Pin, ");
            }
        }
    }

    /**
     * Stops auto-management before disconnecting, so the client is detached from the activity.
     * onStart reconnects it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage(getActivity());
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Only a 200 response is parsed. State is set when present, and city prefers the city name,
     * falling back to the district. Country is set to India with code "IN" whatever was chosen
     * before. Other codes only close the loading dialog.
     */
    @Override
    public void onPincodeSuccess(Response response) {

        Pincode pincode = new Pincode();

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (response.getResponseCode() == 200) {
            pincode = new Gson().fromJson(response.getBody(), Pincode.class);

            if (pincode.getState() != null) {

                Logger.d("State", pincode.getState());
                if (mState == null) {
                    mState = (EditText) mView.findViewById(R.id.state);
                }
                mState.setText(pincode.getState());
            }
            if (mCity == null) {
                mCity = (EditText) mView.findViewById(R.id.cityEditText);
            }
            if (pincode.getCityName() != null) {
                Logger.d("City", pincode.getCityName());
                mCity.setText(pincode.getCityName());
            } else if (pincode.getDistrict() != null) {
                Logger.d("District", pincode.getDistrict());
                mCity.setText(pincode.getDistrict());
            }

            if (mCountry == null) {
                mCountry = (EditText) mView.findViewById(R.id.country);
            }
            mCountry.setText("India");
            mCountryCode = "IN";
        }
    }

    /**
     * After a failed lookup, the flow falls back to the state picker for countries that have
     * states.
     */
    @Override
    public void onPincodeFailed(Response response) {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (countryHasStates) {
            openStateActivity(mCountryId, mCountryCode);
        }
    }
}
