package com.minonia.cloudshare.helpers;

/**
 * Holder of the widgets that show one shared resource; the visitor casts it to the holder type
 * of the list it fills.
 */
public interface ResourceViewHolder {

}
