/*
 * Collects one target for the game box app and opens it later: a to* or set* call stores an
 * Intent, a fallback download page and optional HTML page settings in fields, and launch, navigate
 * or launchIntent reads them. Many of the intent builders pin the package com.m4399.gamecenter and
 * read user and config values from AccountManager at build time. launch tries the intent first,
 * then an HTML dialog when htmlUrl is set, then AppDownloader with the fallback page. The last to*
 * call decides the intent.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.extension.index.HtmlOrientation;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.TextChecks;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Builds intents that open pages of the game box app; without the app a web page
 * or the download page is shown instead.
 */
public class GameBoxRouter {

    /**
     * routerAction intents choose the box page through their "routerUrl" extra; the other actions
     * name the page themselves.
     */
    public final static String routerAction = "com.m4399.gamecenter.action.ROUTER";
    public final static String oauthAction = "com.m4399.gamecenter.action.OAUTH";
    public final static String switchUserAction = "com.m4399.gamecenter.action.SWITCH_USER";
    private final static String forumsDetailsAction = "com.m4399.gamecenter.action.FORUMS_DETAILS";
    private final static String zoneTopicAction = "com.m4399.gamecenter.action.ZONE_TOPIC";
    private final static String zonePublishAction = "com.m4399.gamecenter.action.ZONE_PUBLISH";
    private final static String gameDetailsAction = "com.m4399.gamecenter.action.GAME_DETAILS";
    public final static String shareAction = "com.m4399.gamecenter.action.SHARE";

    /**
     * Tab indexes that tabIntent puts in the "com.m4399.gamecenter.tab.current.item" extra;
     * toGameTab passes any int through unchecked.
     */
    private static final int TAB_FORUMS = 0;
    private static final int TAB_STRATEGY = 1;
    private static final int TAB_PUBLISH = 3;
    private static final int TAB_GAME = 4;

    /**
     * Page passed to AppDownloader when launch finds neither a resolvable intent nor an htmlUrl;
     * it starts as the app info's defaultPage, and to* methods that don't set it keep whatever an
     * earlier call left.
     */
    private String fallbackPage;
    /**
     * Set only by toToolWebview and never cleared; in launch it wins over useOrientationDialog
     * when choosing how to show htmlUrl.
     */
    private boolean useToolDialog;
    private String htmlUrl;
    /**
     * Shown only by the HTML dialogs, so the titles set by toForums, toStrategy and toGiftDetail
     * matter only when htmlUrl is also set.
     */
    private CharSequence htmlTitle;
    private boolean useOrientationDialog;
    /**
     * Last target built; null until a to* method runs, and null after launchGameBox when the
     * package manager has no launch intent for the box. Both launch paths treat null like an
     * unresolvable intent.
     */
    private Intent intent;

    public GameBoxRouter() {
        fallbackPage = AppDownloader.getAppInfo().defaultPage;
    }

    private AccountManager provider() {
        return AccountManager.getInstance();
    }

    /**
     * Takes its action from the caller (toGiftDetail) and adds the full credential set: client id,
     * game id, user id, access token and device id.
     */
    private Intent actionIntent(String action) {
        Intent intent = new Intent(action);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("client_id", provider().getConfig().client.clientId);
        intent.putExtra("game_id", provider().getConfig().gameBox.gameId);
        intent.putExtra("uid", provider().getUser().uid);
        intent.putExtra("access_token", provider().getUser().accessToken);
        intent.putExtra("device_id", AccountManager.getInstance().getDeviceId());

        return intent;
    }

    public GameBoxRouter toForums() {
        this.htmlTitle = ResUtils.toText(ResUtils.getString("m4399_ope_game_box_game_forum"));
        this.fallbackPage = AppDownloader.getAppInfo().forumPage;
        intent = forumsDetailsIntent();

        return this;
    }

    /**
     * Same credentials as actionIntent plus the circle and forums ids from the gameBox config.
     */
    private Intent forumsDetailsIntent() {
        Intent intent = new Intent(forumsDetailsAction);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("circle_id", provider().getConfig().gameBox.circleId);
        intent.putExtra("forums_id", provider().getConfig().gameBox.forumsId);
        intent.putExtra("uid", provider().getUser().uid);
        intent.putExtra("access_token", provider().getUser().accessToken);
        intent.putExtra("game_id", provider().getConfig().gameBox.gameId);
        intent.putExtra("device_id", AccountManager.getInstance().getDeviceId());
        intent.putExtra("client_id", provider().getConfig().client.clientId);

        return intent;
    }

