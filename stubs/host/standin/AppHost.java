package standin;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;

import com.pelririo.floatingplayer.AppTestBase;
import com.pelririo.floatingplayer.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here, Robolectric (a stand-in for a device): through AppTestBase it
 * starts the YouTube stand-in on 127.0.0.1, points the app at it with the youtube.host setting and
 * grants the overlay permission as a user would; it then launches the manifest's launcher activity
 * and prints what the screen shows. Run it with the README's start command; it is not one of the
 * tests.
 */
public class AppHost extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = start(launch);
        // The launcher opens the next screen and finishes; follow what it started.
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            activity = start(next);
        }
        final Activity shown = activity;
        waitUntil(() -> !rows(shown).isEmpty());

        StringBuilder out = new StringBuilder("\n=== " + activity.getClass().getSimpleName() + " ===\n");
        CharSequence title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        out.append("Toolbar: [logo] ").append(title == null ? "" : title).append('\n');
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        out.append("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            String text = texts(tab.getCustomView());
            out.append("  ").append(tab.isSelected() ? "[" + text + "]" : text);
        }
        List<String> rows = rows(activity);
        out.append("\nList (").append(rows.size()).append(" rows):\n");
        for (String row : rows.subList(0, Math.min(5, rows.size()))) {
            out.append("  ").append(row).append('\n');
        }
        System.out.println(out);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
