/*
 * Feeds a RecyclerView of wishlist designs laid out in a staggered grid. It shows one card per
 * Design in mProductListing, plus one full-width footer until lastPage() is called; the footer
 * holds a progress wheel, a no-internet row and a retry button. Binding fills each card's title,
 * designer, prices, discount, rating badge or rating bar and heart icon, and two remote-config
 * flags read in the constructor choose the rating style. Card taps, heart taps and retry taps all
 * go to the listener passed to the constructor. The footer's views are kept in adapter fields so
 * that showProgress, hideProgress and lastPage can change what it shows.
 */
package com.synera.android.ui.adapters.userProfile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.Wishlist.Design;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.ui.fragments.userProfileFragments.UsersWishListFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Implements the ripple listener so the footer's retry button, wired in onCreateViewHolder,
 * reaches the listener's onRetryButton.
 */
public class UsersWishListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {

    /**
     * Prefix for crash-log messages and the calling-class tag given to each card image; its value
     * is WishlistAdapter's simple name.
     */
    private static final String TAG = WishlistAdapter.class.getSimpleName();
    Tracker mTracker;
    /**
     * Highest card position bound so far; it starts at -1 so position 0 counts as new. Only
     * positions above it build an impression, so scrolling back up never repeats one.
     */
    int mHighestPosition = -1;
    /**
     * mAllPagesShown removes the footer slot from getItemCount; mLastPageNotified limits
     * lastPage() to one notifyDataSetChanged call.
     */
    Boolean mAllPagesShown = false, mLastPageNotified = false;
    /**
     * Currency code as a base-16 code-point string, and the display symbol the constructor derives
     * from it.
     */
    String strCurrencyCode, strSymbol;
    List<Design> mProductListing;
    /**
     * Shared by showProgress, hideProgress and lastPage; each of them resets it before adding
     * fresh fade animations.
     */
    AnimationSet mAnimationSet;
    /**
     * Footer views are captured when a footer is created or bound, and stay null until then; the
     * progress methods check for that.
     */
    private RippleView retryButtonRippleView;
    private MaterialProgressBar mProgressWheelBottom;
    private LinearLayout mNoInternetBottom;
    private LinearLayout mProgressWheelBottomLL;
    private Context mContext;
    private WishlistAdapter.WishlistProductClickListener mWishlistProductClickListener;
    private Product mProduct;
    private HitBuilders.EventBuilder mHitBuilder;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * New rating badge versus the old RatingBar; mDisplayRatings below gates showing any rating.
     * The constructor overwrites both defaults from remote config.
     */
    private Boolean mDisplayNewRatings = true;
    private boolean mDisplayRatings = true;

