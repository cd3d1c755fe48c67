/*
 * Single shared entry for the "two" section of the feature config; all its behaviour comes from
 * FeatureEntry.
 */
package cn.m4399.operate;

/**
 * Feature two of the facade.
 */
class FeatureTwoEntry extends FeatureEntry {
    private static final FeatureTwoEntry sInstance = new FeatureTwoEntry();

    private FeatureTwoEntry() {
        super("two");
    }

    static FeatureTwoEntry getInstance() {
        return sInstance;
    }
}
