/*
 * Holds the real-name dialog settings parsed from a server response: page texts, input hints and
 * limits, links, buttons, switch-account buttons and legal text. isSuccess gates the response, and
 * then parse fills every field from one JSON object. After parse, every nested config object
 * except the legal text's contents exists even when its JSON is absent.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import cn.m4399.operate.support.network.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealNameConfig implements ResponseParser {
    public boolean onlyFirst;
    public String pageId;
    public String childFunc;
    public String title;
    public String funcName;
    public String content;
    public String tips;
    public String idcardPlaceholder;
    public String namePlaceholder;
    public String labelName;
    public String labelIdcard;
    public String nameExample;
    public String idcardExample;
    public int sort;
    public int type;
    public int errTipsIcon;
    public String errTips;
    public int inputNameLimit;
    public int inputIdcardLimit;
    public LinkConfig link;
    public LinkConfig autLink;
    public ButtonModel closeButton;
    public ButtonModel buttons;
    /**
     * The default opacity, kept when the response has no transparency value or an empty one.
     */
    public float transparency = 0.6f;
    public SwitchAccountButton switchAccountButton;
    public SwitchAccountButton paySwitchAccountButton;
    public LawContent lawContent;

    /**
     * Accepts a body whose code is 200 and that has a result field; the code argument passed in is
     * not consulted.
     */
    @Override public boolean isSuccess(int code, JSONObject result) {
        return new JsonChecker().expect(200, "code").require("result").check(result);
    }

    @Override public void parse(JSONObject o) {
        // Only the integer 1 sets onlyFirst; a missing key gives 0 and therefore false.
        onlyFirst = o.optInt("only_first") == 1;
        // optString without a fallback still returns an empty string for a missing key, so these
        // text fields are never null.
        pageId = o.optString("id");
        childFunc = o.optString("child_func");
        title = o.optString("title");
        funcName = o.optString("funcname");
        content = o.optString("content");
        tips = o.optString("tips", "");
        idcardPlaceholder = o.optString("input_idcard_placeholder", "");
        namePlaceholder = o.optString("input_name_placeholder", "");
        labelName = o.optString("label_name", "");
        labelIdcard = o.optString("label_idcard", "");
        nameExample = o.optString("name_example", "");
        idcardExample = o.optString("idcard_example", "");
        sort = o.optInt("sort", 0);
        type = o.optInt("type", 0);
        errTipsIcon = o.optInt("err_tips_icon", 0);
        inputNameLimit = o.optInt("input_name_limit", 0);
        inputIdcardLimit = o.optInt("input_idcard_limit", 0);
        errTips = o.optString("err_tips", "");
        // A transparency string that is not numeric makes parseFloat throw out of parse.
        String temp = o.optString("transparency");
        if (!TextUtils.isEmpty(temp)) {
            transparency = Float.parseFloat(temp);
        }

        link = new LinkConfig();
        JSONObject tempLink = o.optJSONObject("link");
        if (tempLink != null) {
            link.load(tempLink);
        }

        autLink = new LinkConfig();
        JSONObject tempAutLink = o.optJSONObject("aut_link");
        if (tempAutLink != null) {
            autLink.load(tempAutLink);
        }

        closeButton = new ButtonModel();
        JSONObject tempCloseButton = o.optJSONObject("close_button");
        if (tempCloseButton != null) {
            closeButton.load(tempCloseButton);
        }

        buttons = new ButtonModel();
        JSONArray tempArray = o.optJSONArray("buttons");
        if (tempArray != null) {
            // Only the first button in the array is used; any others are ignored.
            buttons.load(tempArray.optJSONObject(0));
        }

        switchAccountButton = new SwitchAccountButton();
        // These locals shadow the fields of the same name, which is why the fields are reached
        // through this.
        JSONObject switchAccountButton = o.optJSONObject("switch_account_button");
        if (switchAccountButton != null) {
            this.switchAccountButton.load(switchAccountButton);
        }

        paySwitchAccountButton = new SwitchAccountButton();
        JSONObject paySwitchAccountButton = o.optJSONObject("pay_switch_account_button");
        if (paySwitchAccountButton != null) {
            this.paySwitchAccountButton.load(paySwitchAccountButton);
        }

        // 实名制弹窗的法律文案
        lawContent = new LawContent();
        // Unlike the other text fields, the LawContent fields stay null when law_content is
        // missing, because its parse never runs.
        JSONObject lawContent = o.optJSONObject("law_content");
        if (lawContent != null) {
            this.lawContent.parse(lawContent);
        }
    }

    public static class LawContent {
        public String content;
        public String title;
        public String url;
        public String linkTxt;

        /**
         * This method is private but callable from the enclosing class as a nested member. Its
         * null check repeats the guard in RealNameConfig.parse.
         */
        private void parse(JSONObject lawContent) {
            if (lawContent == null) {
                return;
            }
            content = lawContent.optString("content", "");
            title = lawContent.optString("title", "");
            url = lawContent.optString("url", "");
            linkTxt = lawContent.optString("link_txt", "");
        }
    }

    public static class SwitchAccountButton extends ButtonModel {
        public boolean showSwitch;

        @Override
        public void load(JSONObject o) {
            // Guarding against null before super.load keeps showSwitch false when the object is
            // absent; optBoolean also gives false for a missing "show".
            if (o == null) {
                return;
            }
            super.load(o);
            showSwitch = o.optBoolean("show");
        }
    }
}
