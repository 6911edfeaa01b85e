/*
 * Name–value attribute type for systemAttribute elements, reusing ClientAttribute's mapping.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

public class SystemAttribute extends ClientAttribute
{
}
