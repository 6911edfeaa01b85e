/*
 * Kinds of work an IPDOperation performs, returned by getType: retrieval, editing, member changes,
 * linking, copying, moving and search.
 */
package com.minonia.cloudsdk.api;

public enum EPDOperationType {
        RETRIEVE,
        RETRIEVECONTENTLIST,
        RETRIEVECONTENT,
        ADD,
        UPDATE,
        REMOVE,
        CREATE,
        REPLACE,
        EXPUNGE,
        GETINFO,
        SYNC,
        ADD_MEMBERS,
        UPDATE_MEMBERS,
        REMOVE_MEMBERS,
        RETRIEVE_MEMBERS_LIST,
        LINK,
        COPY,
        MOVE,
        SEARCH
}
