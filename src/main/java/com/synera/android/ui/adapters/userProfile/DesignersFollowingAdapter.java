/*
 * Backs a paged grid of followed designers, where each designer becomes a card and, until the last
 * page is reported, one extra full-width footer row is appended after the data. getItemCount and
 * getItemViewType together decide that the position just past the list is the footer. The footer's
 * progress and no-internet views are kept in fields when the footer is created and bound, so that
 * showProgress, hideProgress and lastPage can later switch between the loading and retry states.
 * Taps are passed to a DesignersClickListener, which onFragmentDestroy clears so that later ripple
 * callbacks do nothing.
 */
package com.synera.android.ui.adapters.userProfile;

import android.net.Uri;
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
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.Utils;
import com.synera.android.models.designers.DesignerDetails;
import com.synera.android.ui.holder.ProgressViewHolder;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

public class DesignersFollowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {

    private static final String TAG = DesignersFollowingAdapter.class.getSimpleName();
    /**
     * View type ids that only need to differ from each other; getItemViewType returns one of them
     * and onCreateViewHolder switches on it.
     */
    private static final int FOOTER_VIEW = 122;
    private static final int NORMAL_VIEW = 121;
    private List<DesignerDetails> mDesignsList;
    private DesignersClickListener mDesignersClickListener;
    private LinearLayout mProgressWheelBottomLL;
    private MaterialProgressBar mProgressWheelBottom;
    private LinearLayout mNoInternetBottom;
    private RippleView retryButtonRippleView;
    private AnimationSet mAnimationSet;

    /**
     * mAllPagesShown removes the footer row from the count, and mLastPageNotified makes sure
     * lastPage triggers only one full refresh.
     */
    private boolean mAllPagesShown = false, mLastPageNotified = false;

