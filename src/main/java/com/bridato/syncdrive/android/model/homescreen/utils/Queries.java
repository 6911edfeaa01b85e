/*
 * Builds six list queries, one per item type, each sorted by versionCreated descending with mode 1
 * and a concurrency limit of 6, and hands out three of them by type name. The constructor fills
 * the array once, and getQueryForType returns the stored objects themselves, so all callers share
 * them.
 */
package com.bridato.syncdrive.android.model.homescreen.utils;

import com.bridato.syncdrive.android.model.Constants;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.minonia.util.Log;

public class Queries implements Constants {
    static final String TAG = Queries.class.getSimpleName();
	final Log log;
	final SyncConfigurationPrefHelper prefHelper;
	private final ListQueryDto[] queries;

	public Queries(SyncConfigurationPrefHelper prefHelper, Log log) {
		this.log = log;
		this.prefHelper = prefHelper;
		 // The same SortInfoDto object is passed to every query in the loop below.
		 SortInfoDto sortInfo = new SortInfoDto();
	        sortInfo.setField("versionCreated");
	        sortInfo.setSortType("desc");
        queries = new ListQueryDto[6];
        for (int i = 0; i < queries.length; i++) {
            queries[i] = new ListQueryDto();
            queries[i].setSorting(sortInfo);
            queries[i].setMode(1);
            queries[i].setMaxAllowedConcurrentQueries(6);
        }
        queries[1].setTypeOfItem("GALLERY");
        queries[2].setTypeOfItem("SONG");
        queries[3].setTypeOfItem("DOCUMENT");
        queries[0].setTypeOfItem("CONTACTS");
        queries[4].setTypeOfItem("MESSAGES");
        queries[5].setTypeOfItem("CALL_LOGS");
        // Only the DOCUMENT query gets an end item of 2; the other five keep what ListQueryDto
        // starts with.
        queries[3].setEndItem(2);
    }

    /**
     * Matches only GALLERY, SONG and DOCUMENT. CONTACTS, MESSAGES, CALL_LOGS, any other string and
     * null all return null.
     */
    public final QueryDto getQueryForType(String type) {
        if ("GALLERY".equals(type)) {
            return queries[1];
        }
        if ("SONG".equals(type)) {
            return queries[2];
        }
        if ("DOCUMENT".equals(type)) {
            return queries[3];
        }
        Object[] logArgs = new Object[1];
        logArgs[0] = type;
        return null;
    }
}
