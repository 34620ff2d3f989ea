/*
 * Shows a grid of designs. Each cell has an image, a title, a designer, optional offer text, a
 * rating and a price block. The currency symbol and its hex code are read once from the first
 * design in the constructor and used for every row. Prices show as whole numbers when that hex
 * code is "20B9" and as full doubles otherwise. A struck-through original price and a percentage
 * appear only when the list price differs from the discounted price. The image URL comes from
 * getImageUrl, which reports failures to the crash reporters and falls back to an empty string.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.Recents.Design;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

public class SimilarProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to the image view as its calling class, and used to start each crash report from
     * getImageUrl.
     */
    private static final String TAG= SimilarProductsAdapter.class.getSimpleName();
    private List<Design> mDesignsList;
    private Context mContext;
    /**
     * Shared by all rows, so a list with designs in mixed currencies still shows the first
     * design's symbol.
     */
    private String strCurrencyHexSymbol, strSymbol ;

    public SimilarProductsAdapter(List<Design> designsList, Context context) {
        mDesignsList = designsList;
        mContext = context;
        // The list must hold at least one design, because the first one is read here; an empty
        // list throws.
        strCurrencyHexSymbol = Utils.getCurrencySymbol(mDesignsList.get(0).getHexSymbol(),
                mDesignsList.get(0).getStrCurrencySymbol(), mDesignsList.get(0).getSymbol());
        strSymbol = mDesignsList.get(0).getSymbol();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item_search_result, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // A position past the end of the list is skipped, and its recycled views keep whatever
        // they showed before.
        if (position <= mDesignsList.size() - 1) {
            // The rating bar shows only for a non-null, non-zero rating, so a rating of 0 hides
            // the bar instead of drawing empty stars.
            if (mDesignsList.get(position).getRating() != null && mDesignsList.get(position).getRating().floatValue() != 0.0F) {
                ((ViewHolder) viewHolder).mRatingBar.setVisibility(View.VISIBLE);
                ((ViewHolder) viewHolder).mRatingBar.setRating(Float.parseFloat(mDesignsList.get(position).getRating().toString()));
            } else {
                ((ViewHolder) viewHolder).mRatingBar.setVisibility(View.GONE);
            }
            ((ViewHolder) viewHolder).rippleView.setTag(position);

            Design designs = mDesignsList.get(position);
            final String strImageUrl = getImageUrl(position);
            String productTitle = designs.getTitle();
            String productDesignarName = designs.getDesigner();
            Double dubCurrentPrice = designs.getPrice();
            Double dubDiscountedPrice = designs.getDiscountPrice();

            ((ViewHolder) viewHolder).blockImageview.getContext();
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(strImageUrl));

            ((ViewHolder) viewHolder).blockImageview.setCallingClass(TAG);
            ((ViewHolder) viewHolder).blockImageview.setImageURI(uri);
            // Offer text shows only when the offer and its message are both present and the
            // message is not empty.
            if (designs.getProductOffer() != null &&
                    designs.getProductOffer().getMsg() != null &&
                    !designs.getProductOffer().getMsg().equals("")) {
                ((ViewHolder) viewHolder).mProductOfferTextView.setText(designs.getProductOffer().getMsg());
                ((ViewHolder) viewHolder).mProductOfferTextView.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) viewHolder).mProductOfferTextView.setVisibility(View.GONE);
            }
            // A missing title or designer becomes empty text, which also clears any value left in
            // a recycled view.
            if (productTitle == null) {
                ((ViewHolder) viewHolder).blockTextView.setText("");
            } else {
                ((ViewHolder) viewHolder).blockTextView.setText(productTitle);
            }
            if (productDesignarName == null) {
                ((ViewHolder) viewHolder).blockDesignerTextView.setText("");
            } else {
                ((ViewHolder) viewHolder).blockDesignerTextView.setText("By " + productDesignarName);
            }
            // Without a list price, the price text is cleared and both the original-price view and
            // the discount view are hidden.
            if (dubCurrentPrice == null) {
                ((ViewHolder) viewHolder).txtPrice.setText("");
                ((ViewHolder) viewHolder).txtPriceDiscounted.setVisibility(View.GONE);
                ((ViewHolder) viewHolder).txtDiscount.setVisibility(View.GONE);
            } else {
                // txtPrice shows the discounted price after the symbol and a space. With the
                // "20B9" code, intValue truncates it, so 1199.99 shows as "1199". Otherwise the
                // Double prints as it is, for example "1199.99" or "1200.0".
                if(strCurrencyHexSymbol.equalsIgnoreCase("20B9")){
                    ((ViewHolder) viewHolder).txtPrice.setText(
                            strSymbol + " " + String.valueOf(dubDiscountedPrice.intValue()));
                }else{
                    ((ViewHolder) viewHolder).txtPrice.setText(
                            strSymbol + " " + dubDiscountedPrice );

                }
                Double dubDiscountPercentage = designs.getDiscountPercent();

                // The original price and the percentage appear only when the list price and the
                // discounted price differ exactly. For example, 1500.0 against 1200.0 shows both,
                // and equal prices hide them. setPaintFlags below adds strike-through to that view's
                // existing paint flags.
                if ((Double.compare(dubCurrentPrice.doubleValue(), dubDiscountedPrice.doubleValue()) != 0 && String.valueOf(dubDiscountedPrice) != null)) {
                    ((ViewHolder) viewHolder).txtPriceDiscounted.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).txtDiscount.setVisibility(View.VISIBLE);
                    // Here txtPriceDiscounted holds the list price and txtDiscount holds the
                    // percentage. With "20B9" both are truncated, so 1500.0 and 20.0 show as
                    // "1500" and "20% Off"; otherwise they show as "1500.0" and "20.0% Off".
                    if(strCurrencyHexSymbol.equalsIgnoreCase("20B9")){
                        ((ViewHolder) viewHolder).txtPriceDiscounted.setText(
                                strSymbol + " " + String.valueOf(dubCurrentPrice.intValue()));
                        ((ViewHolder) viewHolder).txtDiscount.setText(
                                String.valueOf(dubDiscountPercentage.intValue()) + "% Off");
                    }else{
                        ((ViewHolder) viewHolder).txtPriceDiscounted.setText(
                                strSymbol + " " + dubCurrentPrice );
                        ((ViewHolder) viewHolder).txtDiscount.setText(
                                String.valueOf(dubDiscountPercentage) + "% Off");
                    }
                    ((ViewHolder) viewHolder).txtPriceDiscounted.setPaintFlags(
                            ((ViewHolder) viewHolder).txtPriceDiscounted.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    ((ViewHolder) viewHolder).txtPriceDiscounted.setVisibility(View.GONE);
                    ((ViewHolder) viewHolder).txtDiscount.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return mDesignsList.size();
    }

    /**
     * Holds the views of one grid cell. It registers itself as the ripple's completion listener,
     * and its onComplete does nothing.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        public WrapContentDraweeView blockImageview;
        public TextView blockTextView;
        public TextView blockDesignerTextView;
        public TextView txtDiscount;
        public TextView txtPrice;
        public TextView txtPriceDiscounted;
        public TextView mProductOfferTextView;
        RatingBar mRatingBar;
        public RippleView rippleView;

        public ViewHolder(View view) {
            super(view);
            mProductOfferTextView = (TextView) view.findViewById(R.id.productOfferTextView);
            blockTextView = (TextView) view.findViewById(R.id.searchResultTextView);
            blockImageview = (WrapContentDraweeView) view.findViewById(R.id.searchResultImageView);
            blockDesignerTextView = (TextView) view.findViewById(R.id.searchResultDesignerTextView);
            txtPrice = (TextView) view.findViewById(R.id.currentPriceTextView);
            txtPriceDiscounted = (TextView) view.findViewById(R.id.originalPriceTextView);
            txtDiscount = (TextView) view.findViewById(R.id.discountTextView);
            mRatingBar = (RatingBar) view.findViewById(R.id.product_rating);

            rippleView = (RippleView) view.findViewById(R.id.rippleView);
            // The layout may not contain the ripple view, so the listener is set only when the
            // view is found.
            if (rippleView != null) {
                rippleView.setOnRippleCompleteListener(this);
            }

        }

        @Override
        public void onComplete(RippleView rippleView) {
        }
    }

    /**
     * Returns the small image url of the design at the given position,
     * or an empty string if it can't be read.
     */
    private String getImageUrl(int position) {
        new DensityUtils().getDensity();

        String imageUrl = "";
        try {
            // Any exception here, such as one from a design without sizes, sends control to the
            // catch block and keeps the empty default.
            imageUrl = mDesignsList.get(position).getSizes().getSmallM();
        } catch (Exception e) {

            // The failing design is turned into JSON with Gson so the report carries its fields.
            // The report goes to both CrashReportManager and Crashlytics.
            String exceptionAsString = new Gson().toJson(mDesignsList.get(position));
            CrashReportManager.logException(1, TAG, exceptionAsString, e);
            Crashlytics.logException(new Throwable(TAG + " " + exceptionAsString + "\n" + e.toString()));
        }
        return imageUrl;
    }
}
