/*
 * Empty class with no fields, constants or methods.
 */
package com.minonia.cloudsdk.utils.transport.http;

public class HTTP_STATUS_CODE {

}
