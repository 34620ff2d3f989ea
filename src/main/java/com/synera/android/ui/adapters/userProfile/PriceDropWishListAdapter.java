/*
 * Binds a list of PushWishList items into wishlist grid cards for a price-drop, quantity-drop or
 * other wishlist screen, chosen by the type string passed at construction. The constructor works
 * out the currency symbol once. onBindViewHolder then fills each card's image, rating, stock or
 * savings text, prices and heart position, and wires the heart to animateButton. animateButton
 * fades the heart's red tint in or out and bounces it, and when the bounce ends it reports the row
 * to the listener as a delete. A finished ripple on the card reports a plain product click. Any
 * exception while binding a row is caught and logged.
 */
package com.synera.android.ui.adapters.userProfile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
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

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.Wishlist.PushWishList;
import com.synera.android.ui.fragments.PriceDropWishListFragment;
import com.synera.android.ui.widgets.WrapContentDraweeView;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

public class PriceDropWishListAdapter extends RecyclerView.Adapter<PriceDropWishListAdapter.ProductViewHolder> {
    private static final String TAG = PriceDropWishListAdapter.class.getSimpleName();

    private final Product mProduct;
    /**
     * Rows are read from this list by position, and getItemCount is its size, so the list must not
     * be null.
     */
    private List<PushWishList> mProductListing;
    /**
     * The listener passed to this adapter. Clicks on this adapter's rows are reported to it.
     */
    private WishlistAdapter.WishlistProductClickListener mProductClickListener;
    private String mCurrencyCode;
    /**
     * Worked out once in the constructor and put before every price and savings amount shown.
     */
    private String mCurrencySymbol;
    private final AnimationSet mAnimationSet;
    /**
     * Picks the display mode: "Quantity_Dropped_Wishlist" shows the stock line,
     * "Price_Dropped_Wishlist" shows the savings line, and any other value shows a struck-through
     * original price with a percent badge. It must not be null, or binding throws and is caught.
     */
    private String mType;

