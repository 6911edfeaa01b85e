package com.minonia.common.components.android.uiwidgets.pulltorefresh;

public final class BuildConfig {
}
