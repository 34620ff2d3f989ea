/*
 * Shows the home-page cart board: a title, a horizontal row of cart line items and a
 * proceed-to-checkout button. The items do not come from the HomepageWidget. getCart reads the
 * cart response cached as JSON in shared preferences and parses it with Gson on every bind. The
 * constructor sets the layout manager and decoration once, and setupCartItems sets the title,
 * button and a new adapter on each bind.
 */
package com.synera.android.ui.widgets.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.CardUtils;
import com.synera.android.Utils.HomePageRedirectionUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.events.HomePageEvents;
import com.synera.android.models.cart.Cart;
import com.synera.android.models.cart.LineItem;
import com.synera.android.models.homepage.HomepageWidget;
import com.synera.android.ui.adapters.home.HorizontalRecyclerAdapter;
import com.synera.android.ui.decorations.HorizontalBlockItemDecoration;

import java.util.List;

public class CartWidget extends RecyclerView.ViewHolder {

    private CardView cardLayout;
    private TextView widgetTitle;
    private RecyclerView scrollContainer;
    private Button proceedToCheckoutBt;

    public CartWidget(View itemView) {
        super(itemView);

        cardLayout = itemView.findViewById(R.id.card_layout);
        widgetTitle = itemView.findViewById(R.id.widget_title);
        scrollContainer = itemView.findViewById(R.id.scroll_container);
        proceedToCheckoutBt = itemView.findViewById(R.id.proceed_to_checkout);

        CardUtils.setPreLollipopConfig(cardLayout);
        setUpLayoutManager();
    }

    /**
     * The decoration is added only from the constructor. If it were added on each bind, the
     * decorations would pile up and the gaps would grow.
     */
    private void setUpLayoutManager(){
        scrollContainer.setLayoutManager(new LinearLayoutManager(scrollContainer.getContext(), RecyclerView.HORIZONTAL, false));
        scrollContainer.addItemDecoration(new HorizontalBlockItemDecoration(0.85f, 0));
    }

    public void setTitle(String title) {
        if(StringUtils.isBlank(title)) {
            widgetTitle.setVisibility(View.GONE);
        } else {
            widgetTitle.setVisibility(View.VISIBLE);
            widgetTitle.setText(title);
        }
    }

    public void setupCartItems(final HomepageWidget widget) {
        setTitle(widget.getName());
        setupButton();
        // The item list may be null when no cart is cached, and it is handed to the adapter as is.
        // A fresh adapter replaces the previous one on each bind.
        scrollContainer.setAdapter(new HorizontalRecyclerAdapter(HorizontalRecyclerAdapter.CART_ITEMS, getCartItems(), widget, null));
    }

    private void setupButton(){
        // The listener is set again on each bind. A tap opens the cart screen and then logs the
        // view-cart event.
        proceedToCheckoutBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomePageRedirectionUtil.redirectCart(proceedToCheckoutBt.getContext());
                HomePageEvents.tagBoardViewCartClick();
            }
        });
    }

    /**
     * Returns null when no cart is cached; otherwise it returns the cart's line items.
     */
    private List<LineItem> getCartItems(){
        Cart cart = getCart();
        if(cart != null){
            return cart.getLineItems();
        }
        return null;
    }

    /**
     * Static, so callers can read the cached cart without a holder. It returns null for a blank
     * cache. Otherwise it parses the JSON with a new Gson instance on each call, and Gson throws
     * on malformed JSON.
     */
    public static Cart getCart(){
        String json = SharedPreferencesManager.getInstance().getCartResponseCache();
        if(!StringUtils.isBlank(json)) {
            return new Gson().fromJson(json, Cart.class);
        }
        return null;
    }

    public static CartWidget viewInflate(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_cart, parent, false);
        return new CartWidget(view);
    }
}
