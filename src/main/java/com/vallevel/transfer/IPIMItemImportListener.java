/*
 * Declares an empty interface; implementers need provide no methods.
 */
package com.vallevel.transfer;

public interface IPIMItemImportListener {

    
}
