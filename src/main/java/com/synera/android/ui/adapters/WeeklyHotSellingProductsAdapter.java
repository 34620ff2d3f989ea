/*
 * Fills a staggered product grid with weekly hot-selling designs, then adds one full-width footer
 * row that shows a loading wheel or a no-internet view with a retry button while more pages may
 * follow. The constructor works out the currency symbol once. onBindViewHolder then writes each
 * design's image, title, designer, rating, prices, discount and sell count into a
 * ProductsViewHolder. The footer's views are stored in adapter fields when the footer is created
 * or bound, so showProgress, hideProgress and lastPage can animate them later. Until a footer
 * exists, those three leave its views alone. lastPage removes the footer row from the count, and a
 * finished ripple on a card is passed to the HotSellingProductClickListener as a position.
 */
package com.synera.android.ui.adapters;

import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.weeklyHotSelling.Design;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

public class WeeklyHotSellingProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {

    private final String TAG = WeeklyHotSellingProductsAdapter.class.getSimpleName();

    /**
     * Held by reference. Positions below its size are product cards, and the position equal to its
     * size is the footer.
     */
    private List<Design> mDesigns;

    /**
     * Receives product clicks from this adapter instance.
     */
    private HotSellingProductClickListener mHotSellingProductClickListener;
    /**
     * Footer views, captured in onCreateViewHolder and onBindViewHolder. They stay null until the
     * footer row is first created.
     */
    LinearLayout mNoInternetBottom;
    LinearLayout mProgressWheelBottomLL;
    MaterialProgressBar mProgressWheelBottom;
    RippleView retryButtonRippleView;
    /**
     * mAllPagesShown removes the footer from getItemCount, and mLastPageNotified makes lastPage
     * refresh the list only once.
     */
    Boolean mAllPagesShown = false, mLastPageNotified = false;
    AnimationSet mAnimationSet;
    /**
     * strSymbol is the text drawn before every price. strCurrencySymbol only decides whether
     * prices are shown as whole numbers.
     */
    String strSymbol;
    String strCurrencySymbol;
    String strCurrencyCode;

