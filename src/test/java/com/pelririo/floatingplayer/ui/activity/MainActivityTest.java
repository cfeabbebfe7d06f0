package com.pelririo.floatingplayer.ui.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.pelririo.floatingplayer.AppTestBase;
import com.pelririo.floatingplayer.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherOpensMainActivityWithFiveTabsAndPopularShown() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Popular | Categories | Genres | My Account | Settings",
                texts(tabs.getTabAt(0).getCustomView()) + " | " + texts(tabs.getTabAt(1).getCustomView()) + " | "
                        + texts(tabs.getTabAt(2).getCustomView()) + " | " + texts(tabs.getTabAt(3).getCustomView()) + " | "
                        + texts(tabs.getTabAt(4).getCustomView()));
        assertEquals(0, tabs.getSelectedTabPosition());
        waitUntil(() -> rows(main).size() == 12);
        assertEquals("4:12 | Mira Vale - Paper Planes (Official Video) | Mira Vale | 15220981 views", rows(main).get(0));
    }
}
