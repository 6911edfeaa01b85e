package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.DataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.LogImpl;

import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Play-now of a collection: a newer play request replaces the one still reading its songs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddCollectionToPlayNowTaskTest {

    @Test
    public void aFailedPageOfTheReplacedRequestLeavesTheNewRequestToPlay() {
        // the server has not answered any page request yet
        @SuppressWarnings("unchecked")
        DataEndPoint<DescriptionItem> endPoint = (DataEndPoint<DescriptionItem>) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{DataEndPoint.class}, (proxy, method, args) -> null);
        AddCollectionToPlayNowState state = new AddCollectionToPlayNowState();
        AddCollectionToPlayNowTask first = new AddCollectionToPlayNowTask(new LogImpl(), null, new ListQueryDto(),
                endPoint, null, state, false, false);
        first.start();
        AddCollectionToPlayNowTask second = new AddCollectionToPlayNowTask(new LogImpl(), null, new ListQueryDto(),
                endPoint, null, state, false, false);
        second.start();

        // the first request's page then fails
        first.onError(new IOException("read timed out"));

        assertSame(second, state.getTask());
        // a cancelled request drops the songs it reads and never plays
        assertFalse(second.isCancelled());
    }
}
