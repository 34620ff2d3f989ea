/*
 * Lists coupons in a RecyclerView laid out by a StaggeredGridLayoutManager; each row shows a
 * coupon code, a description and its designer's details. One footer row follows that spans every
 * column and holds a progress wheel and a no-internet retry area. The footer's views are copied
 * into adapter fields when the footer is created and bound, and hideProgress, showProgress and
 * lastPage then act on those fields through a shared AnimationSet. Designer taps, copy-button taps
 * and retry taps reach the host through CouponsClickListener, and mType decides whether rows show
 * the expiring label.
 */
package com.synera.android.ui.adapters;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.Utils;
import com.synera.android.models.coupons.Coupon;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

public class CouponsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {

    private final String TAG= CouponsAdapter.class.getSimpleName();
    /**
     * Read by position at bind time; the adapter keeps the caller's list reference, so changes
     * made by the caller appear after a notify call.
     */
    List<Coupon> mCoupons;
    /**
     * Compared case-insensitively with "expiring_coupons" on every coupon bind, so it must be
     * non-null.
     */
    String mType;
    AnimationSet mAnimationSet;
    /**
     * Held per adapter; the inner holders reach it through their enclosing adapter.
     */
    CouponsClickListener mCouponsClickListener;
    /**
     * Footer views, null until the footer row is created; the progress methods check the two
     * layouts before acting.
     */
    LinearLayout mNoInternetBottom, mProgressWheelBottomLL;
    MaterialProgressBar mProgressWheelBottom;
    /**
     * mLastPageNotified makes lastPage() call notifyDataSetChanged at most once.
     */
    Boolean mAllPagesShown=false, mLastPageNotified=false;
    RippleView retryButtonRippleView;

    public CouponsAdapter(List<Coupon> mCoupons, CouponsClickListener mCouponsClickListener, String mType) {
        this.mCoupons = mCoupons;
        this.mCouponsClickListener = mCouponsClickListener;
        this.mType= mType;
        this.mAnimationSet = new AnimationSet(false);
    }

    /**
     * View type ids from getItemViewType; onCreateViewHolder treats any other value like NORMAL.
     */
    private class VIEW_TYPES {
        public static final int NORMAL = 0;
        public static final int FOOTER = 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;

        switch (viewType) {
            case VIEW_TYPES.NORMAL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_coupons, parent, false);
                viewHolder = new CouponsViewHolder(view);
                break;

