/*
 * Name–value attribute type for fileAttribute elements, reusing ClientAttribute's mapping.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

public class FileAttribute extends ClientAttribute
{
}
