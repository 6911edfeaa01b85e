/*
 * Reports the first and last visible indexes of a displayed list.
 */
package com.bridato.syncdrive.android.ui.adapters;

interface OnDescriptionContainerListener {

    int getFirstVisibleIndex();

    int getLastVisibleIndex();
}
