/*
 * Models a face-verification dialog's content: a status code, the texts, a link and four buttons.
 * The two-argument constructor seeds a status and title and sets up a default first button. parse
 * then overlays whatever the server JSON holds, including mapping its icon string to a status
 * code.
 */
package cn.m4399.operate.fv;

import android.text.TextUtils;

import cn.m4399.operate.support.ResUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FVInfo {
    // Matches no Key type, so no status icon is shown until one is set
    public int status = 4;
    public boolean onlyFirst;
    public String title;
    public String content;
    public ActionInfo link = new ActionInfo();

    public FVButtonInfo closeButton = new FVButtonInfo();
    public FVButtonInfo accountButton = new FVButtonInfo();
    public FVButtonInfo firstButton = new FVButtonInfo();
    public FVButtonInfo secondButton = new FVButtonInfo();

    public FVInfo() {
    }

    public FVInfo(int status, String title) {
        this.status = status;
        this.title = title;
        // Maintain status gets the quit-game label with type and action exit_game; every other
        // status gets the success-action label with fv_exit_popup.
        firstButton.name = ResUtils.getString(status == FVStatusProvider.Key.maintain.type()
                ? ResUtils.stringId("m4399_ope_quit_game") : ResUtils.stringId("m4399_ope_fv_status_success_action"));
        firstButton.type = firstButton.action = status == FVStatusProvider.Key.maintain.type()
                ? "exit_game" : "fv_exit_popup";
    }

    /**
     * A non-null object always overwrites title and content, with the empty string when a key is
     * missing, so the constructor's title survives only when data is null.
     */
    public void parse(JSONObject data) {
        if (data == null) return;
        onlyFirst = data.optInt("only_first") == 1;
        title = data.optString("title");
        content = data.optString("content");
        JSONObject accountData = data.optJSONObject("btn_change_account");
        accountButton.parse(accountData);
        JSONObject linkData = data.optJSONObject("link");
        link.parse(linkData);
        JSONObject closeButtonData = data.optJSONObject("close_button");
        closeButton.parse(closeButtonData);
        JSONArray buttons = data.optJSONArray("buttons");
        // With a single entry the second button keeps its defaults; when the array is absent or
        // empty, the first button keeps the defaults set by the constructor.
        if (buttons != null) {
            if (buttons.length() > 0) {
                firstButton.parse(buttons.optJSONObject(0));
            }
            if (buttons.length() > 1) {
                secondButton.parse(buttons.optJSONObject(1));
            }
        }
        String icon = data.optString("icon");
        // Icon strings that match no case fall through the switch and leave status unchanged.
        if (!TextUtils.isEmpty(icon)) {
            switch (icon) {
                case "face_detect":
                    status = FVStatusProvider.Key.limit.type();
                    break;
                case "face_detect_fail":
                    status = FVStatusProvider.Key.fail.type();
                    break;
                case "face_detect_success":
                    status = FVStatusProvider.Key.success.type();
                    break;
                case "face_detect_maintain":
                    status = FVStatusProvider.Key.maintain.type();
                    break;
            }
        }
    }

    /**
     * Link text and target read from the link object; FVBaseDialog shows name as HTML.
     */
    public static class ActionInfo {
        public String url;
        public String name;
        public int forumsId;
        public int tid;

        private void parse(JSONObject data) {
            if (data == null) return;
            url = data.optString("url");
            name = data.optString("name");
            forumsId = data.optInt("forums_id");
            tid = data.optInt("tid", 0);
        }
    }
}
