/*
 * Lists orders from an Orders model, one row each with number, payment type, payment state,
 * creation date and total, followed by a single footer row while more pages may come. The footer
 * is a ProgressViewHolder holding a progress wheel and a retry panel; the host switches between
 * them with showProgress and hideProgress, which only act once a footer has been bound. Row taps
 * and the footer's retry button go back to the host through OrdersClickListener, and lastPage
 * removes the footer row for good.
 */
package com.synera.android.ui.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.models.orders.Order;
import com.synera.android.models.orders.Orders;
import com.synera.android.ui.holder.ProgressViewHolder;
import com.synera.android.ui.widgets.MaterialProgressDrawable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pending (unpaid) orders: one row per order, plus a footer row (loading wheel or retry) until
 * lastPage() is called.
 */
public class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {

    private static final String TAG = OrdersAdapter.class.getSimpleName();
    /**
     * Any position at or past the end of the order list is the footer; everything before it is an
     * order row.
     */
    private static final int NORMAL_VIEW = 2, FOOTER_VIEW = 3;
    /**
     * getOrders() is read on every count and bind, so the counts follow whatever that list holds
     * at the time.
     */
    private Orders mOrders;
    private OrdersClickListener mOrdersClickListener;
    /**
     * The footer most recently bound; showProgress and hideProgress work on it.
     */
    private ProgressViewHolder mFooter;
    private boolean mAllPageShown = false;
    private AnimationSet mAnimationSet = new AnimationSet(false);

    public OrdersAdapter(Orders orders, OrdersClickListener ordersClickListener) {
        this.mOrders = orders;
        this.mOrdersClickListener = ordersClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == FOOTER_VIEW) {
            ProgressViewHolder footer = new ProgressViewHolder(inflater.inflate(R.layout.include_no_internet, parent, false));
            footer.retryButtonRippleView.setOnRippleCompleteListener(this);
            return footer;
        }
        return new OrdersViewHolder(inflater.inflate(R.layout.list_item_order_number, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProgressViewHolder) {
            mFooter = (ProgressViewHolder) holder;
            // Each bind starts with the retry panel hidden and a new progress drawable, so a
            // freshly bound footer always shows the wheel.
            mFooter.noInternetBottom.setVisibility(View.GONE);
            mFooter.progressWheelBottom.setImageDrawable(new MaterialProgressDrawable(mFooter.progressWheelBottomLL.getContext(), mFooter.progressWheelBottomLL));
            return;
        }
        OrdersViewHolder ordersViewHolder = (OrdersViewHolder) holder;
        // position is below the order count here, because getItemViewType sends every higher
        // position to the footer type.
        Order order = mOrders.getOrders().get(position);
        ordersViewHolder.mOrderNumber.setText("Order number: " + order.getNumber());
        ordersViewHolder.mPaymentType.setText("Payment type: " + order.getPayType());
        ordersViewHolder.mPaymentState.setText("Payment state: " + order.getPaymentState());
        ordersViewHolder.mCreated.setText("Created on: " + formatDate(order.getCreatedAt()));
        ordersViewHolder.mTotal.setText("Order total: " + currencySymbol(order) + " " + order.getTotal());
    }

    /**
     * "2017-03-01T10:20:30.000+0530" becomes "01 Mar 2017"; text in any other shape is shown as it
     * came.
     */
    private static String formatDate(String createdAt) {
        try {
            // The pattern expects an ISO-like timestamp with milliseconds and a numeric zone; a
            // null or differently shaped value throws, and the catch returns it unchanged, or ""
            // for null.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(createdAt);
            return new SimpleDateFormat("dd MMM yyyy").format(date);
        } catch (Exception e) {
            return createdAt == null ? "" : createdAt;
        }
    }

    /**
     * As in the other order lists: when symbol and currency_symbol agree the symbol is rebuilt from
     * the hex code point ("20b9" gives the rupee sign), falling back to string_symbol.
     */
    private static String currencySymbol(Order order) {
        // The hex code point is only used when symbol and currency_symbol are equal; when they
        // differ, currency_symbol is shown directly.
        if (order.getSymbol() != null && order.getSymbol().equals(order.getCurrencySymbol())) {
            try {
                // parseInt reads the hex text in base 16 and toChars turns that code point into
                // one or two chars; a null or non-hex value throws NumberFormatException.
                return String.valueOf(Character.toChars(Integer.parseInt(order.getHexSymbol(), 16)));
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
                // After a failed parse, the string symbol is used when present, and otherwise
                // control falls through to currency_symbol.
                if (!TextUtils.isEmpty(order.getStrCurrencySymbol())) {
                    return order.getStrCurrencySymbol();
                }
            }
        }
        return order.getCurrencySymbol() == null ? "" : order.getCurrencySymbol();
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 orders, positions 0 to 9 are order rows and position 10 is the footer.
        return position >= mOrders.getOrders().size() ? FOOTER_VIEW : NORMAL_VIEW;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer until lastPage sets mAllPageShown.
        return mOrders.getOrders().size() + (mAllPageShown ? 0 : 1);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The footer's only ripple listener is this adapter, and only the retry container forwards
        // a retry.
        if (rippleView.getId() == R.id.retry_button_ripple_container && mOrdersClickListener != null) {
            mOrdersClickListener.onRetryButtonClickedBottom();
        }
    }

    /**
     * Footer shows the retry panel instead of the wheel. Nothing happens before a footer is bound.
     */
    public void hideProgress() {
        if (mFooter != null) {
            // Resets the shared set before adding this change's fades.
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mFooter.progressWheelBottomLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mFooter.noInternetBottom));
        }
    }

    public void showProgress() {
        if (mFooter != null) {
            mAnimationSet.reset();
            // The retry panel is faded out only when it is showing; the wheel fades in in every
            // case.
            if (mFooter.noInternetBottom.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mFooter.noInternetBottom));
            }
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mFooter.progressWheelBottomLL));
        }
    }

    /**
     * Drops the footer row; the flag is set first so the new count already leaves it out.
     */
    public void lastPage() {
        mAllPageShown = true;
        // A full data change rather than a single removal, so every row is rebound against the new
        // count.
        notifyDataSetChanged();
    }

    public class OrdersViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {

        TextView mOrderNumber, mPaymentType, mPaymentState, mCreated, mTotal;

        OrdersViewHolder(View itemView) {
            super(itemView);
            mOrderNumber = (TextView) itemView.findViewById(R.id.txtOrderNumber);
            mPaymentType = (TextView) itemView.findViewById(R.id.txtPaymentType);
            mPaymentState = (TextView) itemView.findViewById(R.id.txtPaymentState);
            mCreated = (TextView) itemView.findViewById(R.id.txtCreated);
            mTotal = (TextView) itemView.findViewById(R.id.txtTotal);
            ((RippleView) itemView.findViewById(R.id.rippleView)).setOnRippleCompleteListener(this);
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // Taps during removal or before layout report NO_POSITION and are ignored, as are taps
            // with no listener.
            if (mOrdersClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOrdersClickListener.onOrdersClicked(rippleView, getAdapterPosition());
            }
        }
    }

    public interface OrdersClickListener {
        void onOrdersClicked(View view, int position);

        void onRetryButtonClickedBottom();
    }
}
