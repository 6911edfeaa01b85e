package com.att.android.digitallocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.att.android.digitallocker.activities.SignInActivity;
import com.att.android.digitallocker.activities.SplashActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.digitallocker.DigitalLockerServer;

/**
 * For the job tests: the stand-in cloud service at the app's configured address with the account
 * user@example.com (password "secret"), and the sign-in through the app's own sign-in screen.
 */
public final class SignedInLocker {
    public final DigitalLockerApplication app;
    public final DigitalLockerServer server;

    public SignedInLocker() throws Exception {
        app = (DigitalLockerApplication) RuntimeEnvironment.getApplication();
        Uri url = Uri.parse(app.getString(R.string.rest_server_url));
        server = new DigitalLockerServer(url.getPort(), url.getPath());
        server.addAccount("user@example.com", "secret");
        server.start();
    }

    /** Signs in on the sign-in screen (reached from the splash), which keeps the token and the customer. */
    public void signIn() {
        SplashActivity.setSplashHasBeenShown();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // the first choices, then the form that signing in with an ID opens: no text reads as its view's id
        String idNamed = idNamedTexts(laidOut(signIn));
        signIn.findViewById(R.id.signUpWithAttIdButton).performClick();
        assertEquals("", idNamed + idNamedTexts(laidOut(signIn), R.id.signInButton));
        ((EditText) signIn.findViewById(R.id.userName)).setText("user@example.com");
        ((EditText) signIn.findViewById(R.id.password)).setText("secret");
        ((CheckBox) signIn.findViewById(R.id.rememberMeCheckBox)).setChecked(false);
        signIn.findViewById(R.id.signInButton).performClick();
        waitFor(signIn::isFinishing);
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper (and lets background work go on) until the condition holds, 20 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The activity's whole window measured and laid out at a phone's size (360x640 dp), as the user sees it; the
     * texts that show in it are read with {@link #shownTexts}.
     */
    public static View laidOut(Activity activity) {
        View window = activity.getWindow().getDecorView();
        float density = activity.getResources().getDisplayMetrics().density;
        int width = Math.round(360 * density);
        int height = Math.round(640 * density);
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, width, height);
        return window;
    }

    /**
     * The texts that show in a laid-out view, one after another: of the visible text views that have room inside
     * their parents and the window as {@link #laidOut} laid it out.
     */
    public static String shownTexts(View view) {
        return shownTexts(view, new Rect(0, 0, view.getRootView().getWidth(), view.getRootView().getHeight()));
    }

    private static String shownTexts(View view, Rect room) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect shown = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        if (view.getVisibility() != View.VISIBLE || !shown.intersect(room)) return "";
        StringBuilder sb = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + " " : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(shownTexts(((ViewGroup) view).getChildAt(i), shown));
        }
        return sb.toString();
    }

    /**
     * Checks that the views of a laid-out window show, each with room inside the window, one under another in the
     * order given, as the screen reads top to bottom.
     */
    public static void assertReadsDown(View... views) {
        int above = 0;
        for (View view : views) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            String name = view.getResources().getResourceEntryName(view.getId());
            assertTrue(name + " shows with room in the window", view.isShown() && view.getHeight() > 0
                    && at[1] >= 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
            assertTrue(name + " stands under the view before it", at[1] >= above);
            above = at[1] + view.getHeight();
        }
    }

    /** Taps the middle of a view of a laid-out window, as a finger does: the window hands the touch to what is there. */
    public static void tap(View view) {
        assertReadsDown(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts that show in a laid-out view (a field's hint while it is empty) and read as the name of their view's
     * id, with or without "button" ("Remember me check box" on rememberMeCheckBox), but for texts of one word and
     * the views given, whose id is the word their screen needs.
     */
    public static String idNamedTexts(View view, int... wordIds) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown() && !shownTexts(view).isEmpty()
                && view.getId() != View.NO_ID && view.getId() >>> 24 != 0 && Arrays.stream(wordIds).noneMatch(id -> id == view.getId())) {
            TextView text = (TextView) view;
            String shown = String.valueOf(text.length() > 0 ? text.getText() : text.getHint());
            String words = shown.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
            String id = view.getResources().getResourceEntryName(view.getId()).toLowerCase(Locale.US).replace("_", "");
            if (shown.trim().contains(" ") && (id.equals(words) || id.equals(words + "button"))) sb.append(shown).append(' ');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(idNamedTexts(((ViewGroup) view).getChildAt(i), wordIds));
        }
        return sb.toString();
    }
}
