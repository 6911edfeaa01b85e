/*
 * Empty interface, with no constants or methods to inherit or reference.
 */
package com.minonia.cloudsdk.impl;

public interface Constants {
}