    public WeeklyHotSellingProductsAdapter(List<Design> designs, HotSellingProductClickListener hotSellingProductClickListener, String strCurrencyCode, String strCurrencySymbol, String strCurrencySymbolBackend) {
        mHotSellingProductClickListener = hotSellingProductClickListener;
        this.mDesigns = designs;
        // Shared by showProgress, hideProgress and lastPage, each of which resets it before adding
        // the footer animations for its state.
        mAnimationSet = new AnimationSet(false);
        this.strCurrencyCode = strCurrencyCode;
        this.strCurrencySymbol = strCurrencySymbol;
        try {
            // Reads strCurrencyCode as a hexadecimal code point and turns it into text, so "41"
            // parses to 65 and becomes "A". The cast to char keeps only the low 16 bits of the
            // parsed value.
            this.strSymbol = String.valueOf(Character.toChars((char) Integer.parseInt(strCurrencyCode, 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "Currency Symbol Encode", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            // A null or non-hex code lands here. The backend symbol is used when it is non-empty,
            // and otherwise the raw strCurrencySymbol becomes the symbol.
            if (strCurrencySymbolBackend != null && !TextUtils.isEmpty(strCurrencySymbolBackend))
                this.strSymbol = strCurrencySymbolBackend;
            else
                this.strSymbol = strCurrencySymbol;
        }
    }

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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View v;
        RecyclerView.ViewHolder vh = null;

        switch (viewType) {

            case VIEW_TYPES.Footer:

                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.include_no_internet, parent, false);

                // Starts hidden, so the footer first shows only the progress wheel; hideProgress
                // fades it in later.
                mNoInternetBottom = (LinearLayout) v.findViewById(R.id.noInternetLL);
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = (LinearLayout) v.findViewById(R.id.progressWheelLL);
                mProgressWheelBottom = (MaterialProgressBar) v.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
                retryButtonRippleView = (RippleView) v.findViewById(R.id.retry_button_ripple_container);
                // When the retry button's ripple finishes, the adapter's own onComplete is called.
                retryButtonRippleView.setOnRippleCompleteListener(this);
                // The cast requires the RecyclerView to use StaggeredGridLayoutManager. Full span
                // makes the footer one row across every column instead of a single cell.
                StaggeredGridLayoutManager.LayoutParams layoutParamsStaggered =
                        (StaggeredGridLayoutManager.LayoutParams) v.getLayoutParams();
                layoutParamsStaggered.setFullSpan(true);
                v.setLayoutParams(layoutParamsStaggered);

                vh = new ProgressViewHolder(v);
                break;

            case VIEW_TYPES.Normal:

                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_item_hot_selling, parent, false);

                vh = new ProductsViewHolder(v);
                break;

            default:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_item_hot_selling, parent, false);

                vh = new ProductsViewHolder(v);
                break;
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 designs, positions 0 to 9 are Normal. Position 10 is Footer, and it exists only
        // while getItemCount adds the extra slot.
        return ((position >= mDesigns.size()) ? VIEW_TYPES.Footer : VIEW_TYPES.Normal);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ProgressViewHolder) {

            // A rebound or recycled footer replaces the stored references, so later progress calls
            // act on the views now on screen.
            mProgressWheelBottomLL = ((ProgressViewHolder) holder).progressWheelBottomLL;
            mProgressWheelBottom = ((ProgressViewHolder) holder).progressWheelBottom;

            StaggeredGridLayoutManager.LayoutParams layoutParamsStaggered =
                    (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParamsStaggered.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParamsStaggered);

            // A new drawable is built on each footer bind and again in showProgress, so the wheel
            // gets a fresh image each time.
            MaterialProgressDrawable drawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(drawable);
            retryButtonRippleView = ((ProgressViewHolder) holder).retryButtonRippleView;

        } else if (holder instanceof ProductsViewHolder) {
            // Guards the mDesigns.get calls below against a card holder bound at a position past
            // the list.
            if(position<mDesigns.size()) {
                // Both null and 0 hide the bar. A value such as 4.5 goes through its text "4.5" to
                // 4.5f for setRating.
                if(mDesigns.get(position).getAverageRating()!= null && mDesigns.get(position).getAverageRating()!= 0d) {
                    ((ProductsViewHolder) holder).mRatingBar.setVisibility(View.VISIBLE);
                    ((ProductsViewHolder) holder).mRatingBar.setRating(Float.parseFloat(String.valueOf(mDesigns.get(position).getAverageRating())));
                }
                else  ((ProductsViewHolder) holder).mRatingBar.setVisibility(View.GONE);
                ((ProductsViewHolder) holder).rippleView.setTag(position);
                Design designs = mDesigns.get(position);
                // When the design's small-size URL cannot be read, getImageUrl logs the design and
                // returns an empty string, so binding continues.
                String imageURL = Utils.addHttpSchemeIfMissing(getImageUrl(position));
                String title = designs.getTitle();
                String designer = designs.getDesigner();
                Double priceD = designs.getDiscountPrice();
                Double priceOriginal = designs.getPrice();
                String sellCount = designs.getSellCount();

                Uri uri = Uri.parse(imageURL);
                ((ProductsViewHolder) holder).blockImageview.setCallingClass(TAG);
                ((ProductsViewHolder) holder).blockImageview.setImageURI(uri);
                // Null fields are set to empty text rather than skipped, so a recycled card never
                // keeps the previous design's title or designer.
                if (title == null) {
                    ((ProductsViewHolder) holder).blockTextView.setText("");
                } else {
                    ((ProductsViewHolder) holder).blockTextView.setText(title);
                }
                if (designer == null) {
                    ((ProductsViewHolder) holder).blockDesignerTextView.setText("");
                } else {
                    ((ProductsViewHolder) holder).blockDesignerTextView.setText("By " + designer);
                }
                if (priceD == null) {
                    ((ProductsViewHolder) holder).txtPrice.setText("");
                } else {
                    // For this code, compared without case, the price is cut to whole units, so
                    // 499.99 shows as "499". Otherwise Double's own text is used, so 499.0 shows
                    // as "499.0".
                    if (strCurrencySymbol.equalsIgnoreCase("20B9"))
                        ((ProductsViewHolder) holder).txtPrice.setText(strSymbol + " " + String.valueOf(priceD.intValue()));
                    else
                        ((ProductsViewHolder) holder).txtPrice.setText(strSymbol + " " + priceD);
                    Double discount = designs.getDiscountPercent();

                    // The struck-through original price and the discount label appear only when
                    // the original price exists, the two prices differ and a discount percent
                    // exists.
                    if (priceOriginal != null && Double.compare(priceD, priceOriginal) != 0 && discount != null) {
                        ((ProductsViewHolder) holder).txtPriceDiscounted.setVisibility(View.VISIBLE);
                        ((ProductsViewHolder) holder).txtDiscount.setVisibility(View.VISIBLE);
                        // The same whole-number rule covers the original price and the discount,
                        // so 20.5 shows as "20% Off" here and "20.5% Off" otherwise. The
                        // strike-through flag is OR'ed onto the existing paint flags, so other
                        // flags stay set.
                        if (strCurrencySymbol.equalsIgnoreCase("20B9")) {
                            ((ProductsViewHolder) holder).txtPriceDiscounted.setText(strSymbol + " " + String.valueOf(priceOriginal.intValue()));
                            ((ProductsViewHolder) holder).txtDiscount.setText(String.valueOf(discount.intValue()) + "% Off");
                        } else {
                            ((ProductsViewHolder) holder).txtPriceDiscounted.setText(strSymbol + " " + priceOriginal);
                            ((ProductsViewHolder) holder).txtDiscount.setText(discount + "% Off");
                        }
                        ((ProductsViewHolder) holder).txtPriceDiscounted.setPaintFlags(((ProductsViewHolder) holder).txtPriceDiscounted.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        ((ProductsViewHolder) holder).txtPriceDiscounted.setVisibility(View.GONE);
                        ((ProductsViewHolder) holder).txtDiscount.setVisibility(View.GONE);
                    }
                }
                // A count of "12" shows as "Sold 12 times", and a null count hides the line.
                if(sellCount==null)
                    ((ProductsViewHolder) holder).mSellCountTextView.setVisibility(View.GONE);
                else {
                    ((ProductsViewHolder) holder).mSellCountTextView.setVisibility(View.VISIBLE);
                    ((ProductsViewHolder) holder).mSellCountTextView.setText("Sold "+sellCount+" times");
                }
            }
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {

    }

    /**
     * Views for one design card. When its ripple finishes, it reports the card's adapter position
     * as a click.
     */
    class ProductsViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {

        public TextView blockTextView;
        public WrapContentDraweeView blockImageview;
        public TextView blockDesignerTextView;
        public TextView txtPrice;
        public TextView txtPriceDiscounted;
        public TextView txtDiscount;
        RatingBar mRatingBar;
        public TextView mSellCountTextView;
        public RippleView rippleView;

        public ProductsViewHolder(View v) {
            super(v);
            blockTextView = (TextView) v.findViewById(R.id.searchResultTextView);
            blockImageview = (WrapContentDraweeView) v.findViewById(R.id.searchResultImageView);
            blockDesignerTextView = (TextView) v.findViewById(R.id.searchResultDesignerTextView);
            txtPrice = (TextView) v.findViewById(R.id.currentPriceTextView);
            txtPriceDiscounted = (TextView) v.findViewById(R.id.originalPriceTextView);
            txtDiscount = (TextView) v.findViewById(R.id.discountTextView);
            mRatingBar = (RatingBar) v.findViewById(R.id.product_rating);
            mSellCountTextView = (TextView) v.findViewById(R.id.sellCountTextView);

            rippleView = (RippleView) v.findViewById(R.id.rippleView);
            // Layouts without this view still bind, but their cards report no clicks.
            if (rippleView != null) {
                rippleView.setOnRippleCompleteListener(this);
            }
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // getPosition is read when the ripple finishes, so the index is the card's position at
            // that moment. The listener from the constructor must be non-null for clicks to work.
            mHotSellingProductClickListener.onProductClicked(getPosition());
        }
    }

    /**
     * Reads the design's small-size URL. Any exception, for example from missing sizes, is caught;
     * the whole design is logged as JSON to both crash reporters, and an empty string is returned.
     */
    private String getImageUrl(int position) {
        String baseUrl;
        try {
            baseUrl = mDesigns.get(position).getSizes().getSmallM();
        } catch (Exception e) {
            Design designs = mDesigns.get(position);
            Gson gson = new Gson();
            String designDetails = gson.toJson(designs);
            CrashReportManager.logException(1, TAG, designDetails, e);
            Crashlytics.logException(new Throwable(TAG + " " + designDetails + "\n" + e.toString()));
            baseUrl = "";
        }
        return baseUrl;
    }

    /**
     * onProductClicked gets the tapped card's adapter position, which equals its index in the
     * design list because the footer comes last.
     */
    public interface HotSellingProductClickListener {
        public void onProductClicked(int p);

        public void onRetry();
    }

    /**
     * The two values only need to differ. getItemViewType returns them and onCreateViewHolder
     * switches on them.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer until the last page has been loaded
        return mAllPagesShown ? mDesigns.size() : mDesigns.size() + 1;
    }

    /**
     * Moves the footer to its no-internet state: it resets the shared set, then adds a fade-in for
     * the retry view and a fade-out for the wheel. Nothing happens until the footer has been
     * created.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {

            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }

    }

    /**
     * Moves the footer back to loading. The wheel gets a new drawable and a fade-in, and the
     * no-internet view is faded out only if it is visible now.
     */
    public void showProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            MaterialProgressDrawable drawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(drawable);

            mAnimationSet.addAnimation((AnimationUtil.createFadeInAnimation((mProgressWheelBottomLL))));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE)
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
        }

    }

    /**
     * Marks the end of paging so getItemCount stops adding the footer slot; with 10 designs the
     * count drops from 11 to 10.
     */
    public void lastPage() {
        mAllPagesShown = true;
        // notifyDataSetChanged runs only on the first call, so repeated calls do not redraw the
        // list again.
        if (!mLastPageNotified) {
            notifyDataSetChanged();
            mLastPageNotified = true;
        }
        // If the footer views were captured, the wheel is faded out, and the no-internet view too
        // when it is visible.
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation((AnimationUtil.createFadeOutAnimation((mProgressWheelBottomLL))));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE)
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
        }
    }
}
