/*
 * Declares an empty public class with no fields or methods.
 */
package com.minonia.cloudsdk.impl.authentication.atp.core;

public class Wrap {

}
