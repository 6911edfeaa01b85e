package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashLogoActivity;
import com.bridato.syncdrive.android.ui.gui.activities.WhatsNewActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsDataclassesActivity;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsContentProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.syncdrive.SyncDriveServer;

/**
 * For the job tests: the stand-in services with user "ann" (password "secret"), requests to them as any client
 * makes them, and the way from the launcher through the app's own sign-in screen to its home screen.
 */
public final class SignedInApp {
    public final SyncDriveServer server;
    /** An access token of ann's, for putting test data on the server. */
    public final String token;
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> services =
            new HashMap<Class<? extends Service>, ServiceController<? extends Service>>();
    private boolean vaultSync;

    public SignedInApp() throws Exception {
        server = new SyncDriveServer(8080);
        server.addUser("ann", "secret");
        server.start();
        // as on a device: the manifest's provider creates the cloud SDK as the app starts, before any screen or service
        Robolectric.setupContentProvider(CsContentProvider.class, "com.bridato.syncdrive.android.ui.cloudsdk.cscontentprovider");
        token = call("POST", "/atp/oauth2/sessions", null, "grant_type=password&username=ann&password=secret")
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
    }

    /** One request to the stand-in services with ann's token (none where token is null); the body goes as ISO-8859-1. */
    public String call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getAddress() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        assertTrue(path + " answered " + c.getResponseCode(), c.getResponseCode() < 300);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * From the launcher through the connecting screen, the sign-in screen (ann's name and password typed, OK
     * tapped), What's New and the data classes to the Intent of the home screen (the gallery).
     */
    public Intent signInToHome() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        grantDataClassPermissions();
        onMobileData();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent connecting = nextStarted(Robolectric.buildActivity(SplashLogoActivity.class, launch).setup().get());
        ActivityController<SplashConnectingActivity> splash = Robolectric.buildActivity(SplashConnectingActivity.class, connecting).setup();
        Intent signIn = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause().stop();
        AtpAuthActivity auth = Robolectric.buildActivity(AtpAuthActivity.class, signIn).setup().get();
        ((TextView) auth.findViewById(R.id.user_name)).setText("ann");
        ((TextView) auth.findViewById(R.id.password)).setText("secret");
        // OK, beside Cancel under the fields
        tap(laidOut(auth).findViewById(R.id.dialog_positive_button));
        waitFor(auth::isFinishing);
        if (vaultSync) {
            // the launch's sign-in waits on the main thread for the first vault sync, which the system runs
            CloudScreens.vaultSyncThread();
        }
        splash.restart();
        Intent first = shadowOf(splash.get()).getNextStartedActivity();
        if (WhatsNewActivity.class.getName().equals(first.getComponent().getClassName())) {
            Activity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class, first).setup().get();
            whatsNew.findViewById(R.id.nc).performClick();
            first = shadowOf(whatsNew).getNextStartedActivity();
        }
        assertEquals(SettingsDataclassesActivity.class.getName(), first.getComponent().getClassName());
        Activity dataClasses = Robolectric.buildActivity(SettingsDataclassesActivity.class, first).setup().get();
        dataClasses.findViewById(android.R.id.button3).performClick();
        return nextStarted(dataClasses);
    }

    /** Turns the vault sync on in the stand-in's configuration; signInToHome then runs the sync that sign-in asks for. */
    public void vaultSyncOn() {
        server.setVaultSyncEnabled(true);
        vaultSync = true;
    }

    /** A device on mobile data, its network named as a device names it ("MOBILE"). */
    public static void onMobileData() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataState(TelephonyManager.DATA_CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), mobile);
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
    }

    /** The permissions that the data classes of the stand-in's configuration ask for, as a user grants them. */
    public static void grantDataClassPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_MMS, Manifest.permission.RECEIVE_SMS);
    }

    /** From the launcher through the connecting screen to the app's sign-in screen, nobody signed in. */
    public AtpAuthActivity signInScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        onMobileData();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent connecting = nextStarted(Robolectric.buildActivity(SplashLogoActivity.class, launch).setup().get());
        Intent signIn = shadowOf(Robolectric.buildActivity(SplashConnectingActivity.class, connecting).setup().get())
                .getNextStartedActivity();
        return Robolectric.buildActivity(AtpAuthActivity.class, signIn).setup().get();
    }

    public void stop() {
        server.stop();
    }

    /**
     * Runs the services of the given classes that the app has started since, as the system would run them
     * (Robolectric only records a start): one instance of each, told of each start. Other starts are passed over.
     */
    @SafeVarargs
    public final void runStartedServices(Class<? extends Service>... classes) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            for (Class<? extends Service> type : classes) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    services.computeIfAbsent(type, t -> Robolectric.buildService(t).create()).get().onStartCommand(next, 0, 1);
                }
            }
        }
    }

    /** Runs the main looper (and lets background work go on) until the activity has started another one. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Runs the main looper (and lets background work go on) until the condition holds, 90 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The texts that a view and its children show, one after another. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + " " : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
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
     * Taps the middle of a view of a window that {@link #laidOut} laid out, as a finger does: the window hands the
     * touch to whatever stands there, then the main looper runs for as long as a view shows pressed (a list
     * performs a row's click only then).
     */
    public static void tap(View view) {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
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
}
