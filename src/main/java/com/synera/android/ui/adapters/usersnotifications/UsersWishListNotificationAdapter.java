/*
 * Shows a paged list of followed users, each row holding the user's avatar, name and counts plus a
 * strip of wishlist product tiles, and a footer row that switches between a loading wheel and a
 * retry panel. The caller supplies the FollowersData list and the callback, calls showProgress or
 * hideProgress to switch the footer, and calls lastPage to drop the footer row. Binding rebuilds a
 * row's product tiles on every bind. Taps log analytics through EventManager and then open the
 * product, wishlist or profile screen. Footer retry taps reach the adapter's own onComplete and
 * are forwarded to the callback.
 */
package com.synera.android.ui.adapters.usersnotifications;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.Wishlist.Design;
import com.synera.android.models.Wishlist.FollowersData;
import com.synera.android.models.followings.User;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.UsersProfileActivity;
import com.synera.android.ui.activities.WishlistActivity;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.HashMap;
import java.util.List;

/**
 * The adapter is the ripple listener for the footer's retry button, so onComplete below is reached
 * from that button.
 */
public class UsersWishListNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {
    private final static String TAG = UsersWishListNotificationAdapter.class.getSimpleName();
    private List<FollowersData> mFollowersList;
    private onFollowerListItemClicked mOnFollowerListItemClicked;
    /**
     * Footer views are kept in fields rather than read from the holder. They point at the most
     * recently created footer and stay null until one is created, which is why the progress
     * methods check for null first.
     */
    private RippleView retryButtonRippleView;
    private MaterialProgressBar mProgressWheelBottom;
    private LinearLayout mNoInternetBottom;
    private LinearLayout mProgressWheelBottomLL;
    /**
     * One AnimationSet, built in the constructor, is shared by showProgress, hideProgress and
     * lastPage. Each of them resets it before adding fade animations.
     */
    private AnimationSet mAnimationSet;
    /**
     * Set by lastPage and never cleared in this class; while it is false, getItemCount adds one
     * extra row for the footer.
     */
    private boolean mAllPagesShown = false;
    /**
     * Lets lastPage call notifyDataSetChanged only on its first call.
     */
    private boolean mLastPageNotified = false;
    /**
     * View-type codes from getItemViewType: positions at or past the end of the list are the
     * footer, the rest are follower rows.
     */
    private static final int FOOTER_VIEW = 1;
    private static final int ITEM_VIEW = 2;
    private Context mContext;
    /**
     * Scratch references for the product tile being filled in the bind loop. Each iteration
     * overwrites them, so they carry no state between tiles or rows.
     */
    private TextView blockTextView, blockDesignerTextView, txtPrice, txtPriceDiscounted, txtDiscount;
    private WrapContentDraweeView blockImageview;
    private RatingBar mRatingBar;
    private RippleView rippleView;
    /**
     * strCurrencyCode holds the design's hex code as received; strSymbol holds the character built
     * from it, or the fallback text symbol.
     */
    private String strCurrencyCode, strSymbol;

