/*
 * Shows a paged list of return orders in a RecyclerView, drawing each order as either a completed
 * or a pending row, plus an optional last row that holds a loading wheel and a retry control.
 * getItemViewType picks the row kind from the order's completed flag, or from the position just
 * past the list. onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it,
 * calling setProductImages to add one child view per line item. Clicks on products, Save, Help,
 * bank details and retry all go to the single ReturnsClickListener given at construction. The
 * footer's views are kept in adapter fields when the footer holder is created, so showProgress and
 * hideProgress do nothing until that row has been built.
 */
package com.synera.android.ui.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.OrderReturns.DesignerOrder;
import com.synera.android.models.OrderReturns.LineItem;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is also the ripple listener for the footer's retry control, which is why it
 * implements OnRippleCompleteListener and handles that control in onComplete.
 */
public class ReturnsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {
    private static final String TAG = PendingReturnsAdapter.class.getSimpleName();
    /**
     * Holders and the footer retry call the listener this adapter received.
     */
    private ReturnsClickListener mReturnsClickListener;
    /**
     * The orders shown, one row each, in list order; row positions map straight to indexes here,
     * and the footer, when present, sits at index size().
     */
    private List<DesignerOrder> mDesignerOrdersList = new ArrayList<>();
    String strSymbol;
    Integer returnId;
    Boolean bankDetailsPresent = false;
    /**
     * Starts true, so a footer row is counted from the first layout; onNoMorePages is the only
     * place that clears it, and nothing sets it back to true.
     */
    private boolean mMorePages = true;
    /**
     * These footer views, and the progress bar and ripple below, are filled in only by the FOOTER
     * branch of onCreateViewHolder, so they stay null until a footer row has been created;
     * showProgress and hideProgress check for that.
     */
    LinearLayout mProgressWheelBottomLL, mNoInternetBottom;
    MaterialProgressBar mProgressWheelBottom;
    RippleView retryButtonRippleView;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; the three
     * values must stay distinct or two row kinds would share holders.
     */
    private final int FOOTER = 2;
    private final int ITEM_COMPLETED = 0;
    private final int ITEM_PENDING = 1;
    /**
     * This is held per adapter instance, as passed to its constructor.
     */
    private Boolean mIsFrmHelpCenter = false;
    /**
     * One set is reused by showProgress and hideProgress, each of which resets it before adding
     * its fade animations.
     */
    private AnimationSet mAnimationSet;


    /**
     * Delegates with isFrmHelpCenter false, so completed rows show their read-only tracking
     * details when both values are present.
     */
    public ReturnsAdapter(List<DesignerOrder> designerOrdersList, ReturnsClickListener listener) {

        this(designerOrdersList, listener, false);

    }

    /**
     * The list reference is stored as given, not copied, so later changes the caller makes to it
     * show up here once RecyclerView is told about them.
     */
    public ReturnsAdapter(List<DesignerOrder> designerOrdersList, ReturnsClickListener listener, Boolean isFrmHelpCenter) {

        mReturnsClickListener = listener;
        mDesignerOrdersList = designerOrdersList;
        mIsFrmHelpCenter = isFrmHelpCenter;
        // Passing false means each animation added later keeps its own interpolator instead of
        // sharing one set by the AnimationSet.
        mAnimationSet = new AnimationSet(false);

    }

    /**
     * Receives every user action from the rows; positions passed in come from getAdapterPosition
     * at click time, so they index mDesignerOrdersList directly.
     */
    public interface ReturnsClickListener {
        /**
         * Sent only from a pending row's Save button, with the trimmed texts of its courier and
         * tracking fields, the fixed amount "Default", the adapter's bankDetailsPresent flag, and
         * the order's return designer order id turned into a string.
         */
        void onSaveButtonClicked(int position, String courierCompany, String trackingNumber, String amount, Boolean bankDetailsPresent,String returnDesignerOrderId);

        void onHelpButtonClicked(int position, String courierCompany, String trackingNumber, String amount);

        /**
         * Sent from the products ripple of both completed and pending rows, with the ripple view
         * itself as the view argument.
         */
        void onProductsClicked(View view, int position);

        /**
         * Called with the order's return id turned into a string, from a pending row's bank
         * details button.
         */
        void onAddBankDetailsButtonClicked(String returnId);

        /**
         * Called from onComplete when the footer's retry ripple finishes.
         */
        void onRetryButtonClicked();
    }

