/*
 * Turns the payment_details JSON into one tappable row per offered option. addViews can be called
 * again from outside to rebuild the rows. Before the view exists it only keeps the string, and
 * onCreateView builds rows from the arguments alone. A tap sets mSelectedPayOptionId and the
 * static PaymentActivity.PAY_TYPE, then either sends a PayPal order request or swaps in the
 * option's own fragment and notifies the listener. PayPal answers come back through the
 * PaypalCreditCardCreateOrderAsync callbacks.
 */
package com.synera.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.PaypalCreditCardCreateOrderAsync;
import com.synera.android.managers.UTMManager;
import com.synera.android.models.PaymentOptionsDetail.AvailablePaymentOptions;
import com.synera.android.models.PaymentOptionsDetail.Details;
import com.synera.android.models.PaymentOptionsDetail.PaymentOption;
import com.synera.android.models.PaymentOptionsDetail.PaymentOptions;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.PaymentActivity;
import com.synera.android.ui.activities.PaypalCreditcardWebview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the payment options of the payment_details response (argument "AVAILABLE_PAY_OPTIONS")
 * and opens the fragment of the chosen one in PaymentActivity's payment_options_layout. Each
 * payment fragment gets the same raw options, the amount to pay as "You Pay" and the stored PayU
 * hash. Options the server leaves out are not listed. PayPal opens no fragment: it creates the order
 * and starts PaypalCreditcardWebview on the order's paypal_url, whose result PaymentActivity takes.
 */
public class PayOptionsFragment extends Fragment implements PaypalCreditCardCreateOrderAsync.PaypalCC_CreateOrderLoader {

    private static final String TAG = PayOptionsFragment.class.getSimpleName();
    /**
     * Row ids, in display order. They pick the fragment to open and are stored in
     * mSelectedPayOptionId, where 0 means no option is open.
     */
    private static final int CARD = 1, STORED_CARD = 2, NET_BANKING = 3, PAYTM = 4, BANK_DEPOSIT = 5, PAYPAL = 6;

    /**
     * The option last opened; 0 while none is.
     */
    public int mSelectedPayOptionId = 0;
    /**
     * Set only by the one-argument constructor; with the no-argument constructor it stays null and
     * openPayOption skips it.
     */
    private payOptionClickListener mPayOptionClickListener;
    private LinearLayout mPayOptionsLL;
    /**
     * Raw JSON kept so it can be forwarded to each payment fragment and re-read for the amount to
     * pay.
     */
    private String mAvailablePayOptions;

    public PayOptionsFragment() {
    }

