/*
 * Shows a list of wishlisted designs in a RecyclerView, adding one footer row once there are more
 * than five. getItemCount and getItemViewType decide which slots are product rows and which is the
 * footer, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills product rows
 * with image, rating, badge, prices, discount and an optional live promotion countdown. Each
 * ProductViewHolder owns its own CountDownTimer, and binding cancels it before any new one starts,
 * so a reused row stops counting down the time of the design it showed before. The footer row is
 * inflated but never receives data.
 */
package com.synera.android.ui.adapters.usersnotifications;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.Wishlist.Design;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

public class UsersWishlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the two view types returned by getItemViewType and switched on in
     * onCreateViewHolder; their values only need to differ from each other.
     */
    private static final int ITEM_VIEW = 123;
    private static final int FOOTER_VIEW = 456;
    private static final String TAG = UsersWishlistAdapter.class.getSimpleName();
    private Context mContext;
    private List<Design> mDesignesList;
    /**
     * These hold the currency hex code and its decoded symbol from the most recently bound design;
     * every bind rewrites them, so they hold no per-row state.
     */
    private String strCurrencyCode;
    private String strSymbol;

    /**
     * Keeps the caller's list by reference; counting and binding read it directly, so changes to
     * it show only after the caller notifies the adapter.
     */
    public UsersWishlistAdapter(Context context, List<Design> designList) {
        mContext = context;
        mDesignesList = designList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case ITEM_VIEW:
                View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_users_fav_products, parent, false);
                holder = new ProductViewHolder(view);
                break;
            case FOOTER_VIEW:
                View footerView = LayoutInflater.from(mContext).inflate(R.layout.item_list_more_products, parent, false);
                holder = new MoreProductsViewHolder(footerView);
                break;
            // Any view type other than the two constants falls back to a product row, so the
            // adapter still returns a holder it can bind.
            default:
                View defaultView = LayoutInflater.from(mContext).inflate(R.layout.list_item_users_fav_products, parent, false);
                holder = new ProductViewHolder(defaultView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer holders are left untouched. The position check also keeps the footer slot, whose
        // index equals the list size, from reading past the end of the list.
        if (viewHolder instanceof ProductViewHolder) {
            ProductViewHolder holder = (ProductViewHolder) viewHolder;
            if (position <= (mDesignesList.size() - 1)) {
                Design design = mDesignesList.get(position);


                strCurrencyCode = design.getHexSymbol();
                // Parses the hex code in base 16 and turns that number into a character string,
                // which is used as the price prefix; a code that is not valid hex throws
                // NumberFormatException here.
                strSymbol = String.valueOf(Character.toChars((char) Integer.parseInt(strCurrencyCode, 16)));

                // A missing or zero rating hides the bar instead of showing empty stars; VISIBLE
                // is set again in the other branch because a recycled row may arrive hidden.
                if (design.getRating() == null || design.getRating().floatValue() == 0) {
                    holder.mRatingBar.setVisibility(View.GONE);
                } else {
                    holder.mRatingBar.setVisibility(View.VISIBLE);
                    holder.mRatingBar.setRating(Float.parseFloat(design.getRating().toString()));
                }
                String strUrl = getImageUrl(design);

                final String strTitle = design.getTitle();
                final String strDesigner = design.getDesigner();
                final Double price = design.getPrice();
                final Double discountPrice = design.getDiscountPrice();

                Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(strUrl));
                holder.blockImageview.setCallingClass(TAG);
                holder.blockImageview.setImageURI(uri);
                // The context is taken from a row view so that the timer callbacks can still read
                // colors and strings after bind returns.
                final Context context = holder.mSyneraCertifiedImageView.getContext();


                if (design.getSyneraCertified()) {
                    holder.mSyneraCertifiedImageView.setVisibility(View.VISIBLE);
                    holder.mSyneraCertifiedImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.synera_certified));
                } else
                    holder.mSyneraCertifiedImageView.setVisibility(View.GONE);

                // The end time is compared with System.currentTimeMillis(), so it is epoch
                // milliseconds.
                // A recycled row may still run the timer of the design it showed before.
                if (holder.mCountDownTimer != null) {
                    holder.mCountDownTimer.cancel();
                    holder.mCountDownTimer = null;
                }
                Long endTime = design.getPromotionOfferEndTime();

                // Only an end time in the future starts a countdown; a null end time, or one
                // already past, hides both countdown views.
                if (endTime != null) {
                    Long currentTime = System.currentTimeMillis();
                    if (endTime - currentTime > 0) {
                        holder.mCountDownTimerTextView.setVisibility(View.VISIBLE);
                        holder.mCountDownTimerTextViewCounter.setVisibility(View.VISIBLE);

                        // Ticks once per second for the time that remains; onTick and onFinish
                        // write through the captured viewHolder parameter, which is the same row
                        // as holder.
                        holder.mCountDownTimer = new CountDownTimer(endTime - currentTime, 1000) {
                            @Override
                            public void onTick(long millis) {
                                // Hours are total hours and are not reduced by 24. For example,
                                // 90,061,000 ms left gives 90061 s, 1501 min and 25 h; after the
                                // modulo steps that is 1 min and 1 s, shown as 25:01:01.
                                Long seconds = millis / 1000;
                                Long minutes = seconds / 60;
                                Long hours = minutes / 60;
                                Long days = hours / 24;

                                minutes = minutes % 60;
                                String minutesInTwoFormat, hoursIntwoFormat;
                                if (hours < 10) {
                                    hoursIntwoFormat = "0" + hours;
                                } else {
                                    hoursIntwoFormat = String.valueOf(hours);

                                }
                                if (minutes < 10) {
                                    minutesInTwoFormat = "0" + minutes;
                                } else {
                                    minutesInTwoFormat = String.valueOf(minutes);
                                }
                                seconds = seconds % 60;
                                String secondsInTwoFormat;
                                if (seconds < 10) {
                                    secondsInTwoFormat = "0" + seconds;
                                } else secondsInTwoFormat = String.valueOf(seconds);
                                String durationWithHours = hoursIntwoFormat + ":" + minutesInTwoFormat + ":" + secondsInTwoFormat;
                                // The color band depends on total hours left: above 12 is green,
                                // above 6 up to 12 is orange, and 6 or fewer is red. The last
                                // branch always matches when the first two do not.
                                if (hours > 12) {
                                    ((ProductViewHolder) viewHolder).mCountDownTimerTextViewCounter.setTextColor(context.getResources().getColor(R.color.green_color));
                                } else if (hours <= 12 && hours > 6) {
                                    ((ProductViewHolder) viewHolder).mCountDownTimerTextViewCounter.setTextColor(context.getResources().getColor(R.color.orange));
                                } else if (hours <= 6)
                                    ((ProductViewHolder) viewHolder).mCountDownTimerTextViewCounter.setTextColor(context.getResources().getColor(R.color.red_wishlist));
                                ((ProductViewHolder) viewHolder).mCountDownTimerTextViewCounter.setText("" + durationWithHours);
                            }

                            // When time runs out, the counter switches to the deal-ended text in
                            // red, and both countdown views stay visible.
                            @Override
                            public void onFinish() {
                                ((ProductViewHolder) viewHolder).mCountDownTimerTextViewCounter.setTextColor(context.getResources().getColor(R.color.red_wishlist));
                                ((ProductViewHolder) viewHolder).mCountDownTimerTextViewCounter.setText(context.getResources().getString(R.string.deal_ended));
                            }
                        }.start();

                    } else {
                        holder.mCountDownTimerTextView.setVisibility(View.GONE);
                        holder.mCountDownTimerTextViewCounter.setVisibility(View.GONE);

                    }
                } else {
                    holder.mCountDownTimerTextView.setVisibility(View.GONE);
                    holder.mCountDownTimerTextViewCounter.setVisibility(View.GONE);

                }


                // Empty text is set explicitly so that a recycled row clears the previous design's
                // title and designer.
                if (TextUtils.isEmpty(strTitle))
                    holder.blockTextView.setText("");
                else
                    holder.blockTextView.setText(strTitle);

                if (TextUtils.isEmpty(strDesigner))
                    holder.blockDesignerTextView.setText("");
                else
                    holder.blockDesignerTextView.setText("By " + strDesigner);

                // Both prices are needed before anything is shown; if either is null, only the
                // main price text is cleared.
                if (price == null || discountPrice == null)
                    holder.txtPrice.setText("");
                else {

                    // For hex code 20B9, intValue cuts amounts to whole numbers and truncates
                    // rather than rounds, so 499.99 shows as 499. Other codes print the Double as
                    // it is, such as 499.0.
                    if (strCurrencyCode.equalsIgnoreCase("20B9")) {
                        holder.txtPrice.setText(strSymbol + " " + String.valueOf(discountPrice.intValue()));
                    } else {
                        holder.txtPrice.setText(strSymbol + " " + discountPrice);
                    }

                    Double discount = design.getDiscountPercent();
                    // When the two prices differ, the original price is shown struck through next
                    // to the design's discount percent. For example, price 1000 and discountPrice
                    // 750 show 750 as the current price and 1000 crossed out. Equal prices hide
                    // both of these views.
                    if ((Double.compare(price, discountPrice) != 0) && (String.valueOf(discountPrice) != null)) {
                        holder.txtPriceDiscounted.setVisibility(View.VISIBLE);
                        holder.txtDiscount.setVisibility(View.VISIBLE);
                        if (strCurrencyCode.equalsIgnoreCase("20B9")) {
                            holder.txtPriceDiscounted.setText(strSymbol + " " + String.valueOf(price.intValue()));
                            holder.txtDiscount.setText(String.valueOf(discount.intValue()) + "% Off");
                        } else {
                            holder.txtPriceDiscounted.setText(strSymbol + " " + price);
                            holder.txtDiscount.setText(String.valueOf(discount) + "% Off");
                        }
                        holder.txtPriceDiscounted.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        holder.txtPriceDiscounted.setVisibility(View.GONE);
                        holder.txtDiscount.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Reads the small image URL from the design's sizes. Any exception is reported to both crash
     * loggers with the whole design serialized as JSON, and an empty URL is returned so that
     * binding can go on.
     */
    private String getImageUrl(Design design) {
        String strUrl;
        try {
            strUrl = (design.getSizes().getSmallM());
        } catch (Exception e) {
            Gson gson = new Gson();
            String jsonString = gson.toJson(design);
            CrashReportManager.logException(Integer.valueOf(1), TAG, jsonString, e);
            Crashlytics.logException(new Throwable(TAG + " Image issue\n" + jsonString + "\n" + e.toString()));
            strUrl = "";
        }
        return strUrl;
    }

    @Override
    public int getItemCount() {

        // A footer slot is added only when there are more than five designs, so 5 designs give 5
        // rows and 6 designs give 7.
        if (mDesignesList.size() > 5) {
            return mDesignesList.size() + 1;
        } else {
            return mDesignesList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the extra slot after the last design gets the footer type. For example, 6 designs
        // give rows 0–5 as products and row 6 as the footer.
        return position == mDesignesList.size() ? FOOTER_VIEW : ITEM_VIEW;
    }

    /**
     * Holds the product row's views, looked up once for each inflated layout, plus the countdown
     * timer this row owns so that the next bind can cancel it.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        public RippleView rippleView;
        public TextView blockTextView;
        public TextView blockDesignerTextView;
        public TextView txtPrice;
        public TextView txtPriceDiscounted;
        public TextView txtDiscount;
        RatingBar mRatingBar;
        public WrapContentDraweeView blockImageview;
        public TextView mCountDownTimerTextViewCounter;
        public TextView mCountDownTimerTextView;
        public ImageView mSyneraCertifiedImageView;
        CountDownTimer mCountDownTimer;

        public ProductViewHolder(View itemView) {
            super(itemView);
            blockTextView = (TextView) itemView.findViewById(R.id.searchResultTextView);
            blockImageview = (WrapContentDraweeView) itemView.findViewById(R.id.searchResultImageView);
            blockDesignerTextView = (TextView) itemView.findViewById(R.id.searchResultDesignerTextView);
            txtPrice = (TextView) itemView.findViewById(R.id.currentPriceTextView);
            txtPriceDiscounted = (TextView) itemView.findViewById(R.id.originalPriceTextView);
            txtDiscount = (TextView) itemView.findViewById(R.id.discountTextView);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleView);
            mRatingBar = (RatingBar) itemView.findViewById(R.id.product_rating);
            mCountDownTimerTextViewCounter = (TextView) itemView.findViewById(R.id.countDownTimerTextViewCounter);
            mCountDownTimerTextView = (TextView) itemView.findViewById(R.id.countDownTimerTextView);
            mSyneraCertifiedImageView = (ImageView) itemView.findViewById(R.id.syneraCertifiedImageView);
            // The ripple listener is attached only when the layout contains a ripple view, and its
            // completion callback does nothing.
            if (rippleView != null)
                rippleView.setOnRippleCompleteListener(this);
        }

        @Override
        public void onComplete(RippleView rippleView) {

        }
    }

    /**
     * The footer row holds the more-products image and a ripple; it is never bound with data, and
     * its ripple callback does nothing.
     */
    public class MoreProductsViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        ImageView moreProductsImageView;
        RippleView rippleView;

        public MoreProductsViewHolder(View itemView) {
            super(itemView);
            moreProductsImageView = (ImageView) itemView.findViewById(R.id.moreProductsImageView);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleView);
            if (rippleView != null)
                rippleView.setOnRippleCompleteListener(this);

        }

        @Override
        public void onComplete(RippleView rippleView) {

        }
    }
}
