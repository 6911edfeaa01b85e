/*
 * Declares no methods; implementing it only marks a type as this holder.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers;

public interface CursorViewHolder {

}
