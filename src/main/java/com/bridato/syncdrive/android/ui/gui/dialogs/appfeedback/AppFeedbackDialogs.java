/*
 * Builds three AlertDialogs in code, each from views made on the spot rather than inflated, and
 * sends each button press or cancel to one method of the caller's RatingCallback. The dialogs do
 * not open one another: the prompt's rating only decides whether onFiveStarRating or
 * onGiveFeedback fires. The caller must open the next dialog, and it passes the feedback text and
 * rate it got from onFeedbackSubmitted into createStayInTouchDialog. Each method returns a created
 * dialog and leaves showing it to the caller.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.appfeedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.bridato.syncdrive.android.ui.R;

import java.util.UUID;

/**
 * The in-app feedback dialogs: the prompt (rate the app), the feedback form (rating and text) and
 * the "stay in touch" question. Each user choice goes to the RatingCallback.
 */
public final class AppFeedbackDialogs {

    /**
     * Has one method per user outcome; the stay-in-touch answers get back the feedback and rate
     * that the caller passed into createStayInTouchDialog.
     */
    public interface RatingCallback {
        void onCancel();

        void onNoThanks();

        void onFiveStarRating();

        void onGiveFeedback();

        void onFeedbackSubmitted(String feedback, float rate);

        /**
         * feedbackCode is the same eight-character code the dialog showed in its message, so the
         * caller records the value the user saw.
         */
        void onStayInTouchYes(String feedback, float rate, String feedbackCode);

        void onStayInTouchNo(String feedback, float rate);
    }

    /**
     * Only static builders live here, so no instance is ever made.
     */
    private AppFeedbackDialogs() {
    }

    /**
     * With five stars and a step of 1, getRating gives only whole values from 0 to 5; a bar the
     * user never touched reports 0.
     */
    private static RatingBar createRatingBar(Activity activity) {
        RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        return ratingBar;
    }

    /**
     * AlertDialog.setView takes a single view, so the views are stacked top to bottom in the order
     * passed.
     */
    private static LinearLayout wrap(Activity activity, android.view.View... views) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (android.view.View view : views) {
            layout.addView(view);
        }
        return layout;
    }

    /**
     * Asks for a rating: five stars go to the store, fewer to the feedback form.
     */
    public static Dialog createPromptDialog(Activity activity, final RatingCallback callback) {
        // Kept final so the click listener below can read the rating when the button is pressed.
        final RatingBar ratingBar = createRatingBar(activity);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_feedback_prompt_title)
                .setView(wrap(activity, ratingBar))
                .setPositiveButton(R.string.app_feedback_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a full five-star rating takes the store branch; 4 stars, or an
                        // untouched bar at 0, go to the feedback form.
                        if (ratingBar.getRating() >= 5f) {
                            callback.onFiveStarRating();
                        } else {
                            callback.onGiveFeedback();
                        }
                    }
                })
                .setNegativeButton(R.string.app_feedback_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onNoThanks();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or any other cancel is reported apart from the No thanks button, so
                        // the caller can tell a dismissal from a refusal.
                        callback.onCancel();
                    }
                })
                .create();
    }

    /**
     * The feedback form: a rating and a text.
     */
    public static Dialog createShareFeedbackDialog(Activity activity, final RatingCallback callback) {
        final RatingBar ratingBar = createRatingBar(activity);
        final EditText text = new EditText(activity);
        text.setHint(R.string.app_feedback_hint);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_feedback_share_title)
                .setView(wrap(activity, ratingBar, text))
                .setPositiveButton(R.string.app_feedback_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the text as typed, which may be empty, and the rating, which may
                        // be 0; nothing is checked before the callback.
                        callback.onFeedbackSubmitted(text.getText().toString(), ratingBar.getRating());
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .create();
    }

    /**
     * Asks whether the user may be contacted about the feedback; a yes hands over a code that
     * names this feedback, which the dialog shows.
     */
    public static Dialog createStayInTouchDialog(Activity activity, final RatingCallback callback,
            final String feedback, final float rate) {
        // A UUID string starts with eight hex digits before its first dash, so for example
        // 3f2a9c1b-... gives the code 3F2A9C1B.
        final String feedbackCode = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_feedback_stay_in_touch_title)
                .setMessage(activity.getString(R.string.app_feedback_stay_in_touch_message, feedbackCode))
                .setPositiveButton(R.string.app_feedback_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The code was made once, when the dialog was built, so a second yes on
                        // the same dialog sends the same code and a new dialog makes a new one.
                        callback.onStayInTouchYes(feedback, rate, feedbackCode);
                    }
                })
                .setNegativeButton(R.string.app_feedback_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onStayInTouchNo(feedback, rate);
                    }
                })
                .create();
    }
}
