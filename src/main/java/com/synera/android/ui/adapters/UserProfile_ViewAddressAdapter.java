/*
 * Drives a RecyclerView that shows one header row with an add-address action, followed by one row
 * per saved address, so adapter position 0 is the header and list index equals adapter position
 * minus one. Tapping a row's checkbox sends a PUT that marks that address as the default, the
 * remove button sends a DELETE after a confirmation dialog, and the edit button is passed to a
 * listener. Each request gets session headers from the stored login response and runs in an async
 * task that calls back into this adapter. The callbacks dismiss the progress dialog, tag analytics
 * events, and then reload or update the list. mPosition and mId carry the clicked row from the
 * click to its callback, and the list is written to shared preferences as Gson JSON whenever rows
 * bind or a change succeeds.
 */
package com.synera.android.ui.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.DeleteAddressAsync;
import com.synera.android.async.ListAddressAsync;
import com.synera.android.async.ModifyAddressAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.address.Address;
import com.synera.android.models.address.AddressArray;
import com.synera.android.models.address.ListOfAddress;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.UserProfile_ViewAddressActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is itself the callback target for the delete, list and modify tasks, and the key
 * listener of the delete confirmation dialog.
 */
public class UserProfile_ViewAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DeleteAddressAsync.AddressLoader, ListAddressAsync.AddressLoader, ModifyAddressAsync.ModifyAddress, DialogInterface.OnKeyListener {
    /**
     * Prefixes every message logged to Crashlytics and Logger.
     */
    private final String TAG = UserProfile_ViewAddressAdapter.class.getSimpleName();
    private Context mContext;
    private Activity mActivity;
    private SharedPreferencesManager mAppSharedPrefs;
    /**
     * Starts as a detached, unchecked CheckBox so it is never null, and is replaced by the
     * checkbox of whichever row is bound as the default.
     */
    CheckBox mLastClickedCheckbox;
    /**
     * defaultPosition and shipPosition are list indices, not adapter positions, and -1 means none
     * chosen yet. They are static, so every instance of this adapter shares them and they keep
     * their values after an adapter is discarded. TYPE_HEADER and TYPE_NORMAL must match
     * VIEW_TYPE.header and VIEW_TYPE.normal in onCreateViewHolder.
     */
    private static int defaultPosition = -1, shipPosition = -1, TYPE_HEADER = 0, TYPE_NORMAL = 1;
    /**
     * The address of the row bound most recently, overwritten on every bind; modifyAddress
     * declares a local of the same name that hides it.
     */
    private Address address;
    /**
     * Holds all the address from the user
     */
    private ArrayList<Address> mAdresses;
    /**
     * Progress dialog shown while a request is sent to the server.
     */
    private ProgressDialog mProgressDialog;
    /**
     * For the delete address async task
     */
    private DeleteAddressAsync mDeleteAddressAsync;
    /**
     * The three task fields are kept so that onDestroy can cancel whichever tasks have been
     * started.
     */
    private ListAddressAsync mGetAddressAsync;
    ModifyAddressAsync mModifyAddressAsync;
    /**
     * List index (adapter position minus one) of the row clicked last, set in ViewHolder.onClick
     * and onComplete; the delete dialog and both delete callbacks read it, so a later click
     * changes which address they act on.
     */
    int mPosition;
    /**
     * Id of the address being marked default, used in the PUT path and in the modify events.
     */
    long mId;
    private AddressClickListener mAddressClickListener;
    private AddAddressClickListener mAddAddressClickListener;

