/*
 * Lists the stored addresses behind an "add address" header row and keeps two list indices, one
 * for shipping and one for the default address. The constructor writes the flags and the list to
 * preferences at once, so the stored list matches the two positions from the start. A shipping
 * choice stays local: it updates the index, saves, rebinds the rows and tells the host. A default
 * choice goes through the server: the clicked index is kept in mNewDefaultPosition, modifyAddress
 * sends it with ModifyAddressAsync, and one of the two callbacks dismisses the progress dialog;
 * only a 200 response moves mDefaultPosition and saves. onDestroy dismisses the dialog and cancels
 * the latest request.
 */
package com.synera.android.ui.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.ModifyAddressAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.address.Address;
import com.synera.android.models.address.AddressArray;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.EditAddressActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Checkout address list: position 0 is the "add address" header, position p shows address p - 1.
 * A row can be chosen as the shipping address (the host is told and closes the list), marked as
 * the default (billing) address on the server, or edited. The default and ship flags of every
 * address follow the two chosen positions and the list is written to preferences, where checkout
 * (AddressUtil) reads them.
 */
public class ViewAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ModifyAddressAsync.ModifyAddress {

    /**
     * Set once the default or shipping address changed here; ViewAddressActivity reads and clears it.
     */
    public static boolean isAddressChanged = false;
    /**
     * The header type is used only for adapter position 0.
     */
    private static final int TYPE_HEADER = 0, TYPE_ADDRESS = 1;
    private final String TAG = ViewAddressAdapter.class.getSimpleName();
    private Activity mActivity;
    private ArrayList<Address> mAddresses;
    /**
     * Both positions are indices into mAddresses, one less than the adapter position; an index
     * outside the list, such as -1, leaves that flag off on every address.
     */
    private int mDefaultPosition;
    private int mShipPosition;
    /**
     * List index being marked default while the server request runs.
     */
    private int mNewDefaultPosition;
    private ShipChangeListener mShipChangeListener;
    private UserProfile_ViewAddressAdapter.AddAddressClickListener mAddAddressClickListener;
    private SharedPreferencesManager mSharedPreferencesManager;
    private ModifyAddressAsync mModifyAddressAsync;
    private ProgressDialog mProgressDialog;

    public ViewAddressAdapter(Activity activity, ArrayList<Address> addresses, int defaultPosition, int shipPosition,
                              ShipChangeListener shipChangeListener, UserProfile_ViewAddressAdapter.AddAddressClickListener addAddressClickListener) {
        mActivity = activity;
        mAddresses = addresses;
        mDefaultPosition = defaultPosition;
        mShipPosition = shipPosition;
        mShipChangeListener = shipChangeListener;
        mAddAddressClickListener = addAddressClickListener;
        // Flags are saved during construction, so preferences match the positions passed in even
        // if nothing is tapped.
        mSharedPreferencesManager = new SharedPreferencesManager(activity);
        saveFlags();
    }

