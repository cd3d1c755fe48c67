/*
 * Immutable width and height for a native ad request; values are stored as given, with no range
 * check.
 */
package com.elvatix.adunion.model;

/**
 * 原生广告尺寸，-1（MATCH_PARENT）和-2（WRAP_CONTENT）表示不指定
 */
public class NativeAdSize {
    private final int width;
    private final int height;

    public NativeAdSize(int width, int height) {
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
