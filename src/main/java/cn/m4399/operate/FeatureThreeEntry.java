/*
 * Single shared entry for the "three" section of the feature config; all its behaviour comes from
 * FeatureEntry.
 */
package cn.m4399.operate;

/**
 * Feature three of the facade.
 */
class FeatureThreeEntry extends FeatureEntry {
    private static final FeatureThreeEntry sInstance = new FeatureThreeEntry();

    private FeatureThreeEntry() {
        super("three");
    }

    static FeatureThreeEntry getInstance() {
        return sInstance;
    }
}
