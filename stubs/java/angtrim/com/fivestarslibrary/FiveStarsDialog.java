// Stand-in for the five-stars rating library's FiveStarsDialog: a small working replacement written
// from the project's callers (not the library's code).
package angtrim.com.fivestarslibrary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * A rating dialog with five stars. Each showAfter call counts as one launch of the app; from the
 * given launch count on the dialog shows at every call until the user has rated (in force mode it
 * shows at every call). OK with a rating at or under the upper bound goes to the
 * NegativeReviewListener, a higher rating opens the address given to the constructor.
 */
public class FiveStarsDialog {

    private static final String PREFS_NAME = "five_stars_dialog";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String RATED = "rated";

    private final Context context;
    private final String rateAddress;
    private String title;
    private String rateText;
    private boolean forceMode;
    private int upperBound;
    private NegativeReviewListener negativeReviewListener;

    public FiveStarsDialog(Context context, String rateAddress) {
        this.context = context;
        this.rateAddress = rateAddress;
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener listener) {
        this.negativeReviewListener = listener;
        return this;
    }

    /**
     * Counts this launch, then shows the dialog if the count has reached numberOfLaunches and the
     * user has not rated yet, or always in force mode.
     */
    public void showAfter(int numberOfLaunches) {
        SharedPreferences prefs = prefs();
        int launches = prefs.getInt(LAUNCH_COUNT, 0) + 1;
        prefs.edit().putInt(LAUNCH_COUNT, launches).commit();
        if (forceMode || (launches >= numberOfLaunches && !prefs.getBoolean(RATED, false))) {
            show();
        }
    }

    private void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);

        TextView rateTextView = new TextView(context);
        rateTextView.setText(rateText);
        layout.addView(rateTextView);

        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        // wrap_content keeps exactly five stars.
        layout.addView(ratingBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onRated((int) ratingBar.getRating());
                    }
                })
                .setNegativeButton("Not now", null)
                .show();
    }

    private void onRated(int stars) {
        prefs().edit().putBoolean(RATED, true).commit();
        if (stars <= upperBound) {
            if (negativeReviewListener != null) {
                negativeReviewListener.onNegativeReview(stars);
            }
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rateAddress)));
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