    /**
     * Both order row kinds inflate the same item layout; they differ only in the holder class,
     * which decides which views get listeners and how binding fills them.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder rViewHolder;

        // getItemViewType returns only ITEM_COMPLETED, ITEM_PENDING or FOOTER, so the default
        // branch is a fallback that builds a completed holder.
        switch (viewType) {

            // Completed rows get no Save, Help or bank details click handling; their holder hides
            // those buttons.
            case ITEM_COMPLETED: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_return_information, parent, false);
                rViewHolder = new CompletedProductViewHolder(view);
                break;
            }

            // Pending rows get click listeners on Save, Help and bank details through
            // PendingProductViewHolder.onClick.
            case ITEM_PENDING: {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_return_information, parent, false);
                rViewHolder = new PendingProductViewHolder(view);
                break;
            }

            // The footer's views are stored in adapter fields rather than only in the holder, so
            // showProgress, hideProgress and binding can reach them; if more than one footer
            // holder is created, the fields point to the latest one.
            case FOOTER: {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);

                mNoInternetBottom = (LinearLayout) view.findViewById(R.id.noInternetLL);
                // The no-internet block starts hidden, so a new footer shows only the progress
                // wheel until hideProgress fades it in.
                mNoInternetBottom.setVisibility(View.GONE);

                mProgressWheelBottomLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);

                mProgressWheelBottom = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
                // The wheel gets a drawable built against its container; onBindViewHolder and
                // showProgress swap in a fresh one each time.
                MaterialProgressDrawable materialProgress = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
                mProgressWheelBottom.setImageDrawable(materialProgress);

                retryButtonRippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
                // Retry taps come back to this adapter's onComplete, which passes them on to the
                // listener.
                retryButtonRippleView.setOnRippleCompleteListener(this);

                rViewHolder = new ProgressViewHolder(view);
                break;
            }
            default: {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_return_information, parent, false);
                rViewHolder = new CompletedProductViewHolder(view);
                break;

            }

        }

        return rViewHolder;

    }

    /**
     * Called when a ripple this adapter listens to finishes; only the retry container id is
     * handled, and any other id is ignored.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {

            case R.id.retry_button_ripple_container: {

                mReturnsClickListener.onRetryButtonClicked();

                break;
            }

        }
    }

    /**
     * Each holder kind is filled differently. Because RecyclerView reuses holders, every branch
     * sets both the shown and the hidden state of the views it touches, so nothing from a
     * previously bound order carries over.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PendingProductViewHolder) {

            // Any exception while binding a pending row is caught, printed, logged and reported,
            // leaving that row partly filled instead of crashing the list.
            try {

                DesignerOrder designerOrder = mDesignerOrdersList.get(position);
                // An order id that is null or only blank space hides the label; otherwise it reads
                // "Order Number : " followed by the id.
                if (designerOrder.getOrderId() != null && !designerOrder.getOrderId().trim().isEmpty()) {

                    ((PendingProductViewHolder) holder).mOrderIdTextView.setVisibility(View.VISIBLE);
                    ((PendingProductViewHolder) holder).mOrderIdTextView.setText("Order Number : " + mDesignerOrdersList.get(position).getOrderId());

                } else {

                    ((PendingProductViewHolder) holder).mOrderIdTextView.setVisibility(View.GONE);
                }

                // A blank or missing state shows the fixed text "Waiting for Approval" rather than
                // hiding the view, unlike completed rows.
                if (designerOrder.getReturnState() != null && !designerOrder.getReturnState().trim().isEmpty()) {

                    ((PendingProductViewHolder) holder).mshowErrorInfo.setText(designerOrder.getReturnState());

                } else {
                    ((PendingProductViewHolder) holder).mshowErrorInfo.setText("Waiting for Approval");

                }


                // Three cases, checked in order: bank info required; tracking details still to be
                // filled in; neither. Only the second case shows Save and makes the tracking
                // fields editable.
                if (designerOrder.getRequireBankInfo() != null && designerOrder.getRequireBankInfo()) {

                    ((PendingProductViewHolder) holder).mAddBankDetailsButton.setVisibility(View.VISIBLE);

                    // Saved tracking is shown read-only only when both company and number are
                    // non-blank; if either is missing, the shipping label and both edit texts are
                    // hidden.
                    if (designerOrder.getReturnTrackingCompany() != null && !designerOrder.getReturnTrackingCompany().trim().isEmpty()
                            && designerOrder.getReturnTrackingNumber() != null && !designerOrder.getReturnTrackingNumber().trim().isEmpty()) {

                        ((PendingProductViewHolder) holder).mShippingDetailsTextView.setVisibility(View.VISIBLE);
                        ((PendingProductViewHolder) holder).mCourierCompanyEditText.setVisibility(View.VISIBLE);
                        ((PendingProductViewHolder) holder).mTrackingNumberEditText.setVisibility(View.VISIBLE);
                        ((PendingProductViewHolder) holder).mCourierCompanyTextInput.setVisibility(View.VISIBLE);
                        ((PendingProductViewHolder) holder).mTrackingNumberTextInput.setVisibility(View.VISIBLE);
                        ((PendingProductViewHolder) holder).mCourierCompanyEditText.setText(designerOrder.getReturnTrackingCompany());
                        ((PendingProductViewHolder) holder).mTrackingNumberEditText.setText(designerOrder.getReturnTrackingNumber());
                        ((PendingProductViewHolder) holder).mCourierCompanyEditText.setEnabled(false);
                        ((PendingProductViewHolder) holder).mTrackingNumberEditText.setEnabled(false);

                    } else {

                        ((PendingProductViewHolder) holder).mShippingDetailsTextView.setVisibility(View.GONE);
                        ((PendingProductViewHolder) holder).mCourierCompanyEditText.setVisibility(View.GONE);
                        ((PendingProductViewHolder) holder).mTrackingNumberEditText.setVisibility(View.GONE);

                    }
                    ((PendingProductViewHolder) holder).mSaveInformationButton.setVisibility(View.GONE);


                } else if (designerOrder.getFillTrackingDetails() != null && designerOrder.getFillTrackingDetails()) {

                    ((PendingProductViewHolder) holder).mShippingDetailsTextView.setVisibility(View.VISIBLE);
                    ((PendingProductViewHolder) holder).mCourierCompanyTextInput.setVisibility(View.VISIBLE);
                    ((PendingProductViewHolder) holder).mTrackingNumberTextInput.setVisibility(View.VISIBLE);
                    ((PendingProductViewHolder) holder).mCourierCompanyEditText.setVisibility(View.VISIBLE);
                    ((PendingProductViewHolder) holder).mTrackingNumberEditText.setVisibility(View.VISIBLE);


                    // When the order has both saved values, the editable fields start filled with
                    // them. Otherwise they are cleared, so a reused holder never shows text typed
                    // for another order.
                    if (designerOrder.getReturnTrackingCompany() != null && !designerOrder.getReturnTrackingCompany().trim().isEmpty()
                            && designerOrder.getReturnTrackingNumber() != null && !designerOrder.getReturnTrackingNumber().trim().isEmpty()) {

                        ((PendingProductViewHolder) holder).mCourierCompanyEditText.setText(designerOrder.getReturnTrackingCompany());
                        ((PendingProductViewHolder) holder).mTrackingNumberEditText.setText(designerOrder.getReturnTrackingNumber());

                    } else{

                        ((PendingProductViewHolder) holder).mCourierCompanyEditText.setText("");
                        ((PendingProductViewHolder) holder).mTrackingNumberEditText.setText("");

                    }

                    ((PendingProductViewHolder) holder).mCourierCompanyEditText.setEnabled(true);
                    ((PendingProductViewHolder) holder).mTrackingNumberEditText.setEnabled(true);
                    ((PendingProductViewHolder) holder).mSaveInformationButton.setVisibility(View.VISIBLE);

                } else {

                    ((PendingProductViewHolder) holder).mAddBankDetailsButton.setVisibility(View.GONE);

                    // In this last case the bank button is hidden, and tracking is shown read-only
                    // when both values are non-blank; otherwise the label, both input layouts and
                    // both edit texts are hidden.
                    if (designerOrder.getReturnTrackingCompany() != null && !designerOrder.getReturnTrackingCompany().trim().isEmpty()
                            && designerOrder.getReturnTrackingNumber() != null && !designerOrder.getReturnTrackingNumber().trim().isEmpty()) {
                        ((PendingProductViewHolder) holder).mShippingDetailsTextView.setVisibility(View.VISIBLE);
                        ((PendingProductViewHolder) holder).mCourierCompanyEditText.setVisibility(View.VISIBLE);
                        ((PendingProductViewHolder) holder).mTrackingNumberEditText.setVisibility(View.VISIBLE);
                        ((PendingProductViewHolder) holder).mCourierCompanyTextInput.setVisibility(View.VISIBLE);
                        ((PendingProductViewHolder) holder).mTrackingNumberTextInput.setVisibility(View.VISIBLE);
                        ((PendingProductViewHolder) holder).mCourierCompanyEditText.setText(designerOrder.getReturnTrackingCompany());
                        ((PendingProductViewHolder) holder).mTrackingNumberEditText.setText(designerOrder.getReturnTrackingNumber());
                        ((PendingProductViewHolder) holder).mCourierCompanyEditText.setEnabled(false);
                        ((PendingProductViewHolder) holder).mTrackingNumberEditText.setEnabled(false);

                    } else {

                        ((PendingProductViewHolder) holder).mShippingDetailsTextView.setVisibility(View.GONE);
                        ((PendingProductViewHolder) holder).mCourierCompanyTextInput.setVisibility(View.GONE);
                        ((PendingProductViewHolder) holder).mTrackingNumberTextInput.setVisibility(View.GONE);
                        ((PendingProductViewHolder) holder).mCourierCompanyEditText.setVisibility(View.GONE);
                        ((PendingProductViewHolder) holder).mTrackingNumberEditText.setVisibility(View.GONE);

                    }

                    ((PendingProductViewHolder) holder).mSaveInformationButton.setVisibility(View.GONE);

                }

                // Adds one child view per line item under the row's images container; an order
                // with no line items ends up with an empty container.
                setProductImages(holder, designerOrder.getLineItems().size(), position);


                // Sets the bank details button from the same require-bank-info test used at the
                // top of the cases, so its final state follows that flag alone.
                if (designerOrder.getRequireBankInfo() != null && designerOrder.getRequireBankInfo()) {
                    ((PendingProductViewHolder) holder).mAddBankDetailsButton.setVisibility(View.VISIBLE);
                } else {
                    ((PendingProductViewHolder) holder).mAddBankDetailsButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // The exception goes to the stack trace, the debug logger and the crash report
                // manager, each with this tag.
                e.printStackTrace();
                Logger.d("debuglogging", TAG + " : onBindViewHolder() : exception : " + e.toString());
                CrashReportManager.logException(TAG + " : onBindViewHolder() : exception\n" + e.toString());
            }
        } else if (holder instanceof CompletedProductViewHolder) {

            // Binding a completed row has the same catch, log and report handling as a pending
            // row.
            try {

                DesignerOrder designerOrder = mDesignerOrdersList.get(position);

                // The order id is also written to the debug log before the label is filled.
                if (designerOrder.getOrderId() != null && !designerOrder.getOrderId().trim().isEmpty()) {

                    Logger.d("debuglogging", TAG + " : onBindViewHolder() : order id : " + mDesignerOrdersList.get(position).getOrderId());
                    ((CompletedProductViewHolder) holder).mOrderIdTextView.setVisibility(View.VISIBLE);
                    ((CompletedProductViewHolder) holder).mOrderIdTextView.setText("Order Number : " + mDesignerOrdersList.get(position).getOrderId());

                } else {
                    ((CompletedProductViewHolder) holder).mOrderIdTextView.setVisibility(View.GONE);
                }

                // For completed rows a blank or missing state hides the text view instead of
                // showing a default message.
                if (designerOrder.getReturnState() != null && !designerOrder.getReturnState().trim().isEmpty()) {

                    ((CompletedProductViewHolder) holder).mshowErrorInfo.setVisibility(View.VISIBLE);

                    ((CompletedProductViewHolder) holder).mshowErrorInfo.setText(mDesignerOrdersList.get(position).getReturnState());
                } else {

                    ((CompletedProductViewHolder) holder).mshowErrorInfo.setVisibility(View.GONE);
                }

                // Read-only tracking details are shown only when both values are non-blank and the
                // adapter was not built with isFrmHelpCenter true. For example, a help-center
                // adapter hides them even for an order with both values set.
                if (designerOrder.getReturnTrackingCompany() != null && !designerOrder.getReturnTrackingCompany().trim().isEmpty()
                        && designerOrder.getReturnTrackingNumber() != null && !designerOrder.getReturnTrackingNumber().trim().isEmpty()
                        && !mIsFrmHelpCenter) {

                    ((CompletedProductViewHolder) holder).mShippingDetailsTextView.setVisibility(View.VISIBLE);
                    ((CompletedProductViewHolder) holder).mCourierCompanyTextInput.setVisibility(View.VISIBLE);
                    ((CompletedProductViewHolder) holder).mCourierCompanyEditText.setVisibility(View.VISIBLE);
                    ((CompletedProductViewHolder) holder).mCourierCompanyEditText.setText(designerOrder.getReturnTrackingCompany());
                    ((CompletedProductViewHolder) holder).mCourierCompanyEditText.setEnabled(false);
                    ((CompletedProductViewHolder) holder).mTrackingNumberTextInput.setVisibility(View.VISIBLE);
                    ((CompletedProductViewHolder) holder).mTrackingNumberEditText.setVisibility(View.VISIBLE);
                    ((CompletedProductViewHolder) holder).mTrackingNumberEditText.setText(designerOrder.getReturnTrackingNumber());
                    ((CompletedProductViewHolder) holder).mTrackingNumberEditText.setEnabled(false);

                } else {
                    ((CompletedProductViewHolder) holder).mShippingDetailsTextView.setVisibility(View.GONE);
                    ((CompletedProductViewHolder) holder).mCourierCompanyTextInput.setVisibility(View.GONE);
                    ((CompletedProductViewHolder) holder).mCourierCompanyEditText.setVisibility(View.GONE);
                    ((CompletedProductViewHolder) holder).mTrackingNumberTextInput.setVisibility(View.GONE);
                    ((CompletedProductViewHolder) holder).mTrackingNumberEditText.setVisibility(View.GONE);
                }

                ((CompletedProductViewHolder) holder).mSaveInformationButton.setVisibility(View.GONE);

                // Completed rows get the longer product layout with quantity, discount and net
                // price; see setProductImages.
                setProductImages(holder, designerOrder.getLineItems().size(), position);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d("debuglogging", TAG + " : onBindViewHolder() : exception : " + e.toString());
                CrashReportManager.logException(TAG + " : onBindViewHolder() : exception\n" + e.toString());
            }
        } else if (holder instanceof ProgressViewHolder) {
            // The footer row reuses the adapter-level wheel fields set in onCreateViewHolder and
            // only swaps in a fresh progress drawable.
            MaterialProgressDrawable materialProgress = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(materialProgress);
        }
    }

    private void setLineItemVariants(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Rebuilds the product strip for one order. size must equal the number of that order's line
     * items, since each index up to size - 1 is read from the list. Pending rows show name and
     * price only; completed rows also show quantity, discount and net price.
     */
    private void setProductImages(RecyclerView.ViewHolder holder, int size, int position) {

        if (holder instanceof PendingProductViewHolder) {

            LinearLayout imagesLL = ((PendingProductViewHolder) holder).mImagesLL;
            // Clearing first is needed because the holder may be reused; without it, products from
            // the previously bound order would stay in front of the new ones.
            imagesLL.removeAllViews();
            for (int i = 0; i < size; i++) {
                View view = LayoutInflater.from(imagesLL.getContext()).inflate(R.layout.hsv_item_order_image, imagesLL, false);
                WrapContentDraweeView productImageView = (WrapContentDraweeView) view.findViewById(R.id.productImageView);
                TextView txtProductName = (TextView) view.findViewById(R.id.txtProductName);
                TextView txtProductPrice = (TextView) view.findViewById(R.id.txtProductPrice);


                // Title and price come from the line item as stored; a null title or price is
                // passed on to the views as it is.
                LineItem lineItem = mDesignerOrdersList.get(position).getLineItems().get(i);
                String title = lineItem.getTitle();
                String price = lineItem.getPrice();


                // The image URL is read through getImageUrl, which returns an empty string if the
                // lookup throws instead of letting the exception reach this loop.
                String prodImage = getImageUrl(position, i);
                String strSymbol = lineItem.getCurrencySymbol();
                // The final symbol is whatever Utils.getCurrencySymbol returns for the line item's
                // hex symbol and plain symbol. A price "100" with symbol "$" would read "$ 100".
                strSymbol = Utils.getCurrencySymbol(lineItem.getHexSymbol(), strSymbol, null);

                // The URL is written to the Crashlytics log so a later crash report carries the
                // image address that was being loaded.
                Crashlytics.log(TAG + " " + Utils.addHttpSchemeIfMissing(prodImage));

                txtProductName.setText(title);
                txtProductPrice.setText(strSymbol + " " + price);

                // addHttpSchemeIfMissing is applied before parsing, so a stored address without a
                // scheme still gives a usable Uri.
                Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(prodImage));

                productImageView.setCallingClass(TAG);
                productImageView.setImageURI(uri);

                imagesLL.addView(view);
            }


        } else if (holder instanceof CompletedProductViewHolder) {

            // Same clear-and-rebuild as the pending case, but each product view also fills its
            // quantity, discount and net price rows.
            LinearLayout imagesLL = ((CompletedProductViewHolder) holder).mImagesLL;
            imagesLL.removeAllViews();
            for (int i = 0; i < size; i++) {
                View view = LayoutInflater.from(imagesLL.getContext()).inflate(R.layout.hsv_item_order_image, imagesLL, false);
                WrapContentDraweeView productImageView = (WrapContentDraweeView) view.findViewById(R.id.productImageView);
                TextView txtProductName = (TextView) view.findViewById(R.id.txtProductName);
                TextView txtProductPrice = (TextView) view.findViewById(R.id.txtProductPrice);
                TextView txtDiscount = (TextView) view.findViewById(R.id.txtDiscount);
                TextView txtQuantity = (TextView) view.findViewById(R.id.txtQuantity);
                TextView txtNetPrice = (TextView) view.findViewById(R.id.txtNetPrice);

                RelativeLayout quantity_relative_layout = (RelativeLayout) view.findViewById(R.id.quantity_rl);
                RelativeLayout discount_relative_layout = (RelativeLayout) view.findViewById(R.id.discount_rl);
                RelativeLayout netprice_relative_layout = (RelativeLayout) view.findViewById(R.id.net_price_rl);

                // The currency symbol resolved below is used for the price, net price and discount
                // text alike.
                LineItem lineItem = mDesignerOrdersList.get(position).getLineItems().get(i);
                String title = lineItem.getTitle();
                String price = lineItem.getPrice();

                Integer quantity = lineItem.getQuantity();
                String netPrice = lineItem.getNetPrice();
                String discount = lineItem.getDiscount();
                // A null discount becomes "0", so the discount row always has a value and is
                // always made visible below.
                if (discount == null)
                    discount = "0";

                String prodImage = getImageUrl(position, i);
                String strSymbol = lineItem.getCurrencySymbol();
                strSymbol = Utils.getCurrencySymbol(lineItem.getHexSymbol(), strSymbol, null);

                Crashlytics.log(TAG + " " + Utils.addHttpSchemeIfMissing(prodImage));

                txtProductName.setText(title);
                txtProductPrice.setText(strSymbol + " " + price);

                // A null quantity hides the quantity row; otherwise the Integer is turned into
                // text, so 2 becomes "2".
                if (quantity != null) {
                    quantity_relative_layout.setVisibility(View.VISIBLE);
                    txtQuantity.setText(quantity + "");
                } else {

                    quantity_relative_layout.setVisibility(View.GONE);
                }

                // The net price row is hidden when the value is null or only blank space;
                // otherwise it reads symbol, space, value.
                if (netPrice != null && !netPrice.trim().isEmpty()) {

                    netprice_relative_layout.setVisibility(View.VISIBLE);
                    txtNetPrice.setText(strSymbol + " " + netPrice);

                } else {

                    netprice_relative_layout.setVisibility(View.GONE);

                }

                // With the null discount turned into "0" above, this row reads, for example, "$ 0"
                // when no discount was sent.
                discount_relative_layout.setVisibility(View.VISIBLE);
                txtDiscount.setText(strSymbol + " " + discount);

                // The image is loaded the same way as in the pending branch, with the calling
                // class set to this adapter's tag.
                Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(prodImage));

                productImageView.setCallingClass(TAG);
                productImageView.setImageURI(uri);

                imagesLL.addView(view);

            }

        }
    }

    /**
     * Looks up the small image of one line item. A null sizes object or an index out of range
     * lands in the catch, is reported, and gives back the empty string it started with.
     */
    private String getImageUrl(int position, int index) {
        String prodImage = "";
        try {
            prodImage = mDesignerOrdersList.get(position).getLineItems().get(index).getSizes().getSmallM();
        } catch (Exception e) {
            CrashReportManager.logException(TAG + " : getImageUrl() : Error in pending returns image\n" + e.toString());
        }
        return prodImage;
    }

    /**
     * Only changes the value getItemCount uses; the footer row goes away the next time
     * RecyclerView asks for the count, such as after the caller notifies the adapter.
     */
    public void onNoMorePages() {
        mMorePages = false;
    }

    /**
     * Does nothing if no footer holder has been created yet. Otherwise it resets the shared set
     * and adds a fade-in of the no-internet block and a fade-out of the progress container, both
     * built by AnimationUtil.
     */
    public void hideProgress() {
        if ((mProgressWheelBottomLL != null) && (mNoInternetBottom != null)) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }
    }

    /**
     * Also needs the footer views to exist. It swaps in a fresh progress drawable, adds a fade-in
     * of the wheel's container, and adds a fade-out of the no-internet block only when that block
     * is visible at the time of the call.
     */
    public void showProgress() {
        if ((mProgressWheelBottomLL != null) && (mNoInternetBottom != null)) {
            mAnimationSet.reset();
            MaterialProgressDrawable materialProgress = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(materialProgress);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer while more pages may follow
        if (mMorePages == true) {
            // With 3 orders and more pages expected, this gives 4, and position 3 becomes the
            // footer in getItemViewType.
            return mDesignerOrdersList.size() + 1;
        } else
            return mDesignerOrdersList.size();
    }

    /**
     * Decides the row kind by position. The footer check must come first, because position size()
     * has no order behind it and reading the list there would throw.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == mDesignerOrdersList.size()) {

            return FOOTER;

        } else if (mDesignerOrdersList.get(position).getCompletedReturn()) {

            // Orders flagged as completed get the completed holder; every other order gets the
            // pending holder.
            return ITEM_COMPLETED;

        } else return ITEM_PENDING;
    }

    /**
     * Looks up the footer's wheel container, retry ripple and progress bar from the item view;
     * binding and showProgress work through the adapter's own fields instead.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout progressWheelBottomLL;
        public RippleView retryButtonRippleView;
        public MaterialProgressBar progressWheelBottom;

        public ProgressViewHolder(View itemView) {
            super(itemView);

            progressWheelBottomLL = (LinearLayout) itemView.findViewById(R.id.progressWheelLL);

            progressWheelBottom = (MaterialProgressBar) itemView.findViewById(R.id.progressWheel);
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);

            retryButtonRippleView = (RippleView) itemView.findViewById(R.id.retry_button_ripple_container);
        }
    }

    /**
     * Holder for completed orders. It wires only the products ripple; Save, Help and bank details
     * are hidden at creation and get no click handling.
     */
    class CompletedProductViewHolder extends RecyclerView.ViewHolder {

        public TextView mTxtTitle;
        public TextView mTxtDesigner;
        public TextView mTxtQuantity;
        public TextView mTxtTotal;
        public WrapContentDraweeView mImgProduct;
        public TextView mOrderIdTextView;
        public LinearLayout mImagesLL;
        public TextView mDetailsTextView;
        public TextView mAddons;
        public LinearLayout mLineItemAddonsLL, mVariantsLL;
        public RippleView mProductsRippleView;
        public Button mHelpButton, mSaveInformationButton;
        public RadioGroup mChoiceRadioGroup;
        public RadioButton mRefundRadioButton, mReplacementRadioButton, mCouponRadioButton;
        public TextView mshowErrorInfo, mShippingDetailsTextView;
        public EditText mCourierCompanyEditText, mTrackingNumberEditText;
        public Button mAddBankDetailsButton;
        public TextInputLayout mCourierCompanyTextInput, mTrackingNumberTextInput;
        public TextView mCurrentPriceTextView;


        /**
         * Finds the views of the shared order layout. The radio buttons and single-product views
         * are looked up but not filled in by onBindViewHolder.
         */
        public CompletedProductViewHolder(View view) {
            super(view);
            mOrderIdTextView = (TextView) view.findViewById(R.id.order_id_textview);
            mImagesLL = (LinearLayout) view.findViewById(R.id.imagesLL);

            mProductsRippleView = (RippleView) view.findViewById(R.id.products_rippleview);
            // The position is read when the ripple finishes, not when the holder is created, so it
            // follows the row's current place in the adapter.
            mProductsRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    mReturnsClickListener.onProductsClicked(rippleView, getAdapterPosition());
                }
            });

            mshowErrorInfo = (TextView) view.findViewById(R.id.showErrorInfo);

            mShippingDetailsTextView = (TextView) view.findViewById(R.id.shipping_details_textview);

            mCourierCompanyTextInput = (TextInputLayout) view.findViewById(R.id.courierCompanyTextInput);
            mTrackingNumberTextInput = (TextInputLayout) view.findViewById(R.id.trackingNumberTextInput);

            mCourierCompanyEditText = (EditText) view.findViewById(R.id.courierCompanyEditText);
            mTrackingNumberEditText = (EditText) view.findViewById(R.id.trackingNumberEditText);

            mSaveInformationButton = (Button)view.findViewById(R.id.saveInformationButton);
            mHelpButton = (Button)view.findViewById(R.id.helpButton);
            mAddBankDetailsButton = (Button) view.findViewById(R.id.add_bank_details_button);
            // The bank details button starts hidden and, for completed rows, onBindViewHolder
            // never shows it.
            mAddBankDetailsButton.setVisibility(View.GONE);

            mChoiceRadioGroup = (RadioGroup) view.findViewById(R.id.choiceRadioGroup);

            mRefundRadioButton = (RadioButton) view.findViewById(R.id.refundRadioButton);
            mReplacementRadioButton = (RadioButton) view.findViewById(R.id.replacementRadioButton);
            mCouponRadioButton = (RadioButton) view.findViewById(R.id.couponRadioButton);

            // Save and Help stay hidden for completed rows; onBindViewHolder hides Save again on
            // each bind.
            mSaveInformationButton.setVisibility(View.GONE);
            mHelpButton.setVisibility(View.GONE);



            mTxtTitle = (TextView) view.findViewById(R.id.txtTitle);
            mTxtDesigner = (TextView) view.findViewById(R.id.txtDesigner);
            mCurrentPriceTextView = (TextView) view.findViewById(R.id.currentPriceTextView);
            mTxtQuantity = (TextView) view.findViewById(R.id.txtQuantity);
            mTxtTotal = (TextView) view.findViewById(R.id.txtTotal);
            mImgProduct = (WrapContentDraweeView) view.findViewById(R.id.imgProduct);
            mAddons = (TextView) view.findViewById(R.id.txtAddons);
            mLineItemAddonsLL = (LinearLayout) view.findViewById(R.id.lineItemAddonsLL);
            mVariantsLL = (LinearLayout) view.findViewById(R.id.variantsLL);
        }
    }


    /**
     * Holder for pending orders. It acts as the click listener for its Save, Help and bank details
     * buttons and sends each action to the adapter's listener in onClick.
     */
    class PendingProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout mImagesLL;
        public RippleView mrippleView;
        public TextView mOrderIdTextView;
        public TextView mTxtTitle;
        public TextView mTxtDesigner;
        public TextView mTxtQuantity;
        public TextView mTxtTotal;
        public WrapContentDraweeView mImgProduct;
        public TextView mAddons;
        public EditText mCourierCompanyEditText, mTrackingNumberEditText;
        public LinearLayout mVariantsLL, mLineItemAddonsLL;
        public Button mSaveInformationButton;
        public Button mHelpButton;
        public TextView mshowErrorInfo, mShippingDetailsTextView;
        public Button mAddBankDetailsButton;
        public TextInputLayout mCourierCompanyTextInput, mTrackingNumberTextInput;
        public TextView mCurrentPriceTextView;
        public RadioGroup mChoiceRadioGroup;
        public RadioButton mRefundRadioButton, mReplacementRadioButton, mCouponRadioButton;


        /**
         * Registers this holder as the click listener before the other views are looked up, so a
         * tap on any of the three buttons reaches onClick.
         */
        public PendingProductViewHolder(View view) {

            super(view);
            mOrderIdTextView = (TextView) view.findViewById(R.id.order_id_textview);


            mCourierCompanyTextInput = (TextInputLayout) view.findViewById(R.id.courierCompanyTextInput);
            mTrackingNumberTextInput = (TextInputLayout) view.findViewById(R.id.trackingNumberTextInput);
            mCourierCompanyEditText = (EditText) view.findViewById(R.id.courierCompanyEditText);
            mTrackingNumberEditText = (EditText) view.findViewById(R.id.trackingNumberEditText);

            mSaveInformationButton = (Button)view.findViewById(R.id.saveInformationButton);
            mSaveInformationButton.setOnClickListener(this);

            mHelpButton = (Button)view.findViewById(R.id.helpButton);
            mHelpButton.setOnClickListener(this);

            mAddBankDetailsButton = (Button) view.findViewById(R.id.add_bank_details_button);
            mAddBankDetailsButton.setOnClickListener(this);
            mChoiceRadioGroup = (RadioGroup) view.findViewById(R.id.choiceRadioGroup);

            mRefundRadioButton = (RadioButton) view.findViewById(R.id.refundRadioButton);
            mReplacementRadioButton = (RadioButton) view.findViewById(R.id.replacementRadioButton);
            mCouponRadioButton = (RadioButton) view.findViewById(R.id.couponRadioButton);


            mImagesLL = (LinearLayout) view.findViewById(R.id.imagesLL);
            mrippleView = (RippleView) view.findViewById(R.id.products_rippleview);

            mTxtTitle = (TextView) view.findViewById(R.id.txtTitle);
            mTxtDesigner = (TextView) view.findViewById(R.id.txtDesigner);
            mCurrentPriceTextView = (TextView) view.findViewById(R.id.currentPriceTextView);
            mTxtQuantity = (TextView) view.findViewById(R.id.txtQuantity);
            mTxtTotal = (TextView) view.findViewById(R.id.txtTotal);
            mImgProduct = (WrapContentDraweeView) view.findViewById(R.id.imgProduct);
            mAddons = (TextView) view.findViewById(R.id.txtAddons);
            mLineItemAddonsLL = (LinearLayout) view.findViewById(R.id.lineItemAddonsLL);
            mVariantsLL = (LinearLayout) view.findViewById(R.id.variantsLL);
            mShippingDetailsTextView = (TextView) view.findViewById(R.id.shipping_details_textview);


            // The products ripple reports its own view and the holder's current adapter position,
            // as in the completed holder.
            mrippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    mReturnsClickListener.onProductsClicked(rippleView, getAdapterPosition());
                }
            });

            mshowErrorInfo = (TextView) view.findViewById(R.id.showErrorInfo);

        }

        /**
         * Reads the row's position and both tracking fields on every click, then dispatches on the
         * clicked view's id. The field texts are trimmed, so input of only spaces becomes an empty
         * string.
         */
        @Override
        public void onClick(View view) {

            int position = getAdapterPosition();
            String courierCompany = mCourierCompanyEditText.getText().toString().trim();
            String trackingNumber = mTrackingNumberEditText.getText().toString().trim();
            // The amount is always the fixed text "Default"; no view in this row supplies a value
            // for it.
            String amount = "Default";

            switch (view.getId()) {

                case R.id.saveInformationButton: {
                    // bankDetailsPresent is set to false when the adapter is created and is not
                    // reassigned anywhere in this class, so that is the value passed here.
                    mReturnsClickListener.onSaveButtonClicked(position, courierCompany, trackingNumber, amount, bankDetailsPresent,String.valueOf(mDesignerOrdersList.get(position).getReturnDesignerOrderId()));
                    break;
                }
                case R.id.helpButton: {

                    mReturnsClickListener.onHelpButtonClicked(position, courierCompany, trackingNumber, amount);
                    break;
                }
                case R.id.add_bank_details_button: {
                    // The bank details action sends only the order's return id, not the tracking
                    // texts read above.
                    String returnId = String.valueOf(mDesignerOrdersList.get(position).getReturnId());
                    mReturnsClickListener.onAddBankDetailsButtonClicked(returnId);
                    break;
                }

            }

        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        Button mTicketButton;

        public FooterViewHolder(View itemView) {
            super(itemView);

            mTicketButton = (Button) itemView.findViewById(R.id.ticket_create_button);

        }
    }

}
