package com.bridato.syncdrive.android.model.configuration;

/**
 * Screen sizes the layouts are made for, in pixels.
 */
public enum DisplayType {
    QVGA(240, 320),
    HVGA(320, 480),
    WVGA(480, 800);

    private final int width;
    private final int height;

    DisplayType(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
