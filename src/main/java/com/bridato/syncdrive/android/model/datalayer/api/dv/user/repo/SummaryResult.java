package com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of a summary search: its value, the count of items in it and its links.
 */
public class SummaryResult {

    private String name;

    private String value;

    private int count;

    private String contentToken;

    private String contentPermissions;

    private String contentPermissionsDetail;

    private Link preferredLink;


    /** The group's name; the summary's value where none was set, as the parser reads only the value. */
    public final String getName() {
        return name != null ? name : value;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final String getContentToken() {
        return contentToken;
    }

    public final void setContentToken(String contentToken) {
        this.contentToken = contentToken;
    }

    public final String getContentPermissions() {
        return contentPermissions;
    }

    public final void setContentPermissions(String contentPermissions) {
        this.contentPermissions = contentPermissions;
    }

    public final String getContentPermissionsDetail() {
        return contentPermissionsDetail;
    }

    public final void setContentPermissionsDetail(String contentPermissionsDetail) {
        this.contentPermissionsDetail = contentPermissionsDetail;
    }

    public final Link getPreferredLink() {
        return preferredLink;
    }

    public final void setPreferredLink(Link preferredLink) {
        this.preferredLink = preferredLink;
    }

    private final List<Link> links = new ArrayList<Link>();

    public final void setCount(Integer count) {
        this.count = count == null ? 0 : count;
    }

    public final void addLink(Link link) {
        links.add(link);
    }

    public final List<Link> getLinks() {
        return links;
    }

    /** The preferred link when the summary has one, else its first link, else null. */
    public final Link getLink() {
        return preferredLink != null ? preferredLink : links.isEmpty() ? null : links.get(0);
    }
}
