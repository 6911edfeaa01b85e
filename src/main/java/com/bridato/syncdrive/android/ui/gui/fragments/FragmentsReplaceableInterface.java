package com.bridato.syncdrive.android.ui.gui.fragments;

import android.os.Bundle;

/**
 * Host activity that can replace its shown fragment with the one the bundle describes.
 */
public interface FragmentsReplaceableInterface {
    void replaceFragment(Bundle bundle);
}
