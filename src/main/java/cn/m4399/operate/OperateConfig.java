/*
 * A settings object filled through Builder, which writes straight into one private instance and
 * returns it from build. The defaults are an empty game key, landscape orientation, the first logo
 * style, the right-hand float position and every flag off. The getters expose each setting, and
 * isPortrait folds the portrait orientation constants into one test.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * The game's settings for the operate SDK, made through {@link Builder} and given to
 * OperateCenter before init.
 */
public class OperateConfig {

    public enum PopLogoStyle {
        POPLOGOSTYLE_ONE, POPLOGOSTYLE_TWO, POPLOGOSTYLE_THREE, POPLOGOSTYLE_FOUR
    }

    /** Ordinals are the ball's first places as the ball reads them (0 left, 1 bottom, 2 right, 3 top). */
    public enum PopWinPosition {
        POS_LEFT, POS_BOTTOM, POS_RIGHT, POS_TOP
    }

    private Context context;
    private boolean debugEnabled;
    private String gameKey = "";
    /**
     * Landscape by default. setOrientation stores any int as given, without checking it.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    private PopLogoStyle popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;
    private PopWinPosition popWinPosition = PopWinPosition.POS_RIGHT;
    private boolean supportExcess;
    private boolean compatNotch;
    private boolean forCloud;

    private OperateConfig() {
    }

    public Context getContext() {
        return context;
    }

    public String getGameKey() {
        return gameKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isPortrait() {
        // Only these four portrait constants count. For example, SCREEN_ORIENTATION_SENSOR or the
        // landscape default returns false.
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
    }

    public PopLogoStyle getPopLogoStyle() {
        return popLogoStyle;
    }

    public PopWinPosition getPopWinPosition() {
        return popWinPosition;
    }

    public boolean isSupportExcess() {
        return supportExcess;
    }

    public boolean compatNotch() {
        return compatNotch;
    }

    /** Whether the game runs in a cloud-game player. */
    public boolean isForCloud() {
        return forCloud;
    }

    @Override
    public String toString() {
        // Leaves out the context and the display settings; only the key, the orientation and the
        // debug flag are printed.
        return "OperateConfig{gameKey='" + gameKey + "', orientation=" + orientation + ", debug=" + debugEnabled + '}';
    }

    public static class Builder {
        /**
         * The single instance every setter writes into. build returns it without copying, so
         * setters called after build still change the config already returned.
         */
        private final OperateConfig config = new OperateConfig();

        public Builder(Context context) {
            // Prefers the application context so the config does not keep an activity alive; a
            // context that has no application context is kept as given.
            config.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }

        public Builder setDebugEnabled(boolean enabled) {
            config.debugEnabled = enabled;
            return this;
        }

        public Builder setGameKey(String gameKey) {
            // Null becomes an empty key, so getGameKey never returns null.
            config.gameKey = gameKey == null ? "" : gameKey;
            return this;
        }

        public Builder setOrientation(int orientation) {
            config.orientation = orientation;
            return this;
        }

        public Builder setPopLogoStyle(PopLogoStyle style) {
            config.popLogoStyle = style;
            return this;
        }

        public Builder setPopWinPosition(PopWinPosition position) {
            config.popWinPosition = position;
            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            config.supportExcess = supportExcess;
            return this;
        }

        public Builder compatNotch(boolean compat) {
            config.compatNotch = compat;
            return this;
        }

        public OperateConfig build() {
            return config;
        }
    }
}
