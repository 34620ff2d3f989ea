package com.synera.android;

import static com.synera.android.StartTest.start;
import static com.synera.android.StartTest.texts;
import static com.synera.android.StartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.activities.OffersActivity;
import com.synera.android.ui.fragments.LoginDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Backend;

/** The designer page from the start: home → Offers → a designer; profile, products, follow, followers. */
@RunWith(RobolectricTestRunner.class)
public class DesignerTest {
    private Backend mBackend;
    private SharedPreferencesManager mPreferences;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        SignInTest.forgetEarlierTests();
        mBackend = Backend.start(0);
        mPreferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        mPreferences.setStagingApkTest(true);
        mPreferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
    }

    @After
    public void tearDown() throws Exception {
        mBackend.stop();
        SignInTest.forgetEarlierTests();
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** A tap: a RippleView reports it when its ripple has run, frame by frame; other views click. */
    private static void tap(View view) throws InterruptedException {
        assertNotNull(view);
        if (view instanceof RippleView) {
            ((RippleView) view).animateRipple(1, 1);
            Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 200; i++) view.draw(canvas);
        } else {
            assertTrue(view.performClick());
        }
        idle(2);
    }

    private static Activity follow(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(shadowOf(next).getIntentClass().asSubclass(Activity.class), next).setup().get();
    }

    /** home → the Offers banner → Noor Atelier's offer → the designer page. */
    private static Activity designerPage() throws InterruptedException {
        Activity home = start(new Intent(Intent.ACTION_MAIN));
        waitForText(home, "Eid");
        ViewPager pager = home.findViewById(R.id.bannerViewPager);
        RippleView offersBanner = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            RippleView ripple = pager.getChildAt(i).findViewById(R.id.bannerRippleView);
            if (ripple != null && Integer.valueOf(3).equals(ripple.getTag())) offersBanner = ripple;
        }
        tap(offersBanner);
        Activity offers = follow(home, OffersActivity.class);
        waitForText(offers, "30% off");
        androidx.recyclerview.widget.RecyclerView list = offers.findViewById(R.id.offersRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains("Noor Atelier")) {
                tap(list.getChildAt(i).findViewById(R.id.offerRippleView));
                break;
            }
        Activity designer = follow(offers, DesignerActivity.class);
        waitForText(designer, "Noor Atelier");
        Button follow = designer.findViewById(R.id.follow);
        for (int i = 0; i < 200 && follow.getText().length() == 0; i++) idle(1); // the profile has loaded
        return designer;
    }

    @Test
    public void designerPageFromOffersShowsProductsAndAsksLoginToFollow() throws Exception {
        Activity designer = designerPage();
        waitForText(designer, "Classic Black Nida Abaya");
        Button follow = designer.findViewById(R.id.follow);
        assertEquals("Follow", follow.getText().toString());
        tap(designer.findViewById(R.id.follow_ripple_container));
        assertNotNull(((AppCompatActivity) designer).getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.TAG));
    }

    @Test
    public void profileWithoutConnectionShowsRetryThatLoadsIt() throws Exception {
        Activity home = start(new Intent(Intent.ACTION_MAIN));
        waitForText(home, "Eid");
        mBackend.stop(); // code 0 from here on
        Intent page = new Intent(home, DesignerActivity.class).putExtra("designer_id", 1).putExtra("designer_name", "Noor Atelier");
        Activity designer = Robolectric.buildActivity(DesignerActivity.class, page).setup().get();
        View noInternet = designer.findViewById(R.id.noInternetLL);
        for (int i = 0; i < 100 && !noInternet.isShown(); i++) idle(1);
        assertTrue(noInternet.isShown());
        mBackend = Backend.start(0);
        mPreferences.setServerIp("http://127.0.0.1:" + mBackend.port() + "/api/v1/");
        tap(designer.findViewById(R.id.retry_button_ripple_container));
        waitForText(designer, "Classic Black Nida Abaya");
    }
}
