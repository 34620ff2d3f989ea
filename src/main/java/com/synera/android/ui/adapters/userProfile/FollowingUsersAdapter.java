/*
 * Shows a paged list of followed users in a RecyclerView, with one footer row at the end that
 * holds a progress wheel and a no-internet retry panel. Each user row shows a rounded avatar, the
 * user's name, counts and a follow or unfollow button, and taps on the row or the button go to a
 * FollowingClickListener with the row position. The footer stays until lastPage is called, which
 * drops it from the item count. The footer's views are kept in fields so that showProgress,
 * hideProgress and lastPage can switch between the wheel and the retry panel through one shared
 * AnimationSet.
 */
package com.synera.android.ui.adapters.userProfile;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.FrescoUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.models.followings.FollowingUsers;
import com.synera.android.ui.holder.ProgressViewHolder;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;

import java.util.List;

public class FollowingUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {

    /**
     * Log tag, also passed to FrescoUtils when the image controller is built.
     */
    private static final String TAG = "FollowingUsersAdapter";
    private FollowingClickListener mFollowingClickListener;
    private LinearLayout mProgressWheelBottomLL;
    private LinearLayout mNoInternetBottom;
    private MaterialProgressBar mProgressWheelBottom;
    /**
     * View type codes; getItemViewType returns them and onCreateViewHolder switches on them.
     */
    private static final int NORMAL_VIEW = 121;
    private static final int FOOTER_VIEW = 122;
    private RippleView retryButtonRippleView;
    private List<FollowingUsers> mFollowingUsers;
    private int mHighestPosition = -1;
    private SharedPreferencesManager mSharedPreferencesManager;
    private AnimationSet mAnimationSet;
    boolean mIsMyProfile;
    /**
     * Once true, getItemCount stops counting the footer row.
     */
    Boolean mAllPagesShown = false;
    /**
     * Makes sure lastPage calls notifyDataSetChanged only on its first call.
     */
    Boolean mLastPageNotified = false;

