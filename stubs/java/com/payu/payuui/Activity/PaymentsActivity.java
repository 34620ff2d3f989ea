// Stand-in for PayU's sample UI PaymentsActivity (never published): takes no payment and finishes
// at once with RESULT_CANCELED, so the order stays unpaid.
package com.payu.payuui.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class PaymentsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("PaymentsActivity", "PayU payment is not available in this build; cancelled");
        setResult(RESULT_CANCELED);
        finish();
    }
}
