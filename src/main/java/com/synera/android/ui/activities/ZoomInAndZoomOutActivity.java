package com.synera.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.synera.android.R;
import com.synera.android.models.productDetail.Image;
import com.synera.android.ui.adapters.ZoomInZoomOutPagerAdapter;

import java.util.ArrayList;

/**
 * Full-screen, pinch-to-zoom pager over product images. Extras: "getimg" (ArrayList of Image) and
 * "position" (index of the image to open on). More than one image pages in a loop.
 */
public class ZoomInAndZoomOutActivity extends BaseActivity implements View.OnClickListener {

    /** Page count of the looping pager adapter, which maps pages onto images by modulo. */
    private static final int LOOP_PAGES = 1000;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_in_zoom_out);
        Bundle extras = getIntent().getExtras();
        ArrayList<Image> images = extras != null ? (ArrayList<Image>) extras.getSerializable("getimg") : null;
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        int position = Math.min(Math.max(extras.getInt("position"), 0), images.size() - 1);
        boolean loop = images.size() > 1;
        ViewPager viewPager = (ViewPager) findViewById(R.id.zoomViewPager);
        viewPager.setAdapter(new ZoomInZoomOutPagerAdapter(images, loop));
        // In a loop, start mid-way on a page showing the tapped image, so both directions page.
        int middle = LOOP_PAGES / 2;
        viewPager.setCurrentItem(loop ? middle - middle % images.size() + position : position);
        ((ImageView) findViewById(R.id.closeImageView)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
