/*
 * Declares release, which each manager implements; BPDManager's version does nothing.
 */
package com.minonia.cloudsdk.impl;

public interface IPDManagerEx {
    /**
     * Release resources
     */
    void release();
}
