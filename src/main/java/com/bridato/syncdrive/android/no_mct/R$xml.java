package com.bridato.syncdrive.android.no_mct;

/** Wrapper for xml resources. */
public final class R$xml {
}
