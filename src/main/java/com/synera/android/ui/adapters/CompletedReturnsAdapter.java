/*
 * Adapter for a RecyclerView that lists completed return orders. Each order row shows its order
 * number, return state and read-only courier and tracking fields, plus a strip with one inflated
 * item per line item, each giving name, prices, discount, quantity and image. While more pages may
 * exist, a footer row with a progress wheel and a no-internet retry panel is appended after the
 * orders. The footer's views are stored in adapter fields when it is created, so that showProgress
 * and hideProgress can switch between the wheel and the panel later. Row taps and retry taps go to
 * the CompletedReturnsClickListener, and the caller calls onNoMorePages once paging ends.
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
import com.synera.android.models.OrderReturns.OrderReturns;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

/**
 * The adapter is its own ripple listener so that the footer's retry button reaches onComplete.
 */
public class CompletedReturnsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {
    /**
     * Used as a prefix on every log and crash report and as the calling-class label given to each
     * product image view.
     */
    private static final String TAG = "CompletedReturnsAdapter";
    /**
     * Receives row and retry clicks from this adapter instance.
     */
    private CompletedReturnsClickListener mCompletedReturnsClickListener;
    String strSymbol;
    /**
     * One set shared by showProgress and hideProgress; each call resets it before adding the fades
     * it needs.
     */
    AnimationSet mAnimationSet;
    /**
     * These footer views are null until the footer holder has been inflated, which is why
     * showProgress and hideProgress check for null first. If a later footer holder is created,
     * they point at that newest one.
     */
    RippleView retryButtonRippleView;
    LinearLayout mProgressWheelBottomLL, mNoInternetBottom;
    MaterialProgressBar mProgressWheelBottom;
    /**
     * Stored as the same list reference the caller passed, so the caller's later changes show here
     * after a notify.
     */
    private List<DesignerOrder> mDesignerOrdersList;
    private OrderReturns mOrderReturns;
    /**
     * When true, the return-state label is hidden for every row.
     */
    private Boolean mIsFrmHelpCenter = false;
    /**
     * True until onNoMorePages; while true, getItemCount reserves one extra slot for the footer.
     */
    private boolean mMorePages = true;

    public CompletedReturnsAdapter(List<DesignerOrder> designerOrdersList,
                                   CompletedReturnsClickListener completedReturnsClickListener) {
        mDesignerOrdersList = designerOrdersList;
        mCompletedReturnsClickListener = completedReturnsClickListener;
        // False means each added animation keeps its own interpolator instead of sharing the set's
        // interpolator.
        mAnimationSet = new AnimationSet(false);
    }

    /**
     * Any position past the last order is the footer slot. Example: with 5 orders and more pages,
     * the count is 6 and position 5 gets Footer.
     */
    @Override
    public int getItemViewType(int position) {
        return position >= mDesignerOrdersList.size() ? VIEW_TYPES.Footer : VIEW_TYPES.Normal;
    }

