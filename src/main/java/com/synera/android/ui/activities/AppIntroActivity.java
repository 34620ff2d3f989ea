/*
 * Runs a five-page intro tour in a ViewPager with Skip, Next and Done buttons, a row of indicator
 * dots built in code and a page transformer that slides and fades named child views at different
 * rates. A page-change listener keeps currentPosition, the highlighted dot, the button visibility
 * and the pager background in step with swiping. Each button press and page selection is sent as
 * an "App Intro" analytics event. Skip and Done both open TabbedHomeActivity, close this screen
 * and record in shared preferences that the intro was shown, while Back steps to the previous page
 * until the first.
 */
package com.synera.android.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.managers.EventManager;
import com.synera.android.ui.fragments.ProductTourFragment;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;

public class AppIntroActivity extends BaseActivity {

    private final String TAG = AppIntroActivity.class.getSimpleName();

    Button mSkipButton;

    Button mDoneButton;

    ImageButton mNextButton;

    LinearLayout mCirclesLL;

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    ViewPager mViewPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    PagerAdapter mPagerAdapter;

    private SharedPreferencesManager mSharedPreferencesManager;

    /**
     * Whether the pager background currently holds the opaque colour, so the colour is set only
     * when this state flips rather than on every scroll frame.
     */
    boolean mIsOpaque = true;
    /**
     * Last page index seen, updated by Next presses and by every scroll callback; it is the
     * position reported when Skip is pressed.
     */
    int currentPosition = 0;

    /**
     * The number of intro pages to show.
     */
    static final int NUM_PAGES = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent status bar lets the intro layout draw behind the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mSharedPreferencesManager = new SharedPreferencesManager(this);

        setContentView(R.layout.activity_app_intro);

