/*
 * Declares nothing; only the owners table class implements it.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider;

public interface CsDbSchema$OwnersColumns {

}
