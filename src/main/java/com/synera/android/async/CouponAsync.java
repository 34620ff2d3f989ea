/*
 * Executes one coupon request through the inherited mApiClient and hands the result to a
 * CouponApplyLoader. Any exception, not only I/O errors, is caught. A request that throws
 * therefore reaches couponAppliedFailed as an empty Response rather than null.
 */
package com.synera.android.async;

import com.crashlytics.android.Crashlytics;
import com.synera.android.network.Request;
import com.synera.android.network.Response;

/**
 * Assigns a coupon to the cart (PUT user/cart/assign_coupon with body code).
 */
public class CouponAsync extends CoreAsync<Request, Void, Response> {

    private static final String TAG = CouponAsync.class.getSimpleName();
    private CouponApplyLoader mCouponApplyLoader;

    public CouponAsync(CouponApplyLoader loader) {
        mCouponApplyLoader = loader;
    }

    @Override
    protected Response doInBackground(Request... params) {
        try {
            // Sends params[0] exactly as the caller built it.
            return mApiClient.execute(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " getting response issue\n" + e.toString()));
            return new Response();
        }
    }

    /**
     * Only 200 is success; 0 (no connection) and every other code go to the failure callback.
     */
    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // With no loader the result is dropped. applyCoupon is never called from here; only the
        // two result callbacks are.
        if (mCouponApplyLoader == null) return;
        if (response.getResponseCode() == 200) {
            mCouponApplyLoader.couponAppliedSuccessfully(response);
        } else {
            mCouponApplyLoader.couponAppliedFailed(response);
        }
    }

    public interface CouponApplyLoader {
        void applyCoupon();

        void couponAppliedSuccessfully(Response response);

        void couponAppliedFailed(Response response);
    }
}
