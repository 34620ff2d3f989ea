/*
 * Displays a scrolling list of offers, one row per Offer, followed by a footer row that shows a
 * loading wheel or a no-internet retry panel while more pages may follow. getItemCount and
 * getItemViewType add the footer as one extra position past the list until lastPage marks all
 * pages shown. The adapter keeps references to the footer's views so that showProgress,
 * hideProgress and lastPage can animate them from outside. Offer rows render either as a coupon
 * with a copyable code or as a percent discount with a color-coded time left. Taps on a row and on
 * the footer's retry button go to one static OfferClickListener shared by every adapter instance,
 * which onFragmentDestroy clears.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.FrescoUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.models.offers.DesignerOffers;
import com.synera.android.models.offers.Offer;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;

import java.util.List;

public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener  {

    private final String TAG = OffersAdapter.class.getSimpleName();

    DesignerOffers mDesignerOffers;
    List<Offer> mOffers;
    private Context mContext;
    /**
     * Static, so each constructor replaces the listener for every other adapter instance, and view
     * holders reach it without an adapter reference; onFragmentDestroy sets it to null.
     */
    static OfferClickListener sOfferClickListener;

    /**
     * Footer views are captured when the footer holder is created or bound and stay null until
     * then, which is why the progress methods return early while they are null.
     */
    RippleView retryButtonRippleView;

    LinearLayout mNoInternetBottom, mProgressWheelBottomLL;
    MaterialProgressBar mProgressWheelBottom;
    /**
     * Reused by every progress method: reset first, then refilled with fade animations built by
     * AnimationUtil.
     */
    AnimationSet mAnimationSet;

    /**
     * mAllPagesShown drops the footer from getItemCount; mLastPageNotified makes lastPage refresh
     * the whole list only once.
     */
    Boolean mAllPagesShown = false, mLastPageNotified = false;

    public OffersAdapter(DesignerOffers designerOffers, List<Offer> offers, Context context, OfferClickListener offerClickListener) {
        mDesignerOffers = designerOffers;
        mOffers = offers;
        mContext = context;
        sOfferClickListener = offerClickListener;

        mAnimationSet = new AnimationSet(false);
    }


    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private class VIEW_TYPES{
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case VIEW_TYPES.Footer: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.include_no_internet, parent, false);

                mNoInternetBottom = (LinearLayout) v.findViewById(R.id.noInternetLL);

                // Starts hidden so the footer first shows only the progress wheel; hideProgress
                // fades it in.
                mNoInternetBottom.setVisibility(View.GONE);

                mProgressWheelBottomLL = (LinearLayout) v.findViewById(R.id.progressWheelLL);
                mProgressWheelBottom = (MaterialProgressBar) v.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
                retryButtonRippleView = (RippleView) v.findViewById(R.id.retry_button_ripple_container);
                // Retry taps reach this adapter's own onComplete, which calls
                // onRetryBottomClicked.
                retryButtonRippleView.setOnRippleCompleteListener(this);

                vh = new ProgressViewHolder(v);
            }
            break;

            case VIEW_TYPES.Normal: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_offer, parent, false);
                vh = new OfferViewHolder(v);
            }
            break;

            // Any other type gets an offer row, the same as Normal.
            default: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_offer, parent, false);
                vh = new OfferViewHolder(v);
            }
            break;

        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPES.Normal;

        // With N offers, positions 0 to N-1 are offers and position N exists only while
        // getItemCount counts the footer; for example, 10 offers put the footer at position 10.
        if(position >= mOffers.size()){//Last position
            viewType = VIEW_TYPES.Footer;
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OfferViewHolder) {
            // Binds nothing if the position lies past the list.
            if(position < mOffers.size()){
                // A non-empty code selects the coupon layout with a copy button; a null or empty
                // code selects the percent-discount layout with a countdown.
                if(mOffers.get(position).getCode() != null && !mOffers.get(position).getCode().equals("")){
                    // In the designer app the row hides the image and discount views and shows
                    // only the offer description, in the name view.
                    if(Utils.isDesignerApp(mContext)){
                        ((OfferViewHolder)holder).mDesignerImageView.setVisibility(View.GONE);
                        ((OfferViewHolder)holder).mDiscountTextView.setVisibility(View.GONE);
                        ((OfferViewHolder)holder).mDesignerNameTextView.setText(mOffers.get(position).getDescription());
                    }else {
                        // Without a photo URL the image is hidden, so a recycled row cannot keep
                        // showing an earlier offer's picture.
                        if(mOffers.get(position).getDesignerPhoto() != null && !mOffers.get(position).getDesignerPhoto().equals("")) {
                            ((OfferViewHolder)holder).mDesignerImageView.setVisibility(View.VISIBLE);
                            // Utils.addHttpSchemeIfMissing prepares the URL before parsing, and
                            // the FrescoUtils controller then loads it into the drawee.
                            Uri imageUri = Uri.parse(Utils.addHttpSchemeIfMissing(mOffers.get(position).getDesignerPhoto()));
                            ((OfferViewHolder) holder).mDesignerImageView.setController(FrescoUtils.getDraweeController(((OfferViewHolder) holder).mDesignerImageView, imageUri, TAG));
                        } else {
                            ((OfferViewHolder)holder).mDesignerImageView.setVisibility(View.GONE);
                        }

                        ((OfferViewHolder)holder).mDesignerNameTextView.setText(mOffers.get(position).getDesignerName());
                        ((OfferViewHolder)holder).mDiscountTextView.setText(mOffers.get(position).getDescription());
                    }
                    ((OfferViewHolder)holder).mCouponCodeTextView.setText("Coupon Code: " + mOffers.get(position).getCode());
                    ((OfferViewHolder)holder).mCouponCodeTextView.setVisibility(View.VISIBLE);
                    ((OfferViewHolder)holder).mCopyButtonRippleView.setVisibility(View.VISIBLE);

                    //Set Date
                    ((OfferViewHolder)holder).mCountDownTimerTextView.setText("Expires on: " + mOffers.get(position).getExpiresOn());


                    ((OfferViewHolder)holder).mCopyButtonRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView rippleView) {
                            // Copies the code of the offer at the position captured when this row
                            // was last bound.
                            Utils.setClipboard(mContext, mOffers.get(position).getCode());
                            Toast.makeText(mContext , "Coupon Code Copied", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    if(Utils.isDesignerApp(mContext)){
                        ((OfferViewHolder)holder).mDesignerImageView.setVisibility(View.GONE);
                        ((OfferViewHolder)holder).mDiscountTextView.setVisibility(View.GONE);

                        // Formats percentOff and a literal percent sign into the offer_discount
                        // string resource.
                        String text = mContext.getResources().getString(R.string.offer_discount, mOffers.get(position).getPercentOff(), "%");
                        ((OfferViewHolder)holder).mDesignerNameTextView.setText(text);

                        ((OfferViewHolder)holder).mDesignerNameTextView.setGravity(Gravity.CENTER);
                        ((OfferViewHolder)holder).mCountDownTimerTextView.setGravity(Gravity.CENTER);

                    }else {

                        ((OfferViewHolder)holder).mDesignerImageView.setVisibility(View.VISIBLE);
                        // Unlike the coupon branch, the photo URL is not checked for empty here,
                        // and the image gets rounding params from FrescoUtils.
                        Uri imageUri = Uri.parse(Utils.addHttpSchemeIfMissing(mOffers.get(position).getDesignerPhoto()));
                        ((OfferViewHolder)holder).mDesignerImageView.getHierarchy().setRoundingParams(FrescoUtils.getRoundingParams());
                        ((OfferViewHolder) holder).mDesignerImageView.setController(FrescoUtils.getDraweeController(((OfferViewHolder) holder).mDesignerImageView, imageUri, TAG));

                        String designerName = mOffers.get(position).getDesingerName();
                        ((OfferViewHolder)holder).mDesignerNameTextView.setText(designerName);

                        String text = mContext.getResources().getString(R.string.offer_discount, mOffers.get(position).getPercentOff(), "%");
                        ((OfferViewHolder)holder).mDiscountTextView.setText(text);
                    }

                    ((OfferViewHolder)holder).mCouponCodeTextView.setVisibility(View.GONE);

                    // The end date is treated as epoch milliseconds, since it is subtracted from
                    // System.currentTimeMillis().
                    Long endTime = 0L;
                    endTime = mOffers.get(position).getEndDate();


                    Long mins = endTime / 1000 / 60;


                    // Whole hours and days left, truncated by integer division; for example, 50
                    // hours ahead gives hours 50 and days 2, while an end date in the past gives
                    // zero or negative values.
                    Long hours = (endTime - System.currentTimeMillis()) / 3600000;
                    Long days = (endTime - System.currentTimeMillis()) / 86400000;

                    ((OfferViewHolder)holder).mCountDownTimerTextView.setTextColor(mContext.getResources().getColor(R.color.green_color));


                    ((OfferViewHolder)holder).mCountDownTimerTextView.setVisibility(View.GONE);
                    ((OfferViewHolder)holder).mCountDownTimerTextView.setText("");

                    Context holderContext = ((OfferViewHolder)holder).mCountDownTimerTextView.getContext();

                    //Color code date
                    String date = "Offer Ended";
                    // Over 30 days shows the formatted end date; 2 to 30 days shows a day count;
                    // under 2 days but at least one full hour shows hours, so 30 hours left gives
                    // days 1, hours 30 and "Ends in: 30 hours". Less than one full hour left, or a
                    // past date, falls to the last branch and keeps "Offer Ended" in red.
                    if(days > 30){
                        date = "Ends on: " + Utils.getDate(endTime, "dd/MMM/yyyy");
                    }else if(days <= 30 && days >= 2) {
                        date = "Ends in: " + days + " days";
                    }else if(hours > 0){
                        // Hour color: above 12 is green, 7 to 12 orange, 1 to 6 red; the day
                        // branches keep the green set just above, which also clears a color left
                        // on a recycled row.
                        if(hours > 12){
                            ((OfferViewHolder)holder).mCountDownTimerTextView.setTextColor(holderContext.getResources().getColor(R.color.green_color));
                        }else if(hours <= 12 && hours > 6){
                            ((OfferViewHolder)holder).mCountDownTimerTextView.setTextColor(holderContext.getResources().getColor(R.color.orange));
                        }else if(hours <= 6){
                            ((OfferViewHolder)holder).mCountDownTimerTextView.setTextColor(holderContext.getResources().getColor(R.color.red_wishlist));
                        }
                        date = "Ends in: " + hours + " hours";
                    }else{
                        ((OfferViewHolder)holder).mCountDownTimerTextView.setTextColor(mContext.getResources().getColor(R.color.red_wishlist));
                        ((OfferViewHolder)holder).mCountDownTimerTextView.setText("Offer Ended");
                    }

                    ((OfferViewHolder)holder).mCountDownTimerTextView.setVisibility(View.VISIBLE);
                    ((OfferViewHolder)holder).mCountDownTimerTextView.setText(date);

                    ((OfferViewHolder)holder).mCopyButtonRippleView.setVisibility(View.GONE);
                }
            }
        }else if (holder instanceof ProgressViewHolder) {
            // Rebinding the footer points the adapter's fields at this holder's views and gives
            // the wheel a fresh MaterialProgressDrawable, so the progress methods act on the
            // footer now on screen.
            mProgressWheelBottomLL = ((ProgressViewHolder) holder).progressWheelBottomLL;
            mProgressWheelBottom = ((ProgressViewHolder) holder).progressWheelBottom;

            MaterialProgressDrawable md = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(md);

            // The retry listener itself was attached in onCreateViewHolder.
            retryButtonRippleView = ((ProgressViewHolder) holder).retryButtonRippleView;
        }
    }

    @Override
    public int getItemCount() {
        // Counts one extra position for the footer until lastPage is called; an empty list still
        // returns 1, a lone footer.
        if(mAllPagesShown == true)
            return  mOffers.size();
        else
            return  mOffers.size() +1 ;
    }
    /**
     * Swaps the footer to the no-internet panel: a fade-in for the panel and a fade-out for the
     * wheel. Does nothing before the footer views exist.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL == null || mNoInternetBottom == null) {
            return;
        }
        this.mAnimationSet.reset();
        this.mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(this.mNoInternetBottom));
        this.mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(this.mProgressWheelBottomLL));
    }

    /**
     * Swaps the footer back to the wheel with a new drawable; the panel gets a fade-out only when
     * it is currently visible.
     */
    public void showProgress() {
        if (mProgressWheelBottomLL == null || mNoInternetBottom == null) {
            return;
        }

        mAnimationSet.reset();
        MaterialProgressDrawable md = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
        mProgressWheelBottom.setImageDrawable(md);
        this.mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
        if(mNoInternetBottom.getVisibility() == View.VISIBLE)
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
    }

    /**
     * Marks the list complete: getItemCount stops counting the footer, and the first call
     * refreshes the whole list so the footer row goes away; later calls skip the refresh.
     */
    public void lastPage() {
        mAllPagesShown = true;

        if(!mLastPageNotified) {
            notifyDataSetChanged();
            mLastPageNotified = true;
        }

        // The flag is already set at this point, so the footer leaves the count even when its
        // views were never created.
        if (mProgressWheelBottomLL == null || mNoInternetBottom == null) {
            return;
        }

        mAnimationSet.reset();
        this.mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        if(mNoInternetBottom.getVisibility() == View.VISIBLE)
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
    }

    /**
     * Implemented by the host: onOfferClicked receives the tapped row's position from
     * OfferViewHolder, and onRetryBottomClicked receives the footer's retry tap.
     */
    public interface OfferClickListener {
        public void onOfferClicked(Integer offerId);
        public void onRetryBottomClicked();
    }

    /**
     * Holds one offer row's views; onBindViewHolder fills and shows or hides them for each offer.
     */
    public class OfferViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {

        RippleView mOfferRippleView;
        SimpleDraweeView mDesignerImageView;
        TextView mDesignerNameTextView, mCouponCodeTextView, mDiscountTextView, mCountDownTimerTextView;
        RippleView mCopyButtonRippleView;

        public OfferViewHolder(View itemView) {
            super(itemView);
            mOfferRippleView = (RippleView)itemView.findViewById(R.id.offerRippleView);
            mDesignerImageView = (SimpleDraweeView)itemView.findViewById(R.id.designerImageView);
            mDesignerNameTextView = (TextView)itemView.findViewById(R.id.designerNameTextView);
            mCouponCodeTextView = (TextView)itemView.findViewById(R.id.couponCodeTextView);
            mDiscountTextView = (TextView)itemView.findViewById(R.id.discountTextView);
            mCountDownTimerTextView = (TextView)itemView.findViewById(R.id.countDownTimerTextView);
            mCopyButtonRippleView = (RippleView) itemView.findViewById(R.id.copyButtonRippleView);

            // The row ripple may be absent from the layout; only when it is present does a
            // completed ripple report the row.
            if (mOfferRippleView != null) {
                mOfferRippleView.setOnRippleCompleteListener(this);
            }

        }

        @Override
        public void onComplete(RippleView rippleView) {
            // Passes getPosition(), the row's position in the adapter, as the offerId argument.
            if (sOfferClickListener != null)
                sOfferClickListener.onOfferClicked(getPosition());
        }

    }

    /**
     * Holds the footer views; onBindViewHolder copies them into the adapter's fields.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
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
     * The adapter's own ripple callback, attached only to the footer's retry button.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        if (sOfferClickListener != null)
            sOfferClickListener.onRetryBottomClicked();
    }

    /**
     * Clears the static listener so that no adapter or holder can reach it any longer.
     */
    public void onFragmentDestroy() {
        if(sOfferClickListener != null)
            this.sOfferClickListener = null;
    }

}
