/*
 * An empty class: it declares no fields and no methods.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo;

public class DetailType {

}
