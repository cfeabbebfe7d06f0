/*
 * Sets up the app process: onCreate configures the crash screen library, and getApiService builds
 * one ApiService from NetworkUtil on first use and returns that same instance to every caller
 * afterwards.
 */
package com.pelririo.floatingplayer;

import android.app.Application;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.pelririo.floatingplayer.net.ApiService;
import com.pelririo.floatingplayer.net.NetworkUtil;
import com.pelririo.floatingplayer.ui.activity.SplashActivity;

public class AppController extends Application {

    private static volatile ApiService apiService;

    private static final String TAG = AppController.class.getSimpleName();

    /**
     * Double-checked lazy creation. The volatile field lets the first, unlocked check see a fully
     * built instance. The second check inside the lock on TAG stops two racing threads from both
     * calling NetworkUtil.
     */
    public static ApiService getApiService() {
        if (apiService == null) {
            synchronized (TAG) {
                if (apiService == null) {
                    apiService = NetworkUtil.getApiService();
                }
            }
        }
        return apiService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On an uncaught crash, the CustomActivityOnCrash error screen hides the error details,
        // and its restart opens SplashActivity.
        CaocConfig.Builder.create()
                .showErrorDetails(false)
                .restartActivity(SplashActivity.class)
                .apply();

    }

}
