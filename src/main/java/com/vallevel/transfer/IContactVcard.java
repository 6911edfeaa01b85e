/*
 * Declares a member-less subtype of IPIMItems, adding only a type relation.
 */
package com.vallevel.transfer;

public interface IContactVcard extends IPIMItems {
}