    /**
     * Leaves fallbackPage unchanged, so the download falls back to defaultPage unless an earlier
     * call on this router set another page.
     */
    public GameBoxRouter toZonePublish(String imgPath) {
        intent = zonePublishIntent(imgPath);
        return this;
    }

    public GameBoxRouter toZoneTopic() {
        this.fallbackPage = AppDownloader.getAppInfo().forumPage;
        intent = zoneTopicIntent();

        return this;
    }

    /**
     * Has no package set, so any installed app that handles this action can resolve it, and it
     * carries only the game id.
     */
    private Intent zoneTopicIntent() {
        Intent intent = new Intent(zoneTopicAction);
        intent.putExtra("game_id", provider().getConfig().gameBox.gameId);

        return intent;
    }

    private Intent zonePublishIntent(String imgPath) {
        Intent intent = new Intent(zonePublishAction);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("uid", provider().getUser().uid);
        intent.putExtra("game_id", provider().getConfig().gameBox.gameId);
        intent.putExtra("client_id", provider().getConfig().client.clientId);
        intent.putExtra("access_token", provider().getUser().accessToken);
        intent.putExtra("device_id", AccountManager.getInstance().getDeviceId());
        intent.putExtra("share_img_path", imgPath);

        return intent;
    }

    public static boolean isGameBoxInstalled(String source) {
        return ActivityChecker.checkPackage(source, "com.m4399.gamecenter");
    }

    /**
     * game_id goes in as a String here (toGameDetails passes String.valueOf of the config int),
     * while the other builders put the int itself.
     */
    private Intent gameDetailsIntent(String gameId) {
        Intent intent = new Intent(gameDetailsAction);
        intent.putExtra("game_id", gameId);
        intent.putExtra("device_id", AccountManager.getInstance().getDeviceId());

        return intent;
    }

    /**
     * A non-empty URL gives launch a second choice before the download: when the intent doesn't
     * resolve, the page opens in an HTML dialog instead.
     */
    public GameBoxRouter setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;

