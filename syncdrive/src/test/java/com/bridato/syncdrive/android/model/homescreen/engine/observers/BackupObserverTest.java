/*
 * Starts a backup observer on the vault contract and sends a change for one file's URI. The change
 * callback must run exactly once before the observer is stopped.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupObserverTest {

    /** A file backed up to the vault changes its content there, and Home hears of it. */
    @Test
    public void aBackedUpFileIsReported() {
        Context context = RuntimeEnvironment.getApplication();
        VaultContract vault = new VaultContract(context);
        AtomicInteger changes = new AtomicInteger();
        BackupObserver observer = new BackupObserver(context, null, vault, changes::incrementAndGet);
        observer.start();

        context.getContentResolver().notifyChange(
                new VaultContract.File(vault).getFileUri().buildUpon().appendPath("7").build(), null);

        assertEquals(1, changes.get());
        observer.stop();
    }
}
