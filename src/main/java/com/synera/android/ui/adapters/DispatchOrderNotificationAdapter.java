/*
 * Binds one order notification to a list whose row 0 is a header with the order's state, courier,
 * tracking number, date and charges, and whose later rows each show one design, so row n maps to
 * design n - 1. onBindViewHolder sends row 0 to setupHeader; other rows get their design fields
 * set, then setLineItemAddons and setLineItemVariants fill the holder's linear layouts with one
 * generated TextView per entry. The currency symbol for design rows is written to the shared
 * strSymbol field at the start of each design bind, before the addon rows that read it are built.
 * Taps on the header ripple and on design ripples go to the listener given to the constructor.
 * Exceptions while binding are caught and sent to Crashlytics rather than thrown.
 */
package com.synera.android.ui.adapters;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.interfaces.OrderDesignClickListener;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.ordernotifications.Design;
import com.synera.android.models.ordernotifications.DesignAddOn;
import com.synera.android.models.ordernotifications.OptionTypeValue;
import com.synera.android.models.ordernotifications.OrderNotifications;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

public class DispatchOrderNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Prefixes every Crashlytics message from this adapter and is handed to the product image view
     * as its calling class.
     */
    private static final String TAG = "DispatchOrderNotificationAdapter";
    OrderNotifications mOrderNotifications;
    /**
     * Overwritten on each design bind and then read by setLineItemAddons, so addon prices use the
     * symbol from the current bind; the header computes its own local symbol instead.
     */
    String strSymbol;

    public DispatchOrderNotificationAdapter(OrderNotifications orderInformation, OrderDesignClickListener orderDesignClickListener) {
        mOrderNotifications = orderInformation;
        // The listener is kept per adapter, so holders of each adapter call the listener that
        // was passed to that adapter.
        mOrderDesignClickListener = orderDesignClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Any view type other than HEADER, NORMAL included, gets the design row layout and a
        // DesignViewHolder.
        if (viewType == VIEW_TYPES.HEADER) {
            View orderInformationHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_information_header, parent, false);
            viewHolder = new HeaderViewHolder(orderInformationHeaderView);
        } else if (viewType == VIEW_TYPES.NORMAL) {
            View orderInformationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_track_order_dispatched, parent, false);
            viewHolder = new DesignViewHolder(orderInformationView);
        } else {
            View orderInformationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_track_order_dispatched, parent, false);
            viewHolder = new DesignViewHolder(orderInformationView);
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a design row.
        return position == 0 ? VIEW_TYPES.HEADER : VIEW_TYPES.NORMAL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (position == 0) {
            setupHeader(holder);
        } else {
            try {
                // Computed before the addon rows are built, because setLineItemAddons reads this
                // field rather than taking the symbol as an argument.
                strSymbol = Utils.getCurrencySymbol(mOrderNotifications.getHexCode(), mOrderNotifications.getStrCurrencySymbol(), mOrderNotifications.getCurrencySymbol());

                // Index position - 1 skips the header, so adapter position 1 binds designs[0]. A
                // null title or designer becomes an empty string, which hides that view below.
                String title = mOrderNotifications.getDesigns().get(position - 1).getDesignTitle() != null ? mOrderNotifications.getDesigns().get(position - 1).getDesignTitle() : "";
                String designer = mOrderNotifications.getDesigns().get(position - 1).getDesignerName() != null ? mOrderNotifications.getDesigns().get(position - 1).getDesignerName() : "";
                String quantity = String.valueOf(mOrderNotifications.getDesigns().get(position - 1).getQuantity()) != null ? String.valueOf(mOrderNotifications.getDesigns().get(position - 1).getQuantity()) : "";
                String price = String.valueOf(mOrderNotifications.getDesigns().get(position - 1).getPrice()) != null ? String.valueOf(mOrderNotifications.getDesigns().get(position - 1).getPrice()) : "";
                String total = String.valueOf(mOrderNotifications.getDesigns().get(position - 1).getTotal()) != null ? String.valueOf(mOrderNotifications.getDesigns().get(position - 1).getTotal()) : "";

                ((DesignViewHolder) holder).mProductImage.getContext();
                // The design image string goes through Utils.addHttpSchemeIfMissing before it is
                // parsed into a Uri.
                Uri imageUri = Uri.parse(Utils.addHttpSchemeIfMissing(mOrderNotifications.getDesigns().get(position - 1).getDesignImage()));
                ((DesignViewHolder) holder).mProductImage.setCallingClass(TAG);
                ((DesignViewHolder) holder).mProductImage.setImageURI(imageUri);

                ((DesignViewHolder) holder).mTitle.setVisibility(View.VISIBLE);
                // Title and designer are set visible first because a recycled holder may have
                // hidden them for an earlier design whose value was empty.
                if (!title.equalsIgnoreCase(""))
                    ((DesignViewHolder) holder).mTitle.setText(title);
                else
                    ((DesignViewHolder) holder).mTitle.setVisibility(View.GONE);

                ((DesignViewHolder) holder).mDesigner.setVisibility(View.VISIBLE);
                if (!designer.equalsIgnoreCase(""))
                    ((DesignViewHolder) holder).mDesigner.setText("By " + designer);
                else
                    ((DesignViewHolder) holder).mDesigner.setVisibility(View.GONE);

                if (!quantity.equalsIgnoreCase(""))
                    ((DesignViewHolder) holder).mQuantity.setText("Quantity: " + quantity);
                else
                    ((DesignViewHolder) holder).mQuantity.setVisibility(View.GONE);

                // Price and amount put strSymbol and a space before the number, e.g. symbol S with
                // price 250.0 reads "Price: S 250.0".
                if (!price.equalsIgnoreCase(""))
                    ((DesignViewHolder) holder).mSubTotal.setText("Price: " + strSymbol + " " + price);
                else
                    ((DesignViewHolder) holder).mSubTotal.setVisibility(View.GONE);

                // Takes the design index, not the adapter position.
                setLineItemAddons(holder, position - 1);

                if (!total.equalsIgnoreCase(""))
                    ((DesignViewHolder) holder).mTotal.setText("Amount: " + strSymbol + " " + total);
                else
                    ((DesignViewHolder) holder).mTotal.setVisibility(View.GONE);

                ((DesignViewHolder) holder).mVariantLL.removeAllViews();
                // The variants layout is emptied before the null check, so entries from a design
                // bound earlier on this holder do not stay when this design has no option values.
                if (mOrderNotifications.getDesigns().get(position - 1).getDesignVariants().getOptionTypeValues() != null)
                    setLineItemVariants(holder, position - 1);
            } catch (Exception e) {
                // Any exception, such as an index past the designs list, ends the bind at that
                // step; views set before it keep their new values and later ones keep what the
                // holder showed before.
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        }
    }

    /**
     * Rebuilds the addons for design index position: the addon label and container are shown and
     * filled with one TextView per addon, or both hidden when the list is null or empty.
     */
    private void setLineItemAddons(RecyclerView.ViewHolder holder, int position) {
        List<DesignAddOn> designAddOns = mOrderNotifications.getDesigns().get(position).getDesignAddOns();
        int addonCount = designAddOns != null ? designAddOns.size() : 0;

        if (addonCount > 0) {

            LinearLayout lineItemAddonLL = ((DesignViewHolder) holder).mLineItemAddonLL;
            ((DesignViewHolder) holder).mAddons.setVisibility(View.VISIBLE);
            lineItemAddonLL.setVisibility(View.VISIBLE);
            // Cleared first so addon views from an earlier bind of this recycled holder are not
            // kept next to the new ones.
            lineItemAddonLL.removeAllViews();

            for (int i = 0; i < addonCount; i++) {
                String key = designAddOns.get(i).getName();
                String snapshotPrice = designAddOns.get(i).getSnapshotPrice();

                TextView textView = new TextView(lineItemAddonLL.getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 5 dp top margin, converted to pixels by DensityUtils, separates each entry
                // from the one above.
                layoutParams.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                textView.setLayoutParams(layoutParams);
                // Name and price sit on two lines: name N, symbol S and snapshot price 99 give "N:
                // " then "S 99".
                textView.setText(key + ": \n" + strSymbol + " " + snapshotPrice);

                lineItemAddonLL.addView(textView);

            }
        } else {
            ((DesignViewHolder) holder).mAddons.setVisibility(View.GONE);
            ((DesignViewHolder) holder).mLineItemAddonLL.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one "optionType: pName" TextView per option value of design index position. An empty
     * list hides the layout, and any exception while reading the variants also hides it and is
     * logged here, so it never reaches onBindViewHolder.
     */
    private void setLineItemVariants(RecyclerView.ViewHolder holder, int position) {
        try {
            List<OptionTypeValue> lineItemVariants = mOrderNotifications.getDesigns().get(position).getDesignVariants().getOptionTypeValues();
            int size = lineItemVariants.size();

            if (size > 0) {

                LinearLayout variantsLL = ((DesignViewHolder) holder).mVariantLL;
                variantsLL.setVisibility(View.VISIBLE);
                variantsLL.removeAllViews();

                for (int i = 0; i < size; i++) {
                    String key = lineItemVariants.get(i).getPName();
                    String optionType = lineItemVariants.get(i).getOptionType();

                    TextView textView = new TextView(variantsLL.getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                    textView.setLayoutParams(layoutParams);
                    textView.setText(optionType + ": " + key);

                    variantsLL.addView(textView);

                }
            } else {
                ((DesignViewHolder) holder).mVariantLL.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ((DesignViewHolder) holder).mVariantLL.setVisibility(View.GONE);
            Crashlytics.logException(new Throwable(TAG + " Variant issue\n" + e.toString()));
        }
    }

    /**
     * Fills the header from order-level fields, hiding each text view whose value comes out empty.
     * Any exception is logged together with the whole notification serialized to JSON by Gson.
     */
    private void setupHeader(RecyclerView.ViewHolder holder) {
        try {
            String symbol;
            try {
                // The hex code is parsed in base 16 and turned into a one-character string, e.g.
                // "41" parses to 65 and gives the character with that code. If parsing fails, as
                // on a null or non-hex code, the failure is logged to both crash reporters and the
                // string symbol is used, or the other currency symbol field when that is null or
                // empty.
                symbol = String.valueOf(Character.toChars((char) Integer.parseInt(mOrderNotifications.getHexCode(), 16)));
            } catch (Exception e) {
                CrashReportManager.logException(1, TAG, "Currency Symbol Encode", e);
                Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
                symbol = mOrderNotifications.getStrCurrencySymbol();
                if (symbol == null || TextUtils.isEmpty(symbol)) {
                    symbol = mOrderNotifications.getCurrencySymbol();
                }
            }

            TextView mOrderState = ((HeaderViewHolder) holder).mState;
            TextView mCourierCompany = ((HeaderViewHolder) holder).mCourier;
            TextView mTrackingNumber = ((HeaderViewHolder) holder).mTrackingNumber;
            TextView mOrderDate = ((HeaderViewHolder) holder).mOrderDate;
            TextView mHeaderDiscounts = ((HeaderViewHolder) holder).mDiscount;
            TextView mHeaderShipping = ((HeaderViewHolder) holder).mShipping;
            TextView mHeaderCod = ((HeaderViewHolder) holder).mCod;
            TextView mHeaderTotal = ((HeaderViewHolder) holder).mTotal;

            String state = mOrderNotifications.getStatus() != null ? mOrderNotifications.getStatus() : "";
            String courier = mOrderNotifications.getTrackingPartner() != null ? mOrderNotifications.getTrackingPartner() : "";
            String tracking = mOrderNotifications.getTrackingNumber() != null ? mOrderNotifications.getTrackingNumber() : "";
            String orderDate = String.valueOf(mOrderNotifications.getOrderDate()) != null ? String.valueOf(mOrderNotifications.getOrderDate()) : "";
            // Discount, shipping and COD count as absent when null or exactly "0.0", so those zero
            // charges are hidden; another zero form such as "0" is still shown.
            String discount = mOrderNotifications.getDiscount() != null && !mOrderNotifications.getDiscount().equalsIgnoreCase("0.0") ? mOrderNotifications.getDiscount().toString() : "";
            String shipping = mOrderNotifications.getShipping() != null && !mOrderNotifications.getShipping().equalsIgnoreCase("0.0") ? mOrderNotifications.getShipping().toString() : "";
            String cod = mOrderNotifications.getCod() != null && !mOrderNotifications.getCod().equalsIgnoreCase("0.0") ? mOrderNotifications.getCod().toString() : "";
            // The total is hidden only when null; a zero total is still shown.
            String total = mOrderNotifications.getTotalPrice() != null ? mOrderNotifications.getTotalPrice().toString() : "";


            if (!state.equalsIgnoreCase(""))
                mOrderState.setText("State: " + state);
            else
                mOrderState.setVisibility(View.GONE);

            if (!courier.equalsIgnoreCase(""))
                mCourierCompany.setText("Courier company: " + courier);
            else
                mCourierCompany.setVisibility(View.GONE);

            if (!tracking.equalsIgnoreCase(""))
                mTrackingNumber.setText("Tracking number: " + tracking);
            else
                mTrackingNumber.setVisibility(View.GONE);

            // Only the text before the first space is shown, so a date followed by a time part
            // after a space displays just the date part.
            String[] result = orderDate.split(" ");

            if (!orderDate.equalsIgnoreCase(""))
                mOrderDate.setText("Order date: " + result[0]);
            else
                mOrderDate.setVisibility(View.GONE);

            // Header amounts use the symbol computed at the top of this method rather than
            // strSymbol.
            if (!discount.equalsIgnoreCase(""))
                mHeaderDiscounts.setText("Discounts: " + symbol + " " + discount);
            else
                mHeaderDiscounts.setVisibility(View.GONE);

            if (!shipping.equalsIgnoreCase(""))
                mHeaderShipping.setText("Shipping charges: " + symbol + " " + shipping);
            else
                mHeaderShipping.setVisibility(View.GONE);

            if (!cod.equalsIgnoreCase(""))
                mHeaderCod.setText("COD charges: " + symbol + " " + cod);
            else
                mHeaderCod.setVisibility(View.GONE);

            if (!total.equalsIgnoreCase(""))
                mHeaderTotal.setText("Total: " + symbol + " " + total);
            else
                mHeaderTotal.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " " + new Gson().toJson(mOrderNotifications) + "\n" + e.toString()));
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an order with no designs shows only the header.
        return mOrderNotifications.getDesigns().size() + 1;
    }

    private OrderDesignClickListener mOrderDesignClickListener;

    /**
     * These values are the ones the viewType checks in onCreateViewHolder compare against.
     */
    static class VIEW_TYPES {
        static int HEADER = 0;
        static int NORMAL = 1;
    }

    /**
     * Holds the header row views; the tracking number ripple reports completion to the adapter's
     * listener as onHeaderClicked.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {

        TextView mOrderSummary, mState, mCourier, mTrackingNumber, mOrderDate, mDiscount, mShipping, mCod, mTotal;
        RippleView mCopyTraclinkgNumberRippleview;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            mOrderSummary = (TextView) itemView.findViewById(R.id.orderSummary);
            mState = (TextView) itemView.findViewById(R.id.txtState);
            mCourier = (TextView) itemView.findViewById(R.id.txtCourier);
            mTrackingNumber = (TextView) itemView.findViewById(R.id.txtTrackingNumber);
            mOrderDate = (TextView) itemView.findViewById(R.id.txtItemTotal);
            mDiscount = (TextView) itemView.findViewById(R.id.discountTextView);
            mShipping = (TextView) itemView.findViewById(R.id.txtShipping);
            mCod = (TextView) itemView.findViewById(R.id.txtCod);
            mTotal = (TextView) itemView.findViewById(R.id.txtTotal);
            mCopyTraclinkgNumberRippleview = (RippleView) itemView.findViewById(R.id.copyTrackingNumberRippleView);
            // The ripple may be absent from the layout, so the listener is attached only when the
            // view is found.
            if (mCopyTraclinkgNumberRippleview != null)
                mCopyTraclinkgNumberRippleview.setOnRippleCompleteListener(this);

        }

        @Override
        public void onComplete(RippleView rippleView) {
            mOrderDesignClickListener.onHeaderClicked();
        }

    }

    class DesignViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {

        TextView mTitle, mDesigner, mQuantity, mSubTotal, mTotal, mAddons;
        WrapContentDraweeView mProductImage;
        LinearLayout mLineItemAddonLL;
        LinearLayout mVariantLL;
        RippleView mRippleView;

        public DesignViewHolder(View itemView) {
            super(itemView);

            mTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            mDesigner = (TextView) itemView.findViewById(R.id.txtDesigner);
            mQuantity = (TextView) itemView.findViewById(R.id.txtQuantity);
            mSubTotal = (TextView) itemView.findViewById(R.id.currentPriceTextView);
            mTotal = (TextView) itemView.findViewById(R.id.txtTotal);
            mProductImage = (WrapContentDraweeView) itemView.findViewById(R.id.imgProduct);

            mLineItemAddonLL = (LinearLayout) itemView.findViewById(R.id.lineItemAddonsLL);
            mAddons = (TextView) itemView.findViewById(R.id.txtAddons);

            mVariantLL = (LinearLayout) itemView.findViewById(R.id.variantsLL);

            mRippleView = (RippleView) itemView.findViewById(R.id.rippleView);
            if (mRippleView != null)
                mRippleView.setOnRippleCompleteListener(this);

        }

        @Override
        public void onComplete(RippleView rippleView) {
            // getPosition counts the header row, so the first design reports 1, not 0.
            mOrderDesignClickListener.onOrderDesignClicked(getPosition());
        }
    }
}
