/*
 * Feeds a view pager with banner images. It can loop over the banners by reporting a large page
 * count and folding each page back onto a banner index. Each page's RippleView carries its banner
 * index as a tag. When the ripple animation completes, the adapter reads that tag and reports the
 * index to the BannerClickListener. Banners with a photo load it by URL, banners without one show
 * the launcher icon on black, and page views are recycled through a holder kept in the view tag.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andexert.library.RippleView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.models.BannersTags.Banner;
import com.synera.android.ui.widgets.RecyclingPagerAdapter;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

public class BannersPagerAdapter extends RecyclingPagerAdapter implements RippleView.OnRippleCompleteListener {
    private static final String TAG = "BannersPagerAdapter";

    List<Banner> mBanners;
    LayoutInflater mLayoutInflater;
    boolean isInfiniteLoop;
    Context mContext;
    private BannerClickListener mBannerClickListener;

    public BannersPagerAdapter(List<Banner> banners, boolean isInfiniteLoop, BannerClickListener bannerClickListener) {
        this.mBanners = banners;
        this.isInfiniteLoop = isInfiniteLoop;
        this.mBannerClickListener = bannerClickListener;
    }

    // Maps a pager position onto a banner index when looping infinitely
    private int getPosition(int position) {

        getCount();

        // With looping, 3 banners and page 7 give 7 % 3 = 1, the second banner; without looping
        // the page number is used as is. An empty list never reaches the modulo while looping,
        // because getCount reports zero pages then.
        return isInfiniteLoop ? position % mBanners.size() : position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {


        BannerViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new BannerViewHolder();
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.banner_images, container, false);
            viewHolder.bannerRippleView = (RippleView) view.findViewById(R.id.bannerRippleView);
            viewHolder.bannerImageView = (WrapContentDraweeView) view.findViewById(R.id.bannerImageView);
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = (BannerViewHolder) convertView.getTag();
        }
        // The mapped index replaces position, so the tag set below, and later the click report,
        // refer to the banner and not the pager page.
        position = getPosition(position);
        if (mBanners.get(position).getPhoto() != null) {
            String url = mBanners.get(position).getPhoto();

            // The tag and listener are set on every bind because a recycled view still holds the
            // index of the banner it showed before.
            viewHolder.bannerRippleView.setTag(position);
            viewHolder.bannerRippleView.setOnRippleCompleteListener(this);
            // The photo URL goes through Utils.addHttpSchemeIfMissing before it is parsed into the
            // Uri the image view loads.
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(url));
            viewHolder.bannerImageView.setCallingClass(TAG);
            viewHolder.bannerImageView.setImageURI(uri);
        } else {
            viewHolder.bannerRippleView.setTag(position);
            viewHolder.bannerRippleView.setOnRippleCompleteListener(this);

            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.mipmap.ic_launcher_new))
                    .build();
            viewHolder.bannerImageView.setImageResource(R.mipmap.ic_launcher_new);
            viewHolder.bannerRippleView.setBackgroundColor(Color.parseColor("#000000"));
            viewHolder.bannerImageView.setImageURI(uri);
            // FIT_CENTER scales the placeholder icon to fit inside the view without cropping.
            viewHolder.bannerImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
        return convertView;
    }

    private class BannerViewHolder {
        WrapContentDraweeView bannerImageView;
        RippleView bannerRippleView;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mBanners != null) {
            // A null or empty list gives zero pages. Looping gives 1000 pages whatever the nonzero
            // banner count, so the pager stops after page 999.
            count = isInfiniteLoop() && !mBanners.isEmpty() ? 1000 : mBanners.size();
        }
        return count;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // With no listener, completed ripples are ignored.
        if (mBannerClickListener != null) {
            // The tag is the banner index set in getView, so the listener can index the banner
            // list directly even while looping.
            int posisition = (int) (rippleView.getTag());
            mBannerClickListener.bannerClicked(posisition);

        }
    }

    public interface BannerClickListener {
        public void bannerClicked(int position);
    }

}
