package com.welsatec.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints of the Ad part: the ad union's config (sdk-api.example). The home config
 * gives each ad network an app id made from the request's app_id, and the ad positions an operator
 * would set up on the real server; a test sets those with {@link #place}.
 */
public class AdRoutes {

    /** ad type -> union position id -> network positions, in the order they are tried. */
    private static final Map<String, Map<String, List<String[]>>> sPositions = new LinkedHashMap<>();

    /** Sets up a union position: its network positions as pairs of platform id and network position id. */
    public static synchronized void place(String adType, String auPosId, String... platformAndPosIds) {
        List<String[]> list = new ArrayList<>();
        for (int i = 0; i + 1 < platformAndPosIds.length; i += 2) {
            list.add(new String[]{platformAndPosIds[i], platformAndPosIds[i + 1]});
        }
        Map<String, List<String[]>> byId = sPositions.get(adType);
        if (byId == null) {
            byId = new LinkedHashMap<>();
            sPositions.put(adType, byId);
        }
        byId.put(auPosId, list);
    }

    static void register(StubServer s) {
        s.route("/service/sdk/config/env", req -> new JSONObject()
                .put("code", 10000)
                .put("message", "success")
                .put("data", new JSONArray().put(new JSONObject().put("env", "2").put("condition", "adunion_test_env")))
                .toString());
        s.route("/service/sdk/config/home", AdRoutes::home);
    }

    private static synchronized String home(StubServer.Request req) throws Exception {
        String appId = req.param("app_id", "");
        if (appId.isEmpty()) {
            return new JSONObject().put("code", 20001).put("message", "app_id is empty").toString();
        }
        JSONObject channels = new JSONObject();
        for (String platform : new String[]{"1", "5", "6", "7"}) {
            channels.put(platform, new JSONObject().put("channelAppId", appId + platform).put("channelSecret", ""));
        }
        JSONObject adInfo = new JSONObject();
        for (Map.Entry<String, Map<String, List<String[]>>> type : sPositions.entrySet()) {
            JSONObject byId = new JSONObject();
            for (Map.Entry<String, List<String[]>> pos : type.getValue().entrySet()) {
                JSONArray list = new JSONArray();
                for (String[] p : pos.getValue()) {
                    list.put(new JSONObject().put("channel", p[0]).put("channelPosId", p[1])
                            .put("channelPlacementId", "").put("timeLimit", 0));
                }
                byId.put(pos.getKey(), list);
            }
            adInfo.put(type.getKey(), byId);
        }
        return new JSONObject().put("code", 10000).put("message", "success")
                .put("data", new JSONObject().put("channels", channels).put("adInfo", adInfo)).toString();
    }
}
