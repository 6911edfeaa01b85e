package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

/**
 * Cloud operation taking a String with Boolean results; it adds nothing.
 */
public class DeleteRepositoryCloudOperation extends CloudOperation<String, Boolean, Boolean> {

}
