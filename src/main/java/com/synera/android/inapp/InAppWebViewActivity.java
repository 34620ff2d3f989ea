/*
 * Shows one notification's HTML in a translucent web view sized to 80 percent of the screen width
 * and 50 percent of its height, with a close button beside it. The HTML comes from the intent
 * extras under data_guide and html, and a style block is added to set the page body to the view's
 * size. The close button records a dismissal and schedules a new availability check one second
 * later. A touch reaching the root layout, a horizontal fling, or a link RedirectHelper handles
 * finishes the activity without recording anything.
 */
package com.synera.android.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.synera.android.R;
import com.synera.android.sharedresources.Logger;

public class InAppWebViewActivity extends Activity implements View.OnTouchListener, View.OnLongClickListener {
    public static final String TAG = InAppWebViewActivity.class.getSimpleName();
    /**
     * Receives only the touches that onTouch forwards from the web view.
     */
    private final GestureDetector gd = new GestureDetector(new GestureListener());
    /**
     * Nested bundle holding the HTML under the key html, as put there by InAppNotificationManager.
     */
    private Bundle dataGuide;
    private InAppWebView webView;
    /**
     * The whole intent extras, passed to didDismiss when the close button is pressed.
     */
    private Bundle notif;
    private CloseImageView closeImageView=null;
    private Bundle windowGuide;
    /**
     * Target web view size in pixels, refreshed by updateDimension on each measure and redraw.
     */
    private final Point dim = new Point();

    /**
     * Ignores the requested theme and always applies the translucent, title-less platform theme,
     * so the screen underneath stays visible around the card.
     */
    @Override
    public void setTheme(int themeResId) {
        themeResId=android.R.style.Theme_Translucent_NoTitleBar;
        super.setTheme(themeResId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
        notif = getIntent().getExtras();
        dataGuide = notif.getBundle("data_guide");
            if (notif == null) throw new IllegalArgumentException();

        }catch (Throwable e){
            e.printStackTrace();
            Logger.e(TAG,"Cannot find a valid notification bundle to show!");
            return;
        }

        RelativeLayout root = new RelativeLayout(this);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);


        // Its client sends link taps through RedirectHelper.
        webView = new InAppWebView(this);
        InAppWebViewClient webClient = new InAppWebViewClient(this);
        webView.setWebViewClient(webClient);
        root.addView(webView, rootParams);

