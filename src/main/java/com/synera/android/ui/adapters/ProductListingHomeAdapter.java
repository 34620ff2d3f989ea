/*
 * Feeds a staggered RecyclerView grid of designs: a full-width search header at position 0, one
 * product card per list entry at positions 1 to size, and, until the last page is reported, a
 * full-width footer holding a progress wheel and a retry view. The constructor works out the
 * currency symbol once, and onBindViewHolder uses it to format prices on every card. The footer's
 * views are cached in fields when the footer is created or bound, and showProgress, hideProgress
 * and lastPage queue fade animations on those cached views. lastPage also removes the footer from
 * the item count.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.searchResults.Design;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;

import java.util.List;

/**
 * Implements the ripple listener itself so the footer's retry button can report back through
 * onComplete.
 */
public class ProductListingHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {

    /**
     * Used as the tag on crash reports from the currency fallback and from getImageUrl.
     */
    private static final String TAG = ProductListingHomeAdapter.class.getSimpleName();
    /**
     * These listeners belong to this adapter and are handed to its holders when they are bound.
     */
    private ProductListingAdapter.ProductListingClickListener mProductListingClickListener;
    private SearchClickListener mSearchClickListener;
    /**
     * mAllPagesShown drops the footer from getItemCount; mLastPageNotified makes sure lastPage
     * calls notifyDataSetChanged only on its first call.
     */
    Boolean mLastPageNotified = false, mAllPagesShown = false;
    /**
     * Product positions are shifted by one, so list index i is shown at adapter position i + 1.
     */
    List<Design> mProductListing;
    /**
     * strSymbol is the text placed before prices; strCurrencyCode decides integer formatting;
     * strCurrencySymbol always holds the raw currCode argument.
     */
    String strCurrencySymbol, strCurrencyCode, strSymbol;
    /**
     * The footer views below stay null until a footer holder is created, and every footer method
     * checks for null first.
     */
    LinearLayout mNoInternetBottom;
    /**
     * Shared by the footer methods, each of which resets it before adding new fades.
     */
    AnimationSet mAnimationSet;
    LinearLayout mProgressWheelBottomLL;
    MaterialProgressBar mProgressWheelBottom;
    RippleView retryButtonRippleView;
    Tracker mTracker;

