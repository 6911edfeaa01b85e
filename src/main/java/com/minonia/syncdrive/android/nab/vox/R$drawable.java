package com.minonia.syncdrive.android.nab.vox;

/**
 * Drawable ressources
 */
public final class R$drawable {
}
