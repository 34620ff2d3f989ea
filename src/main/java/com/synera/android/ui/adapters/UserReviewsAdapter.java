/*
 * Feeds a RecyclerView of reviews for one design. Position 0 is an average-rating summary card,
 * the next positions are single reviews, and while more pages may arrive a final footer shows a
 * progress wheel or a retry prompt. The owning fragment passes in a RatingsList, and the adapter
 * takes its review list once at construction. The fragment then drives the footer through
 * showProgress, hideProgress and lastPage, and lastPage also drops the footer from the item count.
 * The logged-in user's id is read from the stored login response and compared with the first
 * review's author, which decides whether editing is offered and whether the write button is
 * hidden. Retry taps, submitted reviews and write-review taps go back through the listener
 * interfaces and the fragment.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.FrescoUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.ratings.RatingsList;
import com.synera.android.models.ratings.Review;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.UsersProfileActivity;
import com.synera.android.ui.fragments.ReviewsListFragment;
import com.synera.android.ui.fragments.WriteReviewDialogFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener,
												WriteReviewDialogFragment.WriteReviewClickListener, View.OnClickListener {
	/**
	 * Receives footer retry taps, which onComplete forwards when the retry ripple finishes.
	 */
	RetryButtonClickListener mRetryButtonClickListener;
	private ReviewsListFragment mFragment;
	/**
	 * Adapter position p maps to index p - 1 here, because position 0 holds the stats card; for
	 * example, position 3 shows mReviews.get(2).
	 */
	List<Review> mReviews;
	/**
	 * Shared by showProgress, hideProgress and lastPage. The first two reset it before adding
	 * fades; lastPage adds to it without resetting.
	 */
	AnimationSet mAnimationSet;
	Button mWriteReviewButton;
	/**
	 * Footer views. onCreateViewHolder sets mProgressWheelBottomLL and mNoInterNetLL, while
	 * onBindViewHolder sets mProgressWheelBottomLL and mNoInternetBottom, so each holds the footer
	 * created or bound most recently.
	 */
	LinearLayout mNoInternetBottom, mProgressWheelBottomLL, mNoInterNetLL;
	RippleView mRetryButtonRippleView;
	LinearLayout progressWheelBottomLL;
	RippleView retryButtonRippleView;
	MaterialProgressBar progressWheelBottom, mProgressWheelBottom;
	
	// state of the review dialog
	Integer mUserRating;
	String mUserReview;
	int mDesignId;
	/**
	 * Once mAllPageShown is true, getItemCount leaves out the footer. mLastPageNotified makes
	 * lastPage call notifyDataSetChanged at most once.
	 */
	Boolean mAllPageShown = false, mLastPageNotified = false;
	
	ReviewsListClicksListener mReviewsListClicksListener;
	
	/**
	 * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
	 */
	final int USER_REVIEW_GRID = 1;
	final int NO_INTERNET_GRID = 2;
	final int AVERAGE_STATS_GRID = 3;
	
	private FragmentManager mFragmentManager;
	
	/**
	 * Created in the constructor only when the clicks listener is a ReviewsListFragment. Binding,
	 * the stats card's write-review tap and the review dialog all read it.
	 */
	SharedPreferencesManager mSharedPreferencesManager;
	RatingsList mRatingsList;
	String TAG = UserReviewsAdapter.class.getSimpleName();
	
	/**
	 * Stores the callbacks and review state for later binding. The fragment manager given here is
	 * the one the review dialog is shown on.
	 */
	public UserReviewsAdapter(ReviewsListFragment fragment,
	                          RatingsList ratingsList,
	                          RetryButtonClickListener
			                                          retryButtonClickListener,
	                          Integer userRating,
	                          String userReview,
	                          int design_id,
	                          ReviewsListClicksListener reviewsListClicksListener,
	                          FragmentManager fragmentManager) {
		
		mFragment = fragment;
		mRatingsList = ratingsList;
		mReviews = mRatingsList.getReviewsDetails().getReviews();
		mAnimationSet = new AnimationSet(false);
		mRetryButtonClickListener = retryButtonClickListener;
		mUserRating = userRating;
		mUserReview = userReview;
		mDesignId = design_id;
		mReviewsListClicksListener = reviewsListClicksListener;
		mFragmentManager = fragmentManager;
		
		// The preferences need a Context, which is taken from the listener's activity; with any
		// other listener type the field stays null.
		if (reviewsListClicksListener instanceof ReviewsListFragment) {
			mSharedPreferencesManager = new SharedPreferencesManager(((ReviewsListFragment)reviewsListClicksListener).getActivity());
		}
	}
	
	/**
	 * Called by the write-review dialog after a submit; it only relays to the list listener.
	 */
	@Override
	public void onReviewSubmitted() {
		mReviewsListClicksListener.onReviewSubmitSuccess();
	}
	
	/**
	 * Only the footer's retry ripple is forwarded; any other ripple that reports to this adapter
	 * is ignored.
	 */
	@Override
	public void onComplete(RippleView rippleView) {
		if (rippleView.getId() == R.id.retry_button_ripple_container) {
			mRetryButtonClickListener.onRetryButtonClickedBottom();
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		switch (viewType) {
			case USER_REVIEW_GRID:
				View userReviewsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_review, parent, false);
				return new UserReviewsViewHolder(userReviewsView);
			case NO_INTERNET_GRID:
				View noInternetView = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);
				// The footer views are cached as soon as they are inflated, so showProgress can
				// animate them before a bind has happened.
				mProgressWheelBottomLL = (LinearLayout)noInternetView.findViewById(R.id.progressWheelLL);
				mProgressWheelBottom = (MaterialProgressBar)noInternetView.findViewById(R.id.progressWheel);
				mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
				mRetryButtonRippleView = (RippleView)noInternetView.findViewById(R.id.retry_button_ripple_container);
				mNoInterNetLL = (LinearLayout)noInternetView.findViewById(R.id.noInternetLL);
				// A new footer starts with the no-internet part hidden, leaving only the progress
				// wheel visible.
				mNoInterNetLL.setVisibility(View.GONE);
				
				return new ProgressViewHolder(noInternetView);
			case AVERAGE_STATS_GRID:
				View statsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_ratings_average_stats, parent, false);
				return new AverageStatsViewHolder(statsView);
		}
		
		// A view type outside the three codes gets no holder.
		return null;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		
		// Any exception while binding is caught and logged so that one bad row does not stop the
		// list, but that row may stay partly bound. This includes JSON errors from reading the
		// login response and index errors.
		try {
			if (holder instanceof UserReviewsViewHolder) {
				
				// position 0 is the average stats item
				final int finalPosition = (position - 1);
				
				// Returns before any index is used when there are no reviews.
				if (mReviews.size() == 0) {
					return;
				}
				
				// A review with no reviewer name is shown as "Anonymous".
				if (null != mReviews.get(finalPosition).getReviewersName()) {
					((UserReviewsViewHolder)holder).mUserNameTextView.setText(mReviews.get(finalPosition).getReviewersName());
				} else {
					((UserReviewsViewHolder)holder).mUserNameTextView.setText("Anonymous");
				}
				
				((UserReviewsViewHolder)holder).mUserReviewTextView.setText(mReviews.get(finalPosition).getReview());
				((UserReviewsViewHolder)holder).mTimeAgo.setText(mReviews.get(finalPosition).getTimeAgo());
				((UserReviewsViewHolder)holder).mRatingBar.setRating(mReviews.get(finalPosition).getRating().intValue());
				
				// tinting the progress drawable of ratings bar
				DrawableCompat.setTint(((UserReviewsViewHolder)holder).mRatingBar.getProgressDrawable(), ((UserReviewsViewHolder)holder).mUserImageView.getResources().getColor(R.color.yellow_color));
				
				// The rounding parameters are applied on every bind. When the image is null,
				// setImageURI(null) clears the picture so a recycled row does not keep the
				// previous reviewer's photo.
				String userImage = mReviews.get(finalPosition).getUserImage();
				((UserReviewsViewHolder)holder).mUserImageView.getHierarchy().setRoundingParams(FrescoUtils.getRoundingParams());
				if (userImage != null) {
					// The URL gets an http scheme added when it lacks one, before it is parsed
					// into a Uri.
					Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(userImage));
					((UserReviewsViewHolder)holder).mUserImageView.setController(FrescoUtils.getDraweeController(((UserReviewsViewHolder)holder).mUserImageView, uri, TAG));
				} else {
					((UserReviewsViewHolder)holder).mUserImageView.setImageURI((Uri)null);
				}
				
				((UserReviewsViewHolder)holder).userRippleContainer.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
					@Override
					public void onComplete(RippleView rippleView) {
						// In the designer app a tap on the reviewer does nothing; otherwise the
						// reviewer's profile opens.
						if (!Utils.isDesignerApp(((UserReviewsViewHolder)holder).userRippleContainer.getContext())) {
							// The reviewer's name, counts, image, id and follow state go as extras
							// to UsersProfileActivity. finalPosition is captured at bind time, so
							// a tap reads whatever is at that index in the list when it happens.
							Bundle bundle = new Bundle();
							bundle.putString("userName", mReviews.get(finalPosition).getReviewersName());
							bundle.putInt("followerCount", mReviews.get(finalPosition).getTotalFollowers());
							bundle.putInt("followingCount", mReviews.get(finalPosition).getTotalUsers());
							bundle.putInt("designersCount", mReviews.get(finalPosition).getTotalDesigners());
							bundle.putString("image_url", mReviews.get(finalPosition).getUserImage());
							bundle.putInt("id", mReviews.get(finalPosition).getUserId());
							bundle.putBoolean("isFollowing", mReviews.get(finalPosition).getFollowing());
							Intent intent = new Intent(rippleView.getContext(), UsersProfileActivity.class);
							intent.putExtras(bundle);
							((UserReviewsViewHolder)holder).userRippleContainer.getContext().startActivity(intent);
						}
					}
				});
				
				// Show the edit review option only to the logged in user who wrote the first review
				if (mSharedPreferencesManager.getLoggedIn() == true) {
					
					// Only the first review is checked against the logged-in user. Each branch
					// sets the edit views' visibility explicitly, because recycled holders may
					// still show them from an earlier row.
					if (finalPosition == 0) {
						Gson gson = new Gson();
						// The stored login JSON becomes a Response through Gson, its body is
						// parsed as JSON, and the "data" value is parsed again to reach
						// "accountable_id". A missing key throws a JSONException, which the outer
						// catch logs.
						Response response = gson.fromJson(mSharedPreferencesManager.getLoginResponse(), Response.class);
						JSONObject jsonObject = new JSONObject(new JSONObject(response.getBody().toString()).get("data").toString());
						int user_id = jsonObject.getInt("accountable_id");
						
						// Comparing ids is what links the current user to the first review; when
						// they match, the edit text routes clicks to onClick.
						if (user_id == mReviews.get(0).getUserId()) {
							((UserReviewsViewHolder)holder).mEditReviewTextView.setVisibility(View.VISIBLE);
							((UserReviewsViewHolder)holder).mEditIndicatorImageView.setVisibility(View.VISIBLE);
							((UserReviewsViewHolder)holder).mEditReviewTextView.setOnClickListener(UserReviewsAdapter.this);
						} else {
							((UserReviewsViewHolder)holder).mEditReviewTextView.setVisibility(View.GONE);
							((UserReviewsViewHolder)holder).mEditIndicatorImageView.setVisibility(View.GONE);
						}
					} else {
						((UserReviewsViewHolder)holder).mEditReviewTextView.setVisibility(View.GONE);
						((UserReviewsViewHolder)holder).mEditIndicatorImageView.setVisibility(View.GONE);
					}
					
				} else {
					((UserReviewsViewHolder)holder).mEditReviewTextView.setVisibility(View.GONE);
					((UserReviewsViewHolder)holder).mEditIndicatorImageView.setVisibility(View.GONE);
				}
				
			} else if (holder instanceof ProgressViewHolder) {
				
				// Each bind re-points the cached footer fields at this holder, hides its
				// no-internet part, gives the wheel a new progress drawable and sends retry taps
				// to onComplete.
				retryButtonRippleView = ((ProgressViewHolder)holder).retryButtonRippleView;
				mNoInternetBottom = ((ProgressViewHolder)holder).mNoInterNetLL;
				mNoInternetBottom.setVisibility(View.GONE);
				mProgressWheelBottomLL = ((ProgressViewHolder)holder).progressWheelBottomLL;
				mProgressWheelBottom = ((ProgressViewHolder)holder).progressWheelBottom;
				
				MaterialProgressDrawable progressDrawable =
						new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
				mProgressWheelBottom.setImageDrawable(progressDrawable);
				retryButtonRippleView.setOnRippleCompleteListener(this);
			} else if (holder instanceof AverageStatsViewHolder) {
				
				// Formats the average to one decimal, for example 3.666 becomes "3.7" and 4
				// becomes "4.0".
				Double designAvgRating = mRatingsList.getDesignAvgRating();
				DecimalFormat df = new DecimalFormat("0.0");
				String s = df.format(designAvgRating);
				
				((AverageStatsViewHolder)holder).mAverageRating.setText(s);
				((AverageStatsViewHolder)holder).mTotalRatings.setText(mRatingsList.getTotalRatings() + " ratings");
				((AverageStatsViewHolder)holder).mOneStarRatingCountTextView.setText(mRatingsList.getRatings().get1() + " users");
				((AverageStatsViewHolder)holder).mTwoStarRatingCountTextView.setText(mRatingsList.getRatings().get2() + " users");
				((AverageStatsViewHolder)holder).mThreeStarRatingCountTextView.setText(mRatingsList.getRatings().get3() + " users");
				((AverageStatsViewHolder)holder).mFourStarRatingCountTextView.setText(mRatingsList.getRatings().get4() + " users");
				((AverageStatsViewHolder)holder).mFiveStarRatingCountTextView.setText(mRatingsList.getRatings().get5() + " users");
				((AverageStatsViewHolder)holder).mRatingOneProgressBar.setMax(mRatingsList.getTotalRatings());
				((AverageStatsViewHolder)holder).mRatingTwoProgressBar.setMax(mRatingsList.getTotalRatings());
				((AverageStatsViewHolder)holder).mRatingThreeProgressBar.setMax(mRatingsList.getTotalRatings());
				((AverageStatsViewHolder)holder).mRatingFourProgressBar.setMax(mRatingsList.getTotalRatings());
				((AverageStatsViewHolder)holder).mRatingFiveProgressBar.setMax(mRatingsList.getTotalRatings());
				((AverageStatsViewHolder)holder).mRatingOneProgressBar.setProgress(mRatingsList.getRatings().get1().intValue());
				((AverageStatsViewHolder)holder).mRatingTwoProgressBar.setProgress(mRatingsList.getRatings().get2().intValue());
				((AverageStatsViewHolder)holder).mRatingThreeProgressBar.setProgress(mRatingsList.getRatings().get3().intValue());
				((AverageStatsViewHolder)holder).mRatingFourProgressBar.setProgress(mRatingsList.getRatings().get4().intValue());
				((AverageStatsViewHolder)holder).mRatingFiveProgressBar.setProgress(mRatingsList.getRatings().get5().intValue());
				
				// When a user is logged in and there is at least one review, the write button is
				// hidden if that user wrote the first review.
				if (mSharedPreferencesManager.getLoggedIn() == true) {
					
					if (mSharedPreferencesManager.getLoggedIn() == true) {
						// Guards the get(0) below against an empty list.
						if (mReviews.size() > 0) {
							// hide the write review button if the logged in user wrote the first review
							Gson gson = new Gson();
							// Same login-response parsing as in the review row, used here to get
							// the current user's accountable_id.
							Response response = gson.fromJson(mSharedPreferencesManager.getLoginResponse(), Response.class);
							JSONObject jsonObject = new JSONObject(new JSONObject(response.getBody().toString()).get("data").toString());
							int user_id = jsonObject.getInt("accountable_id");
							
							if (user_id == mReviews.get(0).getUserId()) {
								
								((AverageStatsViewHolder)holder).mWriteReviewButton.setVisibility(View.GONE);
							}
						}
					} else {
						((AverageStatsViewHolder)holder).mWriteReviewButton.setVisibility(View.VISIBLE);
					}
				}
			}
			
		} catch (Exception e) {
			// Logs the failure together with the JSON of the whole review list, to both the crash
			// report manager and Crashlytics.
			e.printStackTrace();
			Gson gson = new Gson();
			CrashReportManager.logException(Integer.valueOf(1), TAG, gson.toJson(mReviews).toString(), e);
			Crashlytics.logException(new Throwable(TAG + " \n" + gson.toJson(mReviews) + "\n" + e.toString()));
		}
	}
	
	/**
	 * Opens the write-review dialog on mFragmentManager with this adapter as its callback. The
	 * user name comes from a SharedPreferencesManager built from the given context, and the login
	 * response comes from the field.
	 */
	public void showWriteReviewDialogFragment(Context context) {
		SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
		Gson gson = new Gson();
		Response response = gson.fromJson(mSharedPreferencesManager.getLoginResponse(), Response.class);
		
		try {
			JSONObject jsonObject = new JSONObject(new JSONObject(response.getBody().toString()).get("data").toString());
			int user_id = jsonObject.getInt("accountable_id");
			WriteReviewDialogFragment fragment;
			
			// Prefill cases: if the user wrote the first review with both rating and text, both
			// are prefilled; with a rating only, just the rating is prefilled. Any other case,
			// including an empty list or another author, opens a blank dialog.
			if (mReviews != null && mReviews.size() != 0) {
				if (user_id == mReviews.get(0).getUserId()) {
					
					if (mReviews.get(0).getRating() != null && mReviews.get(0).getReview() != null) {
						// prefill the user's existing rating and review
						fragment = WriteReviewDialogFragment.newInstance(sharedPreferencesManager.getUserName(),
								mDesignId,
								mReviews.get(0).getRating(),
								mReviews.get(0).getReview(), this);
					} else if (mReviews.get(0).getRating() != null && mReviews.get(0).getReview() == null) {
						
						// prefill the user's existing rating only
						fragment = WriteReviewDialogFragment.newInstance(sharedPreferencesManager.getUserName(),
								mDesignId,
								mReviews.get(0).getRating(),
								null, this);
					} else {
						fragment = WriteReviewDialogFragment.newInstance(sharedPreferencesManager.getUserName(), mDesignId, null, null, this);
					}
				} else {
					fragment = WriteReviewDialogFragment.newInstance(sharedPreferencesManager.getUserName(), mDesignId, null, null, this);
				}
			} else {
				fragment = WriteReviewDialogFragment.newInstance(sharedPreferencesManager.getUserName(), mDesignId, null, null, this);
			}
			
			// The dialog is shown with an empty tag.
			fragment.show(mFragmentManager, "");
			
		} catch (JSONException je) {
			// A malformed login response still opens a blank dialog after the error is logged.
			je.printStackTrace();
			Crashlytics.logException(new Throwable(TAG + " \n" + je.toString()));
			
			WriteReviewDialogFragment fragment = WriteReviewDialogFragment.newInstance(sharedPreferencesManager.getUserName(), mDesignId, null, null, this);
			fragment.show(mFragmentManager, "");
		}
	}
	
	@Override
	public void onClick(View view) {
		// Only the edit-review text is handled; other ids are ignored.
		switch (view.getId()) {
			case R.id.edit_review:
				showWriteReviewDialogFragment(view.getContext());
				break;
		}
	}
	
	/**
	 * The count is the stats card plus the reviews, plus one footer until lastPage runs. For
	 * example, 3 reviews give 5 items, or 4 after the last page; an empty list gives 2, or 1.
	 */
	@Override
	public int getItemCount() {
		if (!mAllPageShown) {
			return mReviews.size() + 2;
		} else {
			return mReviews.size() + 1;
		}
		
	}
	
	/**
	 * With 3 reviews, position 0 is the stats card, positions 1 to 3 are reviews and position 4 is
	 * the footer. With an empty list, position 1 is already the footer.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return AVERAGE_STATS_GRID;
		} else if (position > mReviews.size()) {
			return NO_INTERNET_GRID;
		} else {
			return USER_REVIEW_GRID;
		}
	}
	
	/**
	 * Does nothing until a footer has been bound, since only binding sets mNoInternetBottom.
	 * Otherwise it resets the set and adds a fade-out of the wheel and a fade-in of the retry
	 * prompt.
	 */
	public void hideProgress() {
		if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
			mAnimationSet.reset();
			mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
			mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
		}
	}
	
	/**
	 * Works as soon as a footer is inflated. It installs a fresh progress drawable, adds a fade-in
	 * of the wheel, and adds a fade-out of the no-internet layout only while that layout is
	 * visible.
	 */
	public void showProgress() {
		if (mProgressWheelBottomLL != null && mNoInterNetLL != null) {
			mAnimationSet.reset();
			MaterialProgressDrawable progressDrawable =
					new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
			mProgressWheelBottom.setImageDrawable(progressDrawable);
			mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
			
			if (mNoInterNetLL.getVisibility() == View.VISIBLE) {
				mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInterNetLL));
			}
		}
	}
	
	/**
	 * Marks that every page has loaded, so getItemCount stops counting the footer. The data-set
	 * refresh runs only on the first call.
	 */
	public void lastPage() {
		mAllPageShown = true;
		if (!mLastPageNotified) {
			this.notifyDataSetChanged();
			mLastPageNotified = true;
		}
		
		// Fades out whatever footer content is visible; the no-internet layout is faded only if it
		// is currently showing.
		if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
			if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
				mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
			}
			mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
		}
	}
	
	/**
	 * Implemented by the owner to reload the next page when the footer's retry is tapped.
	 */
	public interface RetryButtonClickListener {
		public void onRetryButtonClickedBottom();
	}
	
	/**
	 * Holds the footer views for the include_no_internet layout; the wheel's color scheme is set
	 * once here, at creation.
	 */
	public static class ProgressViewHolder extends RecyclerView.ViewHolder {
		
		public LinearLayout progressWheelBottomLL;
		public LinearLayout mNoInterNetLL;
		public MaterialProgressBar progressWheelBottom;
		public RippleView retryButtonRippleView;
		
		public ProgressViewHolder(View view) {
			super(view);
			progressWheelBottomLL = (LinearLayout)view.findViewById(R.id.progressWheelLL);
			progressWheelBottom = (MaterialProgressBar)view.findViewById(R.id.progressWheel);
			progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
			retryButtonRippleView = (RippleView)view.findViewById(R.id.retry_button_ripple_container);
			mNoInterNetLL = (LinearLayout)view.findViewById(R.id.noInternetLL);
		}
	}
	
	/**
	 * Holds one review row. The rating bar's tint is applied here at creation and again on each
	 * bind.
	 */
	public static class UserReviewsViewHolder extends RecyclerView.ViewHolder {
		
		TextView mUserNameTextView, mUserReviewTextView, mEditReviewTextView, mTimeAgo;
		RatingBar mRatingBar;
		SimpleDraweeView mUserImageView;
		ImageView mEditIndicatorImageView;
		RippleView userRippleContainer;
		public UserReviewsViewHolder(View itemView) {
			super(itemView);
			mUserNameTextView = (TextView)itemView.findViewById(R.id.user_name);
			mUserReviewTextView = (TextView)itemView.findViewById(R.id.user_review);
			mTimeAgo = (TextView)itemView.findViewById(R.id.time_ago);
			mEditReviewTextView = (TextView)itemView.findViewById(R.id.edit_review);
			mRatingBar = (RatingBar)itemView.findViewById(R.id.product_rating);
			
			// tinting the progress drawable of ratings bar
			DrawableCompat.setTint(mRatingBar.getProgressDrawable(), itemView.getResources().getColor(R.color.yellow_color));
			
			mUserImageView = (SimpleDraweeView)itemView.findViewById(R.id.user_image);
			mEditIndicatorImageView = (ImageView)itemView.findViewById(R.id.edit_indicator);
			userRippleContainer = (RippleView)itemView.findViewById(R.id.user_ripple_container);
		}
	}
	
	/**
	 * A non-static inner class, because its tap handler reads the adapter's preferences, fragment,
	 * design id and listener.
	 */
	class AverageStatsViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
		
		TextView mTotalRatings, mOneStarRatingCountTextView, mTwoStarRatingCountTextView, mThreeStarRatingCountTextView,
				mFourStarRatingCountTextView, mFiveStarRatingCountTextView, mAverageRating, mLoginToReviewTextView;
		ProgressBar mRatingOneProgressBar, mRatingTwoProgressBar, mRatingThreeProgressBar, mRatingFourProgressBar,
				mRatingFiveProgressBar;
		RippleView mWriteReviewRippleContainer;
		Button mWriteReviewButton;
		public AverageStatsViewHolder(View itemView) {
			super(itemView);
			mTotalRatings = (TextView)itemView.findViewById(R.id.total_ratings);
			mOneStarRatingCountTextView = (TextView)itemView.findViewById(R.id.one_star_rating_count);
			mTwoStarRatingCountTextView = (TextView)itemView.findViewById(R.id.two_star_rating_count);
			mThreeStarRatingCountTextView = (TextView)itemView.findViewById(R.id.three_star_rating_count);
			mFourStarRatingCountTextView = (TextView)itemView.findViewById(R.id.four_star_rating_count);
			mFiveStarRatingCountTextView = (TextView)itemView.findViewById(R.id.five_star_rating_count);
			mRatingOneProgressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar_1);
			mRatingTwoProgressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar_2);
			mRatingThreeProgressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar_3);
			mRatingFourProgressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar_4);
			mRatingFiveProgressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar_5);
			
			// SRC_IN paints each star-count bar's progress drawable in the yellow color.
			mRatingOneProgressBar.getProgressDrawable().setColorFilter(itemView.getResources().getColor(R.color.yellow_color), PorterDuff.Mode.SRC_IN);
			mRatingTwoProgressBar.getProgressDrawable().setColorFilter(itemView.getResources().getColor(R.color.yellow_color), PorterDuff.Mode.SRC_IN);
			mRatingThreeProgressBar.getProgressDrawable().setColorFilter(itemView.getResources().getColor(R.color.yellow_color), PorterDuff.Mode.SRC_IN);
			mRatingFourProgressBar.getProgressDrawable().setColorFilter(itemView.getResources().getColor(R.color.yellow_color), PorterDuff.Mode.SRC_IN);
			mRatingFiveProgressBar.getProgressDrawable().setColorFilter(itemView.getResources().getColor(R.color.yellow_color), PorterDuff.Mode.SRC_IN);
			
			mAverageRating = (TextView)itemView.findViewById(R.id.avg_user_rating);
			mLoginToReviewTextView = (TextView)itemView.findViewById(R.id.please_login_to_review);
			mWriteReviewRippleContainer = (RippleView)itemView.findViewById(R.id.write_review_rating);
			mWriteReviewButton = (Button)itemView.findViewById(R.id.write_review_rating_button);
			// The holder itself handles taps on the write-review ripple.
			mWriteReviewRippleContainer.setOnRippleCompleteListener(this);
			
		}
		
		/**
		 * A logged-in user goes to the fragment's write-review flow for this design. Otherwise the
		 * login-fragment-shown flag is cleared and the hosting BaseMenuActivity shows the login
		 * fragment with a title, which needs the listener to be a ReviewsListFragment.
		 */
		@Override
		public void onComplete(RippleView rippleView) {
			if (mSharedPreferencesManager.getLoggedIn()) {
				mFragment.onWriteReviewClicked(mDesignId);
			} else {
				mSharedPreferencesManager.clearLoginFragmentShown();
				Bundle bundle = new Bundle();
				bundle.putString("title", "You need to Log in to rate this product\n\nConnect using");
				((BaseMenuActivity)((ReviewsListFragment)mReviewsListClicksListener).getActivity()).showLoginFragment(bundle);
			}
		}
	}
	
	/**
	 * Implemented by the owner to react after a review is submitted successfully.
	 */
	public interface ReviewsListClicksListener {
		void onReviewSubmitSuccess();
	}
}
