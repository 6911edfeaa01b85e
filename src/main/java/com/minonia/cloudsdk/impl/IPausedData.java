package com.minonia.cloudsdk.impl;

import java.io.Serializable;

/**
 * This interface is for all paused data disk stores
 */
public interface IPausedData extends Serializable {

}