    /**
     * Sets every address's default and ship flag from the chosen positions and stores the list.
     */
    private void saveFlags() {
        for (int i = 0; i < mAddresses.size(); i++) {
            // The default flag is stored as the int 1 or 0, the ship flag as a boolean.
            mAddresses.get(i).setDefault(i == mDefaultPosition ? 1 : 0);
            mAddresses.get(i).setShipAddressStatus(i == mShipPosition);
        }
        AddressArray addressArray = new AddressArray();
        addressArray.setAddresses(mAddresses);
        // The whole list is written as one AddressArray JSON string, replacing what was stored
        // before.
        mSharedPreferencesManager.setAddresses(new Gson().toJson(addressArray));
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ADDRESS;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header; an empty list still shows the header alone.
        return mAddresses.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.list_item_add_address_header, parent, false));
        }
        return new ViewHolder(inflater.inflate(R.layout.list_item_address, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header has nothing to bind; its click handling is set up in HeaderViewHolder.
        if (position == 0) {
            return;
        }
        // Adapter position 3 shows address index 2.
        Address address = mAddresses.get(position - 1);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.name.setText(address.getName());
        viewHolder.address.setText(address.getStreetAddress());
        viewHolder.city.setText(address.getCity());
        // The state line reads as the state, " - ", then the pincode.
        viewHolder.state.setText(address.getState() + " - " + address.getPincode());
        viewHolder.country.setText(address.getCountry());
        viewHolder.mobile.setText(" : " + address.getPhone());
        // Both checks follow the stored positions, so each notifyDataSetChanged moves them to the
        // current choice.
        viewHolder.shipHere.setChecked(position - 1 == mShipPosition);
        viewHolder.markDefault.setChecked(position - 1 == mDefaultPosition);
    }

    /**
     * Marks mNewDefaultPosition as the default address on the server.
     */
    @Override
    public void modifyAddress() {
        // The dialog is modal and cannot be cancelled by the user; the callbacks and onDestroy
        // dismiss it.
        mProgressDialog = ProgressDialog.show(mActivity, "Please wait..", "Modifying Address.", true, false);
        Address address = mAddresses.get(mNewDefaultPosition);
        // Every field of the address is sent back unchanged along with default set to "1", so only
        // the default flag differs from the stored record.
        HashMap<String, String> body = new HashMap<>();
        body.put("name", address.getName());
        body.put("street_address", address.getStreetAddress());
        body.put("landmark", address.getLandmark());
        body.put("city", address.getCity());
        body.put("state", address.getState());
        body.put("country", address.getCountry());
        body.put("pincode", address.getPincode());
        body.put("phone", address.getPhone());
        body.put("default", "1");
        Request request = new Request.RequestBuilder("https://api.store.example/api/v1/user/addresses/" + address.getId(), Request.RequestTypeEnum.PUT)
                .setBody(body)
                .setHeaders(Headers.getRequestHeaders())
                .build();
        // A new task is started for each request; the field holds the latest one for onDestroy to
        // cancel.
        mModifyAddressAsync = new ModifyAddressAsync(this, mActivity);
        mModifyAddressAsync.executeTask(request);
    }

    @Override
    public void onModifyAddressSuccess(Response response) {
        dismissProgressDialog();
        // Only a 200 commits the new default; any other code shows the failure message and
        // mDefaultPosition stays as it was.
        if (response.getResponseCode() == 200) {
            mDefaultPosition = mNewDefaultPosition;
            isAddressChanged = true;
            saveFlags();
            HashMap<String, String> eventProperties = new HashMap<>();
            eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            // Runs after mDefaultPosition was updated, so the event carries the id of the new
            // default address.
            eventProperties.put("Address Id", String.valueOf(mAddresses.get(mDefaultPosition).getId()));
            EventManager.tagEvent("Mark As Default Address Success", eventProperties);
        } else {
            Utils.showSnackBar(mActivity.getString(R.string.modify_address_failed), mActivity, Snackbar.LENGTH_LONG);
        }
        // Rebinding moves the checkbox to the new default, or puts it back on the old one after a
        // non-200 response.
        notifyDataSetChanged();
    }

    @Override
    public void onModifyAddressFailed(Response response) {
        dismissProgressDialog();
        // A response code of 0 is reported as no connection, any other code as a failed change.
        Utils.showSnackBar(mActivity.getString(response.getResponseCode() == 0 ? R.string.no_internet : R.string.modify_address_failed), mActivity, Snackbar.LENGTH_LONG);
        // Puts the checkbox back on the unchanged default.
        notifyDataSetChanged();
    }

    private void dismissProgressDialog() {
        // The dialog may never have been shown, so both null and not-showing are allowed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Stops a running default-address request.
     */
    public void onDestroy() {
        dismissProgressDialog();
        if (mModifyAddressAsync != null) {
            // Cancelling with true may interrupt the request while it runs.
            mModifyAddressAsync.cancel(true);
        }
    }

    public interface ShipChangeListener {
        void onShipPrefChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RippleView.OnRippleCompleteListener {
        TextView name;
        TextView address;
        TextView city;
        TextView state;
        TextView country;
        TextView mobile;
        RadioButton shipHere;
        CheckBox markDefault;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            address = (TextView) itemView.findViewById(R.id.address);
            city = (TextView) itemView.findViewById(R.id.city);
            state = (TextView) itemView.findViewById(R.id.state);
            country = (TextView) itemView.findViewById(R.id.country);
            mobile = (TextView) itemView.findViewById(R.id.mobile);
            shipHere = (RadioButton) itemView.findViewById(R.id.shipHereRadioButton);
            markDefault = (CheckBox) itemView.findViewById(R.id.markDefault);
            ((RippleView) itemView.findViewById(R.id.editBtn)).setOnRippleCompleteListener(this);
            itemView.setOnClickListener(this);
            shipHere.setOnClickListener(this);
            markDefault.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Subtracts the header row; the header or NO_POSITION gives a negative value and the
            // tap is ignored.
            int position = getAdapterPosition() - 1;
            if (position < 0) {
                return;
            }
            if (view.getId() == R.id.markDefault) {
                // A tap on the current default's checkbox would clear it, so it is checked again
                // and no request is sent.
                if (position == mDefaultPosition) {
                    markDefault.setChecked(true);
                } else if (Utils.isNetworkAvailable(mActivity)) {
                    // The new index is kept in a field because modifyAddress and its callbacks
                    // take no argument.
                    mNewDefaultPosition = position;
                    modifyAddress();
                } else {
                    // The tap already checked the box; with no network it is unchecked again and
                    // nothing changes.
                    markDefault.setChecked(false);
                    Utils.showSnackBar(mActivity.getString(R.string.no_internet), mActivity, Snackbar.LENGTH_LONG);
                }
            } else {
                // The row itself or its radio button: ship to this address.
                mShipPosition = position;
                // Raised before saving so the host sees the shipping change when it checks the
                // flag.
                isAddressChanged = true;
                saveFlags();
                notifyDataSetChanged();
                // The host is told only after the stored list carries the new ship flag.
                mShipChangeListener.onShipPrefChanged();
            }
        }

        /**
         * Edit opens the checkout edit screen on this list index of the stored list.
         */
        @Override
        public void onComplete(RippleView rippleView) {
            int position = getAdapterPosition() - 1;
            if (position >= 0) {
                // "POSITION" is the index into the stored address list, not the adapter position.
                mActivity.startActivity(new Intent(mActivity, EditAddressActivity.class).putExtra("POSITION", position));
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {

        public HeaderViewHolder(View view) {
            super(view);
            ((RippleView) view.findViewById(R.id.viewAddressAddAddressRippleView)).setOnRippleCompleteListener(this);
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // The header's only action is passed straight to the add-address listener.
            mAddAddressClickListener.addAddressClicked();
        }
    }
}
