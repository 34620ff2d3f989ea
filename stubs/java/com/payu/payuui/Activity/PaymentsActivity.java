// Stand-in for PayU's sample UI PaymentsActivity (never published): takes no payment and finishes
// at once with RESULT_CANCELED and a failure answer in "result", as PayU's UI returns a failed
// payment, so the order stays unpaid.
package com.payu.payuui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PaymentsActivity extends Activity {

    static final String UNPAID = "PayU payment is not available in this build; the order is not paid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("PaymentsActivity", UNPAID);
        setResult(RESULT_CANCELED, new Intent().putExtra("result", "{\"status\":\"failure\",\"error\":\"" + UNPAID + "\"}"));
        finish();
    }
}
