package com.minonia.containers.contacts;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/** One phone number of a contact with its type label. */
@Getter
@Setter
public class PhoneData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String phoneNumber;
    private String phoneType;
}
