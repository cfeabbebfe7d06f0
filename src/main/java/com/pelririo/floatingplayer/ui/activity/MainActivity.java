/*
 * Hosts the main screen: five tabs that swap among five fragments sharing one container, plus a
 * toolbar search box, theme color pickers and startup prompts. setupTabs builds the tabs, finds or
 * creates each fragment and loads a MainActivityState. showFragment keeps that state current with
 * the visible fragment's tag and tab position. The state is saved with the instance and is also
 * handed to a new instance when restartActivity relaunches after a theme change. On Android M and
 * later, every resume checks overlay permission and blocks with a dialog until the user grants it
 * or exits. A submitted search may first show an interstitial ad, and SearchActivity opens once
 * the ad is closed or fails to load.
 */
package com.pelririo.floatingplayer.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.Tab;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import angtrim.com.fivestarslibrary.FiveStarsDialog;
import angtrim.com.fivestarslibrary.NegativeReviewListener;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.appthemeengine.Config;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.pelririo.floatingplayer.R;
import com.pelririo.floatingplayer.model.MainActivityState;
import com.pelririo.floatingplayer.model.youtube.category.CategoryItem;
import com.pelririo.floatingplayer.net.NetworkUtil;
import com.pelririo.floatingplayer.service.ChatHeadService;
import com.pelririo.floatingplayer.ui.fragment.CategoryFragment;
import com.pelririo.floatingplayer.ui.fragment.GenresListFragment;
import com.pelririo.floatingplayer.ui.fragment.MyAccountFragment;
import com.pelririo.floatingplayer.ui.fragment.PopularFragment;
import com.pelririo.floatingplayer.ui.fragment.SettingsFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Registered as the listener for every hosted fragment, the tab bar, the color chooser and the
 * search box, so callbacks from all of them land in this class.
 */
public class MainActivity extends BaseActivity implements PopularFragment.OnListFragmentInteractionListener, TabLayout.OnTabSelectedListener, GenresListFragment.OnFragmentInteractionListener, MyAccountFragment.OnFragmentInteractionListener, CategoryFragment.OnListFragmentInteractionListener, SettingsFragment.OnFragmentInteractionListener, ColorChooserDialog.ColorCallback, SearchView.OnQueryTextListener {

    /**
     * Key for MainActivityState in both the restart intent and the saved instance bundle, so
     * setupTabs reads either source under one name.
     */
    private static final String ARG_ACTIVITY_STATE = "arg_activity_state";
    /**
     * Tab positions; they must match the order in which the setupTabs loop adds tabs (0 to
     * MAX_TABS - 1) and the cases in getTabView, onTabSelected and the restore switch.
     */
    private static final int TAB_POPULAR = 0;
    private static final int TAB_CATEGORIES = 1;
    private static final int TAB_GENRES = 2;
    private static final int TAB_MY_ACCOUNT = 3;
    private static final int TAB_SETTINGS = 4;
    private static final int TAB_START_INDEX = 0;
    private static final int MAX_TABS = 5;
    private Fragment popularFragment;
    private Fragment genresListFragment;
    private Fragment categoryFragment;
    private Fragment myAccountFragment;
    /**
     * Holds the visible fragment's tag and tab position; setupTabs assigns it before any
     * showFragment call, and showFragment relies on it being non-null.
     */
    private MainActivityState mainActivityState;
    private Fragment settingsFragment;
    /**
     * Set by restartActivity so that finish plays the fade only for a theme restart; finish then
     * resets it.
     */
    private boolean isRecreating = false;
    private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 101;
    /**
     * Kept so a second copy is not stacked on each resume and so onDestroy can dismiss it.
     */
    private AlertDialog overlayPermissionDialog;
    /**
     * Stored in onCreateOptionsMenu so the search box can be collapsed after a results screen is
     * launched.
     */
    private MenuItem searchViewMenuItem;
    /**
     * Replaced with a new instance on each search submission in showAd.
     */
    private InterstitialAd mInterstitialAd;