            case VIEW_TYPES.FOOTER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);
                // Creating the footer stores its views in adapter fields, hides the no-internet
                // area and registers the adapter as the retry ripple's listener. This runs only
                // when RecyclerView creates a new footer holder, not on each rebind.
                mNoInternetBottom = (LinearLayout) view.findViewById(R.id.noInternetLL);
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
                mProgressWheelBottom = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
                retryButtonRippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
                retryButtonRippleView.setOnRippleCompleteListener(this);
                viewHolder = new ProgressWheelViewHolder(view);
                break;

            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_coupons, parent, false);
                viewHolder = new CouponsViewHolder(view);

        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 6 coupons the item count is 7, and position 6 is the footer.
        if (position >= mCoupons.size()) {
            return VIEW_TYPES.FOOTER;
        } else {
            return VIEW_TYPES.NORMAL;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CouponsViewHolder) {
            // Keeps a coupon holder bound at the footer index from reading past the list.
            if (position< mCoupons.size()) {
                Coupon coupon = mCoupons.get(position);
                String couponCode = coupon.getCode();
                String couponDescription = coupon.getDescription();
                // getDesigner() is dereferenced for every row, so a coupon without a designer
                // throws here, and nothing in this method catches it.
                String designerName = coupon.getDesigner().getName();
                String designerLocatin = coupon.getDesigner().getCity();
                int followersCount = coupon.getDesigner().getTotalFollowers();
                int numberOfDesigns = coupon.getDesigner().getTotalDesigns();
                // Each text is set when non-empty. Otherwise it is cleared so the recycled view
                // does not keep the previously bound coupon's text.
                if (!TextUtils.isEmpty(couponCode)) {
                    ((CouponsViewHolder) holder).mCopyCouponCodeButton.setText(couponCode);
                } else {
                    ((CouponsViewHolder) holder).mCopyCouponCodeButton.setText("");
                }
                if (!TextUtils.isEmpty(couponDescription)) {
                    ((CouponsViewHolder) holder).mCouponDescriptionTextView.setText(couponDescription);
                } else {
                    ((CouponsViewHolder) holder).mCouponDescriptionTextView.setText("");
                }
                if (!TextUtils.isEmpty(designerName)) {
                    ((CouponsViewHolder) holder).mCouponDesignerTextView.setText(designerName);
                } else {
                    ((CouponsViewHolder) holder).mCouponDesignerTextView.setText("");
                }
                if (!TextUtils.isEmpty(designerLocatin)) {
                    ((CouponsViewHolder) holder).mDesignerLocationTextView.setText(designerLocatin);
                } else {
                    ((CouponsViewHolder) holder).mDesignerLocationTextView.setText("");
                }
                // Singular only for exactly 1: 1 gives "1 follower", while 0 or 2 give "0
                // followers" or "2 followers".
                if (followersCount == 1) {
                    ((CouponsViewHolder) holder).mFollowersCountTextView.setText(followersCount + " follower");
                } else {
                    ((CouponsViewHolder) holder).mFollowersCountTextView.setText(followersCount + " followers");
                }
                // Same rule: 1 gives "1 Design" and 2 gives "2 Designs".
                if (numberOfDesigns == 1) {
                    ((CouponsViewHolder) holder).mNumberOfDesignTextView.setText(numberOfDesigns + " Design");
                } else {
                    ((CouponsViewHolder) holder).mNumberOfDesignTextView.setText(numberOfDesigns + " Designs");
                }
                // The rating is turned into a float through its string form, e.g. 4.5 → "4.5" →
                // 4.5f. Without a rating the bar is hidden, so a recycled row does not keep an old
                // rating.
                if (coupon.getDesigner().getAverageRating() != null){
                    ((CouponsViewHolder) holder).mDesignerRatingBar.setVisibility(View.VISIBLE);
                    ((CouponsViewHolder) holder).mDesignerRatingBar.setRating(Float.parseFloat(String.valueOf(coupon.getDesigner().getAverageRating())));
                }
                else{
                    ((CouponsViewHolder) holder).mDesignerRatingBar.setVisibility(View.GONE);
                }
                // Visibility is set in both branches so a recycled row never keeps the previous
                // coupon's label state.
                if (mType.equalsIgnoreCase("expiring_coupons")){
                    ((CouponsViewHolder) holder).mExpiringTextView.setVisibility(View.VISIBLE);
                } else {
                    ((CouponsViewHolder) holder).mExpiringTextView.setVisibility(View.GONE);
                }
                // The designer image address goes through Utils.addHttpSchemeIfMissing before
                // parsing. The drawee view receives this adapter's tag before the image is set.
                Uri imageUri = Uri.parse(Utils.addHttpSchemeIfMissing(coupon.getDesigner().getImage()));
                ((CouponsViewHolder) holder).mDesignerImageView.setCallingClass(TAG);
                ((CouponsViewHolder) holder).mDesignerImageView.setImageURI(imageUri);
            }
        } else if (holder instanceof ProgressWheelViewHolder) {
            // Rebinding the footer refreshes the wheel fields and installs a new progress
            // drawable; mNoInternetBottom keeps the value set at creation.
            mProgressWheelBottomLL=((ProgressWheelViewHolder) holder).progressWheelBottomLL;
            mProgressWheelBottom=((ProgressWheelViewHolder) holder).progressWheelBottom;
            // The cast requires StaggeredGridLayoutManager params and throws ClassCastException
            // under any other layout manager. Full span makes the footer cross every column.
            StaggeredGridLayoutManager.LayoutParams layoutParams =(StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(progressDrawable);
            retryButtonRippleView=((ProgressWheelViewHolder) holder).retryButtonRippleView;
        }
    }

    @Override
    public int getItemCount() {
        // Always counts one footer row in addition to the coupons, whether or not lastPage() has
        // been called.
        return mCoupons.size()+1;
    }

    /**
     * Host callbacks for the footer's retry ripple, a completed ripple on a coupon row, and the
     * copy button, the last two with holder positions.
     */
    public interface CouponsClickListener {
        void onRetryBottomClicked();
        void onDesignerClicked(int position);
        void onCouponCopyClicked(int position);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Registered only on the footer's retry ripple, so each completion here is treated as a
        // retry.
        mCouponsClickListener.onRetryBottomClicked();
    }

    /**
     * Does nothing until the footer exists. Otherwise it resets the shared set and adds
     * AnimationUtil's fade-in for the no-internet area and fade-out for the wheel layout.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL!=null&&mNoInternetBottom!=null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }
    }

    /**
     * Gives the wheel a new drawable on each call, then adds the wheel's fade-in. The no-internet
     * fade-out is added only if that area is visible.
     */
    public void showProgress() {
        if (mProgressWheelBottomLL!=null&&mNoInternetBottom!=null) {
            mAnimationSet.reset();
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(progressDrawable);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility()==View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }
        }
    }

    /**
     * Only the first call notifies; later calls just set the flag and re-add the footer
     * animations.
     */
    public void lastPage() {
        mAllPagesShown=true;
        if (!mLastPageNotified) {
            notifyDataSetChanged();
            mLastPageNotified= true;
        }
        if (mProgressWheelBottomLL!=null&&mNoInternetBottom!=null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility()==View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }
        }
    }

    /**
     * An inner class, not static, so it uses the enclosing adapter's listener. The row ripple
     * reports designer taps and the copy button reports copy taps.
     */
    class CouponsViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener,View.OnClickListener{
        public RippleView mRippleView;
        public WrapContentDraweeView mDesignerImageView;
        public RatingBar mDesignerRatingBar;
        public TextView mCouponDescriptionTextView, mCouponDesignerTextView, mDesignerLocationTextView, mFollowersCountTextView, mNumberOfDesignTextView,mExpiringTextView;
        public Button mCopyCouponCodeButton;

        public CouponsViewHolder(View itemView) {
            super(itemView);
            mRippleView                 = (RippleView) itemView.findViewById(R.id.rippleView);
            mRippleView.setOnRippleCompleteListener(this);
            mDesignerImageView          = (WrapContentDraweeView) itemView.findViewById(R.id.designerImageView);
            mDesignerRatingBar          = (RatingBar) itemView.findViewById(R.id.designerRatingBar);
            mCouponDescriptionTextView  = (TextView) itemView.findViewById(R.id.couponDescriptionTextView);
            mCouponDesignerTextView     = (TextView) itemView.findViewById(R.id.designerNameTextView);
            mDesignerLocationTextView   = (TextView) itemView.findViewById(R.id.designerLocationTextView);
            mFollowersCountTextView     = (TextView) itemView.findViewById(R.id.followersCountTextView);
            mNumberOfDesignTextView     = (TextView) itemView.findViewById(R.id.numberOfDesignTextView);
            mExpiringTextView           = (TextView) itemView.findViewById(R.id.expiringTextView);
            mCopyCouponCodeButton       = (Button) itemView.findViewById(R.id.copyCouponCodeButton);
            mCopyCouponCodeButton.setOnClickListener(this);
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // The host receives the holder's position at the moment the ripple completes.
            mCouponsClickListener.onDesignerClicked(getPosition());
        }

        @Override
        public void onClick(View view) {
            int couponCodePosition = getPosition();
            mCouponsClickListener.onCouponCopyClicked(couponCodePosition);
        }
    }

    /**
     * Inner footer holder whose constructor only colors the wheel; the adapter sets up the rest in
     * onCreateViewHolder and onBindViewHolder.
     */
    class ProgressWheelViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout progressWheelBottomLL;
        public MaterialProgressBar progressWheelBottom;
        public RippleView retryButtonRippleView;
        public ProgressWheelViewHolder(View itemView) {
            super(itemView);
            progressWheelBottomLL = (LinearLayout) itemView.findViewById(R.id.progressWheelLL);
            progressWheelBottom = (MaterialProgressBar) itemView.findViewById(R.id.progressWheel);
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
            retryButtonRippleView=(RippleView) itemView.findViewById(R.id.retry_button_ripple_container);
        }
    }

}
