/*
 * Shows a paged grid of a designer's products, each with its average rating and up to two reader
 * reviews, plus an optional footer row that holds a progress wheel and a retry button. The adapter
 * serves one row per entry in the shared design list and one extra footer row until lastPage is
 * called; getItemViewType picks the footer for any position at or past the list size. When the
 * footer is bound, its views are kept in adapter fields so that showProgress, hideProgress and
 * lastPage can swap the progress wheel and the retry row later. Taps on a product, a reviewer or
 * the show-more row open the matching activity, and taps on the retry button go to the listener
 * given to the constructor.
 */
package com.synera.android.ui.adapters;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.FrescoUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;
import com.synera.android.models.desinger.Design;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ReviewsListActivity;
import com.synera.android.ui.activities.UsersProfileActivity;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.HashMap;
import java.util.List;

public class DesignerProductsReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {
    /**
     * Label put in front of every Crashlytics message from this adapter and passed to the image
     * views and Fresco controllers as the calling class.
     */
    public final String TAG = DesignerFollowersAdapter.class.getSimpleName();
    /**
     * The list is held by reference, not copied, so items the caller appends show up after a
     * notify call and the row count follows its size.
     */
    List<Design> mDesigns;
    /**
     * Once true, getItemCount stops adding the footer row; only lastPage sets it.
     */
    Boolean mAllPageShown = false;
    /**
     * One animation set is shared by showProgress, hideProgress and lastPage, which add their fade
     * animations to it.
     */
    AnimationSet mAnimationSet;
    /**
     * These footer views are null until a footer row has been bound, so every method that uses
     * them checks for null first.
     */
    RippleView retryButtonRippleView;
    LinearLayout mNoInternetBottom;
    LinearLayout mProgressWheelBottomLL;
    MaterialProgressBar mProgressWheelBottom;
    RetryButtonClickListener mRetryButtonClickListener;
    /**
     * Makes sure lastPage calls notifyDataSetChanged at most once, even if the caller calls
     * lastPage many times.
     */
    Boolean mLastPageNotified = false;

    /**
     * Keeps the caller's list and retry listener and makes an animation set whose child animations
     * keep their own interpolators, since the flag is false.
     */
    public DesignerProductsReviewsAdapter(List<Design> designs, RetryButtonClickListener retryButtonClickListener) {
        this.mDesigns = designs;
        mAnimationSet = new AnimationSet(false);
        mRetryButtonClickListener = retryButtonClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two values from getItemViewType reach this switch. Product rows use the review
        // grid layout, and the footer uses the no-internet layout, which also holds the progress
        // wheel.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPES.Normal:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_designer_product_reviews, parent, false);

                viewHolder = new DesignerProductsReviewsViewHolder(v1);
                break;
            case VIEW_TYPES.Footer:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);

