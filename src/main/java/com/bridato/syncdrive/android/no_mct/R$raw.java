package com.bridato.syncdrive.android.no_mct;

/** Wrapper for miscellaneous resources. */
public final class R$raw {
}
