/*
 * Collects a shipping address in a form, checks it field by field, posts it to the server, and on
 * success appends it to the address list saved in shared preferences before opening the address
 * list screen. Fields can be filled by hand, through country and state picker activities, through
 * a pincode lookup that fills state, city and country, or from device location. Device location
 * comes either as the phone's own position from Google Play services or as a place picked on a
 * search screen, and both are turned into an address by the platform Geocoder. The flag
 * mLocationSelected decides what a geocoded result does: it either only labels the "my location"
 * row and is cached, or it fills the form. The values filled from GPS are kept so that saving can
 * report which of them the user then edited.
 */
package com.synera.android.ui.fragments.userProfileFragments;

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
import com.google.android.gms.common.api.PendingResult;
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
import com.synera.android.ui.activities.UserProfile_ViewAddressActivity;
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

public class UserProfile_AddAddressFragment extends Fragment implements View.OnClickListener,
        AddAddressAsync.AddressLoader, View.OnFocusChangeListener,
        RippleView.OnRippleCompleteListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        EasyPermissions.PermissionCallbacks, PincodeAsync.PincodeLoader {

    /**
     * Request code used for three things: the runtime location permission request, the annotated
     * method EasyPermissions runs once that permission is granted, and the return from the system
     * location-settings screen handled in onActivityResult.
     */
    private static final int LOCATION_ACCESS_REQUEST = 1122;
    /**
     * Request code for the place search screen; its result carries either a place id or the value
     * "mylocation".
     */
    private static final int CHANGE_ADDRESS_REQUEST = 2310;
    /**
     * Request code passed to the Play services error dialog that checkPlayServices shows.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Settings read by createLocationRequest. LocationRequest takes intervals in milliseconds and
     * displacement in meters, so updates arrive at most every 10 s and only after the device has
     * moved 1000 m.
     */
    private static int UPDATE_INTERVAL = 10000;
    private static int FATEST_INTERVAL = 10000;
    private static int DISPLACEMENT = 1000;
    /**
     * initCountryView, initStateView and initCityView bind some of these views, and initId binds
     * all of them again from mView. saveAddress and validBillAddress read their trimmed text.
     */
    private EditText mName, mLastName, mCountry, mState, mAddress, mAddressLine2, mMobile,
            mDialCode, mCity, mPin;
    private TextInputLayout mNameTextInputLayout, mLastNameTextInputLayout, mAddressTextInputLayout,
            mAddress2TextInputLayout, mPhoneTextInputLayout, mCountryName,
            mStateName, mCityName;
    /**
     * Bound only in initId, together with the pin field's watcher. That watcher clears this
     * layout's error as soon as the pin text changes.
     */
    TextInputLayout mPinTextInputLL;
    /**
     * JSON of the whole address list as written to preferences by onAddAddressSuccess.
     */
    String jsonAddressArray;
    int mId;
    private String mJsonAddress;
    /**
     * List of saved addresses loaded by getAddress when the view is created. onAddAddressSuccess
     * appends the new address to this same list before it persists it, so addresses stored
     * elsewhere after the view was built are not in it.
     */
    private ArrayList<Address> mAddressArray;
    /**
     * Wrapper that Gson serialises. saveAddress rebuilds it from preferences, and
     * onAddAddressSuccess sets mAddressArray into it before writing it back.
     */
    private AddressArray mAddressArrayObject;
    /**
     * Address built by saveAddress from the form. addAddress reads it to build the request body,
     * and onAddAddressSuccess adds the server id to it and stores it.
     */
    private Address mAddressObject;
    private Activity mActivity;
    /**
     * Country code passed to the state picker. showAddressDetails sets it from the geocoded
     * address, and onPincodeSuccess sets it to "IN".
     */
    private String mCountryCode;
    /**
     * Overwritten in onCreateView by the host intent's "POSITION" extra, which falls back to 0
     * when missing, so the -1 start value does not survive view creation.
     */
    private int mPosition = -1;
    private SharedPreferencesManager mAppSharedPrefs;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Root of the inflated layout. Every view lookup in this fragment goes through it, so none may
     * run before onCreateView has inflated it.
     */
    private View mView;
    private RippleView mCurrentLocationRippleView, mChangeAddressViewRippleView, mMyLocationRippleView, mClearAllRippleView;
    private TextView mLocationTextView, mMyLocationTextView;
    private RelativeLayout mLocationRL;
    /**
     * Shared by every fade between the progress wheel, the form scroll view and the no-internet
     * layout. Each user resets it before adding its own pair of animations.
     */
    private AnimationSet mAnimationSet;
    /**
     * Kept so that onDestroy and the progress dialog's cancel listener can cancel a save that is
     * still running.
     */
    private AddAddressAsync mAddAddressAsync;
    /**
     * Shared by the pincode lookup and the save request. Each callback dismisses it only if it
     * exists and is showing, because autoFillState starts a lookup without creating one.
     */
    private ProgressDialog mProgressDialog;
    private ProgressBar mLocationProgressBar;
    private LinearLayout mProgressWheelLL, mNoInternetLL;
    private MaterialProgressBar mProgressWheel;

    /**
     * Request code for the country picker. mSTATE_ACTIVITY below is the request code for the state
     * picker.
     */
    private final int mCOUNTRY_ACTIVITY = 10;
    private final int mSTATE_ACTIVITY = 5;
    private Gson mGson = new Gson();
    boolean countryHasStates = false;
    private final String TAG = UserProfile_AddAddressFragment.class.getSimpleName();

    /**
     * Names of fields the geocoded address lacked, appended in showAddressDetails and reported by
     * the "My Location Clicked" event. Nothing in this class clears it, so it only grows over the
     * fragment's life.
     */
    private StringBuffer stringNullCheck = new StringBuffer();
    /**
     * Labels of GPS-filled fields that the user changed before saving, appended by checkForChagnes
     * and reported when the save succeeds.
     */
    private StringBuffer stringChanges = new StringBuffer();
    /**
     * False means the next geocoded address only labels the "my location" row and is cached in
     * mLocationAddrees. True means the next geocoded address fills the form. A place chosen on the
     * search screen and showAddressDetails set it to true.
     */
    private boolean mLocationSelected = false;
    /**
     * Set when location updates are wanted but the client is not yet connected, so onConnected
     * starts them once the connection is up.
     */
    private boolean mRequestingLocationUpdates = false;

    // Address geocoded from the current location
    private android.location.Address mLocationAddrees;
    // Google api client to extract lat long
    private GoogleApiClient mGoogleApiClient;
    // Manager for checking gps status
    private LocationManager mLocationManager;
    /**
     * Created only by createLocationRequest, which initLocationView calls only when the
     * remote-config location flag is on. While it is null, startLocationUpdates does nothing.
     */
    private LocationRequest mLocationRequest;
    // Current location variables
    private Location mLastLocation;
    /**
     * Values written into the form from the last geocoded address. checkForChagnes compares them
     * with what is submitted; one left null or empty is never counted as changed.
     */
    private String addressLine1FromGps;
    private String addressLine2FromGps;
    private String cityFromGps;
    private String stateFromGps;
    private String countryFromGps;
    private String pinFromGps;
    /**
     * Set by checkForChagnes whenever a GPS-filled field differs from its submitted value.
     */
    private boolean textChanged;
    /**
     * Set when either "my location" ripple is tapped. Only then does addAddress compare the
     * submitted fields with the GPS-filled ones.
     */
    private boolean tagChanges;
    private ScrollView mScrollView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because initNoInternetView and the other fade helpers
        // reset it while the views are built.
        mAnimationSet = new AnimationSet(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept for the location, permission, Play services and Geocoder calls,
        // several of which run from callbacks where getActivity() is not used.
        mActivity = activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_add_address, container, false);
        // The host activity's "POSITION" extra is read with a default of 0 and only logged here.
        mPosition = getActivity().getIntent().getIntExtra("POSITION", 0);
        Logger.v("", "POSITION: " + mPosition);
        mAppSharedPrefs = new SharedPreferencesManager(Synera.getAppContext());

        // initViews has to run after inflation, because every helper it calls looks its views up
        // in mView.
        initViews();
        return mView;

    }

    /**
     * Looks the pin view up on its own because initViews calls this before initId has bound mPin.
     * It writes the pincode into the field and issues a GET with the pincode as a query parameter;
     * the reply goes to onPincodeSuccess or onPincodeFailed. No progress dialog is created here,
     * which is why those callbacks check mProgressDialog before dismissing it.
     */
    public void autoFillState(String pincode) {
        mPin = (EditText) mView.findViewById(R.id.pinEditText);
        mPin.setText(pincode);
        Request request = new Request.RequestBuilder("https://api.store.example/api/v1/addresses" + "/pincode_info?pincode=" + pincode, Request.RequestTypeEnum.GET).build();
        new PincodeAsync(this, getActivity()).execute(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tags the screen with the analytics manager on every resume, so returning from a picker
        // activity tags it again.
        EventManager.tagAppFlow("Add Address Screen");
    }

    private void showAddressView() {
        // Fades the progress wheel out and the form in. It is called when the location flow
        // finishes without filling the form or cannot run.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mScrollView));
    }

    private void initViews() {
        // The fetch runs asynchronously and only activates new values once it completes. The flag
        // read in initLocationView a few calls later therefore uses whatever values were already
        // active.
        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();
        mFirebaseRemoteConfig.fetch(new SharedPreferencesManager(Synera.getAppContext()).getFirebaseRemoteConfigCacheExpiry())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                        }
                    }
                });

        // A pincode stored in preferences triggers a lookup straight away so that state, city and
        // country can be filled before the user types anything.
        if (mAppSharedPrefs.getPincode() != null && !mAppSharedPrefs.getPincode().equalsIgnoreCase("")) {
            autoFillState(mAppSharedPrefs.getPincode());
        }

        // Order matters: initId must run before initLocationView, because the location flow can
        // reach showAddressDetails, which writes into the fields initId binds. initScrollView must
        // also run before initLocationView, because showAddressView fades mScrollView in.
        initSaveButton();
        initProgressWheel();
        initNoInternetView();
        initCountryView();
        initStateView();
        initCityView();

        // Loads the saved address list. saveAddress reloads the wrapper later but keeps the list
        // loaded here.
        getAddress();
        initScrollView();
        initId();
        initLocationView();
        initClearAllView();

    }


    private void initScrollView() {
        mScrollView = (ScrollView) mView.findViewById(R.id.address_layout_scroll);
    }

    private void initClearAllView() {
        // The clear-all view gets its ripple listener only in showAddressDetails, so it stays
        // inert until the form has been filled from a location.
        mClearAllRippleView = (RippleView) mView.findViewById(R.id.clearAllRippleView);

    }

    private void initLocationView() {
        mLocationRL = (RelativeLayout) mView.findViewById(R.id.locationRL);
        mLocationTextView = (TextView) mView.findViewById(R.id.searchLocationTextView);
        mMyLocationTextView = (TextView) mView.findViewById(R.id.myLocationTextView);
        mChangeAddressViewRippleView = (RippleView) mView.findViewById(R.id.changeAddressRippleView);

        mMyLocationRippleView = (RippleView) mView.findViewById(R.id.myLocationRippleView);
        mCurrentLocationRippleView = (RippleView) mView.findViewById(R.id.myLocationRippleView1);
        mLocationProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);

        // Setting the ripple click listeners, call onComplete function of interface
        mMyLocationRippleView.setOnRippleCompleteListener(this);
        mCurrentLocationRippleView.setOnRippleCompleteListener(this);

        // Setting search address location view

        mChangeAddressViewRippleView = (RippleView) mView.findViewById(R.id.changeAddressRippleView);
        mChangeAddressViewRippleView.setOnRippleCompleteListener(this);


        // The whole location section depends on a remote-config flag; with the flag off, its
        // container is hidden. With the flag on and coarse location already granted, a fetch
        // starts only when the fragment arguments carry "isEnabled" as true. In that case the
        // fetch is shown as in progress and the Play services client is built; the client's
        // connection callback then reads the last known location. With permission but no such
        // argument, the form is faded in. Without permission, EasyPermissions asks for it, and
        // onPermissionGrantedByUser continues the flow once it is granted.
        if (mFirebaseRemoteConfig.getBoolean(EventManager.USE_MY_LOCATION))
        {
            // Initial location setting
            createLocationRequest();


            if (EasyPermissions.hasPermissions(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Check play services and connect. Do further on connection with google api
                if (getArguments().containsKey("isEnabled") && getArguments().getBoolean("isEnabled")) {
                    if (checkPlayServices()) {
                        Utils.hideSoftKeyboard(mActivity, mView);
                        // Shall start progress bar
                        mMyLocationTextView.setText("Fetching location...");
                        mLocationProgressBar.setVisibility(View.VISIBLE);
                        buildGoogleApiClient();

                    }
                } else {
                    showAddressView();
                }
            } else {
                // Request the given permission, via a dialog
                EasyPermissions.requestPermissions(mActivity, getString(R.string.location_access_permission), LOCATION_ACCESS_REQUEST, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        } else {
            mLocationRL.setVisibility(View.GONE);
        }

    }


    /**
     * Returns true only when Play services reports SUCCESS. A user-recoverable status shows the
     * library's error dialog; any other status shows a toast. Both failure cases return false, so
     * the caller does not build the client.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(mActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(mActivity,
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();

            }
            return false;
        }
        return true;
    }

    private void initCountryView() {
        mCountry = (EditText) mView.findViewById(R.id.country);
        mDialCode = (EditText) mView.findViewById(R.id.dialMobileEditText);
        mCountryName = (TextInputLayout) mView.findViewById(R.id.countryName);
        // The country field opens the country picker both when it gains focus, through
        // onFocusChange, and when it is clicked, through onClick, so the user never types a
        // country.
        mCountry.setOnFocusChangeListener(this);
        mCountry.setOnClickListener(this);

    }

    private void initStateView() {
        mState = (EditText) mView.findViewById(R.id.state);
        mStateName = (TextInputLayout) mView.findViewById(R.id.stateName);
        mState.setOnFocusChangeListener(this);
        // The state picker needs a country first. The picker receives mCountryId and mCountryCode,
        // which come from the chosen country, the pincode lookup or the geocoder, whichever set
        // them last.
        mState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCountry != null && !mCountry.getText().toString().equals("")) {

                    Intent intent = new Intent(UserProfile_AddAddressFragment.this.getActivity(), SelectStateActivity.class);
                    intent.putExtra("countryId", mCountryId);
                    intent.putExtra("countryCode", mCountryCode);
                    startActivityForResult(intent, mSTATE_ACTIVITY);
                } else {
                    showSnackBar("Please select country first");
                }
            }
        });
    }

    private void initCityView() {
        mCity = (EditText) mView.findViewById(R.id.cityEditText);
        mCityName = (TextInputLayout) mView.findViewById(R.id.cityName);
    }

    private void initSaveButton() {
        RippleView saveRippleView = (RippleView) mView.findViewById(R.id.save_ripple_view);
        // Saving runs from the ripple completion callback, onComplete, after the ripple animation
        // ends, rather than from a plain click.
        saveRippleView.setOnRippleCompleteListener(this);
    }

    private void initProgressWheel() {
        mProgressWheel = (MaterialProgressBar) mView.findViewById(R.id.progressWheel);
        mProgressWheelLL = (LinearLayout) mView.findViewById(R.id.progressWheelLL);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mProgressWheelLL.setVisibility(View.GONE);
    }

    private void initNoInternetView() {
        mNoInternetLL = (LinearLayout) mView.findViewById(R.id.noInternetLL);
        // Starts hidden. The fade-out added below only prepares mAnimationSet; the next fade
        // helper resets it.
        mNoInternetLL.setVisibility(View.GONE);
        RippleView retryButtonRippleView = (RippleView) mView.findViewById(R.id.retry_button_ripple_container);
        retryButtonRippleView.setOnRippleCompleteListener(this);
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
    }

    private void onRetryButtonClicked() {
        // Only swaps the no-internet layout for the progress wheel; no request is re-sent here.
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client exists only after buildGoogleApiClient has run. This reconnects it after
        // onStop has disconnected it and taken it off automatic management.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes the host activity, and the item is still passed to super.
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean regexValidation(String s, String regex) {
        // Uses matches(), so the whole string must fit the pattern, not just part of it.
        return Pattern.compile(regex).matcher(s).matches();
    }

    private boolean validBillAddress() {
        // The pattern needs a non-space first and last character with only letters, digits and
        // whitespace between, so a name must be at least two characters long. "Al" and "Mary Ann"
        // pass; "A" fails because the last-character part has nothing left to match.
        if (!(mName.getText().toString().trim().length() > 0) || !regexValidation(mName.getText().toString().trim(), "\\A[^\\s][A-z0-9\\s]*[^\\s]\\z")) {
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
        } else if (!(mLastName.getText().toString().trim().length() > 0) || !regexValidation(mLastName.getText().toString().trim(), "\\A[^\\s][A-z0-9\\s]*[^\\s]\\z")) {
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
            mNameTextInputLayout.setErrorEnabled(false);
            mNameTextInputLayout.setError(null);
            mLastNameTextInputLayout.setErrorEnabled(true);
            mLastNameTextInputLayout.setError("Add proper last name");
            return false;
        } else if (!(mCountry.getText().toString().trim().length() > 0)) {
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
            // Giving the country field focus fires onFocusChange, which opens the country picker
            // straight away.
            mCountry.requestFocus();
            mCountryName.setErrorEnabled(true);
            mCountryName.setError("Add Proper Shipping Country.");

            return false;
        } else if (!(mState.getText().toString().trim().length() > 0)) {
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
            // Focus is cleared first so that requestFocus really moves focus onto the field. The
            // country is known to be filled at this point, so if the field's focus listener is
            // still attached, gaining focus opens the state picker.
            mState.clearFocus();
            mState.requestFocus();
            mStateName.setErrorEnabled(true);
            mStateName.setError("Add Proper Shipping State.");
            return false;

        } else if (!(mCity.getText().toString().trim().length() > 0)) {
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
        } else if (!(mPin.getText().toString().trim().length() > 0) || !regexValidation(mPin.getText().toString().trim(), "\\A[^\\s-][A-Za-z\\d\\-\\s]+\\z")) {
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

            // A blank pin only marks the layout. A malformed pin also shows a snackbar and moves
            // focus to the pin field. Both cases use the same error text.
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
        } else if (!(mAddress.getText().toString().trim().length() > 0)) {
            showSnackBar("Add Proper Shipping House Address.");
            mPhoneTextInputLayout.setErrorEnabled(false);
            mPhoneTextInputLayout.setError(null);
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
            mAddress.requestFocus();
            mAddressTextInputLayout.setErrorEnabled(true);
            mAddressTextInputLayout.setError("Add Proper Shipping Home Address.");
            return false;
        } else if (!(mAddressLine2.getText().toString().trim().length() > 0)) {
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
        } else if (mMobile.getText().toString().trim().length() < 8) {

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

    }

    @Override
    public void onClick(View v) {
        // Dispatches plain clicks. Among the views set up in this class, only the country field
        // registers this fragment as its click listener; the state field has its own click
        // listener, and saving goes through onComplete.
        switch (v.getId()) {
            case R.id.country:
                Intent intent = new Intent(getActivity(), SelectCountryActivity.class);
                startActivityForResult(intent, mCOUNTRY_ACTIVITY);
                break;
            case R.id.saveButton:
                if (validBillAddress())
                    saveAddress();
                break;
            case R.id.state:
                Intent stateIntent = new Intent(getActivity(), SelectStateActivity.class);
                stateIntent.putExtra("countryId", mCountryId);
                stateIntent.putExtra("countryCode", mCountryCode);
                startActivityForResult(stateIntent, mSTATE_ACTIVITY);
        }


    }

    /**
     * An empty preference string gives a new wrapper and an empty list. Otherwise the stored JSON
     * is parsed and mAddressArray points at the parsed wrapper's own list. mAddressObject is reset
     * to a blank Address.
     */
    private void getAddress() {
        mJsonAddress = mAppSharedPrefs.getAddresses();
        mAddressArray = new ArrayList<>();
        if (mJsonAddress.equals("")) {
            mAddressArrayObject = new AddressArray();

        } else {
            mAddressArrayObject = mGson.fromJson(mJsonAddress, AddressArray.class);
            mAddressArray = mAddressArrayObject.getAddresses();

        }
        mAddressObject = new Address();
    }

    /**
     * Reloads the wrapper from preferences, rebuilds the field views through initId, then copies
     * the trimmed field values into a new Address. The request is sent only when the network is
     * available; otherwise only a snackbar is shown.
     */
    private void saveAddress() {

        String addresses = mAppSharedPrefs.getAddresses();
        Gson gson = new Gson();
        if (addresses.equals("")) {
            mAddressArrayObject = new AddressArray();
        } else {
            mAddressArrayObject = gson.fromJson(addresses, AddressArray.class);
        }

        // initId looks the field views up from mView again, and every call also attaches another
        // set of length watchers to them.
        initId();
        mAddressObject = new Address();
        // The name is stored as one value, first name, a space, then last name: "Ann" and "Lee"
        // give "Ann Lee".
        mAddressObject.setName(mName.getText().toString().trim() + " " + mLastName.getText().toString().trim());
        mAddressObject.setLandmark("");
        mAddressObject.setCountry(mCountry.getText().toString().trim());
        mAddressObject.setState(mState.getText().toString().trim());
        mAddressObject.setCity(mCity.getText().toString().trim());
        mAddressObject.setPincode(mPin.getText().toString().trim());

        mAddressObject.setStreetAddress(mAddress.getText().toString().trim());
        mAddressObject.setStreetAddress2(mAddressLine2.getText().toString().trim());
        // The phone is the dial code glued to the number with no separator: "+1" and "55512345"
        // give "+155512345". The untrimmed dial code is also kept on its own below.
        mAddressObject.setPhone(mDialCode.getText().toString().trim() + mMobile.getText().toString().trim());

        mAddressObject.setDialCode(mDialCode.getText().toString());
        if (Utils.isNetworkAvailable(getActivity()))
            addAddress();
        else
            showSnackBar(getString(R.string.no_internet));

    }

    /**
     * Binds every form field and its input layout. It attaches watchers that show one shared
     * snackbar when a field's length reaches its limit and dismiss it on any other length. It also
     * puts the user's default phone number into an empty mobile field. Both initViews and
     * saveAddress call it.
     */
    public void initId() {

        // One snackbar is shared by all watchers, so reaching the limit in any field shows it, and
        // typing in any field below its limit hides it again.
        final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Maximum characters limit reached", Snackbar.LENGTH_SHORT)
                .setAction("Action", null);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.light_white));
        // Length limits per field: 125 for first and last name, 250 for country, state, pin,
        // mobile and city, and 120 for both address lines.
        int max_name = 125;
        int max_phone = 250;
        int max_address = 120;


        /**
         * Set properties for name
         * */
        mName = (EditText) mView.findViewById(R.id.nameEditText);
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The snackbar shows only when the length equals the limit exactly. With max_name
                // 125, 124 characters leave 1 remaining and hide it, and 125 leave 0 and show it.
                int charactersRemaining = max_name - s.length();
                if (charactersRemaining == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        /**
         * Set properties for last name
         * */
        mLastName = (EditText) mView.findViewById(R.id.lastNameEditText);
        mLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int charactersRemaining = max_name - s.length();
                if (charactersRemaining == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

      /*EditText for shipping country*/
        mCountry = (EditText) mView.findViewById(R.id.country);
        mCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int charactersRemaining = max_phone - s.length();
                if (charactersRemaining == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
     /*mState EditText for shipping state*/
        mState = (EditText) mView.findViewById(R.id.state);
        mState.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int charactersRemaining = max_phone - s.length();
                if (charactersRemaining == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    /* mPin EditText for shipping pin  */
        mPin = (EditText) mView.findViewById(R.id.pinEditText);
        mPinTextInputLL = (TextInputLayout) mView.findViewById(R.id.pinCodeTextInputLayout);
        mPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the pin text removes a pin error left by validBillAddress. This
                // includes text set in code by the pincode lookup or the geocoder.
                if (mPinTextInputLL != null && mPinTextInputLL.isErrorEnabled() && !TextUtils.isEmpty(mPinTextInputLL.getError())) {
                    mPinTextInputLL.setError(null);
                    mPinTextInputLL.setErrorEnabled(false);
                }
                int charactersRemaining = max_phone - s.length();
                if (charactersRemaining == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
  /* mAddress EditText for shipping address line 1  */
        mAddress = (EditText) mView.findViewById(R.id.addressEditText);
        mAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int charactersRemaining = max_address - s.length();
                if (charactersRemaining == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
   /*mAddressLine2 EditText for shipping address line 2 */
        mAddressLine2 = (EditText) mView.findViewById(R.id.address2EditText);
        mAddressLine2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int charactersRemaining = max_address - s.length();
                if (charactersRemaining == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    /*mMobile EditText for shipping mobile number  */
        mMobile = (EditText) mView.findViewById(R.id.mobileEditText);
        mMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int charactersRemaining = max_phone - s.length();
                if (charactersRemaining == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        /* mCity EditText for shipping city  */
        mCity = (EditText) mView.findViewById(R.id.cityEditText);
        mCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int charactersRemaining = max_phone - s.length();
                if (charactersRemaining == 0) {
                    snackbar.show();
                } else if (snackbar.isShown()) {
                    snackbar.dismiss();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // For text input layout
        mNameTextInputLayout = (TextInputLayout) mView.findViewById(R.id.nameTextInputLayout);
        mLastNameTextInputLayout = (TextInputLayout) mView.findViewById(R.id.lastNameTextInputLayout);
        mAddressTextInputLayout = (TextInputLayout) mView.findViewById(R.id.addressTextInputLayout);
        mAddress2TextInputLayout = (TextInputLayout) mView.findViewById(R.id.address2TextInputLayout);
        mPhoneTextInputLayout = (TextInputLayout) mView.findViewById(R.id.phoneTextInputLayout);

     /*setting default mobile number logged in user */
        String defaultPhoneNumber = Utils.getPhoneNumber(mActivity);
        // The default number is applied only while the mobile field is empty, so a later call from
        // saveAddress does not overwrite what the user typed.
        if (defaultPhoneNumber != null && mMobile.getText().toString().equals("")) {
            mMobile.setText(defaultPhoneNumber);
        }

    }

    private void showSnackBar(String msg) {
        //show error to the user
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(android.R.id.content),
                        msg, Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.light_white));
        snackbar.show();
    }


    /**
     * Country id passed to the state picker. It is set from the picked country only when that
     * country has states, and showAddressDetails resets it to 0 after filling the form from a
     * geocoded address.
     */
    private int mCountryId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Country picker result: the extra holds the country as JSON, which Gson parses. The name
        // goes into the field, and the dial code gets a "+" prefix only when it exists, so a
        // country without one leaves the dial code field as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == mCOUNTRY_ACTIVITY) {
            String countryObjectString = data.getStringExtra("countryDetails");

            Country country = new Gson().fromJson(countryObjectString, Country.class);
            mCountry.setText(country.getName());

            // If dialcode is not available, don't add a + to the dialcode, so there will be blank
            if (country.getDialCode() != null)
                mDialCode.setText("+".concat(country.getDialCode()));
            Log.d("code", "country code " + country.getDialCode());


            mState.setEnabled(true);

            // For India, the pincode dialog is shown first and the state picker is not started
            // here. The intent built below is unused. The dialog buttons and onPincodeFailed open
            // the state picker later, and they rely on countryHasStates and mCountryId, which are
            // set just below, before any button can be pressed.
            if (country.getName().equalsIgnoreCase("India")) {
                /*
                * Pincode api call with pincode entered by user in dialogue
                * */
                showPincodeDialog();
                if (country.getHasStates()) {
                    countryHasStates = true;
                    Intent stateIntent = new Intent(getActivity(), SelectStateActivity.class);
                    mCountryId = country.getId();
                    stateIntent.putExtra("countryId", mCountryId);
                    stateIntent.putExtra("countryCode", mCountryCode);
                }
                /**
                 * Start state activity if has state is true
                 * If dialog canceled then also go to state activity
                 * */
            } else if (country.getHasStates()) {
                Intent stateIntent = new Intent(getActivity(), SelectStateActivity.class);
                mCountryId = country.getId();
                stateIntent.putExtra("countryId", mCountryId);
                stateIntent.putExtra("countryCode", mCountryCode);
                startActivityForResult(stateIntent, mSTATE_ACTIVITY);

            }  /*country does not have States*/ else {
                if (mState == null)
                    mState = (EditText) mView.findViewById(R.id.state);
                // A country without states gets an empty state field. Its focus listener is
                // removed so that focusing the field no longer opens the picker; a successful
                // state pick attaches it again.
                mState.setText("");
                mState.setOnFocusChangeListener(null);

            }

        }

        // State picker result. A result with no data is ignored. On success the listener removed
        // for countries without states is attached again and the state name is parsed from the
        // "state_details" JSON. On cancel, the picker's "message" extra is shown.
        if (requestCode == mSTATE_ACTIVITY) {
            if (data == null) {
                return;
            }
            //Retrive data returned by SelectStateActivity
            if (resultCode == Activity.RESULT_OK) {
                mState.setOnFocusChangeListener(this);
                String statesString = data.getStringExtra("state_details");
                State state = new Gson().fromJson(statesString, State.class);
                mState.setText(state.getName());


            } else if (resultCode == Activity.RESULT_CANCELED) {
                Utils.showSnackbar(data.getExtras().getString("message"), mActivity);
            }


        }

        // Handling result for change address request
        if (requestCode == CHANGE_ADDRESS_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {

                Bundle extras = data.getExtras();
                if (extras != null && extras.containsKey("place_id")) {

                    String placeId = extras.getString("place_id");

                    // Check for mylocation click


                    if (placeId.equals("mylocation")) {
                        // Fetch the location by my location
                        if (Utils.isNetworkAvailable(mActivity)) {
                            if (EasyPermissions.hasPermissions(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {


                                // Set the tag
                                mLocationSelected = false;
                                // Open address change activity
                                OpenAddressChangeActivity();

                            } else {
                                // Request the given permission, via a dialog
                                EasyPermissions.requestPermissions(mActivity, getString(R.string.location_access_permission), LOCATION_ACCESS_REQUEST, Manifest.permission.ACCESS_COARSE_LOCATION);
                            }
                        } else {
                            Utils.showSnackBar(getString(R.string.no_internet), mActivity, Snackbar.LENGTH_SHORT);
                            showAddressView();

                        }
                    }

                    // User selected one of the search results, show details
                    else {
                        showProgressBar();
                        buildGoogleApiClient();
                        // buildGoogleApiClient leaves an existing client unchanged, so the lookup
                        // uses whatever client this fragment already holds.
                        PendingResult<PlaceBuffer> result = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
                        result.setResultCallback(new ResultCallback<PlaceBuffer>() {
                            @Override
                            public void onResult(PlaceBuffer places) {
                                // Show the place only if network is available
                                if (Utils.isNetworkAvailable(mActivity)) {
                                    if (places.getStatus().isSuccess() && places.getCount() > 0) {
                                        final Place place = places.get(0);
                                        // Setting the flag before geocoding makes showLocationView
                                        // send the place's address to showAddressDetails, which
                                        // fills the form, instead of only labelling the row.
                                        mLocationSelected = true;
                                        showLocationView(places.get(0).getLatLng().latitude, places.get(0).getLatLng().longitude);
                                        Log.i(TAG, "Place found: " + place.getName());
                                    } else {

                                        Log.e(TAG, "Place not found");
                                    }
                                    // The buffer is released on every path of this callback, after
                                    // the place's coordinates have been read.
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
        // Check for location access request
        if (requestCode == LOCATION_ACCESS_REQUEST) {
            if (mLocationManager != null) {
                // Checking the gps and network status
                Boolean isGpsOn = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                Boolean isNetworkOn = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                // With neither GPS nor the network provider enabled, the user is asked to turn
                // location on. Otherwise a fresh current-location fetch starts, and its result
                // only labels the "my location" row.
                if (!isGpsOn && !isNetworkOn) {
                    Utils.showSnackbar(getString(R.string.enable_lcoation_and_try_again), mActivity);
                } else {
                    // Set tag to false

                    // Place the current location in view
                    mLocationSelected = false;
                    mMyLocationTextView.setText("Fetching location...");
                    mLocationProgressBar.setVisibility(View.VISIBLE);

                    buildGoogleApiClient();

                }


            }
        }

    }

    /**
     * Asks for a pincode in a custom dialog. Done with a value shows a progress dialog, tags the
     * event, copies the value into the pin field and requests the pincode lookup. Done with an
     * empty field, or Cancel, opens the state picker, but only when the chosen country has states.
     */
    public void showPincodeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        builder.setView(dialogView);

        final TextView edt = (TextView) dialogView.findViewById(R.id.edit1);

        builder.setTitle("Pincode");
        builder.setMessage("Please, enter your pincode below");
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
                    // The pin field is filled before the lookup, so validation sees the pincode
                    // even if the lookup fails.
                    mPin.setText(edt.getText().toString());
                    Request request = new Request.RequestBuilder("https://api.store.example/api/v1/addresses" + "/pincode_info?pincode=" + edt.getText().toString(), Request.RequestTypeEnum.GET).build();
                    new PincodeAsync(UserProfile_AddAddressFragment.this, getActivity()).execute(request);
                } else if (countryHasStates) {
                    Intent intent = new Intent(getActivity(), SelectStateActivity.class);
                    intent.putExtra("countryId", mCountryId);
                    intent.putExtra("countryCode", mCountryCode);
                    startActivityForResult(intent, mSTATE_ACTIVITY);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tagPincodeAutoFillCancelEvent(edt.getText().toString());
                if (countryHasStates) {
                    Intent intent = new Intent(getActivity(), SelectStateActivity.class);
                    intent.putExtra("countryId", mCountryId);
                    intent.putExtra("countryCode", mCountryCode);
                    startActivityForResult(intent, mSTATE_ACTIVITY);
                }

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    // Animate between progress bar and scrollview
    private void showProgressBar() {
        // Reverse of showAddressView: fades the form out and the progress wheel in while a
        // searched place is resolved.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mScrollView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
    }

    /**
     * Sends the address in mAddressObject, which saveAddress has just built, with a progress
     * dialog; cancelling the dialog cancels the task. The body is a JSON object whose "address"
     * member holds the fields, with landmark always empty. Any JSONException is printed and logged
     * to Crashlytics, and the request is not sent.
     */
    @Override
    public void addAddress() {

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.saving_addresses));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mAddAddressAsync != null)
                    mAddAddressAsync.cancel(true);
            }
        });
        mProgressDialog.show();

        JSONObject mBodyObject = new JSONObject();
        JSONObject addressJson = new JSONObject();
        SharedPreferencesManager sharedPreferencesManager;
        sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());

        HashMap<String, String> mHeadersMap = new HashMap<>();


        try {
            // Auth headers come from the stored login response. Each header is kept as an array
            // under "mHeaders", and only its first element is sent. For example,
            // {"mHeaders":{"uid":["u1"]}} sends uid "u1".
            JSONObject responseHeaders = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");

            mHeadersMap.put("Token", getString(R.string.token));
            mHeadersMap.put("access-token", responseHeaders.getJSONArray("access-token").get(0).toString());
            mHeadersMap.put("client", responseHeaders.getJSONArray("client").get(0).toString());
            mHeadersMap.put("token-type", responseHeaders.getJSONArray("token-type").get(0).toString());
            mHeadersMap.put("uid", responseHeaders.getJSONArray("uid").get(0).toString());
            mHeadersMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            mHeadersMap.put("app_source", NetworkUtil.getSource());
            mHeadersMap.put("app_version", NetworkUtil.getAppVersion());

            // Set address attributes
            addressJson.put("name", mAddressObject.getName());
            addressJson.put("street_address_line_1", mAddressObject.getStreetAddress());
            addressJson.put("street_address_line_2", mAddressObject.getStreetAddress2());
            addressJson.put("landmark", "");
            addressJson.put("city", mAddressObject.getCity());
            addressJson.put("state", mAddressObject.getState());
            addressJson.put("country", mAddressObject.getCountry());
            addressJson.put("pincode", mAddressObject.getPincode());
            addressJson.put("phone", mAddressObject.getPhone());
            addressJson.put("dial_code", mDialCode.getText().toString());

            mBodyObject.put("address", addressJson);
            // Record which fields differ from the values filled in from GPS
            if (tagChanges)
                checkForChagnes(mAddressObject.getStreetAddress(), mAddressObject.getStreetAddress2(),
                        mAddressObject.getCountry(), mAddressObject.getState(), mAddressObject.getCity(),
                        mAddressObject.getPincode());

            Request request = new Request.RequestBuilder("https://api.store.example/api/v1/user/addresses", Request.RequestTypeEnum.POST).setBodyJson(mBodyObject).setHeaders(mHeadersMap).build();
            mAddAddressAsync = new AddAddressAsync(this, getActivity());
            // The result comes back on onAddAddressSuccess or onAddAddressFailed.
            mAddAddressAsync.executeTask(request);

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));


        }

    }

    /**
     * Records the failed save with the user's email key and value, the HTTP code and the raw
     * response body.
     */
    private void tagAddressSavedFailedEvent(Response response) {
        HashMap<String, String> valueMap = new HashMap<String, String>();
        valueMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        valueMap.put("Response Code", "" + response.getResponseCode());
        valueMap.put("Response", response.getBody());
        EventManager.tagEvent("Address Save Failed", valueMap);

    }

    private void tagSearchLocationClickedEvent() {
        HashMap<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("Screen", TAG);
        valueMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Search Location Clicked", valueMap);

    }

    private void tagMyLocationClickedEvent() {
        HashMap<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("Screen", TAG);
        valueMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // Sends whatever stringNullCheck has collected so far, which lists the fields the geocoded
        // address lacked.
        valueMap.put("Empty fields from Google api", stringNullCheck.toString());
        EventManager.tagEvent("My Location Clicked", valueMap);

    }

    /**
     * Tags when pincode is filled by user
     */
    private void tagPincodeAutoFillDoneEvent(String pincode) {
        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put("Pincode", pincode);
        eventValue.put("Screen", TAG);
        eventValue.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Pincode done clicked", eventValue);

    }

    /**
     * Tags when the pincode dialog is cancelled
     */

    private void tagPincodeAutoFillCancelEvent(String pincode) {
        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put("Pincode", pincode);
        eventValue.put("Screen", TAG);
        eventValue.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Pincode cancel clicked", eventValue);
    }

    /**
     * Code 0 is treated as no connection. For any other failure the event is tagged and the body
     * is parsed as field errors. Only the first non-empty list is shown, checked in the order
     * name, street address, city, country, phone, state, pincode, and only its first message. For
     * example, an empty name list and city ["is invalid"] show " City is invalid". Any exception
     * while doing this, including a body of another shape, shows a generic message and logs the
     * body to Crashlytics.
     */
    @Override
    public void onAddAddressFailed(Response response) {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        if (response.getResponseCode() == 0)
            Utils.showSnackBar(getString(R.string.no_internet), getActivity(), Snackbar.LENGTH_SHORT);
        else {
            StringBuilder stringBuilder;
            try {
                tagAddressSavedFailedEvent(response);
                Gson gson = new Gson();
                stringBuilder = new StringBuilder();
                stringBuilder.append("");

                ErrorsResult errorsResult = gson.fromJson(response.getBody(), ErrorsResult.class);

                AddressErrors errors = errorsResult.getAddressErrors();
                if (errors.getName().size() != 0) {
                    stringBuilder.append("Name " + errorsResult.getAddressErrors().getName().get(0) + "\n");

                } else if (errors.getStreetAddress().size() != 0) {
                    stringBuilder.append(" Address " + errorsResult.getAddressErrors().getStreetAddress().get(0) + "\n");
                } else if (errors.getCity().size() != 0) {
                    stringBuilder.append(" City " + errorsResult.getAddressErrors().getCity().get(0) + "\n");
                } else if (errors.getCountry().size() != 0) {
                    stringBuilder.append(" Country " + errorsResult.getAddressErrors().getCountry().get(0) + "\n");
                } else if (errors.getPhone().size() != 0) {
                    stringBuilder.append(" Phone " + errorsResult.getAddressErrors().getPhone().get(0) + "\n");
                } else if (errors.getState().size() != 0) {
                    stringBuilder.append(" State " + errorsResult.getAddressErrors().getState().get(0) + "\n");
                } else if (errors.getPincode().size() != 0) {
                    stringBuilder.append(" Pincode " + errorsResult.getAddressErrors().getPincode().get(0) + "\n");
                }


                Utils.showSnackBar(stringBuilder.toString(), getActivity(), Snackbar.LENGTH_SHORT);
            } catch (Exception e) {
                Utils.showSnackBar("Problem Loading Data.", getActivity(), Snackbar.LENGTH_SHORT);
                Crashlytics.logException(new Throwable(TAG + " Response: \n" + response.getBody() + "\n" + e.toString()));
            }

        }

    }

    /**
     * The server reply must be JSON with an integer "id". That id is set on the address, which is
     * appended to the loaded list and written to preferences, replacing the old value. The list
     * screen is then opened with the stored JSON and the host activity finishes. A JSONException
     * is only logged and the screen stays open.
     */
    @Override
    public void onAddAddressSuccess(Response response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        JSONObject result;
        try {
            result = new JSONObject(response.getBody());
            Logger.v("", "Address Default status: " + mAddressObject.getDefault());
            mAddressObject.setId(result.getInt("id"));
            // The locally stored copy merges both address lines into one value, unlike the request
            // body: "12 Main St" and "Block B" become "12 Main St,\r\nBlock B".
            mAddressObject.setStreetAddress(mAddressObject.getStreetAddress() + ",\r\n" + mAddressObject.getStreetAddress2());
            mAddressArray.add(mAddressObject);
            mAddressArrayObject.setAddresses(mAddressArray);
            jsonAddressArray = mGson.toJson(mAddressArrayObject);

            mAppSharedPrefs.clearAddresses();
            mAppSharedPrefs.setAddresses(jsonAddressArray);
            tagAddressSavedSuccessEvent();
            Intent intent = new Intent(getActivity(), UserProfile_ViewAddressActivity.class);

            intent.putExtra("getAddress", mAppSharedPrefs.getAddresses());
            startActivity(intent);
            getActivity().finish();
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));

        }
    }

    private void tagAddressSavedSuccessEvent() {
        HashMap<String, String> valueMap = new HashMap<>();
        valueMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // When no GPS-filled field was changed, or no comparison ran, the event reports "No
        // changes".
        if (stringChanges == null || stringChanges.toString() == null || stringChanges.toString().equalsIgnoreCase(""))
            stringChanges.append("No changes");
        valueMap.put("Changes after GPS", stringChanges.toString());
        EventManager.tagEvent("Address Saved", valueMap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a save still in flight and closes its dialog, so no callback works on a
        // destroyed fragment's dialog.
        if (mAddAddressAsync != null) {
            mAddAddressAsync.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();


    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus acts. The country field always opens the country picker. The state
        // field opens the state picker only when a country is filled and the listener is still
        // attached; countries without states remove it.
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.country:
                    Intent intent = new Intent(getActivity(), SelectCountryActivity.class);
                    startActivityForResult(intent, mCOUNTRY_ACTIVITY);
                    break;

                case R.id.state:
                    Logger.d(TAG, String.valueOf(mCountry.getText()));
                    Logger.d(TAG, "Testtt" + mCountry.getText().toString());
                    if (mCountry != null && !mCountry.getText().toString().equals("")) {

                        Intent stateIntent = new Intent(getActivity(), SelectStateActivity.class);
                        stateIntent.putExtra("countryId", mCountryId);
                        stateIntent.putExtra("countryCode", mCountryCode);
                        startActivityForResult(stateIntent, mSTATE_ACTIVITY);
                    }
                    break;


            }
        }

    }

    /**
     * Handles every ripple view that registers this fragment. The two "my location" ripples run
     * the same flow: mark that GPS changes should be tracked, then check network and coarse
     * location permission, then fetch or show the current address. The search ripple opens the
     * place search screen after the same checks, and the save ripple validates before saving.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                onRetryButtonClicked();
                break;
            case R.id.myLocationRippleView:
                // Set before the checks, so the change comparison at save runs even if this
                // particular tap ends in a no-internet snackbar.
                tagChanges = true;
                // Check for permission and open address change activity on location change
                if (Utils.isNetworkAvailable(mActivity)) {
                    if (EasyPermissions.hasPermissions(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        // Open the address change activity
                        OpenAddressChangeActivity();

                    } else {
                        // Request the given permission, via a dialog
                        EasyPermissions.requestPermissions(mActivity, getString(R.string.location_access_permission), LOCATION_ACCESS_REQUEST, Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                } else {
                    Utils.showSnackBar(getString(R.string.no_internet), mActivity, Snackbar.LENGTH_SHORT);

                }
                break;

            //retry request current location
            case R.id.myLocationRippleView1:
                tagChanges = true;
                if (Utils.isNetworkAvailable(mActivity)) {
                    if (EasyPermissions.hasPermissions(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        OpenAddressChangeActivity();

                    } else {
                        // Request the given permission, via a dialog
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
                        // Request the given permission, via a dialog
                        EasyPermissions.requestPermissions(mActivity, getString(R.string.location_access_permission), LOCATION_ACCESS_REQUEST, Manifest.permission.ACCESS_COARSE_LOCATION);
                    }

                } else {
                    Utils.showSnackBar(getString(R.string.no_internet), mActivity, Snackbar.LENGTH_SHORT);
                }
                break;

            case R.id.clearAllRippleView:
                clearAllDetails();
                break;
            case R.id.save_ripple_view:
                //Code for checking if the saved information is right or not
                if (validBillAddress())
                    saveAddress();
                break;


        }


    }

    private void clearAllDetails() {
        // isAdded guards against the call landing after the fragment has been detached. It empties
        // every field and hides the clear-all button again. The GPS snapshot, mLocationSelected
        // and the cached address keep their values.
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
     * Does not open an activity: it fills the form from the current location. With neither GPS nor
     * the network provider on, it offers the location-settings screen. A cached geocoded address
     * fills the form at once. Otherwise it shows the fetch in progress and requests location
     * updates, or, while the client is not yet connected, leaves a flag that onConnected picks up.
     * Any exception shows a permission toast and is logged.
     */
    private void OpenAddressChangeActivity() {
        // Open address change activity with location

        try {
            mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {
                // No network or gps is not enabled. Open location services
                showLocationEnableDialog();
            } else {
                // Check if location address available from google api
                if (mLocationAddrees != null) {
                    // Displaying address details and not going to address change activity
                    showAddressDetails(mLocationAddrees);
                } else {

                    // shall run progress bar until details are fetched from google api
                    mLocationProgressBar.setVisibility(View.VISIBLE);
                    mMyLocationTextView.setText("Fetching location...");
                    // The client might not exist yet when the remote flag or the "isEnabled"
                    // argument skipped building it in initLocationView.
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
     * The place search screen's result is handled under CHANGE_ADDRESS_REQUEST in
     * onActivityResult.
     */
    private void startChangeAddressActivity() {

        // Open the change address activity
        Intent intent = new Intent(mActivity, ChangeAddressActivity.class);
        startActivityForResult(intent, CHANGE_ADDRESS_REQUEST);

    }


    private void showLocationEnableDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder
                .setTitle(R.string.network_not_enabled)
                .setMessage(R.string.open_location_settings)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Enable the network and gps
                                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Uses LOCATION_ACCESS_REQUEST so that returning from settings
                                // re-checks the providers and starts a fetch.
                                startActivityForResult(i, LOCATION_ACCESS_REQUEST);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * With no place selected, the last known location is shown right away. Pending update requests
     * from OpenAddressChangeActivity start here, because FusedLocationApi needs a connected
     * client.
     */
    @Override
    public void onConnected(Bundle bundle) {


        if (!mLocationSelected) {
            displayLocation();
        }


        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once whenever the connection is suspended.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Each update replaces mLastLocation. It is geocoded only while no place has been selected, so
     * after showAddressDetails sets the flag, later updates stop rewriting the row.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;

        if (!mLocationSelected) {
            displayLocation();
        }

    }

    protected void startLocationUpdates() {

        // Does nothing unless both the client and mLocationRequest exist. It also returns without
        // requesting when neither fine nor coarse location is granted. Updates arrive on
        // onLocationChanged.
        if (mGoogleApiClient != null && mLocationRequest != null) {
            try {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } catch (SecurityException e) {
                // No permission
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + "\nPermission Denied By User\n" + e.toString()));
            } catch (Exception e) {
                //Some other error
                Crashlytics.logException(new Throwable(TAG + "\nPermission Granted By User, Some other issue\n" + e.toString()));
            }
        }
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }


    /**
     * Asks the fused provider for its last known location, which may be null when none is
     * available, and geocodes it when present. The permission check returns before the lookup, so
     * with no location permission only an earlier mLastLocation from onLocationChanged can be
     * used.
     */
    private void displayLocation() {
        if (mGoogleApiClient != null) {
            try {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            } catch (SecurityException e) {
                //Having no permission by user
                Crashlytics.logException(new Throwable(TAG + "\nPermission Denied By User\n" + e.toString()));
            } catch (Exception e) {
                //Some other error
                Crashlytics.logException(new Throwable(TAG + "\nPermission Granted, Some Other Issue\n" + e.toString()));
            }
        }

        if (mLastLocation != null) {
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();
            Logger.d(TAG, latitude + " " + longitude);
            // Shall fetch the address and update the details
            showLocationView(latitude, longitude);

        }


    }

    private void showLocationView(final double latitude, final double longitude) {
        // The Geocoder call blocks, so it runs in doInBackground and only the first match is kept.
        // onPostExecute then works on the main thread, where views may be touched.
        new AsyncTask<Void, Void, android.location.Address>() {


            @Override
            protected android.location.Address doInBackground(Void... params) {
                Geocoder gcd = new Geocoder(mActivity, Locale.getDefault());
                List<android.location.Address> addresses;
                Log.e("latitude", "latitude--" + latitude);
                try {
                    Log.e("latitude", "inside latitude--" + latitude);
                    // An IOException, which Geocoder throws when its lookup fails, is printed and
                    // the task returns null. The null branch of onPostExecute treats that as a
                    // connection problem.
                    addresses = gcd.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && addresses.size() > 0)
                        return addresses.get(0);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(android.location.Address address) {
                super.onPostExecute(address);
                if (address != null) {
                    // Shall first hide the progress bar and show the current location textview view
                    mLocationProgressBar.setVisibility(View.GONE);
                    String addressLine1 = address.getAddressLine(0);
                    String addressLine2 = address.getAddressLine(1);
                    String city = address.getLocality();
                    String division = address.getAdminArea();

                    if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
                        mAnimationSet.reset();
                        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mScrollView));
                    }


                    // Joins whichever parts exist. Lines "12 Main St" and none, city "Springfield"
                    // and area "Illinois" give "12 Main St, Springfield,Illinois", since the city
                    // is followed by a comma with no space.
                    StringBuilder addressBuilder = new StringBuilder();

                    if (addressLine1 != null) {
                        addressBuilder.append(addressLine1);
                        addressBuilder.append(", ");
                    }
                    if (addressLine2 != null) {
                        addressBuilder.append(addressLine2);
                        addressBuilder.append(", ");
                    }
                    if (city != null) {
                        addressBuilder.append(city);
                        addressBuilder.append(",");
                    }
                    if (division != null) {
                        addressBuilder.append(division);
                    }
                    // Current location: keep it and show it in the current location text view
                    if (!mLocationSelected) {
                        mLocationAddrees = address;
                        mMyLocationTextView.setText(addressBuilder.toString() + " ");
                    }

                    // A place was chosen from the search results
                    else {
                        // Show the address details of the chosen place

                        showAddressDetails(address);

                    }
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
        }.execute();
    }

    /**
     * Fills the form from a geocoded address and marks a place as selected, so later location
     * updates stop relabelling the row. Missing parts empty their field and are added to
     * stringNullCheck, while present ones are also kept as the GPS snapshot for checkForChagnes.
     * It shows the clear-all button, puts the stored user name into the first-name field, and ends
     * by setting mCountryId to 0 and mCountryCode from the address.
     */
    private void showAddressDetails(android.location.Address address) {

        if (isAdded()) {
            try {
                mLocationSelected = true;

                mClearAllRippleView.setVisibility(View.VISIBLE);
                // The clear-all ripple gets its listener only here, once there is filled-in data
                // to clear.
                mClearAllRippleView.setOnRippleCompleteListener(UserProfile_AddAddressFragment.this);

                String name = mAppSharedPrefs.getUserName();

                mName.setText(name);
                String addressLine1 = address.getAddressLine(0);
                String addressLine2 = address.getAddressLine(1);
                String city = address.getLocality();
                String state = address.getAdminArea();
                String country = address.getCountryName();
                mCountryCode = address.getCountryCode();
                String postalCode;

                // Without a postal code, take the digits of the third address line
                if (address.getPostalCode() != null)
                    postalCode = address.getPostalCode();
                else if (address.getAddressLine(2) != null) {
                    String thirdAddressLine = address.getAddressLine(2);
                    StringBuffer digits = new StringBuffer();
                    for (int i = 0; i < thirdAddressLine.length(); i++) {
                        Character ch = thirdAddressLine.charAt(i);
                        if (Character.isDigit(ch)) {
                            digits.append(ch);
                        }
                    }
                    postalCode = digits.toString();
                } else
                    postalCode = "";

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
                if (city != null) {
                    mCity.setText(city);
                    cityFromGps = city;
                } else {
                    mCity.setText("");
                    stringNullCheck.append("City ");
                }
                if (state != null) {
                    mState.setText(state);
                    stateFromGps = state;
                } else {
                    mState.setText("");
                    stringNullCheck.append("State ");
                }
                if (country != null) {
                    mCountry.setText(country);
                    countryFromGps = country;
                } else {
                    mCountry.setText("");
                    stringNullCheck.append("Country ");
                }
                if (postalCode != null) {
                    mPin.setText(postalCode);
                    pinFromGps = postalCode;
                } else {
                    mPin.setText("");
                    stringNullCheck.append("PostalCode ");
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
                if (city != null) {
                    mCity.setText(city);
                    cityFromGps = city;
                } else {
                    mCity.setText("");
                    stringNullCheck.append("City ");
                }
                if (state != null) {
                    mState.setText(state);
                    stateFromGps = state;
                } else {
                    mState.setText("");
                    stringNullCheck.append("State ");
                }
                if (country != null) {
                    mCountry.setText(country);
                    countryFromGps = country;
                } else {
                    mCountry.setText("");
                    stringNullCheck.append("Country ");
                }
                if (postalCode != null) {
                    mPin.setText(postalCode);
                    pinFromGps = postalCode;
                } else {
                    mPin.setText("");
                    stringNullCheck.append("PostalCode ");
                }
                tagMyLocationClickedEvent();
                Logger.d(TAG, address.getCountryCode());
                // The geocoded country comes with no picker id, so the state picker receives id 0
                // and the geocoder's country code instead.
                mCountryId = 0;
                mCountryCode = address.getCountryCode();

            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + "Address from google Api Fails " + e.getMessage()));
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares each GPS-filled value with the submitted one, ignoring case. A field counts as
     * changed only if GPS gave it a non-empty value: cityFromGps "Pune" against "pune" is
     * unchanged, while against "Pimpri" it appends "City, ". Each changed field also sets
     * textChanged.
     */
    private void checkForChagnes(String addressLine1, String addressLine2, String country, String state, String city, String pinCode) {
        if (addressLine1FromGps != null && !addressLine1FromGps.equalsIgnoreCase("") && !addressLine1FromGps.equalsIgnoreCase(addressLine1)) {
            textChanged = true;
            stringChanges.append("Address Line 1, ");
        }
        if (addressLine2FromGps != null && !addressLine2FromGps.equalsIgnoreCase("") && !addressLine2FromGps.equalsIgnoreCase(addressLine2)) {
            textChanged = true;
            stringChanges.append("Address Line 2, ");
        }
        if (countryFromGps != null && !countryFromGps.equalsIgnoreCase("") && !countryFromGps.equalsIgnoreCase(country)) {
            textChanged = true;
            stringChanges.append("Country, ");
        }
        if (cityFromGps != null && !cityFromGps.equalsIgnoreCase("") && !cityFromGps.equalsIgnoreCase(city)) {
            textChanged = true;
            stringChanges.append("City, ");
        }
        if (stateFromGps != null && !stateFromGps.equalsIgnoreCase("") && !stateFromGps.equalsIgnoreCase(state)) {
            textChanged = true;
            stringChanges.append("State, ");
        }
        if (pinFromGps != null && !pinFromGps.equalsIgnoreCase("") && !pinFromGps.equalsIgnoreCase(pinCode)) {
            textChanged = true;
            stringChanges.append("Pin, ");
        }


    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    /**
     * Builds the client only once, so repeated calls keep the first one. enableAutoManage makes
     * the client connect and disconnect with the host activity, and it needs that activity to be a
     * FragmentActivity. The callbacks registered here send connection events to onConnected and
     * onConnectionSuspended.
     */
    protected synchronized void buildGoogleApiClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .enableAutoManage((FragmentActivity) mActivity, this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // Do nothing, shall use annotation to execute this
    }

    /**
     * EasyPermissions runs this once the location permission requested with
     * LOCATION_ACCESS_REQUEST is granted. With "isEnabled" true in the arguments it starts the
     * current-location fetch as initLocationView does; otherwise it offers the location-settings
     * screen.
     */
    @AfterPermissionGranted(LOCATION_ACCESS_REQUEST)
    public void onPermissionGrantedByUser() {
        if (isAdded()) {
            Toast.makeText(mActivity, getString(R.string.location_permission_thanking), Toast.LENGTH_SHORT).show();
            if (getArguments().containsKey("isEnabled") && getArguments().getBoolean("isEnabled")) {
                // Check play services and connect. Do further on connection with google api
                if (checkPlayServices()) {
                    Utils.hideSoftKeyboard(mActivity, mView);
                    // Shall start progress bar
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


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding result to EasyPermission Library
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // stopAutoManage takes the client off the activity's automatic handling before
        // disconnecting, so from then on onStart's explicit connect is what reconnects it.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage(getActivity());
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Only a 200 reply is parsed. State is set when present, and city takes the city name, falling
     * back to the district. Country is always set to "India" with code "IN". The view lookups
     * cover calls that arrive before initId has bound the fields. Any other code only closes the
     * progress dialog.
     */
    @Override
    public void onPincodeSuccess(Response res) {
        Pincode p = new Pincode();
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        if (res.getResponseCode() == 200) {
            Gson g = new Gson();
            p = g.fromJson(res.getBody().toString(), Pincode.class);
            if (p.getState() != null) {
                Logger.d("State", p.getState());
                if (mState == null)
                    mState = (EditText) mView.findViewById(R.id.state);
                mState.setText(p.getState());
            }
            if (mCity == null)
                mCity = (EditText) mView.findViewById(R.id.cityEditText);
            if (p.getCityName() != null) {
                Logger.d("City", p.getCityName());
                mCity.setText(p.getCityName());
            } else if (p.getDistrict() != null) {
                Logger.d("District", p.getDistrict());
                mCity.setText(p.getDistrict());
            }
            if (mCountry == null)
                mCountry = (EditText) mView.findViewById(R.id.country);
            mCountry.setText("India");
            mCountryCode = "IN";
        }


    }

    /**
     * A failed lookup closes the dialog and, when the country has states, falls back to the state
     * picker so the state can still be chosen by hand.
     */
    @Override
    public void onPincodeFailed(Response res) {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        if (countryHasStates) {
            Intent intent = new Intent(getActivity(), SelectStateActivity.class);
            intent.putExtra("countryId", mCountryId);
            intent.putExtra("countryCode", mCountryCode);
            startActivityForResult(intent, mSTATE_ACTIVITY);
        }
    }
}
