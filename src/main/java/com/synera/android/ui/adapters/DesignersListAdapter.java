/*
 * Feeds a RecyclerView laid out by a StaggeredGridLayoutManager: one grid cell per Designer, plus
 * a full-width footer row while more pages may follow. getItemCount adds one slot past the list
 * until lastPage is called. getItemViewType maps that extra slot to the footer type, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills designer cells or hands
 * the footer to VHItem. The footer's progress wheel, no-internet panel and retry ripple are kept
 * in adapter fields, which showProgress, hideProgress and lastPage animate through one shared
 * AnimationSet, and taps on a cell or on retry go to the DesignerClickListener given at
 * construction.
 */
package com.synera.android.ui.adapters;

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
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.Utils;
import com.synera.android.models.designerslist.Designer;
import com.synera.android.models.designerslist.DesignersList;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

/**
 * The adapter itself listens to the footer's retry ripple, while each designer cell listens
 * through its own holder.
 */
public class DesignersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {

    /**
     * These footer views come from the most recently created or bound footer and stay null until a
     * footer exists, which is why the progress methods check them before animating.
     */
    LinearLayout mProgressWheelBottomLL;
    MaterialProgressBar mProgressWheelBottom;
    LinearLayout mNoInternetBottom;

    /**
     * Runs when the retry ripple animation finishes, not on the first touch, and asks the listener
     * to retry.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        mDesignerClickListener.onRetryButtonClicked();
    }

    public interface DesignerClickListener {
        public void onDesignerClicked(int position);

        public void onRetryButtonClicked();

    }

    /**
     * Only the two values need to differ, since getItemViewType returns them and
     * onCreateViewHolder switches on them.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    private final String TAG = DesignersListAdapter.class.getSimpleName();
    private List<Designer> mDesigners;
    private DesignersList mDesignersList;
    /**
     * mAllPagesShown drops the footer slot from getItemCount, and mLastPageNotified makes lastPage
     * refresh the list at most once.
     */
    Boolean mAllPagesShown = false, mLastPageNotified = false;

    RippleView retryButtonRippleView;

    /**
     * The same set is reused by every progress method, each of which resets it before adding new
     * fade animations.
     */
    AnimationSet mAnimationSet;

    /**
     * Each instance of this adapter reports to the listener passed to its own constructor.
     */
    private final DesignerClickListener mDesignerClickListener;

    /**
     * The list is kept by reference, so changes the caller makes to it appear after a notify call.
     */
    public DesignersListAdapter(DesignerClickListener designerClickListener, List<Designer> designers) {
        mDesigners = designers;

        // assign the listener passed-in to it
        mDesignerClickListener = designerClickListener;

        mAnimationSet = new AnimationSet(false);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The footer inflates the no-internet include and hides its no-internet panel so only the
        // progress wheel shows at first, then wires the retry ripple back to this adapter.
        switch (viewType) {
            case VIEW_TYPES.Normal : {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_designer_result, parent, false);
                return new DesignersViewHolder(view);
            }
            case VIEW_TYPES.Footer : {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);
                mNoInternetBottom = (LinearLayout) view.findViewById(R.id.noInternetLL);
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);

