/*
 * RecyclerView adapter that lists a designer's followers and lets the signed-in user follow or
 * unfollow each one. Follower rows are bound from a shared List<Follower>, and one extra footer
 * row shows a progress wheel or a no-internet retry panel while more pages may still load. A
 * follow tap records the row position, builds an authenticated request and runs it on a fresh
 * FollowUserAsync or UnfollowUserAsync. The task calls back into this adapter, which closes the
 * blocking progress dialog, updates that list entry and the stored following count on HTTP 200,
 * and sends a "follow_click" local broadcast. Context, preferences and the dialog are filled in by
 * onCreateViewHolder, with fallbacks that cast the listener to DesignerFollowersFragment.
 */
package com.synera.android.ui.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.FrescoUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.FollowUserAsync;
import com.synera.android.async.UnfollowUserAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.models.desinger.Follower;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.UsersProfileActivity;
import com.synera.android.ui.fragments.designer.DesignerFollowersFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the footer retry button's ripple listener and as the loader callback for both follow
 * and unfollow tasks, so every network result for this list comes back through methods of this
 * class.
 */
public class DesignerFollowersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener, FollowUserAsync.FollowUserLoader, UnfollowUserAsync.UnfollowUserLoader {

    /**
     * While false, getItemCount reserves one extra position for the footer row.
     */
    Boolean mAllPageShown = false;
    Context context;
    FollowUserAsync mFollowUserAsync;
    UnfollowUserAsync mUnfollowUserAsync;
    ProgressDialog mProgressDialog;
    SharedPreferencesManager mSharedPreferencesManager;
    public final String TAG = DesignerFollowersAdapter.class.getSimpleName();
    /**
     * Guards lastPage so notifyDataSetChanged runs at most once, however many times the last page
     * is reported.
     */
    Boolean mLastPageNotified = false;
    /**
     * These three footer views are captured when the footer is bound and stay null until then,
     * which is why the progress methods check them before animating.
     */
    LinearLayout mProgressWheelBottomLL;
    LinearLayout mNoInternetBottom;
    MaterialProgressBar mProgressWheelBottom;
    List<Follower> mFollowers;
    /**
     * One set, shared by every progress transition; showProgress and hideProgress reset it before
     * adding animations. The false argument means its child animations do not share an
     * interpolator.
     */
    AnimationSet mAnimationSet;
    /**
     * Host callbacks. When context is still null, the code casts this object to
     * DesignerFollowersFragment to get one, so the listener passed in must be that fragment.
     */
    RetryButtonClickListener mRetryButtonClickListener;
    RippleView retryButtonRippleView;
    /**
     * Position of the latest follow or unfollow tap; the success callbacks update whatever row
     * this holds when they run.
     */
    int mLastClickPosition;