        closeImageView =new CloseImageView(this);
        RelativeLayout.LayoutParams closeImageViewLayoutParam=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
        // The close view fills the region above and to the right of the web view. Negative left
        // and bottom margins of half of 40 dp pull it back toward the web view's top-right corner;
        // at density 2.0 that is 80 px and margins of -40 px.
        closeImageViewLayoutParam.addRule(RelativeLayout.ABOVE, webView.getId());
        closeImageViewLayoutParam.addRule(RelativeLayout.RIGHT_OF, webView.getId());
        int closeImageViewSizeInPx = getScaledPixels(40);//Convert 40 dp to equivalent pixels
        int closeImageViewMarginInPx=-closeImageViewSizeInPx/2;
        closeImageViewLayoutParam.setMargins(closeImageViewMarginInPx,0,0,closeImageViewMarginInPx);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves the dismissal, closes with a fade, and one second later lets
                // checkIfNotificationAvailable pick the next entry.
                InAppNotificationManager.didDismiss(getApplicationContext(),notif);
                finish();
                updateListener(null, "close image view's on touch listener");
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                //Checking after a delay if a new notification can be shown
                CustomInAppAPI.getHandlerUsingMainLooper().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The application context stays valid even though this activity has
                        // already finished when the callback runs.
                        InAppNotificationManager.checkIfNotificationAvailable(getApplicationContext());
                    }
                },1000);

            }
        });
        root.addView(closeImageView,closeImageViewLayoutParam);

        setContentView(root);
        // A touch that reaches the root layout closes the card with a fade but records neither a
        // dismissal nor a new check.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            }
        });
        // First render; onConfigurationChanged repeats it with the new dimensions.
        reDrawInApp();
    }

    private void updateListener(Bundle notif, @Nullable String reason) {
    }

    /**
     * Example: on a 1080 x 1920 px display, the web view becomes 864 x 960 px.
     */
    private void updateDimension() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dim.x=(int)(80*dm.widthPixels/(float)100.0);
        dim.y=(int)(50*dm.heightPixels/(float)100.0);
    }

    private class InAppWebView extends WebView {
        public InAppWebView(Context context) {
            super(context);

            setHorizontalScrollBarEnabled(false);
            setVerticalScrollBarEnabled(false);
            setHorizontalFadingEdgeEnabled(false);
            setVerticalFadingEdgeEnabled(false);

            setOverScrollMode(OVER_SCROLL_NEVER);

            setBackground(ContextCompat.getDrawable(context,R.drawable.rounded_rectangle_bg));

            setOnTouchListener(InAppWebViewActivity.this);
            setOnLongClickListener(InAppWebViewActivity.this);
            // A fixed id lets the close button's RelativeLayout rules refer to this view.
            setId(188293);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            updateDimension();
            // Replaces the measured result with the screen-based size, ignoring the parent's
            // constraints.
            setMeasuredDimension(dim.x, dim.y);
        }
    }

    private class InAppWebViewClient extends WebViewClient {
        Context context;

       InAppWebViewClient(Context context) {
            super();
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link RedirectHelper handles closes the card without loading; other links fall back
            // to the default WebView behaviour.
            if (RedirectHelper.redirect(context, url, null)) {
                finish();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves long presses to the web view's default handling.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes a touch when the gesture detector handles it, and consumes every move event as
        // well, so drags do not reach the web view itself.
        return gd.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_MOVE;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Distances are in raw pixels and velocity in pixels per second, neither scaled by
         * density.
         */
        private final int SWIPE_MIN_DISTANCE = 120;
        private final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Example: a drag from x 400 to x 200 at 500 px/s counts as a left fling.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                return remove(e1, e2, false);
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                return remove(e1, e2, true);
            }
            return false;
        }

        /**
         * Slides the web view 50 dp in the fling direction while fading it out over 300 ms, then
         * finishes the activity when the animation ends; no dismissal is recorded.
         */
        private boolean remove(MotionEvent e1, MotionEvent e2, boolean right) {
            AnimationSet set = new AnimationSet(true);
            Animation translation = null;

            if (right) {
                translation = new TranslateAnimation(0, getScaledPixels(50), 0, 0);
            } else {
                translation = new TranslateAnimation(0, -getScaledPixels(50), 0, 0);
            }

            set.addAnimation(translation);
            Animation alpha = new AlphaAnimation(1.0f, 0.0f);
            set.addAnimation(alpha);
            set.setDuration(300);
            // Fill-after keeps the faded, shifted state, so the card does not snap back before
            // finish takes effect.
            set.setFillAfter(true);
            set.setFillEnabled(true);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    finish();
                    updateListener(null, "onAnimationEnd");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            webView.startAnimation(set);
            return true;
        }
    }

    /**
     * Converts dp to whole pixels by truncation; for example, 50 dp at density 2.75 gives 137 px.
     */
    private int getScaledPixels(int dimInDp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimInDp, getResources().getDisplayMetrics());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reDrawInApp();
    }

    /**
     * Puts a style block after the first <head> tag that fixes the body to the view size in CSS
     * pixels, then loads the page with the initial scale set to the density as a percentage.
     * Example: 864 x 960 px at density 2.0 gives a 432 x 480 body and scale 200. HTML with no
     * <head> tag gets no size rule.
     */
    private void reDrawInApp() {

        updateDimension();
        int h = dim.y;
        int w = dim.x;
        float adjustedDensity = this.getResources().getDisplayMetrics().density;

        String html = dataGuide.getString("html");

        String css = "<style>body{width:" + (int)(w / adjustedDensity) + "px; height: " + (int)(h / adjustedDensity) + "px}</style>";

        String modifiedHtml = html.replaceFirst("<head>", "<head>" + css);

        Logger.v(TAG, "Density appears to be " + adjustedDensity);
        webView.setInitialScale((int) (100 * adjustedDensity));
        webView.loadDataWithBaseURL(null, modifiedHtml, "text/html", "utf-8", null);
    }
}
