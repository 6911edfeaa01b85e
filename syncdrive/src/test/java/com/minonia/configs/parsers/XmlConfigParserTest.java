/*
 * Checks how the XML config parser fills a Config: trimming and converting values, reading only up
 * to the closing config tag, failing on a bad size number, and closing the stream when the
 * document has no config element.
 */
package com.minonia.configs.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minonia.configs.Config;
import com.minonia.util.LogImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class XmlConfigParserTest {

    /**
     * The one-element array carries the parse result back out beside the returned Config; the
     * bytes are encoded as UTF-8.
     */
    private static Config parse(String xml, boolean[] result) throws Exception {
        Config config = new Config(new LogImpl(), "", 0L, 0L);
        result[0] = config.parseConfig(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        return config;
    }

    @Test
    public void fillsConfigUntilClosingTag() throws Exception {
        boolean[] result = new boolean[1];
        // Each element checks a different conversion; the absCsUrl after the closing config tag
        // must not be read.
        Config config = parse("<config><absDvUrl> https://dv.example/a%20b </absDvUrl>"
                + "<browseAllFiles>x</browseAllFiles><messageList> 7 </messageList>"
                + "<maxUploadSizeKb> 2048 </maxUploadSizeKb><granttype> Password </granttype>"
                + "<recipe name=\"v_w480\" mimeType=\"video/mp4\" width=\"480\" height=\"320\"/>"
                + "<cameraModels>A,B</cameraModels><analytics><enabled>true</enabled></analytics>"
                + "<contacts><accountVersion>bad</accountVersion></contacts></config>"
                + "<absCsUrl>after</absCsUrl>", result);
        assertTrue(result[0]);
        // Surrounding spaces are trimmed and the percent-encoded space is decoded.
        assertEquals("https://dv.example/a b", config.getAbsDvUrl());
        // A value that is not a number falls back to 0 here, unlike maxChunkSizeKb below, which
        // fails the parse.
        assertEquals(0, config.getBrowseAllFiles());
        assertEquals(7, config.getMessageList());
        assertEquals(2048, config.getMaxUploadSizeKb());
        // The grant type is expected trimmed and lower-cased, and it is read back through
        // getBaseUrl.
        assertEquals("password", config.getBaseUrl());
        assertEquals("v_w480", config.getRecipeNameOrDefault("video/mp4"));
        // With no recipe configured for the MIME type, the default name MP3 is returned.
        assertEquals("MP3", config.getRecipeNameOrDefault("audio/x"));
        assertEquals(480, config.findRecipe("video/mp4", 480, 320).getWidth().intValue());
        assertEquals(Arrays.asList("A", "B"), config.getCameraModels());
        assertTrue(config.getAnalytics().enabled);
        // An accountVersion that cannot be parsed falls back to -1.
        assertEquals(-1f, config.getAccountVersion(), 0f);
        // Null shows that parsing stopped at the closing config tag.
        assertEquals(null, config.getAbsCsUrl());
    }

    @Test
    public void malformedSizeFailsAndUnclosedDocumentClosesStream() throws Exception {
        try {
            // "12kb" is not a plain number, so the parse must throw before the AssertionError line
            // is reached.
            parse("<config><maxChunkSizeKb>12kb</maxChunkSizeKb></config>", new boolean[1]);
            throw new AssertionError("no parse error");
        } catch (org.xmlpull.v1.XmlPullParserException expected) {
            // the malformed number surfaces as a parse failure
        }
        final boolean[] closed = new boolean[1];
        // Overrides close only to record the call; a document without a config element must still
        // close the stream.
        ByteArrayInputStream in = new ByteArrayInputStream("<other/>".getBytes("UTF-8")) {
            @Override
            public void close() throws IOException {
                closed[0] = true;
            }
        };
        // Returns false because no config element was found; the stream handed to the parser is
        // what gets closed.
        assertFalse(new XmlConfigParser(new LogImpl(), in).parseConfig(new Config(new LogImpl(), "", 0L, 0L)));
        assertTrue(closed[0]);
    }
}
