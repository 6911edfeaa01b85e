package com.bridato.syncdrive.android.no_mct;

/** Wrapper for array values. */
public final class R$array {
}
