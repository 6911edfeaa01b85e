package com.minonia.qrcode;

public final class BuildConfig {

}
