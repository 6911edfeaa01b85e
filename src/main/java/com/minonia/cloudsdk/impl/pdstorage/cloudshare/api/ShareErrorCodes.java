/*
 * Declares an interface type with no constants or methods.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api;

public interface ShareErrorCodes {

}
