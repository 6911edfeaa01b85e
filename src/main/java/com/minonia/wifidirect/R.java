package com.minonia.wifidirect;

public final class R {}
