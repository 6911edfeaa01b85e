/*
 * Checks that two downloads through one LocalFileManagerImpl keep their data apart when the second
 * starts while the first is paused mid-file. The first download reads from a stream that delivers
 * four bytes, signals, and then blocks until it is released. The test starts the second download
 * in that gap, releases the first, joins both threads, and compares each written file with its own
 * source bytes.
 */
package com.minonia.storage.file.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageHandler;
import com.minonia.storage.Storage;
import com.minonia.storage.content.LocalFileContentInfo;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.impl.FileFactoryImpl;
import com.minonia.storage.factory.impl.FileOutputStreamFactoryImpl;
import com.minonia.storage.factory.impl.RandomAccessFileFactoryImpl;
import com.minonia.storage.factory.impl.StatFsFactoryImpl;
import com.minonia.storage.file.LocalFileStatus;
import com.minonia.storage.io.StreamOutputCollection;
import com.minonia.storage.io.StreamRandomAccessCollection;
import com.minonia.storage.util.Environment;
import com.minonia.util.LogImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** One manager, two downloads started at once: each file gets its own bytes at their own places. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalFileManagerImplTest {

    @Test
    public void aSecondDownloadStartedDuringTheFirstWritesItsFileWhole() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        LogImpl log = new LogImpl();
        FileFactory fileFactory = new FileFactoryImpl();
        Storage storage = new Storage(log,
                new HandsetStorageHandler(log, context, false, fileFactory, new Environment()));
        DataStorage dataStorage = new DataStorage(log, context, storage, new StatFsFactoryImpl(),
                fileFactory, null, null, "clientconfig", "carrier", "sncconfig");
        // Both downloads share this manager and its stream factories, and that sharing is what the
        // test puts under concurrent use.
        LocalFileManagerImpl manager = new LocalFileManagerImpl(log, storage, dataStorage,
                new FileOutputStreamFactoryImpl(new StreamOutputCollection()),
                new RandomAccessFileFactoryImpl(new StreamRandomAccessCollection()), false);

        // the first file arrives in two parts, with a pause between them
        CountDownLatch firstPartRead = new CountDownLatch(1);
        CountDownLatch secondPartSent = new CountDownLatch(1);
        // Only the array form of read is implemented; the single-byte form throws, so the download
        // must read in blocks. Call 1 yields AAAA, call 2 waits up to five seconds for the release
        // before yielding aaaa, and any later call reports end of stream.
        InputStream slow = new InputStream() {
            private int part;

            @Override
            public int read() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int read(byte[] b) throws java.io.IOException {
                part++;
                if (part == 1) {
                    System.arraycopy("AAAA".getBytes(), 0, b, 0, 4);
                    firstPartRead.countDown();
                    return 4;
                }
                if (part == 2) {
                    try {
                        // The await result is ignored, so the read goes on after five seconds even
                        // if the release never comes.
                        secondPartSent.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new java.io.IOException(e);
                    }
                    System.arraycopy("aaaa".getBytes(), 0, b, 0, 4);
                    return 4;
                }
                return -1;
            }
        };
        // One-slot arrays receive the file each download wrote, because the lambdas can only
        // capture effectively final variables.
        File[] first = new File[1];
        File[] second = new File[1];
        Thread one = new Thread(() -> manager.downloadFile(true, new LocalFileStatus(),
                new LocalFileContentInfo("one.txt", 8, true, slow, null),
                DataStorage.FolderType.OTHER, null, first, ""));
        Thread two = new Thread(() -> manager.downloadFile(true, new LocalFileStatus(),
                new LocalFileContentInfo("two.txt", 8, true, new ByteArrayInputStream("BBBBBBBB".getBytes()), null),
                DataStorage.FolderType.OTHER, null, second, ""));
        one.start();
        // The second download starts only after the first has consumed its first block, so it runs
        // while the first is blocked inside its second read.
        assertTrue(firstPartRead.await(5, TimeUnit.SECONDS));
        two.start();
        // Gives the second download up to one second to run while the first is still paused, and
        // only then releases the first.
        two.join(1000);
        secondPartSent.countDown();
        one.join(5000);
        two.join(5000);

        // AAAAaaaa shows that both blocks of the first file landed in order, unmixed with the
        // second download's bytes.
        assertArrayEquals("AAAAaaaa".getBytes(), Files.readAllBytes(first[0].toPath()));
        assertArrayEquals("BBBBBBBB".getBytes(), Files.readAllBytes(second[0].toPath()));
    }
}
