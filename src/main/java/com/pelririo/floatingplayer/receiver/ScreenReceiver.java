package com.pelririo.floatingplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off receiver. It holds no player, so on ACTION_SCREEN_OFF it calls onScreenOff(),
 * which the registering component overrides to pause its own player. ACTION_SCREEN_ON does
 * nothing.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            onScreenOff();
        }
    }

    /**
     * Does nothing here.
     */
    protected void onScreenOff() {
    }
}
