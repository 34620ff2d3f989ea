/*
 * Adapter that feeds a staggered grid with product cells built from a list of Design objects, plus
 * one full-width footer row for loading and retry. The owning fragment builds it with a hex
 * currency code, the list and itself as listener, and the RecyclerView then drives getItemCount,
 * getItemViewType, onCreateViewHolder and onBindViewHolder. Binding fills each cell's texts,
 * prices, image and offer countdown, and records a GA impression the first time a position further
 * down is reached. The footer's views are cached in adapter fields when it is created and bound,
 * and showProgress, hideProgress and lastPage act only once those fields are set. lastPage removes
 * the footer row from the count.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.searchResults.Design;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.fragments.designer.DesignerProductsListingFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

public class DesignerProductsListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        RippleView.OnRippleCompleteListener {

    /**
     * Used as the log tag, as the calling-class name handed to the image view, and as the prefix
     * of crash-report messages in getImageUrl.
     */
    String TAG = DesignerProductsListingAdapter.class.getSimpleName();
    /**
     * Largest position whose impression has been recorded; starting at -1 lets position 0 count,
     * and later binds of lower positions (scrolling back) add no impression.
     */
    int mHighestPosition = -1;
    Tracker mTracker;
    /**
     * Replaced by a fresh builder on each new impression, so it only ever holds the latest one.
     */
    HitBuilders.EventBuilder mHitBuilder;
    List<Design> mProductListing;
    String strCurrencyCode;
    String strSymbol;
    String strCurrencySymbol;
    RippleView retryButtonRippleView;
    /**
     * While false, getItemCount adds one footer row; only lastPage sets it, and nothing in this
     * adapter resets it.
     */
    Boolean mAllPagesShown = false;
    /**
     * Guards lastPage so the data-set change is announced only once, however often lastPage is
     * called.
     */
    Boolean mLastPageNotified = false;
    /**
     * Shared by the three footer methods; each one resets it before adding its own fades.
     */
    AnimationSet mAnimationSet;
    /**
     * Footer views are null until the footer is first created, and the progress methods check them
     * before use.
     */
    LinearLayout mProgressWheelBottomLL;
    MaterialProgressBar mProgressWheelBottom;
    LinearLayout mNoInternetBottom;
    /**
     * One Product reused for every impression; its id and name are overwritten each time.
     */
    Product mProduct;
    private DesignerProductListingClickListener mDesignerProductListingClickListener;

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the footer's retry button is handled here, since onCreateViewHolder registers the
        // adapter on that button alone; any other id falls through silently.
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                mDesignerProductListingClickListener.onRetryButton();
                break;
        }
    }

    /**
     * getItemViewType returns only these two values, and onCreateViewHolder switches on them.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    /**
     * Holds the footer's views; onBindViewHolder copies them into the adapter fields, so the
     * progress methods work on the most recently bound footer.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout progressWheelBottomLL;
        public MaterialProgressBar progressWheelBottom;
        public RippleView retryButtonRippleView;

        public ProgressViewHolder(View v) {
            super(v);
            progressWheelBottomLL = (LinearLayout) v.findViewById(R.id.progressWheelLL);
            progressWheelBottom = (MaterialProgressBar) v.findViewById(R.id.progressWheel);
            // The wheel colour is set once per holder, when the footer view is created.
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
            retryButtonRippleView = (RippleView) v.findViewById(R.id.retry_button_ripple_container);
        }
    }

    /**
     * Holder for one product cell. Taps are forwarded to the listener of the adapter that bound it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {

        public TextView mProductOfferTextView;
        public TextView blockTextView;
        public TextView blockDesignerTextView;
        public WrapContentDraweeView blockImageview;
        public TextView txtPrice;
        public TextView txtPriceDiscounted;
        public TextView txtDiscount;
        public RippleView rippleView;
        public TextView mCountDownTimerTextViewCounter;
        public TextView mCountDownTimerTextView;
        public ImageView mSyneraCertifiedImageView;
        RatingBar mRatingBar;
        /**
         * Timer running for the product currently shown in this cell; it is cancelled on rebind so
         * that a recycled cell stops receiving ticks from its previous product.
         */
        CountDownTimer mCountDownTimer;
        /**
         * Null until onBindViewHolder assigns it, so a tap before the first bind would have no
         * listener to call.
         */
        private DesignerProductListingClickListener mClickListener;

        public ViewHolder(View view) {
            super(view);
            mProductOfferTextView = (TextView) view.findViewById(R.id.productOfferTextView);
            blockTextView = (TextView) view.findViewById(R.id.searchResultTextView);
            blockImageview = (WrapContentDraweeView) view.findViewById(R.id.searchResultImageView);
            blockDesignerTextView = (TextView) view.findViewById(R.id.searchResultDesignerTextView);
            txtPrice = (TextView) view.findViewById(R.id.currentPriceTextView);
            txtPriceDiscounted = (TextView) view.findViewById(R.id.originalPriceTextView);
            txtDiscount = (TextView) view.findViewById(R.id.discountTextView);
            mRatingBar = (RatingBar) view.findViewById(R.id.product_rating);

            rippleView = (RippleView) view.findViewById(R.id.rippleView);
            mCountDownTimerTextViewCounter = (TextView) view.findViewById(R.id.countDownTimerTextViewCounter);
            mCountDownTimerTextView  = (TextView) view.findViewById(R.id.countDownTimerTextView);
            mSyneraCertifiedImageView = (ImageView) view.findViewById(R.id.syneraCertifiedImageView);
            // When the inflated layout has no ripple container, no tap handler is registered and
            // the cell does not report taps.
            if(rippleView!=null) {
                rippleView.setOnRippleCompleteListener(this);
            }
        }


        @Override
        public void onComplete(RippleView rippleView) {
            // The ripple view carries the adapter position as its tag (set during bind), which
            // lets the listener tell which product was tapped.
            mClickListener.onDesignerProductListingClicked(rippleView);

        }

    }

    /**
     * Implemented by the owning fragment; the constructor casts the listener to
     * DesignerProductsListingFragment.
     */
    public interface DesignerProductListingClickListener {
        void onDesignerProductListingClicked(View view);

        void onRetryButton();
    }

    public DesignerProductsListingAdapter(String strCurrencyCode, List<Design> productListing, DesignerProductListingClickListener
            designerProductListingDesignListener, String strCurrencySymbol) {
        mProductListing = productListing;
        // Kept per adapter and handed to its holders when they are bound.
        mDesignerProductListingClickListener = designerProductListingDesignListener;
        this.strCurrencyCode = strCurrencyCode;
        // The currency code is read as a hexadecimal character code and turned into a
        // one-character symbol, for example "41" parses to 65 and gives "A"; a code that is not
        // valid hex throws NumberFormatException here.
        strSymbol = String.valueOf(Character.toChars((char) Integer.parseInt(this.strCurrencyCode, 16)));
        this.strCurrencySymbol = strCurrencySymbol;
        // With false, each fade added later keeps its own interpolator instead of sharing one
        // set-wide interpolator.
        mAnimationSet = new AnimationSet(false);
        // The listener must be a DesignerProductsListingFragment that is attached to an activity;
        // otherwise the cast or getActivity() fails during construction.
        Synera application = (Synera) ((DesignerProductsListingFragment) designerProductListingDesignListener)
                .getActivity().getApplication();
        mProduct = new Product();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case VIEW_TYPES.Footer:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet,
                        parent, false);
                // The no-internet block starts hidden; only the fades added by hideProgress can
                // show it again.
                mNoInternetBottom = (LinearLayout) v.findViewById(R.id.noInternetLL);
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = (LinearLayout) v.findViewById(R.id.progressWheelLL);
                mProgressWheelBottom = (MaterialProgressBar) v.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
                retryButtonRippleView = (RippleView) v.findViewById(R.id.retry_button_ripple_container);
                retryButtonRippleView.setOnRippleCompleteListener(this);
                // The cast requires the RecyclerView to use a StaggeredGridLayoutManager; full
                // span makes the footer cover every column rather than sitting in one.
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) v.getLayoutParams();
                layoutParams.setFullSpan(true);
                v.setLayoutParams(layoutParams);
                return new ProgressViewHolder(v);
            case VIEW_TYPES.Normal:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_search_result,
                        parent, false);
                return new ViewHolder(v);
            // getItemViewType never returns another value, so this fallback just builds an
            // ordinary product cell.
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_search_result,
                        parent, false);
                return new ViewHolder(v);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RecyclerView.ViewHolder viewHolder = holder;
        // Footer bind: refreshes the cached progress views and re-applies full span, because a
        // recycled item's layout params may have been replaced.
        if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            mProgressWheelBottomLL = progressViewHolder.progressWheelBottomLL;
            mProgressWheelBottom = progressViewHolder.progressWheelBottom;
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            viewHolder.itemView.setLayoutParams(layoutParams);
            // A new progress drawable is attached on every footer bind.
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(),
                    mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(progressDrawable);
            retryButtonRippleView = progressViewHolder.retryButtonRippleView;
        } else if (viewHolder instanceof ViewHolder) {
            // Guards against a product holder being bound at a position past the list, for example
            // while the footer row is being counted.
            if (position <= mProductListing.size() - 1) {
                // The offer line is shown only when the message exists and is not empty; otherwise
                // it is hidden so a recycled cell does not keep an old offer.
                if(mProductListing.get(position).getProductOffer()!=null &&
                        mProductListing.get(position).getProductOffer().getMsg() !=null &&
                        !mProductListing.get(position).getProductOffer().getMsg().equals("")) {
                    ((ViewHolder) viewHolder).mProductOfferTextView.setText(mProductListing.get(position).getProductOffer().getMsg());
                    ((ViewHolder) viewHolder).mProductOfferTextView.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolder) viewHolder).mProductOfferTextView.setVisibility(View.GONE);
                }

                // A missing or zero rating hides the bar entirely instead of showing empty stars.
                if(mProductListing.get(position).getRating()!=null &&
                        mProductListing.get(position).getRating().floatValue()!=0) {
                    ((ViewHolder) viewHolder).mRatingBar.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).mRatingBar.setRating(Float.parseFloat(mProductListing.get(position).getRating().toString()));
                } else {
                    ((ViewHolder) viewHolder).mRatingBar.setVisibility(View.GONE);
                }

                ((ViewHolder) viewHolder).rippleView.setTag(position);
                ((ViewHolder) viewHolder).mClickListener = mDesignerProductListingClickListener;
                Design product = mProductListing.get(position);
                String smallImageUrl = getImageUrl(position);
                String txtViewData = product.getTitle();
                String designerTxtViewData = product.getDesigner();
                Double productPrice = product.getPrice();
                Double productPriceDiscounted = product.getDiscountPrice();
                // The context comes from a view inside the cell; the timer callbacks below use it
                // for colours and strings.
                final Context ctx = ((ViewHolder) viewHolder).mCountDownTimerTextViewCounter.getContext();

                if (product.getSyneraCertified()) {
                    ((ViewHolder) viewHolder).mSyneraCertifiedImageView.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).mSyneraCertifiedImageView.setImageDrawable(ctx.getResources().getDrawable(R.drawable.synera_certified));
                } else {
                    ((ViewHolder) viewHolder).mSyneraCertifiedImageView.setVisibility(View.GONE);
                }

                // Any timer left over from the previous product is stopped and dropped before this
                // product's offer is considered.
                if (((ViewHolder) viewHolder).mCountDownTimer != null) {
                    ((ViewHolder) viewHolder).mCountDownTimer.cancel();
                    ((ViewHolder) viewHolder).mCountDownTimer = null;
                }

                Long promotionOfferEndTime = product.getPromotionOfferEndTime();

                if (promotionOfferEndTime!=null) {
                    Long now = System.currentTimeMillis();
                    Logger.d(TAG, "Promotion Offer ends: " + String.valueOf(promotionOfferEndTime - now));
                    // Only an end time still in the future gets a countdown; past or missing end
                    // times hide both countdown views.
                    if (promotionOfferEndTime - now > 0) {
                        ((ViewHolder) viewHolder).mCountDownTimerTextViewCounter.setVisibility(View.VISIBLE);
                        ((ViewHolder) viewHolder).mCountDownTimerTextView.setVisibility(View.VISIBLE);
                        // Worked example: 90061000 ms left gives 90061 s, 1501 min, 25 h and 1
                        // day, so the logged text is "1:1:1:1" (days, then hours mod 24, minutes
                        // mod 60, seconds mod 60); this string is only logged.
                        Long diffInSeconds = (promotionOfferEndTime - now) / 1000;
                        Long diffInMinutes = diffInSeconds / 60;
                        Long diffInHours = diffInMinutes / 60;
                        Long diffInDays = diffInHours / 24;

                        String remainingTime = "" + diffInDays + ":" + diffInHours % 24 + ":" + diffInMinutes % 60 + ":" + diffInSeconds % 60;
                        Logger.d(TAG, "Time remaining: " + remainingTime);

                        // Ticks every 1000 ms until the remaining time runs out, then calls
                        // onFinish.
                        CountDownTimer countDownTimer = new CountDownTimer(promotionOfferEndTime - now, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                Long intervalDiffInSeconds = millisUntilFinished / 1000;
                                Long intervalDiffInMinutes = intervalDiffInSeconds / 60;
                                Long intervalDiffInHours = intervalDiffInMinutes / 60;
                                Long intervalDiffInDays = intervalDiffInHours / 24;

                                // Hours are total hours, not taken mod 24, and single digits are
                                // zero-padded; with 90061000 ms left the counter reads "25:01:01".
                                String hours = intervalDiffInHours < 10 ? "0" + intervalDiffInHours : String.valueOf(intervalDiffInHours);
                                String minutes = intervalDiffInMinutes %60 < 10 ? "0" + intervalDiffInMinutes %60 : String.valueOf(intervalDiffInMinutes %60);
                                String seconds = intervalDiffInSeconds%60 < 10 ? "0" + intervalDiffInSeconds%60 : String.valueOf(intervalDiffInSeconds%60);
                                String remainingTime = hours + ":" + minutes + ":" + seconds;
                                // Colour follows whole hours left: above 12 green, 7 to 12 orange,
                                // 6 or fewer red; because hours are truncated, 12 h 59 min still
                                // counts as 12 and shows orange.
                                if (intervalDiffInHours > 12) {
                                    ((ViewHolder) viewHolder).mCountDownTimerTextViewCounter.setTextColor(ctx.getResources().getColor(R.color.green_color));
                                } else if (intervalDiffInHours <= 12 && intervalDiffInHours > 6) {
                                    ((ViewHolder) viewHolder).mCountDownTimerTextViewCounter.setTextColor(ctx.getResources().getColor(R.color.orange));
                                } else if (intervalDiffInHours <= 6){
                                    ((ViewHolder) viewHolder).mCountDownTimerTextViewCounter.setTextColor(ctx.getResources().getColor(R.color.red_wishlist));
                                }
                                ((ViewHolder) viewHolder).mCountDownTimerTextViewCounter.setText("" + remainingTime);
                            }

                            // When the countdown reaches zero, the counter switches to the
                            // deal-ended text in red.
                            @Override
                            public void onFinish() {
                                ((ViewHolder) viewHolder).mCountDownTimerTextViewCounter.setTextColor(ctx.getResources().getColor(R.color.red_wishlist));
                                ((ViewHolder) viewHolder).mCountDownTimerTextViewCounter.setText(ctx.getString(R.string.deal_ended));
                            }
                        };
                        // The timer is stored on the holder so that the next bind of this cell can
                        // cancel it.
                        countDownTimer.start();
                        ((ViewHolder) viewHolder).mCountDownTimer = countDownTimer;
                    } else {
                        ((ViewHolder) viewHolder).mCountDownTimerTextViewCounter.setVisibility(View.GONE);
                        ((ViewHolder) viewHolder).mCountDownTimerTextView.setVisibility(View.GONE);
                    }
                } else {
                    ((ViewHolder) viewHolder).mCountDownTimerTextViewCounter.setVisibility(View.GONE);
                    ((ViewHolder) viewHolder).mCountDownTimerTextView.setVisibility(View.GONE);
                }


                // getImageUrl returns "" when the sizes can't be read, and a URL without a scheme
                // gets one added before it is parsed.
                Uri smallImageUri = Uri.parse(Utils.addHttpSchemeIfMissing(smallImageUrl));
                ((ViewHolder) viewHolder).blockImageview.setCallingClass(TAG);
                ((ViewHolder) viewHolder).blockImageview.setImageURI(smallImageUri);
                // An impression is recorded only when the grid reaches a position beyond any
                // reached before.
                if (position > mHighestPosition) {
                    sendProductImpressionDataToGA(position);
                    mHighestPosition = position;
                }

                // A null title or designer clears the text, so a recycled cell never shows the
                // previous product's values.
                if (txtViewData == null) {
                    ((ViewHolder) viewHolder).blockTextView.setText("");
                } else {
                    ((ViewHolder) viewHolder).blockTextView.setText(txtViewData);
                }

                // The designer name is shown with a "By " prefix.
                if (designerTxtViewData == null) {
                    ((ViewHolder) viewHolder).blockDesignerTextView.setText("");
                } else {
                    ((ViewHolder) viewHolder).blockDesignerTextView.setText("By " + designerTxtViewData);
                }

                // Both prices are required; if either is missing, the price text is cleared and
                // the original-price and discount views are hidden.
                if (productPrice == null || productPriceDiscounted == null) {
                    ((ViewHolder) viewHolder).txtPrice.setText("");
                    ((ViewHolder) viewHolder).txtPriceDiscounted.setVisibility(View.GONE);
                    ((ViewHolder) viewHolder).txtDiscount.setVisibility(View.GONE);
                } else {
                    // For the currency code "20B9" prices are shown as whole numbers by truncation
                    // (1499.99 becomes "1499"); for other codes the Double is printed as is, for
                    // example "1499.0".
                    if (strCurrencyCode.equalsIgnoreCase("20B9")) {
                        ((ViewHolder) viewHolder).txtPrice.setText(strSymbol + " " + String.valueOf(productPriceDiscounted.intValue()));
                    } else {
                        ((ViewHolder) viewHolder).txtPrice.setText(strSymbol + " " + productPriceDiscounted);
                    }
                    // The discount percent is formatted the same way as the prices below:
                    // truncated for "20B9", the full Double otherwise.
                    Double discountPercent = product.getDiscountPercent();
                    // The struck-through original price and the percentage appear only when the
                    // list price differs from the discounted price.
                    if (Double.compare(productPrice, productPriceDiscounted) != 0 &&
                            String.valueOf(productPriceDiscounted) != null) {
                        ((ViewHolder) viewHolder).txtPriceDiscounted.setVisibility(View.VISIBLE);
                        ((ViewHolder) viewHolder).txtDiscount.setVisibility(View.VISIBLE);
                        // Same currency rule as above, applied to the original price and the
                        // percentage.
                        if (strCurrencyCode.equalsIgnoreCase("20B9")) {
                            ((ViewHolder) viewHolder).txtPriceDiscounted.setText(strSymbol + " " + String.valueOf(productPrice.intValue()));
                            ((ViewHolder) viewHolder).txtDiscount.setText(String.valueOf(discountPercent.intValue()) + "% Off");
                        } else {
                            ((ViewHolder) viewHolder).txtPriceDiscounted.setText(strSymbol + " " + productPrice);
                            ((ViewHolder) viewHolder).txtDiscount.setText(String.valueOf(discountPercent) + "% Off");
                        }
                        ((ViewHolder) viewHolder).txtPriceDiscounted.setPaintFlags(((ViewHolder) viewHolder).txtPriceDiscounted.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        ((ViewHolder) viewHolder).txtPriceDiscounted.setVisibility(View.GONE);
                        ((ViewHolder) viewHolder).txtDiscount.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /* Builds the GA impression hit for the product; the hit is not sent. */
    private void sendProductImpressionDataToGA(int position) {

        // The product id is sent as text, and custom dimension 3 marks the hit as coming from the
        // product listing.
        mProduct.setId(String.valueOf(mProductListing.get(position).getId()));
        mProduct.setName(mProductListing.get(position).getTitle());
        mProduct.setCustomDimension(3, "Product Listing");
        // A new builder per impression, carrying the same product as both impression and product.
        mHitBuilder = new HitBuilders.EventBuilder();

        mHitBuilder.addImpression(mProduct, "Product Listing");
        mHitBuilder.addProduct(mProduct);
    }

    /**
     * Reads the small image URL of the product at this position.
     */
    private String getImageUrl(int position){
        String smallImage;
        new DensityUtils().getDensity();
        try {
            // Any exception on this chain, such as sizes being null, is caught below.
            smallImage = mProductListing.get(position).getSizes().getSmallM();

        } catch (Exception e) {
            // The failing product is serialised to JSON with Gson and sent to both crash
            // reporters, and an empty URL is returned so binding can continue.
            Design product = mProductListing.get(position);
            Gson gson = new Gson();
            String json = gson.toJson(product);
            CrashReportManager.logException(1, TAG, json, e);
            Crashlytics.logException(new Throwable(TAG + " " + json + "\n" + e.toString()));
            smallImage = "";
        }

        return smallImage;
    }

    @Override
    public int getItemCount() {

            // The extra row is the footer; after lastPage the count equals the list size and the
            // footer disappears.
            if (!mAllPagesShown) {
                return (mProductListing.size() + 1);
            } else {
                return (mProductListing.size());
            }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the list size are footer rows; with the footer counted, that is
        // only position size().
        return (position >= mProductListing.size()) ? VIEW_TYPES.Footer : VIEW_TYPES.Normal;
    }

    private boolean isPositionFooter (int position) {
        return position == getItemCount();
    }

    /**
     * Queues a fade-in of the no-internet block and a fade-out of the progress wheel; does nothing
     * before a footer exists.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }
    }

    /**
     * Attaches a new progress drawable, queues a fade-in of the progress wheel and, if the
     * no-internet block is visible, a fade-out of it.
     */
    public void showProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();


            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(),
                    mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(progressDrawable);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));

            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }
        }
    }

    /**
     * Called once no further pages exist; it drops the footer row and fades out the footer views.
     */
    public void lastPage(){
        mAllPagesShown = true;
        if (!mLastPageNotified){
           // The item count shrinks by one here, so the grid must be told the data changed or it
           // would keep the old count.
           this.notifyDataSetChanged();
            mLastPageNotified = true;
        }
        // Fades are queued only when the footer views were captured; the no-internet block is
        // faded only if it is visible.
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));

            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }
        }
    }




}
