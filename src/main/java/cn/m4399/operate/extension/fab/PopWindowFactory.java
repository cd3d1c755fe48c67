/*
 * Two small builders feed the floating ball. with(activity) starts a PopWindowBuilder, and chained
 * calls set its position and logo style. PromptBuilder fills one FabContent for a prompt. The
 * listener interfaces carry taps on the ball and on a prompt's label back to the caller. Nothing
 * here fills the wrapped lines or heights, so they are still null and zero when build returns.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;

import cn.m4399.operate.OperateConfig;

/**
 * Builds what the floating ball's window is made from (the activity, first position and logo) and
 * the prompts shown beside the ball.
 */
class PopWindowFactory {

    static PopWindowBuilder with(Activity activity) {
        return new PopWindowBuilder(activity);
    }

    static class PopWindowBuilder {
        /**
         * position stays 0 and logoStyle stays null unless their setters are called.
         */
        final Activity activity;
        int position;
        OperateConfig.PopLogoStyle logoStyle;

        PopWindowBuilder(Activity activity) {
            this.activity = activity;
        }

        PopWindowBuilder position(int position) {
            this.position = position;
            return this;
        }

        PopWindowBuilder logoStyle(OperateConfig.PopLogoStyle logoStyle) {
            this.logoStyle = logoStyle;
            return this;
        }
    }

    /** The ball was tapped. */
    interface PopWindowListener {
        void onWindowClick();
    }

    /** The prompt's "look" label was tapped. */
    interface ClickListener {
        void onClick();
    }

    /** One prompt: its texts, and the wrapped lines and heights FabPromptView measures for it. */
    static class FabContent {
        String title;
        String message;
        boolean clickable;
        // Grouped prompts queue behind each other with a "next" label.
        boolean grouped;
        String[] lines;
        int titleHeight;
        int textHeight;
        int lineHeight;
    }

    static class PromptBuilder {
        private final FabContent content = new FabContent();

        PromptBuilder title(String title) {
            content.title = title;
            return this;
        }

        PromptBuilder content(String message) {
            content.message = message;
            return this;
        }

        PromptBuilder clickable(boolean clickable) {
            content.clickable = clickable;
            return this;
        }

        PromptBuilder dismissible(boolean dismissible) {
            // dismissible is stored as the grouped flag; FabContent has no separate dismissible
            // field.
            content.grouped = dismissible;
            return this;
        }

        /**
         * Returns the builder's single FabContent rather than a copy, so setter calls made after
         * build still change it.
         */
        FabContent build() {
            return content;
        }
    }
}
