/*
 * Loads one order by id and shows each of its designer orders as a block of tracking stages and
 * products. onViewCreated calls loadOrders, and OrderTrackingAsync answers through onOrdersLoaded
 * or onOrderLoadingFailed. The success path reads the body twice: Gson builds OrderDetails, while
 * a JSONObject supplies the return block, the order number and each designer order's status.
 * Return buttons exist only after a load, so mOrderDetails is always set before loadReturnReasons
 * runs. That method stores the position, then CustomRequestAsync's callbacks either start
 * ReturnSelectionActivity or show a snackbar. onDestroy cancels both requests and closes the
 * dialog.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CustomRequestAsync;
import com.synera.android.async.OrderTrackingAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.orders.DesignerOrder;
import com.synera.android.models.orders.DesignerOrderStatus;
import com.synera.android.models.orders.LineItem;
import com.synera.android.models.orders.OrderDetails;
import com.synera.android.models.orders.Return;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.ReturnSelectionActivity;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One order's details: per designer order its tracking stages and its products. A designer order
 * with returnable products offers "Return products", which loads the return reasons and opens
 * ReturnSelectionActivity. Arguments: "orderId" (required), "orderNumber".
 */
public class OrderInformationFragment extends Fragment implements OrderTrackingAsync.OrdersLoader,
        CustomRequestAsync.CustomReqestListener, RippleView.OnRippleCompleteListener {

    private static final String TAG = OrderInformationFragment.class.getSimpleName();
    private String mOrderId;
    private String mOrderNumber;
    private LinearLayout mProgressWheelLL;
    private LinearLayout mNoInternetLL;
    private TextView mOrderNumberTextView;
    private LinearLayout mDesignerOrdersLL;
    private ProgressDialog mProgressDialog;
    private OrderTrackingAsync mOrderTrackingAsync;
    private CustomRequestAsync mReturnReasonsAsync;
    /**
     * Raw response body, kept so it can be handed to ReturnSelectionActivity unchanged as
     * "orderDetails".
     */
    private String mOrderDetailsJson;
    /**
     * Parsed form of mOrderDetailsJson, replaced on each successful load and read again by the
     * return flow.
     */
    private OrderDetails mOrderDetails;
    /**
     * Stays null when the body has no "return" key; startReturnSelection checks for null before
     * reading the policy or success messages.
     */
    private Return mReturn;
    /**
     * Designer order whose "Return products" was tapped, while its return reasons load.
     */
    private int mReturnPosition;

    /**
     * A missing arguments bundle becomes an empty one, so both ids end up as "" rather than null.
     * An empty order id is still sent in the request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mOrderId = args.getString("orderId", "").trim();
        mOrderNumber = args.getString("orderNumber", "").trim();
    }

    /**
     * Caches the panels that loadOrders and the callbacks switch between, and sends the retry
     * ripple to onComplete. The inflated root must be a ScrollView, or the cast fails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole screen scrolls: the order number, then one block per designer order.
        ScrollView view = (ScrollView) inflater.inflate(R.layout.fragment_order_information, container, false);
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        ((MaterialProgressBar) view.findViewById(R.id.progressWheel)).setColorSchemeResources(R.color.progress_wheel_color);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
        mOrderNumberTextView = (TextView) view.findViewById(R.id.orderNumberTextView);
        mDesignerOrdersLL = (LinearLayout) view.findViewById(R.id.designerOrdersLL);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here because it needs the activity. It cannot be cancelled, so the screen stays
        // blocked until a return-reason callback dismisses it, and the user cannot tap another
        // return button meanwhile.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setCancelable(false);
        // Runs after onCreateView has cached the views, because loadOrders changes their
        // visibility.
        loadOrders();
    }

    /**
     * Also serves as the retry path. It hides everything except the spinner before sending the
     * request, and each call replaces mOrderTrackingAsync with a new task.
     */
    @Override
    public void loadOrders() {
        mNoInternetLL.setVisibility(View.GONE);
        mOrderNumberTextView.setVisibility(View.GONE);
        mDesignerOrdersLL.setVisibility(View.GONE);
        mProgressWheelLL.setVisibility(View.VISIBLE);
        String url = "https://api.store.example/api/v1/user/orders/" + mOrderId;
        Logger.d("debuglogging", TAG + " : loadOrders() : request url : " + url);
        mOrderTrackingAsync = new OrderTrackingAsync(this);
        mOrderTrackingAsync.executeTask(new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(Headers.getRequestHeaders()).build());
    }

    @Override
    public void onOrdersLoaded(Response response) {
        // The answer can arrive after the fragment is detached. Returning here avoids touching the
        // views or getActivity.
        if (!isAdded()) {
            return;
        }
        // Any parse problem lands in the catch and is reported as code 500. This includes a
        // missing "designer_orders" array or a JSON array shorter than the Gson list.
        // onOrderLoadingFailed then shows the server-error message and the retry panel.
        try {
            mOrderDetailsJson = response.getBody();
            Gson gson = new Gson();
            mOrderDetails = gson.fromJson(mOrderDetailsJson, OrderDetails.class);
            JSONObject body = new JSONObject(mOrderDetailsJson);
            mReturn = body.has("return") ? gson.fromJson(body.getJSONObject("return").toString(), Return.class) : null;
            // A number passed in the arguments wins; the body's "number" is used only when none
            // was passed.
            if (TextUtils.isEmpty(mOrderNumber)) {
                mOrderNumber = body.optString("number", "");
            }
            mOrderNumberTextView.setText("Order number: " + mOrderNumber);
            // Clears earlier blocks so that a reload after retry does not show them twice.
            mDesignerOrdersLL.removeAllViews();
            JSONArray designerOrders = body.getJSONArray("designer_orders");
            // The loop count comes from the Gson list, but each status is read from the JSON array
            // at the same index, so the two must line up. A designer order with no "status" object
            // gets null and shows an empty stage text.
            for (int i = 0; i < mOrderDetails.getDesignerOrders().size(); i++) {
                JSONObject status = designerOrders.getJSONObject(i).optJSONObject("status");
                addDesignerOrderView(i, status == null ? null : gson.fromJson(status.toString(), DesignerOrderStatus.class));
            }
            // Runs only after every block is added. On an exception the spinner stays up until the
            // failure handler replaces it.
            mProgressWheelLL.setVisibility(View.GONE);
            mOrderNumberTextView.setVisibility(View.VISIBLE);
            mDesignerOrdersLL.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Order details parse issue " + response.getBody() + "\n" + e.toString()));
            response.setResponseCode(500);
            onOrderLoadingFailed(response);
        }
    }

    /**
     * Builds one designer order's block. The name shown is the last non-null designer name among
     * its line items, or "" if there is none. Each product adds a title line plus a quantity and
     * total line; for example, title "Scarf", quantity 2, total 30 and symbol "$" give
     * "Scarf\nQuantity: 2   Total: $ 30". The trailing blank lines are trimmed at the end.
     */
    private void addDesignerOrderView(final int position, DesignerOrderStatus status) {
        View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_order_designer, mDesignerOrdersLL, false);
        DesignerOrder designerOrder = mOrderDetails.getDesignerOrders().get(position);
        String symbol = currencySymbol();
        String designerName = "";
        StringBuilder products = new StringBuilder();
        int returnable = 0;
        for (LineItem lineItem : designerOrder.getLineItems()) {
            designerName = lineItem.getDesignerName() == null ? designerName : lineItem.getDesignerName();
            products.append(lineItem.getTitle()).append("\nQuantity: ").append(lineItem.getQuantity())
                    .append("   Total: ").append(symbol).append(" ").append(lineItem.getTotal()).append("\n\n");
            // A null returnable flag counts as not returnable. The button appears only when at
            // least one product is returnable.
            if (Boolean.TRUE.equals(lineItem.getReturnable())) {
                returnable++;
            }
        }
        ((TextView) item.findViewById(R.id.designerNameTextView)).setText(designerName);
        ((TextView) item.findViewById(R.id.orderStatusTextView)).setText(statusText(status));
        ((TextView) item.findViewById(R.id.lineItemsTextView)).setText(products.toString().trim());
        Button returnButton = (Button) item.findViewById(R.id.returnButton);
        returnButton.setVisibility(returnable > 0 ? View.VISIBLE : View.GONE);
        // The listener captures this block's position, which later selects the same designer order
        // from mOrderDetails.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReturnReasons(position);
            }
        });
        mDesignerOrdersLL.addView(item);
    }

    /**
     * The stages reached so far, one line each, e.g. "Order placed: 01 Mar 2017".
     */
    private static String statusText(DesignerOrderStatus status) {
        if (status == null) {
            return "";
        }
        // Parallel arrays in a fixed stage order. Stages with a null or empty date are skipped;
        // for example, if only placed and confirmed have dates, two lines result.
        String[] names = {"Order placed", "Order confirmed", "Picked up", "Dispatched", "Delivered"};
        String[] dates = {status.getOrderPlaced(), status.getOrderConfirmed(), status.getOrderPickedUp(),
                status.getOrderDispatched(), status.getOrderDelivered()};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (!TextUtils.isEmpty(dates[i])) {
                text.append(names[i]).append(": ").append(dates[i]).append("\n");
            }
        }
        // trim drops the last newline, and when no stage has a date the result is "".
        return text.toString().trim();
    }

    /**
     * First tries the hex symbol as a Unicode code point; for example, "24" parses to 36, which is
     * "$". A null or non-hex value throws, and the fallback prefers the string symbol over the
     * plain currency symbol, returning "" if both are null.
     */
    private String currencySymbol() {
        try {
            return String.valueOf(Character.toChars(Integer.parseInt(mOrderDetails.getHexSymbol(), 16)));
        } catch (Exception e) {
            String symbol = !TextUtils.isEmpty(mOrderDetails.getStrCurrencySymbol()) ? mOrderDetails.getStrCurrencySymbol() : mOrderDetails.getCurrencySymbol();
            return symbol == null ? "" : symbol;
        }
    }

    /**
     * Every failure shows the retry panel. Codes 204 and 404 mean not found, 401 asks the user to
     * log in, and code 0 shows no snackbar at all. Every failure is also tagged as an event,
     * including parse failures rewritten to 500.
     */
    @Override
    public void onOrderLoadingFailed(Response response) {
        if (!isAdded()) {
            return;
        }
        int responseCode = response.getResponseCode();
        mProgressWheelLL.setVisibility(View.GONE);
        mNoInternetLL.setVisibility(View.VISIBLE);
        if (responseCode == 204 || responseCode == 404) {
            Utils.showSnackBar("Order not found", getActivity(), Snackbar.LENGTH_SHORT);
        } else if (responseCode == 401) {
            Utils.showSnackBar("Please log in to see this order", getActivity(), Snackbar.LENGTH_SHORT);
        } else if (responseCode != 0) {
            Utils.showSnackBar("Server error, please try again later", getActivity(), Snackbar.LENGTH_SHORT);
        }
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventProperties.put("Response Code", String.valueOf(responseCode));
        eventProperties.put("Order ID", mOrderId);
        EventManager.tagEvent("Order Details Load Failed", eventProperties);
    }

    /**
     * Stores the position for startReturnSelection to read, and shows the non-cancellable dialog
     * before the request so the position cannot change while the reasons load.
     */
    private void loadReturnReasons(int position) {
        mReturnPosition = position;
        mProgressDialog.show();
        loadRequest();
    }

    /**
     * Listener method of CustomRequestAsync; builds a new task on each call and keeps it so
     * onDestroy can cancel it.
     */
    @Override
    public void loadRequest() {
        mReturnReasonsAsync = new CustomRequestAsync(this);
        mReturnReasonsAsync.executeTask(new Request.RequestBuilder("https://api.shop.example/api/v1/return_reason",
                Request.RequestTypeEnum.GET).setHeaders(Headers.getRequestHeaders()).build());
    }

    /**
     * {"reasons":{"Size issue":false,"Damaged product":true}}: each reason and whether it needs a
     * photo.
     */
    @Override
    public void onResponseSuccess(Response response) {
        if (!isAdded()) {
            return;
        }
        // Dismissed before parsing so the dialog closes whether parsing succeeds or fails.
        mProgressDialog.dismiss();
        try {
            JSONObject reasons = new JSONObject(response.getBody()).getJSONObject("reasons");
            HashMap<String, Boolean> returnReasons = new HashMap<>();
            // A value that cannot be read as a boolean becomes false, meaning that reason needs no
            // photo.
            for (Iterator<String> keys = reasons.keys(); keys.hasNext(); ) {
                String reason = keys.next();
                returnReasons.put(reason, reasons.optBoolean(reason, false));
            }
            startReturnSelection(returnReasons);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Return reasons issue " + response.getBody() + "\n" + e.toString()));
            Utils.showSnackBar("Could not load return reasons, please try again", getActivity(), Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Code 0 shows the no-internet text; any other failure shows the generic retry message. No
     * other state changes, so tapping the button again repeats the request.
     */
    @Override
    public void onResponseFailure(Response response) {
        if (!isAdded()) {
            return;
        }
        mProgressDialog.dismiss();
        Utils.showSnackBar(response.getResponseCode() == 0 ? getString(R.string.no_internet)
                : "Could not load return reasons, please try again", getActivity(), Snackbar.LENGTH_SHORT);
    }

    /**
     * Takes the designer order at mReturnPosition and passes all of its line items, with the
     * returnable count sent separately. The list is copied into an ArrayList because
     * putParcelableArrayList needs one.
     */
    private void startReturnSelection(HashMap<String, Boolean> returnReasons) {
        DesignerOrder designerOrder = mOrderDetails.getDesignerOrders().get(mReturnPosition);
        ArrayList<LineItem> lineItems = new ArrayList<>(designerOrder.getLineItems());
        int returnable = 0;
        for (LineItem lineItem : lineItems) {
            returnable += Boolean.TRUE.equals(lineItem.getReturnable()) ? 1 : 0;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("Returnable Products List", lineItems);
        bundle.putInt("Returnable Products Count", returnable);
        bundle.putSerializable("Return Reasons", returnReasons);
        bundle.putBoolean("Require Bank Info", true);
        bundle.putString("designerOrder", new Gson().toJson(designerOrder));
        bundle.putString("orderDetails", mOrderDetailsJson);
        bundle.putInt("position", mReturnPosition);
        // The same id goes under two keys, "Order ID" and "orderId".
        bundle.putString("Order ID", mOrderId);
        bundle.putString("orderId", mOrderId);
        // The designer id comes from the first line item, or "" when the designer order has none.
        bundle.putString("designerId", lineItems.isEmpty() ? "" : lineItems.get(0).getDesignerId());
        // The policy and success-message extras are added only when the order carries them, so
        // otherwise they are simply absent from the extras.
        if (mReturn != null && mReturn.getPolicy() != null) {
            bundle.putStringArray("Returns Policy", mReturn.getPolicy().toArray(new String[0]));
        }
        if (mReturn != null && mReturn.getSuccessMsg() != null) {
            bundle.putStringArrayList("successMessages", new ArrayList<>(mReturn.getSuccessMsg()));
        }
        Intent intent = new Intent(getActivity(), ReturnSelectionActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The only ripple wired to this fragment is the retry button; it runs the whole load again.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            loadOrders();
        }
    }

    /**
     * Cancels both requests so their callbacks do not run, and dismisses a dialog that would
     * otherwise outlive the activity window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOrderTrackingAsync != null) {
            mOrderTrackingAsync.cancel(true);
        }
        if (mReturnReasonsAsync != null) {
            mReturnReasonsAsync.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
