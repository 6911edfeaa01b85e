/*
 * Keeps a list of SummaryResult groups and a total count; the two are set separately and never
 * compared.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.SummaryResult;
import java.util.ArrayList;

/**
 * The groups a summary search returned and their total count.
 */
public class SummaryResultHolder {

    private int totalCount;


    public final int getTotalCount() {
        return totalCount;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Starts as an empty list; setSummaryResults replaces it with the given list, which may be
     * null.
     */
    private ArrayList<SummaryResult> results = new ArrayList<SummaryResult>();

    public final ArrayList<SummaryResult> getResults() {
        return results;
    }

    public final void setSummaryResults(ArrayList<SummaryResult> results) {
        this.results = results;
    }
}
