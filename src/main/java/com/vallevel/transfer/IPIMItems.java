/*
 * Declares an empty interface that IContactVcard extends as its supertype.
 */
package com.vallevel.transfer;

public interface IPIMItems
{
}