                viewHolder = new ProgressViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DesignerProductsReviewsViewHolder) {
            try {
                // Title and average rating are only set when they are present, so a recycled
                // holder keeps the old text or rating when they are missing.
                if (mDesigns.get(position).getDesign().getTitle() != null) {
                    ((DesignerProductsReviewsViewHolder) holder).mDesignNameTextView.setText(mDesigns.get(position).getDesign().getTitle());
                }
                // The rating is turned into text and parsed back as a float, so for example an
                // average of 4.5 becomes 4.5f stars, with fractions kept.
                if (mDesigns.get(position).getDesign().getAverageRating() != null) {
                    ((DesignerProductsReviewsViewHolder) holder).mDesignRatingBar.setRating(Float.parseFloat(mDesigns.get(position).getDesign().getAverageRating().toString()));
                }

                // The design image is loaded without a null check. String.valueOf turns the value
                // into text before the scheme helper adds a missing http scheme.
                Uri imageUri = Uri.parse(Utils.addHttpSchemeIfMissing(String.valueOf(mDesigns.get(position).getDesign().getImage())));
                ((DesignerProductsReviewsViewHolder) holder).mDesignImageView.setCallingClass(TAG);
                ((DesignerProductsReviewsViewHolder) holder).mDesignImageView.setImageURI(imageUri);

                ((DesignerProductsReviewsViewHolder) holder).mProductRippleContainer.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {

                        // The product id is sent as a string, and the listing type is a fixed
                        // label telling the detail screen where the user came from.
                        Bundle bundle = new Bundle();
                        bundle.putString("productId", String.valueOf(mDesigns.get(position).getDesign().getId()));
                        bundle.putString("productTitle", mDesigns.get(position).getDesign().getTitle());
                        bundle.putString("listingType", "Designer Review Listing");
                        Intent productDetailIntent = new Intent(rippleView.getContext(), ProductDetailActivity.class);
                        productDetailIntent.putExtras(bundle);
                        rippleView.getContext().startActivity(productDetailIntent);
                    }
                });

                ((DesignerProductsReviewsViewHolder) holder).mUserName1.setText(mDesigns.get(position).getDesign().getReviews().get(0).getUser().getName());
                ((DesignerProductsReviewsViewHolder) holder).mUserReviewTextView1.setText(mDesigns.get(position).getDesign().getReviews().get(0).getReview().getReview());
                ((DesignerProductsReviewsViewHolder) holder).mRatingBar1.setRating(mDesigns.get(position).getDesign().getReviews().get(0).getReview().getRating().intValue());
                ((DesignerProductsReviewsViewHolder) holder).mTimeAgo1TextVIew.setText(mDesigns.get(position).getDesign().getReviews().get(0).getReview().getTimeAgo());
                String userImage1 = mDesigns.get(position).getDesign().getReviews().get(0).getUser().getImage();
                ((DesignerProductsReviewsViewHolder) holder).mCircleImageView1.getHierarchy().setRoundingParams(FrescoUtils.getRoundingParams());
                if (userImage1 != null) {
                    Uri uri1 = Uri.parse(Utils.addHttpSchemeIfMissing(userImage1));
                    ((DesignerProductsReviewsViewHolder) holder).mCircleImageView1.setController(FrescoUtils.getDraweeController(((DesignerProductsReviewsViewHolder) holder).mCircleImageView1, uri1, TAG));
                } else {
                    ((DesignerProductsReviewsViewHolder) holder).mCircleImageView1.setImageURI((Uri) null);
                }

                ((DesignerProductsReviewsViewHolder) holder).mUserOneRippleContainer.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // Reviewer profiles only open outside the designer app; in the designer
                        // app the tap does nothing.
                        if (!Utils.isDesignerApp(rippleView.getContext())) {
                            try {
                                Bundle bundle = new Bundle();
                                // The profile screen gets the reviewer's name, follower, following
                                // and designer counts, image, id and follow state. Any exception
                                // while building or starting it is sent to Crashlytics along with
                                // the review as JSON instead of crashing.
                                bundle.putString("userName", mDesigns.get(position).getDesign().getReviews().get(0).getUser().getName());
                                bundle.putInt("followerCount", mDesigns.get(position).getDesign().getReviews().get(0).getUser().getTotalFollowers());
                                bundle.putInt("followingCount", mDesigns.get(position).getDesign().getReviews().get(0).getUser().getTotalUsers());
                                bundle.putInt("designersCount", mDesigns.get(position).getDesign().getReviews().get(0).getUser().getTotalDesigners());
                                bundle.putString("image_url", mDesigns.get(position).getDesign().getReviews().get(0).getUser().getImage());
                                bundle.putInt("id", mDesigns.get(position).getDesign().getReviews().get(0).getUser().getId());
                                bundle.putBoolean("isFollowing", mDesigns.get(position).getDesign().getReviews().get(0).getUser().getFollowing());

                                Intent userInfoIntent = new Intent(rippleView.getContext(), UsersProfileActivity.class);
                                userInfoIntent.putExtras(bundle);
                                rippleView.getContext().startActivity(userInfoIntent);
                            } catch (Exception ex) {
                                Crashlytics.logException(new Throwable(TAG + "\nIssue in opening User Page\n" + new Gson().toJson(mDesigns.get(position).getDesign().getReviews().get(0)) + "\n"+ex.toString()));
                            }
                        }
                    }
                });

                ((DesignerProductsReviewsViewHolder) holder).mUserTwoRippleContainer.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    // This listener is attached before the size check below. The second review row
                    // it belongs to is hidden when there are fewer than two reviews.
                    @Override
                    public void onComplete(RippleView rippleView) {
                        if (!Utils.isDesignerApp(rippleView.getContext())) {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("userName", mDesigns.get(position).getDesign().getReviews().get(1).getUser().getName());
                                bundle.putInt("followerCount", mDesigns.get(position).getDesign().getReviews().get(1).getUser().getTotalFollowers());
                                bundle.putInt("followingCount", mDesigns.get(position).getDesign().getReviews().get(1).getUser().getTotalUsers());
                                bundle.putInt("designersCount", mDesigns.get(position).getDesign().getReviews().get(1).getUser().getTotalDesigners());
                                bundle.putString("image_url", mDesigns.get(position).getDesign().getReviews().get(1).getUser().getImage());
                                bundle.putInt("id", mDesigns.get(position).getDesign().getReviews().get(1).getUser().getId());
                                bundle.putBoolean("isFollowing", mDesigns.get(position).getDesign().getReviews().get(1).getUser().getFollowing());

                                Intent userInfoIntent = new Intent(rippleView.getContext(), UsersProfileActivity.class);
                                userInfoIntent.putExtras(bundle);
                                rippleView.getContext().startActivity(userInfoIntent);
                            } catch (Exception ex) {
                                Crashlytics.logException(new Throwable(TAG + "\nIssue in opening User Page\n" + new Gson().toJson(mDesigns.get(position).getDesign().getReviews().get(1)) + "\n" +ex.toString()));
                            }
                        }
                    }
                });
                // The second review row is shown only with at least two reviews; otherwise it is
                // set to GONE, so a recycled row shows nothing left over from an earlier item.
                if (mDesigns.get(position).getDesign().getReviews().size() > 1) {
                    ((DesignerProductsReviewsViewHolder) holder).mReviewLinearLayout2.setVisibility(View.VISIBLE);
                    ((DesignerProductsReviewsViewHolder) holder).mUserName2.setText(mDesigns.get(position).getDesign().getReviews().get(1).getUser().getName());
                    ((DesignerProductsReviewsViewHolder) holder).mUserReviewTextView2.setText(mDesigns.get(position).getDesign().getReviews().get(1).getReview().getReview());
                    ((DesignerProductsReviewsViewHolder) holder).mRatingBar2.setRating(mDesigns.get(position).getDesign().getReviews().get(1).getReview().getRating().intValue());
                    ((DesignerProductsReviewsViewHolder) holder).mTimeAgo2TextView.setText(mDesigns.get(position).getDesign().getReviews().get(1).getReview().getTimeAgo());
                    String userImage2 = mDesigns.get(position).getDesign().getReviews().get(1).getUser().getImage();
                    ((DesignerProductsReviewsViewHolder) holder).mCircleImageView2.getHierarchy().setRoundingParams(FrescoUtils.getRoundingParams());
                    if (userImage2 != null) {
                        Uri uri2 = Uri.parse(Utils.addHttpSchemeIfMissing(userImage2));
                        ((DesignerProductsReviewsViewHolder) holder).mCircleImageView2.setController(FrescoUtils.getDraweeController(((DesignerProductsReviewsViewHolder) holder).mCircleImageView2, uri2, TAG));
                    } else {
                        ((DesignerProductsReviewsViewHolder) holder).mCircleImageView2.setImageURI((Uri) null);
                    }
                } else {
                    ((DesignerProductsReviewsViewHolder) holder).mReviewLinearLayout2.setVisibility(View.GONE);
                }

                // The show-more row appears only when there are more than the two reviews shown
                // inline, for example with three or more.
                if (mDesigns.get(position).getDesign().getReviews().size() > 2) {
                    ((DesignerProductsReviewsViewHolder) holder).mShowMoreRippleContainer.setVisibility(View.VISIBLE);
                    ((DesignerProductsReviewsViewHolder) holder).mShowMoreRippleContainer.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView rippleView) {
                            // The analytics event is recorded before the full review list activity
                            // starts, and the design id is passed as the design_id extra.
                            tagMoreReviewsClicked(position);
                            Intent viewAllReviewIntent = new Intent(rippleView.getContext(), ReviewsListActivity.class);
                            viewAllReviewIntent.putExtra("design_id", mDesigns.get(position).getDesign().getId());
                            rippleView.getContext().startActivity(viewAllReviewIntent);
                        }
                    });
                } else {
                    ((DesignerProductsReviewsViewHolder) holder).mShowMoreRippleContainer.setVisibility(View.GONE);
                }


            } catch (Exception e) {
                // Any failure while binding a product row ends up here. The whole design list is
                // logged, and the first review, the second review row and the show-more row are
                // cleared, so the holder does not keep content from the item it showed before.
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " User object is null " + mDesigns.toString() + " " + e.getMessage()));
                DesignerProductsReviewsViewHolder reviewsHolder = (DesignerProductsReviewsViewHolder) holder;
                reviewsHolder.mUserName1.setText("");
                reviewsHolder.mUserReviewTextView1.setText("");
                reviewsHolder.mTimeAgo1TextVIew.setText("");
                reviewsHolder.mRatingBar1.setRating(0);
                reviewsHolder.mCircleImageView1.setController(null);
                reviewsHolder.mUserOneRippleContainer.setOnRippleCompleteListener(null);
                reviewsHolder.mReviewLinearLayout2.setVisibility(View.GONE);
                reviewsHolder.mShowMoreRippleContainer.setVisibility(View.GONE);
            }

        } else if (holder instanceof ProgressViewHolder) {
            // Footer views are copied into adapter fields so the progress methods can reach them
            // after binding. Each bind hides the retry row and gives the wheel a new progress
            // drawable.
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            retryButtonRippleView = progressViewHolder.retryButtonRippleView;
            mNoInternetBottom = progressViewHolder.mNoInterNetLL;
            mNoInternetBottom.setVisibility(View.GONE);
            mProgressWheelBottomLL = progressViewHolder.progressWheelBottomLL;
            mProgressWheelBottom = progressViewHolder.progressWheelBottom;
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(progressDrawable);
            // The adapter listens to the retry button itself and forwards the tap in onComplete.
            retryButtonRippleView.setOnRippleCompleteListener(this);
        }
    }

    @Override
    public int getItemCount() {
        // While more pages may follow, one extra row is added for the footer. For example, 10
        // designs give 11 rows, and position 10 is the footer.
        if (!mAllPageShown) {
            return (mDesigns.size() + 1); // We just have to return the number of rows plus the footer
        } else {
            return mDesigns.size();
        }
    }

    /**
     * Sends a More Reviews Click event with the user's email key and value and the design's id and
     * title. String.valueOf gives the text null for a missing title.
     */
    private void tagMoreReviewsClicked(int position) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        properties.put("Design Id", String.valueOf(mDesigns.get(position).getDesign().getId()));
        properties.put("Design Name", String.valueOf(mDesigns.get(position).getDesign().getTitle()));
        EventManager.tagEvent("More Reviews Click", properties);
    }

    /**
     * Used when a page load fails: it fades out the progress wheel and fades in the retry row. It
     * does nothing until a footer has been bound.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
        }
    }

    public void showProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            // The set is reset first so fades from an earlier call are dropped. The retry row is
            // faded out only if it is visible at the moment.
            mAnimationSet.reset();
            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
        }
    }

    /**
     * Marks all pages as loaded, so getItemCount drops the footer. It notifies only the first
     * time, then fades out any footer views that were already bound.
     */
    public void lastPage() {
        mAllPageShown = true;
        if (!mLastPageNotified) {
            notifyDataSetChanged();
            mLastPageNotified = true;
        }
        // Unlike the other two methods, this one does not reset the set first, so these fades are
        // added to whatever it already holds.
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the list size is the footer. getItemCount only counts that extra
        // row while pages remain.
        if (position >= mDesigns.size()) {
            return VIEW_TYPES.Footer;
        } else
            return VIEW_TYPES.Normal;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Called by the footer's retry ripple; it passes the tap to the owner, which is expected
        // to reload the next page.
        mRetryButtonClickListener.onRetryButtonClickedBottom();
    }

    /**
     * Row type ids handed to RecyclerView. Only their being different matters.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    /**
     * Holds the footer's progress wheel, its container, the retry button and the no-internet row.
     * The adapter copies these into its own fields when binding.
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
            // The wheel color is set once when the holder is made, not on each bind.
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
            retryButtonRippleView = (RippleView) v.findViewById(R.id.retry_button_ripple_container);
            mNoInterNetLL = (LinearLayout) v.findViewById(R.id.noInternetLL);
        }
    }

    /**
     * Given by the screen that owns the list; it is called when the footer's retry button finishes
     * its ripple.
     */
    public interface RetryButtonClickListener {
        public void onRetryButtonClickedBottom();
    }

    /**
     * Holds one product row: the design image, title and average rating, two review rows each with
     * name, text, rating, time and avatar, and the ripple containers that take the taps.
     */
    public class DesignerProductsReviewsViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mCircleImageView1, mCircleImageView2;
        WrapContentDraweeView mDesignImageView;
        TextView mDesignNameTextView, mUserName1, mUserReviewTextView1, mTimeAgo1TextVIew, mUserName2, mUserReviewTextView2, mTimeAgo2TextView;
        RatingBar mDesignRatingBar, mRatingBar1, mRatingBar2;
        RippleView mShowMoreRippleContainer, mUserOneRippleContainer, mUserTwoRippleContainer, mProductRippleContainer;
        LinearLayout mReviewLinearLayout2;

        /**
         * Every view is looked up once here so onBindViewHolder can fill recycled rows without
         * searching the layout again.
         */
        public DesignerProductsReviewsViewHolder(View v) {
            super(v);
            mUserName1 = (TextView) v.findViewById(R.id.user_name_1);
            mUserName2 = (TextView) v.findViewById(R.id.user_name_2);
            mShowMoreRippleContainer = (RippleView) v.findViewById(R.id.show_more);


            mDesignNameTextView = (TextView) v.findViewById(R.id.design_name);
            mTimeAgo1TextVIew = (TextView) v.findViewById(R.id.time_ago_1);
            mTimeAgo2TextView = (TextView) v.findViewById(R.id.time_ago_2);
            mRatingBar1 = (RatingBar) v.findViewById(R.id.product_rating_1);
            mRatingBar2 = (RatingBar) v.findViewById(R.id.product_rating_2);
            mDesignRatingBar = (RatingBar) v.findViewById(R.id.design_average_rating);
            mUserReviewTextView1 = (TextView) v.findViewById(R.id.user_review_1);
            mUserReviewTextView2 = (TextView) v.findViewById(R.id.user_review_2);
            mCircleImageView1 = (SimpleDraweeView) v.findViewById(R.id.user_image_1);
            mCircleImageView2 = (SimpleDraweeView) v.findViewById(R.id.user_image_2);
            mDesignImageView = (WrapContentDraweeView) v.findViewById(R.id.design_image);
            // The second review row as a whole, so binding can hide it with one visibility change
            // when there is only one review.
            mReviewLinearLayout2 = (LinearLayout) v.findViewById(R.id.review_2);
            mUserOneRippleContainer = (RippleView) v.findViewById(R.id.user_one_ripple_container);
            mUserTwoRippleContainer = (RippleView) v.findViewById(R.id.user_two_ripple_container);
            mProductRippleContainer = (RippleView) v.findViewById(R.id.product_ripple_container);
        }
    }
}
