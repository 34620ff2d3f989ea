/*
 * Drives the product page RecyclerView as a fixed sequence of rows: row 0 the product, row 1 the
 * information panels with the cart buttons, and, while mShowSimilarProducts holds, row 2 a header
 * and rows from 3 on the similar designs, whose views come from a SimilarProductsAdapter. The
 * product row's holder is kept in mHolder so the page can later change price, rating, wishlist
 * state or scroll position without a rebind; those methods return early, scroll to the top or hand
 * back mDetachedView when no product holder is attached. Selections live in fields here rather
 * than in views, so a new holder rebuilds them. Wishlist callbacks are ignored once
 * onFragmentDestroy has run.
 */
package com.synera.android.ui.adapters;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.UserProfile.ModifyWishlistAsync;
import com.synera.android.interfaces.BuyNowAddToCartDisplayListener;
import com.synera.android.managers.EventManager;
import com.synera.android.models.Recents.Design;
import com.synera.android.models.SimilarProducts;
import com.synera.android.models.productDetail.AddonOptionType;
import com.synera.android.models.productDetail.AddonOptionValue;
import com.synera.android.models.productDetail.AddonProduct;
import com.synera.android.models.productDetail.AddonType;
import com.synera.android.models.productDetail.AddonTypeValue;
import com.synera.android.models.productDetail.Image;
import com.synera.android.models.productDetail.ProductDetail;
import com.synera.android.models.productDetail.TabDetails;
import com.synera.android.models.productDetail.Variant;
import com.synera.android.models.productDetail.VariantSizeChart;
import com.synera.android.models.ratings.RatingsList;
import com.synera.android.network.Headers;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.fragments.AddonProductVariantDialogFragment;
import com.synera.android.ui.productDetailSpec.ProductDetailPayment;
import com.synera.android.ui.productDetailSpec.ProductDetailReturns;
import com.synera.android.ui.productDetailSpec.ProductDetailShipping;
import com.synera.android.ui.productDetailSpec.ProductDetailSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The product page list, laid out two columns wide: the product (images, prices, rating, sizes,
 * inline customisation, delivery, description), the specification / shipping / returns / payment
 * panels, then, when enabled, a "similar products" header and the similar designs two per row.
 * Selections (size, addon values and options, can-can, complete-the-look addons) live here and
 * are read back by the page when it builds the cart request.
 */
