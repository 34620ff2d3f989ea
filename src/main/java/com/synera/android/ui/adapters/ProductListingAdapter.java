/*
 * Shows the designs of a shared list as cells in a two-column staggered grid, plus one extra
 * footer cell holding a spinner and a retry view while more pages may follow. getItemCount adds
 * one to the list size until lastPage() is called, and getItemViewType maps every position at or
 * past the list size to the footer, so the footer is always the last cell. The footer holder's two
 * layouts are kept in fields when it is created or bound, and showProgress and hideProgress act on
 * them through one shared AnimationSet. Taps go back to the host through
 * ProductListingClickListener: the cell's ripple, the heart icon, and the footer's retry ripple,
 * which the adapter itself listens to.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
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
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.Utils;
import com.synera.android.models.searchResults.Design;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

/**
 * Two-column product grid of a listing, with a loading/retry footer while more pages may come.
 * Product taps report the ripple view (tagged with the position), heart taps the position.
 */
public class ProductListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {

    private static final String TAG = ProductListingAdapter.class.getSimpleName();
    /**
     * The value only has to differ from FOOTER_VIEW; getItemViewType returns one of the two, and
     * onCreateViewHolder tests only for FOOTER_VIEW.
     */
    private static final int NORMAL_VIEW = 2;
    private static final int FOOTER_VIEW = 3;
    /**
     * Held by reference, so items the host appends to this list appear after its next notify call;
     * both the count and each binding read it directly.
     */
    private final List<Design> mProductListing;
    private final ProductListingClickListener mProductListingClickListener;
    /**
     * The currency's hex code, or "" when none was given; formatPrice compares it to pick
     * whole-number output.
     */
    private final String mCurrencyCode;
    /**
     * The prefix for every price text, resolved once from the three constructor arguments.
     */
    private final String mSymbol;
    private final Context mContext;
    /**
     * Once true, getItemCount stops adding the footer cell.
     */
    private boolean mAllPagesShown = false;
    /**
     * Keeps lastPage() from refreshing the grid more than once.
     */
    private boolean mLastPageNotified = false;
    /**
     * One set reused by showProgress and hideProgress; each resets it before adding its fade
     * animations.
     */
    private final AnimationSet mAnimationSet = new AnimationSet(false);
    /**
     * Both footer layouts stay null until the footer holder is created, and until then
     * showProgress and hideProgress do nothing.
     */
    private LinearLayout mProgressWheelBottomLL;
    private LinearLayout mNoInternetBottom;

