/*
 * Single shared entry for the "one" section of the feature config; all its behaviour comes from
 * FeatureEntry.
 */
package cn.m4399.operate;

/**
 * Feature one of the facade.
 */
class FeatureOneEntry extends FeatureEntry {
    private static final FeatureOneEntry sInstance = new FeatureOneEntry();

    private FeatureOneEntry() {
        super("one");
    }

    static FeatureOneEntry getInstance() {
        return sInstance;
    }
}
