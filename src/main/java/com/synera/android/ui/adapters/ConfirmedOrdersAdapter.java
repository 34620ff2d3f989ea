/*
 * Shows a paged list of orders in a RecyclerView: one row per order and, until lastPage() is
 * called, a trailing footer row with a progress wheel and a no-internet retry area. getItemCount
 * and getItemViewType decide whether a position is an order or the footer, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder either fills an order's texts or copies the
 * footer's views into adapter fields. hideProgress, showProgress and lastPage use those fields and
 * do nothing until a footer has been bound. Row taps and retry taps reach the host only through
 * OrdersClickListener.
 */
package com.synera.android.ui.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.orders.Order;
import com.synera.android.models.orders.Orders;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConfirmedOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener{

    /**
     * Tag passed to both crash reporters in the currency and bind catch blocks.
     */
    String TAG = OrdersAdapter.class.getSimpleName();
    /**
     * Listener of this adapter; it is handed to each view holder this adapter creates.
     */
    private OrdersClickListener mOrdersClickListener;
    /**
     * Read by position at bind time, so the list must not change without a notify call.
     */
    Orders mOrders;
    /**
     * The footer fields come from the most recently bound footer holder. They stay null until one
     * is bound, which is what the null checks in the progress methods test.
     */
    RippleView retryButtonRippleView;
    LinearLayout mNoInternetBottom, mProgressWheelBottomLL;
    MaterialProgressBar mProgressWheelBottom;
    /**
     * While false, getItemCount adds the footer row; only lastPage() sets it to true.
     */
    Boolean mAllPageShown;
    /**
     * Shared by hideProgress, showProgress and lastPage, which add animations built by
     * AnimationUtil to it.
     */
    AnimationSet mAnimationSet;

    /**
     * Starts with the footer counted, so one extra row follows the orders until lastPage().
     */
    public ConfirmedOrdersAdapter(Orders mOrders, OrdersClickListener ordersClickListener) {
        this.mAllPageShown = false;
        this.mOrders = mOrders;
        this.mOrdersClickListener = ordersClickListener;
        this.mAnimationSet = new AnimationSet(false);
    }

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; any other
     * value leaves the returned holder null.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case VIEW_TYPES.Normal:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_number, parent, false);
                // The listener is copied onto each order holder right after creation because the
                // static holder cannot reach the adapter's field.
                viewHolder = new OrdersViewHolder(view);
                ((OrdersViewHolder) viewHolder).mOrdersClickListener = mOrdersClickListener;
                break;
            case VIEW_TYPES.Footer:
                // The footer reuses the no-internet layout, which also holds the progress wheel
                // and the retry ripple.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);
                viewHolder = new ProgressViewHolder(view);
            default:
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding lands in the catch below, whether from date parsing, a null
        // field or a failure in the symbol fallbacks. That catch blanks an order row and reports
        // the failure.
        try {
            if (holder instanceof OrdersViewHolder) {
                // Keeps an order holder from reading past the list; with 3 orders, only positions
                // 0 to 2 are filled.
                if (position <= (mOrders.getOrders().size() - 1)) {
                    String orderNumber = mOrders.getOrders().get(position).getNumber();
                    String paymentType = mOrders.getOrders().get(position).getPayType();
                    String paymentState = mOrders.getOrders().get(position).getPaymentState();
                    String orderCreatedAt = mOrders.getOrders().get(position).getCreatedAt();
                    String orderTotal = mOrders.getOrders().get(position).getTotal().toString();
                    String currencySymbol = "";
                    Order order = mOrders.getOrders().get(position);
                    // When the symbol matches the currency symbol, the shown symbol is rebuilt
                    // from a hex code point instead. A null getSymbol() throws into the outer
                    // catch.
                    if (order.getSymbol().equals(order.getCurrencySymbol())) {
                        try {
                            // Order.symbol in hex
                            String hexSymbol = mOrders.getOrders().get(position).getHexSymbol();
                            // Hex text becomes a code point, e.g. "41" → 65 → "A". Null or non-hex
                            // text throws NumberFormatException, and Character.toChars throws
                            // IllegalArgumentException for an invalid code point; both are caught
                            // below.
                            int symbolDecimalValue = Integer.parseInt(hexSymbol, 16);
                            currencySymbol = String.valueOf(Character.toChars(symbolDecimalValue));
                        } catch (Exception e) {
                            String message =
                                    "Currency Symbol Encode";
                            // After reporting, the row still gets a symbol from the fallbacks
                            // below instead of failing the whole bind.
                            CrashReportManager.logException(1, TAG, message, e);
                            Crashlytics.logException(new Throwable(TAG + " Currency issue" + "\n" + e.toString()));
                            // Use the string currency symbol if available
                            String strCurrencySymbol = mOrders.getOrders().get(position).getStrCurrencySymbol();
                            // TextUtils.isEmpty already treats null as empty, so a null or empty
                            // string uses the fallback.
                            if (strCurrencySymbol != null && !TextUtils.isEmpty(strCurrencySymbol)) {
                                currencySymbol = strCurrencySymbol;
                            } else {
                                // Otherwise fall back to the plain currency symbol
                                currencySymbol = mOrders.getOrders().get(position).getCurrencySymbol();
                            }
                        }
                    } else {
                        // When the two symbols differ, the currency symbol is shown as it is.
                        currencySymbol = order.getCurrencySymbol();
                    }
                    // The input must carry milliseconds and a numeric offset such as +0530; any
                    // other shape throws ParseException into the outer catch, which clears the
                    // row's texts. The output uses the default locale's short month name.
                    SimpleDateFormat dfFrom= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    SimpleDateFormat dfTo = new SimpleDateFormat("dd MMM yyyy") ;
                    Date orderDate = dfFrom.parse(orderCreatedAt);
                    String orderDateText = dfTo.format(orderDate);

                    ((OrdersViewHolder) holder).mOrderNumber.setText("Order number: " + orderNumber);
                    ((OrdersViewHolder) holder).mPaymentType.setText("Payment type: " + paymentType);
                    ((OrdersViewHolder) holder).mPaymentState.setText("Payment state: " + paymentState);
                    ((OrdersViewHolder) holder).mCreated.setText("Created on: " + orderDateText);
                    ((OrdersViewHolder) holder).mTotal.setText("Order total: " + currencySymbol +" "+orderTotal);
                }
            } else if (holder instanceof ProgressViewHolder) {
                // Footer views are stored in adapter fields so the progress methods can reach them
                // later. Each bind hides the no-internet area and gives the wheel a new
                // MaterialProgressDrawable.
                retryButtonRippleView = ((ProgressViewHolder) holder).retryButtonRippleView;
                mNoInternetBottom = ((ProgressViewHolder) holder).mNoInterNetLL;
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = ((ProgressViewHolder) holder).progressWheelBottomLL;
                mProgressWheelBottom = ((ProgressViewHolder) holder).progressWheelBottom;
                MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
                mProgressWheelBottom.setImageDrawable(progressDrawable);
                // The adapter itself handles retry ripples; see onComplete below.
                retryButtonRippleView.setOnRippleCompleteListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing all five texts stops a recycled row from showing another order's values
            // after a failed bind.
            if (holder instanceof OrdersViewHolder) {
                ((OrdersViewHolder) holder).mOrderNumber.setText("");
                ((OrdersViewHolder) holder).mPaymentType.setText("");
                ((OrdersViewHolder) holder).mPaymentState.setText("");
                ((OrdersViewHolder) holder).mCreated.setText("");
                ((OrdersViewHolder) holder).mTotal.setText("");
            }
            // The whole order list is serialized with Gson as the report message, so the report
            // shows the data that was being bound.
            Gson gson = new Gson();
            String message =
                    gson.toJson(mOrders).toString();
            CrashReportManager.logException(1, TAG, message, e);
            Crashlytics.logException(new Throwable(TAG + " " + gson.toJson(mOrders) + "\n" + e.toString()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 4 orders and the footer counted there are 5 items, and position 4 is >= 4,
        // so it is the footer.
        if (position >= mOrders.getOrders().size()) {
            return VIEW_TYPES.Footer;
        } else {
            return VIEW_TYPES.Normal;
        }
    }

    @Override
    public int getItemCount() {
        // One extra footer row while more pages may come; lastPage() sets the flag and notifies so
        // the row is dropped.
        if (!mAllPageShown) {
            return mOrders.getOrders().size() + 1;
        } else {
            return mOrders.getOrders().size();
        }
    }

    /**
     * Static, so it gets its listener from onCreateViewHolder rather than from the adapter. Both a
     * ripple completion and a plain click report the holder's position.
     */
    public static class OrdersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RippleView.OnRippleCompleteListener {

        public TextView mOrderNumber, mPaymentType, mPaymentState, mCreated, mTotal;
        RippleView rippleView;
        OrdersClickListener mOrdersClickListener;

        public OrdersViewHolder(final View itemView) {
            super(itemView);
            mOrderNumber = (TextView) itemView.findViewById(R.id.txtOrderNumber);
            mPaymentType = (TextView) itemView.findViewById(R.id.txtPaymentType);
            mPaymentState = (TextView) itemView.findViewById(R.id.txtPaymentState);
            mCreated = (TextView) itemView.findViewById(R.id.txtCreated);
            mTotal = (TextView) itemView.findViewById(R.id.txtTotal);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleView);
            // The row layout must contain R.id.rippleView; otherwise this call throws during
            // holder creation.
            rippleView.setOnRippleCompleteListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Forwards the holder's position to the listener of the adapter that created it.
            mOrdersClickListener.onOrdersClicked(view, getPosition());
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // Same callback as onClick, with the ripple view passed as the source view.
            mOrdersClickListener.onOrdersClicked(rippleView,getPosition());
        }
    }

    /**
     * Holder for the footer row. Its constructor only colors the wheel; the adapter's bind
     * installs the drawable and the retry listener.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout progressWheelBottomLL;
        public MaterialProgressBar progressWheelBottom;
        public RippleView retryButtonRippleView;
        public LinearLayout mNoInterNetLL;

        public ProgressViewHolder(final View itemView) {
            super(itemView);
            progressWheelBottomLL = (LinearLayout) itemView.findViewById(R.id.progressWheelLL);
            progressWheelBottom = (MaterialProgressBar) itemView.findViewById(R.id.progressWheel);
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
            retryButtonRippleView = (RippleView) itemView.findViewById(R.id.retry_button_ripple_container);
            mNoInterNetLL = (LinearLayout) itemView.findViewById(R.id.noInternetLL);
        }
    }

    /**
     * Host callbacks: order row taps with their adapter position, and taps on the footer's retry
     * ripple.
     */
    public interface OrdersClickListener {
        void onOrdersClicked(View v, int pos);
        void onRetryButtonClickedBottom();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the retry ripple's id triggers a callback; other ids are ignored.
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                mOrdersClickListener.onRetryButtonClickedBottom();
        }
    }

    /**
     * Does nothing until a footer has been bound. Otherwise it resets the shared set and adds
     * AnimationUtil's fade-out for the wheel layout and fade-in for the no-internet layout.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
        }
    }

    public void showProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            // The no-internet area gets a fade-out only when it is currently visible.
            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
        }
    }

    /**
     * The flag is set before notifyDataSetChanged, so the rebind counts the orders without the
     * footer. Footer animations are added only if a footer was bound earlier.
     */
    public void lastPage() {
        mAllPageShown = true;
        notifyDataSetChanged();
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }
    }
}