    /**
     * @param hexSymbol the currency's hex code point ("20B9"); prices in that currency are shown
     *                  as whole numbers.
     */
    public ProductListingAdapter(Context context, String hexSymbol, List<Design> productListing,
                                 ProductListingClickListener productListingClickListener, String symbol, String strCurrencySymbol) {
        mContext = context;
        mProductListing = productListing;
        mProductListingClickListener = productListingClickListener;
        // The null check means formatPrice can call equalsIgnoreCase without a null guard.
        mCurrencyCode = hexSymbol == null ? "" : hexSymbol;
        mSymbol = Utils.getCurrencySymbol(hexSymbol, strCurrencySymbol, symbol);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_VIEW) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);
            // A new footer starts with only the spinner; the retry view is hidden.
            mNoInternetBottom = (LinearLayout) v.findViewById(R.id.noInternetLL);
            mNoInternetBottom.setVisibility(View.GONE);
            ProgressViewHolder holder = new ProgressViewHolder(v);
            mProgressWheelBottomLL = holder.progressWheelBottomLL;
            // The adapter itself handles the retry ripple, and its onComplete checks the view id
            // before calling onRetryButton.
            holder.retryButtonRippleView.setOnRippleCompleteListener(this);
            return holder;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_search_result, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            mProgressWheelBottomLL = progressViewHolder.progressWheelBottomLL;
            // The footer spans both columns of the staggered grid.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
            // A new progress drawable is attached on each footer bind.
            progressViewHolder.progressWheelBottom.setImageDrawable(new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL));
            return;
        }
        ViewHolder viewHolder = (ViewHolder) holder;
        // getItemViewType routed only positions below the list size here, so this get stays within
        // bounds.
        Design design = mProductListing.get(position);
        // The tag is set on each bind because holders are recycled; onProductListingClicked reads
        // the position from it.
        viewHolder.rippleView.setTag(position);
        viewHolder.titleTextView.setText(design.getTitle() == null ? "" : design.getTitle());
        viewHolder.designerTextView.setText(design.getDesigner() == null ? "" : "By " + design.getDesigner());
        // The offer shows only for a non-empty message; otherwise it is hidden so a recycled cell
        // does not keep an earlier offer.
        if (design.getProductOffer() != null && design.getProductOffer().getMsg() != null && !design.getProductOffer().getMsg().equals("")) {
            viewHolder.productOfferTextView.setText(design.getProductOffer().getMsg());
            viewHolder.productOfferTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.productOfferTextView.setVisibility(View.GONE);
        }
        // A rating of null or 0 hides the bar rather than showing empty stars.
        if (design.getRating() != null && design.getRating() != 0) {
            viewHolder.ratingBar.setVisibility(View.VISIBLE);
            viewHolder.ratingBar.setRating(design.getRating());
        } else {
            viewHolder.ratingBar.setVisibility(View.GONE);
        }
        // A missing size entry or a bad URL throws here; the error is logged to Crashlytics with
        // the design id and the binding goes on.
        try {
            viewHolder.imageView.setCallingClass(TAG);
            viewHolder.imageView.setImageURI(Uri.parse(Utils.addHttpSchemeIfMissing(design.getSizes().getSmallM())));
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Image issue for design " + design.getId() + "\n" + e.toString()));
        }
        bindPrices(viewHolder, design);
        // The heart is tinted red when the design carries a wishlist id, grey otherwise.
        viewHolder.heartImageView.setColorFilter(mContext.getResources().getColor(design.getWishListId() != null
                ? R.color.red_wishlist : R.color.windowDarkBackground), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Example with the rupee code: price 1500.0, discount price 1200.0 and percent 20.0 give
     * "1200" as the current price, a struck-out "1500", and "20% Off".
     */
    private void bindPrices(ViewHolder viewHolder, Design design) {
        Double price = design.getPrice();
        // With no discount price the plain price becomes the current price, so the two are equal
        // and no strike-through or percentage appears.
        Double discountPrice = design.getDiscountPrice() != null ? design.getDiscountPrice() : price;
        // Both prices missing: the price text is cleared and the two discount views are hidden.
        if (discountPrice == null) {
            viewHolder.currentPriceTextView.setText("");
            viewHolder.originalPriceTextView.setVisibility(View.GONE);
            viewHolder.discountTextView.setVisibility(View.GONE);
            return;
        }
        viewHolder.currentPriceTextView.setText(mSymbol + " " + formatPrice(discountPrice));
        // The struck-out price and the percentage show only when the two prices differ.
        if (price != null && Double.compare(price, discountPrice) != 0) {
            viewHolder.originalPriceTextView.setVisibility(View.VISIBLE);
            viewHolder.originalPriceTextView.setText(mSymbol + " " + formatPrice(price));
            // The strike-through flag is added to the view's existing paint flags.
            viewHolder.originalPriceTextView.setPaintFlags(viewHolder.originalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            Double percent = design.getDiscountPercent();
            // A price difference with no percent still shows the struck-out price but hides the
            // percentage.
            viewHolder.discountTextView.setVisibility(percent == null ? View.GONE : View.VISIBLE);
            viewHolder.discountTextView.setText(percent == null ? "" : formatPrice(percent) + "% Off");
        } else {
            viewHolder.originalPriceTextView.setVisibility(View.GONE);
            viewHolder.discountTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Rupee prices (code 20B9) are cut to whole units, so 1299.75 shows as "1299".
     */
    private String formatPrice(Double value) {
        // intValue cuts toward zero; other currencies use Double's own text, so 12.0 shows as
        // "12.0" and 12.5 as "12.5".
        return mCurrencyCode.equalsIgnoreCase("20B9") ? String.valueOf(value.intValue()) : String.valueOf(value);
    }

    @Override
    public int getItemCount() {
        // With 10 designs this is 11 cells (10 products and the footer) until lastPage() runs,
        // then 10.
        return mAllPagesShown ? mProductListing.size() : mProductListing.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= mProductListing.size() ? FOOTER_VIEW : NORMAL_VIEW;
    }

    /**
     * Swaps the footer spinner for the retry view, e.g. after a failed next page.
     */
    public void hideProgress() {
        // Does nothing until the footer holder has been created.
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            // Adds a fade-in for the retry view and a fade-out for the spinner, both built by
            // AnimationUtil, to the shared set.
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }
    }

    public void showProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
            // The retry view gets a fade-out only when it is currently visible.
            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }
        }
    }

    /**
     * Drops the footer once no page is left; the refresh runs on the first call only.
     */
    public void lastPage() {
        mAllPagesShown = true;
        // Later calls only set mAllPagesShown again.
        if (!mLastPageNotified) {
            mLastPageNotified = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The adapter listens only to the retry ripple, but the id check keeps any other ripple
        // from triggering a retry.
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            mProductListingClickListener.onRetryButton();
        }
    }

    public interface ProductListingClickListener {
        /**
         * @param view the product's ripple view; its tag is the position (Integer).
         */
        void onProductListingClicked(View view);

        /**
         * Receives the holder's current adapter position, which equals the list index because the
         * footer comes last.
         */
        void onHeartClicked(Integer position);

        void onRetryButton();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener, View.OnClickListener {
        TextView productOfferTextView;
        TextView titleTextView;
        TextView designerTextView;
        WrapContentDraweeView imageView;
        TextView currentPriceTextView;
        TextView originalPriceTextView;
        TextView discountTextView;
        RatingBar ratingBar;
        RippleView rippleView;
        ImageView heartImageView;

        ViewHolder(View itemView) {
            super(itemView);
            productOfferTextView = (TextView) itemView.findViewById(R.id.productOfferTextView);
            titleTextView = (TextView) itemView.findViewById(R.id.searchResultTextView);
            imageView = (WrapContentDraweeView) itemView.findViewById(R.id.searchResultImageView);
            designerTextView = (TextView) itemView.findViewById(R.id.searchResultDesignerTextView);
            currentPriceTextView = (TextView) itemView.findViewById(R.id.currentPriceTextView);
            originalPriceTextView = (TextView) itemView.findViewById(R.id.originalPriceTextView);
            discountTextView = (TextView) itemView.findViewById(R.id.discountTextView);
            ratingBar = (RatingBar) itemView.findViewById(R.id.product_rating);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleView);
            heartImageView = (ImageView) itemView.findViewById(R.id.imageViewHeart);
            heartImageView.setImageResource(R.drawable.ic_wishlist_heart);
            // The cell's ripple and the heart both report to this holder, which forwards to the
            // host listener.
            rippleView.setOnRippleCompleteListener(this);
            heartImageView.setOnClickListener(this);
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // Passes the ripple view itself; the host reads the position from the tag set in
            // onBindViewHolder.
            mProductListingClickListener.onProductListingClicked(rippleView);
        }

        @Override
        public void onClick(View view) {
            // Skips the tap while the holder has no adapter position, for example during a
            // removal, so no -1 reaches the host.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                mProductListingClickListener.onHeartClicked(getAdapterPosition());
            }
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout progressWheelBottomLL;
        public MaterialProgressBar progressWheelBottom;
        public RippleView retryButtonRippleView;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressWheelBottomLL = (LinearLayout) itemView.findViewById(R.id.progressWheelLL);
            progressWheelBottom = (MaterialProgressBar) itemView.findViewById(R.id.progressWheel);
            // The spinner colour is set once per footer holder, at creation.
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
            retryButtonRippleView = (RippleView) itemView.findViewById(R.id.retry_button_ripple_container);
        }
    }
}
