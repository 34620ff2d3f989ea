package com.synera.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.synera.android.ui.activities.PaymentActivity;
import com.synera.android.ui.activities.UserProfile_ViewAddressActivity;
import com.synera.android.ui.fragments.userProfileFragments.UserProfile_AddBillingShippingFragment;

/**
 * First-address form at checkout (the cart has no address yet). It saves the address like the
 * profile form, as default (billing) and shipping address, but then goes on with the order:
 * started for a result (quick COD) it answers RESULT_OK, otherwise it opens the payment screen
 * with the "PRODUCT_DETAILS" it was given. The host closes right after.
 */
public class AddBillingShippingFragment extends UserProfile_AddBillingShippingFragment {

    /**
     * After saving, the profile form opens the profile address list and then finishes the host;
     * at checkout that one step is replaced.
     */
    @Override
    public void startActivity(Intent intent) {
        if (intent.getComponent() == null || !UserProfile_ViewAddressActivity.class.getName().equals(intent.getComponent().getClassName())) {
            super.startActivity(intent);
            return;
        }
        Activity activity = getActivity();
        String productDetails = getArguments() == null ? null : getArguments().getString("PRODUCT_DETAILS");
        if (activity.getCallingActivity() != null || TextUtils.isEmpty(productDetails)) {
            activity.setResult(Activity.RESULT_OK, new Intent());
        } else {
            super.startActivity(new Intent(activity, PaymentActivity.class).putExtra("PRODUCT_DETAILS", productDetails));
        }
    }
}
