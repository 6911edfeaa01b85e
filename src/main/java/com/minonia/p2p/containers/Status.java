/*
 * Serializable transfer status that combines a state, per-category ItemCategory progress, a
 * current class name and an ETA. The public string constants mirror the Status$Statuses names one
 * for one. stringToStatus and statusToString convert between strings and the enum, and each throws
 * P2PException for anything it does not recognise. The categories-only and string-only
 * constructors delegate to the four-argument constructor, and static asJson overloads cover an
 * enum state, a category array or a whole Status.
 */
package com.minonia.p2p.containers;

import com.minonia.p2p.common.P2PException;

import java.io.Serializable;

import org.json.JSONObject;

public class Status implements Serializable {


    public final static String STARTED = "started";
    public final static String COMPLETE = "complete";
    public final static String CANCELLED = "cancelled";
    public final static String ERROR = "error";
    public final static String PROGRESS = "progress";
    public final static String PAUSED = "paused";
    public final static String RESUMED = "resumed";
    public final static String NONE = "none";
    public final static String USER_FINISHED = "userFinished";
    
    static final String CURRENT_CLASS = "currentclass";
    static final String PAYLOAD_KEY = "payload";
    static final String STATUS_KEY = "status";
    static final String ETA = "eta";

    public Status(String status, ItemCategory[] categories, String currentClass, long eta) {
    }

    public Status(ItemCategory[] categories) {
        // A categories-only status is always a progress update, with an empty current class and an
        // ETA of 0.
        this(PROGRESS, categories,"",0);
    }

    public Status(String status) {
    	// For state changes without category data: categories are null, the current class is
    	// empty, and the ETA is 0.
    	this(status, null, "", 0);
    }

    public Status(Status$Statuses status) {
    }

    public long getEta() {
        return -1;
    }
    
    public ItemCategory[] getCategories() {
        return null;
    }
    
    /**
     * Returns current status
     * @return
     */
    public Status$Statuses getStatus() {
        return null;
    }
    
    /**
     * Returns current category
     * @return
     */
    public String getCurrentClass() {
        return null;
    }

    /**
     * Parses string to enum constant
     * @param status - string to be parsed
     * @return - appropriate enum contant
     * @throws P2PException
     */
    public static Status$Statuses stringToStatus(String status) throws P2PException {
        // Accepts exactly the nine constants, compared case-sensitively, so "Complete" or "done"
        // throws P2PException. A null argument makes compareTo throw NullPointerException before
        // this check can reject it.
        if (ERROR.compareTo(status) != 0 && STARTED.compareTo(status) != 0 && PAUSED.compareTo(status) != 0
                && RESUMED.compareTo(status) != 0 && COMPLETE.compareTo(status) != 0 && PROGRESS.compareTo(status) != 0
                && CANCELLED.compareTo(status) != 0 && USER_FINISHED.compareTo(status) != 0 && NONE.compareTo(status) != 0) {
            throw new P2PException("Invalid status");
        }
        return null;
    }

    public static String statusToString(Status$Statuses status) throws P2PException {
        // A null argument throws NullPointerException at the switch itself. Every current enum
        // value has a case, so the default branch is reached only by a Status$Statuses value that
        // has no case here.
        switch (status) {
            case error:
            case started:
            case paused:
            case resumed:
            case complete:
            case progress:
            case cancelled:
            case userFinished:
            case none:
                return null;
            default:
                throw new P2PException("Invalid status");
        }
    }
    
    /**
     * Returns the status as a JSONObject
     * @return
     */
    public JSONObject asJson() {
        return null;
    }
    
    /**
     * Returns the status as String
     * @return
     */
    @Override
    public String toString() {
        return null;
    }
    
//Static
    
    public static JSONObject asJson(Status$Statuses status) {
        return null;
    }
    
    /**
     * The three static asJson overloads are picked by argument type, so passing null literally
     * would be ambiguous without a cast.
     */
    public static JSONObject asJson(ItemCategory[] categories) {
        return null;
    }
    
    public static JSONObject asJson(Status status) {
    	return null;
    }

    public static Status fromJson(JSONObject json)
    {
    	return null;
    }
    

}
