/*
 * A RecyclerView adapter that lists users, each with the designs they rated and reviewed, and adds
 * a footer row for loading and retry while more pages may follow. Each user row fills a nested
 * LinearLayout with one inflated product view per DesignReview. Taps on a product or its reviews
 * log analytics through EventManager and then open a detail or reviews screen. The footer's views
 * are kept in adapter fields, so showProgress, hideProgress and lastPage act on the footer created
 * most recently. Once lastPage is called, getItemCount drops the footer row.
 */
package com.synera.android.ui.adapters.usersnotifications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.followings.User;
import com.synera.android.models.reviewsnotifications.DesignReview;
import com.synera.android.models.reviewsnotifications.RatingReviewData;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ReviewsListActivity;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.HashMap;
import java.util.List;

/**
 * Listens for ripple completion itself so that the footer's retry button can be sent on to the
 * host's listener.
 */
public class UsersDesignReviewNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RippleView.OnRippleCompleteListener {
    private static final String TAG = UsersDesignReviewNotificationAdapter.class.getSimpleName();
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int FOOTER_VIEW = 1;
    private static final int ITEM_VIEW = 2;
    /**
     * One AnimationSet shared by showProgress, hideProgress and lastPage; each of them resets it
     * before adding new fade animations.
     */
    private AnimationSet mAnimationSet;
    private RippleView retryButtonRippleView;
    /**
     * Per-row working values written while binding each product view and read only inside that
     * same loop pass.
     */
    private String strCurrencyCode, strSymbol;
    /**
     * Holder for the footer row; the adapter looks up the footer's child views itself in
     * onCreateViewHolder and keeps them in its own fields.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public MaterialProgressBar progressWheelBottom;
        public LinearLayout progressWheelBottomLL;
        public RippleView retryButtonRippleView;

        public ProgressViewHolder(View view) {
            super(view);
            progressWheelBottomLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
            progressWheelBottom = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
            retryButtonRippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        }

    }

    /**
     * Callbacks to the host: a tap on a user's profile area, with its adapter position, and a tap
     * on the footer's retry button.
     */
    public interface UserReviewItemClickListener {
        void onUserProfileClickListener(int clickedPosition);

        void onRetryButtonClicked();
    }

    /**
     * Holder for one user row; it registers itself as the ripple listener so that profile taps
     * reach the host's callback.
     */
    public class UsersReviewViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        SimpleDraweeView userImageView;
        TextView userNameTextView, userFollowerCountTextView, userFollowingCountTextView;
        LinearLayout productsListLL;
        RelativeLayout containerRL;
        RippleView usersProfileRippleView;

        public UsersReviewViewHolder(View convertView) {
            super(convertView);
            userImageView = (SimpleDraweeView) convertView.findViewById(R.id.user_image);
            userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
            userFollowerCountTextView = (TextView) convertView.findViewById(R.id.followersCountTextView);
            userFollowingCountTextView = (TextView) convertView.findViewById(R.id.followingCountTextView);
            productsListLL = (LinearLayout) convertView.findViewById(R.id.productsListLL);
            containerRL = (RelativeLayout) convertView.findViewById(R.id.dataContainerRL);
            usersProfileRippleView = (RippleView) convertView.findViewById(R.id.rippleView);
            if (usersProfileRippleView != null) {
                usersProfileRippleView.setOnRippleCompleteListener(this);
            }
        }

