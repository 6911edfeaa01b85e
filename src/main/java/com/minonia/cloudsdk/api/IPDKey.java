/*
 * Key of a stored item; getType gives its EPDItemType category.
 */
package com.minonia.cloudsdk.api;

public interface IPDKey {

    EPDItemType getType();
}