    public PayOptionsFragment(payOptionClickListener listener) {
        mPayOptionClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_options, container, false);
        mPayOptionsLL = (LinearLayout) view.findViewById(R.id.payOptionsLL);
        // Without arguments no rows are built until addViews is called while the view exists.
        if (getArguments() != null) {
            addViews(getArguments().getString("AVAILABLE_PAY_OPTIONS"));
        }
        return view;
    }

    /**
     * Rebuilds the option rows from a payment_details response body.
     */
    public void addViews(String availablePayOptions) {
        // Stored before the layout check, so the string is kept even when no layout exists yet.
        mAvailablePayOptions = availablePayOptions;
        if (mPayOptionsLL == null) return;
        // Clears old rows so that repeated calls replace the list instead of adding to it.
        mPayOptionsLL.removeAllViews();
        try {
            // A null details or options object throws and is only logged. Any rows added before
            // the exception stay on screen.
            PaymentOptions options = new Gson().fromJson(availablePayOptions, AvailablePaymentOptions.class)
                    .getDetails().getPaymentOptions();
            addOption(CARD, "Credit / Debit Card", options.getCreditDebitCard());
            // Both card rows read the same credit/debit option, so they are shown or hidden
            // together.
            addOption(STORED_CARD, "Saved Cards", options.getCreditDebitCard());
            addOption(NET_BANKING, "Net Banking", options.getNetBanking());
            addOption(PAYTM, "Paytm", options.getPaytm());
            addOption(BANK_DEPOSIT, "Bank Deposit", options.getBankDeposit());
            addOption(PAYPAL, "PayPal", options.getPaypal());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Payment options issue\n" + e.toString()));
        }
    }

    /**
     * Skips an option that is missing or has no value. That value is what becomes
     * PaymentActivity.PAY_TYPE and, for PayPal, the order's pay_type.
     */
    private void addOption(final int id, String title, final PaymentOption option) {
        if (option == null || option.getValue() == null) return;
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_pay_option, mPayOptionsLL, false);
        ((TextView) row.findViewById(R.id.payOptionTitleTextView)).setText(title);
        ((TextView) row.findViewById(R.id.payOptionInfoTextView)).setText(option.getInfo());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPayOption(id, option);
            }
        });
        mPayOptionsLL.addView(row);
    }

    private void openPayOption(int id, PaymentOption option) {
        // Returns early when the fragment is detached, because the code below needs getActivity.
        if (!isAdded()) return;
        mSelectedPayOptionId = id;
        // Set before the PayPal branch, so the static PAY_TYPE also holds the PayPal value.
        PaymentActivity.PAY_TYPE = option.getValue();
        Logger.d(TAG, "pay option selected: " + option.getValue());
        if (id == PAYPAL) {
            createOrderPaypalCC(option.getValue());
            return;
        }
        Fragment fragment;
        switch (id) {
            case STORED_CARD:
                fragment = new StoredCardFrag();
                break;
            case NET_BANKING:
                fragment = new NBFragment();
                break;
            case PAYTM:
                fragment = new PaytmFragment();
                break;
            case BANK_DEPOSIT:
                fragment = new BankDepositFragment();
                break;
            // Only ids from addOption reach here, so the default case covers CARD.
            default:
                fragment = new CardPaymentFragment();
        }
        Bundle args = new Bundle();
        args.putString("AVAILABLE_PAY_OPTIONS", mAvailablePayOptions);
        args.putString("You Pay", getAmountToPay(option));
        args.putString("payment_related_details_for_mobile_sdk",
                new SharedPreferencesManager(getActivity()).getPaymentRelatedDetailsForMobileSdkHash());
        fragment.setArguments(args);
        // Replaces the container's current fragment and adds the step to the back stack, so back
        // returns to the list of options.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.payment_options_layout, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null)
                .commit();
        // Always reports true; PayPal returns earlier and never reaches this call.
        if (mPayOptionClickListener != null) {
            mPayOptionClickListener.onOptionSelected(true);
        }
    }

    /**
     * Order total plus the option's additional charge, after the currency sign, as in
     * "$1049.0".
     */
    private String getAmountToPay(PaymentOption option) {
        // Parses the stored JSON again on each call. A null additional charge counts as 0; for
        // example, a total of 500 with no charge gives the symbol followed by "500.0", since the
        // double is appended as is.
        Details details = new Gson().fromJson(mAvailablePayOptions, AvailablePaymentOptions.class).getDetails();
        double amount = details.getTotal() + (option.getAdditionalCharge() != null ? option.getAdditionalCharge() : 0);
        return Utils.getCurrencySymbol(details.getHexSymbol(), details.getStrCurrencySymbol(), details.getSymbol()) + amount;
    }

    @Override
    public void createOrderPaypalCC(String payType) {
        // A shipping id of -1 falls back to the billing id; for example, billing 12 and shipping
        // -1 send "12" for both addresses.
        int billingId = AddressUtil.getBilling_id(), shippingId = AddressUtil.getShipping_id();
        try {
            JSONObject order = new JSONObject().put("shipping_address", String.valueOf(shippingId != -1 ? shippingId : billingId))
                    .put("billing_address", String.valueOf(billingId)).put("pay_type", payType).put("utm", UTMManager.getInstance().getJson());
            new PaypalCreditCardCreateOrderAsync(this).executeTask(new Request.RequestBuilder("https://api.shop.example/api/v1/user/orders",
                    Request.RequestTypeEnum.POST).setHeaders(Headers.getRequestHeaders()).setBodyJson(new JSONObject().put("order", order)).build());
        } catch (JSONException e) {
            // No request is sent when building the body fails; the error is only logged.
            Crashlytics.logException(new Throwable(TAG + " Paypal create order issue\n" + e.toString()));
        }
    }

    /**
     * Keeps the order's answer for the PayPal page and PaymentActivity's result, then opens the page
     * for request code REQUEST_PAYPAL_CC on the activity, so PaymentActivity.onActivityResult gets it.
     */
    @Override
    public void createPaypalCC_OrderSuccessful(Response response) {
        SharedPreferencesManager preferences = new SharedPreferencesManager(getActivity());
        // The body and code are saved before parsing, so they are stored even when paypal_url is
        // missing.
        preferences.setCreateOrderResponse(response.getBody());
        preferences.setCreateOrderResponseCode(response.getResponseCode());
        try {
            Intent intent = new Intent(getActivity(), PaypalCreditcardWebview.class).putExtra("url", new JSONObject(response.getBody()).getString("paypal_url"));
            getActivity().startActivityForResult(intent, PaypalCreditcardWebview.REQUEST_PAYPAL_CC);
        } catch (JSONException e) {
            // A body without paypal_url is handled as a failed order.
            createPaypalCC_OrderFailed(response);
        }
    }

    /**
     * The response is not inspected; every failure shows the same generic snackbar.
     */
    @Override
    public void createPaypalCC_OrderFailed(Response response) {
        Utils.showSnackbar(getString(R.string.some_error_occured), getActivity());
    }

    /**
     * Called by openPayOption after a payment fragment has been swapped in.
     */
    public interface payOptionClickListener {
        void onOptionSelected(Boolean isValid);
    }
}
