package com.synera.android.ui.fragments;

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
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.models.PaymentOptionsDetail.AvailablePaymentOptions;
import com.synera.android.models.PaymentOptionsDetail.Details;
import com.synera.android.models.PaymentOptionsDetail.PaymentOption;
import com.synera.android.models.PaymentOptionsDetail.PaymentOptions;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.PaymentActivity;

/**
 * Lists the payment options of the payment_details response (argument "AVAILABLE_PAY_OPTIONS")
 * and opens the fragment of the chosen one in PaymentActivity's payment_options_layout. Each
 * payment fragment gets the same raw options, the amount to pay as "You Pay" and the stored PayU
 * hash. Options the server leaves out are not listed.
 */
public class PayOptionsFragment extends Fragment {

    private static final String TAG = PayOptionsFragment.class.getSimpleName();
    private static final int CARD = 1, STORED_CARD = 2, NET_BANKING = 3, PAYTM = 4, BANK_DEPOSIT = 5;

    /**
     * The option last opened; 0 while none is.
     */
    public int mSelectedPayOptionId = 0;
    private payOptionClickListener mPayOptionClickListener;
    private LinearLayout mPayOptionsLL;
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
        if (getArguments() != null) {
            addViews(getArguments().getString("AVAILABLE_PAY_OPTIONS"));
        }
        return view;
    }

    /**
     * Rebuilds the option rows from a payment_details response body.
     */
    public void addViews(String availablePayOptions) {
        mAvailablePayOptions = availablePayOptions;
        if (mPayOptionsLL == null) return;
        mPayOptionsLL.removeAllViews();
        try {
            PaymentOptions options = new Gson().fromJson(availablePayOptions, AvailablePaymentOptions.class)
                    .getDetails().getPaymentOptions();
            addOption(CARD, "Credit / Debit Card", options.getCreditDebitCard());
            addOption(STORED_CARD, "Saved Cards", options.getCreditDebitCard());
            addOption(NET_BANKING, "Net Banking", options.getNetBanking());
            addOption(PAYTM, "Paytm", options.getPaytm());
            addOption(BANK_DEPOSIT, "Bank Deposit", options.getBankDeposit());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Payment options issue\n" + e.toString()));
        }
    }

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
        if (!isAdded()) return;
        mSelectedPayOptionId = id;
        PaymentActivity.PAY_TYPE = option.getValue();
        Logger.d(TAG, "pay option selected: " + option.getValue());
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
            default:
                fragment = new CardPaymentFragment();
        }
        Bundle args = new Bundle();
        args.putString("AVAILABLE_PAY_OPTIONS", mAvailablePayOptions);
        args.putString("You Pay", getAmountToPay(option));
        args.putString("payment_related_details_for_mobile_sdk",
                new SharedPreferencesManager(getActivity()).getPaymentRelatedDetailsForMobileSdkHash());
        fragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.payment_options_layout, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null)
                .commit();
        if (mPayOptionClickListener != null) {
            mPayOptionClickListener.onOptionSelected(true);
        }
    }

    /**
     * Order total plus the option's additional charge, after the currency sign, as in
     * "$1049.0".
     */
    private String getAmountToPay(PaymentOption option) {
        Details details = new Gson().fromJson(mAvailablePayOptions, AvailablePaymentOptions.class).getDetails();
        double amount = details.getTotal() + (option.getAdditionalCharge() != null ? option.getAdditionalCharge() : 0);
        return Utils.getCurrencySymbol(details.getHexSymbol(), details.getStrCurrencySymbol(), details.getSymbol()) + amount;
    }

    public interface payOptionClickListener {
        void onOptionSelected(Boolean isValid);
    }
}
