/*
 * Declares no methods; DefaultAtpHelper receives an instance and hands it to its superclass.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

public interface LcidChangeListener {
}
