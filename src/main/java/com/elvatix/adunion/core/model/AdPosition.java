/*
 * Plain mutable record for one platform position in a union ad position's waterfall.
 */
package com.elvatix.adunion.core.model;

/**
 * 联盟广告位在某个平台上的广告位
 */
public class AdPosition {
    /* 平台id，如"5" */
    public String platformName;
    /* 平台的广告位id */
    public String positionId;
    /* 联盟广告位id */
    public String auPositionId;
    public String placementId;
    /* 冷却时间（秒） */
    public long coolingTime;

    /**
     * Parameter names differ from the fields: channel fills platformName and timeLimit fills
     * coolingTime.
     */
    public AdPosition(String channel, String channelPosId, String auPosId, String placementId, long timeLimit) {
        this.platformName = channel;
        this.positionId = channelPosId;
        this.auPositionId = auPosId;
        this.placementId = placementId;
        this.coolingTime = timeLimit;
    }
}
