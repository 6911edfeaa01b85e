package com.minonia.cloudsdk.api.pdstorage;

/**
 * This class represents options during the creation of items.
 */
public interface IPDCreateOption {
}
