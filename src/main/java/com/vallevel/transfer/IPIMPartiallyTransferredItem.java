/*
 * Declares an empty interface; it carries no methods, fields or supertypes.
 */
package com.vallevel.transfer;

public interface IPIMPartiallyTransferredItem {
    
}
