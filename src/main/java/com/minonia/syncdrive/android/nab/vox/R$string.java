package com.minonia.syncdrive.android.nab.vox;

/**
 * String ressources
 */
public final class R$string {
}
