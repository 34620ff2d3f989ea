/*
 * Shows cancelled orders in a RecyclerView, followed by one footer row that holds a loading wheel
 * and a no-internet retry panel while more pages are fetched. getItemCount adds one position past
 * the orders until lastPage is called, and getItemViewType maps that extra position to the footer.
 * Binding the footer stores its views in adapter fields; showProgress, hideProgress and lastPage
 * then queue fades on them, and skip this until a footer has been bound. Row taps, row ripple
 * completions and the retry button all report to the OrdersClickListener given to the constructor.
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

public class CancelledOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {

    /**
     * Built from OrdersAdapter, so crash reports from this adapter carry that class's name.
     */
    String TAG = OrdersAdapter.class.getSimpleName();
    /**
     * getOrders() is read on every count, type and bind call instead of being cached.
     */
    Orders mOrders;
    /**
     * Each adapter keeps its own listener. OrdersViewHolder is a static class and is handed this
     * listener in onCreateViewHolder.
     */
    private OrdersClickListener mOrdersClickListener;

    /**
     * Footer views from the most recently bound footer; they stay null until a footer is bound.
     */
    MaterialProgressBar mProgressWheelBottom;
    LinearLayout mProgressWheelBottomLL, mNoInternetBottom;
    RippleView retryButtonRippleView;
    /**
     * Once true, getItemCount drops the footer row; nothing here sets it back to false.
     */
    Boolean mAllPageShown = false;
    /**
     * One set shared by the three footer methods; show and hide reset it before adding fades,
     * lastPage does not.
     */
    AnimationSet mAnimationSet;

    /**
     * View type codes; the values only have to differ from each other.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    public CancelledOrdersAdapter(Orders orders, OrdersClickListener ordersClickListener) {
        this.mOrders = orders;
        this.mOrdersClickListener = ordersClickListener;
        mAnimationSet = new AnimationSet(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Would stay null for an unknown type, but getItemViewType returns only these two.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPES.Normal:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_number, parent, false);
                // The static holder has no link to the adapter, so the listener is copied into it
                // right after creation; its click handlers read that field.
                viewHolder = new OrdersViewHolder(view);
                ((OrdersViewHolder) viewHolder).mOrdersClickListener = mOrdersClickListener;
                break;
            case VIEW_TYPES.Footer:
                // This one layout holds both the progress wheel and the retry panel.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);
                viewHolder = new ProgressViewHolder(view);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof OrdersViewHolder) {
                // Positions at or past the list size leave the row as it is.
                if (position <= mOrders.getOrders().size() - 1) {
                    String number = mOrders.getOrders().get(position).getNumber();
                    String payment_type = mOrders.getOrders().get(position).getPayType();
                    String payment_state = mOrders.getOrders().get(position).getPaymentState();
                    String createdOn = mOrders.getOrders().get(position).getCreatedAt();
                    String total = mOrders.getOrders().get(position).getTotal().toString();

                    String currencySymbol = "";
                    Order order = mOrders.getOrders().get(position);
                    // When the two symbol fields match, the hex field is decoded into a character,
                    // e.g. "41" parses to 65 and becomes "A".
                    if (order.getSymbol().equals(order.getCurrencySymbol())) {
                        try {
                            // The cast keeps only the low 16 bits. A null or non-hex value throws
                            // here and falls through to the catch below.
                            currencySymbol = String.valueOf(Character.toChars((char) Integer.parseInt(mOrders.getOrders().get(position).getHexSymbol(), 16)));
                        } catch (Exception e) {
                            CrashReportManager.logException(1, TAG, "Currency Symbol Encode", e);
                            Crashlytics.logException(new Throwable(TAG + " Currency Symbol Encode" + "\n" + e.toString()));
                            // Fallback order: the string symbol first, then the plain currency
                            // symbol if that is null or empty.
                            currencySymbol = mOrders.getOrders().get(position).getStrCurrencySymbol();
                            if (currencySymbol == null || TextUtils.isEmpty(currencySymbol)) {
                                currencySymbol = mOrders.getOrders().get(position).getCurrencySymbol();
                            }
                        }
                    } else {
                        currencySymbol = order.getCurrencySymbol();
                    }

                    // Expects timestamps such as 2000-01-31T10:15:30.000+0530. A parse failure
                    // jumps to the outer catch before any text is set, and that catch clears the
                    // row's text.
                    SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    SimpleDateFormat toFormat = new SimpleDateFormat("dd MMM yyyy");
                    // The example timestamp becomes "31 Jan 2000"; the date is formatted in the
                    // device's time zone and locale.
                    String created_ = toFormat.format(fromFormat.parse(createdOn));

                    ((OrdersViewHolder) holder).mOrderNumber.setText("Order number: " + number);
                    ((OrdersViewHolder) holder).mPaymentType.setText("Payment type: " + payment_type);
                    ((OrdersViewHolder) holder).mPaymentState.setText("Payment state: " + payment_state);
                    ((OrdersViewHolder) holder).mCreated.setText("Created on: " + created_);
                    ((OrdersViewHolder) holder).mTotal.setText("Order total: " + currencySymbol + " " + total);
                }
            } else if (holder instanceof ProgressViewHolder) {
                // Overwrites the footer fields, so the footer methods always act on the last bound
                // footer.
                retryButtonRippleView = ((ProgressViewHolder) holder).retryButtonRippleView;
                mNoInternetBottom = ((ProgressViewHolder) holder).mNoInterNetLL;
                // Each bind hides the retry panel, so a freshly bound footer shows only the wheel.
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = ((ProgressViewHolder) holder).progressWheelBottomLL;
                mProgressWheelBottom = ((ProgressViewHolder) holder).progressWheelBottom;
                // A new spinner drawable is made on each bind.
                MaterialProgressDrawable progress = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
                mProgressWheelBottom.setImageDrawable(progress);

                // The retry ripple is handled by the adapter's own onComplete, not by a holder.
                retryButtonRippleView.setOnRippleCompleteListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any bind failure, such as a bad date or a null field, blanks the row so a recycled
            // view keeps no stale text.
            if (holder instanceof OrdersViewHolder) {
                ((OrdersViewHolder) holder).mOrderNumber.setText("");
                ((OrdersViewHolder) holder).mPaymentType.setText("");
                ((OrdersViewHolder) holder).mPaymentState.setText("");
                ((OrdersViewHolder) holder).mCreated.setText("");
                ((OrdersViewHolder) holder).mTotal.setText("");
            }
            // The whole order list is serialized to JSON and attached to both crash reports.
            Gson gson = new Gson();
            CrashReportManager.logException(1, TAG, gson.toJson(mOrders).toString(), e);
            Crashlytics.logException(new Throwable(TAG + " " + gson.toJson(mOrders) + "\n" + e.toString()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Since getItemCount adds at most one, this matches only the single footer position.
        if (position >= mOrders.getOrders().size()) {
            return VIEW_TYPES.Footer;
        }
        return VIEW_TYPES.Normal;

    }

    public static class OrdersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RippleView.OnRippleCompleteListener {

        public TextView mOrderNumber;
        public TextView mPaymentType;
        public TextView mPaymentState;
        public TextView mCreated, mTotal;

        RippleView rippleView;
        OrdersClickListener mOrdersClickListener;

        public OrdersViewHolder(View itemView) {
            super(itemView);
            mOrderNumber = itemView.findViewById(R.id.txtOrderNumber);
            mPaymentType = itemView.findViewById(R.id.txtPaymentType);
            mPaymentState = itemView.findViewById(R.id.txtPaymentState);
            mCreated = itemView.findViewById(R.id.txtCreated);
            mTotal = itemView.findViewById(R.id.txtTotal);
            rippleView = itemView.findViewById(R.id.rippleView);

            // Both the ripple's completion and a plain click on the item view report to the
            // listener with the holder's position.
            rippleView.setOnRippleCompleteListener(this);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Relies on onCreateViewHolder having set the listener; a holder built elsewhere would
            // throw here.
            mOrdersClickListener.onOrdersClicked(v, getPosition());
        }

        @Override
        public void onComplete(RippleView rippleView) {
            mOrdersClickListener.onOrdersClicked(rippleView, getPosition());
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public MaterialProgressBar progressWheelBottom;
        public LinearLayout progressWheelBottomLL, mNoInterNetLL;
        public RippleView retryButtonRippleView;
        public ProgressViewHolder(View v) {
            super(v);
            progressWheelBottomLL = v.findViewById(R.id.progressWheelLL);
            progressWheelBottom = v.findViewById(R.id.progressWheel);
            // The wheel's colour is set once, when the holder is created.
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
            retryButtonRippleView = v.findViewById(R.id.retry_button_ripple_container);
            mNoInterNetLL = v.findViewById(R.id.noInternetLL);
        }
    }

    public void hideProgress() {
        // Returns quietly until a footer has been bound.
        if (null == mProgressWheelBottomLL || null == mNoInternetBottom) {
            return;
        }

        // Clears earlier fades, then queues the wheel fading out and the retry panel fading in.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
    }

    public void showProgress() {
        if (null == mProgressWheelBottomLL || null == mNoInternetBottom) {
            return;
        }

        mAnimationSet.reset();

        // The retry panel gets a fade-out only if it is currently visible.
        if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
        }

        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
    }

    public void lastPage() {
        mAllPageShown = true;
        // Notifying before the null check removes the footer row even if it was never bound.
        notifyDataSetChanged();
        if (null == mProgressWheelBottomLL || null == mNoInternetBottom) {
            return;
        }

        if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
        }

        // Without a reset, these fades are added to whatever the set already holds.
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
    }

    @Override
    public int getItemCount() {
        if (!mAllPageShown) {
            // The extra position is the footer row.
            return mOrders.getOrders().size() + 1;
        } else {
            return mOrders.getOrders().size();
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the retry container's id is handled; completions from any other ripple are ignored.
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                mOrdersClickListener.onRetryButtonClickedBottom();
                break;
        }
    }

    /**
     * onRetryButtonClickedBottom comes from the footer's retry ripple; onOrdersClicked gets the
     * tapped view and the adapter position of its row.
     */
    public interface OrdersClickListener {
        void onRetryButtonClickedBottom();

        void onOrdersClicked(View v, int position);
    }
}