    /**
     * The context inflates product tiles and starts the product, wishlist and profile activities.
     * The list is kept by reference, so the caller's changes appear after a notify call.
     */
    public UsersWishListNotificationAdapter(Context mContext, onFollowerListItemClicked mOnFollowerListItemClicked, List<FollowersData> mFollowersList) {
        this.mContext = mContext;
        this.mOnFollowerListItemClicked = mOnFollowerListItemClicked;
        this.mFollowersList = mFollowersList;
        // Passing false means child animations keep their own interpolators instead of sharing the
        // set's.
        this.mAnimationSet = new AnimationSet(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        switch (viewType) {
            case FOOTER_VIEW:
                // The footer layout holds both the retry panel and the progress wheel; the retry
                // panel starts hidden.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);
                mNoInternetBottom = (LinearLayout) v.findViewById(R.id.noInternetLL);
                // The copied params get 15-pixel margins on every side and are applied to both
                // panels, so the wheel and the retry panel sit with the same spacing.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mNoInternetBottom.getLayoutParams());
                layoutParams.setMargins(15, 15, 15, 15);
                mNoInternetBottom.setLayoutParams(layoutParams);
                mNoInternetBottom.setVisibility(View.GONE);

                mProgressWheelBottomLL = (LinearLayout) v.findViewById(R.id.progressWheelLL);
                mProgressWheelBottomLL.setLayoutParams(layoutParams);
                mProgressWheelBottom = (MaterialProgressBar) v.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);

                retryButtonRippleView = (RippleView) v.findViewById(R.id.retry_button_ripple_container);
                // Retry taps are delivered to this adapter's onComplete.
                retryButtonRippleView.setOnRippleCompleteListener(this);
                viewHolder = new ProgressViewHolder(v);
                break;
            case ITEM_VIEW:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_follower_wishlist, parent, false);
                viewHolder = new FollowersWishListHolder(v);
                break;
            default:
                // The adapter's getItemViewType returns only the two codes above, so this branch
                // runs only for some other view type.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_search_result, parent, false);
                viewHolder = new ProgressViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof FollowersWishListHolder) {
            // Skips binding when the position lies past the list's end, e.g. position 10 with 10
            // followers.
            if (position <= mFollowersList.size() - 1) {
                final FollowersWishListHolder followersWishListHolder = (FollowersWishListHolder) holder;
                User usersDetails = mFollowersList.get(position).getUser();
                Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(usersDetails.getImage()));
                followersWishListHolder.userImageView.getHierarchy().setRoundingParams(FrescoUtils.getRoundingParams());
                followersWishListHolder.userImageView.setController(FrescoUtils.getDraweeController(followersWishListHolder.userImageView, uri, TAG));
                followersWishListHolder.userNameTextView.setText(usersDetails.getName());
                // The labels stay singular whatever the number, e.g. a count of 3 shows "3
                // Follower".
                followersWishListHolder.userFollowerCountTextView.setText(usersDetails.getTotalFollowers() + " Follower");
                followersWishListHolder.userFollowingCountTextView.setText(usersDetails.getTotalUsers() + " Following");


                final List<Design> designs = mFollowersList.get(position).getDesigns();
                // Recycled holders still carry the previous row's tiles, so the strip is cleared
                // first; without this, tiles would pile up.
                followersWishListHolder.productsListLL.removeAllViews();
                // Up to five products are shown, followed by a "more" tile
                for (int i = 0; i < designs.size(); i++) {
                    // With 8 designs, indexes 0 to 4 become product tiles, index 5 adds the more
                    // tile and index 6 breaks. With exactly 5 designs there is no more tile; with
                    // 6, the more tile appears even though only one product is hidden.
                    if (i < 5) {
                        // containerRL serves only to generate layout params; the tile is attached
                        // to productsListLL further down.
                        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_users_fav_products, followersWishListHolder.containerRL, false);
                        blockTextView = (TextView) itemView.findViewById(R.id.searchResultTextView);
                        blockImageview = (WrapContentDraweeView) itemView.findViewById(R.id.searchResultImageView);
                        blockDesignerTextView = (TextView) itemView.findViewById(R.id.searchResultDesignerTextView);
                        txtPrice = (TextView) itemView.findViewById(R.id.currentPriceTextView);
                        txtPriceDiscounted = (TextView) itemView.findViewById(R.id.originalPriceTextView);
                        txtDiscount = (TextView) itemView.findViewById(R.id.discountTextView);
                        rippleView = (RippleView) itemView.findViewById(R.id.rippleView);
                        mRatingBar = (RatingBar) itemView.findViewById(R.id.product_rating);
                        final Design designDetails = designs.get(i);
                        strCurrencyCode = designDetails.getHexSymbol();
                        try {
                            // Parses the hex code in base 16 and builds a character from it, e.g.
                            // "41" gives 65 and "A"; the char cast keeps only the low 16 bits. A
                            // null or non-hex code throws NumberFormatException and goes to the
                            // catch.
                            int x = (char) Integer.parseInt(strCurrencyCode, 16);
                            char[] chars = Character.toChars(x);
                            strSymbol = String.valueOf(chars);
                        } catch (Exception e) {
                            // On failure the error goes to both crash reporters. The symbol then
                            // falls back to the design's text symbol, or to getSymbol when that is
                            // null or empty.
                            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
                            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
                            String cSymbol = designDetails.getStrCurrencySymbol();
                            if (cSymbol != null && !TextUtils.isEmpty(cSymbol)) {
                                strSymbol = cSymbol;
                            } else {
                                strSymbol = designDetails.getSymbol();
                            }
                        }

                        if (designDetails.getRating() != null) {
                            mRatingBar.setVisibility(View.VISIBLE);
                            // The rating goes through its string form to a float; the bar is
                            // hidden when there is no rating.
                            mRatingBar.setRating(Float.parseFloat(designDetails.getRating().toString()));
                        } else {
                            mRatingBar.setVisibility(View.GONE);
                        }
                        // getImageUrl returns an empty string when the design's sizes cannot be
                        // read.
                        String imageUrl = getImageUrl(designDetails);
                        String designTitle = designDetails.getTitle();
                        String designerName = designDetails.getDesigner();
                        Double designPrice = designDetails.getPrice();
                        Double discountedPrice = designDetails.getDiscountPrice();
                        Uri productImageUri = Uri.parse(Utils.addHttpSchemeIfMissing(imageUrl));
                        blockImageview.setCallingClass(TAG);
                        blockImageview.setImageURI(productImageUri);
                        if (TextUtils.isEmpty(designTitle)) {
                            blockTextView.setText("");
                        } else {
                            blockTextView.setText(designTitle);
                        }
                        if (TextUtils.isEmpty(designerName)) {
                            blockDesignerTextView.setText("");
                        } else {
                            blockDesignerTextView.setText("By " + designerName);
                        }
                        // If either price is missing, the price text is blanked and the
                        // original-price and discount views keep their inflated state.
                        if (designPrice == null || discountedPrice == null) {
                            txtPrice.setText("");
                        } else {
                            // For code 20B9, intValue truncates the price, so 999.99 shows as
                            // "999"; any other code prints the Double as it is, e.g. "999.0".
                            if ("20B9".equalsIgnoreCase(strCurrencyCode)) {
                                txtPrice.setText(strSymbol + " " + discountedPrice.intValue());
                            } else {
                                txtPrice.setText(strSymbol + " " + discountedPrice);
                            }

                            Double discountpercent = designDetails.getDiscountPercent();
                            // The original price and percentage appear only when the two prices
                            // differ. For example, 1200.0 against 999.0 shows both with a
                            // strike-through, while 999.0 against 999.0 hides them.
                            if (Double.compare(designPrice, discountedPrice) != 0 && String.valueOf(discountedPrice) != null) {
                                txtPriceDiscounted.setVisibility(View.VISIBLE);
                                txtDiscount.setVisibility(View.VISIBLE);
                                if ("20B9".equalsIgnoreCase(strCurrencyCode)) {
                                    txtPriceDiscounted.setText(strSymbol + " " + designPrice.intValue());
                                    txtDiscount.setText(discountpercent.intValue() + "% Off");
                                } else {
                                    txtPriceDiscounted.setText(strSymbol + " " + designPrice);
                                    txtDiscount.setText(discountpercent + "% Off");
                                }

                                // This adds strike-through to the paint flags already set.
                                txtPriceDiscounted.setPaintFlags(txtPriceDiscounted.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            } else {
                                txtPriceDiscounted.setVisibility(View.GONE);
                                txtDiscount.setVisibility(View.GONE);
                            }
                        }
                        // designDetails is final within each iteration, so each tile's listener
                        // keeps its own design, not the shared scratch fields.
                        followersWishListHolder.productsListLL.addView(itemView);
                        // On tap, the analytics events are logged first, then
                        // ProductDetailActivity opens with the id, the title and a fixed listing
                        // type.
                        rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                            @Override
                            public void onComplete(RippleView rippleView) {
                                Bundle bundle = new Bundle();
                                bundle.putString("productId", designDetails.getId().toString());
                                bundle.putString("productTitle", designDetails.getTitle());
                                bundle.putString("listingType", "Users Notification Product Clicked");
                                tagSearchProductClickEvent(designDetails);
                                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }
                        });
                    } else if (i == 5) {
                        // The more tile opens WishlistActivity for this row's user, passing the id
                        // and name; no analytics event is logged for this tap.
                        View moreProductView = LayoutInflater.from(mContext).inflate(R.layout.item_list_more_products, followersWishListHolder.productsListLL, false);
                        RippleView moreRippleView = (RippleView) moreProductView.findViewById(R.id.moreRippleView);
                        moreRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                            @Override
                            public void onComplete(RippleView rippleView) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("userId", usersDetails.getId());
                                bundle.putString("userName", usersDetails.getName());
                                Intent intent = new Intent(mContext, WishlistActivity.class);
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }
                        });
                        followersWishListHolder.productsListLL.addView(moreProductView);
                    } else {
                        break;
                    }
                }

                // A tap on the profile area logs an event, then opens UsersProfileActivity with
                // the user's counts, image and following flag. The intent takes the ripple view's
                // context, but mContext starts it.
                followersWishListHolder.usersProfileRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        tagEventForUserClicked(usersDetails);
                        Bundle bundle = new Bundle();
                        bundle.putString("userName", usersDetails.getName());
                        bundle.putInt("followerCount", usersDetails.getTotalFollowers());
                        bundle.putInt("followingCount", usersDetails.getTotalUsers());
                        bundle.putInt("designersCount", usersDetails.getTotalDesigners());
                        bundle.putString("image_url", usersDetails.getImage());
                        bundle.putBoolean("isFollowing", usersDetails.getFollowing());
                        bundle.putInt("id", usersDetails.getId());
                        Intent intent = new Intent(rippleView.getContext(), UsersProfileActivity.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Merges the signed-in user's name and counts from SharedPreferencesManager with the tapped
     * user's id, name and counts. Every value is a string; numbers are converted by appending "".
     */
    private void tagEventForUserClicked(User user) {
        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(mContext);
        HashMap<String, String> props = new HashMap<>();
        props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        props.put("User Name", preferencesManager.getUserName());
        props.put("User Follower Count", String.valueOf(preferencesManager.getFollowersCount()));
        props.put("User Following Count", String.valueOf(preferencesManager.getFollowingCount()));
        props.put("Following's Name", user.getName());
        props.put("Following's Id", user.getId() + "");
        props.put("Following's Follower Count", user.getTotalFollowers() + "");
        props.put("Following's Following Count", user.getTotalUsers() + "");
        props.put("Following Deisigner Count", user.getTotalDesigners() + "");
        EventManager.tagEvent("Following Notification Wishlist User Clicked", props);
    }

    /**
     * Builds the props for a more-products tap; unlike the user-click event, it leaves out the
     * signed-in user's own counts.
     */
    private void tagEventForMoreWishlistClicked(User user) {
        HashMap<String, String> props = new HashMap<>();
        props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        props.put("Following's Name", user.getName());
        props.put("Following's Followers", String.valueOf(user.getTotalFollowers()));
        props.put("Following's Following", String.valueOf(user.getTotalUsers()));
        props.put("Following's Designers", String.valueOf(user.getTotalDesigners()));
        EventManager.tagEvent("Following Notification Wishlist More Cliked", props);
    }

    /**
     * Recomputes the currency symbol as binding does, with a last fallback to an empty string, so
     * the concat calls below never run on null.
     */
    private void tagSearchProductClickEvent(Design designDetails) {
        String cSymbol;
        try {
            int x = (char) Integer.parseInt(designDetails.getHexSymbol(), 16);
            char[] chars = Character.toChars(x);
            cSymbol = String.valueOf(chars);
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            Crashlytics.logException(new Throwable(TAG + " Currency symbol issue\n" + e.toString()));
            cSymbol = designDetails.getStrCurrencySymbol();
            if (cSymbol == null || TextUtils.isEmpty(cSymbol)) {
                cSymbol = designDetails.getSymbol();
            }
            if (cSymbol == null) {
                cSymbol = "";
            }

        }
        HashMap<String, String> props = new HashMap<>();
        props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        props.put("Product Id", designDetails.getId().toString());
        props.put("Product Title", designDetails.getTitle());
        // The symbol goes before the price with no space, and String.valueOf writes "null" for a
        // missing price; e.g. symbol "A" with 999.0 gives "A999.0".
        props.put("Product Price", cSymbol.concat(String.valueOf(designDetails.getPrice())));
        props.put("Product Discount Price", cSymbol.concat(String.valueOf(designDetails.getDiscountPrice())));
        props.put("Product Designer", designDetails.getDesigner());
        props.put("Product Category", designDetails.getCategoryName());
        EventManager.tagEvent("Following Notification Wishlist Product Clicked", props);

        // The second event repeats the product props plus a Source tag and is logged under the
        // general name "All Product Clicked".
        HashMap<String, String> props2 = new HashMap<>();
        props2.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        props2.put("Product Id", designDetails.getId().toString());
        props2.put("Product Title", designDetails.getTitle());
        props2.put("Product Price", cSymbol.concat(String.valueOf(designDetails.getPrice())));
        props2.put("Product Discount Price", cSymbol.concat(String.valueOf(designDetails.getDiscountPrice())));
        props2.put("Product Designer", designDetails.getDesigner());
        props2.put("Product Category", designDetails.getCategoryName());
        props2.put("Source", "Follower Wishlist Notification Product");

        EventManager.tagEvent("All Product Clicked", props2);
        // Any failure reading the large image size, or inside setMostLikelyProduct, is logged and
        // swallowed, so the tap still goes on to open the product screen.
        try {
            EventManager.setMostLikelyProduct(props2, designDetails.getSizes().getLarge());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
    }

    /**
     * Switches the footer to the retry panel: makes the panel visible and adds a fade-out for the
     * wheel and a fade-in for the panel. Does nothing until a footer has been created.
     */
    public void hideProgress() {
        if (null != mProgressWheelBottomLL && null != mNoInternetBottom) {
            mAnimationSet.reset();
            mNoInternetBottom.setVisibility(View.VISIBLE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
        }
    }

    /**
     * Switches the footer to loading: gives the wheel a fresh MaterialProgressDrawable, adds its
     * fade-in, and fades out the retry panel only when it is visible.
     */
    public void showProgress() {
        if (null != mProgressWheelBottomLL && null != mNoInternetBottom) {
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
     * Ends paging: getItemCount stops counting the footer row. notifyDataSetChanged runs only on
     * the first call, so repeated calls don't refresh the whole list again. Footer views are then
     * faded out if they exist.
     */
    public void lastPage() {
        mAllPagesShown = true;
        if (!mLastPageNotified) {
            notifyDataSetChanged();
            mLastPageNotified = true;
        }
        if (null != mProgressWheelBottomLL && null != mNoInternetBottom) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }
        }
    }

    /**
     * Reads the design's small-medium image URL. On any exception, such as missing sizes, the
     * design is serialized with Gson for the crash report and an empty string is returned.
     */
    private String getImageUrl(Design design) {
        String smallUrl;
        try {
            smallUrl = design.getSizes().getSmallM();
        } catch (Exception exception) {
            String json = new Gson().toJson(design);
            CrashReportManager.logException(1, TAG, json, exception);
            Crashlytics.logException(new Throwable(TAG + " Image url issue\n" + json + "\n" + exception.toString()));
            smallUrl = "";
        }
        return smallUrl;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The footer retry button is the only ripple view given this adapter as its listener.
        mOnFollowerListItemClicked.onRetryButtonClicked();
    }

    /**
     * Callback supplied by the list's owner; this class invokes only onRetryButtonClicked.
     */
    public interface onFollowerListItemClicked {
        void onWishListItmesClicked(int pos);

        void onWishListMoreButtonClicked(int pos);

        void onRetryButtonClicked();
    }

    /**
     * Holds the views of one follower row. productsListLL receives the tiles built during binding,
     * and containerRL supplies layout params for them.
     */
    public class FollowersWishListHolder extends RecyclerView.ViewHolder {
        TextView userNameTextView, userFollowerCountTextView, userFollowingCountTextView;
        SimpleDraweeView userImageView;
        LinearLayout productsListLL;
        RelativeLayout containerRL;
        RippleView usersProfileRippleView;

        public FollowersWishListHolder(View itemView) {
            super(itemView);
            userImageView = (SimpleDraweeView) itemView.findViewById(R.id.user_image);
            userNameTextView = (TextView) itemView.findViewById(R.id.userNameTextView);
            userFollowerCountTextView = (TextView) itemView.findViewById(R.id.followersCountTextView);
            userFollowingCountTextView = (TextView) itemView.findViewById(R.id.followingCountTextView);
            productsListLL = (LinearLayout) itemView.findViewById(R.id.productsListLL);
            containerRL = (RelativeLayout) itemView.findViewById(R.id.dataContainerRL);
            usersProfileRippleView = (RippleView) itemView.findViewById(R.id.rippleView);
        }
    }

    @Override
    public int getItemCount() {
        // E.g. 10 followers give 11 rows while paging, with the footer at position 10; after
        // lastPage there are 10.
        return mAllPagesShown ? mFollowersList.size() : (mFollowersList.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the list size map to the footer, so the footer is always the last
        // index while it is counted.
        return position >= mFollowersList.size() ? FOOTER_VIEW : ITEM_VIEW;
    }

    /**
     * Footer holder. Binding does nothing with it; the adapter drives the footer through its own
     * fields instead. The constructor looks up views by the footer layout's ids.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public MaterialProgressBar progressWheelBottom;
        public LinearLayout progressWheelBottomLL;
        public RippleView retryButtonRippleView;

        public ProgressViewHolder(View v) {
            super(v);
            progressWheelBottomLL = (LinearLayout) v.findViewById(R.id.progressWheelLL);
            progressWheelBottom = (MaterialProgressBar) v.findViewById(R.id.progressWheel);
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
            retryButtonRippleView = (RippleView) v.findViewById(R.id.retry_button_ripple_container);
        }
    }

}
