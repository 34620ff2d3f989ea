package com.synera.android.Utils;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.models.address.Address;
import com.synera.android.models.address.AddressArray;

import java.util.List;

/**
 * Reads the checkout addresses from the address list stored in preferences (the JSON of
 * AddressArray that the address screens save). The billing address is the one whose default flag
 * is 1, else the first one; the shipping address is the one with ship status set. Every call reads
 * the stored list again, so a choice made on another screen is seen at once.
 */
public class AddressUtil {

    private static final String TAG = AddressUtil.class.getSimpleName();

    /**
     * null when no address is stored.
     */
    public static Address getBillingAddress() {
        List<Address> addresses = getAddresses();
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        for (Address address : addresses) {
            if (address.getDefault() != null && address.getDefault() == 1) {
                return address;
            }
        }
        return addresses.get(0);
    }

    /**
     * The address marked for shipping, or the billing address when none is marked (an order then
     * ships to its billing address).
     */
    public static Address getShippingAddress() {
        Address shipping = getMarkedShippingAddress();
        return shipping != null ? shipping : getBillingAddress();
    }

    /**
     * -1 when no address is stored.
     */
    public static int getBilling_id() {
        return getId(getBillingAddress());
    }

    /**
     * -1 when no address is marked for shipping; callers then send the billing id instead.
     */
    public static int getShipping_id() {
        return getId(getMarkedShippingAddress());
    }

    private static Address getMarkedShippingAddress() {
        List<Address> addresses = getAddresses();
        if (addresses != null) {
            for (Address address : addresses) {
                if (Boolean.TRUE.equals(address.getShipAddressStatus())) {
                    return address;
                }
            }
        }
        return null;
    }

    private static int getId(Address address) {
        return address == null || address.getId() == null ? -1 : address.getId();
    }

    private static List<Address> getAddresses() {
        String json = SharedPreferencesManager.getInstance().getAddresses();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            AddressArray addressArray = new Gson().fromJson(json, AddressArray.class);
            return addressArray == null ? null : addressArray.getAddresses();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Stored addresses issue\n" + e.toString()));
            return null;
        }
    }
}