        return this;
    }

    /**
     * Chooses the orientation-aware HTML dialog over the full-screen one; ignored once
     * useToolDialog is set.
     */
    public GameBoxRouter setOrientationDialog(boolean value) {
        this.useOrientationDialog = value;

        return this;
    }

    /**
     * Also marks the router for the tool dialog, which launch uses only if this intent can't be
     * resolved and htmlUrl is set; fallbackPage is left as it was.
     */
    public GameBoxRouter toToolWebview(int toolId, String title, String url) {
        this.useToolDialog = true;
        this.intent = toolWebviewIntent(toolId, title, url);

        return this;
    }

    public GameBoxRouter setTitle(CharSequence title) {
        this.htmlTitle = title;
        return this;
    }

    /**
     * title, url, toTool, toPostDetail, toActivity, toCircle, toDynamic and toWebsite only forward
     * to other methods of this class and return the same router.
     */
    public GameBoxRouter title(String title) {
        return setTitle(title);
    }

    public GameBoxRouter url(String url) {
        return setHtmlUrl(url);
    }

    public GameBoxRouter toTool(int toolId, String title, String url) {
        return toToolWebview(toolId, title, url);
    }

    public GameBoxRouter toPostDetail(int postId, int forumsId, String forumFrom) {
        return toPost(postId, forumsId, forumFrom);
    }

    public GameBoxRouter toActivity(int id, String shortUrl) {
        return toActivityDetail(id, shortUrl);
    }

    /** The game's circle (圈子) is its forum in the box. */
    public GameBoxRouter toCircle() {
        return toForums();
    }

    /** The game's dynamic feed (动态) is its zone topic. */
    public GameBoxRouter toDynamic() {
        return toZoneTopic();
    }

    /** The game's home (官网) in the box is its details page. */
    public GameBoxRouter toWebsite() {
        return toGameDetails();
    }

    /**
     * Same as launch.
     */
    public void navigate(Activity activity) {
        launch(activity);
    }

    /**
     * Opens tab 1 (TAB_STRATEGY) of the game detail page for the configured game, with the
     * strategy page as fallback.
     */
    public GameBoxRouter toStrategy() {
        this.htmlTitle = ResUtils.toText(ResUtils.getString("m4399_ope_game_box_strategy"));
        this.fallbackPage = AppDownloader.getAppInfo().strategyPage;
        intent = defaultIntent(TAB_STRATEGY);

        return this;
    }

    /**
     * An action containing "GAME_DETAILS" shows a no-gift toast first but still builds and keeps
     * the intent; action must be non-null because contains is called on it.
     */
    public GameBoxRouter toGiftDetail(String action) {
        if (action.contains("GAME_DETAILS"))
            ToastUtils.show(ResUtils.getString("m4399_ope_game_box_no_gift"));
        this.htmlTitle = ResUtils.toText(ResUtils.getString("m4399_ope_game_box_gift"));
        this.fallbackPage = AppDownloader.getAppInfo().giftPage;
        intent = actionIntent(action);

        return this;
    }

    /**
     * Neither the title nor fallbackPage is changed here.
     */
    public GameBoxRouter toGameDetails() {
        intent = gameDetailsIntent(String.valueOf(provider().getConfig().gameBox.gameId));

        return this;
    }

    /**
     * The gift router intent has no package and no credentials; fallbackPage stays as it was.
     */
    public GameBoxRouter toGift(int giftId) {
        intent = giftIntent(giftId);

        return this;
    }

    public GameBoxRouter toGamehubPublish() {
        intent = gamehubPublishIntent();
        this.fallbackPage = AppDownloader.getAppInfo().publishPage;
        return this;
    }

    public GameBoxRouter toCoupon(String couponId) {
        intent = couponIntent(couponId);
        this.fallbackPage = AppDownloader.getAppInfo().couponPage;

        return this;
    }

    /**
     * Only the intent changes; activityDetailIntent turns id and shortUrl into the URI.
     */
    public GameBoxRouter toActivityDetail(int id, String shortUrl) {
        intent = activityDetailIntent(id, shortUrl);

        return this;
    }

    public GameBoxRouter toPost(int postId, int forumsId, String forumFrom) {
        this.fallbackPage = AppDownloader.getAppInfo().forumPage;
        intent = postDetailIntent(postId, forumsId, forumFrom);

        return this;
    }

    private Intent giftIntent(int giftId) {
        Intent intent = new Intent(routerAction);
        intent.putExtra("routerUrl", "gift/detail");
        intent.putExtra("intent.extra.gift.id", giftId);

        return intent;
    }

    /**
     * A plain ACTION_VIEW for any URI, so whichever app handles that URI can resolve it, not only
     * the box; fallbackPage stays as it was.
     */
    private Intent viewIntent(String shortUrl) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(shortUrl));

        return intent;
    }

    public GameBoxRouter toUrl(String url) {
        intent = viewIntent(url);

        return this;
    }

    /**
     * The caller's tab goes into the type slot and the configured game id into the game_id slot.
     */
    public GameBoxRouter toGameTab(int tab) {
        this.fallbackPage = AppDownloader.getAppInfo().gameDetailPage;
        intent = defaultIntent(tab);

        return this;
    }

    public GameBoxRouter toForumsTab() {
        this.fallbackPage = AppDownloader.getAppInfo().gameDetailPage;
        intent = defaultIntent(TAB_FORUMS);

        return this;
    }

    /**
     * Tab 4 (TAB_GAME) of the game detail page, with the gift page as fallback.
     */
    public GameBoxRouter toGameActivity() {
        this.fallbackPage = AppDownloader.getAppInfo().giftPage;
        intent = defaultIntent(TAB_GAME);

        return this;
    }

    public GameBoxRouter toCreatorCenter() {
        intent = creatorCenterIntent();

        return this;
    }

    /**
     * User id, token and client id without game or device id, with "intent.from" set to game_sdk.
     */
    private Intent creatorCenterIntent() {
        Intent intent = new Intent(routerAction);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("routerUrl", "creator/center");
        intent.putExtra("intent.from", "game_sdk");
        intent.putExtra("access_token", provider().getUser().accessToken);
        intent.putExtra("uid", provider().getUser().uid);
        intent.putExtra("client_id", provider().getConfig().client.clientId);

        return intent;
    }

    public GameBoxRouter toVip() {
        intent = vipIntent();

        return this;
    }

    /**
     * Same extras as creatorCenterIntent; only the router path differs.
     */
    private Intent vipIntent() {
        Intent intent = new Intent(routerAction);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("routerUrl", "box/vip");
        intent.putExtra("intent.from", "game_sdk");
        intent.putExtra("access_token", provider().getUser().accessToken);
        intent.putExtra("uid", provider().getUser().uid);
        intent.putExtra("client_id", provider().getConfig().client.clientId);

        return intent;
    }

    public GameBoxRouter toVideoPublish(String icon, String videoPath, String cover, long size, int length) {
        intent = videoPublishIntent(icon, videoPath, cover, size, length);

        return this;
    }

    /**
     * Combines config values (game id, name, circle and forums ids) with the caller's icon and
     * video data; size goes in as a long under video_size and length as an int under
     * video_duration.
     */
    private Intent videoPublishIntent(String icon, String videoPath, String cover, long size, int length) {
        Intent intent = new Intent(routerAction);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("routerUrl", "playervideo/publish");
        intent.putExtra("intent.extra.game.id", provider().getConfig().gameBox.gameId);
        intent.putExtra("intent.extra.game.name", provider().getConfig().client.gameName);
        intent.putExtra("intent.extra.game.icon", icon);
        intent.putExtra("intent.extra.gamehub.id", provider().getConfig().gameBox.circleId);
        intent.putExtra("intent.extra.game.forums.id", provider().getConfig().gameBox.forumsId);
        intent.putExtra("intent.extra.show.contribute", true);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("video_cover", cover);
        intent.putExtra("video_size", size);
        intent.putExtra("video_duration", length);
        intent.putExtra("intent_open_home", 0);

        return intent;
    }

    public GameBoxRouter toPublishTab() {
        intent = defaultIntent(TAB_PUBLISH);

        return this;
    }

    /**
     * Targets the box's own launcher intent with the home page as fallback and launches at once;
     * getLaunchIntentForPackage returns null when the box isn't installed, so launch then goes to
     * htmlUrl or the download.
     */
    public void launchGameBox(final Activity activity) {
        this.fallbackPage = AppDownloader.getAppInfo().homePage;
        intent = activity.getPackageManager()
                .getLaunchIntentForPackage("com.m4399.gamecenter");
        launch(activity);
    }

    /**
     * Synchronous variant without the HTML branch or onStateChanged; the callback is called only
     * when the intent is started or fails to start, never when the download page is opened
     * instead.
     */
    public void launchIntent(final Activity activity, final ResultCallback<Void> callback) {
        if (intent != null && ActivityChecker.isResolvable(intent)) {
            startIntent(activity, callback);
        } else {
            new AppDownloader().startDownloadFrom(activity, fallbackPage, false);
        }
    }

    /**
     * All three branches run on the UI thread, where the dialogs and startActivity belong. Unlike
     * launchIntent, the result of startIntent is dropped here and onStateChanged(false) follows it
     * either way; onStateChanged(true) follows an HTML dialog, and the download branch calls
     * neither.
     */
    public void launch(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (intent != null && ActivityChecker.isResolvable(intent)) {
                    startIntent(activity, new ResultCallback<Void>() {
                        @Override
                        public void onResult(AlResult<Void> result) {
                            // Not care result
                        }
                    });
                    onStateChanged(false);
                } else if (!TextUtils.isEmpty(htmlUrl)) {
                    if (useToolDialog) {
                        HtmlOrientation.open(activity, htmlTitle, htmlUrl, "toolHtmlDialogOrientation");
                    } else {
                        if (useOrientationDialog) {
                            HtmlOrientation.open(activity, htmlTitle, htmlUrl, "htmlDialogOrientation");
                        } else {
                            new HtmlFullScreenDialog(activity, htmlUrl,
                                    new AbsDialog.Options().title(htmlTitle)).show();
                        }
                    }
                    onStateChanged(true);
                } else {
                    new AppDownloader().startDownloadFrom(activity, fallbackPage, false);
                }
            }
        });
    }

    /**
     * Starts only while the activity is alive, then applies the enter and exit animations from
     * AppContextHolder's config. Any exception while starting shows a toast, is reported under the
     * tag operate.gamebox.launch_app with the intent and the activity's class name, and yields
     * AlResult.BAD.
     */
    private void startIntent(Activity activity, ResultCallback<Void> callback) {
        Logger.debug("Use GameBox Intent, action=[%s], extra=[%s]", intent.getAction(), intent.getExtras());
        try {
            if (ActivityChecker.isAlive(activity)) {
                activity.startActivity(intent);
                AppContextHolder.Config transition = AppContextHolder.getConfig();
                activity.overridePendingTransition(transition.enterAnim, transition.exitAnim);
                callback.onResult(AlResult.OK);
            } else {
                ToastUtils.show(ResUtils.getString("m4399_ope_game_box_start_error_activity"));
                Logger.warn("page error, retry later");
                callback.onResult(AlResult.BAD);
            }
        } catch (Exception e) {
            ToastUtils.show(ResUtils.getString("m4399_ope_game_box_start_error"));
            e.printStackTrace();
            new ErrorReporter().tag("operate.gamebox.launch_app").intent(intent)
                    .exception(e).source(activity.getClass().getSimpleName()).report();
            callback.onResult(AlResult.BAD);
        }
    }

    /**
     * Empty hook for subclasses, called only by launch: false after the box intent was tried, true
     * after an HTML page was shown.
     */
    protected void onStateChanged(boolean succed) {
    }

    private Intent defaultIntent(int type) {
        return tabIntent(type, provider().getConfig().gameBox.gameId);
    }

    /**
     * Has no package set, so any app handling routerAction can take it.
     */
    private Intent tabIntent(int type, int gameId) {
        Intent intent = new Intent(routerAction);
        intent.putExtra("routerUrl", "gamedetail/activity");
        intent.putExtra("game_id", gameId);
        intent.putExtra("com.m4399.gamecenter.tab.current.item", type);

        return intent;
    }

    private Intent gamehubPublishIntent() {
        Intent intent = new Intent(routerAction);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("routerUrl", "gamehub/post_publish");
        // If reading the circle id throws, the extra is left out and the intent is still built
        // with the remaining extras.
        try {
            intent.putExtra("intent.extra.gamehub.id", provider().getConfig().gameBox.circleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("intent.extra.game.forums.id", provider().getConfig().gameBox.forumsId);
        intent.putExtra("intent.extra.is.selected.qa", true);
        intent.putExtra("intent.extra.gamehub.publish.from", 3);

        return intent;
    }

    /**
     * Post and forums ids come from the caller, not from config; the forum.from extra is added
     * only when forumFrom is non-empty.
     */
    private Intent postDetailIntent(int postId, int forumsId, String forumFrom) {
        Intent intent = new Intent(routerAction);
        intent.putExtra("routerUrl", "gamehub/post_detail");
        intent.putExtra("intent.extra.gamehub.post.id", postId);
        intent.putExtra("intent.extra.gamehub.forums.id", forumsId);
        if (TextChecks.isNotEmpty(forumFrom)) {
            intent.putExtra("intent.extra.gamehub.forum.from", forumFrom);
        }

        return intent;
    }

    private Intent activityDetailIntent(int id, String shortUrl) {
        String scheme = String.format(Locale.CHINA, "m4399://activityDetail?id=%d&url=%s",
                id, URLEncoder.encode(shortUrl));
        return new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
    }

    /**
     * Same credential set as actionIntent plus the coupon id from the caller.
     */
    private Intent couponIntent(String couponId) {
        Intent intent = new Intent(routerAction);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("routerUrl", "coupon/center");
        intent.putExtra("client_id", provider().getConfig().client.clientId);
        intent.putExtra("game_id", provider().getConfig().gameBox.gameId);
        intent.putExtra("uid", provider().getUser().uid);
        intent.putExtra("access_token", provider().getUser().accessToken);
        intent.putExtra("device_id", AccountManager.getInstance().getDeviceId());
        intent.putExtra("coupon_id", couponId);


        return intent;
    }

    /**
     * A toolId of -1 leaves out the tool id and a null title leaves out the title; the url is
     * always put, even when null.
     */
    private Intent toolWebviewIntent(int toolId, String title, String url) {
        Intent intent = new Intent(routerAction);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("routerUrl", "game/tool/webview");
        if (toolId != -1)
            intent.putExtra("intent.extra.game.tool.id", toolId);
        if (title != null)
            intent.putExtra("intent.extra.webview.title", title);
        intent.putExtra("intent.extra.webview.url", url);

        return intent;
    }
}