    /**
     * The caller's list is stored as is, not copied, so items the caller adds show up after a
     * notify call on this adapter.
     */
    public FollowingUsersAdapter(FollowingClickListener followingClickListener, List<FollowingUsers> usersList, boolean isMyProfile) {
        mFollowingClickListener = followingClickListener;
        mFollowingUsers = usersList;
        mIsMyProfile = isMyProfile;
        mAnimationSet = new AnimationSet(false);
        mSharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {

            case NORMAL_VIEW:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_following_users, parent, false);
                return new FollowingUserHolder(v);
            case FOOTER_VIEW:
                // The footer layout starts with the no-internet panel hidden. Its views go into
                // adapter fields so the progress methods can change them later without a holder.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);
                mNoInternetBottom = (LinearLayout) v.findViewById(R.id.noInternetLL);
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = (LinearLayout) v.findViewById(R.id.progressWheelLL);
                mProgressWheelBottom = (MaterialProgressBar) v.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(
                        R.color.progress_wheel_color);
                retryButtonRippleView = (RippleView) v.findViewById(R.id.retry_button_ripple_container);
                // A tap on the footer's retry ripple reaches this adapter's onComplete and from
                // there the listener's onRetryButtonClicked.
                retryButtonRippleView.setOnRippleCompleteListener(this);
                return new ProgressViewHolder(v);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // For the footer, the fields are pointed at the bound holder's views and a new progress
        // drawable is set, so the progress methods work on the footer that is currently on screen.
        if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            mProgressWheelBottomLL = progressViewHolder.progressWheelBottomLL;
            mProgressWheelBottom = progressViewHolder.progressWheelBottom;
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(progressDrawable);
            retryButtonRippleView = progressViewHolder.retryButtonRippleView;

        } else if (holder instanceof FollowingUserHolder) {
            FollowingUserHolder followingUserHolder = (FollowingUserHolder) holder;
            // The row position is stored as a tag on the row's ripple view, and the holder reports
            // clicks using getAdapterPosition.
            followingUserHolder.rippleView.setTag(position);
            FollowingUsers followingUsers = mFollowingUsers.get(position);
            String name = followingUsers.getName();
            int totalFollowing = followingUsers.getTotalUsers();
            int totalFollowers = followingUsers.getTotalFollowers();
            int totalFollowingDesigner = followingUsers.getTotalDesigners();
            // The image string has any missing http scheme added before it is parsed into a Uri
            // for Fresco.
            String userImage = Utils.addHttpSchemeIfMissing(followingUsers.getImage());
            final Uri uri = Uri.parse(userImage);

            GenericDraweeHierarchy hierarchy = followingUserHolder.userImageView.getHierarchy();
            hierarchy.setRoundingParams(FrescoUtils.getRoundingParams());

            followingUserHolder.userImageView.setController(FrescoUtils.getDraweeController(followingUserHolder.userImageView, uri, TAG));
            if (name != null)
                followingUserHolder.userNameTextView.setText(name);
            else
                followingUserHolder.userNameTextView.setText("");

            followingUserHolder.followingTextView.setText(totalFollowing + " Following");

            // A count of 0 or 1 uses the singular form: 0 gives "0 Follower" and 5 gives "5
            // Followers".
            if (totalFollowers <= 1)
                followingUserHolder.followersTextView.setText(totalFollowers + " Follower");
            else
                followingUserHolder.followersTextView.setText(totalFollowers + " Followers");

            // A designer count of zero leaves the text empty instead of showing "0 Designers
            // Following".
            if (totalFollowingDesigner != 0)
                followingUserHolder.followingDesignerTextView.setText(totalFollowingDesigner + " Designers Following");
            else
                followingUserHolder.followingDesignerTextView.setText("");

            // The button is hidden only when a user is logged in and the row's id equals the
            // account id parsed as an int, so users never see a follow button on their own row. In
            // every other case the button shows UNFOLLOW or FOLLOW from the row's following flag.
            if (mSharedPreferencesManager.getLoggedIn() && followingUsers.getId() == (Integer.parseInt(Utils.getAccountableId()))) {
                followingUserHolder.followButton.setVisibility(View.GONE);
            } else {
                if (followingUsers.getFollowing()) {
                    followingUserHolder.followButton.setVisibility(View.VISIBLE);
                    followingUserHolder.followButton.setText("UNFOLLOW");
                } else {
                    followingUserHolder.followButton.setVisibility(View.VISIBLE);
                    followingUserHolder.followButton.setText("FOLLOW");
                }
            }
        }
    }

    /**
     * Does nothing until the footer has been created. Otherwise it resets the shared set and adds
     * a fade-in for the retry panel and a fade-out for the progress wheel.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }
    }

    /**
     * Also needs the footer views. A new progress drawable replaces the old one, and the retry
     * panel fade-out is added only if that panel is visible.
     */
    public void showProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(progressDrawable);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }
        }
    }

    /**
     * The flag is set before the notify call so getItemCount already leaves out the footer when
     * the list refreshes. Later calls skip the notify and only add the fade animations again.
     */
    public void lastPage() {
        this.mAllPagesShown = true;
        if (!mLastPageNotified) {
            notifyDataSetChanged();
            mLastPageNotified = true;
        }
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
        // Example: with 10 users and more pages to load this returns 11, and position 10 is the
        // footer. After lastPage it returns 10.
        return !mAllPagesShown ? mFollowingUsers.size() + 1 : mFollowingUsers.size();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        if (mFollowingClickListener != null) {
            mFollowingClickListener.onRetryButtonClicked();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position at or past the list size is the footer, which in practice is just the one
        // extra position that getItemCount adds.
        return position >= mFollowingUsers.size() ? FOOTER_VIEW : NORMAL_VIEW;
    }

    /**
     * onFollowingUserClicked receives the ripple view that was tapped, either the whole row or the
     * follow button, so the listener can tell the two apart by that view.
     */
    public interface FollowingClickListener {
        void onFollowingUserClicked(View clickedView, int position);

        void onRetryButtonClicked();
    }

    /**
     * The row holder listens to both of its ripple views, and each is registered only if the
     * layout contains it.
     */
    public class FollowingUserHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {

        private TextView userNameTextView;
        private TextView followingTextView;
        private TextView followingDesignerTextView;
        private TextView followersTextView;
        private SimpleDraweeView userImageView;
        private RippleView buttonRippleView;
        private RippleView rippleView;
        private Button followButton;

        public FollowingUserHolder(View itemView) {
            super(itemView);

            userNameTextView = (TextView) itemView.findViewById(R.id.userNameTextView);
            followersTextView = (TextView) itemView.findViewById(R.id.followersCountTextView);
            followingTextView = (TextView) itemView.findViewById(R.id.followingCountTextView);
            followingDesignerTextView = (TextView) itemView.findViewById(R.id.followingDesignCountTextView);
            userImageView = (SimpleDraweeView) itemView.findViewById(R.id.user_image);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleView);
            followButton = (Button) itemView.findViewById(R.id.followButton);
            buttonRippleView = (RippleView) itemView.findViewById(R.id.follow_button_rippleView);
            if (rippleView != null) {
                rippleView.setOnRippleCompleteListener(this);
            }
            if (buttonRippleView != null)
                buttonRippleView.setOnRippleCompleteListener(this);
        }


        @Override
        public void onComplete(RippleView rippleView) {
            // getAdapterPosition gives the holder's current position, not the one from when it was
            // bound. The listener is called without a null check, unlike the footer retry path.
            mFollowingClickListener.onFollowingUserClicked(rippleView, getAdapterPosition());
        }
    }
}
