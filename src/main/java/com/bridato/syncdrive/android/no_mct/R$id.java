package com.bridato.syncdrive.android.no_mct;

/** Wrapper for IDs. */
public final class R$id {
}