    public static Intent getNewActivityIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        return intent;
    }

    /**
     * Carries the current tab state so the new instance reopens on the same tab; restartActivity
     * uses this variant.
     */
    public static Intent getNewActivityIntent(Context context, MainActivityState mainActivityState) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(ARG_ACTIVITY_STATE, mainActivityState);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar();
        // Must run before any tab or menu callback, since those read mainActivityState, which
        // setupTabs assigns.
        setupTabs(savedInstanceState);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setIcon(R.drawable.topbar_logo);
        // The library decides for itself when to display the prompt (showAfter(2)); ratings it
        // reports through the negative review callback open showFeedbackDialog instead.
        showRatingDialog();
    }

    private void showRatingDialog() {
        FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(this,"https://play.google.com/store/apps/details?id=com.pelririo.floatingplayer");
        fiveStarsDialog.setRateText(getString(R.string.rate_dialog_message))
                .setTitle(getString(R.string.rate_dialog_title))
                .setForceMode(false)
                .setUpperBound(3)
                .setNegativeReviewListener(new NegativeReviewListener() {
                    @Override
                    public void onNegativeReview(int stars) {
                        showFeedbackDialog();
                    }
                })
                .showAfter(2);
    }

    private void showFeedbackDialog() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.rate_dialog_title));
            dialog.setMessage(getString(R.string.rate_dialog_feedback_text));

            dialog.setPositiveButton(R.string.dialog_button_open_settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // The class name pins one particular mail app's compose screen instead of
                    // letting the system choose a handler; the recipient and subject are
                    // prefilled.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setType("plain/text");
                    sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                    startActivity(sendIntent);
                }
            });

            dialog.setNegativeButton(R.string.dialog_button_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog.create();
            dialog.show();
        }
        catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        // Make sure to dismiss the overlay permission dialog if it's showing to prevent leaking its window
        if (overlayPermissionDialog != null && overlayPermissionDialog.isShowing()) {
            overlayPermissionDialog.dismiss();
            overlayPermissionDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onColorSelection(@NonNull ColorChooserDialog dialog, @ColorInt int selectedColor) {
        // Both picker dialogs report here, and the dialog's title resource tells which color was
        // picked. An unmatched title changes nothing but still commits and restarts.
        final Config config = ATE.config(this, getATEKey());
        switch (dialog.getTitle()) {
            case R.string.dialog_title_pick_primary_color:
                config.primaryColor(selectedColor);
                break;
            case R.string.dialog_title_pick_accent_color:
                config.accentColor(selectedColor);
                break;
        }
        config.commit();
        // Relaunches so the committed colors are applied when the views are built again.
        restartActivity();
    }

    @Override
    public void onColorChooserDismissed(@NonNull ColorChooserDialog dialog) {

    }

    @Override
    public void finish() {
        super.finish();
        // Only a theme restart swaps the default close animation for a fade; plain exits keep the
        // default.
        if (isRecreating) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        isRecreating = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the settings screen without granting the
        // permission shows the dialog again.
        verifyPermissions();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu);
        searchViewMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchViewMenuItem);
        // Routes submit and text-change events to onQueryTextSubmit and onQueryTextChange below.
        searchView.setOnQueryTextListener(this);
        return true;
    }

    private void verifyPermissions() {

        // Before Android M, drawing overlays needs no runtime grant, so nothing is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        } else if (!Settings.canDrawOverlays(this)) {
            showRequestOverlayPermissionDialog();
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showRequestOverlayPermissionDialog() {

        // Stops a second dialog when onResume fires while the first one is still showing.
        if (overlayPermissionDialog != null && overlayPermissionDialog.isShowing()) return;

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Not cancelable: the user must either open the settings or choose exit, which finishes
        // the activity.
        dialog.setCancelable(false);
        dialog.setTitle(R.string.dialog_title_overlay_permission);
        // The message is the app name followed by the description, joined by a single space.
        dialog.setMessage(String.format("%s %s", getString(R.string.app_name), getString(R.string.dialog_desc_overlay_permission)));

        dialog.setPositiveButton(R.string.dialog_button_open_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The package: URI opens the overlay setting for this app directly; after the user
                // returns, onResume checks the permission again.
                final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));

                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        });

        dialog.setNegativeButton(R.string.dialog_button_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        overlayPermissionDialog = dialog.create();
        overlayPermissionDialog.show();
    }

    /**
     * @param fragment the fragment to show
     */
    private void showFragment(Fragment fragment, String tag, int position) {
        // Hides the fragment last recorded as active, then shows the target or adds it on first
        // use, so all tab fragments stay alive in the container and keep their state between
        // switches.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (!TextUtils.isEmpty(mainActivityState.getActiveFragmentTag())) {
            Fragment lastFragment = fragmentManager.findFragmentByTag(mainActivityState.getActiveFragmentTag());
            if (lastFragment != null) {
                transaction.hide(lastFragment);
            }
        }

        // A fragment found by tag or shown before is already added; a freshly created one must be
        // added under its tag so later findFragmentByTag calls locate it.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.contentContainer, fragment, tag);
        }

        transaction.commit();

        // Recorded so the next call knows which fragment to hide. Example: going from tab 0 to tab
        // 2 hides PopularFragment.TAG, then stores GenresListFragment.TAG and 2.
        mainActivityState.setActiveFragmentTag(tag);
        mainActivityState.setPosition(position);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // setupTabs reads this back to reselect the tab after recreation; the fragments themselves
        // come back through the FragmentManager with their hidden or shown state.
        super.onSaveInstanceState(savedInstanceState);
        // Save the current state
        savedInstanceState.putParcelable(ARG_ACTIVITY_STATE, mainActivityState);
    }

    private void setupTabs(Bundle savedInstanceState) {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The listener is attached only at the end, so neither the automatic selection of the
        // first added tab nor the select calls below trigger onTabSelected.
        for (int i = TAB_START_INDEX; i < MAX_TABS; i++) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(getTabView(i)));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looks up fragments the FragmentManager restored by tag before creating new ones, so
        // recreation does not add duplicates.
        popularFragment = fragmentManager.findFragmentByTag(PopularFragment.TAG);
        if (popularFragment == null) {
            popularFragment = PopularFragment.newInstance();
        }

        genresListFragment = fragmentManager.findFragmentByTag(GenresListFragment.TAG);
        if (genresListFragment == null) {
            genresListFragment = GenresListFragment.newInstance();
        }

        categoryFragment = fragmentManager.findFragmentByTag(CategoryFragment.TAG);
        if (categoryFragment == null) {
            categoryFragment = CategoryFragment.newInstance();
        }

        myAccountFragment = fragmentManager.findFragmentByTag(MyAccountFragment.TAG);
        if (myAccountFragment == null) {
            myAccountFragment = MyAccountFragment.newInstance();
        }

        settingsFragment = fragmentManager.findFragmentByTag(SettingsFragment.TAG);
        if (settingsFragment == null) {
            settingsFragment = SettingsFragment.newInstance();
        }

        if (savedInstanceState == null) {
            // Fresh start: the state comes from the restart intent, or is a new default when the
            // activity was launched plainly.
            mainActivityState = getIntent().getParcelableExtra(ARG_ACTIVITY_STATE);
            if (mainActivityState == null) {
                mainActivityState = new MainActivityState();
            }

            // Example: restartActivity passed MyAccountFragment.TAG with position 3, so tab 3 is
            // selected and myAccountFragment is shown. A position outside 0-4 selects no tab and
            // shows no fragment.
            if (!TextUtils.isEmpty(mainActivityState.getActiveFragmentTag())) {
                final Tab tab = tabLayout.getTabAt(mainActivityState.getPosition());
                if (tab != null) tab.select();
                // Show last shown fragment
                switch (mainActivityState.getPosition()) {
                    case TAB_POPULAR:
                        showFragment(popularFragment, PopularFragment.TAG, TAB_POPULAR);
                        break;
                    case TAB_CATEGORIES:
                        showFragment(categoryFragment, CategoryFragment.TAG, TAB_CATEGORIES);
                        break;
                    case TAB_GENRES:
                        showFragment(genresListFragment, GenresListFragment.TAG, TAB_GENRES);
                        break;
                    case TAB_MY_ACCOUNT:
                        showFragment(myAccountFragment, MyAccountFragment.TAG, TAB_MY_ACCOUNT);
                        break;
                    case TAB_SETTINGS:
                        showFragment(settingsFragment, SettingsFragment.TAG, TAB_SETTINGS);
                        break;
                }
            } else {
                // With no recorded tag, the popular tab's fragment is shown.
                showFragment(popularFragment, PopularFragment.TAG, TAB_POPULAR); // Show default fragment
            }
        } else {
            // Recreation: the state comes from the saved bundle, and only the tab is reselected,
            // because the FragmentManager already restored the fragments and their visibility.
            mainActivityState = savedInstanceState.getParcelable(ARG_ACTIVITY_STATE);
            final Tab tab = tabLayout.getTabAt(mainActivityState.getPosition());
            if (tab != null) tab.select();
        }

        tabLayout.addOnTabSelectedListener(this);
    }

    private View getTabView(int i) {
        // Builds one custom tab view; an index outside the five cases keeps the layout's default
        // icon and text.
        View tab = View.inflate(this, R.layout.customtab, null);
        ImageView icon = (ImageView) tab.findViewById(R.id.tabicon);
        TextView text = (TextView) tab.findViewById(R.id.tabtext);

        switch (i) {
            case TAB_POPULAR:
                icon.setImageResource(R.drawable.drawable_popular);
                text.setText(getString(R.string.bottom_nav_popular));
                break;
            case TAB_CATEGORIES:
                icon.setImageResource(R.drawable.drawable_category);
                text.setText(getString(R.string.bottom_nav_categories));
                break;
            case TAB_GENRES:
                icon.setImageResource(R.drawable.drawable_genre);
                text.setText(R.string.bottom_nav_genres);
                break;
            case TAB_MY_ACCOUNT:
                icon.setImageResource(R.drawable.drawable_my_videos);
                text.setText(getString(R.string.bottom_nav_my_account));
                break;
            case TAB_SETTINGS:
                icon.setImageResource(R.drawable.drawable_settings);
                text.setText(R.string.bottom_nav_settings);
                break;
        }

        return tab;
    }

    @Override
    public void onListFragmentInteraction(CategoryItem item) {
        // Opens the category's screen with the category id and its snippet title.
        startActivity(CategorisedActivity.getNewActivityIntent(this, item.getId(), item.getSnippet().getTitle()));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onTabSelected(Tab tab) {
        // Maps the tab position to its fragment; tapping the current tab again goes to
        // onTabReselected, which does nothing.
        switch (tab.getPosition()) {
            case TAB_POPULAR:
                showFragment(popularFragment, PopularFragment.TAG, TAB_POPULAR);
                break;
            case TAB_CATEGORIES:
                showFragment(categoryFragment, CategoryFragment.TAG, TAB_CATEGORIES);
                break;
            case TAB_GENRES:
                showFragment(genresListFragment, GenresListFragment.TAG, TAB_GENRES);
                break;
            case TAB_MY_ACCOUNT:
                showFragment(myAccountFragment, MyAccountFragment.TAG, TAB_MY_ACCOUNT);
                break;
            case TAB_SETTINGS:
                showFragment(settingsFragment, SettingsFragment.TAG, TAB_SETTINGS);
                break;
        }
    }

    @Override
    public void onTabUnselected(Tab tab) {

    }

    @Override
    public void onTabReselected(Tab tab) {

    }

    @Override
    public void showPrimaryColorPicker() {
        // The title resource doubles as the key that onColorSelection switches on, and the current
        // primary color is preselected.
        new ColorChooserDialog.Builder(MainActivity.this, R.string.dialog_title_pick_primary_color)
                .preselect(Config.primaryColor(MainActivity.this, getATEKey()))
                .allowUserColorInput(false)
                .show();
    }

    @Override
    public void showAccentColorPicker() {
        // Same routing by title as the primary picker, preselecting the current accent color.
        new ColorChooserDialog.Builder(MainActivity.this, R.string.dialog_title_pick_accent_color)
                .preselect(Config.accentColor(MainActivity.this, getATEKey()))
                .allowUserColorInput(false)
                .accentMode(true)
                .show();
    }

    @Override
    public void updateStatusBarColor(boolean isChecked) {
        // Commits the status bar coloring choice, then restarts so it is applied.
        ATE.config(MainActivity.this, getATEKey())
                .coloredStatusBar(isChecked)
                .commit();
        restartActivity();
    }

    @Override
    public void restartActivity() {
        // The flag is set before finish so the overridden finish plays the fade. The state goes in
        // the intent because the new instance starts without a saved bundle.
        isRecreating = true;
        // Pass the current state on to the new instance
        startActivity(getNewActivityIntent(MainActivity.this, mainActivityState));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {

        // Empty submissions do nothing, and returning true tells the SearchView the submit was
        // handled here.
        if (!TextUtils.isEmpty(query)) {

            // The ad path runs only when the device is online and ChatHeadService reports it is
            // not running; otherwise results open at once.
            if (NetworkUtil.isNetworkConnected(this) && !ChatHeadService.isIsRunning()) {
                showAd(query);

            } else {


                startActivity(SearchActivity.getNewActivityIntent(this, query));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // Collapses the search item so the box is closed when the user comes back.
                MenuItemCompat.collapseActionView(searchViewMenuItem);
            }

        }
        return true;

    }

    /**
     * A new InterstitialAd is created for each submission. Once loaded it is shown, and when it is
     * closed, or when it fails to load, the search results open with the same query.
     */
    private void showAd(final String query) {

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(SearchActivity.getNewActivityIntent(MainActivity.this, query));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                MenuItemCompat.collapseActionView(searchViewMenuItem);
            }

            @Override
            public void onAdLoaded() {
                // Loading leads to show(); the search opens afterwards, in onAdClosed, not here.
                showInterstitial(query);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Not loaded, so showInterstitial opens the results without the ad.
                showInterstitial(query);
            }
        });

        // Loading is asynchronous; one of the listener callbacks above continues the flow.
        requestNewInterstitial();
    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    private void showInterstitial(String query) {
        // Show the ad if it's ready, otherwise go straight to the search results.
        if (mInterstitialAd.isLoaded() && !ChatHeadService.isIsRunning()) {

            // isLoaded is false after onAdFailedToLoad, so that path reaches the else branch.
            // ChatHeadService is checked again because it may have started while the ad was
            // loading.
            mInterstitialAd.show();

        } else {

            startActivity(SearchActivity.getNewActivityIntent(this, query));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            MenuItemCompat.collapseActionView(searchViewMenuItem);

        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default handling; searching
        // happens only on submit.
        return false;
    }

    @Override
    public void onClickGenresItem(CategoryItem categoryItem) {
        // The snippet title is passed as both arguments to GenresActivity's intent.
        startActivity(GenresActivity.getNewActivityIntent(this, categoryItem.getSnippet().getTitle(), categoryItem.getSnippet().getTitle()));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
