/*
 * Drives a RecyclerView home feed in which position 0 is a search/menu header, positions 1 to n
 * show the entries of `widgets` shifted by one, and a loading/retry footer follows while
 * `allpagesLoaded` is false. Each widget's type string is mapped to a view-type code, which picks
 * a holder factory in onCreateViewHolder and a bind helper in onBindViewHolder. Cart widgets are
 * taken out of the list together with their indices and put back at those indices only while
 * CartWidget.getCart() is non-null; the constructor and notifyDataSetChangedInstrumented run this
 * remove-then-add pass. showProgress and hideProgress set `isLoading` and animate the footer views
 * that were cached when a footer was last created or bound, and retry taps go to the
 * RetryListener.
 */
package com.synera.android.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.CardUtils;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;
import com.synera.android.models.homepage.BoardItem;
import com.synera.android.models.homepage.HomepageWidget;
import com.synera.android.models.searchResults.Design;
import com.synera.android.ui.activities.SearchResultsActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.decorations.HorizontalBlockItemDecoration;
import com.synera.android.ui.holder.ProgressViewHolder;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.home.BannerWidget;
import com.synera.android.ui.widgets.home.BlockWidget;
import com.synera.android.ui.widgets.home.CartWidget;
import com.synera.android.ui.widgets.home.FrontpageWidget;
import com.synera.android.ui.widgets.home.HorizontalScrollDesignWidget;
import com.synera.android.ui.widgets.home.HorizontalScrollWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HomeLongAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and read by onCreateViewHolder; HEADER and
     * LOADING_FOOTER come from the row's position, all the others from the widget's type string.
     */
    private static final int HEADER = 0,
            BANNER_WIDGET = 1,
            CART_WIDGET = 2,
            HORIZONTAL_SCROLL = 3,
            BLOCK_WIDGET = 4,
            CIRCULAR_HORIZONTAL_SCROLL = 5,
            FRONTPAGE_WIDGET = 6,
            LOADING_FOOTER = 7,
            HORIZONTAL_SCROLL_DESIGN_WIDGET = 8,
            STORY_HORIZONTAL_SCROLL = 9;

    /**
     * Type strings matched in getWidgetType; both hand_picked_designs and best_seller_designs map
     * to HORIZONTAL_SCROLL_DESIGN_WIDGET.
     */
    private static final String FRONT_PAGE = "frontpage",
            USER_SCROLLABLE_BANNER = "user_scrollable_banner",
            TAG_SLIDER = "tag_slider",
            AUTO_SCROLLABLE_BANNER = "auto_scrollable_banner",
            CUSTOM_DESIGNS = "hand_picked_designs",
            STATIC_BANNER = "static_banner",
            BEST_SELLER_DESIGNS = "best_seller_designs",
            STORY_COLLECTION = "story_collection",
            CART = "cart";

    /**
     * View types whose widgets are dropped by removeEmptyBanners when they have no board items.
     */
    private static final List<Integer> BANNERS = Arrays.asList(BLOCK_WIDGET, BANNER_WIDGET, HORIZONTAL_SCROLL,
            FRONTPAGE_WIDGET, CIRCULAR_HORIZONTAL_SCROLL, STORY_HORIZONTAL_SCROLL);
    /**
     * When true, getItemCount leaves out the footer row, so no loading or retry row is shown.
     */
    public boolean allpagesLoaded = false;

    /**
     * The caller's list object itself, edited in place by the cart pass, so the caller sees every
     * removal and reinsertion.
     */
    private List<HomepageWidget> widgets;
    /**
     * Cart widgets keyed by their index in `widgets` at the time they were found; the TreeMap
     * iterates keys in ascending order, so reinsertion restores the original spots, e.g. carts at
     * 2 and 5 in a 7-item list leave 5 items, inserting at 2 makes 6, then at 5 makes 7.
     */
    private TreeMap<Integer, HomepageWidget> cartWidgets;
    private Activity mActivity;
    /**
     * Read by bindProgressViewHolder to decide whether a newly bound footer shows the wheel or the
     * error panel.
     */
    private boolean isLoading;
    private RetryListener mRetryListener = null;
    /**
     * Footer views, overwritten each time a footer is created or bound, so they always refer to
     * the most recent footer view.
     */
    LinearLayout mProgressWheelBottomLL,
            mNoInternetBottom;
    MaterialProgressBar mProgressWheelBottom;
    TextView mErrorMessageText;
    RippleView retryButtonRippleView;

    /**
     * cartFormatting runs here, so the caller's list may already have been changed before the
     * first layout.
     */
    public HomeLongAdapter(Activity activity, List<HomepageWidget> widgets, RetryListener retryListener) {
        this.widgets = widgets;
        this.mRetryListener = retryListener;
        this.mActivity = activity;
        cartFormatting();
    }

    /**
     * Removal must come first: it records each cart's position and strips it, and addCartWidget
     * then puts it back only if a cart exists.
     */
    private void cartFormatting() {
        removeCartWidget();
        addCartWidget();
    }

    /**
     * Filters the list in place and returns the same object; a null or empty list comes back
     * untouched. It drops widgets of unknown type, banner-type widgets with no board items, and
     * design scrolls with no designs, while cart widgets are kept whatever their content.
     */
    public static List<HomepageWidget> removeEmptyBanners(List<HomepageWidget> strings) {
        if (strings == null || strings.isEmpty()) return strings;

        // Iterator.remove is used so that entries can be deleted while walking the list without a
        // ConcurrentModificationException.
        final Iterator<HomepageWidget> iterator = strings.iterator();
        while (iterator.hasNext()) {
            final HomepageWidget widget = iterator.next();
            final Integer widgetType = getWidgetType(widget);
            // -1 is getWidgetType's result for a type string it does not recognise.
            if (widgetType == -1) {
                iterator.remove();
            } else if (BANNERS.contains(widgetType)) {
                List<BoardItem> boardItems = widget.getBoardItems();
                if (boardItems == null || boardItems.isEmpty()) {
                    iterator.remove();
                }
            } else if (HORIZONTAL_SCROLL_DESIGN_WIDGET == widgetType) {
                List<Design> designItems = widget.getDesignItems();
                if (designItems == null || designItems.isEmpty()) {
                    iterator.remove();
                }
            }
        }

        return strings;
    }

    /**
     * Finds the carts that are currently in the list, merges them into `cartWidgets` (a new entry
     * with the same index replaces the old one), then takes them out of `widgets`. If the list
     * holds no carts it returns at once and leaves earlier stored entries as they are.
     */
    private void removeCartWidget() {
        TreeMap<Integer, HomepageWidget> cartConWidgetsTree = getCartWidgets(widgets);
        if (cartConWidgetsTree == null || cartConWidgetsTree.isEmpty()) return;
        if (cartWidgets == null) {
            cartWidgets = cartConWidgetsTree;
        } else {
            cartWidgets.putAll(cartConWidgetsTree);
        }
        // Removal runs only after every index has been recorded, so the keys describe the list as
        // it was before anything was removed.
        for (Map.Entry<Integer, HomepageWidget> entry : cartWidgets.entrySet()) {
            if (widgets.contains(entry.getValue())) widgets.remove(entry.getValue());
        }
    }

    /**
     * Returns null for a null list, otherwise a map that may be empty. indexOf gives the first
     * equal element's position, so equal widgets end up under one key.
     */
    private TreeMap<Integer, HomepageWidget> getCartWidgets(List<HomepageWidget> elements) {
        if (elements == null) return null;
        TreeMap<Integer, HomepageWidget> stringWidgetTreeMap = new TreeMap<>();
        for (HomepageWidget element : elements) {
            if (getWidgetType(element) == CART_WIDGET) {
                stringWidgetTreeMap.put(elements.indexOf(element), element);
            }
        }
        return stringWidgetTreeMap;
    }

    /**
     * Any code not matched below, including -1 from an unknown type, falls back to a BlockWidget
     * holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER:
                return createHeader(parent);
            case BANNER_WIDGET:
                return BannerWidget.viewInflate(parent);
            case CART_WIDGET:
                return CartWidget.viewInflate(parent);
            case HORIZONTAL_SCROLL: {
                HorizontalScrollWidget scrollWidget = HorizontalScrollWidget.viewInflate(parent);
                // Only the user-scrollable row gets this spacing decoration; the circular and
                // story rows use the same holder class without one. It is added once, when the
                // holder is created, and not again on each bind.
                scrollWidget.addItemDecoration(new HorizontalBlockItemDecoration(0.8f,
                        (int) parent.getContext().getResources().getDimension(R.dimen.w_gap)));
                return scrollWidget;
            }
            case BLOCK_WIDGET:
                return BlockWidget.viewInflate(parent);
            case CIRCULAR_HORIZONTAL_SCROLL:
                return HorizontalScrollWidget.viewInflate(parent);
            case FRONTPAGE_WIDGET:
                return FrontpageWidget.viewInflate(parent);
            case LOADING_FOOTER:
                return createProgressViewHolder(parent);
            case HORIZONTAL_SCROLL_DESIGN_WIDGET:
                return HorizontalScrollDesignWidget.viewInflate(parent);
            case STORY_HORIZONTAL_SCROLL:
                return HorizontalScrollWidget.viewInflate(parent);
        }
        return BlockWidget.viewInflate(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Null for the header and footer rows; the header has no bind case, and the footer binder
        // does not use the element.
        HomepageWidget element = getItem(position);
        switch (getItemViewType(position)) {
            case BANNER_WIDGET:
                bindBannerWidget((BannerWidget) holder, element);
                break;
            case CART_WIDGET:
                bindCartWidget((CartWidget) holder, element);
                break;
            case HORIZONTAL_SCROLL:
                bindHorizontalScrollWidget((HorizontalScrollWidget) holder, element);
                break;
            case BLOCK_WIDGET:
                bindBlockWidget((BlockWidget) holder, element);
                break;
            case CIRCULAR_HORIZONTAL_SCROLL:
                bindCircularHorizontalScrollWidget((HorizontalScrollWidget) holder, element);
                break;
            case FRONTPAGE_WIDGET:
                bindFrontpageWidget((FrontpageWidget) holder, element);
                break;
            case LOADING_FOOTER:
                bindProgressViewHolder((ProgressViewHolder) holder);
                break;
            case HORIZONTAL_SCROLL_DESIGN_WIDGET:
                bindHorizontalDesignWidget((HorizontalScrollDesignWidget) holder, element);
                break;
            case STORY_HORIZONTAL_SCROLL:
                bindStoryHorizontalScrollWidget((HorizontalScrollWidget) holder, element);
                break;
        }
    }

    /**
     * Puts stored carts back only while CartWidget.getCart() is non-null and skips any that are
     * already in the list; with no cart, the else branch strips carts out again. The early return
     * skips the refresh when nothing was ever stored.
     */
    public void addCartWidget() {
        if (cartWidgets == null || cartWidgets.isEmpty()) return;
        if (CartWidget.getCart() != null) {
            for (Map.Entry<Integer, HomepageWidget> entry : cartWidgets.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null
                        && !widgets.contains(entry.getValue())) {
                    // A key past the end is appended instead, e.g. key 6 with 4 widgets adds the
                    // cart at index 4.
                    if (entry.getKey() <= widgets.size()) {
                        widgets.add(entry.getKey(), entry.getValue());
                    } else {
                        widgets.add(entry.getValue());
                    }
                }
            }
        } else {
            removeCartWidget();
        }
        notifyDataSetChanged();
    }

    /**
     * Shifts by one for the header, e.g. with 3 widgets, positions 1 to 3 give widgets 0 to 2,
     * while position 0 and the footer at 4 give null.
     */
    public HomepageWidget getItem(int position) {
        return widgets != null && position > 0 && position < getActualItemCount() + 1 ?
                widgets.get(position - 1) : null;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return HEADER;
        // Any position after the last widget is the footer, which exists only while getItemCount
        // includes it.
        if (position >= getActualItemCount() + 1) {
            return LOADING_FOOTER;
        }
        // Can return -1 for a type getWidgetType does not recognise unless the list was filtered
        // by removeEmptyBanners.
        return getWidgetType(widgets.get(position - 1));
    }

    private int getActualItemCount() {
        return widgets != null ? widgets.size() :
                0;
    }

    @Override
    public int getItemCount() {
        // Header plus widgets plus an optional footer, e.g. 3 widgets and not all pages loaded
        // gives 5 rows.
        return getActualItemCount() + 1 + (allpagesLoaded ? 0 : 1);
    }

    /**
     * The element's type must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    private static int getWidgetType(HomepageWidget element) {
        final String type = element.getType();
        switch (type) {
            case FRONT_PAGE:
                return FRONTPAGE_WIDGET;
            case CUSTOM_DESIGNS:
                return HORIZONTAL_SCROLL_DESIGN_WIDGET;
            case STATIC_BANNER:
                return BLOCK_WIDGET;
            case USER_SCROLLABLE_BANNER:
                return HORIZONTAL_SCROLL;
            case TAG_SLIDER:
                return CIRCULAR_HORIZONTAL_SCROLL;
            case AUTO_SCROLLABLE_BANNER:
                return BANNER_WIDGET;
            case BEST_SELLER_DESIGNS:
                return HORIZONTAL_SCROLL_DESIGN_WIDGET;
            case STORY_COLLECTION:
                return STORY_HORIZONTAL_SCROLL;
            case CART:
                return CART_WIDGET;
        }
        return -1;
    }

    private HomePageHeader createHeader(ViewGroup parent) {
        final Context context = parent.getContext();
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.widget_search, parent, false);
        return new HomePageHeader(view);
    }

    private void bindHorizontalScrollWidget(HorizontalScrollWidget widget, HomepageWidget element) {
        // Passes mode 0, while the circular row passes 1 and the story row passes 4;
        // HorizontalScrollWidget decides what each value selects.
        widget.setupItems(element, 0);
    }

    private void bindCircularHorizontalScrollWidget(HorizontalScrollWidget widget, HomepageWidget element) {
        widget.setupItems(element, 1);
    }

    private void bindStoryHorizontalScrollWidget(HorizontalScrollWidget widget, HomepageWidget element) {
        ArrayList<String> ids = new ArrayList<>();
        // Collects the id of each board item as a string and passes the list along with mode 4;
        // the cast needs getBoardItems to return an ArrayList.
        if (element.getType().equals(STORY_COLLECTION)) {
            ArrayList<BoardItem> boardItems = (ArrayList<BoardItem>) element.getBoardItems();
            for (int i = 0; i < boardItems.size(); i++) {
                ids.add(boardItems.get(i).getId().toString());
            }
        }
        widget.setupItems(element, 4, ids);
    }

    private void bindCartWidget(CartWidget cartWidget, HomepageWidget homepageWidget) {
        cartWidget.setupCartItems(homepageWidget);
    }

    private void bindBannerWidget(BannerWidget widget, HomepageWidget element) {
        // The layout is set to 0 before setupBanner fills the banner.
        widget.setBannerLayout(0);
        widget.setupBanner(element);
    }

    private void bindFrontpageWidget(FrontpageWidget frontpageWidget, HomepageWidget homepageWidget) {
        frontpageWidget.setupBlock(homepageWidget);
    }

    private void bindBlockWidget(BlockWidget widget, HomepageWidget element) {
        // The board, size and aspect ratio are set before setupBlocks, which shows only the first
        // board item, so the list must hold at least one item, as removeEmptyBanners ensures for
        // lists it has filtered.
        widget.setBlockMargin(false);
        widget.showCardCorners(false);
        widget.setBoard(element);
        widget.setBlockSize(element.getAspectRatio());
        widget.setupBlocks(element.getBoardItems().get(0));
        widget.setupTimer();
    }

    private void bindHorizontalDesignWidget(HorizontalScrollDesignWidget widget, HomepageWidget element) {
        widget.setupItems(element);
    }

    /**
     * Inflates the footer with its no-internet panel hidden, stores its views in the adapter
     * fields for showProgress and hideProgress, and sends retry taps to the listener if one was
     * given.
     */
    private ProgressViewHolder createProgressViewHolder(ViewGroup parent) {
        final Context context = parent.getContext();
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.include_no_internet, parent, false);
        mNoInternetBottom = (LinearLayout) view.findViewById(R.id.noInternetLL);
        mErrorMessageText = (TextView) view.findViewById(R.id.error_message_text);
        mNoInternetBottom.setVisibility(View.GONE);
        mProgressWheelBottomLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheelBottom = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
        retryButtonRippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        retryButtonRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (mRetryListener != null) {
                    mRetryListener.onRetry();
                }
            }
        });
        return new ProgressViewHolder(view);
    }

    private void bindProgressViewHolder(ProgressViewHolder progressViewHolder) {
        // The bottom margin is set in pixels through the row's RecyclerView layout params.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) progressViewHolder.itemView.getLayoutParams();
        progressViewHolder.noInternetBottom.setVisibility(View.GONE);
        layoutParams.bottomMargin = 50;
        progressViewHolder.itemView.setLayoutParams(layoutParams);
        // Views are looked up again on every bind because a recycled holder may wrap a different
        // view than the one cached at creation.
        mNoInternetBottom = (LinearLayout) progressViewHolder.itemView.findViewById(R.id.noInternetLL);
        mErrorMessageText = (TextView) progressViewHolder.itemView.findViewById(R.id.error_message_text);
        mNoInternetBottom.setVisibility(View.GONE);
        mProgressWheelBottomLL = (LinearLayout) progressViewHolder.itemView.findViewById(R.id.progressWheelLL);
        mProgressWheelBottom = (MaterialProgressBar) progressViewHolder.itemView.findViewById(R.id.progressWheel);
        mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
        retryButtonRippleView = (RippleView) progressViewHolder.itemView.findViewById(R.id.retry_button_ripple_container);
        retryButtonRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (mRetryListener != null) {
                    mRetryListener.onRetry();
                }
            }
        });

        // Not loading means the last load failed, so the error panel fades in and the wheel fades
        // out; when loading, a fresh progress drawable is set and the error panel fades out only
        // if it is showing.
        if (!isLoading) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.reset();
            animationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            animationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        } else {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.reset();
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(progressDrawable);
            animationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                animationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }
        }
    }

    /**
     * Clears `isLoading` before the early return, so a footer bound later still shows the error
     * state even if no footer existed yet. A blank message is replaced by the check_connection
     * string.
     */
    public void hideProgress(String errorMessage) {
        isLoading = false;
        if (mProgressWheelBottomLL == null || mNoInternetBottom == null) {
            return;
        }
        errorMessage = StringUtils.isBlank(errorMessage) ? mProgressWheelBottom.getContext().getString(R.string.check_connection) : errorMessage;
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.reset();
        mErrorMessageText.setText(errorMessage);
        animationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
        animationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
    }

    /**
     * Sets `isLoading` first for the same reason as hideProgress, then builds a new progress
     * drawable and fades the wheel in.
     */
    public void showProgress() {
        isLoading = true;
        if (mProgressWheelBottomLL == null || mNoInternetBottom == null) {
            return;
        }
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.reset();
        MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
        mProgressWheelBottom.setImageDrawable(progressDrawable);
        animationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL)
        );
        if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
            animationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
        }
    }

    /**
     * Runs the cart pass again for a list the caller has changed, then refreshes, which covers the
     * case where addCartWidget returned early without notifying.
     */
    public void notifyDataSetChangedInstrumented() {
        cartFormatting();
        notifyDataSetChanged();
    }

    /**
     * Header row whose listeners are wired in the constructor, since its content does not depend
     * on position. If the app is the main app or the SUBAPPS_MENU remote-config flag is true, the
     * menu button opens the drawer, which needs `mActivity` to be a TabbedHomeActivity; otherwise
     * the search icon opens SearchResultsActivity. Tapping the search text always opens search,
     * and nothing is wired when `mActivity` is null.
     */
    class HomePageHeader extends RecyclerView.ViewHolder {
        private RippleView mMenuRippleView;
        private CardView cardLayout;
        private ImageView mSearchIconImageView;
        private TextView searchTextView;

        HomePageHeader(View itemView) {
            super(itemView);
            cardLayout = (CardView) itemView.findViewById(R.id.card_layout);
            mMenuRippleView = (RippleView) itemView.findViewById(R.id.menuRippleView);
            mSearchIconImageView = (ImageView) itemView.findViewById(R.id.searchIconImageView);
            searchTextView = (TextView) itemView.findViewById(R.id.searchTextView);
            CardUtils.setPreLollipopConfig(cardLayout);

            if (mActivity != null) {
                if (Utils.isMainApp(mActivity) || FirebaseRemoteConfig.getInstance().getBoolean(EventManager.SUBAPPS_MENU)) {
                    mSearchIconImageView.setVisibility(View.GONE);
                    mMenuRippleView.setVisibility(View.VISIBLE);
                    mMenuRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView rippleView) {
                            ((TabbedHomeActivity) mActivity).openDrawer();
                        }
                    });
                } else {
                    mMenuRippleView.setVisibility(View.GONE);
                    mSearchIconImageView.setVisibility(View.VISIBLE);
                    mSearchIconImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent searchIntent = new Intent(mActivity, SearchResultsActivity.class);
                            mActivity.startActivity(searchIntent);
                        }
                    });
                }

                searchTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent searchIntent = new Intent(mActivity, SearchResultsActivity.class);
                        mActivity.startActivity(searchIntent);
                    }
                });
            }
        }
    }

    /**
     * Called when the footer's retry ripple finishes; a null listener is ignored.
     */
    public interface RetryListener {
        void onRetry();
    }
}
