/*
 * A RecyclerView ViewHolder that shows homepage banners in an auto-scrolling, cycling pager with a
 * row of indicator dots. setupBanner first sets the pager height from the screen width and aspect
 * ratio. It then applies card or span styling according to currentLayout, builds one dot per
 * adapter item and starts auto-scrolling from a large start position. A page listener maps each
 * selected position modulo pageCount to a dot and highlights that dot in white.
 */
package com.synera.android.ui.widgets.home;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.DimensionUtil;
import com.synera.android.models.homepage.HomepageWidget;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.home.BannerAdapter;
import com.synera.android.ui.widgets.AutoScrollViewPager;

/**
 * The Banner widget is a RecyclerView Extended ViewHolder
 * Banner widget requires a {@link HomepageWidget} to setup
 */

public class BannerWidget extends RecyclerView.ViewHolder {
    @SuppressWarnings("PointlessBooleanExpression")
    private AutoScrollViewPager viewPager;
    /**
     * Starts at 4 but is replaced by the adapter's item count in setupBanner before any dots are
     * built.
     */
    int pageCount = 4;
    private LinearLayout pageIndicatorLL;
    private BannerAdapter bannerAdapter;
    /**
     * CARD_LAYOUT is set by the constructor. setBannerLayout must be called before setupBanner for
     * a change to take effect.
     */
    private int currentLayout;

    public static final int SPAN_LAYOUT = 1;
    public static final int CARD_LAYOUT = 0;

    public BannerWidget(View view) {
        super(view);
        currentLayout = CARD_LAYOUT;
        viewPager = (AutoScrollViewPager) view.findViewById(R.id.banner_view_pager);
        pageIndicatorLL = (LinearLayout) view.findViewById(R.id.page_indicator_ll);
    }

    public void setBannerLayout(int layout){
        currentLayout = layout;
    }

    /**
     * Call this method to setup the Banner widget
     *
     * @param homepageWidget sent to setup the banner widget
     */

    @SuppressWarnings({"ConstantConditions", "deprecation", "UnnecessaryUnboxing"})
    public void setupBanner(HomepageWidget homepageWidget) {
        // 16 dp in pixels. It is used as the card side padding and is subtracted twice from the
        // screen width when the height is computed.
        int sideMargin = DensityUtils.getPxFromDp(2 * 8);

        setBannerHeight(sideMargin, homepageWidget.getAspectRatio());

        // Card layout uses side padding plus a page gap so that neighbouring pages peek in. Span
        // layout clears both so that pages fill the width.
        if (currentLayout == CARD_LAYOUT) {
            bannerAdapter = new BannerAdapter(true, CARD_LAYOUT, homepageWidget);

            // Card layout: side padding and a gap between pages
            viewPager.setPadding(sideMargin, 0, sideMargin, 0);

            int pageMargin = (int) viewPager.getContext().getResources().getDimension(R.dimen.wi_gap);
            viewPager.setPageMargin(pageMargin);
        } else {
            bannerAdapter = new BannerAdapter(true, SPAN_LAYOUT, homepageWidget);

            // Setting values to 0 explicitly, else it will choose values from .xml
            viewPager.setPadding(0, 0, 0, 0);
            viewPager.setPageMargin(0);
        }

        // The dot count must match the adapter, because the dots and the modulo in onPageSelected
        // both rely on pageCount.
        pageCount = bannerAdapter.getItemCount();
        buildCircles();

        viewPager.setAdapter(bannerAdapter);

        // Lets the neighbouring pages show within the side padding
        viewPager.setClipToPadding(false);
        viewPager.setOffscreenPageLimit(1);
        // Example: with 5 banners the pager starts at item 500, and 500 % 5 = 0, so the first
        // banner lines up with the first dot that buildCircles already highlighted.
        viewPager.setCurrentItem(pageCount * 100);
        // Auto-scroll advances every 3000 ms.
        viewPager.setInterval(3000);
        viewPager.startAutoScroll();
        viewPager.setCycle(true);
        viewPager.setAutoScrollDurationFactor(2.0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int pageScrollState) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Converts the pager position into a dot index. For example, position 503 with 5
                // pages gives dot 3.
                setIndicator(position % pageCount);
            }
        });
    }

    private void buildCircles() {
        // Converts 1 dp to pixels with rounding. For example, a density of 2.625 gives 3.125,
        // which becomes 3.
        int padding = (int) (1 * Resources.getSystem().getDisplayMetrics().density + 0.5f);

        int count = pageCount;
        // Clearing the dots first means a rebind replaces them instead of appending more.
        pageIndicatorLL.removeAllViews();

        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(pageIndicatorLL.getContext());
            imageView.setImageResource(R.drawable.ic_swipe_indicator_white_18dp);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            imageView.setLayoutParams(params);
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(padding, 0, padding, 0);
            pageIndicatorLL.addView(imageView);
        }
        // Highlights the first dot to match the start position.
        setIndicator(0);
    }

    private void setIndicator(int position) {
        // Positions at or beyond pageCount are ignored. Otherwise every dot is recoloured: the
        // selected one white and the rest grey.
        if (position < pageCount) {
            Context context = pageIndicatorLL.getContext();
            int color;
            int pageIndicatorCount = pageIndicatorLL.getChildCount();
            for (int i = 0; i < pageIndicatorCount; i++) {
                ImageView imageView = ((ImageView) pageIndicatorLL.getChildAt(i));
                if (i == position) {
                    color = ContextCompat.getColor(context, android.R.color.white);
                    imageView.setColorFilter(color);
                } else {
                    color = ContextCompat.getColor(context, R.color.material_grey_500);
                    imageView.setColorFilter(color);
                }
            }
        }
    }

    private void setBannerHeight(int sideMargin, float aspectRatio) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        params.height = calculateHeight(sideMargin, aspectRatio);
        viewPager.setLayoutParams(params);
    }

    /**
     * Height is the screen width minus both side margins, divided by the ratio. Null or zero falls
     * back to BlockWidget.DEFAULT_ASPECT_RATIO. Example: 1080 px, a margin of 42 and the default
     * ratio give 996 / 2.879 ≈ 345.
     */
    private int calculateHeight(int sideMargin, Float aspectRatio) {
        int bannerHeight;

        if (aspectRatio != null && aspectRatio != 0) {
            bannerHeight = (int) ((DimensionUtil.getScreenWidth() - sideMargin - sideMargin) / aspectRatio);

        } else {
            bannerHeight = (int) ((DimensionUtil.getScreenWidth() - sideMargin - sideMargin) / BlockWidget.DEFAULT_ASPECT_RATIO);
        }
        Logger.d("HEIGHT" , "padding: " + sideMargin + " | height = " + bannerHeight);
        return bannerHeight;
    }

    public static BannerWidget viewInflate(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_banner, parent, false);
        return new BannerWidget(view);
    }
}
