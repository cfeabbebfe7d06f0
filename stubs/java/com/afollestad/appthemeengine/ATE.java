// Stand-in for AppThemeEngine's ATE: a small working replacement written from the project's callers
// (not the library's code).
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Entry points: the Config of a key, and tinting of single views with a key's colours.
 */
public final class ATE {

    private ATE() {
    }

    public static Config config(Context context, String key) {
        return new Config(context, key);
    }

    /**
     * A ProgressBar takes the key's accent colour; other views are left as they are.
     */
    public static void themeView(Context context, View view, String key) {
        if (!(view instanceof ProgressBar)) {
            return;
        }
        ProgressBar progressBar = (ProgressBar) view;
        int accent = Config.accentColor(context, key);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList tint = ColorStateList.valueOf(accent);
            progressBar.setIndeterminateTintList(tint);
            progressBar.setProgressTintList(tint);
        } else {
            Drawable indeterminate = progressBar.getIndeterminateDrawable();
            if (indeterminate != null) {
                indeterminate.setColorFilter(accent, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
