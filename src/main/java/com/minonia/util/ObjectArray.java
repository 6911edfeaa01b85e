/*
 * A generic holder whose constructors ignore their argument and whose text form is always empty.
 */
package com.minonia.util;

public class ObjectArray<T> {
  private ObjectArray() {}

  public ObjectArray(byte value) {
    this();
  }

  public ObjectArray(char value) {
    this();
  }

  public ObjectArray(short value) {
    this();
  }

  @Override
  public String toString() {
    return "";
  }
}
