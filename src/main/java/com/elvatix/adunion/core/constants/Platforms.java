/*
 * Numeric-string platform ids that are compared against AdPosition.platformName to pick a loader.
 */
package com.elvatix.adunion.core.constants;

import java.util.Arrays;
import java.util.List;

/**
 * 平台id：1 广点通，5 穿山甲，6 快手，7 百度
 */
public class Platforms {
    public static final String GDT = "1";
    public static final String TOUTIAO = "5";
    public static final String KUAISHOU = "6";
    public static final String BAIDU = "7";

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws.
     */
    public static List<String> getAll() {
        return Arrays.asList(GDT, TOUTIAO, KUAISHOU, BAIDU);
    }
}
