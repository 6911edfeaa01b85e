/*
 * Holds a fixed array of resource identifiers as one public constant.
 */
package com.minonia.syncdrive.android.nab.vox;

/**
 * Style ressources
 */
public final class R$styleable {

    public static final int[] styleableIds = {
            2130772044, 2130772045, 2130772046
    };
}
