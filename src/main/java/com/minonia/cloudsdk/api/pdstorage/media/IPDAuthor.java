/*
 * Contact details of an author: email, first and last name, phone.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

public interface IPDAuthor {
    public String getEmail();
    public String getFirstName();
    public String getLastName();
    public String getPhoneNumber();
}
