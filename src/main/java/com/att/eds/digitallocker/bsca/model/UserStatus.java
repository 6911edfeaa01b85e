/*
 * Names the six status values a user can have, carrying no data.
 */
package com.att.eds.digitallocker.bsca.model;

public enum UserStatus {
    NOTEXIST,
    PENDING,
    RESERVED,
    ACTIVE,
    SUSPENDED,
    CANCELLED
}