    /**
     * The list is kept by reference, not copied: the success callbacks write the changed follower
     * back into the same list the caller passed in.
     */
    public DesignerFollowersAdapter(List<Follower> followers, RetryButtonClickListener retryButtonClickListener) {

        this.mFollowers = followers;
        mAnimationSet = new AnimationSet(false);
        this.mRetryButtonClickListener = retryButtonClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Context, preferences and the progress dialog are rebuilt each time a holder is created,
        // so they always follow the RecyclerView's current context.
        context = parent.getContext();
        mSharedPreferencesManager = new SharedPreferencesManager(context);
        initProgressDialog(context);
        // The viewType comes from getItemViewType. A type other than the two constants leaves the
        // holder null.
        switch (viewType) {
            case VIEW_TYPES.Normal:
                View viewNormal = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_designer_follower, parent, false);
                viewHolder = new DesignerFollowersViewHolder(viewNormal);
                break;
            case VIEW_TYPES.Footer:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);
                viewHolder = new ProgressViewHolder(footerView);
                break;
        }

        return viewHolder;
    }

    /**
     * Because the dialog cannot be cancelled by the user, it blocks the screen until a follow or
     * unfollow callback cancels it.
     */
    private void initProgressDialog(Context context) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getString(R.string.please_wait));
        mProgressDialog.setCancelable(false);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Covers binding before any holder was created by this adapter, for example after the
        // adapter has been re-attached.
        if (context == null) {
            context = ((DesignerFollowersFragment) mRetryButtonClickListener).getActivity();
        }

        if (holder instanceof DesignerFollowersViewHolder) {
            ((DesignerFollowersViewHolder) holder).mUserName.setText(mFollowers.get(position).getName());
            int count = mFollowers.get(position).getTotalFollowers();
            String mFollowerString;
            // Only an exact count of one uses the singular form: 1 gives "1 Follower", while 0 and
            // 2 give "0 Followers" and "2 Followers".
            if(count == 1){
                 mFollowerString = count + " Follower";

            } else {
                 mFollowerString = count + " Followers";
            }
            ((DesignerFollowersViewHolder) holder).mFollowers.setText(mFollowerString);
            ((DesignerFollowersViewHolder) holder).followingCountTextView.setText(mFollowers.get(position).getTotalUsers() + " Following");
            // String.valueOf turns a null image into the text "null" before the URL helper runs.
            final String mImageUrl = Utils.addHttpSchemeIfMissing(String.valueOf(mFollowers.get(position).getImage()));

            ((DesignerFollowersViewHolder) holder).mFollowRippleContainer.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {

                        // A logged-out user is sent to the host's login flow, and no request is
                        // made.
                        if (!mSharedPreferencesManager.getLoggedIn()) {
                            mRetryButtonClickListener.loginUser();
                        }
                        else {
                            // Stored before the request starts, because the async callback
                            // receives only the Response and must find the row through this field.
                            mLastClickPosition = position;
                            // The row's current following flag picks the action. Each tap creates
                            // a new task, and it must be assigned before followUser or
                            // unfollowUser, because those methods execute the field.
                            if (mFollowers.get(position).getFollowing()) {
                                mUnfollowUserAsync = new UnfollowUserAsync(DesignerFollowersAdapter.this);
                                unfollowUser(mFollowers.get(position).getId());
                                tagUnfollowUserClick(position);
                            } else {
                                mFollowUserAsync = new FollowUserAsync(DesignerFollowersAdapter.this);
                                followUser(mFollowers.get(position).getId());
                                tagFollowUserClick(position);
                            }
                        }

                }
            });

            ((DesignerFollowersViewHolder) holder).userInfoRippleContainer.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {


                    // Reads the follower at the position captured when this row was bound, then
                    // passes its fields as Intent extras to the profile screen.
                    Follower follower = mFollowers.get(position);

                    Bundle bundle = new Bundle();

                    bundle.putString("userName", follower.getName());
                    bundle.putInt("followerCount", follower.getTotalFollowers());
                    bundle.putInt("followingCount", follower.getTotalUsers());
                    bundle.putInt("designersCount", follower.getTotalDesigners());
                    bundle.putString("image_url", follower.getImage());
                    bundle.putBoolean("isFollowing", follower.getFollowing());
                    bundle.putInt("id", follower.getId());

                    Intent intent = new Intent(((DesignerFollowersViewHolder) holder).userInfoRippleContainer.getContext(), UsersProfileActivity.class);

                    intent.putExtras(bundle);

                    ((DesignerFollowersViewHolder) holder).userInfoRippleContainer.getContext().startActivity(intent);
                }
            });

            // Loads the avatar through Fresco with shared rounding params, so it is drawn as a
            // circle, and tags the controller with this adapter's TAG.
            Uri uri = Uri.parse(mImageUrl);
            ((DesignerFollowersViewHolder) holder).mCircleImageView.getHierarchy().setRoundingParams(FrescoUtils.getRoundingParams());
            ((DesignerFollowersViewHolder) holder).mCircleImageView.setController(FrescoUtils.getDraweeController(((DesignerFollowersViewHolder) holder).mCircleImageView, uri, this.TAG));
            // A fallback for binding before onCreateViewHolder has set the preferences; it uses
            // the row view's context instead.
            if (mSharedPreferencesManager == null) {
                mSharedPreferencesManager = new SharedPreferencesManager(((DesignerFollowersViewHolder) holder).mCircleImageView.getContext());
            }
            // Logged out: the label is always "Follow", whatever the follower's state. The
            // button's visibility is not changed in this branch.
            if(!mSharedPreferencesManager.getLoggedIn()){

                ((DesignerFollowersViewHolder) holder).mFollowButton.setText("Follow");

            }
            else{
                // The stored login response is Gson JSON of a Response. The signed-in user's id is
                // read from body.data.accountable_id and compared with the row's follower id.
                Response loginResponse = new Gson().fromJson(mSharedPreferencesManager.getLoginResponse(), Response.class);

                try {
                    JSONObject mBodyJSONObject = new JSONObject(loginResponse.getBody().toString());
                    JSONObject mDataJSONObject = new JSONObject(mBodyJSONObject.get("data").toString());
                    int mLoggedInUserID = mDataJSONObject.getInt("accountable_id");

                    // The logged-in user cannot follow themselves
                    if(mFollowers.get(position).getId() != mLoggedInUserID) {
                        ((DesignerFollowersViewHolder) holder).mFollowButton.setVisibility(View.VISIBLE);
                        // The label shows the action a tap will take: a followed user shows
                        // "Unfollow".
                        if (mFollowers.get(position).getFollowing()) {
                            ((DesignerFollowersViewHolder) holder).mFollowButton.setText("Unfollow");
                        } else {
                            ((DesignerFollowersViewHolder) holder).mFollowButton.setText("Follow");
                        }
                    }
                    else{
                        ((DesignerFollowersViewHolder) holder).mFollowButton.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // If the stored login body cannot be parsed, the button keeps the text and
                    // visibility the holder already had, and the error is logged to Crashlytics.
                    e.printStackTrace();

                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                }

            }
        } else {
            // The footer's views are kept in adapter fields so that showProgress, hideProgress and
            // lastPage can animate them later. The no-internet panel starts hidden, and the retry
            // ripple is routed to this adapter's onComplete.
            if (holder instanceof ProgressViewHolder) {
                retryButtonRippleView = ((ProgressViewHolder) holder).retryButtonRippleView;
                mNoInternetBottom = ((ProgressViewHolder) holder).mNoInterNetLL;
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = ((ProgressViewHolder) holder).progressWheelBottomLL;
                this.mProgressWheelBottom = ((ProgressViewHolder) holder).progressWheelBottom;
                MaterialProgressDrawable mpd = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
                this.mProgressWheelBottom.setImageDrawable(mpd);
                retryButtonRippleView.setOnRippleCompleteListener(this);

            }
        }
    }

    /**
     * Sends an analytics event describing the unfollowed user, with every count turned into a
     * string. Its property keys are the same as in tagFollowUserClick; only the event name
     * differs.
     */
    private void tagUnfollowUserClick(int position) {

        HashMap<String, String> eventPropertiesMap = new HashMap<>();
        eventPropertiesMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventPropertiesMap.put("Following's Id", String.valueOf(mFollowers.get(position).getId()));
        eventPropertiesMap.put("Following's Name", mFollowers.get(position).getName());
        eventPropertiesMap.put("Following's Gender", mFollowers.get(position).getGender());
        eventPropertiesMap.put("Following's Designers", String.valueOf(mFollowers.get(position).getTotalDesigners()));
        eventPropertiesMap.put("Following's Followers", String.valueOf(mFollowers.get(position).getTotalFollowers()));
        eventPropertiesMap.put("Following's Following", String.valueOf(mFollowers.get(position).getTotalUsers()));

        EventManager.tagEvent("Designer Page User Unfollow Click", eventPropertiesMap);

    }

    @Override
    public int getItemCount() {
        // Example: with 10 followers the adapter reports 11 positions, the last being the footer.
        // After lastPage it reports 10.
        if (!mAllPageShown)
            return mFollowers.size() + 1;
        return mFollowers.size();
    }

    /**
     * Switches the footer to the no-internet state. It adds a fade-out for the wheel and a fade-in
     * for the retry panel; it does nothing until the footer has been bound.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null){

            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
        }

    }

    /**
     * The no-internet panel is faded out only when it is currently visible; the progress wheel is
     * faded in either way.
     */
    public void showProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            if(mNoInternetBottom.getVisibility() == View.VISIBLE)
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
        }


    }

    /**
     * Setting the flag first means the single notifyDataSetChanged already sees the smaller count,
     * so the footer row is removed. Unlike the other two methods, this one adds its fades without
     * resetting the set first.
     */
    public void lastPage() {
        mAllPageShown = true;
        if (!mLastPageNotified) {
            notifyDataSetChanged();
            mLastPageNotified = true;
        }
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            if(mNoInternetBottom.getVisibility() == View.VISIBLE)
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every position from the list size upward is the footer. With 10 followers that is
        // position 10, the one extra row.
        if (position >= mFollowers.size())
            return VIEW_TYPES.Footer;
        return VIEW_TYPES.Normal;

    }

    @Override
    public void onComplete(RippleView rv) {
        mRetryButtonClickListener.onRetryButtonClickedBottom();

    }

    /**
     * Only the difference between these two constants matters; getItemViewType returns them and
     * onCreateViewHolder switches on them.
     */
    private class VIEW_TYPES {

        public static final int Normal = 2;
        public static final int Footer = 3;

    }

    /**
     * Holds the footer's progress and no-internet views. The wheel's colour scheme is set once,
     * when the holder is created.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout progressWheelBottomLL;
        public MaterialProgressBar progressWheelBottom;
        public RippleView retryButtonRippleView;
        public LinearLayout mNoInterNetLL;

        public ProgressViewHolder(View v) {
            super(v);
            progressWheelBottomLL = (LinearLayout) v.findViewById(R.id.progressWheelLL);
            progressWheelBottom = (MaterialProgressBar) v.findViewById(R.id.progressWheel);

            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
            retryButtonRippleView = (RippleView) v.findViewById(R.id.retry_button_ripple_container);
            mNoInterNetLL = (LinearLayout) v.findViewById(R.id.noInternetLL);
        }
    }

    /**
     * Looks up the follower row's views once per holder; onBindViewHolder then fills and wires
     * them for each position.
     */
    public static class DesignerFollowersViewHolder extends RecyclerView.ViewHolder {


        public TextView mUserName;
        Button mFollowButton;
        public TextView mFollowers, followingCountTextView;
        SimpleDraweeView mCircleImageView;
        RippleView mFollowRippleContainer;
        RippleView userInfoRippleContainer;

        public DesignerFollowersViewHolder(View itemView) {
            super(itemView);

            mUserName = (TextView) itemView.findViewById(R.id.user_name);
            mFollowButton = (Button) itemView.findViewById(R.id.follow);
            mFollowers = (TextView) itemView.findViewById(R.id.followers);
            mFollowRippleContainer = (RippleView) itemView.findViewById(R.id.follow_ripple_container);
            mCircleImageView = (SimpleDraweeView) itemView.findViewById(R.id.user_image);
            userInfoRippleContainer = (RippleView) itemView.findViewById(R.id.user_two_ripple_container);
            followingCountTextView = (TextView) itemView.findViewById(R.id.followingCountTextView);
        }

    }


    /**
     * Implemented by the host. onRetryButtonClickedBottom follows a footer retry tap, and
     * loginUser follows a follow tap while logged out.
     */
    public interface RetryButtonClickListener {
        public void onRetryButtonClickedBottom();

        public void loginUser();
    }

    @Override
    public void followUser(long user_id) {
        if (context == null) {
            context = ((DesignerFollowersFragment) mRetryButtonClickListener).getActivity();
        }
        // The dialog is null if no holder has been created yet, so it is built from the fragment's
        // context before show().
        if (mProgressDialog == null)
            initProgressDialog(((DesignerFollowersFragment) mRetryButtonClickListener).getContext());
        //show dialog
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(user_id));

        HashMap<String, String> header = new HashMap<>();
        String deviceId = NetworkUtil.getDeviceId(context);

        header.put("Device-ID", deviceId);
        header.put("Token", context.getString(R.string.token));

        // The login response is read through the application context, separately from the
        // adapter's own preferences instance.
        SharedPreferencesManager pref = new SharedPreferencesManager(Synera.getAppContext());
        String mLoginResponse = pref.getLoginResponse();

        try {
            JSONObject headers = new JSONObject(mLoginResponse);
            headers = headers.getJSONObject("mHeaders");

            header.put("access-token", headers.getJSONArray("access-token").get(0).toString());
            header.put("client", headers.getJSONArray("client").get(0).toString());
            header.put("token-type", headers.getJSONArray("token-type").get(0).toString());
            header.put("uid", headers.getJSONArray("uid").get(0).toString());
            header.put("app_source", NetworkUtil.getSource());
            header.put("app_version", NetworkUtil.getAppVersion());
            header.put("Sub-App", EventManager.SUB_APP);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }


        Request request = new Request.RequestBuilder("https://api.store.example/api/v1/user/follow_user", Request.RequestTypeEnum.POST)
                .setHeaders(header)
                .setBody(params)
                .build();

        // The task was created with this adapter as its loader, so the result comes back through
        // onFollowUserSuccess or onFollowUserFailure.
        mFollowUserAsync.executeTask(request);


    }

    private void tagFollowUserClick(int position) {

        HashMap<String, String> eventPropertiesMap = new HashMap<>();
        eventPropertiesMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventPropertiesMap.put("Following's Id", String.valueOf(mFollowers.get(position).getId()));
        eventPropertiesMap.put("Following's Name", mFollowers.get(position).getName());
        eventPropertiesMap.put("Following's Gender", mFollowers.get(position).getGender());
        eventPropertiesMap.put("Following's Designers", String.valueOf(mFollowers.get(position).getTotalDesigners()));
        eventPropertiesMap.put("Following's Followers", String.valueOf(mFollowers.get(position).getTotalFollowers()));
        eventPropertiesMap.put("Following's Following", String.valueOf(mFollowers.get(position).getTotalUsers()));

        EventManager.tagEvent("Designer Page User Follow Click", eventPropertiesMap);

    }

    @Override
    public void onFollowUserSuccess(Response response) {
        // Cancels the finished task and closes the dialog before the response code is checked, so
        // both the success and failure paths leave the screen unblocked.
        if (mFollowUserAsync != null)
            mFollowUserAsync.cancel(true);

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        // Only 200 counts as success. Any other code, such as 201 or 422, is passed to
        // onFollowUserFailure and shows the generic "try later" message.
        switch (response.getResponseCode()) {

            case  200:
                Follower follower = mFollowers.get(mLastClickPosition);
                follower.setFollowing(true);
                // Both counters go up by one: the followed user's count, for example 5 to 6, and
                // the signed-in user's stored following count.
                follower.setTotalFollowers(follower.getTotalFollowers() + 1);
                mSharedPreferencesManager.setFollowingCount(mSharedPreferencesManager.getFollowingCount() + 1);

                mFollowers.set(mLastClickPosition, follower);
                notifyItemChanged(mLastClickPosition);
                // The cast needs context to be an Activity. It is taken from the RecyclerView or
                // the fragment's activity.
                Utils.showSnackBar(context.getString(R.string.follow_success) + " " + mFollowers.get(mLastClickPosition).getName(), (Activity) context, Snackbar.LENGTH_LONG);

                // Notifies receivers registered for the "follow_click" action in this process. The
                // unfollow path sends the same broadcast.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("follow_click"));

                break;
            default:
                onFollowUserFailure(response);

        }
    }

    @Override
    public void onFollowUserFailure(Response response) {
        if (mFollowUserAsync != null)
            mFollowUserAsync.cancel(true);

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        switch (response.getResponseCode()) {
            // A response code of 0 is shown as no internet. Every other failure code gets the
            // generic retry-later message.
            case 0:
                Utils.showSnackBar(context.getString(R.string.no_internet), (Activity) context, Snackbar.LENGTH_LONG);
                break;

            default:
                Utils.showSnackBar(context.getString(R.string.try_later), (Activity) context, Snackbar.LENGTH_LONG);
                break;
        }

    }

    /**
     * Unlike followUser, this sends a DELETE with no body; the user id goes in the query string.
     * The headers are built the same way.
     */
    @Override
    public void unfollowUser(long unfollowUserId) {
        if (context == null) {
            context = ((DesignerFollowersFragment) mRetryButtonClickListener).getActivity();
        }
        if (mProgressDialog == null)
            initProgressDialog(((DesignerFollowersFragment) mRetryButtonClickListener).getContext());

        //show dialog

        mProgressDialog.show();

        // The id is appended as a plain number, for example 42 gives "...?user_id=42".
        String url = "https://api.store.example/api/v1/user/unfollow_user?user_id=" + unfollowUserId;

        HashMap<String, String> header = new HashMap<>();
        String deviceId = NetworkUtil.getDeviceId(context);
        header.put("Device-ID", deviceId);
        header.put("Token", context.getString(R.string.token));

        SharedPreferencesManager pref = new SharedPreferencesManager(Synera.getAppContext());
        String mLoginResponse = pref.getLoginResponse();

        try {
            JSONObject headers = new JSONObject(mLoginResponse);
            headers = headers.getJSONObject("mHeaders");

            header.put("access-token", headers.getJSONArray("access-token").get(0).toString());
            header.put("client", headers.getJSONArray("client").get(0).toString());
            header.put("token-type", headers.getJSONArray("token-type").get(0).toString());
            header.put("uid", headers.getJSONArray("uid").get(0).toString());
            header.put("app_source", NetworkUtil.getSource());
            header.put("app_version", NetworkUtil.getAppVersion());
            header.put("Sub-App", EventManager.SUB_APP);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }


        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.DELETE)
                .setHeaders(header)
                .build();

        // The result arrives through onUnfollowUserSuccess or onUnfollowUserFailure, because the
        // task was created with this adapter as its loader.
        mUnfollowUserAsync.executeTask(request);


    }

    @Override
    public void onUnfollowUserSuccess(Response response) {
        // Same cleanup order as the follow path: the task is cancelled and the dialog closed
        // before the response code is read.
        if (mUnfollowUserAsync != null)
            mUnfollowUserAsync.cancel(true);

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        switch (response.getResponseCode()) {

            case 200:
                Follower follower = mFollowers.get(mLastClickPosition);
                follower.setFollowing(false);
                // Both counters drop by one, for example 6 followers to 5, and the stored
                // following count drops too. Unlike the follow path, no snackbar confirms success.
                follower.setTotalFollowers(follower.getTotalFollowers() - 1);

                mFollowers.set(mLastClickPosition, follower);
                notifyItemChanged(mLastClickPosition);
                mSharedPreferencesManager.setFollowingCount(mSharedPreferencesManager.getFollowingCount() - 1);

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("follow_click"));
                break;
            default:
                onUnfollowUserFailure(response);

        }

    }

    @Override
    public void onUnfollowUserFailure(Response response) {
        if (mUnfollowUserAsync != null)
            mUnfollowUserAsync.cancel(true);

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        // Messages match the follow path: code 0 means no internet, and anything else asks the
        // user to try later.
        switch (response.getResponseCode()) {
            case 0:
                Utils.showSnackBar(context.getString(R.string.no_internet), (Activity) context, Snackbar.LENGTH_LONG);
                break;

            default:
                Utils.showSnackBar(context.getString(R.string.try_later), (Activity) context, Snackbar.LENGTH_LONG);
                break;
        }

    }


}
