// Stand-in for Paytm pgsdk's PaytmPGService (not served by any registry): never takes money; every
// transaction is reported as failed, so the order stays unpaid.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PaytmPGService {

    private static final String TAG = "PaytmPGService";
    private static final String MESSAGE = "Paytm is not available in this build";

    private PaytmOrder mOrder;

    public static PaytmPGService getStagingService() {
        return new PaytmPGService();
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** The third argument stands for the SDK's client certificate; the app passes null. */
    public void initialize(PaytmOrder order, PaytmMerchant merchant, Object clientCertificate) {
        mOrder = order;
    }

    /** Reports the transaction as failed on the main thread, as the SDK's callbacks arrive. */
    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParametersToPGServer,
                                        final PaytmPaymentTransactionCallback callback) {
        final String orderId = mOrder == null ? null : mOrder.mRequestParamMap.get("ORDER_ID");
        Log.w(TAG, MESSAGE + "; order " + orderId + " is not paid");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle response = new Bundle();
                response.putString("ORDERID", orderId);
                response.putString("STATUS", "TXN_FAILURE");
                response.putString("RESPMSG", MESSAGE);
                callback.onTransactionFailure(MESSAGE, response);
            }
        });
    }
}
