/*
 * Supplies product image pages to an infinite view pager and reuses page views through a
 * ViewHolder kept in each view's tag. In loop mode it reports a fixed page count and maps each
 * page index back onto the image list by modulo; otherwise pages match images one to one. Every
 * page's ripple view carries its real image index and sends taps to onComplete. That opens the
 * zoom screen at that index when no product id was given, or the product detail screen when one
 * was. A certified badge is shown or hidden on every page according to the flag given at
 * construction.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.models.productDetail.Image;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ZoomInAndZoomOutActivity;
import com.synera.android.ui.widgets.WrapContentDraweeView;
import com.zanlabs.widget.infiniteviewpager.InfinitePagerAdapter;

import java.util.ArrayList;

public class ProductImagePagerAdapter extends InfinitePagerAdapter implements RippleView.OnRippleCompleteListener{
    private static final String TAG = ProductImagePagerAdapter.class.getSimpleName();
    boolean isInfiniteLoop;
    Context mContext;
    ArrayList<Image> mImages;
    private String mProductId = null;
    /**
     * Unboxed in getView, so it must not be null.
     */
    private Boolean mSyneraCertified;

    public ProductImagePagerAdapter(ArrayList<Image> imageList, boolean isInfiniteLoop, Context context, Boolean isSyneraCertified) {
        this.mImages = imageList;
        this.isInfiniteLoop = isInfiniteLoop;
        this.mContext = context;
        this.mSyneraCertified = isSyneraCertified;
    }


    /**
     * A non-blank product id switches taps from zooming to opening that product's detail screen.
     */
    public ProductImagePagerAdapter(ArrayList<Image> imageList, boolean isInfiniteLoop, Context context, String productId, Boolean isSyneraCertified) {
        this(imageList, isInfiniteLoop, context, isSyneraCertified);
        mProductId = productId;
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        // Maps a pager position onto the list, e.g. with 3 images page 7 gives 7 % 3 = 1. In loop
        // mode the list must be non-empty, or the modulo throws ArithmeticException.
        return isInfiniteLoop ? position % mImages.size() : position;
    }

    @Override
    public int getItemCount() {
        // Fixed page count when looping infinitely
        return isInfiniteLoop ? 1000 : mImages.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_product_image, container, false);
            holder = new ViewHolder();
            holder.mProductDetailImageRippleView = (RippleView) convertView.findViewById(R.id.rippleView);
            holder.mProductDetailImageView = (WrapContentDraweeView) convertView.findViewById(R.id.productImageView);
            holder.mSyneraCertifiedImageView = (ImageView) convertView.findViewById(R.id.syneraCertifiedImageView);
            // setTag(Object) support any object!
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // really position
        int i = getPosition(position);
        // The ripple view's tag holds the real image index that openZoomInZoomOutView reads back;
        // the image view is tagged below with the raw pager position instead.
        holder.mProductDetailImageRippleView.setTag(i);
        holder.mProductDetailImageRippleView.setOnRippleCompleteListener(this);

        Uri image = Uri.parse(Utils.addHttpSchemeIfMissing(mImages.get(i).getSizes().getLarge()));
        holder.mProductDetailImageView.setCallingClass(TAG);
        holder.mProductDetailImageView.setImageURI(image); // image url

        // Both branches set the visibility, so a reused page never keeps the badge state from an
        // earlier image.
        if (mSyneraCertified) {
            holder.mSyneraCertifiedImageView.setVisibility(View.VISIBLE);
            holder.mSyneraCertifiedImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.synera_certified));
        } else{
            holder.mSyneraCertifiedImageView.setVisibility(View.GONE);
        }

        holder.mProductDetailImageView.setTag(position);
        return convertView;
    }

    private void openZoomInZoomOutView(RippleView rv) {
        // Casts back the index stored in getView; the whole image list goes into the bundle as a
        // Serializable, so its Image elements must be serializable too.
        int position = (int) rv.getTag();
        Intent zoomInAndZoomOut = new Intent(mContext, ZoomInAndZoomOutActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("getimg", mImages);
        zoomInAndZoomOut.putExtras(bundle);
        mContext.startActivity(zoomInAndZoomOut);
    }

    private void openProductDetail(String productId) {
        Intent intent = new Intent(mContext, ProductDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("listingType", "Feed Products List");
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    public void onComplete(RippleView rv) {
        // A null or blank product id means zoom; otherwise the stored id is opened, and the tapped
        // index is not used.
        if(StringUtils.isBlank(mProductId))
            openZoomInZoomOutView(rv);
        else
            openProductDetail(mProductId);
    }

    private static class ViewHolder {
        RippleView mProductDetailImageRippleView;
        WrapContentDraweeView mProductDetailImageView;
        ImageView mSyneraCertifiedImageView;
    }
}
