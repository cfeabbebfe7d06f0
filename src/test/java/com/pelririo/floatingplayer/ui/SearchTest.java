/*
 * Tests the search flow: submitting a query from MainActivity's toolbar, the SearchActivity result
 * list, its retry path while the server is stopped, and each entry of a result row's overflow menu
 * with its effect in FeedDbSource. Queries go through the toolbar's real SearchView in submit, so
 * the activity's own query handling runs. Row menus open by clicking the row's more button, and
 * then the popup's listener is fired directly. Database effects are read back through load, which
 * waits for FeedDb's callback and returns the list it delivered.
 */
package com.pelririo.floatingplayer.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelririo.floatingplayer.AppTestBase;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.data.FeedDb;
import com.pelririo.floatingplayer.data.FeedDbSource;
import com.pelririo.floatingplayer.model.PlaylistItem;
import com.pelririo.floatingplayer.model.youtube.video.FeedItem;
import com.pelririo.floatingplayer.service.ChatHeadService;
import com.pelririo.floatingplayer.ui.activity.MainActivity;
import com.pelririo.floatingplayer.ui.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import standin.YouTubeStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {

    /**
     * Text of the single row that the one-result queries produce, as "duration | title | channel |
     * views".
     */
    private static final String CASEY_ROW = "8:47 | Biking Across Town Before Sunrise | Casey Rowan | 1290043 views";

    @Test
    public void mainToolbarQueryOpensResultsAfterTheAdAndEmptyQueryDoesNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty query must start nothing; idling runs any posted main-thread work before the
        // check.
        main.onQueryTextSubmit("");
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        submit(main, "Casey Neistat");
        // No wait is used here: once submit has idled the looper, the intent must already be
        // queued.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        waitUntil(() -> rows(search).size() == 1);
        assertEquals(CASEY_ROW, rows(search).get(0));
        assertEquals("Casey Neistat", search.getSupportActionBar().getTitle());

        // An ad that fails to load opens the results at once.
        main.onQueryTextSubmit("ocean wildlife");
        // With the ad failing to load, the results screen starts at once and carries the query as
        // an extra.
        failAdLoad(main);
        assertEquals("ocean wildlife", shadowOf(main).getNextStartedActivity().getStringExtra(SearchActivity.ARG_SEARCH_QUERY));
    }

    @Test
    public void newQueryOnResultsScreenReplacesListAndNoMatchShowsNoItems() throws Exception {
        // open builds SearchActivity from its factory intent, so the query search begins during
        // setup.
        SearchActivity search = open("Casey");
        waitUntil(() -> rows(search).size() == 1);

        // A second query on the results screen replaces the one-row list with two rows and updates
        // the title.
        submit(search, "ocean wildlife");
        waitUntil(() -> rows(search).size() == 2);
        assertEquals("Night Hunters of a Coral Reef", rows(search).get(0).split(" \\| ")[1]);
        assertEquals("ocean wildlife", search.getSupportActionBar().getTitle());

        // A query with no match empties the list and shows the no-items text.
        submit(search, "Polka");
        View noItems = search.findViewById(R.id.noItemFoundTextView1);
        waitUntil(noItems::isShown);
        assertEquals("No items found.", texts(noItems));
        assertEquals(0, rows(search).size());
    }

    @Test
    public void serverDownShowsRetryAndToastThenRetryLoads() throws Exception {
        // The port is saved before stopping; the finally restart always runs, even when an
        // assertion inside the try fails.
        int port = youtube.port();
        youtube.stop();
        SearchActivity search;
        try {
            search = open("Casey");
            waitUntil(() -> search.findViewById(R.id.retryButton1).isShown());
            assertEquals("Network error. Please try again.", ShadowToast.getTextOfLatestToast());
            assertEquals(0, rows(search).size());
        } finally {
            youtube = YouTubeStandIn.start(port);
        }
        search.findViewById(R.id.retryButton1).performClick();
        waitUntil(() -> rows(search).size() == 1);
        assertEquals(CASEY_ROW, rows(search).get(0));
        assertTrue(!search.findViewById(R.id.retryButton1).isShown());
    }

    @Test
    public void rowMenuActionsReachTheDatabaseWithTheirToasts() throws Exception {
        SearchActivity search = open("ocean wildlife");
        waitUntil(() -> rows(search).size() == 2);

        // Play now starts the service and shows no toast; waitUntil below removes that service
        // intent from the queue.
        menu(search, 0, R.id.playNow);
        waitUntil(() -> shadowOf(app()).getNextStartedService() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Play next on row 1 queues the video and confirms with a toast.
        menu(search, 1, R.id.playNext);
        assertEquals("Video added.", toast());
        // The play-now service intent was already taken above, so this is the one started by play
        // next.
        assertEquals(ChatHeadService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Row 1 is already queued by play next, so adding it again is refused, and the queue holds
        // row 0 then row 1.
        menu(search, 1, R.id.addToQueue);
        assertEquals("The video is already in Playing Queue.", toast());
        assertEquals(Arrays.asList("Night Hunters of a Coral Reef", "Snow Leopard Mother and Cubs"),
                titles(load(FeedDbSource.getInstance(app())::getPlayingQueue)));

        // The first favorite add succeeds; the same row a second time is refused.
        menu(search, 0, R.id.addToFavorite);
        assertEquals("Video added.", toast());
        menu(search, 0, R.id.addToFavorite);
        assertEquals("The video is already in Favorites.", toast());
        assertEquals(Arrays.asList("Night Hunters of a Coral Reef"), titles(load(FeedDbSource.getInstance(app())::getFavList)));

        // With no playlist yet, add-to-playlist opens the new-playlist AlertDialog directly
        // instead of the chooser.
        menu(search, 1, R.id.addToPlayList);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        newPlaylist("Wild");
        assertEquals("Video added.", toast());
        // With one playlist, the chooser lists "[Wild]"; its neutral button opens the new-playlist
        // dialog, where a duplicate name is refused.
        menu(search, 1, R.id.addToPlayList);
        assertEquals("[Wild]", chooser().getItems().toString());
        chooser().getActionButton(DialogAction.NEUTRAL).performClick();
        newPlaylist("Wild");
        assertEquals("A playlist with this name already exists.", toast());
        menu(search, 1, R.id.addToPlayList);
        // Confirming the chooser for a video already in Wild gives the "already in Wild" toast.
        chooser().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("The video is already in Wild.", toast());
        // After all attempts, there is exactly one playlist, Wild, holding one video.
        List<PlaylistItem> playlists = load(FeedDbSource.getInstance(app())::getPlayLists);
        assertEquals(1, playlists.size());
        assertEquals("Wild", playlists.get(0).getName());
        assertEquals(1, playlists.get(0).getCount());
    }

    private static SearchActivity open(String query) {
        return Robolectric.buildActivity(SearchActivity.class, SearchActivity.getNewActivityIntent(app(), query)).setup().get();
    }

    /** Types the query into the toolbar's search view and submits it, as the user does. */
    private static void submit(Activity activity, String query) {
        // Idling first lets the toolbar menu be built before the search item is looked up.
        shadowOf(getMainLooper()).idle();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // The SearchView is the item's action view and is expanded before setQuery; passing true
        // submits the query.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        shadowOf(getMainLooper()).idle();
    }

    private static void menu(Activity activity, int row, int itemId) {
        // Clearing toasts first makes toast() wait for this action's toast instead of returning an
        // earlier one.
        ShadowToast.reset();
        rows(activity);
        visibleList(activity.getWindow().getDecorView()).getChildAt(row).findViewById(R.id.moreButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener with the chosen item instead of clicking the item
        // inside the popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private static void newPlaylist(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New playlist", texts(dialog.findViewById(R.id.alertTitle)));
        ((EditText) dialog.findViewById(R.id.nameEditText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static MaterialDialog chooser() throws Exception {
        // Waits for a shown MaterialDialog, since the AlertDialog from an earlier step may still
        // be the latest dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String toast() throws Exception {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Turns a FeedDb query that reports through a callback into a direct call: call is a method
     * reference such as getPlayingQueue, given a callback that fills result. It waits until either
     * callback fires, and yields an empty list when no data is available.
     */
    private static <T> List<T> load(Consumer<FeedDb.CallbackLoadData<List<T>>> call) throws Exception {
        List<T> result = new ArrayList<>();
        // A one-element array because the anonymous callback can capture only effectively final
        // locals, while its element can still change.
        boolean[] done = new boolean[1];
        call.accept(new FeedDb.CallbackLoadData<List<T>>() {
            @Override
            public void onSuccess(List<T> list) {
                result.addAll(list);
                done[0] = true;
            }

            @Override
            public void onDataNotAvailable() {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        return result;
    }

    /**
     * Maps feed items to their snippet titles, keeping list order.
     */
    private static List<String> titles(List<FeedItem> items) {
        List<String> titles = new ArrayList<>();
        for (FeedItem item : items) {
            titles.add(item.getSnippet().getTitle());
        }
        return titles;
    }
}
