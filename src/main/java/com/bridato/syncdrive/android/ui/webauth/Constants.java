/*
 * Empty interface; WebFragment implements it but gets no constants or methods from it.
 */
package com.bridato.syncdrive.android.ui.webauth;

public interface Constants {

}