    /**
     * The list is held by reference, and the two positions are written into the static fields, so
     * every adapter instance sees them; for example, with three addresses where the second is
     * default, the caller passes defaultAddressPos 1.
     */
    public UserProfile_ViewAddressAdapter(Context context, Activity activity, ArrayList<Address> addressArray, int defaultAddressPos, int shipAddressPos, AddressClickListener addressClickListener, AddAddressClickListener addAddressClickListener) {
        mContext = context;
        mActivity = activity;
        mAdresses = addressArray;
        defaultPosition = defaultAddressPos;
        shipPosition = shipAddressPos;
        mAppSharedPrefs = new SharedPreferencesManager(mContext);
        mLastClickedCheckbox = new CheckBox(mContext);
        mLastClickedCheckbox.setChecked(false);
        mAddressClickListener = addressClickListener;
        mAddAddressClickListener = addAddressClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than VIEW_TYPE.header gets an address row.
        switch (i) {
            case VIEW_TYPE.header:
                View headerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_add_address_header, viewGroup, false);
                viewHolder = new HeaderViewHolder(headerView);
                break;
            case VIEW_TYPE.normal:
                View normalView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_profile_list_item_address, viewGroup, false);
                viewHolder = new ViewHolder(normalView);
                break;
            default:
                View defaultView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_profile_list_item_address, viewGroup, false);
                viewHolder = new ViewHolder(defaultView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row has no data to bind, because its click listener is attached once in
        // HeaderViewHolder.
        if (position == 0) {
        } else {
            // Adapter position 3 maps to list index 2, since position 0 is the header.
            address = mAdresses.get(position - 1);
            ViewHolder itemViewHolder = (ViewHolder) holder;
            //Bind data to views
            //Set the address data
            itemViewHolder.name.setText(address.getName());
            itemViewHolder.city.setText(address.getCity());
            itemViewHolder.address.setText(address.getStreetAddress());
            itemViewHolder.state.setText(address.getState() + " - " + address.getPincode());
            itemViewHolder.country.setText(address.getCountry());
            itemViewHolder.mobile.setText(" : " + address.getPhone());
            // Always true in this branch, because position is at least 1 here.
            if (position - 1 >= 0) {
                final int pos = position - 1;
                // Binding writes the default and ship flags back into the models from the static
                // positions, so the models follow defaultPosition and shipPosition rather than
                // what the server last sent.
                if (pos == defaultPosition) {
                    itemViewHolder.checkDefault.setChecked(true);
                    mAdresses.get(pos).setDefault(1);
                    mLastClickedCheckbox = itemViewHolder.checkDefault;
                } else {
                    itemViewHolder.checkDefault.setChecked(false);
                    mAdresses.get(pos).setDefault(0);
                }
                // Ship status is not shown in the row; it is only kept in the model and saved with
                // the list.
                if (pos == shipPosition) {
                    mAdresses.get(pos).setShipAddressStatus(true);
                } else {
                    mAdresses.get(pos).setShipAddressStatus(false);
                }
            }
            // Runs on every bind, so the stored JSON always holds the flags that were just
            // written; with N rows bound it is serialized N times.
            saveAddressDataSharedPref();
        }

    }

    @Override
    public int getItemCount() {
        // The extra item is the header, so an empty list still shows the add-address row.
        return mAdresses.size() + 1;
    }

    /**
     * Wraps the list in an AddressArray so the stored JSON has that object shape, and it replaces
     * whatever address string was stored before.
     */
    private void saveAddressDataSharedPref() {
        AddressArray addressArray = new AddressArray();
        addressArray.setAddresses(mAdresses);
        String addressStr = new Gson().toJson(addressArray);
        mAppSharedPrefs.setAddresses(addressStr);
    }


    @Override
    public void modifyAddress() {
        mProgressDialog = ProgressDialog.show(mContext, "Please wait..", "Modifying Address.");
        // Not cancelable, so the user cannot act on the list until a callback dismisses it.
        mProgressDialog.setCancelable(false);
        String api = "https://api.storefront.example/api/v1/user/addresses/" + mId;
        HashMap<String, String> mBody = new HashMap<String, String>();
        Address address = mAdresses.get(defaultPosition);
        mBody.put("name", address.getName());
        mBody.put("street_address", address.getStreetAddress());
        mBody.put("landmark", address.getLandmark());
        mBody.put("city", address.getCity());
        mBody.put("state", address.getState());
        mBody.put("country", address.getCountry());
        mBody.put("pincode", address.getPincode());
        mBody.put("phone", address.getPhone());
        // Sent as text; after a checkbox tap it is "1", because onClick set the flag just before
        // this call.
        mBody.put("default", address.getDefault().toString());
        SharedPreferencesManager appSharedPrefs = new SharedPreferencesManager(mContext);
        HashMap<String, String> mHeaders = new HashMap<String, String>();
        try {
            // The stored login response is a JSON object whose "mHeaders" object maps each header
            // name to an array; only the first element of each array is sent.
            JSONObject jsonObject = new JSONObject(appSharedPrefs.getLoginResponse());
            JSONObject headerJSONObject = jsonObject.getJSONObject("mHeaders");
            mHeaders.put("Token", mContext.getString(R.string.token));
            mHeaders.put("access-token", headerJSONObject.getJSONArray("access-token").get(0)
                    .toString());
            mHeaders.put("client", headerJSONObject.getJSONArray("client").get(0).toString());
            mHeaders.put("token-type", headerJSONObject.getJSONArray("token-type").get(0)
                    .toString());
            mHeaders.put("uid", headerJSONObject.getJSONArray("uid").get(0).toString());
            mHeaders.put("Device-ID", NetworkUtil.getDeviceId(mContext));
            mHeaders.put("app_source", NetworkUtil.getSource());
            mHeaders.put("app_version", NetworkUtil.getAppVersion());
            mHeaders.put("Sub-App", EventManager.SUB_APP);
            Request request = new Request.RequestBuilder(api, Request.RequestTypeEnum.PUT).setBody(mBody).setHeaders(mHeaders).build();
            // Gets the adapter as its callback target and the activity.
            mModifyAddressAsync = new ModifyAddressAsync(UserProfile_ViewAddressAdapter.this, mActivity);
            mModifyAddressAsync.executeTask(request);
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
        }
    }

    @Override
    public void onModifyAddressFailed(Response response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        HashMap<String, String> eventProperties = new HashMap<String, String>();
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Address Id", String.valueOf(mId));
        try {
            eventProperties.put("Response", response.getBody());
            eventProperties.put("Response Code", String.valueOf(response.getResponseCode()));
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
        }
        EventManager.tagEvent("Mark As Default Address Failed", eventProperties);
        Utils.showSnackBar(mActivity.getString(R.string.modify_address_failed), mActivity, Snackbar.LENGTH_LONG);
        loadAddressList();
    }

    @Override
    public void onModifyAddressSuccess(Response response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        HashMap<String, String> eventProperties = new HashMap<String, String>();
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Address Id", String.valueOf(mId));
        EventManager.tagEvent("Mark As Default Address Success", eventProperties);
        saveAddressDataSharedPref();
        loadAddressList();
    }

    @Override
    public void deletedAddress(int position) {
        mProgressDialog = ProgressDialog.show(mContext, "Please wait..", "Deleting Address.");
        mProgressDialog.setCancelable(false);
        String api = "https://api.storefront.example/api/v1/user/addresses/" + mAdresses.get(position).getId();
        SharedPreferencesManager appSharedPrefs = new SharedPreferencesManager(mContext);
        HashMap<String, String> mHeaders = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(appSharedPrefs.getLoginResponse());
            JSONObject headerJSONObject = jsonObject.getJSONObject("mHeaders");
            mHeaders.put("Token", mContext.getString(R.string.token));
            mHeaders.put("access-token", headerJSONObject.getJSONArray("access-token").get(0)
                    .toString());
            mHeaders.put("client", headerJSONObject.getJSONArray("client").get(0).toString());
            mHeaders.put("token-type", headerJSONObject.getJSONArray("token-type").get(0)
                    .toString());
            mHeaders.put("uid", headerJSONObject.getJSONArray("uid").get(0).toString());
            mHeaders.put("Device-ID", NetworkUtil.getDeviceId(mContext));
            mHeaders.put("app_source", NetworkUtil.getSource());
            mHeaders.put("app_version", NetworkUtil.getAppVersion());
            mHeaders.put("Sub-App", EventManager.SUB_APP);
            Request request = new Request.RequestBuilder(api, Request.RequestTypeEnum.DELETE).setHeaders(mHeaders).build();
            mDeleteAddressAsync = new DeleteAddressAsync(UserProfile_ViewAddressAdapter.this);
            mDeleteAddressAsync.executeTask(request);
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
        }
    }

    @Override
    public void onDeleteAddressFailed(Response response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (response.getResponseCode() == 0) {
            Utils.showSnackBar(mActivity.getString(R.string.no_internet), mActivity, Snackbar.LENGTH_LONG);
        } else {
            HashMap<String, String> eventProperties = new HashMap<String, String>();
            eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            eventProperties.put("Address Id", String.valueOf(mAdresses.get(mPosition).getId()));
            try {
                eventProperties.put("Response", response.getBody());
                eventProperties.put("Response Code", String.valueOf(response.getResponseCode()));
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
            }
            EventManager.tagEvent("Delete Address Failed", eventProperties);
            String responseBody = response.getBody();
            JSONObject newJsonObject;
            String message = "";
            try {
                newJsonObject = new JSONObject(responseBody);
                newJsonObject = newJsonObject.getJSONObject("errors");
                // Takes the first string of every array-valued key, so the last such key wins; for
                // example, {"errors":{"base":["Address in use"]}} gives "Address in use". If
                // parsing fails, message stays an empty string.
                Iterator<String> iterator = newJsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (newJsonObject.get(key) instanceof JSONArray) {
                        JSONArray array = (JSONArray) newJsonObject.get(key);
                        message = array.getString(0);
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + " Error JSON issue in delete Address\n" + e.toString()));
            }
            // A 204 code shows the generic failure text; any other code shows the parsed server
            // message.
            Utils.showSnackBar(response.getResponseCode() == 204 ? mActivity.getString(R.string.delete_address_failed) : message, mActivity, Snackbar.LENGTH_LONG);
        }
    }

    @Override
    public void onDeleteAddressSuccess(Response response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        HashMap<String, String> eventProperties = new HashMap<String, String>();
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Address Id", String.valueOf(mAdresses.get(mPosition).getId()));
        EventManager.tagEvent("Delete Address Success", eventProperties);
        Logger.d(TAG, "Respone code : " + response.getResponseCode());
        mAdresses.remove(mPosition);
        if (defaultPosition == mPosition) {
            defaultPosition = 0;
        } else if (mPosition < defaultPosition) {
            defaultPosition--;
        }
        // Marks the default in the model only when an address remains, since index 0 does not
        // exist in an empty list.
        if (!mAdresses.isEmpty())
            mAdresses.get(defaultPosition).setDefault(1);
        if (shipPosition == mPosition) {
            shipPosition = 0;
        } else if (mPosition < shipPosition) {
            shipPosition--;
        }
        if (!mAdresses.isEmpty())
            mAdresses.get(shipPosition).setShipAddressStatus(true);
        // Redraws every row, so onBindViewHolder rewrites the flags from the adjusted positions.
        notifyDataSetChanged();
        // Removing the last address closes the screen; this cast requires mContext to be an
        // Activity. The save after it still runs and stores the empty list.
        if (mAdresses.size() == 0)
            ((Activity) mContext).finish();
        saveAddressDataSharedPref();
    }

    /**
     * The dialog cannot be cancelled with back through setCancelable, so onKey handles back; a
     * touch outside cancels it. Choosing Yes deletes the row at mPosition, which the click that
     * opened the dialog set.
     */
    private void showDeleteConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Delete Address.");
        builder.setMessage("Are are sure you want delete this address?")
                .setCancelable(false)
                .setOnKeyListener(this)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        deletedAddress(mPosition);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Method to load the user addresses which was added by the user
     */
    @Override
    public void loadAddressList() {
        mProgressDialog = ProgressDialog.show(mContext, "Please Wait..", "Loading addresses");
        // Cancelling only hides the dialog; the request keeps running.
        mProgressDialog.setCancelable(true);
        //Add the header to the request
        HashMap<String, String> mHeaders = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(mAppSharedPrefs.getLoginResponse());
            JSONObject headerJSONObject = jsonObject.getJSONObject("mHeaders");
            mHeaders.put("Token", mContext.getString(R.string.token));
            mHeaders.put("access-token", headerJSONObject.getJSONArray("access-token").get(0)
                    .toString());
            mHeaders.put("client", headerJSONObject.getJSONArray("client").get(0).toString());
            mHeaders.put("token-type", headerJSONObject.getJSONArray("token-type").get(0)
                    .toString());
            mHeaders.put("uid", headerJSONObject.getJSONArray("uid").get(0).toString());
            mHeaders.put("Device-ID", NetworkUtil.getDeviceId(mContext));
            mHeaders.put("app_source", NetworkUtil.getSource());
            mHeaders.put("app_version", NetworkUtil.getAppVersion());
            mHeaders.put("Sub-App", EventManager.SUB_APP);
            Request request = new Request.RequestBuilder("https://api.storefront.example/api/v1/user/addresses", Request.RequestTypeEnum.GET).setHeaders(mHeaders).build();
            mGetAddressAsync = new ListAddressAsync(UserProfile_ViewAddressAdapter.this, mActivity);
            mGetAddressAsync.executeTask(request);
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " " + "\n" + e.toString()));
        }
    }

    @Override
    public void loadAddressFailed(Response response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mActivity instanceof UserProfile_ViewAddressActivity)
            ((UserProfile_ViewAddressActivity) mActivity).onNoInternet();
    }

    @Override
    public void loadAddressSuccess(Response response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (response.getResponseCode() == 200) {
            ListOfAddress address = new Gson().fromJson(response.getBody(), ListOfAddress.class);
            ArrayList<Address> addresses = address.getAddresses();
            Logger.d(TAG, "Total names" + address.getAddresses());
            defaultPosition = -1;
            shipPosition = -1;
            for (int iterator = 0; iterator < addresses.size(); iterator++) {
                if (addresses.get(iterator).getDefault() == 1) {
                    defaultPosition = iterator;
                    break;
                }
            }
            if (defaultPosition == -1 && !addresses.isEmpty()) {
                defaultPosition = 0;
                addresses.get(defaultPosition).setDefault(1);
            }
            for (int iterator = 0; iterator < addresses.size(); iterator++) {
                if (addresses.get(iterator).getShipAddressStatus()) {
                    shipPosition = iterator;
                    break;
                }
            }
            if (shipPosition == -1) {
                shipPosition = defaultPosition;
            }
            // Replaces the list held by the adapter with the parsed one, so the list passed to the
            // constructor is no longer the one shown.
            mAdresses = addresses;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_HEADER;
        return TYPE_NORMAL;
    }

    //key listener for the delete dialog
    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            dialogInterface.dismiss();
        }
        return true;
    }

    /**
     * The host should call this when it is torn down, so that running tasks are cancelled; a task
     * that was never started is null and is skipped.
     */
    public void onDestroy() {
        if (mDeleteAddressAsync != null) {
            mDeleteAddressAsync.cancel(true);
        }
        if (mGetAddressAsync != null) {
            mGetAddressAsync.cancel(true);
        }
        if (mModifyAddressAsync != null) {
            mModifyAddressAsync.cancel(true);
        }
    }

    /**
     * Receives the list index of the row whose edit button finished its ripple.
     */
    public interface AddressClickListener {
        void onEditAddressClicked(int position);
    }

    /**
     * Fired when the header's add-address ripple completes.
     */
    public interface AddAddressClickListener {
        void addAddressClicked();
    }

    /**
     * The checkbox and the remove button use plain click handling, while edit uses the
     * ripple-complete callback, so edit runs only after the ripple animation ends.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RippleView.OnRippleCompleteListener {
        TextView name;
        TextView address;
        TextView city;
        TextView state;
        TextView country;
        TextView mobile;
        CheckBox checkDefault;

        ImageButton removeBtn;
        RippleView editBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            address = (TextView) itemView.findViewById(R.id.address);
            city = (TextView) itemView.findViewById(R.id.city);
            state = (TextView) itemView.findViewById(R.id.state);
            country = (TextView) itemView.findViewById(R.id.country);
            mobile = (TextView) itemView.findViewById(R.id.mobile);
            checkDefault = (CheckBox) itemView.findViewById(R.id.markDefault);
            removeBtn = (ImageButton) itemView.findViewById(R.id.removeBtn);
            editBtn = (RippleView) itemView.findViewById(R.id.editBtn);
            editBtn.setOnRippleCompleteListener(this);
            removeBtn.setOnClickListener(this);
            checkDefault.setOnClickListener(this);
            getPosition();
        }

        @Override
        public void onClick(View view) {
            // Converts the adapter position to a list index by subtracting one for the header.
            mPosition = getPosition() - 1;
            switch (view.getId()) {
                case R.id.markDefault:
                    // The new default is set locally before the PUT, and no redraw happens here;
                    // the other rows' checkboxes change when the list reloads after the PUT.
                    defaultPosition = mPosition;
                    mAdresses.get(defaultPosition).setDefault(1);
                    // The id is held in mId for the PUT path and the events.
                    mId = mAdresses.get(defaultPosition).getId().intValue();
                    modifyAddress();
                    break;
                case R.id.removeBtn:
                    showDeleteConfirmationDialog();
                    break;
            }
        }

        @Override
        public void onComplete(RippleView rippleView) {
            mPosition = getPosition() - 1;
            if (rippleView.getId() == R.id.editBtn) {
                if (Utils.isNetworkAvailable(mContext)) {
                    saveAddressDataSharedPref();
                    Address address = mAdresses.get(mPosition);
                    HashMap<String, String> eventProperties = new HashMap<String, String>();
                    eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
                    eventProperties.put("Address Id", String.valueOf(mAdresses.get(mPosition).getId()));
                    EventManager.tagEvent("Edit Address Clicked", eventProperties);
                    mAddressClickListener.onEditAddressClicked(mPosition);
                } else {
                    Utils.showSnackBar(mActivity.getString(R.string.no_internet), mActivity, Snackbar.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Holds the header row, whose only action is the add-address ripple.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        public RippleView mViewAddressAddAddressRippleView;

        public HeaderViewHolder(View view) {
            super(view);
            mViewAddressAddAddressRippleView = (RippleView) view.findViewById(R.id.viewAddressAddAddressRippleView);
            mViewAddressAddAddressRippleView.setOnRippleCompleteListener(this);
        }

        @Override
        public void onComplete(RippleView rippleView) {
            mAddAddressClickListener.addAddressClicked();
        }
    }

    /**
     * Constants for the two view types; the TYPE_HEADER and TYPE_NORMAL values returned by
     * getItemViewType must stay equal to these.
     */
    private static class VIEW_TYPE {
        public static final int header = 0;
        public static final int normal = 1;
    }
}
