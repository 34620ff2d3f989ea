/*
 * Shows a paged list of pending order returns in a RecyclerView, with one card per order and,
 * while more pages may come, a footer row holding a progress wheel, a no-internet notice and a
 * retry button. getItemCount and getItemViewType decide which rows exist, and onCreateViewHolder
 * builds either a ProductViewHolder or the footer. onBindViewHolder fills each card and picks one
 * of three layouts: bank details needed, tracking entry, or read-only. The footer's views are kept
 * in adapter fields, so showProgress and hideProgress work only after a footer has been created.
 * Clicks on cards, card buttons and retry go to the PendingReturnsClickListener given to the
 * constructor.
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

public class PendingReturnsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {
    String strSymbol;
    private static final String TAG = "PendingReturnsAdapter";
    /**
     * Receives row, button and retry clicks from this adapter instance.
     */
    private PendingReturnsClickListener mPendingReturnsClickListener;
    /**
     * Replaced in the constructor by the caller's own list reference, so the adapter reads
     * whatever that list holds at bind and click time.
     */
    private List<DesignerOrder> mDesignerOrdersList = new ArrayList<>();
    /**
     * This field and the next four point to views of the most recently created footer; they stay
     * null until onCreateViewHolder has built one.
     */
    LinearLayout mNoInternetBottom;
    MaterialProgressBar mProgressWheelBottom;
    LinearLayout mProgressWheelBottomLL;
    RippleView retryButtonRippleView;
    Integer returnId;
    Boolean bankDetailsPresent = false;
    /**
     * Starts true, so the footer row exists from the first layout until onNoMorePages is called.
     */
    private boolean mMorePages = true;
    /**
     * Created with shareInterpolator false, so each fade added later keeps its own interpolator;
     * showProgress and hideProgress reset and refill this one set.
     */
    AnimationSet mAnimationSet;

    /**
     * Stores the listener and list and creates the shared animation set; no views exist yet, so
     * the footer fields stay null here.
     */
    public PendingReturnsAdapter(List<DesignerOrder> ordersList, PendingReturnsClickListener desOrderClickListener) {
        mPendingReturnsClickListener = desOrderClickListener;
        this.mDesignerOrdersList = ordersList;
        mAnimationSet = new AnimationSet(false);
    }

    /**
     * Any position past the last order is the footer. With 3 orders and more pages, getItemCount
     * is 4, so positions 0 to 2 are Normal and 3 is Footer.
     */
    @Override
    public int getItemViewType(int position) {
        return position >= mDesignerOrdersList.size() ? VIEW_TYPES.Footer : VIEW_TYPES.Normal;
    }

    /**
     * Normal rows inflate the return card; the footer inflates the no-internet layout and also
     * stores its views in adapter fields for later use by showProgress and hideProgress.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case VIEW_TYPES.Normal :
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_return_information, parent, false);
                viewHolder = new ProductViewHolder(v);
                break;

            case VIEW_TYPES.Footer :
                View footerItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);

                mNoInternetBottom = (LinearLayout) footerItemView.findViewById(R.id.noInternetLL);
                // The no-internet notice starts hidden so a new footer shows only the progress
                // wheel.
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = (LinearLayout) footerItemView.findViewById(R.id.progressWheelLL);
                mProgressWheelBottom = (MaterialProgressBar) footerItemView.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);

                // A fresh progress drawable is attached to the wheel; the same step repeats on
                // bind and in showProgress.
                MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
                mProgressWheelBottom.setImageDrawable(progressDrawable);

                retryButtonRippleView = (RippleView) footerItemView.findViewById(R.id.retry_button_ripple_container);
                // The adapter itself handles the retry ripple, through onComplete below.
                retryButtonRippleView.setOnRippleCompleteListener(this);

                viewHolder = new ProgressViewHolder(footerItemView);
                break;
            // Any view type other than the two constants falls back to the normal return card.
            default :
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_return_information, parent, false);
                viewHolder = new ProductViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Fires only for the retry container's id and then forwards to onRetryButtonClicked; other
     * ripples are ignored.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            mPendingReturnsClickListener.onRetryButtonClicked();
        }
    }

    /**
     * Any exception while binding is printed, logged and reported, and the row is left as it was,
     * so one bad order does not stop the list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            if (viewHolder instanceof ProductViewHolder) {
                DesignerOrder currentOrder = mDesignerOrdersList.get(position);
                // The order number line is hidden when the id is null or only whitespace, and
                // otherwise shown with an "Order Number : " prefix.
                if(currentOrder.getOrderId()!=null && !currentOrder.getOrderId().trim().isEmpty()) {
                    ((ProductViewHolder) viewHolder).mOrderIdTextView.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) viewHolder).mOrderIdTextView.setText("Order Number : " + mDesignerOrdersList.get(position).getOrderId());
                } else {
                    ((ProductViewHolder) viewHolder).mOrderIdTextView.setVisibility(View.GONE);
                }

                // A blank or null return state falls back to the fixed "Waiting for Approval"
                // text.
                if(currentOrder.getReturnState()!=null && !currentOrder.getReturnState().trim().isEmpty()) {
                    ((ProductViewHolder) viewHolder).mshowErrorInfo.setText(currentOrder.getReturnState());
                } else {
                    ((ProductViewHolder) viewHolder).mshowErrorInfo.setText("Waiting for Approval");
                }

                // The bank-info case is checked first, so an order that needs bank info and also
                // allows tracking entry gets this read-only layout with the save button hidden.
                if(currentOrder.getRequireBankInfo()!=null && currentOrder.getRequireBankInfo()) {
                    ((ProductViewHolder) viewHolder).mAddBankDetailsButton.setVisibility(View.VISIBLE);
                    // Tracking fields are shown only when both company and number are non-blank
                    // after trimming; a company "X" with a number of spaces counts as missing and
                    // hides them.
                    if((currentOrder.getReturnTrackingCompany()!=null && !currentOrder.getReturnTrackingCompany().trim().isEmpty()) &&
                            (currentOrder.getReturnTrackingNumber()!=null && !currentOrder.getReturnTrackingNumber().trim().isEmpty())) {
                        ((ProductViewHolder) viewHolder).mShippingDetailsTextView.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) viewHolder).mCourierCompanyTextInput.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) viewHolder).mTrackingNumberTextInput.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) viewHolder).mCourierCompanyEditText.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) viewHolder).mTrackingNumberEditText.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) viewHolder).mCourierCompanyEditText.setText(currentOrder.getReturnTrackingCompany());
                        ((ProductViewHolder) viewHolder).mTrackingNumberEditText.setText(currentOrder.getReturnTrackingNumber());
                        ((ProductViewHolder) viewHolder).mCourierCompanyEditText.setEnabled(false);
                        ((ProductViewHolder) viewHolder).mTrackingNumberEditText.setEnabled(false);
                    } else {
                        ((ProductViewHolder) viewHolder).mShippingDetailsTextView.setVisibility(View.GONE);
                        ((ProductViewHolder) viewHolder).mCourierCompanyEditText.setVisibility(View.GONE);
                        ((ProductViewHolder) viewHolder).mTrackingNumberEditText.setVisibility(View.GONE);
                    }
                    ((ProductViewHolder) viewHolder).mSaveInformationButton.setVisibility(View.GONE);
                } else if(currentOrder.getFillTrackingDetails()!=null && currentOrder.getFillTrackingDetails()) {
                    ((ProductViewHolder) viewHolder).mShippingDetailsTextView.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) viewHolder).mTrackingNumberTextInput.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) viewHolder).mCourierCompanyTextInput.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) viewHolder).mCourierCompanyEditText.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) viewHolder).mTrackingNumberEditText.setVisibility(View.VISIBLE);
                    // Fields are cleared to empty when either value is missing, so a recycled
                    // holder never shows text left over from another order; they stay editable and
                    // the save button is shown.
                    if((currentOrder.getReturnTrackingCompany()!=null && !currentOrder.getReturnTrackingCompany().trim().isEmpty()) &&
                            (currentOrder.getReturnTrackingNumber()!=null && !currentOrder.getReturnTrackingNumber().trim().isEmpty())) {
                        ((ProductViewHolder) viewHolder).mCourierCompanyEditText.setText(currentOrder.getReturnTrackingCompany());
                        ((ProductViewHolder) viewHolder).mTrackingNumberEditText.setText(currentOrder.getReturnTrackingNumber());
                    } else {
                        ((ProductViewHolder) viewHolder).mCourierCompanyEditText.setText("");
                        ((ProductViewHolder) viewHolder).mTrackingNumberEditText.setText("");
                    }
                    ((ProductViewHolder) viewHolder).mCourierCompanyEditText.setEnabled(true);
                    ((ProductViewHolder) viewHolder).mTrackingNumberEditText.setEnabled(true);
                    ((ProductViewHolder) viewHolder).mSaveInformationButton.setVisibility(View.VISIBLE);
                } else {
                    ((ProductViewHolder) viewHolder).mAddBankDetailsButton.setVisibility(View.GONE);
                    // With neither bank info nor tracking entry required, stored tracking details
                    // are shown read-only, or the whole shipping section is hidden.
                    if((currentOrder.getReturnTrackingCompany()!=null && !currentOrder.getReturnTrackingCompany().trim().isEmpty()) &&
                            (currentOrder.getReturnTrackingNumber()!=null && !currentOrder.getReturnTrackingNumber().trim().isEmpty())) {
                        ((ProductViewHolder) viewHolder).mShippingDetailsTextView.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) viewHolder).mCourierCompanyTextInput.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) viewHolder).mCourierCompanyEditText.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) viewHolder).mTrackingNumberEditText.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) viewHolder).mTrackingNumberTextInput.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) viewHolder).mCourierCompanyEditText.setText(currentOrder.getReturnTrackingCompany());
                        ((ProductViewHolder) viewHolder).mTrackingNumberEditText.setText(currentOrder.getReturnTrackingNumber());
                        ((ProductViewHolder) viewHolder).mCourierCompanyEditText.setEnabled(false);
                        ((ProductViewHolder) viewHolder).mTrackingNumberEditText.setEnabled(false);
                    } else {
                        ((ProductViewHolder) viewHolder).mShippingDetailsTextView.setVisibility(View.GONE);
                        ((ProductViewHolder) viewHolder).mCourierCompanyTextInput.setVisibility(View.GONE);
                        ((ProductViewHolder) viewHolder).mTrackingNumberTextInput.setVisibility(View.GONE);
                        ((ProductViewHolder) viewHolder).mCourierCompanyEditText.setVisibility(View.GONE);
                        ((ProductViewHolder) viewHolder).mTrackingNumberEditText.setVisibility(View.GONE);
                    }
                    ((ProductViewHolder) viewHolder).mSaveInformationButton.setVisibility(View.GONE);
                }

                // Draws one thumbnail per line item. A null line-item list draws no thumbnails.
                int totalImagesToShow = currentOrder.getLineItems() != null ? currentOrder.getLineItems().size() : 0;
                // Thumbnails are rebuilt on every bind, after the layout branches above.
                setProductImages((ProductViewHolder) viewHolder, totalImagesToShow, position);
                // Sets the bank button again on every path, including the tracking-entry branch,
                // which does not touch it; without this a recycled holder could keep the button
                // from an earlier order.
                if(currentOrder.getRequireBankInfo()!=null && currentOrder.getRequireBankInfo()) {
                    ((ProductViewHolder) viewHolder).mAddBankDetailsButton.setVisibility(View.VISIBLE);
                } else {
                    ((ProductViewHolder) viewHolder).mAddBankDetailsButton.setVisibility(View.GONE);
                }

            } else if(viewHolder instanceof ProgressViewHolder) {
                // The footer gets a new progress drawable each time it is bound, using the views
                // stored when the footer was created.
                MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
                mProgressWheelBottom.setImageDrawable(progressDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("debuglogging", (TAG+" : onBindViewHolder() : exception : "+e.toString()));
            CrashReportManager.logException(TAG+" : onBindViewHolder() : exception\n"+e.toString());
        }
    }

    private void setLineItemVariants(RecyclerView.ViewHolder viewHolder, int position) {
    }

    /**
     * Builds one thumbnail view per line item of the order at position; noOfImages must not exceed
     * that order's line-item count.
     */
    private void setProductImages(ProductViewHolder productViewHolder, int noOfImages, int position) {
        LinearLayout vgImages = productViewHolder.mImagesLL;
        // Holders are recycled, so old thumbnails are removed first; without this each bind would
        // add to the previous order's images.
        vgImages.removeAllViews();
        int imageCount = noOfImages;
        for (int lineitemCount = 0; lineitemCount < imageCount; lineitemCount++) {
            View v = LayoutInflater.from(vgImages.getContext()).inflate(R.layout.hsv_item_order_image, vgImages, false);
            WrapContentDraweeView wrapContentDraweeView = (WrapContentDraweeView) v.findViewById(R.id.productImageView);
            TextView tvProductName = (TextView) v.findViewById(R.id.txtProductName);
            TextView tvProductPrice = (TextView) v.findViewById(R.id.txtProductPrice);

            // The line item is read straight from the adapter's list; only the image URL lookup
            // below guards its own failures.
            LineItem lineItem = mDesignerOrdersList.get(position).getLineItems().get(lineitemCount);
            String lineItemTitle = lineItem.getTitle();
            String lineItemPrice = lineItem.getPrice();
            String lineItemImageUrl = getImageUrl(position, lineitemCount);
            // The symbol comes from the item's hex and plain currency values with null as the
            // third argument; the price text is then that symbol, a space and the raw price
            // string.
            String symbol = Utils.getCurrencySymbol(lineItem.getHexSymbol(), lineItem.getCurrencySymbol(), null);

            // The scheme-adjusted image URL is written to the Crashlytics log before the image is
            // loaded.
            Crashlytics.log(TAG + " " + Utils.addHttpSchemeIfMissing(lineItemImageUrl));
            tvProductName.setText(lineItemTitle);
            tvProductPrice.setText(symbol + " " + lineItemPrice);
            // The URL goes through the same scheme helper before parsing, so the logged value and
            // the loaded value match.
            Uri mURI = Uri.parse(Utils.addHttpSchemeIfMissing(lineItemImageUrl));
            wrapContentDraweeView.setCallingClass(TAG);
            wrapContentDraweeView.setImageURI(mURI);
            vgImages.addView(v);
        }
    }

    /**
     * Returns the small image URL of one line item, or the empty initial value when any step
     * throws, for example when sizes are missing; the failure is reported, so one bad image does
     * not abort the row.
     */
    private String getImageUrl(int position, int lineitemCount) {
        String imageUrl = "";
        try {
            LineItem mLineItem = mDesignerOrdersList.get(position).getLineItems().get(lineitemCount);
            imageUrl = mLineItem.getSizes().getSmallM();
        } catch (Exception e) {
            CrashReportManager.logException(TAG + " : getImageUrl() : Error in pending returns image\n" + e.toString());
        }
        return imageUrl;
    }

    /**
     * One extra row is counted for the footer while more pages may come. With 5 orders this
     * returns 6, and 5 once onNoMorePages has run.
     */
    @Override
    public int getItemCount() {
        if (mMorePages)
            return mDesignerOrdersList.size() + 1;
        else
            return mDesignerOrdersList.size() ;
    }

    /**
     * Clears the flag, so getItemCount stops counting the footer row.
     */
    public void onNoMorePages() {
        mMorePages = false;

    }

    /**
     * Does nothing until a footer exists; otherwise it resets the shared set and adds a fade-in
     * for the no-internet notice and a fade-out for the progress wheel.
     */
    public void hideProgress() {
        if(mProgressWheelBottomLL!=null && mNoInternetBottom!=null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }

    }

    /**
     * Does nothing until a footer exists; otherwise it resets the set, gives the wheel a fresh
     * drawable and adds a fade-in for it.
     */
    public void showProgress() {
        if(mProgressWheelBottomLL!=null && mNoInternetBottom!=null) {
            mAnimationSet.reset();
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(progressDrawable);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
            // The no-internet notice is faded out only when it is visible, so a notice that is
            // already hidden gets no extra animation.
            if(mNoInternetBottom.getVisibility()==View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }
        }
    }

    /**
     * Looks up the footer's progress wheel and retry container and colours the wheel; the
     * adapter's own footer fields point to the same kinds of views.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout progressWheelBottomLL;
        public MaterialProgressBar progressWheelBottom;
        public RippleView retryButtonRippleView;

        public ProgressViewHolder(View v) {
            super(v);
            progressWheelBottomLL = (LinearLayout) v.findViewById(R.id.progressWheelLL);
            progressWheelBottom = (MaterialProgressBar) v.findViewById(R.id.progressWheel);
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);

            retryButtonRippleView = (RippleView) v.findViewById(R.id.retry_button_ripple_container);
        }
    }

    /**
     * Holds one return card and sends its three buttons to onClick and its product ripple to the
     * listener with the holder's current adapter position.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTxtTitle;
        public TextView mTxtDesigner;
        public TextView mCurrentPriceTextView;
        public TextView mTxtQuantity;
        public TextView mTxtTotal;
        public TextView mOrderIdTextView;
        public Button mSaveInformationButton;
        public Button mHelpButton;
        public Button mAddBankDetailsButton;
        public WrapContentDraweeView mImgProduct;
        public TextView mAddons;
        public LinearLayout mLineItemAddonsLL;
        public LinearLayout mVariantsLL;
        public TextView mShippingDetailsTextView;
        public TextView mshowErrorInfo;
        public LinearLayout mImagesLL;
        public EditText mCourierCompanyEditText;
        public EditText mTrackingNumberEditText;
        public TextInputLayout mCourierCompanyTextInput;
        public TextInputLayout mTrackingNumberTextInput;
        public RadioGroup mChoiceRadioGroup;
        public RadioButton mRefundRadioButton;
        public RadioButton mReplacementRadioButton;
        public RadioButton mCouponRadioButton;
        public RippleView mrippleView;

        /**
         * Looks up every view in the card and registers the click handlers once per holder, so
         * binding only changes content and visibility.
         */
        public ProductViewHolder(View v) {
            super(v);

            mOrderIdTextView = (TextView)v.findViewById(R.id.order_id_textview);
            mCourierCompanyEditText = (EditText)v.findViewById(R.id.courierCompanyEditText);
            mTrackingNumberEditText = (EditText)v.findViewById(R.id.trackingNumberEditText);
            mCourierCompanyTextInput = (TextInputLayout)v.findViewById(R.id.courierCompanyTextInput);
            mTrackingNumberTextInput = (TextInputLayout)v.findViewById(R.id.trackingNumberTextInput);
            mSaveInformationButton = (Button)v.findViewById(R.id.saveInformationButton);
            mSaveInformationButton.setOnClickListener(this);
            mHelpButton = (Button)v.findViewById(R.id.helpButton);
            mHelpButton.setOnClickListener(this);
            mAddBankDetailsButton = (Button)v.findViewById(R.id.add_bank_details_button);
            mAddBankDetailsButton.setOnClickListener(this);
            mChoiceRadioGroup = (RadioGroup)v.findViewById(R.id.choiceRadioGroup);
            mRefundRadioButton = (RadioButton)v.findViewById(R.id.refundRadioButton);
            mReplacementRadioButton = (RadioButton)v.findViewById(R.id.replacementRadioButton);
            mCouponRadioButton = (RadioButton)v.findViewById(R.id.couponRadioButton);
            mImagesLL = (LinearLayout)v.findViewById(R.id.imagesLL);
            mrippleView = (RippleView) v.findViewById(R.id.products_rippleview);
            // The position is read when the ripple finishes, not when the holder was created, so
            // it follows later moves in the list.
            mrippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    mPendingReturnsClickListener.onProductsClicked(rippleView, getAdapterPosition());
                }
            });
            mTxtTitle = (TextView) v.findViewById(R.id.txtTitle);
            mTxtDesigner = (TextView)v.findViewById(R.id.txtDesigner);
            mCurrentPriceTextView = (TextView) v.findViewById(R.id.currentPriceTextView);
            mTxtQuantity = (TextView)v.findViewById(R.id.txtQuantity);
            mTxtTotal = (TextView) v.findViewById(R.id.txtTotal);
            mImgProduct = (WrapContentDraweeView) v.findViewById(R.id.imgProduct);
            mAddons = (TextView) v.findViewById(R.id.txtAddons);
            mLineItemAddonsLL = (LinearLayout) v.findViewById(R.id.lineItemAddonsLL);
            mVariantsLL = (LinearLayout) v.findViewById(R.id.variantsLL);
            mShippingDetailsTextView = (TextView) v.findViewById(R.id.shipping_details_textview);
            mshowErrorInfo  = (TextView)v.findViewById(R.id.showErrorInfo);
        }

        /**
         * Courier and tracking text is trimmed and read before the switch, so help and save both
         * receive what the user sees at click time.
         */
        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            String courier = mCourierCompanyEditText.getText().toString().trim();
            String tracking = mTrackingNumberEditText.getText().toString().trim();
            switch (view.getId()) {
                // The return id is turned into a string with String.valueOf before being passed
                // on.
                case R.id.add_bank_details_button:
                    String returnIdValue = String.valueOf(mDesignerOrdersList.get(position).getReturnId());
                    mPendingReturnsClickListener.onAddBankDetailsButtonClicked(returnIdValue);
                    break;
                case R.id.helpButton:
                    // The help callback gets the position, both trimmed fields and the fixed
                    // choice "Default".
                    mPendingReturnsClickListener.onHelpButtonClicked(position, courier, tracking, "Default");
                    break;
                case R.id.saveInformationButton:
                    // Save passes the order's return designer order id as a string, the
                    // bankDetailsPresent field and the fixed choice "Default", along with the
                    // trimmed fields.
                    String pro_id = String.valueOf(mDesignerOrdersList.get(position).getReturnDesignerOrderId());
                    mPendingReturnsClickListener.onSaveButtonClicked(position, courier, tracking, "Default", bankDetailsPresent, pro_id);
                    break;
            }
        }
    }

    /**
     * The two view-type codes only need to differ from each other; getItemViewType returns one of
     * them.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    /**
     * Implemented by the host to handle card taps, bank details, saving tracking details, help and
     * footer retry.
     */
    public interface PendingReturnsClickListener {
        void onProductsClicked(View v, int position);
        void onAddBankDetailsButtonClicked(String returnId);
        void onSaveButtonClicked(int position, String courierCompany, String tracking, String choice, Boolean isBank, String returnDesignerOrderId);
        void onHelpButtonClicked(int position, String courier, String tracking, String choice);
        void onRetryButtonClicked();
    }
}
