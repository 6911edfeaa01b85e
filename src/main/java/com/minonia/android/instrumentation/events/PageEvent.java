package com.minonia.android.instrumentation.events;

/**
 * Sent when a page (screen) is shown or left.
 */
public class PageEvent extends Event {

    public PageEvent(final String clientId, final String pageName, final boolean start) {
        super(start ? "page_start" : "page_end");
        this.putParam("lcid", clientId);
        this.putParam("page", pageName);
    }
}
