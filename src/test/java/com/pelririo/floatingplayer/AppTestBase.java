package com.pelririo.floatingplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.pelririo.floatingplayer.data.FeedDbSource;
import com.pelririo.floatingplayer.service.ChatHeadService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.YouTubeStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the app's tests: the YouTube stand-in on 127.0.0.1 with the app pointed at it,
 * the overlay permission granted, and the process-wide singletons of the app reset per test, as a
 * new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static YouTubeStandIn youtube;

    @BeforeClass
    public static void startYouTube() throws Exception {
        youtube = YouTubeStandIn.start(0);
        System.setProperty("youtube.host", youtube.baseUrl());
    }

    @AfterClass
    public static void stopYouTube() {
        youtube.stop();
    }

    @Before
    public void resetProcess() throws Exception {
        setStatic(FeedDbSource.class, "INSTANCE", null);
        setStatic(ChatHeadService.class, "isRunning", false);
        ShadowSettings.setCanDrawOverlays(true);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds, giving background work (HTTP, AsyncTask,
     * the player's load) time to post back; fails after ten seconds.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("condition not met in time");
    }

    /**
     * Reports the interstitial that the owner's mInterstitialAd is loading as not loaded, as the ad
     * service does when it has no ad to give.
     */
    protected static void failAdLoad(Object owner) throws Exception {
        ((AdListener) get(get(owner, "mInterstitialAd"), "adListener")).onAdFailedToLoad(3);
    }

    /** The value of one of the owner's own fields, private ones included. */
    protected static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The intent as the system delivers it: through a Parcel, with the app's class loader. */
    protected static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(AppTestBase.class.getClassLoader());
        return copy;
    }

    /** Runs the main looper for about 300 ms, giving background tasks time to post back. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts a screen shows in each row of its list, after laying the list out. */
    protected static List<String> rows(Activity activity) {
        RecyclerView list = visibleList(activity.getWindow().getDecorView());
        List<String> rows = new ArrayList<>();
        if (list == null) {
            return rows;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    protected static RecyclerView visibleList(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = visibleList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown texts under a view, joined with " | ". */
    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String part = texts(((ViewGroup) view).getChildAt(i));
                if (!part.isEmpty()) {
                    text.append(text.length() > 0 ? " | " : "").append(part);
                }
            }
        }
        return text.toString();
    }
}
