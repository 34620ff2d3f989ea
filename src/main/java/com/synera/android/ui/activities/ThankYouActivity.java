/*
 * Shows the order result screen after checkout and reports the outcome to several analytics
 * services. onCreate reads the order JSON from the intent extra "response". If it parses, the
 * screen shows the order number and any cashback message, tags per-item and order-wide success
 * events, and starts a server cart reload whose result rewrites the local cart table. If the extra
 * is missing or any step throws, it switches to the failure layout and tags failure events
 * instead. The parsed OrderPlaceResponse and orderId stay in fields so the view-order and rate
 * buttons can reuse them later. Amounts, discounts and the payment type are read from static
 * fields on PaymentRelatedInfo and PaymentActivity, which must already hold the current order's
 * values when this screen opens.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CartAsync;
import com.synera.android.async.CartSyncAsync;
import com.synera.android.async.SubmitCreditToServerAsync;
import com.synera.android.managers.ClevertapManager;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.managers.UTMManager;
import com.synera.android.models.OrderPlacedResponse.ItemDetail;
import com.synera.android.models.OrderPlacedResponse.OrderPlaceResponse;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.models.cart.CartItems;
import com.synera.android.models.cart.LineItem;
import com.synera.android.models.productDetail.ProductDetail;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;

import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements CartAsync.CartLoader so the cart task can call loadCart, onCartLoaded and onEmptyCart
 * back on this activity. It also implements SubmitCreditToServerAsync.CreditSubmitListener, whose
 * two callbacks here only log the body or show a toast.
 */
public class ThankYouActivity extends AnimationActivity implements CartAsync.CartLoader, SubmitCreditToServerAsync.CreditSubmitListener {


    /**
     * Used as the log tag and as the prefix of every Crashlytics message this activity sends, so
     * crash reports can be filtered by screen.
     */
    private final String TAG = ThankYouActivity.class.getSimpleName();
    /**
     * Filled by sendGATrackingData with the item list of the parsed order; it is null until the
     * parse succeeds.
     */
    List<ItemDetail> mOrderedItems;
    /**
     * Created in onCreate before any tagging method runs. It supplies the user name, email,
     * login-type flags and the stored cashback message.
     */
    SharedPreferencesManager mAppSharedPrefs;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Bound only on the success path, so it stays null when the order failed.
     */
    TextView mOrderNumberTextView;
    /**
     * Holds the order's LTV total from the parsed response. It feeds the Clevertap charged event,
     * the payment-type event and the Branch LTV value, and stays null when no order was parsed.
     */
    Double mTotal;
    /**
     * Kept in a field only so onDestroy can cancel the cart sync if it is still running.
     */
    private CartSyncAsync mCartSyncAsync;
    /**
     * The cart reload started by loadCart, kept in a field so onDestroy can cancel it.
     */
    private CartAsync mAsync;
    /**
     * Null when the "response" extra is absent. It can also be set while later parsing steps still
     * failed, so the failure taggers reach it only inside try blocks or behind null checks.
     */
    private OrderPlaceResponse mOrderPlaceResponse;
    /**
     * Stays 0 unless the response parsed and returned an id; viewOrder treats 0 as "no order to
     * open".
     */
    int orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title set here is replaced with "Order Failed" on both failure branches below.
        setContentView(R.layout.activity_thankyou);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Thank You!");

        // Uses the application context, so the preferences object does not hold a reference to
        // this activity.
        mAppSharedPrefs = new SharedPreferencesManager(Synera.getAppContext());
        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();

