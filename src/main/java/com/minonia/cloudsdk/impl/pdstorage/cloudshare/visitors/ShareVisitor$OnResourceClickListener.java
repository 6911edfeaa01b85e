/*
 * Empty interface that declares no methods, so implementing it requires nothing.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.visitors;

public interface ShareVisitor$OnResourceClickListener {
}
