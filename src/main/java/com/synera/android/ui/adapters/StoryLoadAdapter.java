/*
 * Pages through story images in a ViewPager, one page per story. Each page is inflated, loads its
 * story's large image through Glide with a spinning placeholder and a fallback drawable on error,
 * and is added to the container. The inflated view itself serves as the page key. isViewFromObject
 * compares that key by identity, and destroyItem removes it.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.models.homepage.Story;

import java.util.ArrayList;

public class StoryLoadAdapter extends PagerAdapter {
    private ArrayList<Story> mStoryList = null;
    Context mContext;
    /**
     * Keeps the host callback passed to the constructor.
     */
    public StoryActivity mStoryActivity = null;

    public interface StoryActivity {
        void slideImageReady();
    }

    public StoryLoadAdapter(Context context, ArrayList<Story> stories, StoryActivity storyActivity) {
        mContext = context;
        mStoryList = stories;
        mStoryActivity = storyActivity;
    }

    @Override
    public int getCount() {
        return mStoryList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is cast to RelativeLayout, so the root of story_collection_image must be a
        // RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.story_collection_image,
                container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.storyImageView);

        imageView.setDrawingCacheEnabled(true);
        Story story = mStoryList.get(position);

        String largeImage = "";
        // A non-empty large URL is passed through Utils.addHttpSchemeIfMissing before it is
        // loaded.
        largeImage = (!story.getSizes().getLarge().equals("")) ? Utils.addHttpSchemeIfMissing(story.getSizes().getLarge()) : "R.drawable.placeholder_image_small";

        // RESOURCE caches the decoded, transformed image on disk instead of the downloaded source
        // data.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        RequestListener glideRequestListener = new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                return false;
            }
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };
        // The spinner has a 5 px stroke and a 30 px radius. It is started here so that it animates
        // while shown as the placeholder.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(mContext);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();

        GlideApp
                .with(itemView.getContext())
                .load(largeImage)
                .apply(options)
                .placeholder(circularProgressDrawable)
                .error(R.drawable.placeholder_image_small)
                .into(imageView);


        // PagerAdapter needs the page added to the container here. The view returned below is the
        // key later handed to isViewFromObject and destroyItem.
        container.addView(itemView);

        return itemView;
    }

    /**
     * The container is cast to ViewPager. The key object is the view added in instantiateItem, so
     * removing it undoes that add.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);

    }
}