    /**
     * The parameter named currency is the hex code that is parsed into the symbol; currCodeStr and
     * currCode are only fallbacks when that parse fails.
     */
    public ProductListingHomeAdapter(String currency, List<Design> productListing, ProductListingAdapter.ProductListingClickListener productListingClickListener, SearchClickListener Search, String currCode, String currCodeStr) {
        mProductListing = productListing;
        mProductListingClickListener = productListingClickListener;
        mSearchClickListener = Search;
        strCurrencyCode = currency;

        // If the code is not valid hex, for example "USD", parseInt throws NumberFormatException
        // and the catch block supplies a symbol instead.
        try {
            // The currency code is the hex code point of the currency symbol
            strSymbol = String.valueOf(Character.toChars((char) Integer.parseInt(strCurrencyCode, 16)));
        } catch (Exception e) {
            // The failure is reported to both crash reporters, and then a symbol is still chosen,
            // so construction never fails because of a bad code.
            CrashReportManager.logException(1, TAG, "Currency Symbol Encode", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue" +
                    '\n' + e.toString()));
            // A non-empty currCodeStr is preferred; otherwise currCode is used as the symbol.
            if(currCodeStr != null && !TextUtils.isEmpty(currCodeStr)){
                strSymbol = currCodeStr;
            }else{
                strSymbol = currCode;
            }
        }
        strCurrencySymbol = currCode;
        mAnimationSet = new AnimationSet(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        // The view types come from getItemViewType; any value not matched here falls through to
        // the product card below.
        switch (viewType) {
            case VIEW_TYPES.Normal:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_search_result, parent, false);
                vh = new ViewHolder(v);
                return vh;

            case VIEW_TYPES.Footer:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);
                // These fields are also refreshed in onBindViewHolder, so they track the most
                // recently created or bound footer.
                mNoInternetBottom = (LinearLayout) v.findViewById(R.id.noInternetLL);
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = (LinearLayout) v.findViewById(R.id.progressWheelLL);
                mProgressWheelBottom = (MaterialProgressBar) v.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
                retryButtonRippleView = (RippleView) v.findViewById(R.id.retry_button_ripple_container);
                retryButtonRippleView.setOnRippleCompleteListener(this);
                // Full span makes the footer stretch across all columns of the staggered grid
                // instead of taking a single cell.
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) v.getLayoutParams();
                layoutParams.setFullSpan(true);
                v.setLayoutParams(layoutParams);
                vh = new ProgressViewHolder(v);
                return vh;
            case VIEW_TYPES.HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_search, parent, false);
                vh = new SearchViewHolder(v);
                return vh;
        }
        // Fallback for an unknown view type, which builds an ordinary product card.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_search_result, parent, false);
        vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
            // Rebinding can hand over a different footer instance, so the cached fields are
            // pointed at this holder's views before the progress methods use them.
            mProgressWheelBottomLL = viewHolder.progressWheelBottomLL;
            mProgressWheelBottom = viewHolder.progressWheelBottom;
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
            // A new progress drawable is attached on every bind of the footer.
            MaterialProgressDrawable materialProgressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(materialProgressDrawable);
            retryButtonRippleView = viewHolder.retryButtonRippleView;

        } else if (holder instanceof ViewHolder) {
            // Position 0 is the search header
            int purePosition = position - 1;
            // Guards against positions that fall outside the list. With 10 designs, positions 1 to
            // 10 map to indices 0 to 9.
            if (purePosition <= mProductListing.size() - 1) {
                ViewHolder productHolder = (ViewHolder) holder;
                // The tag carries the list index, so the click listener that receives this ripple
                // view can tell which design was tapped.
                productHolder.rippleView.setTag(purePosition);
                // The listener is assigned at bind time, so a card forwards clicks only after it
                // has been bound once.
                productHolder.mClickListener = mProductListingClickListener;
                Design design = mProductListing.get(purePosition);
                String strImageURL = getImageUrl(purePosition);
                String strTitle = design.getTitle();
                String strDesigner = design.getDesigner();
                Double dblPrice = design.getPrice();
                Double dblDiscountPrice = design.getDiscountPrice();
                Context mContext = productHolder.blockImageview.getContext();
                // getImageUrl may return an empty string when the design has no sizes, and the
                // scheme helper is applied to whatever comes back.
                productHolder.blockImageview.setImageURI(Uri.parse(Utils.addHttpSchemeIfMissing(strImageURL)));

                // The offer badge is shown only for a non-empty message and is hidden otherwise,
                // so a recycled card never keeps an old offer.
                if (design.getProductOffer() != null && design.getProductOffer().getMsg() != null && !design.getProductOffer().getMsg().equals("")) {
                    productHolder.mProductOfferTextView.setText(design.getProductOffer().getMsg());
                    productHolder.mProductOfferTextView.setVisibility(View.VISIBLE);
                } else {
                    productHolder.mProductOfferTextView.setVisibility(View.GONE);
                }
                if (strTitle == null) {
                    productHolder.blockTextView.setText("");
                } else {
                    productHolder.blockTextView.setText(strTitle);
                }
                if (strDesigner == null) {
                    productHolder.blockDesignerTextView.setText("");
                } else {
                    productHolder.blockDesignerTextView.setText("By " + strDesigner);
                }
                // Without both prices the card shows a blank price and hides the struck-through
                // price and the discount label.
                if (dblPrice == null || dblDiscountPrice == null) {
                    productHolder.txtPrice.setText("");
                    productHolder.txtPriceDiscounted.setVisibility(View.GONE);
                    productHolder.txtDiscount.setVisibility(View.GONE);
                } else {

                    // For the code 20B9 prices are cut to whole numbers with intValue, so 499.75
                    // shows as 499. Other codes print the full Double, for example 499.75 or
                    // 500.0.
                    if("20B9".equalsIgnoreCase(strCurrencyCode)){
                        productHolder.txtPrice.setText(strSymbol + " " + String.valueOf(dblDiscountPrice.intValue()));
                    }else {
                        productHolder.txtPrice.setText(strSymbol + " " + dblDiscountPrice);
                    }
                    Double DiscountPercent = design.getDiscountPercent();
                    if ((Double.compare(dblPrice, dblDiscountPrice) == 0) || String.valueOf(dblDiscountPrice) == null) {
                        productHolder.txtPriceDiscounted.setVisibility(View.GONE);
                        productHolder.txtDiscount.setVisibility(View.GONE);
                    } else {
                        // The discounted price is already in txtPrice, so this branch adds the
                        // original price and the discount percent beside it.
                        productHolder.txtPriceDiscounted.setVisibility(View.VISIBLE);
                        productHolder.txtDiscount.setVisibility(View.VISIBLE);
                        if("20B9".equalsIgnoreCase(strCurrencyCode)){
                            productHolder.txtPriceDiscounted.setText(strSymbol + " " + String.valueOf(dblPrice.intValue()));
                            productHolder.txtDiscount.setText(String.valueOf(DiscountPercent.intValue()) + "% Off");
                        }else {
                            productHolder.txtPriceDiscounted.setText(strSymbol + " " + dblPrice);
                            productHolder.txtDiscount.setText(String.valueOf(DiscountPercent) + "% Off");
                        }
                        // This adds strike-through to the existing paint flags.
                        productHolder.txtPriceDiscounted.setPaintFlags(productHolder.txtPriceDiscounted.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
            }
        }else if(holder instanceof SearchViewHolder){
            ((SearchViewHolder) holder).mSearchClickListener = mSearchClickListener;
            // Like the footer, the search header spans the full grid width.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
        }


    }

    /**
     * Returns the small image URL for a list index, or an empty string if reading it throws.
     */
    private String getImageUrl(int position) {
        DensityUtils densityUtils = new DensityUtils();
        String imageUrl = "";
        try {
            imageUrl = mProductListing.get(position).getSizes().getSmallM();
        } catch (Exception e) {
            // The failing design is serialized to JSON with Gson so the crash report shows the
            // data that had no usable sizes.
            Design design = mProductListing.get(position);
            String strDiscount = new Gson().toJson(design);
            CrashReportManager.logException(1, TAG, strDiscount, e);
            Crashlytics.logException(new Throwable(TAG + " " + strDiscount +
                    '\n' + e.toString()));
        }
        return imageUrl;


    }

    /**
     * Queues a fade-in of the no-internet view and a fade-out of the progress wheel; it does
     * nothing until a footer exists.
     */
    public void hideProgress() {

        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }
    }

    /**
     * Swaps back to loading by attaching a new spinner drawable and fading the wheel in; the
     * no-internet view is faded out only when it is visible.
     */
    public void showProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            MaterialProgressDrawable materialProgressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(materialProgressDrawable);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));

            }
        }
    }

    /**
     * Called when no further pages exist: it sets the flag that shrinks the count and refreshes
     * the list once.
     */
    public void lastPage() {
        mAllPagesShown = true;
        // Later calls skip notifyDataSetChanged, so repeated last-page signals do not rebind the
        // whole grid again.
        if (mLastPageNotified == false) {
            notifyDataSetChanged();
            mLastPageNotified = true;
        }
        // The footer views may still be cached, so they are faded out as well.
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));

            }
        }
    }

    @Override
    public int getItemCount() {


        // Header plus products plus footer. With 10 designs this gives 12 items while paging, and
        // 11 after lastPage removes the footer.
        if (!mAllPagesShown) {
            return mProductListing.size() + 2;
        } else {
            return mProductListing.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return VIEW_TYPES.HEADER;
        } else if (position > mProductListing.size()) {
            return VIEW_TYPES.Footer;
        } else {
            return VIEW_TYPES.Normal;
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the footer's retry ripple is registered here, and it is passed on as a retry
        // request.
        if (rippleView.getId() == R.id.retry_button_ripple_container) {
            mProductListingClickListener.onRetryButton();
        }
    }

    /**
     * View-type constants shared by getItemViewType and onCreateViewHolder; the values only need
     * to differ from each other.
     */
    private class VIEW_TYPES {
        public static final int HEADER = 0;
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    /**
     * Receives taps from the search header: the menu ripple and the search text.
     */
    public interface SearchClickListener {

        void onMenuClicked();

        void onSearchClicked();
    }

    /**
     * Product card holder; it looks up its views once and forwards ripple completion to the
     * listener that the adapter assigns during binding.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        public TextView mProductOfferTextView;
        public TextView blockTextView;
        public ImageView blockImageview;
        public TextView blockDesignerTextView;
        public TextView txtPrice;
        public TextView txtPriceDiscounted;
        public TextView txtDiscount;
        public RippleView rippleView;
        private ProductListingAdapter.ProductListingClickListener mClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            mProductOfferTextView = (TextView) itemView.findViewById(R.id.productOfferTextView);
            blockTextView = (TextView) itemView.findViewById(R.id.searchResultTextView);
            blockImageview = (ImageView) itemView.findViewById(R.id.searchResultImageView);
            blockDesignerTextView = (TextView) itemView.findViewById(R.id.searchResultDesignerTextView);
            txtPrice = (TextView) itemView.findViewById(R.id.currentPriceTextView);
            txtPriceDiscounted = (TextView) itemView.findViewById(R.id.originalPriceTextView);
            txtDiscount = (TextView) itemView.findViewById(R.id.discountTextView);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleView);
            // The ripple listener is registered only when the layout contains the ripple view.
            if (rippleView != null) {
                rippleView.setOnRippleCompleteListener(this);
            }
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // Passes the tapped ripple view, whose tag is the list index set in onBindViewHolder.
            mClickListener.onProductListingClicked(rippleView);
        }
    }

    /**
     * Footer holder; the adapter copies its views into its own fields so the progress methods can
     * reach the current footer.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout progressWheelBottomLL;
        public MaterialProgressBar progressWheelBottom;
        public RippleView retryButtonRippleView;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressWheelBottomLL = (LinearLayout) itemView.findViewById(R.id.progressWheelLL);
            progressWheelBottom = (MaterialProgressBar) itemView.findViewById(R.id.progressWheel);
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
            retryButtonRippleView = (RippleView) itemView.findViewById(R.id.retry_button_ripple_container);
        }
    }

    /**
     * Header holder; it routes the menu ripple to onMenuClicked and a tap on the search text to
     * onSearchClicked.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener, View.OnClickListener{
        public RippleView mMenuRippleView;
        public TextView mSearchTextView;
        private SearchClickListener mSearchClickListener;

        public SearchViewHolder(View itemView) {
            super(itemView);
            mMenuRippleView = (RippleView) itemView.findViewById(R.id.menuRippleView);
            mSearchTextView = (TextView) itemView.findViewById(R.id.searchTextView);
            // Both listeners are registered at construction, but the target listener is assigned
            // only in onBindViewHolder.
            mMenuRippleView.setOnRippleCompleteListener(this);
            mSearchTextView.setOnClickListener(this);
        }

        @Override
        public void onComplete(RippleView rippleView) {
            mSearchClickListener.onMenuClicked();
        }

        @Override
        public void onClick(View view) {
            mSearchClickListener.onSearchClicked();
        }
    }
}
