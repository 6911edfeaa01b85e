package com.bridato.syncdrive.android.no_mct;

/** Wrapper for style resources. */
public final class R$style {
}
