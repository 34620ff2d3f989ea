/*
 * Lists the signed-in user's saved addresses. Each time the fragment resumes, it uses the address
 * JSON cached in shared preferences if that is non-empty. Otherwise loadAddressList sends a GET
 * with auth headers taken from the cached login response through ListAddressAsync, which answers
 * on loadAddressSuccess or loadAddressFailed. getData parses the JSON, picks a default and a
 * selected position, and hands both to ViewAddressAdapter. The adapter reports back through
 * onShipPrefChanged and addAddressClicked. One shared AnimationSet is reset and refilled on each
 * switch between the loading, retry and list panels. The host activity must implement
 * AddAddressFragment.NewAddressListener.
 */
package com.synera.android.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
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
import com.synera.android.ui.activities.AddAddressActivity;
import com.synera.android.ui.adapters.UserProfile_ViewAddressAdapter;
import com.synera.android.ui.adapters.ViewAddressAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewAddressFragment extends Fragment implements ListAddressAsync.AddressLoader,
        RippleView.OnRippleCompleteListener, ViewAddressAdapter.ShipChangeListener,
        UserProfile_ViewAddressAdapter.AddAddressClickListener {
    private RecyclerView mAddressListView;
    private ViewAddressAdapter mViewAddressAdapter;
    /**
     * Kept so that onDestroy can cancel a request still in flight.
     */
    private ListAddressAsync mGetAddressAsync;
    /**
     * Created again in onResume and read by the logging in loadAddressSuccess.
     */
    private SharedPreferencesManager mAppSharedPrefs;



    // Objects required while adding new address
    private LocationManager mLocationManager;
    /**
     * Request code for the location settings screen; onActivityResult acts only on this code.
     */
    private static final int LOCATION_ACCESS_REQUEST = 3210;
    /**
     * Receives ship-preference changes in onShipPrefChanged; set by casting the host activity in
     * onAttach.
     */
    private AddAddressFragment.NewAddressListener mNewAddressListener;
    private Activity mActivity;


    //Loading elements
    private RelativeLayout mConnectionContainer;
    private LinearLayout mProgressWheelLL;
    private LinearLayout mNoInternetLL;
    private MaterialProgressBar mProgressWheel;
    /**
     * Reused for every panel switch: each caller resets it and then adds fade-in and fade-out
     * animations for the panels involved.
     */
    AnimationSet mAnimationSet;
    private final String TAG = ViewAddressFragment.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationSet = new AnimationSet(false);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // A host activity that does not implement NewAddressListener fails here with a
        // ClassCastException.
        mNewAddressListener = (AddAddressFragment.NewAddressListener) activity;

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
        mAppSharedPrefs = new SharedPreferencesManager(Synera.getAppContext());
        // An empty cached string triggers a network fetch. Any other cached string is parsed
        // directly and no request is sent.
        if (mAppSharedPrefs.getAddresses().equalsIgnoreCase("")) {
            loadAddressList();
        } else {
            getData(mAppSharedPrefs.getAddresses());
        }
    }

    private void initViews(View view) {
        mAddressListView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mNoInternetLL.setVisibility(View.GONE);

        //Retry button ripple
        RippleView retryButtonRippleVew = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        retryButtonRippleVew.setOnRippleCompleteListener(this);

        mAddressListView.addItemDecoration(new MarginDecoration(Synera.getAppContext()));
        mAddressListView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Synera.getAppContext());
        mAddressListView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void loadAddressList() {
        // Shows the connection container with the progress panel, and hides the retry panel and
        // the list while the request runs.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mAddressListView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());

        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jsonRootObject = new JSONObject(sharedPreferencesManager.getLoginResponse());
            JSONObject jsonObject = jsonRootObject.getJSONObject("mHeaders");

            params.put("Token", getString(R.string.token));
            params.put("access-token", jsonObject.getJSONArray("access-token").get(0).toString());
            params.put("client", jsonObject.getJSONArray("client").get(0).toString());
            params.put("token-type", jsonObject.getJSONArray("token-type").get(0).toString());
            params.put("uid", jsonObject.getJSONArray("uid").get(0).toString());
            params.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            params.put("app_source", NetworkUtil.getSource());
            params.put("app_version", NetworkUtil.getAppVersion());
        }catch (JSONException e){
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

        Request listAddressRequest = new Request.RequestBuilder("https://api.store.example/api/v1/user/addresses",Request.RequestTypeEnum.GET).setHeaders(params).build();
        mGetAddressAsync = new ListAddressAsync(this, getActivity());
        // The task reports to this fragment through loadAddressSuccess or loadAddressFailed.
        mGetAddressAsync.executeTask(listAddressRequest);
    }

    @Override
    public void loadAddressFailed(Response response) {
        onNoInternet();
        // A response code of 0 is treated as no connection and shows the no-internet message; any
        // other failing code shows the generic loading problem.
        if (response.getResponseCode() == 0)
            Utils.showSnackBar(getString(R.string.no_internet), getActivity(), Snackbar.LENGTH_LONG);
        else
            Utils.showSnackBar(getString(R.string.problem_loading_data), getActivity(), Snackbar.LENGTH_LONG);
    }

    /**
     * Switches to the retry panel: the progress panel fades out, the no-internet panel fades in,
     * and the list is removed from layout.
     */
    public void onNoInternet() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        mAddressListView.setVisibility(View.GONE);
    }

    @Override
    public void loadAddressSuccess(Response response) {
        // Only code 200 counts as success; every other code takes the failure path with its
        // snackbar.
        if (response.getResponseCode() == 200) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mAddressListView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
            getData(response.getBody());

            Logger.v(TAG, "Robin Address: ViewAddressActivity " + mAppSharedPrefs.getAddresses());
            Logger.d(TAG, response.getBody());
        } else {
            loadAddressFailed(response);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button closes the whole host activity rather than popping this fragment.
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void getData(String addresses) {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mAddressListView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
        Gson gson = new Gson();
        ListOfAddress listOfAddress = gson.fromJson(addresses, ListOfAddress.class);
        // The list returned here is passed to the adapter, so the default flag set below shows in
        // the adapter too.
        ArrayList<Address> addressArrayList = listOfAddress.getAddresses();


        int defaultAddressPos = -1;
        // The first address whose default flag equals 1 wins. A NullPointerException while reading
        // an entry is logged, and the loop moves on to the next entry.
        for (int i = 0; i < addressArrayList.size(); i++) {
            try {
                if (addressArrayList.get(i).getDefault() == 1) {
                    defaultAddressPos = i;
                    break;
                }
            } catch (NullPointerException ex) {
                Crashlytics.logException(new Throwable(TAG + " \n" + ex.toString()));
            }
        }

        // With no default found, the first address is marked default in memory only, and the
        // position becomes 0 even for an empty list.
        if (defaultAddressPos == -1) {
            if (!addressArrayList.isEmpty()) {
                addressArrayList.get(0).setDefault(1);
            }
            defaultAddressPos = 0;
        }

        // The selected position is the first address with ship status true, falling back to the
        // default. For example, with the default at 2 and no shipping flag set, both positions are
        // 2.
        int selectedAddressPos = -1;
        for (int i = 0; i < addressArrayList.size(); i++) {
            if (addressArrayList.get(i).getShipAddressStatus()) {
                selectedAddressPos = i;
                break;
            }
        }

        if (selectedAddressPos == -1) {
            selectedAddressPos = defaultAddressPos;
        }

        // This fragment serves as both the ship-change listener and the add-address click
        // listener.
        mViewAddressAdapter = new ViewAddressAdapter(getActivity(), addressArrayList, defaultAddressPos,
                selectedAddressPos, this, this);
        mAddressListView.setAdapter(mViewAddressAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the location settings screen, the providers are checked again to decide
        // whether the add-address screen gets location.
        if (requestCode == LOCATION_ACCESS_REQUEST) {
            // Uses the manager stored by addAddressClicked.
            boolean gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!gps_enabled && !network_enabled)
                startAddAddressActivity(false);
            else startAddAddressActivity(true);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the pending fetch so its callbacks stop, and releases the adapter before the
        // fragment goes away.
        if (mGetAddressAsync != null) {
            mGetAddressAsync.cancel(true);
        }

        if(mViewAddressAdapter != null) {
            mViewAddressAdapter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The retry button reloads the list, then refills the animation set so the progress wheel
        // fades in over the retry panel.
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            loadAddressList();
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheel));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        }

    }

    @Override
    public void onShipPrefChanged() {
        // Tells the host activity that address data changed.
        mNewAddressListener.newAddressAdded();
    }

    @Override
    public void addAddressClicked() {
        // Stored in the field so that onActivityResult can check the providers again. Location
        // counts as available when either the GPS or the network provider is on.
        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps_enabled && !network_enabled)
            startAddAddressActivity(false);
        else startAddAddressActivity(true);
    }

    private void startAddAddressActivity(boolean isLatLongAvailable) {
        Intent intent = new Intent(getActivity(), AddAddressActivity.class);
        // The add-address screen reads this flag under "isEnabled" to know whether location is
        // available.
        intent.putExtra("isEnabled", isLatLongAvailable);
        startActivity(intent);
    }

    /**
     * Yes opens the system location settings for a result under LOCATION_ACCESS_REQUEST, which
     * leads back to onActivityResult. Cancel closes the dialog and opens the add-address screen
     * without location.
     */
    private void showLocationEnableDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        //Setting Dialog Title
        alertDialog.setTitle(R.string.network_not_enabled);
        //Setting Dialog Message
        alertDialog.setMessage(R.string.open_location_settings);
        //On Pressing Setting button
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_ACCESS_REQUEST);
            }
        });
        // on pressing cancel button
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                startAddAddressActivity(false);
            }
        });
        alertDialog.create().show();
    }
}
