/*
 * Reads a track through the app's Gson builder: TITLE maps to its own key, and the value of
 * COMPOSER, a key that Metadata.Key lacks, lands under UNKNOWN.
 */
package com.att.eds.digitallocker.json;

import static org.junit.Assert.assertEquals;

import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Track;

import org.junit.Test;

public class GsonBuilderFactoryTest {

	@Test
	public void songWithATagTheAppDoesNotKnowStillReads() {
		Track track = GsonBuilderFactory.getGsonBuilder().create().fromJson(
				"{\"id\":\"t1\",\"name\":\"song.mp3\",\"metadata\":{\"TITLE\":\"Song\",\"COMPOSER\":\"Someone\"}}", Track.class);

		assertEquals("Song", track.getMetadata().get(Metadata.Key.TITLE));
		assertEquals("Someone", track.getMetadata().get(Metadata.Key.UNKNOWN));
	}
}
