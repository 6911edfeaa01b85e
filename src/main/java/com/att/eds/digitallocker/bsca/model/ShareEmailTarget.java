package com.att.eds.digitallocker.bsca.model;

import java.util.List;

/**
 * Corresponds to ShareEmailTarget object defined in an API JSON: a share sent by email, one
 * message to each address in the to list.
 */
public class ShareEmailTarget {

    String from;
    List<String> to;
    String subject;
    String body;
    /**
     * This is boxed, so null means not specified, which is distinct from false.
     */
    Boolean asLink;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public List<String> getTo() {
        return to;
    }

    public void setTo(List<String> to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Boolean getAsLink() {
        return asLink;
    }

    public void setAsLink(Boolean asLink) {
        this.asLink = asLink;
    }
}
