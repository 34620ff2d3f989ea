/*
 * Binds FeedDesign objects to a RecyclerView with two view types: a card for each position inside
 * the list, and one trailing footer row for as long as more pages may come. Wishlist, share and
 * retry taps go to the host's FeedItemClickListener, while a tap on a card image opens
 * ProductDetailActivity directly. Footer state is kept in mPageFailed, which every footer bind
 * applies; showProgress and hideProgress also update the cached mFooter holder at once. lastPage
 * removes the footer row by setting mAllPagesShown, and addFeedDesigns only appends, so the caller
 * has to notify the adapter of any new range.
 */
package com.synera.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.models.feeds.FeedDesign;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.holder.ProgressViewHolder;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The design feed: one card per design (first image, title, designer, prices, wishlist heart with
 * its count, share), then a footer that shows the next-page wheel, a retry panel after a failed
 * page, and nothing once the last page is in. The adapter keeps its own copy of the list; the
 * fragment appends later pages to both, so positions match.
 */
public class FeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both as the calling-class tag on the card image and as the prefix of Crashlytics
     * messages.
     */
    private static final String TAG = FeedsAdapter.class.getSimpleName();
    /**
     * Chosen by position alone: any position at or past the list size is the footer.
     */
    private static final int VIEW_TYPE_FEED = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    /**
     * The constructor copies the caller's list, so designs only arrive here through
     * addFeedDesigns.
     */
    private final List<FeedDesign> mFeedDesigns;
    private final Activity mActivity;
    private final FeedItemClickListener mFeedItemClickListener;
    /**
     * Nothing in this class resets it, so once lastPage runs the footer never returns.
     */
    private boolean mAllPagesShown = false;
    /**
     * The last footer holder bound, which lets showProgress and hideProgress switch panels without
     * a rebind; it stays null until a footer has been bound.
     */
    private ProgressViewHolder mFooter;
    /**
     * Remembered so that a footer bound later, for example after it scrolls back into view, shows
     * the same panel as before.
     */
    private boolean mPageFailed = false;

    public FeedsAdapter(List<FeedDesign> feedDesigns, Activity activity, FeedItemClickListener feedItemClickListener) {
        // A null list gives an empty copy, so the count is 1 (the footer alone) until lastPage.
        mFeedDesigns = feedDesigns == null ? new ArrayList<FeedDesign>() : new ArrayList<>(feedDesigns);
        mActivity = activity;
        mFeedItemClickListener = feedItemClickListener;
    }

    /**
     * Does not notify: new designs land before the footer. For example, 10 designs plus 10 more
     * move the footer from position 10 to 20.
     */
    public void addFeedDesigns(List<FeedDesign> feedDesigns) {
        mFeedDesigns.addAll(feedDesigns);
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 designs, positions 0 to 9 are cards and position 10 is the footer.
        return position < mFeedDesigns.size() ? VIEW_TYPE_FEED : VIEW_TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        return mAllPagesShown ? mFeedDesigns.size() : mFeedDesigns.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_FOOTER) {
            // One layout holds both the progress wheel and the retry panel, and the retry listener
            // is attached once for each footer holder created.
            ProgressViewHolder footer = new ProgressViewHolder(inflater.inflate(R.layout.include_no_internet, parent, false));
            footer.retryButtonRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    mFeedItemClickListener.onRetryButtonClicked();
                }
            });
            return footer;
        }
        return new FeedViewHolder(inflater.inflate(R.layout.list_item_feed, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProgressViewHolder) {
            // Cached here because only a bound footer holder can be updated in place by the
            // progress methods.
            mFooter = (ProgressViewHolder) holder;
            mFooter.progressWheelBottomLL.setVisibility(mPageFailed ? View.GONE : View.VISIBLE);
            mFooter.noInternetBottom.setVisibility(mPageFailed ? View.VISIBLE : View.GONE);
            return;
        }
        FeedViewHolder feedHolder = (FeedViewHolder) holder;
        FeedDesign design = mFeedDesigns.get(position);
        // These fields are reset before the try block so that a recycled holder does not keep the
        // previous design's image or price when binding fails part way.
        feedHolder.feedImageView.setImageURI((Uri) null);
        feedHolder.priceTextView.setText("");
        feedHolder.originalPriceTextView.setVisibility(View.GONE);
        feedHolder.discountTextView.setVisibility(View.GONE);
        try {
            feedHolder.titleTextView.setText(design.getTitle());
            feedHolder.designerTextView.setText(design.getDesigner() == null ? "" : "By " + design.getDesigner());
            // A null wishlist count is shown as 0.
            int wishlistCount = design.getWishlistCount() == null ? 0 : design.getWishlistCount();
            feedHolder.wishlistCountTextView.setText(String.valueOf(wishlistCount));
            // A design with a wishlist id is in the user's wishlist: the heart is drawn red.
            feedHolder.wishlistImageView.setColorFilter(design.getWishlistId() != null ? Color.RED : Color.GRAY);
            String symbol = Utils.getCurrencySymbol(design.getHexSymbol(), design.getStringSymbol(), design.getSymbol());
            feedHolder.priceTextView.setText(symbol + " " + design.getDiscountPrice());
            // A card counts as discounted only when price and percent are both present and the
            // price differs from the discount price. For example, price 1000, discount price 800
            // and percent 20 show 800 as the main price, a struck-through 1000, and "20% Off".
            boolean discounted = design.getPrice() != null && design.getDiscountPercent() != null
                    && !design.getPrice().equals(design.getDiscountPrice());
            feedHolder.originalPriceTextView.setVisibility(discounted ? View.VISIBLE : View.GONE);
            feedHolder.discountTextView.setVisibility(discounted ? View.VISIBLE : View.GONE);
            if (discounted) {
                feedHolder.originalPriceTextView.setText(symbol + " " + design.getPrice());
                // OR keeps the view's other paint flags; the strike-through is never cleared, but
                // the view is hidden whenever the card is not discounted.
                feedHolder.originalPriceTextView.setPaintFlags(feedHolder.originalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                feedHolder.discountTextView.setText(design.getDiscountPercent() + "% Off");
            }
            feedHolder.feedImageView.setCallingClass(TAG);
            // Kept in the disk cache: sharing a design takes its image from there.
            feedHolder.feedImageView.setDiskCache(true);
            // Shows the large size of the first image; an empty image list throws here and ends in
            // the catch block, leaving the blank image set above.
            feedHolder.feedImageView.setImageURI(Uri.parse(Utils.addHttpSchemeIfMissing(design.getImages().get(0).getSizes().getLarge())));
        } catch (Exception e) {
            // Logs the design id so the bad record can be found; the card keeps whatever was set
            // before the failure.
            Crashlytics.logException(new Throwable(TAG + " Feed design issue " + design.getId() + "\n" + e.toString()));
        }
    }

    /** Shows the footer wheel while the next page loads. */
    public void showProgress() {
        // Set even when no footer is bound yet, so the next footer bind also shows the wheel.
        mPageFailed = false;
        if (mFooter != null) {
            mFooter.progressWheelBottomLL.setVisibility(View.VISIBLE);
            mFooter.noInternetBottom.setVisibility(View.GONE);
        }
    }

    /** A page failed: the wheel gives way to the retry panel. */
    public void hideProgress() {
        mPageFailed = true;
        if (mFooter != null) {
            mFooter.progressWheelBottomLL.setVisibility(View.GONE);
            mFooter.noInternetBottom.setVisibility(View.VISIBLE);
        }
    }

    /** No more pages: the footer row goes away (once). */
    public void lastPage() {
        if (!mAllPagesShown) {
            mAllPagesShown = true;
            // The footer is the last row, so its position equals the list size.
            notifyItemRemoved(mFeedDesigns.size());
        }
    }

    class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        WrapContentDraweeView feedImageView;
        TextView titleTextView;
        TextView designerTextView;
        TextView priceTextView;
        TextView originalPriceTextView;
        TextView discountTextView;
        TextView wishlistCountTextView;
        ImageView wishlistImageView;
        ImageView shareImageView;

        FeedViewHolder(View itemView) {
            super(itemView);
            feedImageView = (WrapContentDraweeView) itemView.findViewById(R.id.feedImageView);
            titleTextView = (TextView) itemView.findViewById(R.id.feedTitleTextView);
            designerTextView = (TextView) itemView.findViewById(R.id.feedDesignerTextView);
            priceTextView = (TextView) itemView.findViewById(R.id.feedPriceTextView);
            originalPriceTextView = (TextView) itemView.findViewById(R.id.feedOriginalPriceTextView);
            discountTextView = (TextView) itemView.findViewById(R.id.feedDiscountTextView);
            wishlistCountTextView = (TextView) itemView.findViewById(R.id.wishlistCountTextView);
            wishlistImageView = (ImageView) itemView.findViewById(R.id.wishlistImageView);
            shareImageView = (ImageView) itemView.findViewById(R.id.shareImageView);
            wishlistImageView.setImageResource(R.drawable.ic_wishlist_heart);
            feedImageView.setOnClickListener(this);
            wishlistImageView.setOnClickListener(this);
            shareImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Ignores taps on holders no longer in the adapter and on any position past the
            // designs.
            if (position == RecyclerView.NO_POSITION || position >= mFeedDesigns.size()) {
                return;
            }
            if (view == wishlistImageView) {
                mFeedItemClickListener.onWishlistIconClickListener(position);
            } else if (view == shareImageView) {
                // Passes the card's image view with image index 0, the first image, which is the
                // one the card shows.
                mFeedItemClickListener.onShareProductClicked(position, feedImageView, 0);
            } else {
                FeedDesign design = mFeedDesigns.get(position);
                Bundle bundle = new Bundle();
                // The detail screen gets the design id as a string, the title, and "Feed" as the
                // listing type.
                bundle.putString("productId", String.valueOf(design.getId()));
                bundle.putString("productTitle", design.getTitle());
                bundle.putString("listingType", "Feed");
                mActivity.startActivity(new Intent(mActivity, ProductDetailActivity.class).putExtras(bundle));
            }
        }
    }

    public interface FeedItemClickListener {
        void onWishlistIconClickListener(int position);

        void onShareProductClicked(int position, ImageView imageView, Integer imagePosition);

        void onRetryButtonClicked();
    }
}