    /**
     * Order rows get a ProductViewHolder. The footer branch also wires the adapter's shared footer
     * fields, so later progress calls act on the view inflated here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case VIEW_TYPES.Normal:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_return_information, parent, false);
                holder = new ProductViewHolder(view);
                break;
            case VIEW_TYPES.Footer:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);
                mNoInternetBottom = view.findViewById(R.id.noInternetLL);
                // The footer starts with the retry panel hidden, so its first appearance shows
                // only the progress wheel.
                mNoInternetBottom.setVisibility(View.GONE);

                mProgressWheelBottomLL = view.findViewById(R.id.progressWheelLL);
                mProgressWheelBottom = view.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
                MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
                mProgressWheelBottom.setImageDrawable(progressDrawable);

                retryButtonRippleView = view.findViewById(R.id.retry_button_ripple_container);
                // Retry taps land in this adapter's onComplete, which forwards them to the click
                // listener.
                retryButtonRippleView.setOnRippleCompleteListener(this);

                holder = new CompletedReturnsAdapter.ProgressViewHolder(view);
                break;
            // Any unknown view type falls back to a normal order row.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_return_information, parent, false);
                holder = new ProductViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the footer's retry ripple is forwarded; any other ripple routed here is ignored.
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            mCompletedReturnsClickListener.onRetryButtonClicked();
        }
    }

    /**
     * The whole bind runs inside a try block. On an exception it is logged and reported, and the
     * row keeps whatever was set before the failure.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof ProductViewHolder) {
                DesignerOrder designerOrder = mDesignerOrdersList.get(position);
                // Each field sets its visibility in both branches because holders are recycled;
                // otherwise a reused row would keep the previous order's label. A null or blank
                // order id hides the label.
                if (designerOrder.getOrderId() != null && !designerOrder.getOrderId().trim().isEmpty()) {
                    Logger.d("debuglogging", TAG + " : onBindViewHolder() : order id : " + mDesignerOrdersList.get(position).getOrderId());
                    ((ProductViewHolder) holder).mOrderIdTextView.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mOrderIdTextView.setText("Order Number : " + mDesignerOrdersList.get(position).getOrderId());
                } else {
                    ((ProductViewHolder) holder).mOrderIdTextView.setVisibility(View.GONE);
                }

                // The return state is shown only when it is non-blank and the adapter is not in
                // help-center mode.
                if (designerOrder.getReturnState() != null && !designerOrder.getReturnState().trim().isEmpty() && !mIsFrmHelpCenter) {
                    ((ProductViewHolder) holder).mshowErrorInfo.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mshowErrorInfo.setText(mDesignerOrdersList.get(position).getReturnState());
                } else {
                    ((ProductViewHolder) holder).mshowErrorInfo.setVisibility(View.GONE);
                }

                // The shipping block appears only when both the company and the tracking number
                // are non-blank. The fields are filled and then disabled, so they display values
                // but cannot be edited.
                if (designerOrder.getReturnTrackingCompany() != null && !designerOrder.getReturnTrackingCompany().trim().isEmpty() &&
                        designerOrder.getReturnTrackingNumber() != null && !designerOrder.getReturnTrackingNumber().trim().isEmpty()) {
                    ((ProductViewHolder) holder).mShippingDetailsTextView.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mCourierCompanyTextInput.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mCourierCompanyEditText.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mCourierCompanyEditText.setText(designerOrder.getReturnTrackingCompany());
                    ((ProductViewHolder) holder).mCourierCompanyEditText.setEnabled(false);

                    ((ProductViewHolder) holder).mTrackingNumberTextInput.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mTrackingNumberEditText.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mTrackingNumberEditText.setText(designerOrder.getReturnTrackingNumber());
                    ((ProductViewHolder) holder).mTrackingNumberEditText.setEnabled(false);
                } else {
                    ((ProductViewHolder) holder).mShippingDetailsTextView.setVisibility(View.GONE);
                    ((ProductViewHolder) holder).mCourierCompanyTextInput.setVisibility(View.GONE);
                    ((ProductViewHolder) holder).mCourierCompanyEditText.setVisibility(View.GONE);
                    ((ProductViewHolder) holder).mTrackingNumberTextInput.setVisibility(View.GONE);
                    ((ProductViewHolder) holder).mTrackingNumberEditText.setVisibility(View.GONE);
                }


                ((ProductViewHolder) holder).mSaveInformationButton.setVisibility(View.GONE);
                // A null line-item list counts as no items, so the recycled row's images are still cleared.
                int numberOfLineItems = designerOrder.getLineItems() == null ? 0 : designerOrder.getLineItems().size();

                setProductImages((ProductViewHolder) holder, numberOfLineItems, position);

            } else if (holder instanceof ProgressViewHolder) {
                // Rebinding the footer gives the wheel a fresh drawable. It acts on the adapter's
                // stored footer views rather than on the holder passed in.
                MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
                mProgressWheelBottom.setImageDrawable(progressDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("debuglogging", TAG + " : onBindViewHolder() : exception : " + e.toString());
            CrashReportManager.logException(TAG + " : onBindViewHolder() : exception\n" + e.toString());
        }
    }

    /**
     * Clears the strip and then inflates one child per line item. Example: an order with 3 line
     * items ends with exactly 3 children, whatever the recycled row held before.
     */
    private void setProductImages(ProductViewHolder holder, int numberOfLineItems, int position) {
        LinearLayout imagesLL = holder.mImagesLL;
        imagesLL.removeAllViews();
        for (int indexOfLineItem = 0; indexOfLineItem < numberOfLineItems; indexOfLineItem++) {
            View view = LayoutInflater.from(imagesLL.getContext()).inflate(R.layout.hsv_item_order_image, imagesLL, false);
            WrapContentDraweeView productImageView = view.findViewById(R.id.productImageView);

            TextView tvProductName = view.findViewById(R.id.txtProductName);
            TextView tvProductPrice = view.findViewById(R.id.txtProductPrice);
            TextView tvDiscount = view.findViewById(R.id.txtDiscount);
            TextView tvQuantity = view.findViewById(R.id.txtQuantity);
            TextView tvNetPrice = view.findViewById(R.id.txtNetPrice);

            RelativeLayout quantityRelativeLayout = view.findViewById(R.id.quantity_rl);
            RelativeLayout discountRelativeLayout = view.findViewById(R.id.discount_rl);
            RelativeLayout netPriceRelativeLayout = view.findViewById(R.id.net_price_rl);


            // Read again from the same order that gave numberOfLineItems. A null list yields a
            // count of 0, so the loop never runs and this line is not reached.
            LineItem lineItem = mDesignerOrdersList.get(position).getLineItems().get(indexOfLineItem);
            String productName = lineItem.getTitle();
            String productBasePrice = lineItem.getPrice();
            Integer productQuantity = lineItem.getQuantity();
            String productNetPrice = lineItem.getNetPrice();
            String productDiscount = lineItem.getDiscount();
            // A missing discount still gets a row and is shown as the currency symbol followed by
            // 0.
            if (productDiscount == null) {
                productDiscount = "0"; //set default productDiscount string
            }


            // getImageUrl returns an empty string when any part of the lookup fails, so this value
            // may be empty.
            String imageUrl = getImageUrl(position, indexOfLineItem);
            String currencySymbol = lineItem.getCurrencySymbol();
            String hexSymbol = lineItem.getHexSymbol();
            // Builds the display symbol from the line item's hex and plain currency values. The
            // result prefixes every price shown for the item.
            String symbol = Utils.getCurrencySymbol(hexSymbol, currencySymbol, null);
            // Records the final image URL as a Crashlytics breadcrumb so that later crash reports
            // carry it.
            Crashlytics.log(TAG + " " + Utils.addHttpSchemeIfMissing(imageUrl));
            tvProductName.setText(productName);
            tvProductPrice.setText(symbol + " " + productBasePrice);

            // A null quantity hides the whole quantity row instead of showing an empty value.
            if (productQuantity != null) {
                quantityRelativeLayout.setVisibility(View.VISIBLE);
                tvQuantity.setText("" + productQuantity);
            } else {
                quantityRelativeLayout.setVisibility(View.GONE);
            }

            // A null or blank net price hides its row. Unlike the discount, it gets no default.
            if (productNetPrice == null || productNetPrice.trim().isEmpty()) {
                netPriceRelativeLayout.setVisibility(View.GONE);
            } else {
                netPriceRelativeLayout.setVisibility(View.VISIBLE);
                tvNetPrice.setText(symbol + " " + productNetPrice);
            }

            // The discount row is shown in every case, since a null discount has already been
            // replaced.
            discountRelativeLayout.setVisibility(View.VISIBLE);
            tvDiscount.setText(symbol + " " + productDiscount);


            // The URL goes through Utils.addHttpSchemeIfMissing before being parsed, the same
            // string that was logged above.
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(imageUrl));
            productImageView.setCallingClass(TAG);
            productImageView.setImageURI(uri);
            imagesLL.addView(view);
        }
    }

    /**
     * Walks order, line item, sizes and the small image entry. Any exception along that chain,
     * such as a null sizes object, is reported and yields an empty string.
     */
    private String getImageUrl(int position, int indexOfLineItem) {
        String imageUrl = "";
        try {
            imageUrl = mDesignerOrdersList.get(position).getLineItems().get(indexOfLineItem).getSizes().getSmallM();
        } catch (Exception e) {
            CrashReportManager.logException(TAG + " : getImageUrl() : Error in completed returns image\n" + e.toString());
        }
        return imageUrl;
    }

    /**
     * Adds one slot for the footer while more pages may exist. Example: 10 orders give 11 items
     * until onNoMorePages, then 10.
     */
    @Override
    public int getItemCount() {
        if (mMorePages)
            return mDesignerOrdersList.size() + 1;
        else
            return mDesignerOrdersList.size();
    }

    /**
     * Only flips the flag and calls no notify method, so the footer row stays on screen until the
     * caller refreshes the adapter.
     */
    public void onNoMorePages() {
        mMorePages = false;
    }

    /**
     * Does nothing before the footer exists. Otherwise it refills the shared set with a fade-in of
     * the retry panel and a fade-out of the wheel, both built by AnimationUtil.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL == null || mNoInternetBottom == null) {
            return;
        }
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
    }

    /**
     * Does nothing before the footer exists. It gives the wheel a fresh drawable and fades the
     * wheel in, and it adds a fade-out for the retry panel only when that panel is currently
     * visible.
     */
    public void showProgress() {
        if (mProgressWheelBottomLL == null || mNoInternetBottom == null) {
            return;
        }
        mAnimationSet.reset();
        MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
        mProgressWheelBottom.setImageDrawable(progressDrawable);
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
        if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
        }
    }

    /**
     * onProductsClicked receives the adapter position of the tapped order row;
     * onRetryButtonClicked comes from the footer's retry ripple.
     */
    public interface CompletedReturnsClickListener {
        void onProductsClicked(int position);

        void onRetryButtonClicked();
    }

    /**
     * Looks up the same footer views that onCreateViewHolder stores in the adapter's fields; the
     * adapter's methods use those fields, not this holder's.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout progressWheelBottomLL;
        public MaterialProgressBar progressWheelBottom;
        public RippleView retryButtonRippleView;

        public ProgressViewHolder(View itemView) {
            super(itemView);

            progressWheelBottomLL = itemView.findViewById(R.id.progressWheelLL);
            progressWheelBottom = itemView.findViewById(R.id.progressWheel);
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
            retryButtonRippleView = itemView.findViewById(R.id.retry_button_ripple_container);
        }
    }

    /**
     * A non-static inner class, so the row's ripple listener can reach the adapter's click
     * listener.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        public TextView mTxtTitle, mTxtDesigner, mCurrentPriceTextView, mTxtQuantity, mTxtTotal, mAddons, mOrderIdTextView;
        public WrapContentDraweeView mImgProduct;

        public LinearLayout mLineItemAddonsLL, mVariantsLL, mImagesLL;

        public RippleView mProductsRippleView;

        public TextView mDetailsTextView, mShippingDetailsTextView, mshowErrorInfo;
        public TextInputLayout mCourierCompanyTextInput, mTrackingNumberTextInput;
        public EditText mCourierCompanyEditText, mTrackingNumberEditText;
        public Button mSaveInformationButton, mHelpButton, mAddBankDetailsButton;
        public RadioGroup mChoiceRadioGroup;
        public RadioButton mRefundRadioButton, mReplacementRadioButton, mCouponRadioButton;

        public ProductViewHolder(View itemView) {
            super(itemView);

            mOrderIdTextView = itemView.findViewById(R.id.order_id_textview);
            mImagesLL = itemView.findViewById(R.id.imagesLL);

            mProductsRippleView = itemView.findViewById(R.id.products_rippleview);
            mProductsRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                @Override
                public void onComplete(RippleView rippleView) {
                    // Passes the holder's current adapter position, which RecyclerView reports as
                    // NO_POSITION (-1) while the row is pending removal.
                    mCompletedReturnsClickListener.onProductsClicked(getAdapterPosition());
                }
            });

            mshowErrorInfo = itemView.findViewById(R.id.showErrorInfo);
            mShippingDetailsTextView = itemView.findViewById(R.id.shipping_details_textview);
            mCourierCompanyTextInput = itemView.findViewById(R.id.courierCompanyTextInput);
            mTrackingNumberTextInput = itemView.findViewById(R.id.trackingNumberTextInput);
            mCourierCompanyEditText = itemView.findViewById(R.id.courierCompanyEditText);
            mTrackingNumberEditText = itemView.findViewById(R.id.trackingNumberEditText);
            mSaveInformationButton = itemView.findViewById(R.id.saveInformationButton);
            mHelpButton = itemView.findViewById(R.id.helpButton);
            mAddBankDetailsButton = itemView.findViewById(R.id.add_bank_details_button);
            // The bank-details, save and help buttons are hidden once at creation, so the row
            // offers no editing actions.
            mAddBankDetailsButton.setVisibility(View.GONE);
            mChoiceRadioGroup = itemView.findViewById(R.id.choiceRadioGroup);
            mRefundRadioButton = itemView.findViewById(R.id.refundRadioButton);
            mReplacementRadioButton = itemView.findViewById(R.id.replacementRadioButton);
            mCouponRadioButton = itemView.findViewById(R.id.couponRadioButton);

            mSaveInformationButton.setVisibility(View.GONE);
            mHelpButton.setVisibility(View.GONE);

            mTxtTitle = itemView.findViewById(R.id.txtTitle);
            mTxtDesigner = itemView.findViewById(R.id.txtDesigner);
            mCurrentPriceTextView = itemView.findViewById(R.id.currentPriceTextView);
            mTxtQuantity = itemView.findViewById(R.id.txtQuantity);
            mTxtTotal = itemView.findViewById(R.id.txtTotal);

            mImgProduct = itemView.findViewById(R.id.imgProduct);
            mAddons = itemView.findViewById(R.id.txtAddons);
            mLineItemAddonsLL = itemView.findViewById(R.id.lineItemAddonsLL);
            mVariantsLL = itemView.findViewById(R.id.variantsLL);

            // Uses the same view id as mShippingDetailsTextView, so both fields refer to one view.
            mDetailsTextView = itemView.findViewById(R.id.shipping_details_textview);
        }
    }

    /**
     * The values only need to differ from each other; getItemViewType and onCreateViewHolder
     * compare against these two.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }
}
