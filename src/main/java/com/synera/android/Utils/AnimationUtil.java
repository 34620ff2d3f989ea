/*
 * Static helpers that attach fade, scale-and-wobble and slide animations to views and set the
 * visibility each effect needs. The fade helpers create an AlphaAnimation and attach it with
 * setAnimation rather than startAnimation, so it plays when the view is next drawn. Fade-out
 * variants hide the view from their end listener, while toggle_contents pairs a visibility flip
 * with the slide animations loaded from R.anim.
 */
package com.synera.android.Utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.synera.android.R;

public class AnimationUtil {

    private static boolean isExpanded =true;

    /**
     * Builds the standard fade-in first and then replaces its default 300 ms start delay with
     * offSet milliseconds.
     */
    public static Animation createFadeInAnimation(View view , int offSet) {
        Animation mAnimation = createFadeInAnimation(view);
        mAnimation.setStartOffset(offSet);
        view.setAnimation(mAnimation);
        return mAnimation;
    }

    public static Animation createFadeInAnimation(View view) {
        // The view is made visible before fading from alpha 0, so it can be drawn while the
        // animation runs.
        view.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(500);
        animation.setStartOffset(300);
        view.setAnimation(animation);
        return animation;
    }

    /**
     * Same as the single-argument fade-out, but delayed by offSet milliseconds before starting.
     */
    public static Animation createFadeOutAnimation(View view , int offSet) {
        Animation mAnimation = createFadeOutAnimation(view);
        mAnimation.setStartOffset(offSet);
        view.setAnimation(mAnimation);
        return mAnimation;
    }

    public static Animation createFadeOutAnimation(final View view) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE also frees the view's layout space once the fade finishes.
                view.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setAnimation(animation);
        return animation;
    }

    /**
     * Identical to createFadeOutAnimation except that the view ends INVISIBLE, keeping its layout
     * space.
     */
    public static Animation createFadeOutAnimationInVisible(final View view) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setAnimation(animation);
        return animation;
    }

    /**
     * All three animators share the 800 ms duration and start after delay ms; each has ten
     * keyframes spread evenly, about 89 ms apart. The view shrinks to 0.8, grows to 1.2 and holds
     * there while it rocks between -4 and 4 degrees, then returns to scale 1.0 and rotation 0.
     */
    public static void createBoopAnimation(View view, long delay){
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(800);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.8f, 0.8f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.8f, 0.8f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.0f),
                ObjectAnimator.ofFloat(view, "rotation", 0.0f, -4.0f, -4.0f, 4.0f, -4.0f, 4.0f, -4.0f, 4.0f, -4.0f, 0.0f)
        );
        animatorSet.start();
    }

    /**
     * isShown also checks ancestors, so a visible llT inside a hidden parent takes the expand
     * branch.
     */
    public static void toggle_contents(View v,LinearLayout llT)
    {

        if(llT.isShown())
        {

            slide_up(v.getContext(), llT);
            llT.setVisibility(View.GONE);
        }
        else
        {
            // Made visible before slide_down starts so the view can draw the incoming animation.
            llT.setVisibility(View.VISIBLE);
            slide_down(v.getContext(), llT);
        }
    }

    private static void slide_up(Context ctx, View v){
        Animation slide_up = AnimationUtils.loadAnimation(ctx,
                R.anim.slide_up);
        if(slide_up!=null)
        {
            // reset plus clearAnimation make the slide start from its first frame even if a
            // previous animation was still attached.
            slide_up.reset();
            if (v!=null) {
                v.clearAnimation();
                v.startAnimation(slide_up);
            }
        }
    }

    public static void slide_down (Context ctx,View v){
        Animation slide_down = AnimationUtils.loadAnimation(ctx,
                R.anim.slide_down);
        if(slide_down!=null)
        {   slide_down.reset();
            if (v!=null) {
                v.clearAnimation();
                v.startAnimation(slide_down);
            }
        }
    }


}
