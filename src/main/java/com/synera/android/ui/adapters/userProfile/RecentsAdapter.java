/*
 * Binds a list of recently viewed designs into a staggered grid as product cards, plus an optional
 * full-width footer that holds a progress wheel and a no-internet retry view. The caller passes
 * the list, a click listener that must be a RecentProductFragment, and currency details; the
 * constructor reads Firebase Remote Config flags that decide which rating widget appears. While
 * more pages may come, getItemCount adds one footer slot after the list, and lastPage removes it.
 * The fragment drives the footer through showProgress, hideProgress and lastPage, and card taps
 * and retry taps come back through RecentsClickListener.
 */
package com.synera.android.ui.adapters.userProfile;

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
import androidx.cardview.widget.CardView;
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
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.Recents.Design;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.ui.fragments.userProfileFragments.RecentProductFragment;
import com.synera.android.ui.holder.ProgressViewHolder;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class RecentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {
    private static String TAG = "RecentsAdapter";

    /**
     * Footer views, cached when the footer is created or bound; showProgress, hideProgress and
     * lastPage touch them only once both layouts are non-null, so before the footer exists those
     * calls do nothing.
     */
    LinearLayout mNoInternetBottom, mProgressWheelBottomLL;
    MaterialProgressBar mProgressWheelBottom;
    /**
     * Symbol from Utils.getCurrencySymbol, placed with a space before every price shown.
     */
    String strSymbol;
    String strCurrencyCode;
    //The position up to which we have sent the product data to GA
    int mHighestPosition = -1;
    /**
     * Backing list, held by reference; positions below its size are product cards, and the
     * position equal to its size is the footer.
     */
    List<Design> mProductListing;
    AnimationSet mAnimationSet;
    /**
     * mAllPagesShown removes the footer slot from getItemCount; mLastPageNotified makes lastPage
     * call notifyDataSetChanged only once.
     */
    Boolean mAllPagesShown = false, mLastPageNotified = false;
    /**
     * A fresh builder per newly reached position, filled with the reused mProduct by
     * sendProductImpressionDataToGA.
     */
    HitBuilders.EventBuilder mHitBuilder;
    Product mProduct;
    RippleView retryButtonRippleView;

    Tracker mTracker;
    private RecentsClickListener mRecentsClickListener;
    private Context mContext;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Both flags are read once in the constructor; onBindViewHolder combines them to choose
     * between the rating container and the RatingBar.
     */
    private Boolean mDisplayNewRatings = true;
    private boolean mDisplayRatings = true;

    @Override
    public void onComplete(RippleView rippleView) {
        if (mRecentsClickListener != null)
            mRecentsClickListener.onRetryButton();
    }

    /**
     * Drops the listener and tracker references so the adapter no longer reaches the fragment
     * after it is destroyed; later ripple completions then do nothing.
     */
    public void onFragmentDestroy() {
        if (mRecentsClickListener != null) {
            mRecentsClickListener = null;
        }

        if (mTracker != null) {
            mTracker = null;
        }
    }

    /**
     * The currency code and the derived symbol are fixed for the adapter's lifetime, and the
     * remote config flags are read here once.
     */
    public RecentsAdapter(Context context, List<Design> productListing, RecentsClickListener recentsClickListener, String currencyCode,
                          String productsCurrencyLocale, String productsCurrencyCountry) {
        this.mProductListing = productListing;
        this.mRecentsClickListener = recentsClickListener;
        this.strCurrencyCode = currencyCode;
        this.mContext = context;
        strSymbol = Utils.getCurrencySymbol(currencyCode, productsCurrencyCountry, productsCurrencyLocale);
        mAnimationSet = new AnimationSet(false);

        // This cast requires the listener to be a RecentProductFragment attached to an activity;
        // otherwise it throws a ClassCastException or a NullPointerException.
        Synera application = (Synera) ((RecentProductFragment) mRecentsClickListener).getActivity().getApplication();

        mProduct = new Product();


        // fetch runs asynchronously, so the two getBoolean reads below see only the values already
        // active. A newly fetched config is activated in the callback and reaches these flags only
        // when a later adapter is constructed, while getImageUrl reads its key on every bind.
        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();
        mFirebaseRemoteConfig.fetch(new SharedPreferencesManager(Synera.getAppContext()).getFirebaseRemoteConfigCacheExpiry()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    mFirebaseRemoteConfig.activateFetched();
                }
            }
        });
        this.mDisplayRatings = mFirebaseRemoteConfig.getBoolean(Utils.getFirebaseRemoteConfigKey("display_ratings"));
        this.mDisplayNewRatings = mFirebaseRemoteConfig.getBoolean(Utils.getFirebaseRemoteConfigKey("display_new_rating"));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // viewType comes from getItemViewType; any value other than Footer falls through to a
        // product card.
        switch (viewType) {
            case VIEW_TYPES.Footer:
                // The no-internet layout starts hidden, so the footer first shows only the
                // progress wheel.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);
                mNoInternetBottom = (LinearLayout) view.findViewById(R.id.noInternetLL);
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
                mProgressWheelBottom = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
                //below we have used ripple retry button that is in include no internet progress view holder.
                retryButtonRippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
                retryButtonRippleView.setOnRippleCompleteListener(this);

                // The cast assumes the RecyclerView uses a StaggeredGridLayoutManager; full span
                // makes the footer stretch across every column instead of filling one cell.
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                params.setFullSpan(true);
                view.setLayoutParams(params);
                viewHolder = new ProgressViewHolder(view);
                break;
            case VIEW_TYPES.Normal:
            default:
                View normalView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_item_search_result, parent, false);
                viewHolder = new ProductViewHolder(normalView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Footer branch: the cached progress fields are pointed at this holder's views, so later
        // showProgress and hideProgress calls act on the footer that is currently bound.
        if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            mProgressWheelBottomLL = progressViewHolder.progressWheelBottomLL;
            mProgressWheelBottom = progressViewHolder.progressWheelBottom;
            //below code used to make footer view to full span in staggered grid layout
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            params.setFullSpan(true);
            holder.itemView.setLayoutParams(params);
            //-------end of it

            MaterialProgressDrawable materialProgressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            // A new progress drawable is built on each bind of the footer.
            mProgressWheelBottom.setImageDrawable(materialProgressDrawable);
            retryButtonRippleView = progressViewHolder.retryButtonRippleView;

        } else if (holder instanceof ProductViewHolder) {
            // Guards against a product holder bound at a position past the list, which then keeps
            // its old content.
            if (position <= mProductListing.size() - 1) {
                Design design = mProductListing.get(position);
                // getReadyToShip is a Boolean, so null counts as not ready-to-ship; ready-to-ship
                // cards swap the rating container for the logo.
                if (design.getReadyToShip() != null && design.getReadyToShip()) {
                    ((ProductViewHolder) holder).mProductRatingContainer.setVisibility(View.GONE);
                    ((ProductViewHolder) holder).mRtsLogoRL.setVisibility(View.VISIBLE);
                } else {
                    ((ProductViewHolder) holder).mRtsLogoRL.setVisibility(View.GONE);
                    ((ProductViewHolder) holder).mProductRatingContainer.setVisibility(View.VISIBLE);
                }

                Float productrating = design.getRating();

                // showRatings fills the text, star and colour even if the container ends up hidden
                // below.
                showRatings(productrating, ((ProductViewHolder) holder), design.getTotalReview());

                // The bar stays hidden for a null or zero rating and whenever display_new_rating
                // is on, since the container is used instead.
                if (design.getRating() == null || design.getRating() == 0 || mDisplayNewRatings) {
                    ((ProductViewHolder) holder).mRatingBar.setVisibility(View.GONE);
                } else {
                    ((ProductViewHolder) holder).mRatingBar.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mRatingBar.setRating(Float.parseFloat(design.getRating().toString()));
                }


                // setDisplayRating can only hide, never show. Net result: the container shows only
                // when the design is not ready-to-ship and both flags are true; the bar shows only
                // for a nonzero rating with display_ratings true and display_new_rating false. For
                // example, with flags true and false, this line hides the container and the bar
                // follows the rating.
                setDisplayRating(mDisplayRatings && mDisplayNewRatings, ((ProductViewHolder) holder).mProductRatingContainer);
                setDisplayRating(mDisplayRatings && !mDisplayNewRatings, ((ProductViewHolder) holder).mRatingBar);

                String imgURL = getImageUrl(position);
                final String productTitle = design.getTitle();
                final String designerTitle = design.getDesigner();
                final Double productCurrentPrice = design.getPrice();
                // productOriginalPrice holds getDiscountPrice and productCurrentPrice holds
                // getPrice; the price block below uses them in that sense.
                final Double productOriginalPrice = design.getDiscountPrice();

                // The offer text shows only for a non-null offer with a non-empty message.
                if (design.getProductOffer() != null && (design.getProductOffer().getMsg() != null && !design.getProductOffer().getMsg().equals(""))) {
                    ((ProductViewHolder) holder).mProductOfferTextView.setText(design.getProductOffer().getMsg());
                    ((ProductViewHolder) holder).mProductOfferTextView.setVisibility(View.VISIBLE);
                } else {
                    ((ProductViewHolder) holder).mProductOfferTextView.setVisibility(View.GONE);
                }

                final Context context;
                // This context is used only to load the certified drawable.
                context = ((ProductViewHolder) holder).mCountDownTimerTextViewCounter.getContext();

                // The certified badge image is set on each bind, so a recycled holder never keeps
                // a stale visibility.
                if (mProductListing.get(position).getSyneraCertified() == true) {
                    ((ProductViewHolder) holder).mSyneraCertifiedImageView.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mSyneraCertifiedImageView.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.synera_certified));
                } else {

                    ((ProductViewHolder) holder).mSyneraCertifiedImageView.setVisibility(View.GONE);

                }


                // Gets a scheme added if needed; when getImageUrl failed, the string passed in is
                // empty.
                Uri imgUri = Uri.parse(Utils.addHttpSchemeIfMissing(imgURL));

                ((ProductViewHolder) holder).blockImageview.setCallingClass(TAG);
                ((ProductViewHolder) holder).blockImageview.setImageURI(imgUri);
                ((ProductViewHolder) holder).mCountDownTimerTextView.setVisibility(View.GONE);
                ((ProductViewHolder) holder).mCountDownTimerTextViewCounter.setVisibility(View.GONE);

                // Impression data is built only for positions past the highest one reached so far.
                // After positions 0 to 5 are bound, mHighestPosition is 5; rebinding 3 while
                // scrolling back skips it, and binding 6 builds it.
                if (position > mHighestPosition) {
                    sendProductImpressionDataToGA(position);
                    mHighestPosition = position;
                }

                // Empty titles clear the text so a recycled card does not keep the previous
                // product's title.
                if (TextUtils.isEmpty(productTitle))
                    ((ProductViewHolder) holder).blockTextView.setText("");
                else
                    ((ProductViewHolder) holder).blockTextView.setText(productTitle);

                // A non-empty designer name is shown as "By " plus the name.
                if (TextUtils.isEmpty(designerTitle))
                    ((ProductViewHolder) holder).blockDesignerTextView.setText("");
                else
                    ((ProductViewHolder) holder).blockDesignerTextView.setText("By " + designerTitle);

                // If either price is null, the main price is blanked and the struck price and
                // discount are hidden.
                if (productCurrentPrice == null || productOriginalPrice == null) {

                    ((ProductViewHolder) holder).txtPrice.setText("");
                    ((ProductViewHolder) holder).txtPriceDiscounted.setVisibility(View.GONE);
                    ((ProductViewHolder) holder).txtDiscount.setVisibility(View.GONE);

                } else {

                    // When the currency code equals the fixed code compared here, the price drops
                    // its fraction through intValue, so 1299.75 shows as "1299"; other codes print
                    // the Double as it is, such as "12.5".
                    if (strCurrencyCode.equalsIgnoreCase("20B9"))
                        ((ProductViewHolder) holder).txtPrice.setText(strSymbol + " " + String.valueOf(productOriginalPrice.intValue()));
                    else
                        ((ProductViewHolder) holder).txtPrice.setText(strSymbol + " " + productOriginalPrice);

                    // The percent is truncated to an int for display, so 33.9 shows as "33% Off".
                    Double productDiscount = design.getDiscountPercent();

                    // Example: getPrice 1500, getDiscountPrice 1200 and a percent of 20.0 give
                    // txtPrice "symbol 1200", txtPriceDiscounted "symbol 1500" with a
                    // strikethrough, and txtDiscount "20% Off". Equal prices hide both extra
                    // views.
                    if (Double.compare(productCurrentPrice.doubleValue(), productOriginalPrice.doubleValue()) != 0 && String.valueOf(productOriginalPrice) != null) {
                        ((ProductViewHolder) holder).txtPriceDiscounted.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) holder).txtDiscount.setVisibility(View.VISIBLE);
                        if (strCurrencyCode.equalsIgnoreCase("20B9")) {
                            ((ProductViewHolder) holder).txtPriceDiscounted.setText(strSymbol + " " + String.valueOf(productCurrentPrice.intValue()));
                            ((ProductViewHolder) holder).txtDiscount.setText(String.valueOf(productDiscount.intValue()) + "% Off");

                        } else {
                            ((ProductViewHolder) holder).txtPriceDiscounted.setText(strSymbol + " " + productCurrentPrice);
                            ((ProductViewHolder) holder).txtDiscount.setText(String.valueOf(productDiscount.intValue()) + "% Off");
                        }
                        ((ProductViewHolder) holder).txtPriceDiscounted.setPaintFlags(((ProductViewHolder) holder).txtPriceDiscounted.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        ((ProductViewHolder) holder).txtPriceDiscounted.setVisibility(View.GONE);
                        ((ProductViewHolder) holder).txtDiscount.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Keeps a view visible only if it was already visible and show is true. For instance, a view
     * left GONE earlier in the bind stays GONE even when show is true.
     */
    private void setDisplayRating(Boolean show, View view) {
        view.setVisibility(view.getVisibility() == View.VISIBLE && show ? View.VISIBLE : View.GONE);
    }

    /**
     * With no reviews or no rating the badge reads "New" in green with no star. Otherwise the
     * rating is rounded to one decimal and the badge background is tinted by band.
     */
    private void showRatings(Float productRating, ProductViewHolder holder, Integer noOfReviews) {
        if (noOfReviews == null || noOfReviews == 0 || productRating == null) {
            holder.mProductRating.setText("New");
            holder.mStarImageView.setVisibility(View.GONE);
            holder.mProductRatingContainer.getBackground().setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.mStarImageView.setVisibility(View.VISIBLE);
            // The "#.#" pattern uses US symbols so the decimal separator is always a dot for
            // Float.valueOf; 3.46 becomes "3.5", which is 3.5f.
            Float productRatings = Float.valueOf(new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US)).format(productRating));
            holder.mProductRating.setText(String.valueOf(productRatings));
            Drawable ratingContaniner = holder.mProductRatingContainer.getBackground();
            // Bands: above 0 up to 2 is red, above 2 up to 3.5 is orange, and above 3.5 up to 5 is
            // green; 3.5 is orange and 3.6 is green. A value of 0 or above 5 matches no band and
            // keeps whatever filter the background already has.
            if (productRatings > 0 && productRatings <= 2) {
                ratingContaniner.setColorFilter(mContext.getResources().getColor(R.color.rating_red), PorterDuff.Mode.SRC_ATOP);
            } else if (productRatings > 2 && productRatings <= 3.5) {
                ratingContaniner.setColorFilter(mContext.getResources().getColor(R.color.rating_orange), PorterDuff.Mode.SRC_ATOP);
            } else if (productRatings > 3.5 && productRatings <= 5) {
                ratingContaniner.setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Fills the shared Product with the design's id, title and custom dimension 3, then adds it as
     * a product and an impression named "Recents Listing" to a new event builder.
     */
    private void sendProductImpressionDataToGA(int position) {
        mProduct.setId(String.valueOf(mProductListing.get(position).getId()))
                .setName(mProductListing.get(position).getTitle())
                .setCustomDimension(3, "Recents Listing");
        mHitBuilder = new HitBuilders.EventBuilder();
        mHitBuilder.addProduct(mProduct);
        mHitBuilder.addImpression(mProduct, "Recents Listing");
    }

    /**
     * The IMAGE_QUALITY_LISTING key is read on each call, without regard to case: large, small and
     * original pick the matching size, while medium or any other value picks getSmallM.
     */
    private String getImageUrl(int position) {
        String imgURL = "";
        try {
            if (mFirebaseRemoteConfig.getString(EventManager.IMAGE_QUALITY_LISTING).equalsIgnoreCase("large")) {
                imgURL = mProductListing.get(position).getSizes().getLarge();
            } else if (mFirebaseRemoteConfig.getString(EventManager.IMAGE_QUALITY_LISTING).equalsIgnoreCase("small")) {
                imgURL = mProductListing.get(position).getSizes().getSmall();
            } else if (mFirebaseRemoteConfig.getString(EventManager.IMAGE_QUALITY_LISTING).equalsIgnoreCase("original")) {
                imgURL = mProductListing.get(position).getSizes().getOriginal();
            } else if (mFirebaseRemoteConfig.getString(EventManager.IMAGE_QUALITY_LISTING).equalsIgnoreCase("medium")) {
                imgURL = mProductListing.get(position).getSizes().getSmallM();
            } else {
                imgURL = mProductListing.get(position).getSizes().getSmallM();
            }
        } catch (Exception e) {
            // Any exception, for example from a null sizes object, is logged with the design
            // serialized by Gson to both crash reporters, and the method then returns the empty
            // string.
            Design product = mProductListing.get(position);
            String productJsonString = new Gson().toJson(product);
            CrashReportManager.logException(1, TAG, productJsonString, e);
            Crashlytics.logException(new Throwable(TAG + " " + "Image url issue" + "\n" + productJsonString + "\n" + e.toString()));
        }
        return imgURL;
    }

    /**
     * Queues a fade-in of the no-internet view and a fade-out of the progress wheel after clearing
     * earlier animations from the set.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }
    }

    /**
     * Reverses hideProgress: a fresh drawable and a fade-in of the wheel, plus a fade-out of the
     * no-internet view only when it is visible.
     */
    public void showProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            MaterialProgressDrawable materialProgressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(materialProgressDrawable);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE)
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
        }
    }

    /**
     * Marks every page as shown so getItemCount no longer counts the footer; the first call
     * refreshes the list so the footer slot disappears, and later calls skip the refresh.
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

    @Override
    public int getItemCount() {
        // With 10 designs this returns 11 until lastPage, so position 10 is the footer; afterwards
        // it returns 10.
        if (!mAllPagesShown)
            return mProductListing.size() + 1;
        else
            return mProductListing.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the list size is the footer, which matches the extra slot from
        // getItemCount.
        if (position >= mProductListing.size())
            return VIEW_TYPES.Footer;
        else
            return VIEW_TYPES.Normal;
    }

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    /**
     * Looks up every product card view once per inflated item; onBindViewHolder then fills these
     * fields for each position.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public TextView blockTextView;
        public WrapContentDraweeView blockImageview;
        public CardView cardView;
        public TextView blockDesignerTextView;
        public TextView txtPrice;
        public TextView txtPriceDiscounted;
        public TextView txtDiscount;
        public TextView mProductRating;
        public TextView mProductOfferTextView;
        public TextView mCountDownTimerTextView;
        public LinearLayout mProductRatingContainer;
        public TextView mCountDownTimerTextViewCounter;
        public ImageView mSyneraCertifiedImageView, mStarImageView;
        public ImageView mRtsLogoPLP;
        public RelativeLayout mRtsLogoRL;

        RatingBar mRatingBar;

        public ProductViewHolder(View itemView) {
            super(itemView);
            mProductOfferTextView = (TextView) itemView.findViewById(R.id.productOfferTextView);
            blockTextView = (TextView) itemView.findViewById(R.id.searchResultTextView);
            blockImageview = (WrapContentDraweeView) itemView.findViewById(R.id.searchResultImageView);
            blockDesignerTextView = (TextView) itemView.findViewById(R.id.searchResultDesignerTextView);
            txtPrice = (TextView) itemView.findViewById(R.id.currentPriceTextView);
            txtPriceDiscounted = (TextView) itemView.findViewById(R.id.originalPriceTextView);
            txtDiscount = (TextView) itemView.findViewById(R.id.discountTextView);
            // The discount label starts hidden, and onBindViewHolder shows it only when the two
            // prices differ.
            txtDiscount.setVisibility(View.GONE);
            cardView = (CardView) itemView.findViewById(R.id.gridCardRelativeLayout);
            mRatingBar = (RatingBar) itemView.findViewById(R.id.product_rating);
            mProductRatingContainer = (LinearLayout) itemView.findViewById(R.id.productRatingContainer);
            mProductRating = (TextView) itemView.findViewById(R.id.productRating);
            mCountDownTimerTextViewCounter = (TextView) itemView.findViewById(R.id.countDownTimerTextViewCounter);
            mCountDownTimerTextView = (TextView) itemView.findViewById(R.id.countDownTimerTextView);
            mSyneraCertifiedImageView = (ImageView) itemView.findViewById(R.id.syneraCertifiedImageView);
            mStarImageView = (ImageView) itemView.findViewById(R.id.starImageView);
            mRtsLogoPLP = (ImageView) itemView.findViewById(R.id.rtsLogoPLP);
            mRtsLogoRL = (RelativeLayout) itemView.findViewById(R.id.rtslogoRL);
            // Card taps report the holder's current position through the adapter's listener;
            // without a card view the item gets no click handler.
            if (cardView != null) {
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mRecentsClickListener.onRecentProductClicked(view, getPosition());
                    }
                });
            }
        }
    }

    /**
     * Implemented by the hosting fragment: card taps pass the tapped view and adapter position,
     * and onRetryButton fires when the footer's retry ripple completes.
     */
    public interface RecentsClickListener {

        void onRecentProductClicked(View view, int position);

        void onRetryButton();

    }

}