        /**
         * getAdapterPosition can return RecyclerView.NO_POSITION when the holder is no longer
         * bound to an item, and that value is passed on as it is.
         */
        @Override
        public void onComplete(RippleView rippleView) {
            mUserReviewItemClickListener.onUserProfileClickListener(getAdapterPosition());
        }
    }

    /**
     * mAllPagesShown removes the footer from the count; mLastPageNotified makes lastPage call
     * notifyDataSetChanged only once.
     */
    private boolean mAllPagesShown = false, mLastPageNotified = false;
    private Context mContext;
    /**
     * References into the latest footer view, set in onCreateViewHolder; they stay null until a
     * footer has been created, which is why the progress methods check for null.
     */
    private LinearLayout mNoInternetBottom;
    private MaterialProgressBar mProgressWheelBottom;
    private LinearLayout mProgressWheelBottomLL;
    /**
     * Held by reference, so items the host adds to this list show up after it calls one of the
     * notify methods.
     */
    private List<RatingReviewData> mRatingReviewDataList;
    private UserReviewItemClickListener mUserReviewItemClickListener;

    public UsersDesignReviewNotificationAdapter(Context context, List<RatingReviewData> ratingReviewDataList,
                                                UserReviewItemClickListener userReviewItemClickListener) {
        mContext = context;
        mRatingReviewDataList = ratingReviewDataList;
        mUserReviewItemClickListener = userReviewItemClickListener;
        mAnimationSet = new AnimationSet(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_VIEW:
                View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_follower_wishlist, parent,
                        false);
                return new UsersReviewViewHolder(layout);
            // Builds the footer: the no-internet panel starts hidden and the retry ripple routes
            // to this adapter's onComplete.
            case FOOTER_VIEW:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent,
                        false);
                mNoInternetBottom = (LinearLayout) footerView.findViewById(R.id.noInternetLL);
                // The margins are in pixels, not dp; the same params object is given to the
                // progress container below.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mNoInternetBottom.getLayoutParams());
                layoutParams.setMargins(15, 15, 15, 15);
                mNoInternetBottom.setLayoutParams(layoutParams);
                mNoInternetBottom.setVisibility(View.GONE);

                mProgressWheelBottomLL = (LinearLayout) footerView.findViewById(R.id.progressWheelLL);
                mProgressWheelBottomLL.setLayoutParams(layoutParams);
                mProgressWheelBottom = (MaterialProgressBar) footerView.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
                retryButtonRippleView = (RippleView) footerView.findViewById(R.id.retry_button_ripple_container);
                retryButtonRippleView.setOnRippleCompleteListener(this);
                return new ProgressViewHolder(footerView);
        }
        // Only reached for a view type other than ITEM_VIEW or FOOTER_VIEW, which getItemViewType
        // never returns.
        View layoutitemCard = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_follower_wishlist,
                parent, false);
        return new ProgressViewHolder(layoutitemCard);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UsersReviewViewHolder) {
            // Skips positions past the data, so a holder that somehow lands on the footer position
            // is left unbound.
            if (position <= mRatingReviewDataList.size() - 1) {
                UsersReviewViewHolder mUsersReviewViewHolder = (UsersReviewViewHolder) holder;
                User user = mRatingReviewDataList.get(position).getUser();
                mUsersReviewViewHolder.userNameTextView.setText(user.getName());
                mUsersReviewViewHolder.userFollowerCountTextView.setText(
                        user.getTotalUsers() + " Followers");
                mUsersReviewViewHolder.userFollowingCountTextView.setText(
                        user.getTotalFollowers() + " Following");
                // Profile images are loaded through Fresco with rounding applied, tagged with this
                // adapter's TAG for the controller.
                Uri profileUri = Uri.parse(Utils.addHttpSchemeIfMissing(user.getImage()));
                mUsersReviewViewHolder.userImageView.getHierarchy().setRoundingParams(FrescoUtils.getRoundingParams());
                mUsersReviewViewHolder.userImageView.setController(
                        FrescoUtils.getDraweeController(mUsersReviewViewHolder.userImageView, profileUri, TAG));

                List<DesignReview> designReviews = mRatingReviewDataList.get(position).getDesignReviews();
                // Holders are recycled, so the product views from a previous binding must be
                // removed first or rows would pile up.
                mUsersReviewViewHolder.productsListLL.removeAllViews();
                for (int i = 0; i < designReviews.size(); i++) {
                    final DesignReview designReview = designReviews.get(i);
                    // Inflated with containerRL only to get layout params (attachToRoot false);
                    // the view is then added to productsListLL below.
                    View viewProduct = LayoutInflater.from(mContext).inflate(R.layout.list_item_users_reviews,
                            mUsersReviewViewHolder.containerRL, false);
                    WrapContentDraweeView productImageView = (WrapContentDraweeView) viewProduct.findViewById(
                            R.id.productImageView);
                    TextView productNameTextView = (TextView) viewProduct.findViewById(R.id.productNameTextView),
                            productPriceTextView = (TextView) viewProduct.findViewById(R.id.productPriceTextView);

                    RatingBar usersRatingBar = (RatingBar) viewProduct.findViewById(R.id.usersRatingBar);
                    TextView usersReviewTextView = (TextView) viewProduct.findViewById(R.id.usersReviewTextView);

                    RippleView productRippleView = (RippleView) viewProduct.findViewById(R.id.product_ripple_container),
                            userReviewRippleView = (RippleView) viewProduct.findViewById(R.id.reviews_ripple_container);
                    TextView designerTextView = (TextView) viewProduct.findViewById(R.id.designerNameTextView);

                    strCurrencyCode = designReview.getHexSymbol();

                    // The hex string is parsed as base 16, narrowed to a 16-bit char and turned
                    // into a one-character string; null or non-hex text throws
                    // NumberFormatException.
                    try {
                        strSymbol = String.valueOf(Character.toChars((char) Integer.parseInt(strCurrencyCode, 16)));

                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
                        String symbol = designReview.getStrCurrencySymbol();
                        if (symbol != null && !TextUtils.isEmpty(symbol)) {
                            strSymbol = symbol;
                        } else {
                            strSymbol = designReview.getSymbol();
                        }
                    }

                    productNameTextView.setText(designReview.getTitle());
                    designerTextView.setText("By " + designReview.getDesigner());

                    // Rupee prices are shown without decimals
                    if ("20B9".equalsIgnoreCase(strCurrencyCode)) {
                        // intValue truncates toward zero rather than rounding, so a discount price
                        // of 1499.9 is shown as 1499.
                        productPriceTextView.setText(strSymbol + " " +
                            String.valueOf(designReview.getDiscountPrice().intValue()));
                    } else {
                        // Other currencies show the price's default toString, so a Double such as
                        // 1499.0 keeps its ".0".
                        productPriceTextView.setText(strSymbol + " " + designReview.getDiscountPrice());
                    }
                    if(designReview.getUserReview() != null) {
                        // On SDK 17 and below a trailing newline is added to the review text; on
                        // later versions the text is set as it is.
                        if (Build.VERSION.SDK_INT > 17) {
                            usersReviewTextView.setText(designReview.getUserReview());
                        } else {
                            usersReviewTextView.setText(designReview.getUserReview() + "\n");
                        }
                    } else {
                        usersReviewTextView.setText("");
                    }
                    // The rating goes through toString and parseFloat, so any numeric type works;
                    // a missing rating hides the bar instead of showing zero stars.
                    if(designReview.getUserRating() != null){
                        usersRatingBar.setVisibility(View.VISIBLE);
                        usersRatingBar.setRating(Float.parseFloat(designReview.getUserRating().toString()));
                    }else{
                        usersRatingBar.setVisibility(View.GONE);
                    }

                    // getImageUrl returns an empty string when the sizes lookup fails, and that
                    // value still passes through addHttpSchemeIfMissing before loading.
                    Uri imageUri = Uri.parse(Utils.addHttpSchemeIfMissing(getImageUrl(designReview)));
                    productImageView.setCallingClass(TAG);
                    productImageView.setImageURI(imageUri);
                    mUsersReviewViewHolder.productsListLL.addView(viewProduct);
                    // designReview is final per loop pass, so each product view's listeners refer
                    // to their own review and not to the last one in the list.
                    productRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView rippleView) {
                            Bundle bundle = new Bundle();
                            // The analytics event is tagged before the detail screen starts;
                            // getId().toString() throws if the id is null.
                            bundle.putString("productId", designReview.getId().toString());
                            bundle.putString("productTitle", designReview.getTitle());
                            bundle.putString("listingType", "Users Notification Product Clicked");
                            tagSearchProductClickEvent(designReview);
                            Intent intent = new Intent(mContext, ProductDetailActivity.class);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    });

                    // Opens the full reviews list for this design, passing the id as the design_id
                    // extra.
                    userReviewRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView rippleView) {
                            tagMoreReviewsClicked(designReview);
                            Intent intent = new Intent(mContext, ReviewsListActivity.class);
                            intent.putExtra("design_id", designReview.getId());
                            mContext.startActivity(intent);
                        }
                    });

                }
            }
        }
    }

    /**
     * Appending "" turns null ids or titles into the text "null" instead of throwing.
     */
    private void tagMoreReviewsClicked(DesignReview designReview) {
        HashMap<String, String> more_reviews = new HashMap<>();
        more_reviews.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        more_reviews.put("Design Id", designReview.getId() + "");
        more_reviews.put("Design Name", designReview.getTitle() + "");
        EventManager.tagEvent("Following Notification Rated Product Reviews Clicked", more_reviews);
    }

    /**
     * While more pages may come, one extra row is counted for the footer; with 10 items that gives
     * 11, and position 10 is the footer.
     */
    @Override
    public int getItemCount() {
        if (mAllPagesShown)
            return mRatingReviewDataList.size();
        else
            return mRatingReviewDataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= mRatingReviewDataList.size() ? FOOTER_VIEW : ITEM_VIEW;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                mUserReviewItemClickListener.onRetryButtonClicked();
                break;
        }
    }

    /**
     * Builds a fade-in of the no-internet panel and a fade-out of the spinner into the shared set;
     * nothing happens before a footer exists.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }
    }

    /**
     * Gives the spinner a fresh MaterialProgressDrawable on each call and fades it in.
     */
    public void showProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(progressDrawable);
            Animation fadeInAnimsetProgressWheel = AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL);
            mAnimationSet.addAnimation(fadeInAnimsetProgressWheel);
            // The no-internet panel gets a fade-out only if it is currently visible.
            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                Animation fadeOutNoInternet = AnimationUtil.createFadeOutAnimation(mNoInternetBottom);
                mAnimationSet.addAnimation(fadeOutNoInternet);
            }
        }
    }

    /**
     * Sets the flag first so that the notifyDataSetChanged below rebinds with the footer already
     * left out of getItemCount.
     */
    public void lastPage() {
        mAllPagesShown = true;
        // Guards against repeated full rebinds when lastPage is called for each later response.
        if (!mLastPageNotified) {
            notifyDataSetChanged();
            mLastPageNotified = true;
        }
        // If the footer still exists, its spinner and any visible no-internet panel are faded out.
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            Animation fadeOutAbPw = AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL);
            mAnimationSet.addAnimation(fadeOutAbPw);
            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                Animation fadeOutNoInternet = AnimationUtil.createFadeOutAnimation(mNoInternetBottom);
                mAnimationSet.addAnimation(fadeOutNoInternet);
            }
        }
    }

    /**
     * Any exception from the sizes lookup, such as a null sizes object, is caught; the whole
     * review is serialised to JSON with Gson and sent to both crash reporters, and an empty URL is
     * returned.
     */
    private String getImageUrl(DesignReview designReview) {
        try {
            return designReview.getSizes().getSmallM();
        } catch (Exception e) {
            Gson gson = new Gson();
            String errorJson = gson.toJson(designReview);
            CrashReportManager.logException(1, TAG, errorJson, e);
            Crashlytics.logException(new Throwable(TAG + " Image url issue\n" + errorJson + "\n" + e.toString()));

            return "";
        }
    }

    /**
     * Works out the currency symbol the same way onBindViewHolder does, then sends two events
     * carrying the same product fields; the second also has a Source entry.
     */
    private void tagSearchProductClickEvent(final DesignReview designReview) {
        HashMap<String, String> follower_notification_product_clicked;

        String symbol = "", strHexString = "";

        try {
            strHexString = designReview.getHexSymbol();
            // Parse failures fall back to the string symbol or getSymbol(), as in binding; if both
            // are null, the concat calls below throw.
            symbol = String.valueOf(Character.toChars((char) Integer.parseInt(strHexString, 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            String strCurrencySymbol = designReview.getStrCurrencySymbol();
            if (strCurrencySymbol != null && !TextUtils.isEmpty(strCurrencySymbol)) {
                symbol = strCurrencySymbol;
            } else {
                symbol = designReview.getSymbol();
            }
        }
        follower_notification_product_clicked = new HashMap<>();
        follower_notification_product_clicked.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        follower_notification_product_clicked.put("Product Id", designReview.getId().toString());
        follower_notification_product_clicked.put("Product Title", designReview.getTitle().toString());

        // The price and discount price are prefixed with the symbol with no space between them,
        // unlike the on-screen price text.
        follower_notification_product_clicked.put("Product Price", symbol.concat(designReview.getPrice().toString()));
        follower_notification_product_clicked.put("Product Discount Price",
                symbol.concat(designReview.getDiscountPrice().toString()));
        follower_notification_product_clicked.put("Product Designer", designReview.getDesigner().toString());
        follower_notification_product_clicked.put("Product Category", designReview.getCategoryName());
        EventManager.tagEvent("Following Notification Rated Product Clicked", follower_notification_product_clicked);

        // A separate map is built instead of reusing the first, so the Source key appears only in
        // the "All Product Clicked" event.
        HashMap<String, String> producttitle_selected = new HashMap<>();
        producttitle_selected.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        producttitle_selected.put("Product Id", designReview.getId().toString());
        producttitle_selected.put("Product Title", designReview.getTitle().toString());
        producttitle_selected.put("Product Price", symbol.concat(designReview.getPrice().toString()));
        producttitle_selected.put("Product Discount Price", symbol.concat(designReview.getDiscountPrice().toString()));
        producttitle_selected.put("Product Designer", designReview.getDesigner().toString());
        producttitle_selected.put("Product Category", designReview.getCategoryName());
        producttitle_selected.put("Source", "Follower Rating Notification Product");
        EventManager.tagEvent("All Product Clicked", producttitle_selected);
        //MostLikelyProduct logic
        try {
            // Uses the large image from sizes; a failure here is only logged, so the product
            // screen still opens.
            EventManager.setMostLikelyProduct(producttitle_selected, designReview.getSizes().getLarge());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }
}
