/*
 * Installs a second package whose receiver listens for the answer action. The R2G handler then
 * answers a launch intent that names that action and carries a token. The receiver, running on its
 * own handler thread, must hear nothing but a later marker broadcast, which a latch waits for.
 */
package com.bridato.syncdrive.android.model.r2g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;

import com.minonia.util.LogImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class R2GIntentHandlerTest {

    /** The answer to a launch, with its token, reaches no app that lacks this app's permission. */
    @Test
    public void theAnswerSkipsAnAppWithoutThePermission() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.listener";
        shadowOf(context.getPackageManager()).installPackage(other);
        final List<Intent> heard = new ArrayList<Intent>();
        final CountDownLatch last = new CountDownLatch(1);
        HandlerThread thread = new HandlerThread("listener");
        thread.start();
        context.createPackageContext("com.example.listener", 0).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent);
                if (intent.hasExtra("last")) {
                    last.countDown();
                }
            }
        }, new IntentFilter("test.R2G_ANSWER"), null, new Handler(thread.getLooper()));

        // The responseReceiver extra names the action the handler answers on.
        Intent launch = new Intent().putExtra("responseReceiver", "test.R2G_ANSWER").putExtra("token", "t-1");
        new R2GIntentHandler(context, new LogImpl()).handleLaunchIntent(launch);
        // The marker is sent after the handler's answer; its arrival marks the point by which the
        // answer would have been heard.
        context.sendBroadcast(new Intent("test.R2G_ANSWER").putExtra("last", true));

        assertTrue(last.await(10, TimeUnit.SECONDS));
        // One intent heard means only the marker got through.
        assertEquals(1, heard.size());
        thread.quit();
    }
}
