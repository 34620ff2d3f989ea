/*
 * Supplies zoomable full-size image pages to an infinite view pager, reusing each page view
 * through a holder stored in its tag. When looping is on, the pager sees a fixed 1000 pages and
 * each page index is folded back onto the image list by remainder. Otherwise pages map one-to-one
 * onto images.
 */
package com.synera.android.ui.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synera.android.R;
import com.synera.android.Utils.FrescoUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.models.productDetail.Image;
import com.synera.android.sharedresources.Logger;
import com.zanlabs.widget.infiniteviewpager.InfinitePagerAdapter;

import java.util.ArrayList;

import me.relex.photodraweeview.PhotoDraweeView;

public class ZoomInZoomOutPagerAdapter extends InfinitePagerAdapter {

    private static final String TAG = "ZoomInZoomOutPagerAdapter";

    ArrayList<Image> mImages;

    boolean isInfiniteLoop;

    public ZoomInZoomOutPagerAdapter(ArrayList<Image> images, boolean isInfiniteLoop) {
        mImages = images;
        this.isInfiniteLoop = isInfiniteLoop;
    }

    /**
     * With 3 images and looping, page 7 maps to 7 % 3 = 1. Looping over an empty list would divide
     * by zero.
     */
    private int getPosition(int position) {
        return isInfiniteLoop ? position % mImages.size() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ZoomViewHolder zoomViewHolder;

        if (convertView == null) {
            zoomViewHolder = new ZoomViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_zoomin, parent, false);
            zoomViewHolder.mPhotoView = (PhotoDraweeView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(zoomViewHolder);
        } else {
            zoomViewHolder = (ZoomViewHolder) convertView.getTag();
        }

        // The raw page index is swapped for the image index before the list lookup.
        position = getPosition(position);
        String imageUrl = Utils.addHttpSchemeIfMissing(mImages.get(position).getSizes().getOriginal());

        Logger.d(TAG, "image url : " + imageUrl);
        Uri uri = Uri.parse(imageUrl);
        // A new controller is set on every call, so a recycled page loads the new URI rather than
        // keeping its old one.
        zoomViewHolder.mPhotoView.setController(FrescoUtils.getPhotoViewDraweeController(zoomViewHolder.mPhotoView, uri, TAG));

        return convertView;
    }

    @Override
    public int getItemCount() {
        // A fixed count stands in for endless scrolling when looping; without looping, the count
        // equals the number of images.
        return isInfiniteLoop ? 1000 : mImages.size();
    }

    private static class ZoomViewHolder {
        PhotoDraweeView mPhotoView;
    }
}
