// Stand-in for the five-stars rating library's NegativeReviewListener, written from the project's
// callers (not the library's code).
package angtrim.com.fivestarslibrary;

/**
 * Told when the user rates at or under the dialog's upper bound.
 */
public interface NegativeReviewListener {

    void onNegativeReview(int stars);
}