    /**
     * currencyCode is kept for the whole-number check during binding, and together with
     * currencyCountry and locale it is turned into the symbol here.
     */
    public PriceDropWishListAdapter(List<PushWishList> productListing, String currencyCode, WishlistAdapter.WishlistProductClickListener productClickListener, String type, String locale, String currencyCountry) {
        mProductListing = productListing;
        mCurrencyCode = currencyCode;
        mCurrencySymbol = Utils.getCurrencySymbol(mCurrencyCode,currencyCountry,locale);
        mProductClickListener = productClickListener;
        mAnimationSet = new AnimationSet(false);
        // The listener must be a PriceDropWishListFragment attached to an activity. Any other
        // listener type throws ClassCastException here, and a detached fragment's null activity
        // throws NullPointerException.
        Synera application = (Synera) ((PriceDropWishListFragment) mProductClickListener).getActivity().getApplication();
        mProduct = new Product();
        this.mType = type;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        // attachToRoot is false because RecyclerView adds the row view itself. The parent is still
        // passed so the layout's own params are kept.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_wishlist_result, parent, false);
        return new ProductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ProductViewHolder holder, final int position) {
        try {

            // Skips binding for a position past the end of the list, leaving that holder as it
            // was.
            if (position <= mProductListing.size() - 1) {
                PushWishList currentItem = mProductListing.get(position);
                String imageUrl = Utils.addHttpSchemeIfMissing(getImageUrl(position));
                String title = currentItem.getTitle();
                String designer = currentItem.getDesigner();
                // A null or non-numeric discount price throws here. The outer catch logs it, and
                // the row keeps whatever a recycled holder last showed.
                Double discountedPrice = Double.parseDouble(currentItem.getDiscountPrice());
                Double originalPrice = 0.0;
                int mStock = currentItem.getStock();
                if(currentItem.getPrice() != null)
                    originalPrice = currentItem.getPrice();
                // getImageUrl returns an empty string on failure, so the Uri may be empty and the
                // drawee simply has nothing to load.
                final Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(imageUrl));

                /*Do not remove setCallingClass*/
                holder.blockImageview.setCallingClass(TAG);
                holder.blockImageview.setImageURI(uri);

                /*-------------------------RATINGS----------------------*/
                holder.mCountDownTimerTextView.setVisibility(View.GONE);
                // The countdown views are never used on this screen, so they are hidden on every
                // bind.
                holder.mCountDownTimerTextViewCounter.setVisibility(View.GONE);
                // A missing rating or a rating of exactly 0 hides the bar, so unrated items show
                // no empty stars.
                if (currentItem.getRating() == null || currentItem.getRating().floatValue() == 0.0F) {
                    holder.ratingBar.setVisibility(View.GONE);
                } else {
                    holder.ratingBar.setVisibility(View.VISIBLE);
                    holder.ratingBar.setRating(Float.parseFloat(currentItem.getRating().toString()));
                }

                /*-- Quantity Left always visible --*/
                if(mType.equals("Quantity_Dropped_Wishlist")) {
                    if (mStock > 0) {
                        holder.itemsLefttextView.setVisibility(View.VISIBLE);
                        // For example, stock 1 gives "Only 1 item left" and stock 3 gives "Only 3
                        // items left". Zero or a negative stock falls to the red out-of-stock
                        // text.
                        String text = (mStock == 1) ? "Only " + mStock + " item left" : "Only " + mStock + " items left";
                        // Restores the colours saved when the holder was created. A recycled
                        // holder may still have the red from an out-of-stock row.
                        holder.itemsLefttextView.setTextColor(holder.itemsLeftDefaultColors);
                        holder.itemsLefttextView.setText(text);
                    } else {
                        holder.itemsLefttextView.setVisibility(View.VISIBLE);
                        holder.itemsLefttextView.setTextColor(Color.RED);
                        holder.itemsLefttextView.setText("Out Of Stock");
                    }
                }
                /*-- Quantity Left always visible --*/

                /*------- Region to set text for title, designer, price and discount-------*/
                if (TextUtils.isEmpty(title) == false) {
                    // Empty text is set explicitly so a recycled holder never keeps the previous
                    // item's title. The designer line below works the same way.
                    holder.blockTextView.setText(title);
                } else {
                    holder.blockTextView.setText("");
                }

                if (TextUtils.isEmpty(designer) == false) {
                    holder.blockDesignerTextView.setText("By " + designer);
                } else {
                    holder.blockDesignerTextView.setText("");
                }

                if (TextUtils.isEmpty(discountedPrice.toString()) == false) {
                    // For this currency code, compared ignoring case, the price is cut to a whole
                    // number with intValue. 1299.75 shows as "symbol 1299". Other codes print the
                    // Double as is, so 1299.0 shows as "symbol 1299.0".
                    if (mCurrencyCode.equalsIgnoreCase("20B9")) {
                        holder.txtPrice.setText(mCurrencySymbol + " " + String.valueOf(discountedPrice.intValue()));
                    } else {
                        holder.txtPrice.setText(mCurrencySymbol + " " + discountedPrice);
                    }
                    //display discount,original price
                    Double discountPercentage = currentItem.getDiscountPercent();
                    //comparing doubles directly is not an accurate way, so used Double.compare
                    if (Double.compare(discountedPrice, originalPrice) != 0 && !TextUtils.isEmpty(String.valueOf(originalPrice))) {
                        holder.txtDiscount.setVisibility(View.VISIBLE);
                        holder.txtPriceDiscounted.setVisibility(View.VISIBLE);
                        // In price-drop mode the struck price comes from getActualPrice and the
                        // savings sentence replaces the stock line. Both are hidden when there is
                        // no reduced amount.
                        if(mType.equals("Price_Dropped_Wishlist")) {

                            if(currentItem.getReducedAmount() != null) {
                                Double actualPrice = Double.parseDouble(currentItem.getActualPrice());
                                holder.txtPriceDiscounted.setVisibility(View.VISIBLE);

                                holder.itemsLefttextView.setVisibility(View.VISIBLE);
                                // With symbol "$" and reduced amount 50 this reads "You save $50
                                // on this item". No space is placed after the symbol here, unlike
                                // the price texts.
                                String text = "You save " + mCurrencySymbol + currentItem.getReducedAmount() + " on this item";
                                holder.itemsLefttextView.setText(text);

                                if (mCurrencyCode.equalsIgnoreCase("20B9")) {
                                    holder.txtPriceDiscounted.setText(mCurrencySymbol + " " + String.valueOf(actualPrice.intValue()));
                                } else {
                                    holder.txtPriceDiscounted.setText(mCurrencySymbol + " " + actualPrice);
                                }
                                // The strike-through flag is OR-ed onto the existing paint flags.
                                // This adapter never clears it, so a recycled holder keeps it once
                                // it is set.
                                holder.txtPriceDiscounted.setPaintFlags(holder.txtPriceDiscounted.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            } else {
                                holder.txtPriceDiscounted.setVisibility(View.GONE);
                                holder.itemsLefttextView.setVisibility(View.GONE);
                            }
                            // Price-drop cards never show the percent badge, even when a discount
                            // percent is present.
                            holder.txtDiscount.setVisibility(View.GONE);

                        } else {
                            // Other modes strike through the original price and show the percent
                            // badge only for a non-zero percent. For example, 25.0 gives "25.0%
                            // Off".
                            holder.txtPriceDiscounted.setVisibility(View.VISIBLE);

                            holder.itemsLefttextView.setVisibility(View.VISIBLE);

                            if (mCurrencyCode.equalsIgnoreCase("20B9")) {
                                holder.txtPriceDiscounted.setText(mCurrencySymbol + " " + String.valueOf(originalPrice.intValue()));
                            } else {
                                holder.txtPriceDiscounted.setText(mCurrencySymbol + " " + originalPrice);
                            }
                            holder.txtPriceDiscounted.setPaintFlags(holder.txtPriceDiscounted.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            if (currentItem.getDiscountPercent() != null && currentItem.getDiscountPercent() != 0.0) {
                                holder.txtDiscount.setText(discountPercentage + "% Off");
                            } else {
                                holder.txtDiscount.setVisibility(View.GONE);
                            }
                        }

                        // The heart sits below the ripple view, aligned right, with a negative top
                        // margin that lifts it back over the card. Each later setMargins call
                        // replaces the earlier one, so the last matching rule wins.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        if(currentItem.getDiscountPercent() != null && currentItem.getDiscountPercent() != 0.0) {
                            // -45dp with a discount badge and -55dp without one. A non-zero rating
                            // then replaces either with -50dp.
                            layoutParams.setMargins(0, DensityUtils.getPxFromDp(-45), DensityUtils.getPxFromDp(3), 0);
                        } else {
                            layoutParams.setMargins(0, DensityUtils.getPxFromDp(-55), DensityUtils.getPxFromDp(3), 0);
                        }

                        if (currentItem.getRating() != null && currentItem.getRating().floatValue() != 0.0F) {
                            layoutParams.setMargins(0, DensityUtils.getPxFromDp(-50), DensityUtils.getPxFromDp(3), 0);
                        }

                        // The last rule wins. A price-drop card with no reduced amount has no
                        // savings line, so the heart uses -30dp whatever the rating or discount
                        // is.
                        if (currentItem.getReducedAmount() == null && mType.equals("Price_Dropped_Wishlist")) {
                            layoutParams.setMargins(0, DensityUtils.getPxFromDp(-30), DensityUtils.getPxFromDp(3), 0);
                        }

                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.rippleView);
                        holder.imageViewHeart.setLayoutParams(layoutParams);

                    } else {
                        // Equal prices in price-drop mode still show the savings line when a
                        // reduced amount exists. The heart offset is -50dp with a rating and -40dp
                        // without one.
                        if(mType.equals("Price_Dropped_Wishlist")) {
                            if(currentItem.getReducedAmount() != null) {
                                Double actualPrice = Double.parseDouble(currentItem.getActualPrice());
                                holder.txtPriceDiscounted.setVisibility(View.VISIBLE);
                                holder.itemsLefttextView.setVisibility(View.VISIBLE);
                                String text = "You save " + mCurrencySymbol + currentItem.getReducedAmount() + " on this item";
                                holder.itemsLefttextView.setText(text);

                                if (mCurrencyCode.equalsIgnoreCase("20B9")) {
                                    holder.txtPriceDiscounted.setText(mCurrencySymbol + " " + String.valueOf(actualPrice.intValue()));
                                } else {
                                    holder.txtPriceDiscounted.setText(mCurrencySymbol + " " + actualPrice);
                                }
                                holder.txtPriceDiscounted.setPaintFlags(holder.txtPriceDiscounted.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            } else {
                                holder.txtPriceDiscounted.setVisibility(View.GONE);
                                holder.itemsLefttextView.setVisibility(View.GONE);
                            }
                            holder.txtDiscount.setVisibility(View.GONE);

                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            if(currentItem.getRating() != null && currentItem.getRating().floatValue() != 0.0F) {
                                layoutParams.setMargins(0, DensityUtils.getPxFromDp(-50), DensityUtils.getPxFromDp(3), 0);
                            } else {
                                layoutParams.setMargins(0, DensityUtils.getPxFromDp(-40), DensityUtils.getPxFromDp(3), 0);
                            }
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            layoutParams.addRule(RelativeLayout.BELOW, R.id.rippleView);
                            holder.imageViewHeart.setLayoutParams(layoutParams);
                        } else {
                            // Equal prices in the other modes leave nothing to strike through, so
                            // both the badge and the original price are hidden.
                            holder.txtDiscount.setVisibility(View.GONE);
                            holder.txtPriceDiscounted.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            if(currentItem.getRating() != null && !currentItem.getRating().equals("0.0")) {
                                layoutParams.setMargins(0, DensityUtils.getPxFromDp(-50), DensityUtils.getPxFromDp(3), 0);
                            } else {
                                layoutParams.setMargins(0, DensityUtils.getPxFromDp(-50), DensityUtils.getPxFromDp(3), 0);
                            }
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            layoutParams.addRule(RelativeLayout.BELOW, R.id.rippleView);
                            holder.imageViewHeart.setLayoutParams(layoutParams);
                        }
                    }
                } else {
                    // Reached only if the discount price's string form is empty. The price text is
                    // cleared so no stale value remains.
                    holder.txtPrice.setText("");
                }
                /*------END of  Region to set text for title, designer, price and discount-------*/

                /*------Region to set the initially color of wishlist according to wishlist status(added or removed)-----*/
                holder.imageViewHeart.getDrawable().setColorFilter(holder.imageViewHeart.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                // A non-null wishlist id tints the heart red and a null id tints it white. The
                // white filter just above is always replaced by one of these.
                if (currentItem.getWishlistId() != null) {
                    holder.imageViewHeart.getDrawable().setColorFilter(holder.imageViewHeart.getContext().getResources().getColor(R.color.red_wishlist), PorterDuff.Mode.MULTIPLY);
                } else {
                    holder.imageViewHeart.getDrawable().setColorFilter(holder.imageViewHeart.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                }
                /*------End of Region to set the initially color of wishlist according to wishlist status(added or removed)-----*/


                holder.imageViewHeart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateButton(holder, position);
                    }
                });

            }

        } catch (Exception e) {
            // Catching here keeps one malformed item from crashing the list. The error goes to
            // Crashlytics tagged with this class name.
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));

        }
    }

    @Override
    public int getItemCount() {
        // The count includes every item, even ones whose binding fails and is caught.
        return mProductListing.size();
    }

    /**
     * Returns the item's image URL, or an empty string if reading it throws.
     */
    private String getImageUrl(int position) {
        String imageUrl = "";
        try {
            imageUrl = mProductListing.get(position).getImage();
        } catch (Exception e) {
            PushWishList currentItem = mProductListing.get(position);
            // The item is serialized with Gson so the crash report carries the exact data that
            // failed. It is sent to both CrashReportManager and Crashlytics.
            String json = new Gson().toJson(currentItem);
            CrashReportManager.logException(Integer.valueOf(1),TAG, json,e);
            Crashlytics.logException(new Throwable(TAG + " Image url issue" + json + "\n" + e.toString()));
        }
        return imageUrl;
    }

    /**
     * The heart is first tinted at full strength. Then one animator over 1000 ms changes the red
     * filter's alpha through Utils.adjustAlpha: 0 to 1 when the item had no wishlist id, 1 to 0
     * when it had one. At the same time the heart scales 1 to 1.3 to 1 on both axes.
     */
    private void animateButton(final RecyclerView.ViewHolder holder, final int position) {
        final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
        final Context context = productViewHolder.imageViewHeart.getContext();
        final int color = context.getResources().getColor(R.color.red_wishlist);
        final ValueAnimator redAnimator = ValueAnimator.ofFloat(0, 1);
        final ValueAnimator whiteAnimator = ValueAnimator.ofFloat(1, 0);
        // The state comes from the list item's current wishlist id. That id is not changed here,
        // so a second tap before the list updates runs the same branch again.
        if (mProductListing.get(position).getWishlistId() == null) {
            ((ProductViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(((ProductViewHolder) holder).imageViewHeart.getContext().getResources().getColor(R.color.red_wishlist), PorterDuff.Mode.MULTIPLY);
            redAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float g = (float) valueAnimator.getAnimatedValue();
                    int newColor = Utils.adjustAlpha(color, g);
                    ((ProductViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                    // At alpha 0 the filter is removed rather than left as a fully transparent
                    // tint. This can only happen on the first frame of the 0-to-1 animator.
                    if (g == 0) {
                        ((ProductViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(null);
                    }
                }
            });
        } else {
            ((ProductViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(((ProductViewHolder) holder).imageViewHeart.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            whiteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float w = (float) valueAnimator.getAnimatedValue();
                    int newcolor = Utils.adjustAlpha(color, w);
                    ((ProductViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(newcolor, PorterDuff.Mode.SRC_ATOP);
                    // When the fade-out reaches 0 the colour filter is cleared, so the heart
                    // drawable shows its untinted colours.
                    if (w == 0) {
                        ((ProductViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(null);
                    }
                }
            });
        }

        // Both animators are started, but only the one chosen above has an update listener. The
        // other runs for 1000 ms without changing the view.
        whiteAnimator.setDuration(1000);
        whiteAnimator.start();
        redAnimator.setDuration(1000);
        redAnimator.start();
        final AnimatorSet bouncer = new AnimatorSet();
        // The two scale animators share the 1000 ms duration, so playTogether keeps both axes in
        // step and the bounce ends with the fades.
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(productViewHolder.imageViewHeart, "scaleY", 1.0f, 1.3f, 1f);
        scaleY.setDuration(1000);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(productViewHolder.imageViewHeart, "scaleX", 1.0f, 1.3f, 1f);
        scaleX.setDuration(1000);
        bouncer.playTogether(scaleY, scaleX);
        bouncer.start();


        // The listener is added right after start() but before the set can finish. onAnimationEnd
        // still arrives, but onAnimationStart may already have passed, which is harmless because
        // it is empty.
        bouncer.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The delete callback runs for both branches, whether the heart was being filled
                // or cleared, and always after the full bounce.
                mProductClickListener.onWishlistProductDeleteClicked(position);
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
     * Looks up each row view once and keeps the references for reuse on every bind. It also
     * listens for the card's ripple to finish and reports that as a product click.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        public TextView blockTextView;
        public TextView blockDesignerTextView;
        public WrapContentDraweeView blockImageview;
        public TextView txtPrice;
        public TextView txtPriceDiscounted;
        public TextView txtDiscount;
        public RippleView rippleView;
        public ImageView imageViewHeart;
        public LinearLayout deleteLL;
        public RatingBar ratingBar;
        public TextView mCountDownTimerTextView;
        public TextView mCountDownTimerTextViewCounter;
        public TextView itemsLefttextView;
        public ColorStateList itemsLeftDefaultColors;

        public ProductViewHolder(View itemView) {
            super(itemView);
            blockTextView = (TextView) itemView.findViewById(R.id.searchResultTextView);
            blockImageview = (WrapContentDraweeView) itemView.findViewById(R.id.searchResultImageView);
            blockDesignerTextView = (TextView) itemView.findViewById(R.id.searchResultDesignerTextView);
            txtPrice = (TextView) itemView.findViewById(R.id.currentPriceTextView);
            txtPriceDiscounted = (TextView) itemView.findViewById(R.id.originalPriceTextView);
            txtDiscount = (TextView) itemView.findViewById(R.id.discountTextView);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleView);
            imageViewHeart = (ImageView) itemView.findViewById(R.id.imageViewHeart);

            itemsLefttextView = (TextView) itemView.findViewById(R.id.itemsLeftTextView);
            // Saves the layout's default text colours before any bind can turn the text red, so
            // bind can restore them on a recycled holder.
            itemsLeftDefaultColors = itemsLefttextView.getTextColors();

            ratingBar = (RatingBar) itemView.findViewById(R.id.product_rating);
            Context context = imageViewHeart.getContext();
            // The heart starts tinted white so a new holder never shows the drawable's own colour
            // before its first bind.
            imageViewHeart.getDrawable().setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            mCountDownTimerTextViewCounter = (TextView) itemView.findViewById(R.id.countDownTimerTextViewCounter);
            mCountDownTimerTextView = (TextView) itemView.findViewById(R.id.countDownTimerTextView);
            mCountDownTimerTextViewCounter.setVisibility(View.GONE);
            mCountDownTimerTextView.setVisibility(View.GONE);

            // The ripple listener is set only when the layout has a view with the ripple id.
            if (rippleView != null) {
                rippleView.setOnRippleCompleteListener(this);
            }
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // The position is read when the ripple finishes, not when the holder was bound. The id
            // check means only the card's own ripple view reports a product click.
            int position = getPosition();
            if (rippleView.getId() == R.id.rippleView) {
                mProductClickListener.onWishlistProductClicked(position);
            }
        }
    }

}
