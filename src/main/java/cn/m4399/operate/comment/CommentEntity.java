/*
 * Holds one comment prompt sent by the server: its counting limits, countdown length, message, up
 * to three button labels and two toast texts. It implements ResponseParser, so isSuccess can check
 * the response JSON and parse can fill in the fields.
 */
package cn.m4399.operate.comment;

import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.support.network.ResponseParser;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

class CommentEntity implements ResponseParser, Serializable {
    int times;
    int totalTimes;
    int cycle;
    String content;
    ButtonEntity topButtonEntity;
    ButtonEntity negativeButtonEntity;
    ButtonEntity positiveButtonEntity;
    boolean closeVisible;
    String unComment;
    String commentSuccess;

    @Override
    public boolean isSuccess(int status, JSONObject jsonObj) {
        return new JsonChecker()
                .expect(200, "code")
                .expectTrue("result").check(jsonObj);
    }

    @Override
    public void parse(JSONObject jsonObj) {
        // An 'auto' block wins over 'manual'. With neither, the counters stay 0 and the three
        // button entities stay null.
        if (jsonObj != null) {
            JSONObject auto = jsonObj.optJSONObject("auto");
            JSONObject manual = jsonObj.optJSONObject("manual");
            if (auto != null) {
                parseButtonJson(auto);
            } else if (manual != null) {
                parseButtonJson(manual);
            }
            JSONObject comment = jsonObj.optJSONObject("comment");
            if (comment != null){
                unComment = comment.optString("not_comment");
                commentSuccess = comment.optString("comment_success");
            }
        }
    }

    private void parseButtonJson(JSONObject object) {
        times = object.optInt("times");
        totalTimes = object.optInt("total_times");
        cycle = object.optInt("cycle");
        content = object.optString("content");
        // The close icon shows whenever a btn_x object is present, whatever it contains.
        closeVisible = object.optJSONObject("btn_x") != null;
        JSONArray buttonJsonArray = object.optJSONArray("buttons");
        topButtonEntity = new ButtonEntity();
        negativeButtonEntity = new ButtonEntity();
        positiveButtonEntity = new ButtonEntity();
        // Buttons map by position: index 0 is top, 1 is negative and 2 is positive. A missing
        // entry leaves that name null, and CommentDialog hides that button.
        if (buttonJsonArray != null) {
            if (buttonJsonArray.length() > 0) {
                topButtonEntity.parse(buttonJsonArray.optJSONObject(0));
            }
            if (buttonJsonArray.length() > 1) {
                negativeButtonEntity.parse(buttonJsonArray.optJSONObject(1));
            }
            if (buttonJsonArray.length() > 2) {
                positiveButtonEntity.parse(buttonJsonArray.optJSONObject(2));
            }
        }

    }

    static class ButtonEntity implements Serializable {
        String name;
        String func;

        private void parse(JSONObject buttonJson) {
            if (buttonJson == null)
                return;
            name = buttonJson.optString("name");
            func = buttonJson.optString("func");
        }
    }

}