public class ProductDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener, RippleView.OnRippleCompleteListener,
        AddonProductVariantDialogFragment.addonProdctVariantToLineItem, ModifyWishlistAsync.ModifyWishlistLoader {

    private static final String TAG = ProductDetailsAdapter.class.getSimpleName();
    /**
     * The first three type values double as the positions of the rows they describe.
     */
    private static final int TYPE_PRODUCT = 0, TYPE_TABS = 1, TYPE_SIMILAR_HEADER = 2, TYPE_SIMILAR = 3;
    /** Page count of the looping image pager, which maps pages onto images by modulo. */
    private static final int LOOP_PAGES = 1000;

    private final ProductDetailListener mListener;
    private final ProductDetail mProductDetail;
    private final BuyNowAddToCartDisplayListener mDisplayListener;
    private final ProductDetailActivity.BuyNowAddToCartClickListener mClickListener;
    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private boolean mShowSimilarProducts;
    private final FirebaseRemoteConfig mFirebaseRemoteConfig;
    private final SharedPreferencesManager mSharedPreferencesManager;
    /**
     * Built once from the product's currency fields and reused for every price on the page.
     */
    private final String mSymbol;
    /**
     * Parsed from JSON saved in preferences and handed to the shipping, returns and payment
     * panels.
     */
    private final TabDetails mTabDetails;
    /** Stands in for a row that is not on screen, so visibility checks on it answer "not visible". */
    private final View mDetachedView;

    /**
     * Last product holder bound; it can be detached after scrolling off, which is why several
     * callers check itemView.getParent() before using it.
     */
    private ProductDetailHolder mHolder;
    /**
     * The panels row, kept so getTabsRL can tell whether it is currently attached.
     */
    private View mTabsRL;
    /**
     * Start as the product's prices and are replaced through setProductPrice once the page has
     * priced a chosen variant.
     */
    private Double mPrice, mDiscountPrice;
    private float mRating;
    private Integer mTotalReviews;
    private boolean mWishlisted, mDestroyed;
    /**
     * The size row's y inside the product row; 0 until calculateSizeLLHeight has measured it.
     */
    private int mSizeLinearY;
    private Variant mSelectedVariant;
    /** Selected addon value id per addon type, index for index with getAddonTypes(). */
    private final List<Integer> mAddOnOptionIds = new ArrayList<>();
    /** Option labels (check boxes for can-can options) per addon type, index for index with the options. */
    private final List<List<TextView>> mOptionLabels = new ArrayList<>();
    /**
     * Ids, as strings, of the can-can options currently ticked, each at most once.
     */
    private final List<String> mCanCanOptions = new ArrayList<>();
    /**
     * Index of the addon type whose can-can box was last touched; -1 before any.
     */
    private int mCanCanTypeIndex = -1;
    /** Complete-the-look addons: design id to variant id (or null). */
    private final HashMap<String, String> mAddonHashMap = new HashMap<>();
    /**
     * Set by addToLineItem and cleared on each dialog dismissal, which lets
     * uncheckCheckBoxAddonDesign tell a Select from a cancel.
     */
    private String mLastAddedAddonId;
    private List<Design> mSimilarDesigns;
    private SimilarProductsAdapter mSimilarProductsAdapter;
    /**
     * True after the page reported a failed similar-products load; the header then shows retry
     * instead of the wheel.
     */
    private boolean mSimilarNoInternet;
    private ObjectAnimator mPulseAnimator;
    private ModifyWishlistAsync mModifyWishlistAsync;

    /**
     * showSimilarProducts must match whether the page loads similar products, since only then is
     * their header (with its progress wheel) shown.
     */
    public ProductDetailsAdapter(ProductDetailListener listener, ProductDetail productDetail, FragmentManager fragmentManager,
                                 BuyNowAddToCartDisplayListener displayListener,
                                 ProductDetailActivity.BuyNowAddToCartClickListener clickListener, Context context,
                                 boolean showSimilarProducts, FirebaseRemoteConfig firebaseRemoteConfig) {
        mListener = listener;
        mProductDetail = productDetail;
        mDisplayListener = displayListener;
        mClickListener = clickListener;
        mContext = context;
        mFragmentManager = fragmentManager;
        mShowSimilarProducts = showSimilarProducts;
        mFirebaseRemoteConfig = firebaseRemoteConfig;
        mSharedPreferencesManager = new SharedPreferencesManager(context);
        // Combines the product's hex, string and plain symbol into one display symbol through
        // Utils.
        mSymbol = Utils.getCurrencySymbol(productDetail.getHexSymbol(), productDetail.getStrCurrencySymbol(), productDetail.getSymbol());
        mTabDetails = new Gson().fromJson(mSharedPreferencesManager.getTabDetails(), TabDetails.class);
        mDetachedView = new View(context);
        mPrice = productDetail.getPrice();
        mDiscountPrice = productDetail.getDiscountPrice();
        mTotalReviews = productDetail.getTotalReview();
        // A missing average counts as 0, which hides the rating bar in bindRating.
        mRating = productDetail.getAverageRating() == null ? 0 : productDetail.getAverageRating();
        // The heart starts red exactly when the product carries a wishlist id.
        mWishlisted = productDetail.getWishlistId() != null;
        // Each addon type starts on its first value, as in the customisation dialog.
        if (productDetail.getAddonTypes() != null) {
            for (AddonType addonType : productDetail.getAddonTypes()) {
                List<AddonTypeValue> values = addonType.getAddonTypeValues();
                // A type without values stores 0 as its selected id.
                mAddOnOptionIds.add(values != null && !values.isEmpty() ? values.get(0).getId() : 0);
                // One label list per addon type, added even for types bindCustomization later
                // skips, so indexes stay aligned with getAddonTypes().
                mOptionLabels.add(new ArrayList<TextView>());
            }
        }
    }

    @Override
    public int getItemCount() {
        // Three fixed rows plus one per design: 6 similar designs give 9 rows, 3 while they load
        // (header with wheel), and 2 once similar products are off.
        return mShowSimilarProducts ? 3 + (mSimilarDesigns == null ? 0 : mSimilarDesigns.size()) : 2;
    }

    /** The first three rows sit at the positions equal to their types. */
    @Override
    public int getItemViewType(int position) {
        // Position 5, like every position from 3 on, maps to TYPE_SIMILAR.
        return position < TYPE_SIMILAR ? position : TYPE_SIMILAR;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_PRODUCT) {
            View productView = inflater.inflate(R.layout.item_product_detail, parent, false);
            holder = new ProductDetailHolder(productView);
        } else if (viewType == TYPE_TABS) {
            View tabsView = inflater.inflate(R.layout.item_product_detail_tabs, parent, false);
            holder = new TabsHolder(tabsView);
        } else if (viewType == TYPE_SIMILAR_HEADER) {
            View headerView = inflater.inflate(R.layout.item_similar_products_header, parent, false);
            holder = new SimilarHeaderHolder(headerView);
        } else {
            // Reached only for rows from 3 on, which exist only after showSimilarProducts has set
            // mSimilarProductsAdapter.
            return mSimilarProductsAdapter.onCreateViewHolder(parent, viewType);
        }
        // Everything but the similar designs spans both columns.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProductDetailHolder) {
            bindProduct((ProductDetailHolder) holder);
        } else if (holder instanceof TabsHolder) {
            bindTabs((TabsHolder) holder);
        } else if (holder instanceof SimilarHeaderHolder) {
            SimilarHeaderHolder header = (SimilarHeaderHolder) holder;
            // The wheel shows while nothing has arrived and no failure was reported; the retry
            // button shows only after a failure.
            header.mProgressBar.setVisibility(mSimilarDesigns == null && !mSimilarNoInternet ? View.VISIBLE : View.GONE);
            header.mRetryRippleView.setVisibility(mSimilarNoInternet ? View.VISIBLE : View.GONE);
        } else {
            // Row 3 is design 0, row 4 design 1, and so on.
            final Design design = mSimilarDesigns.get(position - TYPE_SIMILAR);
            mSimilarProductsAdapter.onBindViewHolder(holder, position - TYPE_SIMILAR);
            RippleView rippleView = ((SimilarProductsAdapter.ViewHolder) holder).rippleView;
            if (rippleView != null) {
                // Set on every bind so a recycled holder opens the design it now shows.
                rippleView.setOnRippleCompleteListener(view -> mListener.onSimilarProductClicked(design));
            }
        }
    }

    /**
     * The same holder keeps its pager, sizes and customisation rows; only a new holder builds them,
     * from the selections kept here.
     */
    private void bindProduct(ProductDetailHolder h) {
        // A different holder means its views hold none of this product's content yet.
        boolean fresh = h != mHolder;
        mHolder = h;
        // Price, rating and heart are redrawn on every bind, so changes made through the page's
        // calls also reach a rebound holder.
        bindPrice(h);
        bindRating(h);
        h.mWishlistImageView.setColorFilter(mWishlisted ? Color.RED : Color.GRAY);
        if (!fresh) {
            return;
        }
        ArrayList<Image> images = mProductDetail.getImages();
        if (images != null && !images.isEmpty()) {
            boolean loop = images.size() > 1;
            h.mImagesViewPager.setAdapter(new ProductImagePagerAdapter(images, loop, mContext, false));
            // With 3 images the pager opens on 500 - 500 % 3 = 498, a page that maps to image 0
            // with about 498 pages behind it; a single image opens on page 0 without looping.
            h.mImagesViewPager.setCurrentItem(loop ? LOOP_PAGES / 2 - (LOOP_PAGES / 2) % images.size() : 0);
        }
        h.mTitleTextView.setText(mProductDetail.getTitle());
        h.mDesignerTextView.setText(mProductDetail.getDesigner() != null ? "By " + mProductDetail.getDesigner().getName() : "");
        boolean hasOffer = mProductDetail.getProductOffer() != null && !TextUtils.isEmpty(mProductDetail.getProductOffer().getMsg());
        h.mOfferTextView.setVisibility(hasOffer ? View.VISIBLE : View.GONE);
        if (hasOffer) {
            h.mOfferTextView.setText(mProductDetail.getProductOffer().getMsg());
        }
        // Only a state of "in_stock", trimmed and ignoring case, counts as in stock; a null state
        // counts as sold out.
        boolean inStock = mProductDetail.getState() != null && mProductDetail.getState().trim().equalsIgnoreCase("in_stock");
        h.mSoldOutTextView.setVisibility(inStock ? View.GONE : View.VISIBLE);
        Integer days = mProductDetail.getEstimatedDeliveryDaysCount();
        h.mDeliveryTextView.setVisibility(days != null && days > 0 ? View.VISIBLE : View.GONE);
        if (days != null && days > 0) {
            // Delivery date is the given number of days ahead, shown as day, short month and year.
            h.mDeliveryTextView.setText("Estimated delivery: " + Utils.getDate(Utils.getDeliveryMillis(days, 0), "dd MMM yyyy"));
        }
        h.mDescriptionTextView.setText(mProductDetail.getDescription());
        h.mDescriptionTextView.setVisibility(TextUtils.isEmpty(mProductDetail.getDescription()) ? View.GONE : View.VISIBLE);
        // The chat button needs a saved contact to chat with.
        h.mWhatsappRippleView.setVisibility(TextUtils.isEmpty(mSharedPreferencesManager.getSyneraContactsJSON()) ? View.GONE : View.VISIBLE);
        bindSizes(h);
        bindCustomization(h);
        bindAddonProducts(h);
        // A sold-out product cannot be bought: the sticky buttons go.
        if (!inStock) {
            // Sold-out products also lose the page's sticky option buttons; the panels row hides
            // its own cart buttons separately.
            mDisplayListener.hideOptionButtonsRL();
        }
    }

    private void bindPrice(ProductDetailHolder h) {
        h.mNewPriceTextView.setText(mSymbol + " " + formatPrice(mDiscountPrice));
        // Discounted only when both prices exist, differ and the list price is positive: 2000 and
        // 1500 give a struck "2000" and Math.round(500 * 100 / 2000) = "25% Off".
        boolean discounted = mPrice != null && mDiscountPrice != null && Double.compare(mPrice, mDiscountPrice) != 0 && mPrice > 0;
        h.mOldPriceTextView.setVisibility(discounted ? View.VISIBLE : View.GONE);
        h.mDiscountTextView.setVisibility(discounted ? View.VISIBLE : View.GONE);
        if (discounted) {
            h.mOldPriceTextView.setText(mSymbol + " " + formatPrice(mPrice));
            h.mOldPriceTextView.setPaintFlags(h.mOldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            h.mDiscountTextView.setText(Math.round((mPrice - mDiscountPrice) * 100 / mPrice) + "% Off");
        }
    }

    /** Whole amounts print without decimals, so 1299.0 shows "1299" and 12.5 stays "12.5". */
    private static String formatPrice(Double price) {
        if (price == null) {
            return "";
        }
        // A value with no fractional part prints as a long, anything else as Double.toString; a
        // null price prints nothing, leaving only the symbol.
        return price % 1 == 0 ? String.valueOf(price.longValue()) : String.valueOf(price);
    }

    private void bindRating(ProductDetailHolder h) {
        h.mRatingBar.setVisibility(mRating > 0 ? View.VISIBLE : View.GONE);
        h.mRatingBar.setRating(mRating);
        int total = mTotalReviews == null ? 0 : mTotalReviews;
        // 0 or a missing count invites a first review; 1 is singular, anything higher plural.
        h.mReviewsTextView.setText(total > 0 ? total + (total == 1 ? " Review" : " Reviews") : "Be the first to review");
    }

    private void bindSizes(ProductDetailHolder h) {
        final List<Variant> variants = mProductDetail.getVariants();
        // The size title and row are hidden for a null or empty variant list.
        int visibility = variants == null || variants.isEmpty() ? View.GONE : View.VISIBLE;
        h.mSelectSizeTextView.setVisibility(visibility);
        h.mSizeScrollView.setVisibility(visibility);
        h.mSizeLL.removeAllViews();
        if (variants == null) {
            return;
        }
        int gap = mContext.getResources().getDimensionPixelSize(R.dimen.margin_normal);
        for (final Variant variant : variants) {
            TextView sizeView = new TextView(mContext);
            sizeView.setText(getVariantName(variant));
            sizeView.setGravity(Gravity.CENTER);
            sizeView.setPadding(gap, gap / 2, gap, gap / 2);
            // Compared by identity, so the highlight survives a rebuild as long as the product
            // keeps the same Variant objects.
            paintChoice(sizeView, variant == mSelectedVariant);
            sizeView.setOnClickListener(view -> selectVariant(variants, variant));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, gap / 2, 0);
            h.mSizeLL.addView(sizeView, params);
        }
        final VariantSizeChart sizeChart = mProductDetail.getVariantSizeChart();
        // The size chart link goes after the chips, and only when there is at least one variant.
        if (sizeChart != null && !variants.isEmpty()) {
            TextView sizeChartView = newLink("Size chart");
            sizeChartView.setOnClickListener(view -> mListener.onVariantSizeChartClicked(sizeChart));
            h.mSizeLL.addView(sizeChartView);
        }
    }

    /** "Complete the look": a check box per add-on product; one with variants asks for its variant first. */
    private void bindAddonProducts(ProductDetailHolder h) {
        List<AddonProduct> addons = mProductDetail.getAddonProducts();
        h.mCompleteTheLookTextView.setVisibility(addons == null || addons.isEmpty() ? View.GONE : View.VISIBLE);
        h.mAddonProductsLL.removeAllViews();
        for (int i = 0; addons != null && i < addons.size(); i++) {
            final AddonProduct addon = addons.get(i);
            final int index = i;
            CheckBox checkBox = new CheckBox(mContext);
            checkBox.setText(addon.getTitle() + "  " + mSymbol + " " + formatPrice(addon.getDiscountPrice()));
            // A box is ticked when its addon is already chosen, so a rebuilt row keeps earlier
            // choices.
            checkBox.setChecked(mAddonHashMap.containsKey(String.valueOf(addon.getId())));
            checkBox.setOnCheckedChangeListener((button, checked) -> onAddonProductChecked(index, addon, checked));
            h.mAddonProductsLL.addView(checkBox);
        }
    }

    private void onAddonProductChecked(int index, AddonProduct addon, boolean checked) {
        String id = String.valueOf(addon.getId());
        // Unticking only reports to the page when the addon had actually been added.
        if (!checked) {
            if (mAddonHashMap.containsKey(id)) {
                mAddonHashMap.remove(id);
                mListener.addAddonToCart(mAddonHashMap);
            }
        } else if (addon.getVariants() == null || addon.getVariants().isEmpty()) {
            // An addon without variants is added at once, with a null variant id.
            addToLineItem(id, null, index, null, null);
        } else if (!mAddonHashMap.containsKey(id)) {
            Bundle args = new Bundle();
            args.putSerializable("addonProduct", addon);
            args.putString("strSymbol", mSymbol);
            args.putInt("viewIndex", index);
            // The dialog calls back into this adapter through addToLineItem and
            // uncheckCheckBoxAddonDesign.
            AddonProductVariantDialogFragment dialog = new AddonProductVariantDialogFragment(this);
            dialog.setArguments(args);
            dialog.show(mFragmentManager, AddonProductVariantDialogFragment.TAG);
        }
    }

    private static String getVariantName(Variant variant) {
        // A variant is named by its first option value; null when it has none.
        return variant == null || variant.getOptionTypeValues() == null || variant.getOptionTypeValues().isEmpty()
                ? null : variant.getOptionTypeValues().get(0).getName();
    }

    private void paintChoice(TextView view, boolean selected) {
        view.setBackgroundResource(selected ? R.drawable.bg_green_round_corners_customization
                : R.drawable.bg_white_round_corners_customization);
        view.setTextColor(selected ? Color.WHITE : Color.BLACK);
    }

    /** The page animates the price change itself and then calls setProductPrice. */
    private void selectVariant(List<Variant> variants, Variant variant) {
        mSelectedVariant = variant;
        if (mHolder != null) {
            // Bounded by both counts, so the size chart link that follows the chips is never
            // repainted as a chip.
            for (int i = 0; i < mHolder.mSizeLL.getChildCount() && i < variants.size(); i++) {
                paintChoice((TextView) mHolder.mSizeLL.getChildAt(i), variants.get(i) == variant);
            }
        }
        // The page is told a size is chosen and which variant, and reprices from there.
        mListener.setProductSizeSelected(true);
        mListener.onVariantSelected(variant);
    }

    /**
     * Inline customisation, shown only while the customisation_dropdown flag is on (otherwise the
     * page opens the customisation dialog): one drop-down per addon type, and below it the
     * selected value's options.
     */
    private void bindCustomization(ProductDetailHolder h) {
        List<AddonType> addonTypes = mProductDetail.getAddonTypes();
        // Inline customisation needs at least one addon type and the remote flag switched on.
        boolean show = addonTypes != null && !addonTypes.isEmpty()
                && mFirebaseRemoteConfig.getBoolean(EventManager.CUSTOMIZATION_DROPDOWN);
        for (View view : new View[]{h.mCustomiseTextView, h.mCustomizationLL, h.mStitchingInfoTextView}) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        h.mCustomizationLL.removeAllViews();
        if (!show) {
            return;
        }
        for (int i = 0; i < addonTypes.size(); i++) {
            final int typeIndex = i;
            final List<AddonTypeValue> values = addonTypes.get(i).getAddonTypeValues();
            // Types without values get no drop-down, but they keep their slots in mAddOnOptionIds
            // and mOptionLabels.
            if (values == null || values.isEmpty()) {
                continue;
            }
            h.mCustomizationLL.addView(newLabel(addonTypes.get(i).getName()));
            List<String> names = new ArrayList<>();
            int selected = 0;
            for (int j = 0; j < values.size(); j++) {
                AddonTypeValue value = values.get(j);
                // A value priced 250 reads as its name then "(+ symbol 250)"; values priced 0 show
                // the name alone.
                names.add(value.getPName() + (value.getPrice() > 0 ? "  (+ " + mSymbol + " " + formatPrice(value.getPrice()) + ")" : ""));
                // The drop-down starts on the stored value, falling back to the first when no id
                // matches.
                if (value.getId() != null && value.getId().equals(mAddOnOptionIds.get(i))) {
                    selected = j;
                }
            }
            final LinearLayout optionsLL = new LinearLayout(mContext);
            optionsLL.setOrientation(LinearLayout.VERTICAL);
            // setSelection with animate false still lets the spinner report the selection when it
            // is laid out, which selectAddonTypeValue absorbs.
            Spinner spinner = newSpinner(names, selected);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectAddonTypeValue(typeIndex, values.get(position), optionsLL);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            h.mCustomizationLL.addView(spinner);
            h.mCustomizationLL.addView(optionsLL);
            // Options for the stored value are drawn straight away rather than waiting for the
            // spinner's callback.
            showAddonOptions(typeIndex, values.get(selected), optionsLL);
        }
    }

    private void selectAddonTypeValue(int typeIndex, AddonTypeValue value, LinearLayout optionsLL) {
        boolean changed = !value.getId().equals(mAddOnOptionIds.get(typeIndex));
        // Same value with options already drawn means nothing to do, as for the spinner's first
        // report after bindCustomization.
        if (!changed && optionsLL.getChildCount() > 0) {
            return;
        }
        mAddOnOptionIds.set(typeIndex, value.getId());
        // Can-can options belong to one addon value; picking another value of that type drops them.
        if (changed && typeIndex == mCanCanTypeIndex && !mCanCanOptions.isEmpty()) {
            mCanCanOptions.clear();
            mListener.onCanCanClicked(false, value.getId(), value);
            mListener.addCanCanToLineItem(new ArrayList<>(mCanCanOptions));
        }
        showAddonOptions(typeIndex, value, optionsLL);
    }

    /**
     * Each option is a drop-down ("Select" first) of its values, or of the value's standard
     * stitching sizes when it has none; a "checkbox" option is a can-can check box. The chosen
     * name is stored as the option's selected id, which the page puts into the cart notes.
     */
    private void showAddonOptions(final int typeIndex, final AddonTypeValue value, LinearLayout optionsLL) {
        // The label list for this type is rebuilt with the views, so notifyUnSelectedView indexes
        // the options now shown.
        optionsLL.removeAllViews();
        List<TextView> labels = mOptionLabels.get(typeIndex);
        labels.clear();
        List<AddonOptionType> optionTypes = value.getAddonOptionTypes();
        // Records on the value whether it has options, for the page to read.
        value.setHasChild(optionTypes != null && !optionTypes.isEmpty());
        for (int k = 0; optionTypes != null && k < optionTypes.size(); k++) {
            final AddonOptionType optionType = optionTypes.get(k);
            final int position = k;
            if ("checkbox".equalsIgnoreCase(optionType.getOptionType())) {
                CheckBox checkBox = new CheckBox(mContext);
                checkBox.setText(optionType.getPName());
                // Ticked when this option's id is among the selected can-can ids, so redraws keep
                // ticks.
                checkBox.setChecked(mCanCanOptions.contains(String.valueOf(optionType.getId())));
                checkBox.setOnCheckedChangeListener((button, checked) -> onCanCanChecked(typeIndex, value, optionType, checked));
                labels.add(checkBox);
                optionsLL.addView(checkBox);
                continue;
            }
            final TextView label = newLabel(optionType.getPName());
            labels.add(label);
            optionsLL.addView(label);
            final List<String> choices = new ArrayList<>();
            choices.add("Select");
            if (optionType.getAddonOptionValues() != null) {
                for (AddonOptionValue optionValue : optionType.getAddonOptionValues()) {
                    choices.add(optionValue.getPName());
                }
            }
            // Only "Select" in the list means the option has no values of its own, so the value's
            // standard stitching sizes fill it.
            if (choices.size() == 1 && value.getStandardStichingSizes() != null) {
                choices.addAll(value.getStandardStichingSizes());
            }
            // indexOf gives -1 when nothing or an unknown name is stored; max turns that into 0,
            // "Select".
            Spinner spinner = newSpinner(choices, Math.max(0, choices.indexOf(optionType.getSelectedId())));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                    // Picking "Select" clears the stored choice; any other row stores its text.
                    optionType.setSelectedId(index == 0 ? null : choices.get(index));
                    if (index > 0) {
                        // Restores the label colour after notifyUnSelectedView turned it red.
                        label.setTextColor(Color.DKGRAY);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            optionsLL.addView(spinner);
            if (optionType.getStitchingHeightImages() != null && !optionType.getStitchingHeightImages().isEmpty()) {
                TextView howToMeasure = newLink("How to measure");
                // Asks the page for the measuring dialog for this option, passing its position
                // within the value's options.
                howToMeasure.setOnClickListener(view -> mListener.onShowDialog(0, 0, optionType, position));
                optionsLL.addView(howToMeasure);
            }
        }
        if (value.getSizeChart() != null) {
            TextView sizeChart = newLink("Size chart");
            sizeChart.setOnClickListener(view -> mListener.onSizeChartClicked(value));
            optionsLL.addView(sizeChart);
        }
        // The options area changed size, so the page is told the row height changed.
        mListener.onHeightChanged();
    }

    private void onCanCanChecked(int typeIndex, AddonTypeValue value, AddonOptionType optionType, boolean checked) {
        String id = String.valueOf(optionType.getId());
        // Remove then add keeps each id at most once whichever way the box turns.
        mCanCanOptions.remove(id);
        if (checked) {
            mCanCanOptions.add(id);
        }
        // A ticked can-can option stores its own name as the selected choice.
        optionType.setSelectedId(checked ? optionType.getPName() : null);
        mCanCanTypeIndex = typeIndex;
        mListener.onCanCanClicked(!mCanCanOptions.isEmpty(), value.getId(), value);
        mListener.addCanCanToLineItem(new ArrayList<>(mCanCanOptions));
    }

    private TextView newLabel(String text) {
        TextView label = new TextView(mContext);
        label.setText(text);
        label.setTextColor(Color.DKGRAY);
        int gap = mContext.getResources().getDimensionPixelSize(R.dimen.margin_normal);
        label.setPadding(0, gap, 0, gap / 2);
        return label;
    }

    private TextView newLink(String text) {
        TextView link = newLabel(text);
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return link;
    }

    private Spinner newSpinner(List<String> items, int selection) {
        Spinner spinner = new Spinner(mContext);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selection, false);
        return spinner;
    }

    /** The four panels are built once per holder; the specification panel only with specifications. */
    private void bindTabs(TabsHolder h) {
        mTabsRL = h.itemView;
        // Same in-stock rule as the product row; a sold-out product shows neither cart button.
        boolean inStock = mProductDetail.getState() != null && mProductDetail.getState().trim().equalsIgnoreCase("in_stock");
        h.mAddToCartButton.setVisibility(inStock ? View.VISIBLE : View.GONE);
        h.mBuyNowButton.setVisibility(inStock ? View.VISIBLE : View.GONE);
        // The shipping frame always gets a panel, so a filled frame means this holder was already
        // built; the specification frame alone cannot tell, since it may stay empty.
        if (h.mShippingFL.getChildCount() > 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (mProductDetail.getSpecifications() != null) {
            // attachToRoot true adds the panel to the frame and returns the frame, which the panel
            // class then searches for its views.
            View specificationView = inflater.inflate(R.layout.layout_product_detail_specification, h.mSpecificationFL, true);
            new ProductDetailSpecification(specificationView, mContext, this, mProductDetail).initViews();
        }
        View shippingView = inflater.inflate(R.layout.layout_product_detail_shipping, h.mShippingFL, true);
        new ProductDetailShipping(shippingView, mContext, this, mTabDetails).initViews();
        View returnsView = inflater.inflate(R.layout.layout_product_detail_returns, h.mReturnsFL, true);
        new ProductDetailReturns(returnsView, mContext, this, mTabDetails).initViews();
        View paymentView = inflater.inflate(R.layout.layout_product_detail_payment, h.mPaymentFL, true);
        new ProductDetailPayment(paymentView, mContext, this, mTabDetails).initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.designerNameTextView:
                // Passes the large URL of the image currently on screen.
                mListener.onDesignerNameClicked(getCurrentImageUrl());
                break;
            case R.id.productRatingBar:
            case R.id.reviewsCountTextView:
                mListener.onRatingContainerClicked(mProductDetail, mRating);
                break;
            case R.id.wishlistImageView:
                if (mSharedPreferencesManager.getLoggedIn()) {
                    // The heart toggles: a wishlisted product is removed, any other added.
                    modifyWishlist(!mWishlisted);
                } else {
                    mListener.showLoginDialog();
                }
                break;
            case R.id.stitchingInfoTextView:
                mListener.onStitchingInfoClicked();
                break;
            case R.id.descriptionTextView:
                TextView description = (TextView) view;
                // Toggles between the 4-line limit set in the holder and no limit, then lets the
                // page react to the new height.
                description.setMaxLines(description.getMaxLines() == 4 ? Integer.MAX_VALUE : 4);
                mListener.onHeightChanged();
                break;
            case R.id.addToCartButton:
                mClickListener.onAddToCartClicked();
                break;
            case R.id.buyNowButton:
                mClickListener.onBuyNowClicked();
                break;
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        if (rippleView.getId() == R.id.orderOnWhatsappRippleContainer) {
            mListener.writeSyneraContacts();
        } else if (rippleView.getId() == R.id.retryRippleView) {
            // Retry clears the failure first so the rebound header shows the wheel again while the
            // page reloads.
            mSimilarNoInternet = false;
            notifyItemChanged(TYPE_SIMILAR_HEADER);
            mListener.loadSimilarProducts();
        }
    }

    private String getCurrentImageUrl() {
        ArrayList<Image> images = mProductDetail.getImages();
        // The raw pager page taken modulo the image count picks the image, so page 498 with 3
        // images is image 0.
        return images == null || images.isEmpty() ? "" : images.get(getCurrentItemInViewPager() % images.size()).getSizes().getLarge();
    }

    /** Raw pager page; with several images the pager loops, so callers take it modulo the image count. */
    public int getCurrentItemInViewPager() {
        return mHolder != null ? mHolder.mImagesViewPager.getCurrentItem() : 0;
    }

    // Wishlist: POST adds (200), DELETE removes (201). The heart starts from the product's wishlist_id.
    @Override
    public void modifyWishlist(boolean add) {
        // Adding is a POST carrying the design id as a query parameter; removing is a DELETE on
        // the design's own remove path.
        String url = add ? "https://api.shop.example/api/v1/user/wishlists?design_id=" + mProductDetail.getId()
                : "https://api.shop.example/api/v1//designs/" + mProductDetail.getId() + "/remove_wishlist";
        Request request = new Request.RequestBuilder(url, add ? Request.RequestTypeEnum.POST : Request.RequestTypeEnum.DELETE)
                .setHeaders(Headers.getRequestHeaders())
                .build();
        // The task is kept so onFragmentDestroy can cancel it.
        mModifyWishlistAsync = new ModifyWishlistAsync(this, mContext);
        mModifyWishlistAsync.executeTask(request);
    }

    @Override
    public void onModifyWishlistSuccess(Response response) {
        onWishlistResponse(response);
    }

    /** An empty-bodied reply lands here too, so a 200 or 201 still counts. */
    @Override
    public void onModifyWishlistFailed(Response response) {
        onWishlistResponse(response);
    }

    private void onWishlistResponse(Response response) {
        if (mDestroyed) {
            return;
        }
        // A missing response counts as code 0, which later means no connection.
        int code = response != null ? response.getResponseCode() : 0;
        if (code == 200 || code == 201) {
            // Any other code leaves mWishlisted unchanged, so the heart keeps its state.
            mWishlisted = code == 200;
            if (mHolder != null) {
                mHolder.mWishlistImageView.setColorFilter(mWishlisted ? Color.RED : Color.GRAY);
            }
            mListener.showSnackbar(mWishlisted ? "Added to Wishlist" : "Removed from Wishlist");
            // The listing that opened the page reads "id", and "wishlist_id" while the product is wishlisted.
            Intent result = new Intent();
            result.putExtra("id", String.valueOf(mProductDetail.getId()));
            try {
                if (mWishlisted) {
                    // The new wishlist id comes from the reply's "id"; a body that is not JSON is
                    // logged and the extra left out, but the result is still sent.
                    result.putExtra("wishlist_id", new JSONObject(response.getBody()).getString("id"));
                }
            } catch (JSONException e) {
                Crashlytics.logException(new Throwable(TAG + " Wishlist response issue\n" + response.getBody() + "\n" + e.toString()));
            }
            mListener.setWishlistResult(result);
            // A local broadcast lets other screens know the wishlist changed.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("new_wishlist"));
        } else {
            // Code 0 shows the no-internet text, every other failing code the generic error.
            mListener.showSnackbar(code == 0 ? mContext.getString(R.string.no_internet) : mContext.getString(R.string.something_went_wrong));
        }
    }

    // Complete-the-look addons chosen in AddonProductVariantDialogFragment.
    @Override
    public void addToLineItem(String addonProductId, String addonProductVariantId, int viewIndex, String price, String discountPrice) {
        // The variant id is null for addons without variants; choosing the same addon again
        // replaces its entry.
        mAddonHashMap.put(addonProductId, addonProductVariantId);
        mLastAddedAddonId = addonProductId;
        mListener.addAddonToCart(mAddonHashMap);
    }

    /** Runs on every dismissal; closing the dialog without Select drops that addon and unticks it. */
    @Override
    public void uncheckCheckBoxAddonDesign(int view, String id) {
        // The addon just added by Select is kept; for any other dismissal the box at that index is
        // unticked and the entry dropped.
        if (!id.equals(mLastAddedAddonId)) {
            if (mHolder != null && mHolder.mAddonProductsLL.getChildAt(view) instanceof CheckBox) {
                ((CheckBox) mHolder.mAddonProductsLL.getChildAt(view)).setChecked(false);
            }
            // Unticking the box already ran onAddonProductChecked, which removed the entry and
            // told the page, so this remove then finds nothing and the page is not told twice.
            if (mAddonHashMap.remove(id) != null) {
                mListener.addAddonToCart(mAddonHashMap);
            }
        }
        // Cleared on each dismissal so the next dialog closed without Select counts as a cancel.
        mLastAddedAddonId = null;
    }

    // Read by the page when it builds the cart request.
    public Integer getVarientId() {
        // Null until a size chip has been tapped.
        return mSelectedVariant != null ? mSelectedVariant.getId() : null;
    }

    public String getProductSize() {
        return getVariantName(mSelectedVariant);
    }

    public List<Integer> getAddOnOptionIds() {
        // The live list, so the page sees selections made afterwards as well.
        return mAddOnOptionIds;
    }

    /**
     * Marks the option the page found unselected: keys "addonType" and "addonOptionType" index the
     * addon type and its option.
     */
    public void notifyUnSelectedView(RecyclerView recyclerView, HashMap<String, Integer> outOfBounds, Activity activity) {
        Integer typeIndex = outOfBounds.get("addonType");
        Integer optionIndex = outOfBounds.get("addonOptionType");
        // Indexes outside the labels drawn now, for instance options of a type that was never
        // shown, are ignored.
        if (typeIndex == null || optionIndex == null || typeIndex >= mOptionLabels.size()
                || optionIndex >= mOptionLabels.get(typeIndex).size()) {
            return;
        }
        TextView label = mOptionLabels.get(typeIndex).get(optionIndex);
        label.setTextColor(Color.RED);
        // Scrolls so the red label ends a third of the way down: its y relative to the list minus
        // a third of the list's height.
        recyclerView.smoothScrollBy(0, offsetIn(label, recyclerView) - recyclerView.getHeight() / 3);
        Utils.showSnackbar("Please select " + label.getText(), activity);
    }

    /** Sum of the view's tops up to the ancestor: its y within the ancestor's content. */
    private static int offsetIn(View view, View ancestor) {
        int y = 0;
        // Climbs parents until it reaches the ancestor or runs out of View parents; a label at top
        // 20 in a box at 300 in a row at -200 gives 120.
        for (View v = view; v != null && v != ancestor; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            y += v.getTop();
        }
        return y;
    }

    // Scrolling and animation helpers for the page.
    public int getSizeLinearHeight() {
        return mSizeLinearY;
    }

    /**
     * Measures where the size row sits inside the product row (holder height when there is no
     * size row), once that row is laid out.
     */
    public void calculateSizeLLHeight(int height, int top) {
        if (mHolder != null) {
            // A hidden size row falls back to the height the caller passes in.
            mSizeLinearY = mHolder.mSizeScrollView.getVisibility() == View.VISIBLE
                    ? offsetIn(mHolder.mSizeScrollView, mHolder.itemView) : height;
        }
    }

    /** Brings the size row into view and shakes it, to ask for a size. */
    public void animateHorizontalScrollView(RecyclerView recyclerView) {
        // With the product row not attached there is nothing to shake, so the list returns to the
        // top instead.
        if (mHolder == null || mHolder.itemView.getParent() == null) {
            recyclerView.smoothScrollToPosition(0);
            return;
        }
        if (mSizeLinearY == 0) {
            calculateSizeLLHeight(mHolder.itemView.getHeight(), mHolder.itemView.getTop());
        }
        // The row's top plus the size row's y is where the size row sits on screen; subtracting a
        // third of the list height brings it to that height.
        recyclerView.smoothScrollBy(0, mHolder.itemView.getTop() + mSizeLinearY - recyclerView.getHeight() / 3);
        // Shakes the size row sideways through the given offsets over 500 ms.
        ObjectAnimator.ofFloat(mHolder.mSizeScrollView, View.TRANSLATION_X, 0, 25, -25, 15, -15, 0).setDuration(500).start();
    }

    public void scrollToReviews(RecyclerView recyclerView) {
        if (mHolder == null || mHolder.itemView.getParent() == null) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            // Scrolls until the reviews text reaches the top of the list.
            recyclerView.smoothScrollBy(0, offsetIn(mHolder.mReviewsTextView, recyclerView));
        }
    }

    public void animateViewToTop(RecyclerView recyclerView, View view, final CustomAnimationCallback callback) {
        recyclerView.smoothScrollBy(0, offsetIn(view, recyclerView));
        if (callback != null) {
            // The callback runs 400 ms later, letting the scroll run first.
            recyclerView.postDelayed(callback::performAnimation, 400);
        }
    }

    public View getTabsRL() {
        // The detached placeholder answers visibility checks when the panels row is off screen.
        return mTabsRL != null && mTabsRL.getParent() != null ? mTabsRL : mDetachedView;
    }

    /** The price row, as the new price's view. */
    public View getPricingLL() {
        return mHolder != null && mHolder.itemView.getParent() != null ? mHolder.mNewPriceTextView : mDetachedView;
    }

    public View getNewPriceView() {
        // Unlike getPricingLL, this returns the price view even when the row is detached.
        return mHolder != null ? mHolder.mNewPriceTextView : mDetachedView;
    }

    public void startPulse(View view, int count) {
        if (mPulseAnimator != null) {
            mPulseAnimator.cancel();
        }
        mPulseAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.15f, 1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.15f, 1f));
        mPulseAnimator.setDuration(400);
        // A count of 3 repeats twice for three pulses; 0 or 1 gives one pulse.
        mPulseAnimator.setRepeatCount(Math.max(0, count - 1));
        mPulseAnimator.start();
    }

    public void setProductPrice(Double price, Double discountPrice) {
        mPrice = price;
        mDiscountPrice = discountPrice;
        if (mHolder != null) {
            bindPrice(mHolder);
        }
    }

    // Ratings and reviews.
    public void refreshRatings(RatingsList ratingsList) {
        if (ratingsList == null) {
            return;
        }
        if (ratingsList.getDesignAvgRating() != null) {
            // Each field is only replaced when the list supplies it.
            mRating = ratingsList.getDesignAvgRating().floatValue();
        }
        if (ratingsList.getTotalRatings() != null) {
            mTotalReviews = ratingsList.getTotalRatings();
        }
        if (mHolder != null) {
            bindRating(mHolder);
        }
    }

    /** Hands the current rating back to the listing that opened the page ("product_rating"). */
    public void refreshRatingValueOfSourceListing() {
        if (mContext instanceof Activity) {
            Intent result = new Intent();
            // Sets the result on the activity, which delivers it to the caller when the activity
            // finishes.
            result.putExtra("product_rating", mRating);
            ((Activity) mContext).setResult(Activity.RESULT_OK, result);
        }
    }

    /** Folds the user's new rating into the average and count, and passes it to the listing. */
    public void onReviewSubmitted(int rating, String review) {
        int total = mTotalReviews == null ? 0 : mTotalReviews;
        // An average of 4.0 over 3 reviews plus a new 5 gives (12 + 5) / 4 = 4.25; with no earlier
        // reviews the new rating becomes the average.
        mRating = (mRating * total + rating) / (total + 1);
        mTotalReviews = total + 1;
        if (mHolder != null) {
            bindRating(mHolder);
        }
        refreshRatingValueOfSourceListing();
    }

    // Similar products.
    public void showSimilarProducts(SimilarProducts similarProducts) {
        if (!mShowSimilarProducts) {
            return;
        }
        List<Design> designs = similarProducts != null ? similarProducts.getDesigns() : null;
        if (designs == null || designs.isEmpty()) {
            // No designs removes the header along with the wheel, rather than leaving an empty
            // section.
            hideSimilarProductsView();
            return;
        }
        mSimilarNoInternet = false;
        mSimilarDesigns = designs;
        mSimilarProductsAdapter = new SimilarProductsAdapter(designs, mContext);
        // The header rebinds without its wheel, then the designs are inserted from row 3.
        notifyItemChanged(TYPE_SIMILAR_HEADER);
        notifyItemRangeInserted(TYPE_SIMILAR, designs.size());
    }

    public void hideSimilarProductsView() {
        if (mShowSimilarProducts) {
            // The count is read before the flag flips, so 9 rows remove 7 starting at row 2.
            int count = getItemCount();
            mShowSimilarProducts = false;
            notifyItemRangeRemoved(TYPE_SIMILAR_HEADER, count - TYPE_SIMILAR_HEADER);
        }
    }

    public void showNoIntenetForSimilarProducts() {
        mSimilarNoInternet = true;
        // Only redraws the header when the section still exists; the flag is kept either way.
        if (mShowSimilarProducts) {
            notifyItemChanged(TYPE_SIMILAR_HEADER);
        }
    }

    /** Opens WhatsApp with the product, for the user to send to the saved chat contact. */
    public void shareProductInfoOnWhatsapp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // setPackage limits the send to that one app, so without it installed startActivity throws
        // ActivityNotFoundException.
        intent.setPackage("com.whatsapp");
        String shareUrl = mProductDetail.getDesignShareUrl();
        intent.putExtra(Intent.EXTRA_TEXT, "I would like to order " + mProductDetail.getTitle() + " (Product ID "
                + mProductDetail.getId() + ")" + (TextUtils.isEmpty(shareUrl) ? "" : "\n" + shareUrl));
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            mListener.showSnackbar("WhatsApp is not installed");
        }
    }

    public void onFragmentDestroy() {
        // Set first so a reply arriving after this touches no views; the pulse and the wishlist
        // task are stopped too.
        mDestroyed = true;
        if (mPulseAnimator != null) {
            mPulseAnimator.cancel();
        }
        if (mModifyWishlistAsync != null) {
            mModifyWishlistAsync.cancel(true);
        }
    }

    public class ProductDetailHolder extends RecyclerView.ViewHolder {
        ViewPager mImagesViewPager;
        TextView mTitleTextView, mDesignerTextView, mNewPriceTextView, mOldPriceTextView, mDiscountTextView, mOfferTextView,
                mReviewsTextView, mSoldOutTextView, mSelectSizeTextView, mCustomiseTextView, mStitchingInfoTextView,
                mDeliveryTextView, mDescriptionTextView;
        LinearLayout mSizeLL, mCustomizationLL;
        RatingBar mRatingBar;
        ImageView mWishlistImageView;
        HorizontalScrollView mSizeScrollView;
        RippleView mWhatsappRippleView;
        TextView mCompleteTheLookTextView;
        LinearLayout mAddonProductsLL;

        ProductDetailHolder(View view) {
            super(view);
            mImagesViewPager = (ViewPager) view.findViewById(R.id.imagesViewPager);
            // Product images are portrait: 4:3 of the screen width.
            mImagesViewPager.getLayoutParams().height = view.getResources().getDisplayMetrics().widthPixels * 4 / 3;
            mTitleTextView = (TextView) view.findViewById(R.id.productTitleTextView);
            mDesignerTextView = (TextView) view.findViewById(R.id.designerNameTextView);
            mWishlistImageView = (ImageView) view.findViewById(R.id.wishlistImageView);
            mWishlistImageView.setImageResource(R.drawable.ic_wishlist_heart);
            mNewPriceTextView = (TextView) view.findViewById(R.id.newPriceTextView);
            mOldPriceTextView = (TextView) view.findViewById(R.id.oldPriceTextView);
            mDiscountTextView = (TextView) view.findViewById(R.id.discountPercentTextView);
            mOfferTextView = (TextView) view.findViewById(R.id.productOfferTextView);
            mSoldOutTextView = (TextView) view.findViewById(R.id.soldOutTextView);
            mRatingBar = (RatingBar) view.findViewById(R.id.productRatingBar);
            mReviewsTextView = (TextView) view.findViewById(R.id.reviewsCountTextView);
            mSelectSizeTextView = (TextView) view.findViewById(R.id.selectSizeTextView);
            mSizeScrollView = (HorizontalScrollView) view.findViewById(R.id.sizeScrollView);
            // The size chips go in one row inside the horizontal scroll view.
            mSizeLL = new LinearLayout(view.getContext());
            mSizeLL.setOrientation(LinearLayout.HORIZONTAL);
            mSizeScrollView.addView(mSizeLL);
            mCustomiseTextView = (TextView) view.findViewById(R.id.customiseTextView);
            mCustomizationLL = (LinearLayout) view.findViewById(R.id.customizationLL);
            mCustomizationLL.setOrientation(LinearLayout.VERTICAL);
            mStitchingInfoTextView = (TextView) view.findViewById(R.id.stitchingInfoTextView);
            mDeliveryTextView = (TextView) view.findViewById(R.id.estimatedDeliveryTextView);
            mCompleteTheLookTextView = (TextView) view.findViewById(R.id.completeTheLookTextView);
            mAddonProductsLL = (LinearLayout) view.findViewById(R.id.addonProductsLL);
            mDescriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
            // Four lines, matching the value onClick tests when it toggles the description.
            mDescriptionTextView.setMaxLines(4);
            mWhatsappRippleView = (RippleView) view.findViewById(R.id.orderOnWhatsappRippleContainer);
            mWhatsappRippleView.setOnRippleCompleteListener(ProductDetailsAdapter.this);
            // All these views share onClick, which tells them apart by id.
            for (View clickable : new View[]{mDesignerTextView, mWishlistImageView, mRatingBar, mReviewsTextView, mStitchingInfoTextView, mDescriptionTextView}) {
                clickable.setOnClickListener(ProductDetailsAdapter.this);
            }
        }
    }

    class TabsHolder extends RecyclerView.ViewHolder {
        FrameLayout mSpecificationFL, mShippingFL, mReturnsFL, mPaymentFL;
        Button mAddToCartButton, mBuyNowButton;

        TabsHolder(View view) {
            super(view);
            mSpecificationFL = (FrameLayout) view.findViewById(R.id.specificationFL);
            mShippingFL = (FrameLayout) view.findViewById(R.id.shippingFL);
            mReturnsFL = (FrameLayout) view.findViewById(R.id.returnsFL);
            mPaymentFL = (FrameLayout) view.findViewById(R.id.paymentFL);
            mAddToCartButton = (Button) view.findViewById(R.id.addToCartButton);
            // Both buttons share onClick, which forwards them to the page's cart listener.
            mAddToCartButton.setOnClickListener(ProductDetailsAdapter.this);
            mBuyNowButton = (Button) view.findViewById(R.id.buyNowButton);
            mBuyNowButton.setOnClickListener(ProductDetailsAdapter.this);
        }
    }

    class SimilarHeaderHolder extends RecyclerView.ViewHolder {
        ProgressBar mProgressBar;
        RippleView mRetryRippleView;

        SimilarHeaderHolder(View view) {
            super(view);
            ((TextView) view.findViewById(R.id.similarProductsTitleTextView)).setText(R.string.similar_products);
            mProgressBar = (ProgressBar) view.findViewById(R.id.similarProgressBar);
            mRetryRippleView = (RippleView) view.findViewById(R.id.retryRippleView);
            // Retry is handled in onComplete by its id.
            mRetryRippleView.setOnRippleCompleteListener(ProductDetailsAdapter.this);
        }
    }

    public interface CustomAnimationCallback {
        void performAnimation();
    }

    /**
     * The product page: everything the list asks of it.
     */
    public interface ProductDetailListener {

        void onRatingContainerClicked(ProductDetail productDetail, float rating);

        void onVariantSizeChartClicked(VariantSizeChart variantSizeChart);

        void showLoginDialog();

        void showSnackbar(String message);

        void setProductSizeSelected(boolean selectSize);

        void onSimilarProductClicked(Design design);

        void onDesignerNameClicked(String imageUrl);

        void writeSyneraContacts();

        void onVariantSelected(Variant variant);

        void onSizeChartClicked(AddonTypeValue selectedSize);

        void onHeightChanged();

        void onStitchingInfoClicked();

        void onShowDialog(long duration, long interval, AddonOptionType addonOptionType, int position);

        void onTimerEnds();

        void onCanCanClicked(boolean canCanSelected, int canCanId, AddonTypeValue addonTypeValue);

        void addCanCanToLineItem(List<String> canCanOptions);

        void addAddonToCart(HashMap<String, String> addonHashMap);

        void loadSimilarProducts();

        void setWishlistResult(Intent result);
    }
}
