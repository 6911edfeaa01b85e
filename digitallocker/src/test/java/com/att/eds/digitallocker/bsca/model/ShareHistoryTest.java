/*
 * Tests ShareHistory.sortAndPrune. Shares with no media and no folders are dropped, and shares
 * whose only media has an empty id are dropped too. The rest are ordered newest first, with an
 * undated share last.
 */
package com.att.eds.digitallocker.bsca.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ShareHistoryTest {

	/**
	 * A null time gives a null share date, a null media id gives no media list, and "" gives one
	 * media item with an empty id.
	 */
	private static ShareHistory share(Long time, String mediaId) {
		ShareHistory history = new ShareHistory();
		history.setShareTime(time == null ? null : new Date(time));
		if (mediaId != null) {
			Media media = new Media();
			media.setId(mediaId);
			history.setMedia(Collections.singletonList(media));
		}
		return history;
	}

	@Test
	public void sortAndPruneKeepsSharesWithContentNewestFirst() {
		ShareHistory old = share(1000L, "m1");
		ShareHistory removed = share(3000L, "");
		ShareHistory empty = share(4000L, null);
		ShareHistory newest = share(2000L, "m2");
		ShareHistory undated = share(null, "m3");

		// The shares at 3000 (empty media id) and 4000 (no media) are the two newest but are
		// dropped; 2000, then 1000, then the undated share remain.
		List<ShareHistory> result = ShareHistory.sortAndPrune(Arrays.asList(old, undated, removed, empty, newest));

		assertEquals(3, result.size());
		assertSame(newest, result.get(0));
		assertSame(old, result.get(1));
		assertSame(undated, result.get(2));
	}

	@Test
	public void groupsCountAsContent() {
		// A share with folders but no media still counts as having content.
		ShareHistory history = share(1000L, null);
		Folder folder = new Folder();
		folder.setId("f1");
		history.setFolders(Collections.singletonList(folder));
		assertEquals(1, ShareHistory.sortAndPrune(Collections.singletonList(history)).size());
	}
}
