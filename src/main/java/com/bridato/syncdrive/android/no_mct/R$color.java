package com.bridato.syncdrive.android.no_mct;

/** Wrapper for colour values. */
public final class R$color {
}
