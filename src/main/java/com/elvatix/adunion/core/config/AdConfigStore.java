/*
 * Keeps the ad configuration from the server's home response in static concurrent maps: platform
 * credentials keyed by platform name, and position metadata keyed both by ad type plus position id
 * and by position id alone. parse clears every map and AdPositionCache first, so each load
 * replaces the previous one rather than merging into it. Lookups by type fall back to
 * AdPositionCache when the in-memory map has no entry.
 */
package com.elvatix.adunion.core.config;

import android.util.Log;

import com.elvatix.adunion.core.constants.AdTypes;
import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.core.model.PlatformData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigStore {
    /**
     * Keys come from buildKey, e.g. type "x" and position "42" give "x_42".
     */
    private static Map<String, AdPositionMeta> metaByTypeAndPosition = new ConcurrentHashMap<>();
    /**
     * Keyed by position id only, so if two ad types share a position id, the type parsed later by
     * parseAdInfo overwrites the earlier entry.
     */
    private static Map<String, AdPositionMeta> metaByPosition = new ConcurrentHashMap<>();
    private static Map<String, PlatformData> platforms = new ConcurrentHashMap<>();

    protected static void parse(JSONObject jsonObject) {
        // Clearing first means a response without channels or adInfo leaves those maps empty
        // instead of keeping earlier data.
        reset();
        parsePlatforms(jsonObject.optJSONObject("channels"));
        parseAdInfo(jsonObject.optJSONObject("adInfo"));
    }

    private static void reset() {
        AdPositionCache.clear();
        metaByTypeAndPosition.clear();
        metaByPosition.clear();
        platforms.clear();
    }

    private static void parsePlatforms(JSONObject channels) {
        if (channels != null) {
            // Only platforms listed by Platforms.getAll are read; other keys under channels are
            // ignored, and a missing credential field becomes an empty string through optString.
            for (String platform : Platforms.getAll()) {
                JSONObject channel = channels.optJSONObject(platform);
                if (channel != null) {
                    String appId = channel.optString("channelAppId");
                    String secret = channel.optString("channelSecret");
                    PlatformData data = new PlatformData(platform, appId, secret);
                    platforms.put(platform, data);
                    Log.i("apiservice", "platformData=" + data.toString());
                }
            }
        }
    }

    private static final void parseAdInfo(JSONObject adInfo) {
        if (adInfo != null) {
            String[] adTypes = AdTypes.getAll();
            for (String adType : adTypes) {
                parseAdType(adType, adInfo);
            }
        }
    }

    private static void parseAdType(String adType, JSONObject adInfo) {
        JSONObject positions = adInfo.optJSONObject(adType);
        if (positions != null) {
            Iterator<String> iterator = positions.keys();
            while (iterator.hasNext()) {
                // Each key of the ad type object is a position id whose value is an array of
                // platform slots; a value that is not an array is skipped.
                String positionId = String.valueOf(iterator.next());
                JSONArray array = positions.optJSONArray(positionId);
                if (array != null) {
                    int length = array.length();
                    // Slots keep the order of the JSON array.
                    List<AdPosition> list = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = array.optJSONObject(i);
                        Log.i("apiservice",
                                String.format("channelJson = auPosId =%s, platform = %s, position= %s, limitTime = %d",
                                positionId, item.opt("channel"), item.opt("channelPosId"),
                                Long.valueOf(item.optLong("timeLimit"))));
                        String channel = item.optString("channel");
                        String channelPosId = item.optString("channelPosId");
                        String placementId = item.optString("channelPlacementId");
                        // optLong yields 0 when timeLimit is absent or not numeric.
                        long timeLimit = item.optLong("timeLimit");
                        list.add(new AdPosition(channel, channelPosId, positionId, placementId, timeLimit));
                        // The meta is rebuilt and stored after every item, each time around the
                        // same growing list, so the last put for a position leaves it with every
                        // slot of the array; all three stores are written together under the same
                        // key or position id.
                        String key = buildKey(adType, positionId);
                        AdPositionMeta meta = new AdPositionMeta(positionId, list);
                        metaByTypeAndPosition.put(key, meta);
                        metaByPosition.put(positionId, meta);
                        AdPositionCache.put(key, meta);
                    }
                }
            }
        }
    }

    private static String buildKey(String adType, String positionId) {
        return adType + "_" + positionId;
    }

    public static PlatformData getPlatformData(String platform) {
        return platforms.get(platform);
    }

    public static AdPositionMeta getAdPositionMeta(String adType, String positionId) {
        String key = buildKey(adType, positionId);
        AdPositionMeta meta = metaByTypeAndPosition.get(key);
        // When the map has no entry, the same key is looked up in AdPositionCache.
        if (meta == null) {
            return AdPositionCache.get(key);
        }
        return meta;
    }

    public static boolean hasAdPosition(String positionId) {
        // Ignores ad type, since metaByPosition is keyed by position id alone.
        return metaByPosition.get(positionId) != null;
    }
}
