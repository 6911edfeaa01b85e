package com.bridato.syncdrive.android.no_mct;

/** Wrapper for string resources. */
public final class R$string {
}
