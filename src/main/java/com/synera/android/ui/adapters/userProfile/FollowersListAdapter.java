/*
 * Backs a paged list of users in a followers or following view, where each row shows a user with
 * their counts and a follow button. As in the designers grid, one footer row past the data holds a
 * loading spinner and a retry block until lastPage is called, and the footer's views are held in
 * fields that showProgress, hideProgress and lastPage act on. Rows decide whether to show the
 * follow button by comparing each user id with the logged-in account. Row and button taps both go
 * through one holder callback that passes the tapped view to a FollowersClickListener.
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.FrescoUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.models.followers.Friend;
import com.synera.android.ui.adapters.ProductListingAdapter;
import com.synera.android.ui.holder.ProgressViewHolder;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;

import java.util.List;

public class FollowersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {

    private static final String TAG = FollowersListAdapter.class.getSimpleName();
    private static final int FOOTER_VIEW = 122;
    private static final int NORMAL_VIEW = 121;
    /**
     * Boxed flags that work like the designer adapter's: one removes the footer from the count and
     * the other limits lastPage to a single full refresh.
     */
    Boolean mAllPagesShown = false;
    Boolean mLastPageNotified = false;
    boolean mIsMyProfile;
    private List<Friend> mFriendsList;
    private FollowersClickListener mFollowersClickListener;
    private LinearLayout mProgressWheelBottomLL;
    private MaterialProgressBar mProgressWheelBottom;
    private LinearLayout mNoInternetBottom;
    private RippleView retryButtonRippleView;
    private SharedPreferencesManager mSharedPreferencesManager;

    private AnimationSet mAnimationSet;

    public FollowersListAdapter(List<Friend> followersList, FollowersClickListener followersClickListener, boolean isMyProfile) {
        this.mFriendsList = followersList;
        this.mFollowersClickListener = followersClickListener;
        this.mIsMyProfile = isMyProfile;
        mAnimationSet = new AnimationSet(false);
        // Login state is read from these preferences on every row bind to decide whether to hide
        // the follow button.
        mSharedPreferencesManager = new SharedPreferencesManager(Synera.getAppContext());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {

            case NORMAL_VIEW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_following_users, parent, false);
                return new FollowersViewHolder(view);

            case FOOTER_VIEW:

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);
                mNoInternetBottom = (LinearLayout) view.findViewById(R.id.noInternetLL);
                // A new footer shows only the progress area, and the no-internet block stays
                // hidden until hideProgress adds its fade-in.
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
                mProgressWheelBottom = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
                retryButtonRippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
                // The adapter itself is the retry listener, and its onComplete forwards the tap as
                // onRetryButtonClicked.
                retryButtonRippleView.setOnRippleCompleteListener(this);
                return new ProgressViewHolder(view);

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ProgressViewHolder) {

            // Looks up the footer views again in the bound holder, so the shared fields follow
            // whichever footer view is currently in use.
            mProgressWheelBottomLL = (LinearLayout) holder.itemView.findViewById(R.id.progressWheelLL);
            mProgressWheelBottom = (MaterialProgressBar) holder.itemView.findViewById(R.id.progressWheel);
            MaterialProgressDrawable mProgressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(mProgressDrawable);
            retryButtonRippleView = (RippleView) holder.itemView.findViewById(R.id.retry_button_ripple_container);

        } else if (holder instanceof FollowersViewHolder) {
            FollowersViewHolder followersViewHolder = (FollowersViewHolder) holder;
            // The tag records the position at bind time on the row ripple view.
            followersViewHolder.rippleView.setTag(position);
            Friend friendItem = mFriendsList.get(position);

            String userName = friendItem.getName();
            int followingCount = friendItem.getTotalUsers();
            int followersCount = friendItem.getTotalFollowers();
            int followingDesignerCount = friendItem.getTotalDesigners();

            Uri productDesignsUri = Uri.parse(Utils.addHttpSchemeIfMissing(friendItem.getImage()));

            // Rounding is set on the hierarchy before the controller so the loaded image is drawn
            // rounded.
            followersViewHolder.userImageView.getHierarchy().setRoundingParams(FrescoUtils.getRoundingParams());
            followersViewHolder.userImageView.setController(FrescoUtils.getDraweeController(followersViewHolder.userImageView, productDesignsUri, TAG));

            if (userName != null)
                followersViewHolder.userNameTextView.setText(userName);
            else
                followersViewHolder.userNameTextView.setText("");

            followersViewHolder.followingTextView.setText(followingCount + " Following");

            // Only exactly 1 takes the singular here, so 0 shows as "0 Followers"; the following
            // count always uses the same wording.
            if (followersCount == 1)
                followersViewHolder.followersTextView.setText(followersCount + " Follower");
            else
                followersViewHolder.followersTextView.setText(followersCount + " Followers");

            // The && short-circuits, so the account id is parsed only when a user is logged in; a
            // row for that same user hides the follow button.
            if (mSharedPreferencesManager.getLoggedIn() && friendItem.getId() == Integer.parseInt(Utils.getAccountableId())) {
                followersViewHolder.followButton.setVisibility(View.GONE);
            } else {
                // The label reflects whether the viewer already follows this user.
                if (friendItem.getFollowing()) {
                    followersViewHolder.followButton.setVisibility(View.VISIBLE);
                    followersViewHolder.followButton.setText("UNFOLLOW");
                } else {
                    followersViewHolder.followButton.setVisibility(View.VISIBLE);
                    followersViewHolder.followButton.setText("FOLLOW");
                }
            }

        }
    }

    /**
     * Fires only for the footer's retry ripple, since row ripples are handled by
     * FollowersViewHolder.
     */
    @Override
    public void onComplete(RippleView rippleView) {

        if (mFollowersClickListener != null) {
            mFollowersClickListener.onRetryButtonClicked();
        }
    }

    @Override
    public int getItemCount() {
        // With 20 users and more pages pending this returns 21, and position 20 is the footer row.
        if (mAllPagesShown)
            return mFriendsList.size();
        else
            return mFriendsList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Positions at or past the list size map to the footer, so an empty list still shows the
        // footer until lastPage.
        return position >= mFriendsList.size() ? FOOTER_VIEW : NORMAL_VIEW;
    }

    /**
     * Does nothing until a footer has been created; otherwise the set is cleared and given a
     * fade-in for the retry block and a fade-out for the spinner.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }
    }

    /**
     * The spinner gets a new drawable and a fade-in, and the retry block gets a fade-out only when
     * it is visible.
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
     * mAllPagesShown is set before notifyDataSetChanged so that the refresh already counts no
     * footer row.
     */
    public void lastPage() {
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
     * Clears the listener and preferences so the fragment can be released; holder callbacks check
     * the listener for null, but a row bind after this would use the cleared preferences.
     */
    public void onFragmentDestroy() {
        if (mFollowersClickListener != null)
            mFollowersClickListener = null;
        if (mSharedPreferencesManager != null)
            mSharedPreferencesManager = null;
    }

    public interface FollowersClickListener {
        public void onFollowerClicked(View view, int position);

        public void onRetryButtonClicked();
    }

    /**
     * Holds one user row and sends both the row ripple and the follow button ripple to the same
     * callback.
     */
    public class FollowersViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {

        private TextView userNameTextView;
        private TextView followingTextView;
        private TextView followersTextView;
        private TextView followingDesignerTextView;
        private SimpleDraweeView userImageView;
        private RippleView rippleView;
        private RippleView buttonRippleView;
        private Button followButton;

        public FollowersViewHolder(View view) {
            super(view);

            userNameTextView = (TextView) view.findViewById(R.id.userNameTextView);
            followersTextView = (TextView) view.findViewById(R.id.followersCountTextView);
            followingTextView = (TextView) view.findViewById(R.id.followingCountTextView);
            followingDesignerTextView = (TextView) view.findViewById(R.id.followingDesignCountTextView);
            userImageView = (SimpleDraweeView) view.findViewById(R.id.user_image);
            rippleView = (RippleView) view.findViewById(R.id.rippleView);
            buttonRippleView = (RippleView) view.findViewById(R.id.follow_button_rippleView);
            followButton = (Button) view.findViewById(R.id.followButton);

            if (rippleView != null)
                rippleView.setOnRippleCompleteListener(this);

            // Because both ripples share this listener, the receiver tells a row tap from a follow
            // tap by the view passed to onFollowerClicked.
            if (buttonRippleView != null)
                buttonRippleView.setOnRippleCompleteListener(this);
        }


        @Override
        public void onComplete(RippleView rippleView) {

            // A holder that has been removed or is waiting for layout reports NO_POSITION, and
            // such taps are dropped instead of being passed with an invalid index.
            if (mFollowersClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                mFollowersClickListener.onFollowerClicked(rippleView, getAdapterPosition());
        }


    }

}