        mSkipButton = Button.class.cast(findViewById(R.id.skip));
        mSkipButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // During a drag onPageScrolled sets currentPosition to the page on the
                        // left, so a Skip pressed mid-swipe reports that page.
                        tagAppIntro("Skipped", String.valueOf(currentPosition), "Skipped Position");
                        endTutorial();
                    }
                });

        mNextButton = ImageButton.class.cast(findViewById(R.id.next));
        mNextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read before advancing, so the event records the page
                        // being left; on the last index ViewPager clamps the target, though Next
                        // is hidden there.
                        currentPosition = mViewPager.getCurrentItem();
                        tagAppIntro("Next button pressed", String.valueOf(mViewPager.getCurrentItem()), "Next Position");
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                    }
                });

        mDoneButton = Button.class.cast(findViewById(R.id.done));
        mDoneButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Done is visible only on the last page, so a fixed "Last" is logged
                        // instead of an index.
                        tagAppIntro("Done button pressed", "Last", "Done Position");
                        endTutorial();
                    }
                });

        // The button listeners above read mViewPager only when clicked, which happens after
        // onCreate has assigned it here.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Passing true makes the pager draw pages from last to first, which matters because the
        // transformer stacks neighbouring pages on the same spot.
        mViewPager.setPageTransformer(true, new CrossfadePageTransformer());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                // Only while swiping between index 3 and the last page, index 4, does the pager
                // become transparent; for example onPageScrolled(3, 0.4) clears the background,
                // and settling on the last page gives onPageScrolled(4, 0), which restores the
                // opaque colour.
                if (position == 3 && positionOffset > 0) {
                    if (mIsOpaque) {
                        mViewPager.setBackgroundColor(Color.TRANSPARENT);
                        mIsOpaque = false;
                    }
                } else {
                    if (!mIsOpaque) {
                        mViewPager.setBackgroundColor(getResources().getColor(R.color.primary_material_light));
                        mIsOpaque = true;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Fires once per settled or flung-to page, so a slow drag that returns to the same
                // page logs nothing.
                tagAppIntro("App Intro Page Scrolled", String.valueOf(position), "Page Scrolled Position");
                setIndicator(position);
                // Indices 0 to 3 show Skip and Next and hide Done; only the last page swaps them;
                // any index above 4 leaves the buttons unchanged.
                if (position == 3) {
                    mSkipButton.setVisibility(View.VISIBLE);
                    mNextButton.setVisibility(View.VISIBLE);
                    mDoneButton.setVisibility(View.GONE);
                } else if (position < 3) {
                    mSkipButton.setVisibility(View.VISIBLE);
                    mNextButton.setVisibility(View.VISIBLE);
                    mDoneButton.setVisibility(View.GONE);
                } else if (position == 4) {
                    mSkipButton.setVisibility(View.GONE);
                    mNextButton.setVisibility(View.GONE);
                    mDoneButton.setVisibility(View.VISIBLE);
                }
            }
        });

        buildCircles();
    }

    private void showInstalledAppsPermissionDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));

        TextView titleView = new TextView(this);
        titleView.setText(R.string.installedapps_permission_dialog_text);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(75, 75, 75, 25);
        titleView.setTextSize(18);
        ad.setView(titleView);
        ad.setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(getApplicationContext(), "Thank you", Toast.LENGTH_SHORT).show();
                mSharedPreferencesManager.setInstalledAppsPermission("Allowed");
                tagInstalledAppsPermission();
            }
        });
        ad.setNegativeButton("DENY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mSharedPreferencesManager.setInstalledAppsPermission("Denied");
                tagInstalledAppsPermission();
                dialogInterface.cancel();
            }
        });

        ad.setCancelable(false);
        Dialog dialog = ad.create();
        dialog.show();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#00A298"));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#00A298"));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setPadding(50, 50, 55, 65);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setPadding(50, 50, 55, 65);
    }

    private void tagInstalledAppsPermission() {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            map.put("Installed Apps Permission", mSharedPreferencesManager.getInstalledAppsPermission());
            EventManager.tagEvent("Installed Apps Permission", map);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + "\ntagInstalledAppsPermission()\n" + e.toString()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mViewPager != null) {
            // Detaches the listener, whose anonymous class holds this activity, from the pager as
            // the activity is torn down.
            mViewPager.clearOnPageChangeListeners();
        }

        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager = null;
        }

        if (mPagerAdapter != null) {
            mPagerAdapter = null;
        }
    }

    private void buildCircles() {

        mCirclesLL = LinearLayout.class.cast(findViewById(R.id.circles));

        // Converts 5dp to pixels with rounding: density 2.0 gives 10.5, truncated to 10; density
        // 1.5 gives 8.0, which stays 8.
        float scale = getResources().getDisplayMetrics().density;
        int padding = (int) (5 * scale + 0.5f);

        // Dots are added in page order, so child i of mCirclesLL matches page i; setIndicator
        // depends on this.
        for (int i = 0; i < NUM_PAGES; i++) {
            ImageView circle = new ImageView(this);
            circle.setImageResource(R.drawable.ic_swipe_indicator_white_18dp);
            circle.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            circle.setAdjustViewBounds(true);
            circle.setPadding(padding, 0, padding, 0);
            mCirclesLL.addView(circle);
        }

        // The pager starts on page 0 and onPageSelected does not fire for that first page, so it
        // is highlighted here.
        setIndicator(0);
    }

    private void setIndicator(int index) {
        // Indices at or beyond NUM_PAGES are ignored; otherwise the chosen dot gets a black filter
        // and each other dot a transparent one, which leaves the drawable's own colour.
        if (index < NUM_PAGES) {
            for (int i = 0; i < NUM_PAGES; i++) {
                ImageView circle = (ImageView) mCirclesLL.getChildAt(i);
                if (i == index) {
                    circle.setColorFilter(getResources().getColor(R.color.black_color));
                } else {
                    circle.setColorFilter(getResources().getColor(android.R.color.transparent));
                }
            }
        }
    }

    private void endTutorial() {
        // The home screen is started before this one finishes, and the fade transition is set
        // after both calls so it applies to that switch.
        startActivity(new Intent(this, TabbedHomeActivity.class));
        finish();
        mSharedPreferencesManager.setAppIntroShown(true);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void tagAppIntro(String eventState, String position, String key) {
        // The position goes under a caller-chosen key, so each button or swipe event reports it
        // under its own label.
        HashMap<String, String> map = new HashMap<>();
        map.put("Event State", eventState);
        map.put(key, position);
        EventManager.tagEvent("App Intro", map);
    }

    @Override
    public void onBackPressed() {
        // Back walks the pages in reverse before leaving the activity.
        if (mViewPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    }

    /**
     * A simple pager adapter that represents 5 {@link ProductTourFragment} objects, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page is a ProductTourFragment with its own layout; the default of null is
            // never reached because getCount limits positions to 0 through 4.
            switch (position) {
                case 0: return ProductTourFragment.newInstance(R.layout.fragment_app_intro_first);
                case 1: return ProductTourFragment.newInstance(R.layout.fragment_app_intro_second);
                case 2: return ProductTourFragment.newInstance(R.layout.fragment_app_intro_third);
                case 3: return ProductTourFragment.newInstance(R.layout.fragment_app_intro_fourth);
                case 4: return ProductTourFragment.newInstance(R.layout.fragment_app_intro_fifth);
                default: return null;
            }
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    public class CrossfadePageTransformer implements ViewPager.PageTransformer {

        public void transformPage(View view, float position) {
            // position is the page's offset in page widths from the centre: 0 is centred, -1 fully
            // off to the left, 1 fully off to the right.
            int pageWidth = view.getWidth();

            // Each page inflates a different layout, so any of these ids may be absent from the
            // page being transformed; the lookup then returns null and the matching step below is
            // skipped.
            View welcome_fragment = view.findViewById(R.id.welcome_fragment);
            View heading = view.findViewById(R.id.heading);
            View mobile_phone = view.findViewById(R.id.mobile_phone);

            View a000 = view.findViewById(R.id.a000);
            View a001 = view.findViewById(R.id.a001);
            View a002 = view.findViewById(R.id.a002);
            View a003 = view.findViewById(R.id.a003);
            View a004 = view.findViewById(R.id.a004);
            View a005 = view.findViewById(R.id.a005);
            View a006 = view.findViewById(R.id.a006);

            // followers2 and textv look up a001, following2 and texty look up a002, and likes2 and
            // texts look up a000, so each of those three views is moved several times per call and
            // the last assignment wins: a001 and a002 end at pageWidth/1.2*position, and a000 at
            // pageWidth/1.8*position.
            View followers2 = view.findViewById(R.id.a001);
            View following2 = view.findViewById(R.id.a002);
            View likes2 = view.findViewById(R.id.a000);

            View textv = view.findViewById(R.id.a001);
            View texty = view.findViewById(R.id.a002);
            View texts = view.findViewById(R.id.a000);
            View textg = view.findViewById(R.id.a0014);
            View textd = view.findViewById(R.id.a0011);


            // Together with the next check, this counters the pager's own scroll for any page
            // within one width of centre, pinning both pages in place; with width 1080 and
            // position 0.25 the page is shifted by -270 so it stays put while its children move.
            if (0 <= position && position < 1) {
                ViewHelper.setTranslationX(view, pageWidth * -position);
            }

            if (-1 < position && position < 0) {
                ViewHelper.setTranslationX(view, pageWidth * -position);
            }

            // Pages a full width or more away are off screen and a centred page needs no change,
            // so only pages mid-swipe have their children moved.
            if (position <= -1.0f || position >= 1.0f) {

            } else if (position == 0) {

            } else {
                // Fades with distance from centre: at position 0.25 the alpha is 0.75, and at -0.9
                // it is about 0.1.
                if (welcome_fragment != null)
                    ViewHelper.setAlpha(welcome_fragment, 1.0f - Math.abs(position));
                if (heading != null)
                    ViewHelper.setTranslationX(heading, pageWidth * position);
                if (heading != null)
                    ViewHelper.setAlpha(heading, 1.0f - Math.abs(position));
                // pageWidth / 2 is integer division, so with width 1081 the factor is 540 before
                // multiplying by position.
                if (mobile_phone != null)
                    ViewHelper.setTranslationX(mobile_phone, (pageWidth / 2) * position);
                if (a000 != null)
                    ViewHelper.setTranslationX(a000, pageWidth * position);
                if (a001 != null)
                    ViewHelper.setTranslationX(a001, pageWidth * position);
                if (a003 != null)
                    ViewHelper.setTranslationX(a003, (pageWidth / 2) * position);
                if (a004 != null)
                    ViewHelper.setTranslationX(a004, (pageWidth / 2) * position);
                if (a005 != null)
                    ViewHelper.setTranslationX(a005, (pageWidth / 2) * position);
                if (a006 != null)
                    ViewHelper.setTranslationX(a006, (pageWidth / 2) * position);

                // Dividing by a double such as 1.5 keeps the fraction, so different factors give
                // layers that slide at different speeds; with width 1080 and position 0.5 this
                // gives 360.
                if (followers2 != null)
                    ViewHelper.setTranslationX(followers2, (float) (pageWidth / 1.5 * position));
                if (following2 != null)
                    ViewHelper.setTranslationX(following2, (pageWidth / 2) * position);
                if (likes2 != null)
                    ViewHelper.setTranslationX(likes2, (pageWidth / 2) * position);

                if (textv != null)
                    ViewHelper.setTranslationX(textv, (float) (pageWidth / 1.2 * position));
                if (texty != null)
                    ViewHelper.setTranslationX(texty, (float) (pageWidth / 1.3 * position));
                if (texts != null)
                    ViewHelper.setTranslationX(texts, (float) (pageWidth / 1.8 * position));

                if (textg != null)
                    ViewHelper.setTranslationX(textg, (float) (pageWidth / 1.8 * position));
                if (textd != null)
                    ViewHelper.setTranslationX(textd, (float) (pageWidth / 1.8 * position));
                if (a002 != null)
                    ViewHelper.setTranslationX(a002, (float) (pageWidth / 1.2 * position));
            }
        }
    }
}
