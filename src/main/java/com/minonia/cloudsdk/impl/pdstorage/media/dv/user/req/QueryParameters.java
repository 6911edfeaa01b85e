/*
 * Base request parameters: a list of branch paths, a header value and a transient callback, plus a
 * helper that turns blank values into null.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;

import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryParameters implements Serializable {
    
    private static final long serialVersionUID = -4742164670034827670L;
    
    /**
     * Starts empty, but the setter stores any list, null included.
     */
    protected List<Path> mListOfBranches = new ArrayList<Path>();
    
    String mHeaderXTrans="";

    public List<Path> getListOfBranches() {
        return mListOfBranches;
    }

    public void setListOfBranches(List<Path> listOfBranches) {
        this.mListOfBranches = listOfBranches;
    }

    public String getHeaderXTrans() {
        return mHeaderXTrans;
    }

    public void setHeaderXTrans(String headerXTrans) {
        this.mHeaderXTrans = headerXTrans;
    }

    public static String getStringValue(Object value) {
        // Returns the toString text unchanged when it has a non-blank character, else null: null,
        // "" and "  " give null, while " a " is kept with its spaces.
        String ret = null;
        if(value != null) {
            String s = value.toString();
            if(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.trim())) {
                ret = s;
            }
        }
        return ret;
    }

    /** The callback of the request, asked whether the request has been cancelled; not serialized. */
    protected transient ListGuiCallback<?> mCallback;

    /**
     * Null after deserialization, since the field is transient.
     */
    public ListGuiCallback<?> getCallback() {
        return mCallback;
    }

    public void setCallback(ListGuiCallback<?> callback) {
        this.mCallback = callback;
    }
}
