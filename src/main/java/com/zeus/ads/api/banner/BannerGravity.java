/*
 * Two vertical positions, top or bottom of the screen, where a banner can be placed.
 */
package com.zeus.ads.api.banner;

public enum BannerGravity {
    TOP,
    BOTTOM
}
