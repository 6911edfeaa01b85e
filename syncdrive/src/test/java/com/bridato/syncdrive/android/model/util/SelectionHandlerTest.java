/*
 * Saves a picture, a video and a song into the selection handler, then queries the
 * GALLERY_SELECTED view. The view must count and list only the picture and the video. The handler
 * gets real object stream factories; its other collaborators are null.
 */
package com.bridato.syncdrive.android.model.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.storage.factory.impl.ObjectInputStreamFactoryImpl;
import com.minonia.storage.factory.impl.ObjectOutputStreamFactoryImpl;
import com.minonia.storage.io.StreamInputCollection;
import com.minonia.storage.io.StreamOutputCollection;
import com.minonia.util.LogImpl;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The selection kept while items are picked, as the selected-items screens query it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectionHandlerTest {

    @Test
    public void theSelectedGalleryHoldsTheSelectedPicturesAndVideos() {
        Context context = RuntimeEnvironment.getApplication();
        SelectionHandler selection = new SelectionHandler(context, new LogImpl(), null,
                new ObjectOutputStreamFactoryImpl(new StreamOutputCollection()),
                new ObjectInputStreamFactoryImpl(new StreamInputCollection()), null);
        // The picture and the movie are the kinds the gallery view takes; the song is there to be
        // left out.
        DescriptionItem picture = new PictureDescriptionItem();
        picture.setUri("/p.jpg");
        DescriptionItem video = new MovieDescriptionItem();
        video.setUri("/v.mp4");
        DescriptionItem song = new SongDescriptionItem();
        song.setUri("/s.mp3");
        selection.saveItems(Arrays.asList(picture, video, song));
        ListQueryDto query = new ListQueryDto();
        query.setTypeOfItem("GALLERY_SELECTED");

        // With 0 and -1 as the range arguments, the returned page holds both gallery items.
        DescriptionContainer<DescriptionItem> gallery = selection.queryItems(query, 0, -1);

        // The song is left out, so the total and the list both count 2 of the 3 saved items.
        assertEquals(2, gallery.getTotalCount());
        assertEquals(2, gallery.getResultList().size());
    }
}
