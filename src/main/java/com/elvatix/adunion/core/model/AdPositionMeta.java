/*
 * Holds the ordered list that AdWaterfall walks; the list is stored as given, not copied.
 */
package com.elvatix.adunion.core.model;

import java.util.List;

/**
 * 联盟广告位及其按顺序尝试的平台广告位
 */
public class AdPositionMeta {
    public String auPositionId;
    public List<AdPosition> positions;

    public AdPositionMeta(String auPosId, List<AdPosition> positions) {
        this.auPositionId = auPosId;
        this.positions = positions;
    }
}
