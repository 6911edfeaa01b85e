/*
 * Concrete name–value attribute; FileAttribute and SystemAttribute extend it.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model;

public class ClientAttribute extends AbstractAttribute
{
}
