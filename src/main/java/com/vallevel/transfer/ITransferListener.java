/*
 * Declares an empty interface with no members for implementers to supply.
 */
package com.vallevel.transfer;

public interface ITransferListener {
    
}