    /**
     * Keeps the caller's list object itself, so items the caller adds later appear after a notify
     * call.
     */
    public UsersWishListAdapter(Context context, String strCurrencyCodeSent, WishlistAdapter.WishlistProductClickListener wishlistProductClickListener, List<Design> productListing, String symbols, String defaultCurrency) {
        mContext = context;
        strCurrencyCode = strCurrencyCodeSent;
        mWishlistProductClickListener = wishlistProductClickListener;
        mProductListing = productListing;
        try {
            // Parses the code as hex and casts it to a single char, so only code points up to FFFF
            // come through intact; a non-hex code such as "USD" throws and falls to the catch.
            int primaryCode = Integer.parseInt(strCurrencyCode, 16);
            strSymbol = String.valueOf(Character.toChars((char) primaryCode));

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            // Fallback order: the symbols string when it is non-null and non-empty, otherwise
            // defaultCurrency.
            if (symbols != null && !TextUtils.isEmpty(symbols)) {
                strSymbol = symbols;
            } else {
                strSymbol = defaultCurrency;
            }
        }
        // The false argument lets each added animation keep its own interpolator.
        mAnimationSet = new AnimationSet(false);
        mWishlistProductClickListener = wishlistProductClickListener;
        // This cast requires the listener to be a UsersWishListFragment attached to an activity;
        // otherwise the constructor throws.
        Synera application = (Synera) ((UsersWishListFragment) mWishlistProductClickListener).getActivity().getApplication();
        mProduct = new Product();

        // The fetch is asynchronous and activates its values only on success, inside the callback.
        // The two flags below are read at once, so they get the values active before this fetch;
        // this fetch only affects later reads.
        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();
        mFirebaseRemoteConfig.fetch(new SharedPreferencesManager(Synera.getAppContext())
                .getFirebaseRemoteConfigCacheExpiry())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                        }
                    }
                });
        // Keys are passed through Utils.getFirebaseRemoteConfigKey before lookup.
        mDisplayRatings = mFirebaseRemoteConfig.getBoolean(Utils.getFirebaseRemoteConfigKey
                ("display_ratings"));
        mDisplayNewRatings = mFirebaseRemoteConfig.getBoolean(Utils.getFirebaseRemoteConfigKey
                ("display_new_rating"));
    }

    /**
     * Normal inflates a product card. Footer inflates the no-internet layout, hides its
     * no-internet row, stores its views in adapter fields and wires its retry ripple to this
     * adapter. Any other viewType returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case VIEW_TYPES.Normal:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_wishlist_result, parent, false);
                viewHolder = new UserWishListViewHolder(view);
                break;
            case VIEW_TYPES.Footer:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);
                mNoInternetBottom = (LinearLayout) view.findViewById(R.id.noInternetLL);
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
                mProgressWheelBottom = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
                retryButtonRippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
                retryButtonRippleView.setOnRippleCompleteListener(this);

                //..Make the footer span the whole width of the recyclerview
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager
                        .LayoutParams) view.getLayoutParams();
                // The cast above needs a StaggeredGridLayoutManager, because inflating with the
                // parent takes the layout params from the RecyclerView's layout manager.
                layoutParams.setFullSpan(true);
                view.setLayoutParams(layoutParams);

                viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * The whole card is filled inside one try block. If any field throws, for example through a
     * null price, the error goes to Crashlytics and the remaining views keep what the recycled
     * card last showed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof UserWishListViewHolder) {
            final UserWishListViewHolder wishListViewHolder = (UserWishListViewHolder) holder;
            try {
                // Card holders only bind indexes inside the list; any other position is skipped.
                if (position <= mProductListing.size() - 1) {
                    Design product = mProductListing.get(position);
                    // The offer label shows only for a non-null, non-empty message; otherwise it
                    // is hidden so a recycled card drops an old offer.
                    if (product.getProductOffer() != null && product.getProductOffer().getMsg() != null && !product.getProductOffer().getMsg().equals("")) {
                        wishListViewHolder.mProductOfferTextView.setText(product.getProductOffer().getMsg());
                        wishListViewHolder.mProductOfferTextView.setVisibility(View.VISIBLE);
                    } else {
                        wishListViewHolder.mProductOfferTextView.setVisibility(View.GONE);
                    }
                    //Show either the new rating badge or the old rating bar
                    if (mDisplayNewRatings) {
                        wishListViewHolder.mProductRatingContainer.setVisibility(View.VISIBLE);
                        wishListViewHolder.mRatingBar.setVisibility(View.GONE);
                    } else {
                        wishListViewHolder.mRatingBar.setVisibility(View.VISIBLE);
                        wishListViewHolder.mProductRatingContainer.setVisibility(View.GONE);
                    }
                    // Sets the badge text and colour whether or not the badge ends up visible.
                    showRatings(product.getRating(), wishListViewHolder, product.getTotalReview());

                    // The old bar shows only when the rating is non-null and non-zero and the new
                    // badge is off; for example, 4.0 with the badge off shows four stars.
                    if (product.getRating() != null && product.getRating() != 0 && !mDisplayNewRatings) {
                        wishListViewHolder.mRatingBar.setVisibility(View.VISIBLE);
                        wishListViewHolder.mRatingBar.setRating(Float.parseFloat(product.getRating().toString()));
                    } else {
                        wishListViewHolder.mRatingBar.setVisibility(View.GONE);
                    }
                    //Display new rating
                    setDisplayRating(mDisplayRatings && mDisplayNewRatings, wishListViewHolder.mProductRatingContainer);
                    //Display old rating
                    setDisplayRating(mDisplayRatings && !mDisplayNewRatings, wishListViewHolder.mRatingBar);

                    // Uses the small image size from getImageUrl, with an http scheme added when
                    // it is missing.
                    String imageUrl = Utils.addHttpSchemeIfMissing(getImageUrl(position));
                    String title = product.getTitle();
                    String designer = product.getDesigner();
                    Double price = product.getPrice();
                    Double discountedPrice = product.getDiscountPrice();
                    Uri uri = Uri.parse(imageUrl);

                    wishListViewHolder.blockImageview.setCallingClass(TAG);
                    wishListViewHolder.blockImageview.setImageURI(uri);

                    // Any card view's context can load the certified drawable; this one uses the
                    // countdown counter's.
                    Context context = wishListViewHolder.mCountDownTimerTextViewCounter.getContext();
                    // The badge is either shown with its drawable or hidden, so a recycled card
                    // never keeps another product's badge.
                    if (product.getSyneraCertified()) {
                        wishListViewHolder.mSyneraCertifiedImageView.setVisibility(View.VISIBLE);
                        Drawable certifiedDrawable = context.getResources().getDrawable(R.drawable.synera_certified);
                        wishListViewHolder.mSyneraCertifiedImageView.setImageDrawable(certifiedDrawable);
                    } else {
                        wishListViewHolder.mSyneraCertifiedImageView.setVisibility(View.GONE);
                    }

                    // This list never shows countdown timers, so both views are hidden on every
                    // bind.
                    wishListViewHolder.mCountDownTimerTextView.setVisibility(View.GONE);
                    wishListViewHolder.mCountDownTimerTextViewCounter.setVisibility(View.GONE);

                    // Builds the impression only the first time scrolling reaches a new highest
                    // position.
                    if (position > mHighestPosition) {
                        sendProductImpressionDataToGA(position);
                        mHighestPosition = position;
                    }

                    // Empty titles and designers clear the text rather than leave a recycled
                    // card's value.
                    if (!TextUtils.isEmpty(title)) {
                        wishListViewHolder.blockTextView.setText(title);
                    } else {
                        wishListViewHolder.blockTextView.setText("");
                    }

                    if (!TextUtils.isEmpty(designer)) {
                        wishListViewHolder.blockDesignerTextView.setText("By " + designer);
                    } else {
                        wishListViewHolder.blockDesignerTextView.setText("");
                    }
                    if (TextUtils.isEmpty(price.toString())) {
                        wishListViewHolder.txtPrice.setText("");
                    } else {
                        // When the code equals "20B9" in any case, prices drop their fraction
                        // through intValue, which truncates: 1299.99 shows as 1299. Other codes
                        // print the Double as-is, for example 12.5.
                        if ("20B9".equalsIgnoreCase(strCurrencyCode)) {
                            wishListViewHolder.txtPrice.setText(strSymbol + " " + String.valueOf(discountedPrice.intValue()));
                        } else {
                            wishListViewHolder.txtPrice.setText(strSymbol + " " + discountedPrice);
                        }
                        // The percent is shown truncated, so 33.7 becomes "33% Off".
                        Double discountPercent = product.getDiscountPercent();

                        // The struck-through original price and the discount label appear only
                        // when price and discounted price differ by Double.compare.
                        if (Double.compare(price, discountedPrice) != 0 && !TextUtils.isEmpty(String.valueOf(discountedPrice))) {
                            wishListViewHolder.txtDiscount.setVisibility(View.VISIBLE);
                            wishListViewHolder.txtPriceDiscounted.setVisibility(View.VISIBLE);

                            if ("20B9".equalsIgnoreCase(strCurrencyCode)) {
                                wishListViewHolder.txtPriceDiscounted.setText(strSymbol + " " + String.valueOf(price.intValue()));
                                wishListViewHolder.txtDiscount.setText(String.valueOf(discountPercent.intValue()) + "% Off");
                            } else {
                                wishListViewHolder.txtPriceDiscounted.setText(strSymbol + " " + price);
                                wishListViewHolder.txtDiscount.setText(String.valueOf(discountPercent.intValue()) + "% Off");
                            }
                            // This adds strike-through to the view's existing paint flags.
                            wishListViewHolder.txtPriceDiscounted.setPaintFlags(wishListViewHolder.txtPriceDiscounted.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            int rating_margin;
                            // Negative top margins pull the heart up next to the price rows. The
                            // offset is -55 dp when a non-zero rating bar is visible and -30 dp
                            // otherwise, with 3 dp on the right, aligned right and below
                            // R.id.rippleView. This reads the bar's visibility after
                            // setDisplayRating, so those steps must run first.
                            if (product.getRating() != null && product.getRating() != 0 && wishListViewHolder.mRatingBar.getVisibility() == View.VISIBLE)
                                rating_margin = -55;
                            else rating_margin = -30;
                            layoutParams.setMargins(0, DensityUtils.getPxFromDp(rating_margin), DensityUtils.getPxFromDp(3f), 0);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            layoutParams.addRule(RelativeLayout.BELOW, R.id.rippleView);
                            wishListViewHolder.imageViewHeart.setLayoutParams(layoutParams);

                        } else {
                            // Without a discount row, each offset is 20 dp smaller: -35 dp with a
                            // visible non-zero rating bar, -10 dp without.
                            wishListViewHolder.txtDiscount.setVisibility(View.GONE);
                            wishListViewHolder.txtDiscount.setVisibility(View.GONE);
                            wishListViewHolder.txtPriceDiscounted.setVisibility(View.GONE);

                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            int rating_margin;
                            if (product.getRating() != null && product.getRating() != 0 && wishListViewHolder.mRatingBar.getVisibility() == View.VISIBLE)
                                rating_margin = -35;
                            else rating_margin = -10;
                            layoutParams.setMargins(0, DensityUtils.getPxFromDp(rating_margin), DensityUtils.getPxFromDp(3f), 0);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            layoutParams.addRule(RelativeLayout.BELOW, R.id.rippleView);
                            wishListViewHolder.imageViewHeart.setLayoutParams(layoutParams);
                        }
                    }

                    // The heart's drawable can still carry a filter from an earlier bind or from
                    // animateButton, so it is always reset. A non-null wishlist id tints it red;
                    // otherwise it is white.
                    wishListViewHolder.imageViewHeart.getDrawable().setColorFilter(wishListViewHolder.imageViewHeart.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                    if (product.getWishlistId() != null) {
                        wishListViewHolder.imageViewHeart.getDrawable().setColorFilter(wishListViewHolder.imageViewHeart.getContext().getResources().getColor(R.color.red_wishlist), PorterDuff.Mode.MULTIPLY);
                    } else {
                        wishListViewHolder.imageViewHeart.getDrawable().setColorFilter(wishListViewHolder.imageViewHeart.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                    }
                    // The click handler captures the position of this bind, not the holder's live
                    // adapter position.
                    wishListViewHolder.imageViewHeart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            animateButton(wishListViewHolder, position);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            }
        } else if (holder instanceof ProgressViewHolder) {
            // Refreshes the adapter's footer fields from the holder, because the bound footer may
            // be a different view from the one stored in onCreateViewHolder.
            ProgressViewHolder progressViewHolders = (ProgressViewHolder) holder;
            mProgressWheelBottomLL = progressViewHolders.progressWheelBottomLL;
            mProgressWheelBottom = progressViewHolders.progressWheelBottom;

            //..Make the footer span the whole width of the recyclerview
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
            // Every footer bind gives the wheel a new progress drawable.
            MaterialProgressDrawable progress = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(),
                    mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(progress);
            retryButtonRippleView = progressViewHolders.retryButtonRippleView;
        }
    }

    /**
     * This method can only hide a view. The view stays visible only if it already is and the flag
     * is true; otherwise it becomes GONE. For example, a visible badge with mDisplayRatings false
     * ends up GONE.
     */
    private void setDisplayRating(Boolean displayRating, View view) {
        int visibility = View.GONE;
        if (view.getVisibility() == View.VISIBLE && displayRating) {
            visibility = View.VISIBLE;
        }
        view.setVisibility(visibility);
    }

    /**
     * Fills the new-style badge text, star and background colour from the rating and review count.
     */
    private void showRatings(Float rating, UserWishListViewHolder holder, Integer totalReviews) {
        // A null or zero review count, or a null rating, shows "New" on a green badge without the
        // star.
        if (totalReviews == null || totalReviews == 0 || rating == null) {
            holder.mProductRating.setText("New");
            holder.mStarImageView.setVisibility(View.GONE);
            holder.mProductRatingContainer.getBackground().setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);
            return;
        }
        holder.mStarImageView.setVisibility(View.VISIBLE);
        // Rounds to one decimal with a '.' separator whatever the device locale, so Float.valueOf
        // can parse the result back; for example, 3.47 becomes 3.5.
        DecimalFormat df = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
        Float formattedRate = Float.valueOf(df.format(rating));
        holder.mProductRating.setText(String.valueOf(formattedRate));
        Drawable containerDrawable = holder.mProductRatingContainer.getBackground();
        // Colour bands use the rounded value: above 0 up to 2.0 is red, above 2.0 up to 3.5 is
        // orange, above 3.5 up to 5.0 is green. So 3.52 rounds to 3.5 (orange) and 3.56 rounds to
        // 3.6 (green). A value of 0 or above 5.0 matches no band, and the background keeps its
        // previous filter.
        if (formattedRate > 0 && formattedRate <= 2.0) {
            containerDrawable.setColorFilter(mContext.getResources().getColor(R.color.rating_red), PorterDuff.Mode.SRC_ATOP);
        } else if ((formattedRate > 2.0 && formattedRate <= 3.5)) {
            containerDrawable.setColorFilter(mContext.getResources().getColor(R.color.rating_orange), PorterDuff.Mode.SRC_ATOP);
        } else if (formattedRate > 3.5 && formattedRate <= 5.0) {
            containerDrawable.setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * If reading the small image size fails, for example because getSizes is null, the product is
     * serialised with Gson and logged to both crash reporters. The initial value is then returned.
     */
    private String getImageUrl(int position) {
        String imageUrl = "";
        try {
            imageUrl = mProductListing.get(position).getSizes().getSmallM();
        } catch (Exception e) {
            Design product = mProductListing.get(position);
            Gson gson = new Gson();
            String productString = gson.toJson(product);

            CrashReportManager.logException(1, TAG,
                    productString, e);
            Crashlytics.logException(new Throwable(TAG + " Image url issue\n" + productString +
                    "\n" + e.toString()));
        }
        return imageUrl;
    }

    @Override
    public int getItemViewType(int position) {
        // Any index at or past the list size is the footer.
        return (position < mProductListing.size()) ? VIEW_TYPES.Normal : VIEW_TYPES.Footer;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer until lastPage() sets mAllPagesShown.
        if (!mAllPagesShown) {
            return mProductListing.size() + 1;
        } else {
            return mProductListing.size();
        }
    }

    /**
     * Receives the retry ripple wired to the footer in onCreateViewHolder.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        mWishlistProductClickListener.onRetryButton();
    }

    /**
     * Queues a fade-in of the no-internet row and a fade-out of the progress row. Nothing happens
     * until a footer has been created.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }
    }

    /**
     * Gives the wheel a fresh drawable and fades it in; the no-internet row fades out only if it
     * is currently visible.
     */
    public void showProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            MaterialProgressDrawable progress = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(),
                    mProgressWheelBottomLL);
             mProgressWheelBottom.setImageDrawable(progress);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }
        }
    }

    /**
     * Marks every page as shown so the footer leaves getItemCount.
     */
    public void lastPage() {
        mAllPagesShown = true;
        // The data-set refresh that removes the footer runs once; later calls only queue fades of
        // the footer views.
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

    /**
     * Plays the heart tap: a one-second red tint fade plus a scale pulse. Afterwards the listener
     * gets the bound position for deletion.
     */
    private void animateButton(final RecyclerView.ViewHolder holder, final int position) {
        final UserWishListViewHolder wishListViewHolder = (UserWishListViewHolder) holder;
        final int red = wishListViewHolder.imageViewHeart.getContext().getResources().getColor(R.color.red_wishlist);

        // Two animators run: one rises 0 to 1 and the other falls 1 to 0. Only the one given an
        // update listener below changes the heart.
        ValueAnimator colorAnimator = ObjectAnimator.ofFloat(0f, 1f);
        ValueAnimator transparentAnimator = ObjectAnimator.ofFloat(1f, 0f);

        // Heart not in the wishlist: a red base, then a red SRC_ATOP tint whose alpha rises 0 to
        // 1. In the wishlist: a white base, then the same tint fading from 1 to 0.
        if (mProductListing.get(position).getWishlistId() == null) {
            wishListViewHolder.imageViewHeart.getDrawable().setColorFilter(wishListViewHolder.imageViewHeart.getContext().getResources().getColor(R.color.red_wishlist), PorterDuff.Mode.MULTIPLY);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float mul = (Float) animation.getAnimatedValue();
                    int alphaColor = Utils.adjustAlpha(red, mul);
                    ((UserWishListViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(alphaColor, PorterDuff.Mode.SRC_ATOP);
                    // mul is 0 on the first frame of the fade-in and the last frame of the
                    // fade-out; there the filter is removed entirely.
                    if (mul == 0.0) {
                        ((UserWishListViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(null);
                    }

                }
            });
        } else {
            wishListViewHolder.imageViewHeart.getDrawable().setColorFilter(wishListViewHolder.imageViewHeart.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            transparentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float mul = (Float) animation.getAnimatedValue();
                    int alphaColor = Utils.adjustAlpha(red, mul);
                    ((UserWishListViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(alphaColor, PorterDuff.Mode.SRC_ATOP);
                    if (mul == 0.0) {
                        ((UserWishListViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(null);
                    }
                }
            });
        }
        // Both animators start, each lasting 1000 ms, alongside the pulse below.
        transparentAnimator.setDuration(1000);
        transparentAnimator.start();
        colorAnimator.setDuration(1000);
        colorAnimator.start();

        // Scales the heart 1 to 1.3 and back to 1 on both axes over 1000 ms.
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(
                android.animation.ObjectAnimator.ofFloat(wishListViewHolder.imageViewHeart, "scaleY", 1f, 1.3f, 1f).setDuration(1000),
                android.animation.ObjectAnimator.ofFloat(wishListViewHolder.imageViewHeart, "scaleX", 1f, 1.3f, 1f).setDuration(1000));
        scaleDown.start();
        // Added after start(), this listener still gets the end callback. After every heart tap,
        // whether the heart was filling or emptying, it calls onWishlistProductDeleteClicked with
        // the position captured at bind time.
        scaleDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mWishlistProductClickListener.onWishlistProductDeleteClicked(position);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Reuses the single mProduct, setting id, title and custom dimension 3 to the listing label.
     * It then builds a fresh EventBuilder with that product as both product and impression, and
     * keeps it in mHitBuilder.
     */
    private void sendProductImpressionDataToGA(int position) {
        mProduct.setId(String.valueOf(mProductListing.get(position).getId()))
                .setName(mProductListing.get(position).getTitle()).setCustomDimension(3, "Wishlist Listing");
        mHitBuilder = new HitBuilders.EventBuilder();
        mHitBuilder.addProduct(mProduct);
        mHitBuilder.addImpression(mProduct, "Wishlist Listing");
    }


    /**
     * Looks up each card view once and starts the heart with a white multiply tint. When the
     * card's ripple completes, it reports the tap to onWishlistProductClicked.
     */
    public class UserWishListViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {

        public LinearLayout deleteLL;
        public TextView blockTextView, blockDesignerTextView,
                txtPrice, txtDiscount, txtPriceDiscounted, mProductOfferTextView, mCountDownTimerTextView;
        public WrapContentDraweeView blockImageview;
        public RippleView rippleView;
        public ImageView imageViewHeart;
        public LinearLayout mProductRatingContainer;
        public TextView mProductRating;
        public TextView mCountDownTimerTextViewCounter;
        public ImageView mStarImageView, mSyneraCertifiedImageView;
        RatingBar mRatingBar;

        public UserWishListViewHolder(View itemView) {
            super(itemView);
            mProductOfferTextView = (TextView) itemView.findViewById(R.id.productOfferTextView);
            blockTextView = (TextView) itemView.findViewById(R.id.searchResultTextView);
            blockImageview = (WrapContentDraweeView) itemView.findViewById(R.id.searchResultImageView);
            blockDesignerTextView = (TextView) itemView.findViewById(R.id.searchResultDesignerTextView);
            txtPrice = (TextView) itemView.findViewById(R.id.currentPriceTextView);
            txtPriceDiscounted = (TextView) itemView.findViewById(R.id.originalPriceTextView);
            txtDiscount = (TextView) itemView.findViewById(R.id.discountTextView);
            // The discount label starts hidden; onBindViewHolder decides whether to show it.
            txtDiscount.setVisibility(View.GONE);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleView);
            imageViewHeart = (ImageView) itemView.findViewById(R.id.imageViewHeart);
            mProductRatingContainer = (LinearLayout) itemView.findViewById(R.id.productRatingContainer);
            mProductRating = (TextView) itemView.findViewById(R.id.productRating);
            mRatingBar = (RatingBar) itemView.findViewById(R.id.product_rating);
            final Context context = imageViewHeart.getContext();
            imageViewHeart.getDrawable().setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            mCountDownTimerTextViewCounter = (TextView) itemView.findViewById(R.id.countDownTimerTextViewCounter);
            mCountDownTimerTextView = (TextView) itemView.findViewById(R.id.countDownTimerTextView);
            mSyneraCertifiedImageView = (ImageView) itemView.findViewById(R.id.syneraCertifiedImageView);
            mStarImageView = (ImageView) itemView.findViewById(R.id.starImageView);

            // Only the ripple view is null-checked; a layout without it simply gets no card tap.
            if (rippleView != null) {
                rippleView.setOnRippleCompleteListener(this);
            }
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // getAdapterPosition gives the position at tap time, which is -1 (NO_POSITION) if the
            // item is mid-removal.
            mWishlistProductClickListener.onWishlistProductClicked(this.getAdapterPosition());
        }
    }

    /**
     * Holds the footer's progress views. Its retry ripple, like the one wired in
     * onCreateViewHolder, ends in onRetryButton.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        public LinearLayout progressWheelBottomLL;
        public MaterialProgressBar progressWheelBottom;
        public RippleView retryButtonRippleView;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressWheelBottomLL = (LinearLayout) itemView.findViewById(R.id.progressWheelLL);
            progressWheelBottom = (MaterialProgressBar) itemView.findViewById(R.id.progressWheel);
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
            retryButtonRippleView = (RippleView) itemView.findViewById(R.id.retry_button_ripple_container);
            retryButtonRippleView.setOnRippleCompleteListener(this);
        }

        @Override
        public void onComplete(RippleView rippleView) {
            mWishlistProductClickListener.onRetryButton();
        }
    }

    /**
     * Two distinct ints returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }
}
