package com.minonia.cloudshare.helpers;

/**
 * interface to provide a list of widgets that should be
 * used for displaying a common item across more controllers.
 *
 */
public interface HomeSharesViewHolder {

}
