/*
 * Declares an empty type with no fields, constructors or methods.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.model;

public class Content {

}
