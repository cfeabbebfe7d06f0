package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here, Robolectric (a stand-in for a device): it starts the YouTube
 * stand-in on 127.0.0.1, points the app at it with the youtube.host setting, grants the overlay
 * permission as a user would, launches the manifest's launcher activity and prints what the screen
 * then shows. Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        YouTubeStandIn youtube = YouTubeStandIn.start(0);
        System.setProperty("youtube.host", youtube.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            ShadowSettings.setCanDrawOverlays(true);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = start(launch);
            // The launcher opens the next screen and finishes; follow what it started.
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                activity = start(next);
            }
            RecyclerView list = null;
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
                list = findList(activity.getWindow().getDecorView());
                if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                    break;
                }
            }
            print(activity, list);
        } finally {
            youtube.stop();
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(Activity activity, RecyclerView list) {
        StringBuilder out = new StringBuilder("\n=== " + activity.getClass().getSimpleName() + " ===\n");
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            CharSequence title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
            out.append("Toolbar: [logo] ").append(title == null ? "" : title).append('\n');
        }
        TabLayout tabs = (TabLayout) activity.findViewById(com.pelririo.floatingplayer.R.id.tabs);
        if (tabs != null) {
            out.append("Tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                out.append(tab.isSelected() ? "  [" : "  ").append(texts(tab.getCustomView())).append(tab.isSelected() ? "]" : "");
            }
            out.append('\n');
        }
        if (list != null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            out.append("List (").append(list.getAdapter().getItemCount()).append(" rows):\n");
            for (int i = 0; i < Math.min(5, list.getChildCount()); i++) {
                out.append("  ").append(texts(list.getChildAt(i))).append('\n');
            }
        }
        System.out.println(out);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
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