    /**
     * The list reference is kept rather than copied, so changes the caller makes to it appear here
     * after a notify call.
     */
    public DesignersFollowingAdapter(List<DesignerDetails> designsList, DesignersClickListener designersClickListener) {
        this.mDesignsList = designsList;
        this.mDesignersClickListener = designersClickListener;
        mAnimationSet = new AnimationSet(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {

            case NORMAL_VIEW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_designers, parent, false);
                return new DesignersHolder(view);

            case FOOTER_VIEW:

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);
                // The no-internet block starts hidden, so a new footer shows only the progress
                // area.
                mNoInternetBottom = (LinearLayout) view.findViewById(R.id.noInternetLL);
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
                mProgressWheelBottom = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
                retryButtonRippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
                // The adapter itself handles the retry ripple, and its onComplete forwards the tap
                // as onRetryButtonClicked.
                retryButtonRippleView.setOnRippleCompleteListener(this);
                // The cast only holds when the RecyclerView uses a StaggeredGridLayoutManager;
                // full span stretches the footer across every column instead of one grid cell.
                StaggeredGridLayoutManager.LayoutParams stgLayoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                stgLayoutParams.setFullSpan(true);
                view.setLayoutParams(stgLayoutParams);
                return new ProgressViewHolder(view);

            // No other view type is produced by getItemViewType, so this branch is not reached in
            // practice.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ProgressViewHolder) {

            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            // Re-points the shared footer fields at the holder being bound, because a recycled
            // footer may be a different view from the one captured in onCreateViewHolder.
            mProgressWheelBottomLL = progressViewHolder.progressWheelBottomLL;
            mProgressWheelBottom = progressViewHolder.progressWheelBottom;
            StaggeredGridLayoutManager.LayoutParams stgLayoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            stgLayoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(stgLayoutParams);
            // A new progress drawable is set on each bind, which gives the spinner a fresh
            // drawable whenever the footer comes back on screen.
            MaterialProgressDrawable mProgressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(mProgressDrawable);
            retryButtonRippleView = progressViewHolder.retryButtonRippleView;

        } else if (holder instanceof DesignersHolder) {
            // Guards against a position past the end of the list, so a card position outside the
            // data is left unbound rather than indexing out of range.
            if (position <= mDesignsList.size() - 1) {
                DesignersHolder designersHolder = (DesignersHolder) holder;
                DesignerDetails designerItem = mDesignsList.get(position);
                // A null or exactly 0.0 rating hides the bar entirely instead of showing empty
                // stars.
                if (designerItem.getAverageRating() != null && designerItem.getAverageRating() != 0.0) {
                    Double productAverageRating = designerItem.getAverageRating();
                    designersHolder.ratingBar.setVisibility(View.VISIBLE);
                    // The Double is turned into a float through its string form, for example 4.5
                    // becomes "4.5" and then 4.5f.
                    designersHolder.ratingBar.setRating(Float.parseFloat(productAverageRating + ""));
                } else {
                    designersHolder.ratingBar.setVisibility(View.GONE);
                }

                String designerName = designerItem.getName();
                String designerLocation = designerItem.getCity();
                int followersCount = designerItem.getTotalFollowers();
                int noOfDesigns = designerItem.getTotalDesigns();
                // The image address gets a scheme added if it lacks one before it is parsed into a
                // Uri for the drawee view.
                Uri designerUri = Uri.parse(Utils.addHttpSchemeIfMissing(designerItem.getImage()));
                designersHolder.designerImageView.setCallingClass(TAG);
                designersHolder.designerImageView.setImageURI(designerUri);
                if (designerName != null)
                    designersHolder.designerNameTextView.setText(designerName);
                else
                    designersHolder.designerNameTextView.setText("");

                if (designerLocation != null)
                    designersHolder.designerLocationTextView.setText(designerLocation);
                else
                    designersHolder.designerLocationTextView.setText("");

                // Counts of 0 and 1 both take the singular, so 0 shows as "0 Follower" and 5 as "5
                // Followers"; the design count below follows the same rule.
                if (followersCount <= 1)
                    designersHolder.followersCountTextView.setText(followersCount + " Follower");
                else
                    designersHolder.followersCountTextView.setText(followersCount + " Followers");

                if (noOfDesigns <= 1)
                    designersHolder.numberOfDesignsTextView.setText(noOfDesigns + " Design");
                else
                    designersHolder.numberOfDesignsTextView.setText(noOfDesigns + " Designs");
            }
        }
    }

    @Override
    public int getItemCount() {

        // With 10 designers and more pages pending this returns 11, and position 10 becomes the
        // footer; after lastPage it returns 10.
        if (mAllPagesShown)
            return mDesignsList.size();
        else
            return mDesignsList.size() + 1;
    }

    /**
     * Both footer views must already exist, which is only true once a footer has been created;
     * before that the call does nothing. The set is cleared and given a fade-in for the retry
     * block and a fade-out for the spinner.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }
    }

    /**
     * Reverses hideProgress: the spinner gets a new drawable and a fade-in, and the retry block
     * gets a fade-out only if it is currently visible.
     */
    public void showProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            MaterialProgressDrawable mProgressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(mProgressDrawable);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE)
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
        }
    }

    /**
     * The flag is set before the refresh so that getItemCount already leaves out the footer when
     * notifyDataSetChanged rebinds the list.
     */
    public void lastPage() {
        mAllPagesShown = true;
        if (!mLastPageNotified) {
            notifyDataSetChanged();
            mLastPageNotified = true;
        }
        // If a footer still exists it is given fade-outs for the spinner and, when visible, the
        // retry block.
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE)
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
        }

    }


    @Override
    public int getItemViewType(int position) {

        // Any position at or past the list size is the footer, so an empty list still shows one
        // footer row until lastPage is called.
        return position >= mDesignsList.size() ? FOOTER_VIEW : NORMAL_VIEW;
    }


    /**
     * Fires only for the footer's retry ripple, since card ripples are handled by DesignersHolder.
     */
    @Override
    public void onComplete(RippleView rippleView) {

        if (mDesignersClickListener != null)
            mDesignersClickListener.onRetryButtonClicked();
    }

    public interface DesignersClickListener {
        public void onDesignersItemClicked(View view, int position);

        public void onRetryButtonClicked();
    }

    /**
     * Dropping the listener lets the fragment go while views may still deliver ripple callbacks;
     * every callback checks for null first.
     */
    public void onFragmentDestroy() {
        if (mDesignersClickListener != null)
            mDesignersClickListener = null;
    }


    /**
     * Holds the card views for one designer and turns a completed ripple on the card into an item
     * click.
     */
    public class DesignersHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        private WrapContentDraweeView designerImageView;
        private TextView designerNameTextView;
        private TextView designerLocationTextView;
        private TextView followersCountTextView, numberOfDesignsTextView;
        private RatingBar ratingBar;
        private RippleView rippleView;

        public DesignersHolder(View view) {
            super(view);


            designerImageView = (WrapContentDraweeView) view.findViewById(R.id.designerImageView);
            designerNameTextView = (TextView) view.findViewById(R.id.designerNameTextView);
            followersCountTextView = (TextView) view.findViewById(R.id.followersCountTextView);
            numberOfDesignsTextView = (TextView) view.findViewById(R.id.numberOfDesignTextView);
            designerLocationTextView = (TextView) view.findViewById(R.id.designerLocationTextView);
            ratingBar = (RatingBar) view.findViewById(R.id.designerRatingBar);
            //noinspection ConstantConditions
            rippleView = (RippleView) view.findViewById(R.id.rippleView);

            // The ripple container may be missing from the layout, in which case the card has no
            // click handling.
            if (rippleView != null)
                rippleView.setOnRippleCompleteListener(this);

        }

        /**
         * Reports the current adapter position rather than the bound one, so the position matches
         * the list after inserts or removals.
         */
        @Override
        public void onComplete(RippleView rippleView) {

            if (mDesignersClickListener != null)
                mDesignersClickListener.onDesignersItemClicked(rippleView, getAdapterPosition());
        }


    }


}
