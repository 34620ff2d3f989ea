/*
 * Binds one delivered order to a RecyclerView list with three kinds of row. A header shows the
 * order state, courier, tracking number, date and charges; each design gets a row with its image,
 * price, add-ons and variants; a footer holds a rate-the-app control. Item count is the design
 * count plus two, and getItemViewType, onBindViewHolder and the design helpers all share one
 * position mapping, where adapter position p (1 <= p <= n) reads design p - 1. The constructor
 * resolves the currency symbol once for the design rows, while setupHeader resolves it again for
 * itself. Holders forward ripple taps to the two listeners given to the constructor, and a
 * per-line-item JSON object decides which design rows show a return button.
 */
package com.synera.android.ui.adapters;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are laid out as header at 0, designs at 1..n and footer at n+1; for 3 designs that is 5
 * items with the footer at position 4.
 */
public class DeliveredOrderNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source of every row; getDesigns() is read on each count, type and bind call, so it must not
     * be null.
     */
    OrderNotifications mOrderNotifications;
    private static final String TAG = DeliveredOrderNotificationAdapter.class.getSimpleName();
    /**
     * Held per adapter, so holders call the listeners this adapter was constructed with.
     */
    private OrderDesignClickListener mOrderDesignClickListener;
    private RateButtonClickListener mRateButtonClickListener;
    /**
     * Currency symbol used by design rows, set once in the constructor and reused for every price,
     * add-on and total line.
     */
    String strSymbol;
    /**
     * Maps each design's line item id to a boolean; true shows the return button on that row.
     */
    private JSONObject mLineItemIdsJson;

    /**
     * Stores the data and listeners, then resolves the currency symbol before any row is bound.
     */
    public DeliveredOrderNotificationAdapter(OrderNotifications orderNotifications,
                                             OrderDesignClickListener orderDesignClickListener,
                                             RateButtonClickListener rateButtonClickListener,
                                             JSONObject lineItemIdsJson) {

        mOrderNotifications = orderNotifications;
        mOrderDesignClickListener = orderDesignClickListener;
        mRateButtonClickListener = rateButtonClickListener;
        mLineItemIdsJson = lineItemIdsJson;
        try {
            // Reads the hex code as a base-16 number and turns it into a one-character string, so
            // "24" becomes 36 and then "$". The cast to char keeps only the low 16 bits, so codes
            // above FFFF do not map to their full code point. A null or non-hex code makes
            // parseInt throw and lands in the catch.
            strSymbol = String.valueOf(Character.toChars((char) Integer.parseInt(mOrderNotifications.getHexCode(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "Currency Symbol Encode", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            // Fallback order is the string symbol when it is non-empty, otherwise the plain
            // currency symbol, which may itself be null.
            if (mOrderNotifications.getStrCurrencySymbol() != null && !TextUtils.isEmpty(mOrderNotifications.getStrCurrencySymbol())) {
                strSymbol = mOrderNotifications.getStrCurrencySymbol();
            } else {
                strSymbol = mOrderNotifications.getCurrencySymbol();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The returned holder class must match what onBindViewHolder casts to for that position,
        // so this switch and getItemViewType must agree.
        RecyclerView.ViewHolder viewHolder = null;

        // Values match VIEW_TYPES.HEADER, VIEW_TYPES.NORMAL and VIEW_TYPES.FOOTER
        switch (viewType) {
            case 0:
                View headerView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_item_order_information_header, viewGroup, false);
                viewHolder = new HeaderViewHolder(headerView);
                break;

            case 1:
                View designView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_item_track_orders_delivered, viewGroup, false);
                viewHolder = new DesignViewHolder(designView);
                break;

            case 2:
                View footerView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_item_order_delivered_footer, viewGroup, false);
                viewHolder = new FooterViewHolder(footerView);
                break;

            default:
                // set normal view by default
                View defaultView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_item_track_orders_delivered, viewGroup, false);
                viewHolder = new DesignViewHolder(defaultView);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header and only position size + 1 is the footer; every position
        // between them is a design.
        if (position == 0)
            return VIEW_TYPES.HEADER;
        else if (position == mOrderNotifications.getDesigns().size() + 1)
            return VIEW_TYPES.FOOTER;

        return VIEW_TYPES.NORMAL;
    }

    @Override
    public int getItemCount() {
        // The two extra slots are the header and footer, so an order with no designs still shows
        // both, with the footer at position 1.
        return mOrderNotifications.getDesigns().size() + 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is bound apart from the design rows because it reads order-level fields only.
        if (position == 0) {
            setupHeader(holder);
            return;
        }

        // The footer has nothing to bind; its rate control is wired once in FooterViewHolder's
        // constructor.
        if (position == mOrderNotifications.getDesigns().size() + 1) {
            return;
        }
        // Any failure in a design row is reported to Crashlytics and swallowed, so one bad design
        // does not stop the rest of the list from binding.
        try {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Runs before setupTextFields; if it throws, the catch below skips setupTextFields and
            // none of this row's text fields are filled.
            initializeLayoutParams(holder, layoutParams, position);

            setupTextFields(holder, position);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    /**
     * Takes the adapter position, converts it to a design index, fills the row's text and image,
     * then hands back to the add-on and variant helpers with the adapter position again.
     */
    private void setupTextFields(RecyclerView.ViewHolder holder, int position) {

        // From here on position is the design index, so adapter position 2 reads design 1.
        position = position - 1;

        String title = "";
        if(mOrderNotifications.getDesigns().get(position).getDesignTitle()!=null){
            title = mOrderNotifications.getDesigns().get(position).getDesignTitle();
        }
        String designer = "";
        if(mOrderNotifications.getDesigns().get(position).getDesignerName()!=null){
            designer = mOrderNotifications.getDesigns().get(position).getDesignerName();
        }
        String quantity = "";
        if(String.valueOf(mOrderNotifications.getDesigns().get(position).getQuantity())!=null){
            quantity = String.valueOf(mOrderNotifications.getDesigns().get(position).getQuantity());
        }
        String subTotal = "";
        if(String.valueOf(mOrderNotifications.getDesigns().get(position).getPrice())!=null){
            subTotal = String.valueOf(mOrderNotifications.getDesigns().get(position).getPrice());
        }
        String total = "";
        if( mOrderNotifications.getTotalPrice()!=null){
            total = String.valueOf(mOrderNotifications.getTotalPrice());
        }



        // A scheme is added before parsing so that image values stored without one still give a
        // usable Uri.
        Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(mOrderNotifications.getDesigns().get(position).getDesignImage()));
        ((DesignViewHolder) holder).mProductImage.getContext();
        ((DesignViewHolder) holder).mProductImage.setCallingClass(TAG);
        ((DesignViewHolder) holder).mProductImage.setImageURI(uri);

        // Title and designer are hidden when empty, which includes a null value because it was
        // turned into "" above.
        if (!title.equalsIgnoreCase("")) {

            ((DesignViewHolder) holder).mTitle.setVisibility(View.VISIBLE);
            ((DesignViewHolder) holder).mTitle.setText(title);
        } else {

            ((DesignViewHolder) holder).mTitle.setVisibility(View.GONE);
        }

        if (!designer.equalsIgnoreCase("")) {
            ((DesignViewHolder) holder).mDesigner.setVisibility(View.VISIBLE);
            ((DesignViewHolder) holder).mDesigner.setText("By " + designer);
        } else {
            ((DesignViewHolder) holder).mDesigner.setVisibility(View.GONE);
        }

        // Quantity and price are shown as "Quantity: 2" and "Price: <symbol> 499.0"; the price is
        // the design's own price, unlike the order-wide amount below.
        if (!quantity.equalsIgnoreCase("")) {
            ((DesignViewHolder) holder).mQuantity.setText("Quantity: " + quantity);
        } else {
            ((DesignViewHolder) holder).mQuantity.setVisibility(View.GONE);
        }

        if (!subTotal.equalsIgnoreCase("")) {
            ((DesignViewHolder) holder).mSubTotal.setText("Price: "+strSymbol+" " + subTotal);
        } else {
            ((DesignViewHolder) holder).mSubTotal.setVisibility(View.GONE);
        }

        // Passes position + 1 because setLineItemAddons subtracts one itself; passing the design
        // index here would read the previous design.
        setLineItemAddons(holder, position + 1);

        if (!total.equalsIgnoreCase("")) {
            ((DesignViewHolder) holder).mTotal.setVisibility(View.VISIBLE);
            ((DesignViewHolder) holder).mTotal.setText("Amount: "+strSymbol+" " + total);
        } else {
            ((DesignViewHolder) holder).mTotal.setVisibility(View.GONE);
        }

        // A design without variants hides the variant container instead of calling the helper,
        // whose lookup would otherwise fail on the null.
        if (mOrderNotifications.getDesigns().get(position).getDesignVariants()!=null){
            setLineItemVariants(holder, position + 1);
        } else {
            ((DesignViewHolder) holder).mVariantLL.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the adapter position and reads design position - 1; getDesignAddOns() must not
     * return null, since size() is called on it outside any local try.
     */
    private void setLineItemAddons(RecyclerView.ViewHolder holder, int position) {
        List<DesignAddOn> designAddOns = mOrderNotifications.getDesigns().get(position - 1).getDesignAddOns();
        int size = designAddOns.size();
        // With no add-ons both the "Add-ons" label and its container are hidden together.
        if (size > 0) {
            LinearLayout linearLayout = ((DesignViewHolder) holder).mLineItemAddonLL;
            ((DesignViewHolder) holder).mAddons.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.VISIBLE);
            // Clearing first is needed because holders are recycled; without it a reused row would
            // keep the previous design's add-on lines.
            linearLayout.removeAllViews();
            for (int index = 0; index < size; index++) {
                String name = designAddOns.get(index).getName();
                String snapShotPrice = designAddOns.get(index).getSnapshotPrice();
                TextView textView = new TextView(linearLayout.getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                textView.setLayoutParams(layoutParams);
                // Each add-on becomes one TextView with its name on the first line and symbol plus
                // snapshot price on the second, 5dp below the one before.
                textView.setText(name + ": \n" + strSymbol+" " + snapShotPrice);
                linearLayout.addView(textView);
            }
        } else {
            DesignViewHolder designViewHolder = ((DesignViewHolder) holder);
            designViewHolder.mAddons.setVisibility(View.GONE);
            designViewHolder.mLineItemAddonLL.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the adapter position like setLineItemAddons; unlike that method it catches its own
     * errors, hiding the variant container and reporting to Crashlytics.
     */
    private void setLineItemVariants(RecyclerView.ViewHolder holder, int position) {
        try {
            // A missing option type list throws here and ends in the catch, so the row simply
            // shows no variants.
            List<OptionTypeValue> optionTypeValues = mOrderNotifications.getDesigns().get(position - 1).getDesignVariants().getOptionTypeValues();

            int size = optionTypeValues.size();
            if (size > 0) {
                LinearLayout linearLayout = ((DesignViewHolder) holder).mVariantLL;
                linearLayout.setVisibility(View.VISIBLE);

                // Old variant lines are removed for the same recycling reason as the add-on list.
                linearLayout.removeAllViews();
                for (int index = 0; index < size; index++) {
                    String name = optionTypeValues.get(index).getPName();
                    // Each line reads "<option type>: <value name>", for example "Size: M".
                    String Type = optionTypeValues.get(index).getOptionType();
                    TextView textView = new TextView(linearLayout.getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // To keep a beautiful margin between views
                    layoutParams.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                    textView.setLayoutParams(layoutParams);
                    textView.setText(Type + ": " + name);
                    linearLayout.addView(textView);
                }
            } else {
                ((DesignViewHolder) holder).mVariantLL.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ((DesignViewHolder) holder).mVariantLL.setVisibility(View.GONE);

            // The original exception is only included as text inside a new Throwable, so its stack
            // trace is not what gets reported.
            Crashlytics.logException(new Throwable(TAG + " Variant issue\n" + e.toString()));
        }
    }

    /**
     * Takes the adapter position and fresh layout params from onBindViewHolder; getBoolean throws
     * JSONException when the line item id is missing or its value is not a boolean, and the caller
     * catches it.
     */
    private void initializeLayoutParams(RecyclerView.ViewHolder holder, RelativeLayout.LayoutParams layoutParams, int position) throws JSONException {
        // A lookup of true makes the return button visible and keeps the title clear of it.
        if (mLineItemIdsJson.getBoolean(mOrderNotifications.getDesigns().get(position - 1).getLineItemId())) {
            ((DesignViewHolder) holder).mReturnButtonRippleView.setVisibility(View.VISIBLE);
            // Reserves 70dp on the title's right edge while the return button is visible; without
            // the button the title spans the full width.
            layoutParams.setMargins(0, 0, DensityUtils.getPxFromDp(70), 0);
        } else {
            ((DesignViewHolder) holder).mReturnButtonRippleView.setVisibility(View.GONE);
            layoutParams.setMargins(0, 0, 0, 0);
        }
        ((DesignViewHolder) holder).mTitle.setLayoutParams(layoutParams);
        ((DesignViewHolder) holder).mTitle.setPadding(DensityUtils.getPxFromDp(10), DensityUtils.getPxFromDp(10), DensityUtils.getPxFromDp(10), DensityUtils.getPxFromDp(10));

    }

    /**
     * Reads order-level fields into the header's eight text views, each hidden when its value is
     * empty; any error is caught and logged with the whole order serialized by Gson.
     */
    private void setupHeader(RecyclerView.ViewHolder holder) {

        try {

            String symbol;
            // Uses the same hex decoding and fallback as the constructor but keeps the result
            // local, so the header does not depend on strSymbol.
            try {
                symbol = String.valueOf(Character.toChars((char) Integer.parseInt(mOrderNotifications.getHexCode(), 16)));
            } catch (Exception e) {
                CrashReportManager.logException(1, TAG, "Currency Symbol Encode", e);
                Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
                symbol = mOrderNotifications.getStrCurrencySymbol();
                if (symbol == null || TextUtils.isEmpty(symbol)) {
                    symbol = mOrderNotifications.getCurrencySymbol();
                }
            }

            TextView state = ((HeaderViewHolder) holder).mState;
            TextView courier = ((HeaderViewHolder) holder).mCourier;
            TextView trackingNumber = ((HeaderViewHolder) holder).mTrackingNumber;
            TextView orderDate = ((HeaderViewHolder) holder).mOrderDate;
            TextView discount = ((HeaderViewHolder) holder).mDiscount;
            TextView shipping = ((HeaderViewHolder) holder).mShipping;
            TextView cod = ((HeaderViewHolder) holder).mCod;
            TextView total = ((HeaderViewHolder) holder).mTotal;

            // Null status, courier and tracking values become "" so they fall into the hidden
            // branch below.
            String strState = mOrderNotifications.getStatus()!=null ? mOrderNotifications.getStatus() : "";
            String strCourier = mOrderNotifications.getTrackingPartner()!=null ? mOrderNotifications.getTrackingPartner() : "";
            String strTracking = mOrderNotifications.getTrackingNumber()!=null ? mOrderNotifications.getTrackingNumber() : "";

            // The order date is turned into text and later cut at the first space, so only the
            // part before it is shown.
            String mOrderDateText = String.valueOf(mOrderNotifications.getOrderDate())!=null ? String.valueOf(mOrderNotifications.getOrderDate()) : "";
            String strDiscount = "";
            // Discount, shipping and COD are hidden when null or exactly "0.0" ignoring case; only
            // that text counts as zero, so "0" or "0.00" would still be shown.
            if (mOrderNotifications.getDiscount()!=null){
                strDiscount = (!mOrderNotifications.getDiscount().equalsIgnoreCase("0.0")) ? mOrderNotifications.getDiscount().toString() : "";
            }
            String strShippingCharges = "";

            strShippingCharges = ((mOrderNotifications.getShipping() != null) && !mOrderNotifications.getShipping().equalsIgnoreCase("0.0")) ? mOrderNotifications
                                .getShipping().toString() : "";

            String strCodCharges = "";
            strCodCharges = ((mOrderNotifications.getCod() != null) && !mOrderNotifications.getCod().equalsIgnoreCase("0.0")) ? mOrderNotifications
                                .getCod().toString() : "";
            String strTotalCharges = mOrderNotifications.getTotalPrice() != null ? mOrderNotifications.getTotalPrice().toString() : "";


            if (!strState.equalsIgnoreCase("")) {
                state.setText("State: " + strState);
            } else {
                state.setVisibility(View.GONE);
            }

            if (!strCourier.equalsIgnoreCase("")) {
                courier.setText("Courier company: " + strCourier);
            } else {
                courier.setVisibility(View.GONE);
            }

            if (!strTracking.equalsIgnoreCase("")) {
                trackingNumber.setText("Tracking number: " + strTracking);
            } else {
                trackingNumber.setVisibility(View.GONE);
            }

            // Splitting an empty string gives one empty element, so dateSplit[0] is safe, but the
            // empty case is hidden anyway.
            String[] dateSplit = mOrderDateText.split(" ");
            if (!mOrderDateText.equalsIgnoreCase("")) {
                orderDate.setText("Order date: " + dateSplit[0]);
            } else {
                orderDate.setVisibility(View.GONE);
            }

            if (!strDiscount.equalsIgnoreCase("")) {
                discount.setText("Discounts: "+symbol+" " + strDiscount);
            } else {
                discount.setVisibility(View.GONE);
            }

            if (!strShippingCharges.equalsIgnoreCase("")) {
                shipping.setText("Shipping charges: "+symbol+" " + strShippingCharges);
            } else {
                shipping.setVisibility(View.GONE);
            }

            if (!strCodCharges.equalsIgnoreCase("")) {
                cod.setText("COD charges: "+symbol+" " + strCodCharges);
            } else {
                cod.setVisibility(View.GONE);
            }

            if (!strTotalCharges.equalsIgnoreCase("")) {
                total.setText("Total: "+symbol+" " + strTotalCharges);
            } else {
                total.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Serializes the whole order into the report so the failing data can be seen alongside
            // the error.
            Crashlytics.logException(new Throwable(TAG + " " + new Gson().toJson(mOrderNotifications) + "\n" + e.toString()));
        }

    }

    /**
     * Footer row whose only behaviour is passing the rate-the-app tap to RateButtonClickListener.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {

        RippleView mRateTheAppRippleView;

        public FooterViewHolder(View itemView) {
            super(itemView);

            mRateTheAppRippleView = (RippleView) itemView.findViewById(R.id.rateTheAppRippleView);
            mRateTheAppRippleView.setOnRippleCompleteListener(this);

        }

        @Override
        public void onComplete(RippleView rippleView) {
            // Runs when the ripple animation finishes rather than on touch, so the callback comes
            // after the visual feedback.
            mRateButtonClickListener.onRateTheAppButtonClicked();
        }
    }

    /**
     * Holds the header's text views; a tap on the copy-tracking ripple is passed to
     * OrderDesignClickListener.onHeaderClicked.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {

        TextView mOrderSummary, mState, mCourier, mTrackingNumber, mOrderDate, mShipping, mCod, mTotal, mDiscount;
        RippleView mCopyTraclinkgNumberRippleview;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            mOrderSummary = (TextView) itemView.findViewById(R.id.orderSummary);
            mState = (TextView) itemView.findViewById(R.id.txtState);
            mCourier = (TextView) itemView.findViewById(R.id.txtCourier);
            mTrackingNumber = (TextView) itemView.findViewById(R.id.txtTrackingNumber);
            // The order date is shown in the view with id txtItemTotal, so layout changes must
            // keep that id for the date.
            mOrderDate = (TextView) itemView.findViewById(R.id.txtItemTotal);
            mDiscount = (TextView) itemView.findViewById(R.id.discountTextView);
            mShipping = (TextView) itemView.findViewById(R.id.txtShipping);
            mCod = (TextView) itemView.findViewById(R.id.txtCod);
            mTotal = (TextView) itemView.findViewById(R.id.txtTotal);

            mCopyTraclinkgNumberRippleview = (RippleView) itemView.findViewById(R.id.copyTrackingNumberRippleView);
            // The copy ripple is optional in the layout, so the listener is attached only when the
            // view exists.
            if (mCopyTraclinkgNumberRippleview != null)
                mCopyTraclinkgNumberRippleview.setOnRippleCompleteListener(this);
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // The header click carries no position; the listener decides what to do with the whole
            // order.
            mOrderDesignClickListener.onHeaderClicked();
        }
    }

    /**
     * Design row holder; each ripple is looked up by id and may be absent, and all of them report
     * to one onComplete that routes by view id.
     */
    class DesignViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {

        TextView mTitle, mDesigner, mQuantity, mSubTotal, mTotal, mAddons;
        WrapContentDraweeView mProductImage;
        RippleView mRippleView, mRateButtonRippleView, mReturnButtonRippleView;
        RippleView mContentRippleView;
        LinearLayout mVariantLL, mLineItemAddonLL;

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
            mContentRippleView = (RippleView) itemView.findViewById(R.id.contentRippleView);
            mRateButtonRippleView = (RippleView) itemView.findViewById(R.id.rateButtonRippleView);
            mReturnButtonRippleView = (RippleView) itemView.findViewById(R.id.returnButtonRippleView);

            // Each ripple gets this holder as listener only if the layout contains it, which
            // prevents a NullPointerException on layouts without that view.
            if (mRippleView != null)
                mRippleView.setOnRippleCompleteListener(this);

            if (mContentRippleView != null)
                mContentRippleView.setOnRippleCompleteListener(this);

            if (mRateButtonRippleView != null)
                mRateButtonRippleView.setOnRippleCompleteListener(this);

            if (mReturnButtonRippleView != null)
                mReturnButtonRippleView.setOnRippleCompleteListener(this);

        }

        @Override
        public void onComplete(RippleView rippleView) {

            // The row ripple and the content ripple both open the design; the rate and return
            // ripples go to RateButtonClickListener.
            switch (rippleView.getId()) {
                case R.id.rippleView:
                    // getPosition() is the adapter position, which includes the header, so the
                    // first design arrives as 1, not 0.
                    mOrderDesignClickListener.onOrderDesignClicked(getPosition());
                    break;

                case R.id.contentRippleView:
                    mOrderDesignClickListener.onOrderDesignClicked(getPosition());
                    break;

                case R.id.rateButtonRippleView:
                    // Rate and return clicks also pass the adapter position, so the listener must
                    // subtract one to index getDesigns().
                    mRateButtonClickListener.onRateButtonClicked(getPosition());
                    break;

                case R.id.returnButtonRippleView:
                    mRateButtonClickListener.onReturnButtonClicked(getPosition());
                    break;
            }

        }
    }

    /**
     * Implemented by the host to handle per-design rate and return taps and the footer's
     * rate-the-app tap.
     */
    public interface RateButtonClickListener {
        public void onRateButtonClicked(int position);

        public void onReturnButtonClicked(int position);

        /**
         * Called from the footer only; it takes no position because the footer is not tied to a
         * design.
         */
        public void onRateTheAppButtonClicked();
    }

    /**
     * Row type codes returned by getItemViewType; onCreateViewHolder switches on the literals 0, 1
     * and 2, so changing a value here without changing that switch breaks holder creation.
     */
    static class VIEW_TYPES {
        static int HEADER = 0;
        static int NORMAL = 1;
        static int FOOTER = 2;
    }

}
