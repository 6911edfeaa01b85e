/*
 * Gathers counts and sizes of local content in six categories on a background thread, stores them
 * in preferences and, when a handler is given, passes the size map back on the main thread. The
 * constructor decides the mode. With no handler it resets the stored size and count maps, and
 * doInBackground later writes both. With a handler, only the count map is stored and the sizes go
 * to the handler. Pictures, movies, songs and documents are sized in whole megabytes, while
 * messages and call logs use their item count as their size.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.content.Context;
import android.os.AsyncTask;

import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker;
import com.bridato.syncdrive.android.model.nab.ILocalContentsTaskCompleted;
import com.bridato.syncdrive.android.model.nab.util.ComplexPreferences;
import com.minonia.util.Log;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Task to get the size of the local contents in a background
 * thread.
 * 
 */
public class LocalContentsTask extends AsyncTask<Void, Void, HashMap<String, Long>> {

    private static final String TAG = LocalContentsTask.class.getSimpleName();

    /**
     * A checker is requested from the provider once per category in doInBackground.
     */
    private final Provider<LocalDescriptionChecker> localDescriptionCheckerProvider;

    private final Context context;
    private final Log log;
    /**
     * May be null. Null means the task only refreshes the stored preferences and reports to
     * nobody.
     */
    private final ILocalContentsTaskCompleted localContentsResultHandler;
    
    private final ComplexPreferences complexPreferences;

    @Inject
    public LocalContentsTask(Context context, Log log,
            Provider<LocalDescriptionChecker> localDescriptionCheckerProvider,
            ILocalContentsTaskCompleted resultsHandler) {
        this.context = context;
        this.log = log;
        this.localContentsResultHandler = resultsHandler;
        this.localDescriptionCheckerProvider = localDescriptionCheckerProvider;
        // Both maps live under this preferences name, with the same keys that doInBackground
        // writes.
        complexPreferences = ComplexPreferences.getComplexPreferences(context, "ch_prefs",
                Context.MODE_PRIVATE);
        // The reset happens at construction, before execute, so the stored maps are empty until
        // the background run writes them again.
        if(localContentsResultHandler == null){
        	//Clear the stored size and count maps
        	complexPreferences.putObject("size_map", new HashMap<String,Long>());
        	complexPreferences.putObject("count_map", new HashMap<String,Integer>());
            complexPreferences.commit();

        }

    }

    @Override
    protected HashMap<String, Long> doInBackground(Void... params) {
        HashMap<String, Long> sizeMap = new HashMap<String, Long>();
        HashMap<String, Integer> countMap = new HashMap<String, Integer>();
        LocalDescriptionChecker.LocalContentsInfo localContentsInfo;
        // A null info leaves the category out of both maps rather than storing zero.
        localContentsInfo = localDescriptionCheckerProvider.get().getContentsInfo(
                "PICTURE");
        
        if (localContentsInfo != null) {
            sizeMap.put("PICTURE",
                    getBytesInMB(localContentsInfo.getSize()));
            countMap.put("PICTURE",
                    localContentsInfo.getCount());
        }
        localContentsInfo = localDescriptionCheckerProvider.get().getContentsInfo(
                "MOVIE");
        if (localContentsInfo != null) {
            sizeMap.put("MOVIE",
                    getBytesInMB(localContentsInfo.getSize()));
            countMap.put("MOVIE",
                    localContentsInfo.getCount());
        }
        localContentsInfo = localDescriptionCheckerProvider.get().getContentsInfo(
                "SONG");
        if (localContentsInfo != null) {
            sizeMap.put("SONG", getBytesInMB(localContentsInfo.getSize()));
            countMap.put("SONG",
                    localContentsInfo.getCount());
        }
        localContentsInfo = localDescriptionCheckerProvider.get().getContentsInfo(
                "DOCUMENT");
        if (localContentsInfo != null) {
            sizeMap.put("DOCUMENT",
                    getBytesInMB(localContentsInfo.getSize()));
            countMap.put("DOCUMENT", localContentsInfo.getCount());
        }

        localContentsInfo = localDescriptionCheckerProvider.get().getContentsInfo(
                "MESSAGES");
        if (localContentsInfo != null) {
            // Messages store their item count as the size value, not megabytes.
            sizeMap.put("MESSAGES", (long)localContentsInfo.getCount());
            countMap.put("MESSAGES",
                    localContentsInfo.getCount());
        }
        localContentsInfo = localDescriptionCheckerProvider.get().getContentsInfo(
                "CALL_LOGS");
        if (localContentsInfo != null) {
            sizeMap.put("CALL_LOGS", (long)localContentsInfo.getCount());
            countMap.put("CALL_LOGS",
                    localContentsInfo.getCount());
        }
        // The size map is persisted only in handler-less mode. The count map below is written in
        // both modes.
        if(localContentsResultHandler == null)
        {
        	complexPreferences.putObject("size_map", sizeMap);
            complexPreferences.commit();
        }
       
        complexPreferences.putObject("count_map", countMap);
        complexPreferences.commit();

        // The returned map is never null, but it is empty when every category returned null info.
        return sizeMap;
    }

    /**
     * Calls the handler to handle the result.
     */
    @Override
    protected void onPostExecute(HashMap<String, Long> result) {
        // The handler gets the map only when a handler exists and at least one category was found.
        if (result != null) {
            if (result.size() > 0) {
                if(localContentsResultHandler != null){
                	localContentsResultHandler.onTaskCompleted(result);
                }  
            }
        }
    }
    
/**
 * Convert bytes into MBytes
 * @param bytes
 * @return
 */
    private long getBytesInMB(long bytes){
    	// Integer division rounds down: 3,500,000 bytes gives 3. 500,000 bytes gives 0, which the
    	// next step raises to 1, so content under a megabyte does not show as zero. A zero or
    	// negative byte count ends at 0.
    	long mBytes = bytes/(1024*1024);
    	if(mBytes <= 0){
    		mBytes = bytes > 0 ? 1 : 0;
    	}
    	return mBytes;
    }

}
