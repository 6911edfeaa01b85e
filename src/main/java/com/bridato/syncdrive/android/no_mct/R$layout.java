package com.bridato.syncdrive.android.no_mct;

/** Wrapper for layout resources. */
public final class R$layout {
}
