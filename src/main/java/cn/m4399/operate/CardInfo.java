package cn.m4399.operate;

import android.text.TextUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A pay channel read from JSON. Channels sort by currentRank.
 */
public class CardInfo implements Comparable<CardInfo> {
    private static final int DEFAULT_FINISH_TIME = 6;
    private static final int STAT_DISABLED = 1;
    private static final int STAT_ENABLED = 0;

    public final String channelId;
    public final String shortName;
    public final String iconUrl;
    private final List<Integer> handyMoney;
    private final RangeSpec allowMoney;
    public final int rank;
    public final String intro;
    public final int inquiryDuration;
    public final boolean inMtState;
    public final String inMtMessage;
    private final String sdkTelephone;
    private final String sdkUnknownError;
    public final String introduction;
    public int currentRank;
    /** The channel of the order, checked in the pay page's list. */
    public boolean checked;

    public CardInfo(String id, JSONObject json) {
        // channelId must be set before parseHandyMoney runs, because that method calls
        // isAvailable(), which reads it.
        this.channelId = id;
        shortName = json.optString("sdk_name", "");
        iconUrl = json.optString("ico_url", "");
        // allowMoney and, for unavailable channels, handyMoney come from sdk_allow_money, which
        // defaults to "0".
        allowMoney = RangeSpec.parse(json.optString("sdk_allow_money", "0"));
        handyMoney = parseHandyMoney(id,
                json.optString("sdk_allow_money", "0"),
                json.optString("sdk_hand_money", "0"));
        rank = json.optInt("sdk_rank");
        currentRank = rank;
        introduction = json.optString("introduction");
        inMtState = isInTimeWindow(json);
        inMtMessage = json.optString("shutdown", "");
        // Falls back to 6 when sdk_finish_time is missing.
        inquiryDuration = json.optInt("sdk_finish_time", DEFAULT_FINISH_TIME);
        intro = json.optString("intro", "");
        sdkTelephone = json.optString("sdk_telphone");
        // ASCII and full-width colons both become full-width commas.
        sdkUnknownError = json.optString("sdk_unknow_err")
                .replaceAll("[:：]", "，");
    }

    @Override
    public int compareTo(CardInfo channel) {
        // Channels ranking from higher(smaller value) to lower(greater value).
        return this.currentRank - channel.currentRank;
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean matches(String id) {
        return channelId.equals(id);
    }

    public boolean isHighlighted() {
        return isAvailable();
    }

    public boolean isAvailable() {
        return PayChannelChecks.check(channelId);
    }

    @Override
    public String toString() {
        return "PayChannel{" +
                "id='" + channelId + '\'' +
                ", shortName='" + shortName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", handyMoney=" + handyMoney +
                ", allowMoney=" + allowMoney +
                ", intro='" + intro + '\'' +
                ", rank=" + currentRank +
                ", inquiryDuration=" + inquiryDuration +
                ", inMtState=" + inMtState +
                ", inMtMessage='" + inMtMessage + '\'' +
                ", sdkTelephone='" + sdkTelephone + '\'' +
                ", sdkUnknownError='" + sdkUnknownError + '\'' +
                '}';
    }

    private static boolean isInTimeWindow(JSONObject json) {
        int state = json.optInt("stat");
        long from = parseTime(json.optString("starttime"));
        long to = parseTime(json.optString("endtime"));
        // stat 1 gives false and any unknown stat gives false. For stat 0: with both times set,
        // the result is true strictly between them; with only a start, true after it; otherwise
        // true, including when only an end is set.
        if (STAT_DISABLED == state) {
            return false;
        } else if (STAT_ENABLED == state) {
            // 状态开启
            long now = System.currentTimeMillis();
            if (from > 0 && to > 0) {
                return now > from && now < to;
            }

            if (from > 0 && to == 0) {
                return now > from;
            }
            return true;
        }
        return false;
    }

    public boolean isMoneyAllowed(int money) {
        return allowMoney.matches(money);

    }

    public boolean isPayable(int money, boolean isLow, boolean isHigh) {
        // Both the pay amount and the fill amount must resolve to something other than -1.
        return resolveMoney(money, isLow, isHigh) > -1 && resolveMoneyAmount(money, isLow) > -1;
    }

    private static long parseTime(String src) {
        if (TextUtils.isEmpty(src)) {
            return 0;
        }
        try {
            // The string must match Timestamp's "yyyy-[m]m-[d]d hh:mm:ss[.f...]" form. Anything
            // else logs the error and yields 0, which counts as unset.
            return Timestamp.valueOf(src).getTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private List<Integer> parseHandyMoney(String channelName, String els, String hls) {
        final List<Integer> ls = new ArrayList<>();
        // Each comma-separated part must be an integer, or the constructor throws
        // NumberFormatException. For example, "10,20,50" becomes [10, 20, 50].
        String target = isAvailable() ? hls : els;
        String[] ms = target.split(",");
        for (String m : ms) {
            ls.add(Integer.parseInt(m));
        }
        return ls;
    }

    public List<Integer> getHandyMoney() {
        return handyMoney;
    }

    public boolean isAllowed(int money) {
        return allowMoney.contains(money);
    }

    /**
     * Resolve money to pay against the allowed money setting.
     *
     * @param money     Money setting by developer
     * @param favorable Take the ceiling from the allowed setting instead of an exact match
     * @param penelty   Not used
     * @return money to pay if console allowed, or -1
     */
    public final int resolveMoney(int money, boolean favorable, boolean penelty) {
        // favorable takes the ceiling from the allowed setting. Otherwise only an exact match
        // passes, and anything else gives -1.
        if (favorable) {
            return allowMoney.ceiling(money);
        }
        return allowMoney.matches(money) ? money : -1;
    }

    /**
     * Resolve money to fill amount against the allowed money setting.
     *
     * @param money     Money setting by developer
     * @param favorable Take the floor from the allowed setting instead of an exact match
     * @return money to fill amount if console allowed, or -1.
     */
    public final int resolveMoneyAmount(int money, boolean favorable) {
        if (favorable) {
            return allowMoney.floor(money);
        }
        return allowMoney.matches(money) ? money : -1;
    }

}