        // The fetch is asynchronous, and activateFetched runs only when it later succeeds. The
        // getBoolean read further down therefore sees whatever values were active when onCreate
        // ran, and a freshly fetched flag takes effect on a later read.
        mFirebaseRemoteConfig.fetch(mAppSharedPrefs.getFirebaseRemoteConfigCacheExpiry())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Logger.d(TAG, "Fetch success");
                            mFirebaseRemoteConfig.activateFetched();
                        }
                    }
                });
        // These views are toggled differently by the success, parse-failure and missing-extra
        // branches. The ripples are final because the anonymous listeners capture them.
        LinearLayout orderNo = (LinearLayout) findViewById(R.id.order_no_layout);
        TextView woohoo = (TextView) findViewById(R.id.woohooTextView);
        TextView status = (TextView) findViewById(R.id.order_status);
        final RippleView continueRipple = (RippleView) findViewById(R.id.continue_ripple_view);
        final RippleView rateRipple = (RippleView) findViewById(R.id.rate_ripple_view);
        final RippleView orderRipple = (RippleView) findViewById(R.id.view_order_ripple_view);
        final RippleView contactSupportRipple = (RippleView) findViewById(R.id.contact_support_ripple_view);
        Button viewOrderButton = (Button) findViewById(R.id.viewOrderButton);

        // Continue leads to goHomeScreen, which also finishes this activity.
        continueRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                goHomeScreen();
            }
        });

        // Opens the rating flow and tags the event. The button is hidden on both failure branches,
        // so this normally runs only after a successful parse.
        rateRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Utils.rateTheApp(ThankYouActivity.this);
                rateTheAppEventTag();

            }
        });

        // A remote flag decides whether the view-order button and its ripple appear, and the click
        // listener is attached only when the flag is true. The success branch below sets
        // orderRipple visible again on its own, while viewOrderButton keeps the visibility chosen
        // here.
        if (mFirebaseRemoteConfig.getBoolean(EventManager.VIEW_ORDER_THANKYOU)) {

            orderRipple.setVisibility(View.VISIBLE);
            viewOrderButton.setVisibility(View.VISIBLE);
            orderRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    viewOrder();
                }
            });
        } else {
            orderRipple.setVisibility(View.GONE);
            viewOrderButton.setVisibility(View.GONE);

        }


        // A non-null "response" extra means payment reported success. Everything inside the try
        // shares one catch, so a failure at any step, including after some events were already
        // sent, switches the screen to the failure layout.
        if (getIntent().getStringExtra("response") != null) {
            Gson gson = new Gson();
            String body = getIntent().getStringExtra("response");

            try {
                // Gson throws on malformed JSON, and a null result or null nested object makes the
                // following getters throw. Either way control drops to the catch below.
                mOrderPlaceResponse = gson.fromJson(body, OrderPlaceResponse.class);
                orderId = mOrderPlaceResponse.getId();
                Logger.d("OrderSuccessful",mOrderPlaceResponse.toString()+"");
                // Must be set before the charged-event map is built, because that map and later
                // tagging calls read mTotal.
                mTotal = mOrderPlaceResponse.getOrderDetails().getLtvTotal();
                sendGATrackingData();

                // Clevertap charged-event payload. Order-wide values go in this map, and per-item
                // values go in orderDetailsArray, one map per ordered item.
                HashMap<String, Object> chargedEventValues = new HashMap<>();
                chargedEventValues.put("App Version", NetworkUtil.getAppVersion());
                chargedEventValues.put("Amount", mTotal);
                chargedEventValues.put("Charged ID", mOrderPlaceResponse.getNumber());
                chargedEventValues.put("Currency Total", PaymentRelatedInfo.ORDER_TOTAL);
                chargedEventValues.put("Currency Symbol", PaymentRelatedInfo.CURRENCY_SYMBOL);
                chargedEventValues.put("Payment Mode", PaymentActivity.PAY_TYPE);
                chargedEventValues.put("Billing Country",mOrderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
                chargedEventValues.put("Shipping Country", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());
                ArrayList<HashMap<String, Object>> orderDetailsArray = new ArrayList<>();

                // Running sum of item quantities. For example, items with quantities 2 and 1 give
                // "Total Quantity" 3.
                int quantity = 0;
                for(int a = 0; a < mOrderPlaceResponse.getOrderDetails().getItemDetails().size(); a++){

                    // Calls toString on the design id, so an item without a design id throws here
                    // and the whole screen falls back to the failure layout.
                    EventManager.removeMostLikelyProductIfBought(
                            mOrderPlaceResponse.getOrderDetails().getItemDetails().get(a).getDesignId().toString());

                    ItemDetail lineItem = new ItemDetail();
                    lineItem = mOrderPlaceResponse.getOrderDetails().getItemDetails().get(a);

                    HashMap<String, Object> chargedEventItemDetails = new HashMap<String, Object>();

                    chargedEventItemDetails.put("Product Id", lineItem.getDesignId());
                    chargedEventItemDetails.put("Title", lineItem.getTitle());
                    chargedEventItemDetails.put("Category Name", lineItem.getCategoryName());
                    chargedEventItemDetails.put("Product Price", lineItem.getSoldAtPrice());
                    chargedEventItemDetails.put("Quantity",lineItem.getQuantity());
                    orderDetailsArray.add(chargedEventItemDetails);

                    quantity = quantity + lineItem.getQuantity();



                    // This call has its own try/catch, so a bad field in one item only drops that
                    // item's purchase events and does not switch the screen to the failure layout.
                    tagProductPurchaseSuccessEvent(mOrderPlaceResponse.getOrderDetails().getItemDetails().get(a));


                }

                chargedEventValues.put("Total Quantity",quantity);
                // Sent after the loop so the total quantity covers every item.
                ClevertapManager.tagClevertapChargedEvent(chargedEventValues,orderDetailsArray);





                // Not all of its steps are wrapped in their own try blocks, so an exception there
                // still reaches this method's catch and changes the screen to the failure layout.
                tagOrderSuccessEvent();

                status.setText("Order Placed Successfully");
                // Starts the asynchronous server cart reload. Its callbacks run after onCreate
                // returns, including when the cashback early-return below is taken.
                deleteBoughtItems();
                woohoo.setVisibility(View.VISIBLE);
                orderNo.setVisibility(View.VISIBLE);
                orderRipple.setVisibility(View.VISIBLE);
                mOrderNumberTextView = (TextView) findViewById(R.id.order_no);
                // The leading space separates the number from the label text in the layout.
                mOrderNumberTextView.setText(" " + mOrderPlaceResponse.getNumber());
                String orderMsg = mOrderPlaceResponse.getOrderDetails().getOrderCashbackMsg();
                String utmMsg = mAppSharedPrefs.getCashBackMsg();
                // The stored message is tested only for null, while the order message is also
                // tested for empty. For example, orderMsg "" with utmMsg null returns here.
                // orderMsg null with a stored "X" continues on and shows "X".
                if (utmMsg == null && (orderMsg == null || orderMsg.equals(""))) {
                    // UTM data is cleared on both exits of this block, so attribution is used for
                    // one order only.
                    UTMManager.getInstance().clearUTMData();
                    return;
                }

                TextView cashBackMsg = (TextView) findViewById(R.id.cashBackMsg);
                // A non-empty message from the order response takes precedence over the stored
                // one.
                if (orderMsg != null && !orderMsg.equals("")) {
                    cashBackMsg.setText(orderMsg);
                } else {
                    cashBackMsg.setText(mAppSharedPrefs.getCashBackMsg());
                }

                cashBackMsg.setVisibility(View.VISIBLE);
                // Clears the stored message so it is not shown again for a later order.
                mAppSharedPrefs.setCashbackMsg(null);
                UTMManager.getInstance().clearUTMData();

            } catch (Exception e) {
                // Parse-failure branch. Unlike the missing-extra branch, it does not show or wire
                // the contact-support button.
                status.setText("Order could not be placed");
                woohoo.setVisibility(View.GONE);
                orderNo.setVisibility(View.GONE);
                orderRipple.setVisibility(View.GONE);
                getSupportActionBar().setTitle("Order Failed");
                rateRipple.setVisibility(View.GONE);
                e.printStackTrace();

                // The same exception is reported to both the app's own crash manager and
                // Crashlytics.
                CrashReportManager.logException(0, TAG, "Order Response Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Order Response Exception\n" + e.toString()));
                // Reports the failure using address data from AddressUtil, because the response
                // may be partly or wholly unusable.
                tagOrderFailEvent();
            }
        } else {
            // No "response" extra means the order was not placed. Only this branch shows the
            // contact-support action.
            status.setText("Order could not be placed");
            woohoo.setVisibility(View.GONE);
            orderNo.setVisibility(View.GONE);
            orderRipple.setVisibility(View.GONE);
            getSupportActionBar().setTitle("Order Failed");
            rateRipple.setVisibility(View.GONE);
            contactSupportRipple.setVisibility(View.VISIBLE);
            contactSupportRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    Utils.contactSupport(ThankYouActivity.this);
                }
            });
            tagOrderFailEvent();

        }

    }

    private void viewOrder() {

        // orderId is 0 when no order was parsed, so tapping does nothing in that case.
        if (orderId != 0) {
            Bundle bundle = new Bundle();
            // The id is passed as a String, and the order number is added only when a parsed
            // response exists.
            bundle.putString("orderId", String.valueOf(orderId));
            bundle.putString("source", "ThankYouActivity");
            if(mOrderPlaceResponse != null)
                bundle.putString("orderNumber",mOrderPlaceResponse.getNumber());

            tagViewOrderClickEvent(orderId);
            Intent i = new Intent(ThankYouActivity.this, OrderInformationActivity.class);
            i.putExtras(bundle);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // Finishing here means back from the order details does not return to this result
            // screen.
            finish();
        }

    }

    /**
     * Sends a legacy EventManager event with the user's email and the clicked order id.
     */
    private void tagViewOrderClickEvent(int orderId) {
        EventManager.log("View Order clicked ");
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("Order ID", String.valueOf(orderId));
        EventManager.tagEvent("View Order Clicked",properties);
    }

    private void tagProductPurchaseFailureEvent(ItemDetail itemDetail) {
        try {
            HashMap<String, String> properties = new HashMap<>();
            properties.put(EventManager.getEmailIdKey(), mOrderPlaceResponse.getOrderDetails().getUserEmail());
            properties.put("User Name", mOrderPlaceResponse.getOrderDetails().getUserName());
            properties.put("Product Id",String.valueOf(itemDetail.getDesignId()));
            properties.put("Product Title",itemDetail.getTitle());
            properties.put("Product Price",String.valueOf(itemDetail.getPrice()));
            properties.put("Product Discount Price",String.valueOf(itemDetail.getSoldAtPrice()));
            properties.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
            properties.put("Referral Money Used",PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
            properties.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
            properties.put("Product Discount Percent",String.valueOf(itemDetail.getDiscount()));
            properties.put("Product Category",itemDetail.getCategoryName());
            properties.put("Product Rating",String.valueOf(itemDetail.getRating()));
            properties.put("Number of Ratings",String.valueOf(itemDetail.getNumberOfRatings()));
            properties.put("Number of Reviews",String.valueOf(itemDetail.getNumberOfReviews()));
            properties.put("Product Designer",itemDetail.getDesignerName());
            properties.put("Purchased Product Quantity",String.valueOf(itemDetail.getQuantity()));
            properties.put("Available Product Quantity",String.valueOf(itemDetail.getActualDesignQty()));
            if(itemDetail.getVariants() != null) {
                if (itemDetail.getVariants().getOptionTypeValues().size() > 0) {
                    properties.put("Product Variant Size", itemDetail.getVariants().getOptionTypeValues().get(0).getPName());
                }
            }
            EventManager.tagEvent("Product Purchase Failure", properties);


        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

    }

    private void tagProductPurchaseSuccessEvent(ItemDetail itemDetail) {
        // The whole body shares one try/catch. An exception before the first tagEvent drops both
        // events for this item, and one after it drops only the NewEventManager event.
        try {
            EventManager.log("Product Purchase Success");
            HashMap<String, String> properties = new HashMap<>();
            // The first event takes email and name from the order response, while the second event
            // below takes them from shared preferences.
            properties.put(EventManager.getEmailIdKey(), mOrderPlaceResponse.getOrderDetails().getUserEmail());
            properties.put("User Name", mOrderPlaceResponse.getOrderDetails().getUserName());
            properties.put("Product Id",String.valueOf(itemDetail.getDesignId()));
            properties.put("Product Title",itemDetail.getTitle());
            properties.put("Product Price",String.valueOf(itemDetail.getPrice()));
            properties.put("Product Discount Price",String.valueOf(itemDetail.getSoldAtPrice()));
            // These amounts come from static PaymentRelatedInfo fields, not from this item. Every
            // item of the order therefore carries the same order-wide values.
            properties.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
            properties.put("Referral Money Used",PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
            properties.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
            properties.put("Product Discount Percent",String.valueOf(itemDetail.getDiscount()));
            properties.put("Product Category",itemDetail.getCategoryName());
            properties.put("Product Rating",String.valueOf(itemDetail.getRating()));
            properties.put("Number of Ratings",String.valueOf(itemDetail.getNumberOfRatings()));
            properties.put("Number of Reviews",String.valueOf(itemDetail.getNumberOfReviews()));
            properties.put("Product Designer",itemDetail.getDesignerName());
            properties.put("Purchased Product Quantity",String.valueOf(itemDetail.getQuantity()));
            properties.put("Available Product Quantity",String.valueOf(itemDetail.getActualDesignQty()));
            // Only the first option type value is reported as the size. An item with variants but
            // an empty option list gets no size property.
            if(itemDetail.getVariants() != null) {
                if (itemDetail.getVariants().getOptionTypeValues().size() > 0) {
                    properties.put("Product Variant Size", itemDetail.getVariants().getOptionTypeValues().get(0).getPName());
                }
            }
            EventManager.tagEvent("Product Purchase Success", properties);

            // A second event in the NewEventManager format. Its key names differ from the legacy
            // event, for example "productId" and "productTitle".
            HashMap<String, String> properties1 = new HashMap<>();
            properties1.put("Email Id", NewEventManager.getEmailId());
            // A blank name such as "  " trims to "" and falls back to the stored email, the same
            // rule the other tagging methods use.
            if (mAppSharedPrefs.getUserName() == null || mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
                properties1.put("User Name", mAppSharedPrefs.getUserEmail());
            } else {
                properties1.put("User Name", mAppSharedPrefs.getUserName());
            }
            properties1.put("productId", String.valueOf(itemDetail.getDesignId()));
            properties1.put("Product Rating",String.valueOf(itemDetail.getRating()));
            properties1.put("Number of Ratings",String.valueOf(itemDetail.getNumberOfRatings()));
            properties1.put("Number of Reviews",String.valueOf(itemDetail.getNumberOfReviews()));
            properties1.put("Available Product Quantity",String.valueOf(itemDetail.getActualDesignQty()));
            properties1.put("Purchased Product Quantity",String.valueOf(itemDetail.getQuantity()));
            properties1.put("Product Designer",itemDetail.getDesignerName());
            properties1.put("Product Discount Price",String.valueOf(itemDetail.getSoldAtPrice()));
            properties1.put("Product Price",String.valueOf(itemDetail.getPrice()));
            properties1.put("Product Category",itemDetail.getCategoryName());
            properties1.put("productTitle",itemDetail.getTitle());
            properties1.put("Product Discount Percent",String.valueOf(itemDetail.getDiscount()));
            // Ties each product purchase event to the order through the order number.
            properties1.put("Order Number",mOrderPlaceResponse.getNumber());
            NewEventManager.tagNewEvent("Product Purchase", properties1);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }

    }

    private void tagOrderSuccessEvent() {
        // Runs the NewEventManager "Payment" event first, then builds and sends the legacy success
        // events.
        EventManager.log("Order success");

        tagNewOrderSuccessEvent();

        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        if (mAppSharedPrefs.getUserName() == null || mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
            properties.put("User Name", mAppSharedPrefs.getUserEmail());
        } else {
            properties.put("User Name", mAppSharedPrefs.getUserName());
        }
        properties.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        properties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        properties.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
        properties.put("Referral Money Used",PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
        properties.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
        properties.put("Payment Method", PaymentActivity.PAY_TYPE);
        // PAYMENT_OPTION from the intent is used as the event name for the revenue event below.
        String payType = getIntent().getStringExtra("PAYMENT_OPTION");
        String productId = "";
        // Always true when called from onCreate's success branch. It guards the direct reads of
        // the extra and the response fields further down.
        if (getIntent().getStringExtra("response") != null) {

            try {
                // Billing, shipping and the totals/coupon group each have their own try, so one
                // missing address only puts "exception" placeholders into that group and reports
                // it.
                properties.put("Billing City", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getCity());
                properties.put("Billing Country", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
                properties.put("Billing Pincode", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getPincode());
                properties.put("Billing State", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getState());
            } catch (Exception e) {
                properties.put("Billing City", "exception");
                properties.put("Billing Country", "exception");
                properties.put("Billing Pincode", "exception");
                properties.put("Billing State", "exception");

                CrashReportManager.logException(0, TAG, "Billing Address Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Billing Address Exception\n" + new Gson().toJson(mOrderPlaceResponse) + "\n" + e.toString()));
            }

            try {
                properties.put("Shipping City", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getCity());
                properties.put("Shipping Country", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());
                properties.put("Shipping Pincode", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getPincode());
                properties.put("Shipping State", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getState());

            } catch (Exception e) {
                properties.put("Shipping City", "exception");
                properties.put("Shipping Country", "exception");
                properties.put("Shipping Pincode", "exception");
                properties.put("Shipping State", "exception");

                CrashReportManager.logException(0, TAG, "Shipping Address Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Shipping Address Exception\n" + new Gson().toJson(mOrderPlaceResponse) + "\n" + e.toString()));
            }
            try {
                properties.put("Order Total", mOrderPlaceResponse.getOrderDetails().getTotal().toString());
                properties.put("Coupon Used", mOrderPlaceResponse.getOrderDetails().getCouponUsed() ? "Yes" : "No");
                properties.put("Coupon Code", mOrderPlaceResponse.getOrderDetails().getCouponCode() != null ? mOrderPlaceResponse.getOrderDetails().getCouponCode() : "null");
            } catch (Exception e) {
                e.printStackTrace();

                CrashReportManager.logException(0, TAG, "Order Total/Coupon Used/Coupon Code Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Order Total/Coupon Used/Coupon Code Exception\n" + new Gson().toJson(mOrderPlaceResponse) + "\n" + e.toString()));
            }

            // Counts distinct line items, while "Product Purchase Total" sums quantities. For
            // example, two items with quantities 3 and 1 give Unique "2" and Total "4".
            properties.put("Product Purchase Unique",String.valueOf(mOrderPlaceResponse.getOrderDetails().getItemDetails().size()));
            int productTotalNumber = 0;
            for(int i = 0; i < mOrderPlaceResponse.getOrderDetails().getItemDetails().size(); i++){
                productTotalNumber = productTotalNumber + mOrderPlaceResponse.getOrderDetails().getItemDetails().get(i).getQuantity();
                // Builds a JSON-like array string of quoted design ids. For example, ids 11 and 42
                // become ["11","42"] once wrapped in brackets below.
                if(i == 0)
                    productId = productId + "\"" + mOrderPlaceResponse.getOrderDetails().getItemDetails().get(i).getDesignId() + "\"";
                else
                    productId = productId +",\"" + mOrderPlaceResponse.getOrderDetails().getItemDetails().get(i).getDesignId() + "\"";
            }
            properties.put("Product Purchase Total",String.valueOf(productTotalNumber));
            properties.put("Product Id","[" + productId + "]");

            try {
                // Passes revenue, order number, shipping and coupon alongside the properties. Its
                // failure is caught so the later "Payment Success" and Branch events are still
                // sent.
                EventManager.tagEvent(payType, properties, mTotal, mOrderPlaceResponse.getNumber(), mOrderPlaceResponse.getOrderDetails().getShipping(), mOrderPlaceResponse.getOrderDetails().getCouponCode());
            } catch (Exception e) {
                e.printStackTrace();

                CrashReportManager.logException(0, TAG, payType + " tagging Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Tagging exception " + payType + "\n" + e.toString()));
            }

            // Response and App Version are put into the map only after the payment-type event
            // call, just before "Payment Success" is tagged.
            properties.put("Response", getIntent().getStringExtra("response").toString());
            properties.put("App Version", NetworkUtil.getAppVersion());
            EventManager.tagEvent("Payment Success", properties);
            JSONObject branchProperties = new JSONObject();
            // JSONObject.put declares a checked JSONException, hence the try.
            try {
                branchProperties.put("LTV", String.valueOf(mTotal));

            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(0, TAG, "Branch metadata issue", e);
                Crashlytics.logException(new Throwable(TAG + " Branch Metadata issue\n" + e.toString()));
            }
            // Reports the purchase to Branch with the LTV total as a string. If building the
            // metadata failed, the action is still sent with whatever metadata was set.
            Branch.getInstance(Synera.getAppContext()).userCompletedAction("product_purchase", branchProperties);
        }
    }

    private void tagNewOrderSuccessEvent() {
        HashMap<String, String> properties = new HashMap<>();

        properties.put("Event State","Success");

        // Strips status words from the stored payment type, for example "Card Success" becomes
        // "Card". The contains call needs PaymentActivity.PAY_TYPE to be non-null.
        String paymentType = PaymentActivity.PAY_TYPE;
        if(paymentType.contains("Success")){
            paymentType = paymentType.replaceAll("Success","");
            paymentType = paymentType.trim();
        }
        if(paymentType.contains("Failed")){
            paymentType = paymentType.replaceAll("Failed","");
            paymentType = paymentType.trim();
        }
        properties.put("Payment Method", paymentType);

        properties.put("Email Id", NewEventManager.getEmailId());
        // Login source precedence is Facebook, then Google, then email, then "Could not Identify".
        if (mAppSharedPrefs.getFbLoggedIn()) {
            properties.put("Login Info", "Facebook");
        } else if (mAppSharedPrefs.getGoogleLoggedIn()) {
            properties.put("Login Info", "Google");
        } else if (mAppSharedPrefs.getEmailLoggedIn()){
            properties.put("Login Info", "Email");
        } else {
            properties.put("Login Info", "Could not Identify");
        }

        if (mAppSharedPrefs.getUserName() == null || mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
            properties.put("User Name", mAppSharedPrefs.getUserEmail());
        } else {
            properties.put("User Name", mAppSharedPrefs.getUserName());
        }

        properties.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        properties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);

        String offers = "";
        String synera = "";
        String referral = "";
        String wallet = "";
        String coupon = "";
        // Each non-zero amount becomes a tagged token with a trailing space. For example, refund
        // "50", zero referral and wallet "20" give "mir:S50 wal:S20 ", where S is CURRENCY_SYMBOL.
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY))
            synera = "mir"+":" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT))
            referral = "ref"+":" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT))
            wallet = "wal"+":" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";

        offers = synera + referral + wallet;
        // Order Amount and the coupon token share one try, so a missing order detail skips both
        // and is reported.
        try {
            properties.put("Order Amount", mOrderPlaceResponse.getOrderDetails().getLtvTotal().toString());
            if (mOrderPlaceResponse.getOrderDetails().getCouponCode() != null)
                coupon = "cpn" + ":" + mOrderPlaceResponse.getOrderDetails().getCouponCode();

        } catch (Exception e) {
            e.printStackTrace();

            CrashReportManager.logException(0, TAG, "Order Total/Coupon Used/Coupon Code Exception", e);
            Crashlytics.logException(new Throwable(TAG + " Order Total/Coupon Used/Coupon Code Exception\n" + new Gson().toJson(mOrderPlaceResponse) + "\n" + e.toString()));
        }
        // The coupon is appended last. Trimming drops the trailing space left by the money tokens,
        // and an empty result is reported as "NA".
        offers = offers + coupon;
        offers = offers.trim();

        if(offers.equalsIgnoreCase("")){
            offers = "NA";
        }

        properties.put("Offers", offers);

        getIntent().getStringExtra("PAYMENT_OPTION");

        // Not guarded, because this method is only reached after the response parsed.
        properties.put("Order Number",mOrderPlaceResponse.getNumber());

        getIntent().getStringExtra("response");

        // Only the country is reported here, and each address is guarded on its own.
        try {
            properties.put("Billing Country", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
        } catch (Exception e) {
            properties.put("Billing Country", "exception");

        }

        try {
            properties.put("Shipping Country", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());

        } catch (Exception e) {
            properties.put("Shipping Country", "exception");

        }

        // "Response Body" takes precedence over "response" when both extras are present.
        if(getIntent().hasExtra("Response Body")) {
            properties.put("Response", getIntent().getStringExtra("Response Body"));
        } else if (getIntent().hasExtra("response")) {
            properties.put("Response", getIntent().getStringExtra("response"));
        }

        if(getIntent().hasExtra("Response Code")) {
            properties.put("Response Code", getIntent().getStringExtra("Response Code"));
        }

        properties.put("App Version", NetworkUtil.getAppVersion());
        Logger.d("paymenttagging", "ThankYouActivity : payment : " + properties.toString());
        // Tagged under the generic "Payment" name. Success and failure are told apart by the
        // "Event State" property.
        NewEventManager.tagNewEvent("Payment", properties);
    }

    // order failed
    private void tagOrderFailEvent() {
        // Address data comes from AddressUtil, not from the response, because on this path there
        // may be no parsed order. Each address group has its own try with "exception"
        // placeholders.
        HashMap<String, String> properties = new HashMap<>();

        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        if (mAppSharedPrefs.getUserName() == null || mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")){
            properties.put("User Name", mAppSharedPrefs.getUserEmail());
        } else {
            properties.put("User Name", mAppSharedPrefs.getUserName());
        }
        properties.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        properties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        properties.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
        properties.put("Referral Money Used",PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
        properties.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
        properties.put("Payment Method", PaymentActivity.PAY_TYPE);
        String payType = getIntent().getStringExtra("PAYMENT_OPTION");
        Logger.d("clevertapintegration","ThankYouActivity : PAYMENT_OPTION : "+ getIntent().getStringExtra("PAYMENT_OPTION"));
        try {
            properties.put("Billing ID", String.valueOf(AddressUtil.getBilling_id()));
            properties.put("Billing City", AddressUtil.getBillingAddress().getCity().toString());
            properties.put("Billing Country", AddressUtil.getBillingAddress().getCountry().toString());
            properties.put("Billing Pincode", AddressUtil.getBillingAddress().getPincode().toString());
            properties.put("Billing State", AddressUtil.getBillingAddress().getState().toString());
            properties.put("Billing Address Phone", AddressUtil.getBillingAddress().getPhone().toString());

        } catch (Exception e) {
            properties.put("Billing ID", "exception");
            properties.put("Billing City", "exception");
            properties.put("Billing Country", "exception");
            properties.put("Billing Pincode", "exception");
            properties.put("Billing State", "exception");
            properties.put("Billing Address Phone", "exception");

            CrashReportManager.logException(0, TAG, "Order Failed Billing Address Exception", e);
            Crashlytics.logException(new Throwable(TAG + " Order Failed Billing Address Exception\n" + e.toString()));
        }
        try {
            properties.put("Shipping ID", String.valueOf(AddressUtil.getShipping_id()));
            properties.put("Shipping City", AddressUtil.getShippingAddress().getCity().toString());
            properties.put("Shipping Country", AddressUtil.getShippingAddress().getCountry().toString());
            properties.put("Shipping Pincode", AddressUtil.getShippingAddress().getPincode().toString());
            properties.put("Shipping State", AddressUtil.getShippingAddress().getState().toString());
            properties.put("Shipping Address Phone", AddressUtil.getShippingAddress().getPhone().toString());

        } catch (Exception e) {
            properties.put("Shipping ID", "exception");
            properties.put("Shipping City", "exception");
            properties.put("Shipping Country", "exception");
            properties.put("Shipping Pincode", "exception");
            properties.put("Shipping State", "exception");
            properties.put("Shipping Address Phone", "exception");

            CrashReportManager.logException(0, TAG, "Order Failed Shipping Address Exception", e);
            Crashlytics.logException(new Throwable(TAG + " Order Failed Shipping Address Exception\n" + e.toString()));
        }
        try {
            // getStringExtra returns null when the extra is missing. The toString call then
            // throws, so the catch stores the placeholder text instead.
            properties.put("Response", getIntent().getStringExtra("ORDER_FAILED_RESPONSE").toString());

        } catch (Exception e) {
            properties.put("Response", "ORDER FAILED RESPONSE NOT PRESENT");
            Crashlytics.logException(new Throwable(TAG + " ORDER FAILED RESPONSE NOT PRESENT\n" + e.toString()));
        }

        // The same map is sent under the payment option name and under "Payment Failed", and then
        // the NewEventManager failure event follows.
        EventManager.tagEvent(payType, properties);
        EventManager.tagEvent("Payment Failed", properties);

        tagNewOrderFailEvent();
    }

    private void tagNewOrderFailEvent() {
        HashMap<String, String> properties = new HashMap<>();

        properties.put("Event State","Failure");
        properties.put("Email Id", NewEventManager.getEmailId());
        if (mAppSharedPrefs.getUserName() == null || mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")){
            properties.put("User Name", mAppSharedPrefs.getUserEmail());
        } else {
            properties.put("User Name", mAppSharedPrefs.getUserName());
        }
        if (mAppSharedPrefs.getFbLoggedIn()) {
            properties.put("Login Info", "Facebook");
        } else if (mAppSharedPrefs.getGoogleLoggedIn()) {
            properties.put("Login Info", "Google");
        } else if (mAppSharedPrefs.getEmailLoggedIn()){
            properties.put("Login Info", "Email");
        } else {
            properties.put("Login Info", "Could not Identify");
        }
        properties.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        properties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);

        try {
            // Throws when no order was parsed, and the empty catch then just leaves "Order Amount"
            // out.
            properties.put("Order Amount", mOrderPlaceResponse.getOrderDetails().getLtvTotal().toString());
        } catch (Exception e) {

        }
        String offers = "";
        String synera = "";
        String referral = "";
        String wallet = "";
        String coupon = "";
        // Builds the same offers string as the success event, for example "mir:S50 cpn:SAVE10", or
        // "NA" when no amounts or coupon apply.
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY))
            synera = "mir"+":" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT))
            referral = "ref"+":" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT))
            wallet = "wal"+":" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";
        offers = synera + referral + wallet;

        try {
            // The coupon read is swallowed silently when no order details exist, leaving only the
            // money tokens.
            if (mOrderPlaceResponse.getOrderDetails().getCouponCode() != null)
                coupon = "cpn" + ":" + mOrderPlaceResponse.getOrderDetails().getCouponCode();

        } catch (Exception e) {

        }
        offers = offers + coupon;
        offers = offers.trim();

        if(offers.equalsIgnoreCase("")){
            offers = "NA";
        }

        properties.put("Offers", offers);


        // The same status-word stripping as the success event, so both report the same "Payment
        // Method" value for one payment type.
        String paymentType = PaymentActivity.PAY_TYPE;
        if(paymentType.contains("Success")){
            paymentType = paymentType.replaceAll("Success","");
            paymentType = paymentType.trim();
        }
        if(paymentType.contains("Failed")){
            paymentType = paymentType.replaceAll("Failed","");
            paymentType = paymentType.trim();
        }
        properties.put("Payment Method", paymentType);

        // Explicitly guarded here, because this method also runs when no response was parsed.
        if (mOrderPlaceResponse != null && mOrderPlaceResponse.getNumber() != null)
            properties.put("Order Number",mOrderPlaceResponse.getNumber());



            try {
            // Uses AddressUtil rather than the response, matching the legacy failure event.
            properties.put("Billing Country", AddressUtil.getBillingAddress().getCountry().toString());
            } catch (Exception e) {
                properties.put("Billing Country", "exception");

            }

            try {
            properties.put("Shipping Country", AddressUtil.getShippingAddress().getCountry().toString());

            } catch (Exception e) {
                properties.put("Shipping Country", "exception");

            }

        // Response precedence is "Response Body", then "ORDER_FAILED_RESPONSE", then "response",
        // then a fixed placeholder text.
        if(getIntent().hasExtra("Response Body")) {
            properties.put("Response", getIntent().getStringExtra("Response Body"));
        } else if (getIntent().hasExtra("ORDER_FAILED_RESPONSE")) {
            properties.put("Response", getIntent().getStringExtra("ORDER_FAILED_RESPONSE").toString());
        } else if (getIntent().hasExtra("response")) {
            properties.put("Response", getIntent().getStringExtra("response"));
        } else {
            properties.put("Response", "ORDER FAILED RESPONSE NOT PRESENT");
        }

        if(getIntent().hasExtra("Response Code")) {
            properties.put("Response Code", getIntent().getStringExtra("Response Code"));
        }

        NewEventManager.tagNewEvent("Payment", properties);
    }

    private void rateTheAppEventTag() {
        // Reads the "response" extra without a guard at the end. This holds because the rate
        // button is hidden whenever that extra is missing or failed to parse.
        EventManager.log("Rate the app");
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        if (mAppSharedPrefs.getUserName() == null || mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")){
            properties.put("User Name", mAppSharedPrefs.getUserEmail());
        } else {
            properties.put("User Name", mAppSharedPrefs.getUserName());
        }
        properties.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        properties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        properties.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
        properties.put("Referral Money Used",PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
        properties.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
        properties.put("Payment Method", PaymentActivity.PAY_TYPE);


        // Address and total groups are guarded separately, as in the success tagging, with
        // "exception" placeholders on failure.
        try {
            properties.put("Billing City", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getCity());
            properties.put("Billing Country", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
            properties.put("Billing Pincode", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getPincode());
            properties.put("Billing State", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getState());
        } catch (Exception e){
            properties.put("Billing City", "exception");
            properties.put("Billing Country", "exception");
            properties.put("Billing Pincode", "exception");
            properties.put("Billing State", "exception");

            CrashReportManager.logException(0, TAG, "Rate the App Billing Address Exception", e);
            Crashlytics.logException(new Throwable(TAG + " Rate the App Billing Address Exception\n" + new Gson().toJson(mOrderPlaceResponse) + "\n" + e.toString()));
        }

        try {
            properties.put("Shipping City", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getCity());
            properties.put("Shipping Country", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());
            properties.put("Shipping Pincode", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getPincode());
            properties.put("Shipping State", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getState());

        } catch (Exception e){
            properties.put("Shipping City", "exception");
            properties.put("Shipping Country", "exception");
            properties.put("Shipping Pincode", "exception");
            properties.put("Shipping State", "exception");

            CrashReportManager.logException(0, TAG, "Rate the App Shipping Address Exception", e);
            Crashlytics.logException(new Throwable(TAG + " Rate the App Shipping Address Exception\n" + new Gson().toJson(mOrderPlaceResponse) +"\n" + e.toString()));
        }
        try {
            properties.put("Order Total", mOrderPlaceResponse.getOrderDetails().getTotal().toString());
            properties.put("Coupon Used", mOrderPlaceResponse.getOrderDetails().getCouponUsed() ? "Yes" : "No");

        } catch (Exception e){
            e.printStackTrace();

            CrashReportManager.logException(0, TAG, "Rate the App order Total/Coupon Used Exception", e);
            Crashlytics.logException(new Throwable(TAG + " Rate the App order total/coupon used exception\n" + e.toString()));
        }

        properties.put("Response", getIntent().getStringExtra("response").toString());

        EventManager.tagEvent("Rate the App", properties);
    }

    private void sendGATrackingData() {
        // Builds a Google Analytics enhanced-ecommerce purchase: the transaction id is the order
        // number, revenue is the order total and shipping is the order shipping. One Product is
        // added per item, priced at its sold-at price, with the item source in custom dimension 3.
        Synera application = (Synera) getApplication();

        // Assigns the order's item list to the field, so mOrderedItems and the parsed response
        // refer to the same list.
        mOrderedItems = mOrderPlaceResponse.getOrderDetails().getItemDetails();
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE);
        productAction.setTransactionId(mOrderPlaceResponse.getNumber());
        productAction.setTransactionRevenue(mOrderPlaceResponse.getOrderDetails().getTotal());
        HitBuilders.EventBuilder ga = new HitBuilders.EventBuilder();

        for (ItemDetail i : mOrderedItems) {
            Product p = new Product()
                    .setId(String.valueOf(i.getDesignId()))
                    .setName(i.getTitle())
                    .setQuantity(i.getQuantity());

            p.setPrice(i.getSoldAtPrice())
                    .setCategory(i.getType());

            p.setCustomDimension(3, i.getSource());
            ga.addProduct(p);

        }
        // Shipping is set after the product loop, and the finished action is attached to the
        // builder last.
        productAction.setTransactionShipping(mOrderPlaceResponse.getOrderDetails().getShipping());

        ga.setProductAction(productAction);

    }

    private void tagOrderEvent() {


        HashMap<String, String> properties = new HashMap<>();

        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        if (mAppSharedPrefs.getUserName() == null || mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")){
            properties.put("User Name", mAppSharedPrefs.getUserEmail());
        } else {
            properties.put("User Name", mAppSharedPrefs.getUserName());
        }
        properties.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        properties.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        properties.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
        properties.put("Referral Money Used",PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
        properties.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
        properties.put("Payment Method", PaymentActivity.PAY_TYPE);

        String payType = getIntent().getStringExtra("PAYMENT_OPTION");

        if (getIntent().getStringExtra("response") != null) {

            try {
                properties.put("Billing City", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getCity());
                properties.put("Billing Country", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
                properties.put("Billing Pincode", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getPincode());
                properties.put("Billing State", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getState());
            } catch (Exception e) {
                properties.put("Billing City", "exception");
                properties.put("Billing Country", "exception");
                properties.put("Billing Pincode", "exception");
                properties.put("Billing State", "exception");

                Crashlytics.logException(new Throwable(TAG + " Billing Address Exception\n" + new Gson().toJson(mOrderPlaceResponse) + "\n" + e.toString()));
            }

            try {
                properties.put("Shipping City", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getCity());
                properties.put("Shipping Country", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());
                properties.put("Shipping Pincode", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getPincode());
                properties.put("Shipping State", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getState());
            } catch (Exception e) {
                properties.put("Shipping City", "exception");
                properties.put("Shipping Country", "exception");
                properties.put("Shipping Pincode", "exception");
                properties.put("Shipping State", "exception");

                Crashlytics.logException(new Throwable(TAG + " Shipping Address Exception\n" + new Gson().toJson(mOrderPlaceResponse) + "\n" + e.toString()));
            }
            try {
                properties.put("Order Total", mOrderPlaceResponse.getOrderDetails().getTotal().toString());
                properties.put("Coupon Used", mOrderPlaceResponse.getOrderDetails().getCouponUsed() ? "Yes" : "No");
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Order total/coupon used exception\n" + new Gson().toJson(mOrderPlaceResponse) + "\n" +  e.toString()));
            }

            try {
                EventManager.tagEvent(payType, properties, mTotal, mOrderPlaceResponse.getNumber(), mOrderPlaceResponse.getOrderDetails().getShipping(), mOrderPlaceResponse.getOrderDetails().getCouponCode());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Tag event exception\n" + e.toString()));
            }

            properties.put("Response", getIntent().getStringExtra("response").toString());
            EventManager.tagEvent("Payment Success", properties);

        } else {
            try {
                properties.put("Billing ID", String.valueOf(AddressUtil.getBilling_id()));
                properties.put("Billing City", AddressUtil.getBillingAddress().getCity().toString());
                properties.put("Billing Country", AddressUtil.getBillingAddress().getCountry().toString());
                properties.put("Billing Pincode", AddressUtil.getBillingAddress().getPincode().toString());
                properties.put("Billing State", AddressUtil.getBillingAddress().getState().toString());
                properties.put("Billing Address Phone", AddressUtil.getBillingAddress().getPhone().toString());

            } catch (Exception e) {
                properties.put("Billing ID", "exception");
                properties.put("Billing City", "exception");
                properties.put("Billing Country", "exception");
                properties.put("Billing Pincode", "exception");
                properties.put("Billing State", "exception");
                properties.put("Billing Address Phone", "exception");

                Crashlytics.logException(new Throwable(TAG + " Billing Address Exception\n" + e.toString()));
            }
            try {
                properties.put("Shipping ID", String.valueOf(AddressUtil.getShipping_id()));
                properties.put("Shipping City", AddressUtil.getShippingAddress().getCity().toString());
                properties.put("Shipping Country", AddressUtil.getShippingAddress().getCountry().toString());
                properties.put("Shipping Pincode", AddressUtil.getShippingAddress().getPincode().toString());
                properties.put("Shipping State", AddressUtil.getShippingAddress().getState().toString());
                properties.put("Shipping Address Phone", AddressUtil.getShippingAddress().getPhone().toString());

            } catch (Exception e) {
                properties.put("Shipping ID", "exception");
                properties.put("Shipping City", "exception");
                properties.put("Shipping Country", "exception");
                properties.put("Shipping Pincode", "exception");
                properties.put("Shipping State", "exception");
                properties.put("Shipping Address Phone", "exception");

                Crashlytics.logException(new Throwable(TAG + " Shipping Address issue\n" + e.toString()));
            }
            properties.put("Response", getIntent().getStringExtra("ORDER_FAILED_RESPONSE").toString());
            EventManager.tagEvent(payType, properties);
            EventManager.tagEvent("Payment Failed", properties);
        }
    }

    @Override
    protected void onResume() {
        // Tags on every resume, so returning to this screen from another app tags the visit again.
        super.onResume();
        EventManager.tagAppFlow("Order Status Screen");
        tagScreenVisitEvent();
    }

    private void tagScreenVisitEvent() {
        // Sends a screen-visit event carrying only the user's email key and value.
        HashMap<String, String> properties = new HashMap<>();

        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagScreenVisitEvent("Thank You Visited", properties);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow goes to the home screen instead of the previous payment
            // screens.
            case android.R.id.home:

                goHomeScreen();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back also ends on the home screen: the default handling runs first, then goHomeScreen
        // starts home and finishes this activity.
        super.onBackPressed();
        goHomeScreen();
    }

    private void goHomeScreen() {
        // The target and source extras tell TabbedHomeActivity which tab to open and where the
        // user came from.
        Bundle bundle = new Bundle();
        Intent i = new Intent(ThankYouActivity.this, TabbedHomeActivity.class);
        bundle.putString("target", "home");
        bundle.putString("source", "thankyou");
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing TabbedHomeActivity in the
        // task, so the checkout screens are not left on the back stack.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtras(bundle);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels any cart reload or sync still running as the screen goes away, so their results
        // are not delivered to a destroyed activity.
        if (mAsync != null) {
            mAsync.cancel(true);
        }

        if (mCartSyncAsync != null) {
            mCartSyncAsync.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Bought items are removed indirectly: the server cart is reloaded, and what remains there
     * replaces the local cart.
     */
    private void deleteBoughtItems() {

        loadCart();
    }

    @Override
    public void loadCart() {
        // Passes this activity as the loader, so results arrive through onCartLoaded or
        // onEmptyCart. The field is overwritten on each call.
        mAsync = new CartAsync(this);
        mAsync.executeTask();
    }

    /**
     * The local cart table is replaced with what is left in the cart after the order.
     */
    @Override
    public void onCartLoaded(Response response) {
        ArrayList<ProductDetail> products = new ArrayList<>();
        try {
            // Each server line item becomes a minimal ProductDetail. Only id, title and quantity
            // are copied, mapped through a JsonObject so Gson fills the matching fields.
            for (LineItem item : new Gson().fromJson(response.getBody(), CartItems.class).getCart().getLineItems()) {
                JsonObject product = new JsonObject();
                product.addProperty("id", item.getDesignId());
                product.addProperty("title", item.getTitle());
                product.addProperty("quantity", item.getQuantity());
                products.add(new Gson().fromJson(product, ProductDetail.class));
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Cart sync issue\n" + e.toString()));
            // Any parse error returns before the sync starts, so the local cart is left unchanged.
            return;
        }
        // Starts the sync only after every line item converted successfully.
        mCartSyncAsync = new CartSyncAsync();
        mCartSyncAsync.executeTask(products);
    }

    /**
     * 204: the order emptied the cart, so the local cart table is emptied too.
     */
    @Override
    public void onEmptyCart(Response response) {
        // Only 204 clears the local cart with an empty list. Other codes leave the local cart as
        // it was.
        if (response.getResponseCode() == 204) {
            mCartSyncAsync = new CartSyncAsync();
            mCartSyncAsync.executeTask(new ArrayList<ProductDetail>());
        }
    }

    @Override
    public void onCreditSubmitted(Response response) {
        // Credit submission success is only logged.
        Logger.d(TAG, response.getBody());
    }

    @Override
    public void onCreditSubmitFailed(Response response) {
        // Shows a generic toast and logs the response body; nothing is retried.
        Toast.makeText(this, "something went wrong", Toast.LENGTH_SHORT).show();
        Logger.d(TAG, response.getBody());
    }

    private void tagChargedEvent() {
    }
}
