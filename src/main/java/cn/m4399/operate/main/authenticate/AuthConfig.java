package cn.m4399.operate.main.authenticate;

import android.text.TextUtils;

import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.support.network.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed response of the flex-index request, holding the dialog texts, the buttons and the derived
 * mode.
 */
class AuthConfig implements ResponseParser {
    /**
     * Mode 1: identity verification in progress
     */
    static final int MODE_AUDIT = 1;
    /**
     * Mode 2: a single step
     */
    static final int MODE_UNARY = 2;
    /**
     * Mode 3: two steps, the second one after the first one passed
     */
    static final int MODE_AND = 3;
    /**
     * Mode 4: either the main step or the other step
     */
    static final int MODE_OR = 4;
    /**
     * Used when an other link is configured or the config is missing
     */
    static final int MODE_OTHER = 4;

    /**
     * The current authentication mode, please refer to the constants defined above
     */
    int mode;
    /**
     * Mapped status: 50 passed, 54 auditing, 51 otherwise
     */
    int status;
    /**
     * title, main message, if tips exist
     */
    String title, content, tips;
    /**
     * Alternative step button
     */
    ComplexButton otherLink;
    /**
     * The main button, with the links of its steps
     */
    ComplexButton mainButton;
    /**
     * Skips the dialog
     */
    ButtonInfo skipButton;
    /**
     * Closes the dialog as denied
     */
    ButtonInfo closeButton;

    /**
     * Button with the links of up to two steps
     */
    static class ComplexButton extends ButtonInfo {
        /**
         * Links of the first and second step
         */
        LinkInfo firstLink, secondLink;
        /**
         * For additional remarks
         */
        String type;

        boolean hasSecondLink() {
            return secondLink != null;
        }

        /**
         * @return whether "func" is "close"
         */
        boolean isClose() {
            return TextUtils.equals(func, "close");
        }

        @Override
        public String toString() {
            return "BtnComplex{" +
                    "name='" + name + '\'' +
                    ", func='" + func + '\'' +
                    ", firstLink=" + firstLink +
                    ", secondLink=" + secondLink +
                    ", type='" + type + '\'' +
                    '}';
        }
    }

    /**
     * Link of a step
     */
    static class LinkInfo {
        /**
         * The step type, e.g. "phone" or "idcard"
         */
        String type;
        /**
         * Value passed to the step
         */
        String value;

        public LinkInfo(String type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * button data model
     */
    static class ButtonInfo {
        /**
         * The name of the button, shown on view
         */
        String name;
        /**
         * The function of the button
         */
        String func;
    }

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // A response is accepted only with HTTP 200 and a JSON body that passes the checker's code
        // 200 and "result" rules.
        return code == 200
                && new JsonChecker()
                .expect(200, "code").require("result").check(json);
    }

    /**
     * @param json Auth configuration data model top
     */
    @Override
    public void parse(final JSONObject json) {
        // status and mode are set before the config check. A response without "config" therefore
        // keeps a mapped status, MODE_OTHER and a null mainButton, which AuthFlow reports as a
        // missing config.
        status = mapStatus(json.optInt("status"));
        mode = MODE_OTHER;

        JSONObject configObject = json.optJSONObject("config");
        if (configObject == null) {
            // Broken format, previous default value will return
            return;
        }

        title = configObject.optString("title");
        content = configObject.optString("content");
        tips = configObject.optString("tips");

        skipButton = parseButton(configObject.optJSONObject("btn_skip"));
        otherLink = parseComplexButton(configObject.optJSONObject("other_link"));
        closeButton = parseButton(configObject.optJSONObject("btn_x"));

        JSONArray buttonArray = configObject.optJSONArray("buttons");
        if (buttonArray != null) {
            // Only the first button is used. An empty or absent array leaves mainButton null.
            mainButton = parseComplexButton(buttonArray.optJSONObject(0));
        }

        // Calculate the authentication mode
        // Default: MODE_UNARY
        mode = MODE_UNARY;

        // MODE_AUDIT
        if (mainButton != null) {
            if (status == 54) {
                mode = mainButton.isClose() ? MODE_AUDIT : MODE_OR;
            }

            // If secondLink exists, MODE_AND
            if (mainButton.hasSecondLink()) {
                mode = MODE_AND;
            }
        }

        // MODE_OTHER
        if (otherLink != null) {
            mode = MODE_OTHER;
        }
    }

    boolean hasSkipButton() {
        return skipButton != null;
    }

    ButtonInfo parseButton(JSONObject jo) {
        if (jo == null) return null;

        ButtonInfo button = new ButtonInfo();
        button.name = jo.optString("name");
        button.func = jo.optString("func");
        return button;
    }

    ComplexButton parseComplexButton(JSONObject jo) {
        if (jo == null) return null;

        ComplexButton button = new ComplexButton();
        button.name = jo.optString("name");
        button.func = jo.optString("func");

        // Close buttons carry no links.
        if ("close".equals(button.func)) return button;

        final JSONArray urls = jo.optJSONArray("url");
        if (urls == null) return button;

        // Entries after the second are ignored.
        final int linkCount = urls.length();

        if (linkCount > 0) {
            JSONObject firstLink = urls.optJSONObject(0);
            button.firstLink = new LinkInfo(
                    firstLink.optString("type"), firstLink.optString("value"));
        }

        if (linkCount > 1) {
            JSONObject secondLink = urls.optJSONObject(1);
            button.secondLink = new LinkInfo(
                    secondLink.optString("type"), secondLink.optString("value"));
        }

        return button;
    }

    /**
     * @return status after being mapped.
     */
    private int mapStatus(int status) {
        // Raw 1 maps to 50 and raw 2 maps to 54. Anything else, including a missing field read as
        // 0, maps to 51.
        if (status == 1) {
            return 50;
        }

        if (status == 2) {
            return 54;
        }

        return 51;
    }
}
