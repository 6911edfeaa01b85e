package com.minonia.containers.contacts;

import lombok.Getter;
import lombok.Setter;

/** A recipient taken from the handset's own address book, with its id there. */
@Getter
@Setter
public class NativeContactData extends ContactData {

    private static final long serialVersionUID = 1L;

    private String nativeContactId;
}
