package com.synera.android.ui.fragments.userProfileFragments;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.models.address.Address;
import com.synera.android.models.address.AddressArray;
import com.synera.android.network.Response;

import java.util.ArrayList;

/**
 * First-address form, opened when the user has no address yet (My Account). It is the profile
 * add-address form; the address it saves also becomes the default (billing) and the shipping
 * address in the stored list when none is marked yet, so the address list and checkout
 * (AddressUtil) find both.
 */
public class UserProfile_AddBillingShippingFragment extends UserProfile_AddAddressFragment {

    /**
     * The form stores the new address and opens the address list first; the list screen reads
     * the stored flags only once it starts, after this returns.
     */
    @Override
    public void onAddAddressSuccess(Response response) {
        super.onAddAddressSuccess(response);
        markAsBillingAndShipping();
    }

    /**
     * Marks the newest stored address as default and as shipping address where no address is
     * marked so, and turns missing flags into 0 / false.
     */
    static void markAsBillingAndShipping() {
        SharedPreferencesManager preferences = new SharedPreferencesManager(Synera.getAppContext());
        if (TextUtils.isEmpty(preferences.getAddresses())) {
            return;
        }
        AddressArray addressArray = new Gson().fromJson(preferences.getAddresses(), AddressArray.class);
        ArrayList<Address> addresses = addressArray.getAddresses();
        if (addresses == null || addresses.isEmpty()) {
            return;
        }
        boolean hasDefault = false, hasShipping = false;
        for (Address address : addresses) {
            hasDefault |= address.getDefault() != null && address.getDefault() == 1;
            hasShipping |= Boolean.TRUE.equals(address.getShipAddressStatus());
            address.setDefault(address.getDefault() == null ? 0 : address.getDefault());
            address.setShipAddressStatus(Boolean.TRUE.equals(address.getShipAddressStatus()));
        }
        Address added = addresses.get(addresses.size() - 1);
        if (!hasDefault)
            added.setDefault(1);
        if (!hasShipping)
            added.setShipAddressStatus(true);
        preferences.setAddresses(new Gson().toJson(addressArray));
    }
}
