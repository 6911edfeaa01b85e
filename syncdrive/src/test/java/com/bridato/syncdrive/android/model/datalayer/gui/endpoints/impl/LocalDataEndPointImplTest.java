/*
 * Stores an empty last-downloads list through the local data end point and reads it back with a
 * page query. The callback must get a page with no items and a total of zero. The end point
 * answers through a callback, so the test blocks on a latch until one of the callback methods
 * fires.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.LogImpl;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stored "last downloads" list, read back for the downloads screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalDataEndPointImplTest {

    @Test
    public void anEmptyStoredListAnswersAnEmptyPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the application and the log are real; the other collaborators are left null.
        LocalDataEndPointImpl endPoint = new LocalDataEndPointImpl(app, null, new LogImpl(), null, null);
        // a download run that ended with no items stores an empty list
        endPoint.storeItems(app, new ArrayList<DescriptionItem>(), "lastdownload");
        ListQueryDto query = new ListQueryDto();
        query.setStartItem(1);
        // Asks for items 1 through 20, a window wider than the stored list.
        query.setEndItem(20);

        final CountDownLatch answered = new CountDownLatch(1);
        // A one-slot array lets the anonymous callback hand its result back, since captured locals
        // must be effectively final.
        final DescriptionContainer<?>[] page = new DescriptionContainer<?>[1];
        endPoint.getLastDownloads(query, new ListGuiCallback<DescriptionContainer<DescriptionItem>>() {
            public void onSuccess(DescriptionContainer<DescriptionItem> result) {
                page[0] = result;
                answered.countDown();
            }

            public void onError(Exception e) {
                // Failure also releases the latch, so an error shows up at once as a null page
                // below rather than as a ten-second wait.
                answered.countDown();
            }

            public void setTask(AsyncTask task) {
            }

            public boolean isCancelled() {
                return false;
            }

            public void cancel() {
            }
        });

        assertTrue("the list never answered", answered.await(10, TimeUnit.SECONDS));
        assertEquals(0, page[0].getResultList().size());
        assertEquals(0, page[0].getTotalCount());
    }
}
