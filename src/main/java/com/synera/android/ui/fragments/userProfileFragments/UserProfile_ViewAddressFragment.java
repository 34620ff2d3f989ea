/*
 * Shows the user's saved addresses in a list. It reads them from a JSON string cached in shared
 * preferences or, when that string is empty, fetches them with a GET request whose auth headers
 * come from the stored login response. Results arrive through the AddressLoader callbacks: success
 * parses the JSON, picks the default and shipping indexes and builds the adapter, while failure
 * shows the no-internet panel and a snackbar. The adapter calls back into this class to open the
 * edit or add-address screens. initViews must run before any callback, since every callback
 * touches the views it looks up.
 */
package com.synera.android.ui.fragments.userProfileFragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.ListAddressAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.address.Address;
import com.synera.android.models.address.ListOfAddress;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.MarginDecoration;
import com.synera.android.ui.activities.UserProfile_AddAddressActivity;
import com.synera.android.ui.activities.UserProfile_EditAddressActivity;
import com.synera.android.ui.adapters.UserProfile_ViewAddressAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile_ViewAddressFragment extends Fragment implements ListAddressAsync.AddressLoader,
        RippleView.OnRippleCompleteListener, UserProfile_ViewAddressAdapter.AddressClickListener,
        UserProfile_ViewAddressAdapter.AddAddressClickListener {

    private final String TAG = UserProfile_ViewAddressFragment.class.getSimpleName();
    private RecyclerView mAddressListView;
    /**
     * Holds the parsed list in adapter order, so onEditAddressClicked can turn a row position into
     * an address id.
     */
    ArrayList<Address> mAddressArray;
    private MaterialProgressBar mProgressWheel;
    private SharedPreferencesManager mAppSharedPrefs;
    private UserProfile_ViewAddressAdapter mViewAddressAdapter;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private ListAddressAsync mGetAddressAsync;
    private LinearLayout mNoInternetLL;
    private RelativeLayout mConnectionContainer;
    /**
     * Request code that onActivityResult checks before it re-reads the location providers.
     */
    private static final int LOCATION_ACCESS_REQUEST = 112;
    private Activity mActivity;
    /**
     * One animation set shared by every view transition; each transition resets it before adding
     * its fade-in and fade-out.
     */
    AnimationSet mAnimationSet;
    LocationManager mLocationManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onResume, because getData and the load callbacks reset and reuse
        // this set.
        mAnimationSet = new AnimationSet(false);


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for addAddressClicked, which needs a context to get the location service.
        mActivity = activity;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.address_list, container, false);

        initViews(view);


        return view;
    }



    @Override
    public void onResume() {
        super.onResume();

        EventManager.tagAppFlow("Address List Screen");

        // Created on every resume so the cache check below reads the current preference values;
        // loadAddressSuccess reads from the same instance.
        mAppSharedPrefs = new SharedPreferencesManager(Synera.getAppContext());

        // Use the cached address list if there is one, otherwise fetch it
        if(mAppSharedPrefs.getAddresses().equalsIgnoreCase(""))
            loadAddressList();
        else
            getData(mAppSharedPrefs.getAddresses());

    }


    private void initViews(View view)
    {
        mAddressListView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);

        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);

        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        // Hidden at start; it only fades in through onNoInternet and fades out again on retry.
        mNoInternetLL.setVisibility(View.GONE);

        RippleView retryButton = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        retryButton.setOnRippleCompleteListener(this);

        mAddressListView.addItemDecoration(new MarginDecoration(Synera.getAppContext()));
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's items
        // change; the layout manager stacks rows vertically.
        mAddressListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager  = new LinearLayoutManager(Synera.getAppContext());
        mAddressListView.setLayoutManager(layoutManager);
    }

    @Override
    public void loadAddressList()
    {
        String url;
        HashMap<String, String> headers;

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
        headers = new HashMap<>();

        // Each auth header value is the first element of a JSON array under "mHeaders" in the
        // saved login response. If parsing fails, the exception is logged and the request is still
        // sent with only the headers added before the failing line; for example, a missing
        // "client" array leaves only Token and access-token set.
        try {
            JSONObject jsonObject = new JSONObject(sharedPreferencesManager.getLoginResponse());
            JSONObject headerObject = jsonObject.getJSONObject("mHeaders");

            headers.put("Token", getString(R.string.token));
            headers.put("access-token", headerObject.getJSONArray("access-token").get(0).toString());
            headers.put("client", headerObject.getJSONArray("client").get(0).toString());
            headers.put("token-type", headerObject.getJSONArray("token-type").get(0).toString());
            headers.put("uid", headerObject.getJSONArray("uid").get(0).toString());
            headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            headers.put("app_source", NetworkUtil.getSource());
            headers.put("app_version", NetworkUtil.getAppVersion());

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

        url = "https://api.shopfront.example/api/v1/user/addresses";

        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                .setHeaders(headers)
                .build();


        // The task reports back through loadAddressSuccess or loadAddressFailed on this fragment.
        mGetAddressAsync = new ListAddressAsync(this, getActivity());
        mGetAddressAsync.executeTask(request);




    }


    @Override
    public void loadAddressFailed(Response result) {

        onNoInternet();

        // A response code of 0 is treated as no connection; any other code gets the generic
        // problem-loading message.
        if (result.getResponseCode() == 0)
            Utils.showSnackBar(getString(R.string.no_internet), getActivity(), Snackbar.LENGTH_LONG);
        else
            Utils.showSnackBar(getString(R.string.problem_loading_data), getActivity(), Snackbar.LENGTH_LONG);

        tagLoadAddressFailed(result);
    }

    private void tagLoadAddressFailed(Response result)
    {
        HashMap<String, String> eventProperties = new HashMap<String, String>();
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // The code is turned into a string by concatenation because the event properties map holds
        // only strings.
        eventProperties.put("Response Code", result.getResponseCode() + "");
        eventProperties.put("Response", result.getBody());
        EventManager.tagEvent("User Profile View Address Load Failed", eventProperties);
    }

    public void onNoInternet()
    {
        // Fades in the no-internet panel, fades out the progress wheel, and hides the list so that
        // only the retry option shows.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheel));

        mAddressListView.setVisibility(View.GONE);
    }


    /**
     * Sets data to actual UI Elements
     */
    @Override
    public void loadAddressSuccess(Response result)
    {

        // Only 200 counts as success; any other code, such as 401, goes down the failure path and
        // shows the problem-loading snackbar.
        if (result.getResponseCode() == 200) {

            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mAddressListView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));

            // When the cache already holds a non-empty string, it is parsed instead of the
            // response body; the body is used only when the cache is empty.
            if(TextUtils.isEmpty(mAppSharedPrefs.getAddresses()))
                getData(result.getBody());
            else
                getData(mAppSharedPrefs.getAddresses());

            Logger.v("","Dev Address: ViewAddressActivity " + mAppSharedPrefs.getAddresses());
        }
        else {
            loadAddressFailed(result);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Extracts data from json response
     */
    private void getData(String data)
    {

        int defaultAddress, shipAddress;

        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mAddressListView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));

        // Gson maps the JSON onto ListOfAddress, and the address list is taken from it.
        ListOfAddress listOfAddress = new Gson().fromJson(data, ListOfAddress.class);
        mAddressArray = listOfAddress.getAddresses();

        // select the default address, setting one if none is set.

        defaultAddress = -1;

        // Takes the first address whose default flag is 1. A NullPointerException from one element
        // is logged and the loop goes on to the next; for example, flags 0, 0, 1 give index 2.
        for(int index = 0; index < mAddressArray.size(); index++)
        {
            try{
                // user can have only one default address,
                // so break once it is found.
                if( mAddressArray.get(index).getDefault() == 1)
                {
                    defaultAddress = index;
                    break;
                }
            } catch (NullPointerException e) {
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }


        }

        // set the first address as default if the server response has none
        if(defaultAddress == -1)
        {
            // When no element is flagged, the first address is marked default in memory only and
            // index 0 is used.
            mAddressArray.get(0).setDefault(1);
            defaultAddress = 0;
        }


        shipAddress = -1;

        // Takes the first address whose ship status is true; with none, the default index is used,
        // so flags all false with default 2 gives ship index 2.
        for(int index = 0; index < mAddressArray.size(); index++)
        {
            if(mAddressArray.get(index).getShipAddressStatus())
            {
                shipAddress = index;
                break;
            }
        }


        // use the default address as ship address
        // if no ship address is set for the user
        if(shipAddress == -1)
            shipAddress = defaultAddress;


        // The fragment is passed as both the edit listener and the add listener.
        mViewAddressAdapter = new UserProfile_ViewAddressAdapter(getActivity(), getActivity(), mAddressArray,
                defaultAddress, shipAddress, this, this);
        mAddressListView.setAdapter(mViewAddressAdapter);

    }


    @Override
    public void onDestroy() {

        // Cancels any running load and calls the adapter's own onDestroy before the fragment is
        // torn down.
        if (mGetAddressAsync != null)
            mGetAddressAsync.cancel(true);

        if(mViewAddressAdapter != null) {
            mViewAddressAdapter.onDestroy();
        }

        super.onDestroy();

    }

    @Override
    public void onComplete(RippleView rippleView) {

        // The retry button starts the request first, then shows the progress wheel and hides the
        // no-internet panel while it runs.
        if(rippleView.getId()==R.id.retry_button_ripple_container){

            loadAddressList();

            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheel));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        }
    }


    @Override
    public void onEditAddressClicked(int position)
    {
        Intent intent = new Intent(getActivity(), UserProfile_EditAddressActivity.class);
        intent.putExtra("EDIT_ADDRESS", true);
        Logger.v("","Position: "+position);
        // The position indexes mAddressArray, so it only matches the row tapped while the adapter
        // shows this same list.
        intent.putExtra("POSITION", position);
        intent.putExtra("id", mAddressArray.get(position).getId());
        startActivity(intent);

    }



    @Override
    public void addAddressClicked() {

        // Open Add Address with location enabled only if GPS or network provider is on
        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as enabled if either the GPS or the network provider is on; only both
        // being off passes false to the add screen.
        boolean gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if(!gps_enabled && !network_enabled)
            startAddAddressActivity(false);
        else
            startAddAddressActivity(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == LOCATION_ACCESS_REQUEST){

            // Re-reads both providers with the manager taken in addAddressClicked, so that method
            // must have run first.
            boolean gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if(!gps_enabled && !network_enabled)
                startAddAddressActivity(false);
            else
                startAddAddressActivity(true);

        }

    }

    private void startAddAddressActivity(boolean isEnabled){

        Intent intent = new Intent(getActivity(), UserProfile_AddAddressActivity.class);
        intent.putExtra("isEnabled", isEnabled);
        // Started with startActivity, so this screen gets no result back from it.
        startActivity(intent);

    }

}
