package com.bridato.syncdrive.android.no_mct;

/**
 * Auto-generated file. Stores project-specific build information.
 */
public final class BuildConfig {
}
