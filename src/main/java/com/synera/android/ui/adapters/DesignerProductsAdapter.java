/*
 * Shows a list of designers, each row holding the designer's name and a horizontal strip of that
 * designer's first products, which are fetched lazily the first time a row is bound.
 * onBindViewHolder either draws products already cached for the position or starts one request
 * through loadDesignerProductList, marking the position in mRequested so rebinding while the
 * request runs starts no second one. The async task reports back to
 * onDesignerProductListLoadSuccess, which caches the products and currency symbol and redraws the
 * row if the holder still shows it; a failure clears the mark so the next bind retries. Taps go
 * out through ProductsLoader.
 */
package com.synera.android.ui.adapters;

import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.async.GetDesignerProductListAsync;
import com.synera.android.models.searchResults.Design;
import com.synera.android.models.searchResults.Search;
import com.synera.android.models.searchResults.SearchResults;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One row per designer (JSON with "id" and "name"): the name, then a strip of the designer's
 * newest products, loaded per row from the designer's listing, and a "more" tile.
 */
public class DesignerProductsAdapter extends RecyclerView.Adapter<DesignerProductsAdapter.DesignerViewHolder>
        implements GetDesignerProductListAsync.DesignerProductListLoader {

    private static final String TAG = DesignerProductsAdapter.class.getSimpleName();
    /** Products shown per designer before the "more" tile. */
    private static final int MAX_PRODUCTS = 5;
    /**
     * Indexed by adapter position, and the caches below use the same position as key, so each
     * cached entry belongs to whatever designer sits at that index.
     */
    private final ArrayList<JSONObject> mDesigners;
    private final ProductsLoader mProductsLoader;
    /** Loaded products and their currency symbol per row; rows in mRequested are loading or loaded. */
    private final SparseArray<List<Design>> mProducts = new SparseArray<>();
    private final SparseArray<String> mSymbols = new SparseArray<>();
    private final Set<Integer> mRequested = new HashSet<>();

    public DesignerProductsAdapter(ArrayList<JSONObject> designers, ProductsLoader productsLoader) {
        mDesigners = designers;
        mProductsLoader = productsLoader;
    }

    @Override
    public DesignerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DesignerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_designer_products, parent, false));
    }

    @Override
    public void onBindViewHolder(DesignerViewHolder holder, int position) {
        holder.designerNameTextView.setText(mDesigners.get(position).optString("name"));
        // A recycled holder may still carry the strip of the row it showed before; it is emptied
        // here, and a row whose request is still running stays empty until its callback draws it.
        holder.productsListLL.removeAllViews();
        if (mProducts.get(position) != null) {
            showProducts(holder, position);
        } else if (!mRequested.contains(position)) {
            loadDesignerProductList(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mDesigners.size();
    }

    /**
     * GET search?designer_ids=&lt;id&gt;&amp;page=1, the designer's listing.
     */
    @Override
    public void loadDesignerProductList(RecyclerView.ViewHolder holder, int position) {
        // Marked before the request goes out, so a bind that happens while the request runs sees
        // the mark and does not start another.
        mRequested.add(position);
        // optLong yields 0 when the designer object has no usable "id".
        String url = "https://api.shop.example/api/v1/search?designer_ids=" + mDesigners.get(position).optLong("id") + "&page=1";
        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(Headers.getRequestHeaders()).build();
        // The holder and position travel with the task so the callback knows which row the reply
        // belongs to.
        new GetDesignerProductListAsync(this, holder, position).executeTask(request);
    }

    @Override
    public void onDesignerProductListLoadSuccess(Response response, RecyclerView.ViewHolder holder, int position) {
        // Starting from an empty list means a non-200 reply or a parse failure still caches an
        // entry: the row then shows no products and no "more" tile, and is never requested again.
        List<Design> designs = new ArrayList<>();
        try {
            if (response.getResponseCode() == 200) {
                Search search = new Gson().fromJson(response.getBody(), SearchResults.class).getSearch();
                if (search.getDesigns() != null) {
                    // subList keeps at most the first MAX_PRODUCTS designs, so 12 designs give 5
                    // and 3 designs give 3.
                    designs = search.getDesigns().subList(0, Math.min(MAX_PRODUCTS, search.getDesigns().size()));
                }
                // Only a 200 reply stores a symbol; showProducts falls back to an empty string
                // when none is stored.
                mSymbols.put(position, Utils.getCurrencySymbol(search.getHexSymbol(), search.getStrCurrencySymbol(), search.getSymbol()));
            }
        } catch (Exception e) {
            // If the throw comes after the list was cut, designs keeps that cut list and those
            // products are still shown.
            Crashlytics.logException(new Throwable(TAG + " Designer products issue " + response.getBody() + "\n" + e.toString()));
        }
        mProducts.put(position, designs);
        // The holder may show another row by now; that row's own bind then shows its products.
        if (holder.getAdapterPosition() == position) {
            showProducts((DesignerViewHolder) holder, position);
        }
    }

    @Override
    public void onDesignerProductListLoadFailure(Response response, RecyclerView.ViewHolder holder, int position) {
        // Loaded again the next time the row is bound.
        mRequested.remove(position);
    }

    private void showProducts(DesignerViewHolder holder, final int position) {
        LinearLayout productsListLL = holder.productsListLL;
        // Cleared again so a call after the bind has already drawn something does not add a second
        // strip.
        productsListLL.removeAllViews();
        List<Design> designs = mProducts.get(position);
        for (final Design design : designs) {
            View productView = LayoutInflater.from(productsListLL.getContext()).inflate(R.layout.item_designer_product, productsListLL, false);
            WrapContentDraweeView productImageView = (WrapContentDraweeView) productView.findViewById(R.id.productImageView);
            TextView productPriceTextView = (TextView) productView.findViewById(R.id.productPriceTextView);
            RippleView productRippleView = (RippleView) productView.findViewById(R.id.productRippleView);
            if (design.getSizes() != null && design.getSizes().getSmall() != null) {
                productImageView.setImageURI(Uri.parse(Utils.addHttpSchemeIfMissing(design.getSizes().getSmall())));
            }
            // Discount price wins when present: price 2000 with discount 1500 shows the symbol
            // then "1500", and intValue drops decimals, so 1499.9 shows 1499.
            Double price = design.getDiscountPrice() != null ? design.getDiscountPrice() : design.getPrice();
            productPriceTextView.setText(price == null ? "" : mSymbols.get(position, "") + " " + price.intValue());
            productRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    // Each product view captures its own design, so the id passed out is that of
                    // the product tapped.
                    mProductsLoader.onProductClicked(design.getId());
                }
            });
            productsListLL.addView(productView);
        }
        // The "more" tile appears only when at least one product was drawn.
        if (!designs.isEmpty()) {
            View moreView = LayoutInflater.from(productsListLL.getContext()).inflate(R.layout.item_list_more_products, productsListLL, false);
            ((RippleView) moreView.findViewById(R.id.moreRippleView)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    // Passes the position captured when the strip was drawn, which is the row the
                    // strip belongs to.
                    mProductsLoader.onMoreClicked(position);
                }
            });
            productsListLL.addView(moreView);
        }
    }

    public class DesignerViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        TextView designerNameTextView;
        LinearLayout productsListLL;

        DesignerViewHolder(View itemView) {
            super(itemView);
            designerNameTextView = (TextView) itemView.findViewById(R.id.designerNameTextView);
            productsListLL = (LinearLayout) itemView.findViewById(R.id.productsListLL);
            ((RippleView) itemView.findViewById(R.id.designerRippleView)).setOnRippleCompleteListener(this);
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // NO_POSITION is reported while the row is being removed or not yet laid out, so such
            // taps are ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                mProductsLoader.onDesignerClicked(getAdapterPosition());
            }
        }
    }

    /**
     * Implemented by the host screen, which decides what each tap opens.
     */
    public interface ProductsLoader {
        void onDesignerClicked(int position);

        /**
         * @param productId id of the tapped product.
         */
        void onProductClicked(int productId);

        void onMoreClicked(int position);
    }
}
