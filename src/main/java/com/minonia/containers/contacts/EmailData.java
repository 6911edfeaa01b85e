package com.minonia.containers.contacts;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/** One email address of a contact with its type label. */
@Getter
@Setter
public class EmailData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String emailAddress;
    private String emailType;
}