                mProgressWheelBottom = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);

                retryButtonRippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
                retryButtonRippleView.setOnRippleCompleteListener(this);

                // asking for full width
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                // Full span makes the footer stretch across every column of the staggered grid
                // instead of taking one cell.
                params.setFullSpan(true);
                view.setLayoutParams(params);

                return new ProgressViewHolder(view);
            }
            // Any other view type falls back to a designer cell.
            default : {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_designer_result, parent, false);
                return new DesignersViewHolder(view);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Any position at or past the list size is the footer, so with 5 designers and the footer
        // shown the count is 6 and position 5 returns Footer.
        if (position >= mDesigners.size())
            return VIEW_TYPES.Footer;
        else
            return VIEW_TYPES.Normal;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Designer holders are filled only for positions inside the list, so a designer holder
        // given the footer slot is left unbound.
        if (holder instanceof ProgressViewHolder) {

            VHItem((ProgressViewHolder) holder, position);

        }
        else if (holder instanceof DesignersViewHolder && position <= mDesigners.size() - 1) {
            // Empty names and cities are set to "" so a recycled cell never keeps the previous
            // designer's text, and the image URI gets a scheme added when missing before loading.
            Designer designer = mDesigners.get(position);

            //Holder Title
            if (!TextUtils.isEmpty(designer.getName()))
                ((DesignersViewHolder) holder).mDesignerNameTextView.setText(designer.getName());
            else
                ((DesignersViewHolder) holder).mDesignerNameTextView.setText("");

            //Holder City
            if (!TextUtils.isEmpty(designer.getCity()))
                ((DesignersViewHolder) holder).mDesignerCityTextView.setText(designer.getCity());
            else
                ((DesignersViewHolder) holder).mDesignerCityTextView.setText("");

            // The bar is hidden when there is no average rating so recycled cells show no stale
            // stars, and the String round trip turns, for example, 4.5 into 4.5f.
            Double avgRating = designer.getAverageRating();
            if (avgRating != null) {
                ((DesignersViewHolder) holder).mDesignerRatingBar.setVisibility(View.VISIBLE);
                ((DesignersViewHolder) holder).mDesignerRatingBar.setRating(Float.parseFloat(String.valueOf(avgRating)));
            } else {
                ((DesignersViewHolder) holder).mDesignerRatingBar.setVisibility(View.GONE);
            }

            //Holder Image
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(mDesigners.get(position).getImage()));
            ((DesignersViewHolder) holder).mDesignerImageView.setCallingClass(TAG);

            ((DesignersViewHolder) holder).mDesignerImageView.setImageURI(uri);

        }
    }


    /**
     * A non-static inner class, so the cell's ripple can reach the adapter's listener.
     */
    public class DesignersViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        public WrapContentDraweeView mDesignerImageView;
        public TextView mDesignerNameTextView, mDesignerCityTextView;
        public RatingBar mDesignerRatingBar;
        public RippleView mDesignerRippleView;

        public DesignersViewHolder(View itemView) {
            super(itemView);
            mDesignerImageView = (WrapContentDraweeView) itemView.findViewById(R.id.designerImageView);
            mDesignerNameTextView = (TextView) itemView.findViewById(R.id.designerNameTextView);
            mDesignerCityTextView = (TextView) itemView.findViewById(R.id.designerCityTextView);
            mDesignerRatingBar = (RatingBar) itemView.findViewById(R.id.designerRatingBar);
            mDesignerRippleView = (RippleView) itemView.findViewById(R.id.designerRippleView);
            mDesignerRippleView.setOnRippleCompleteListener(this);
        }

        /**
         * Reports the holder's current position when the ripple ends, so a tap on the fourth cell
         * calls onDesignerClicked(3).
         */
        @Override
        public void onComplete(RippleView rippleView) {
            mDesignerClickListener.onDesignerClicked(getPosition());
        }
    }

    @Override
    public int getItemCount() {
        // With 10 designers this returns 11 until lastPage is called, then 10.
        if (!mAllPagesShown)
            return mDesigners.size() + 1;
        else
            return mDesigners.size();
    }

    /**
     * Points the adapter's wheel fields at this holder's views, reapplies full span, and gives the
     * wheel a new MaterialProgressDrawable tied to its container; the no-internet field is left as
     * onCreateViewHolder set it.
     */
    private void VHItem(ProgressViewHolder holder, int position) {

        //For ItemType Footer
        mProgressWheelBottomLL = holder.progressWheelBottomLL;
        mProgressWheelBottom = holder.progressWheelBottom;

        // asking for full width
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        params.setFullSpan(true);
        holder.itemView.setLayoutParams(params);

        // Assigning custom drawable
        MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
        mProgressWheelBottom.setImageDrawable(progressDrawable);

        retryButtonRippleView = holder.retryButtonRippleView;

    }

    /**
     * Queues a fade-in of the no-internet panel and a fade-out of the wheel, and does nothing if
     * no footer has been created yet.
     */
    public void hideProgress() {

        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();

            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));

        }

    }

    /**
     * Gives the wheel a new drawable, fades it in, and fades out the no-internet panel only if it
     * is currently visible.
     */
    public void showProgress() {

        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();

            // Assigning custom drawable
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(progressDrawable);

            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));

            if (mNoInternetBottom.getVisibility() == View.VISIBLE)
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));

        }

    }

    public void lastPage() {

        // The flag is set before notifyDataSetChanged so the refresh already sees the count
        // without the footer; later calls skip the refresh and only queue the fade-outs.
        mAllPagesShown = true;

        if (!mLastPageNotified) {
            notifyDataSetChanged();
            mLastPageNotified = true;
        }

        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();

            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE)
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));

        }
    }

    /**
     * Static, so it holds only views; unlike the footer branch of onCreateViewHolder, it neither
     * hides the no-internet panel nor sets the retry listener.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public RippleView retryButtonRippleView;
        public LinearLayout progressWheelBottomLL;
        public MaterialProgressBar progressWheelBottom;

        public ProgressViewHolder(View itemView) {
            super(itemView);

            progressWheelBottomLL = (LinearLayout) itemView.findViewById(R.id.progressWheelLL);

            progressWheelBottom = (MaterialProgressBar) itemView.findViewById(R.id.progressWheel);
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);

            retryButtonRippleView = (RippleView) itemView.findViewById(R.id.retry_button_ripple_container);

        }
    }

}
