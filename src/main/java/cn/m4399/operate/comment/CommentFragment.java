/*
 * Runs without a view of its own. On creation it opens the game's detail page on the comment tab
 * of the game box app, passing game, client, user and device identifiers. When that page returns,
 * the fragment reports the outcome through the shared AccountManager.commentCallback, which the
 * open CommentDialog installed, and then finishes. If no app can handle the page, it finishes at
 * once and offers a download instead.
 */
package cn.m4399.operate.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.ActionRouter;
import cn.m4399.operate.AppDownloader;
import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;

/**
 * 跳转游戏盒游戏详情评论页的Fragment
 */
public class CommentFragment extends OperateFragment {

    /**
     * Game box versions at or above this have their comment state rechecked on return, compared
     * part by part as numbers.
     */
    private static final String version = "6.7.0.0";

    @Override
    protected int layoutId() {
        // There is no layout and onCreateView returns null, since the fragment only launches the
        // external page and receives its result.
        return 0;
    }

    @Override
    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    private void openGameDetail() {
        Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER");
        intent.setPackage("com.m4399.gamecenter");
        AccountManager account = AccountManager.getInstance();
        intent.putExtra("routerUrl", "gamedetail/activity");
        intent.putExtra("game_id", account.getConfig().gameInfo.gameId);//游戏id
        intent.putExtra("com.m4399.gamecenter.tab.current.item", 3);//跳转游戏详情指定到评论tab
        intent.putExtra("uid", account.getUser().uid);//用户uid
        intent.putExtra("client_id", account.getConfig().clientInfo.clientId);//游戏的appkey即client_id
        intent.putExtra("access_token", account.getUser().accessToken);//一账通access_token
        intent.putExtra("device_id", account.getDeviceId());//设备id
        // onActivityResult ignores the request code and result code, so any return triggers the
        // report.
        if (ActivityChecker.canResolve(intent)) {
            startActivityForResult(intent, 0);
        } else {
            finish();
            new AppDownloader().startDownloadFrom(AccountManager.getInstance().getActivity(), ResUtils.text(ResUtils.string("m4399_ope_game_box_down_msg_ask")), false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Versions below the constant skip the server check and always report OK. CommentDialog
        // then treats the flow as a successful comment.
        if (ActionRouter.compareVersion(AccountNavigator.getVersion(), version) >= 0) {
            AccountManager.getInstance().commentManager.checkCommentState(new ResultCallback<Void>() {
                @Override
                public void onResult(AlResult<Void> result) {
                    // The check's outcome is reduced to OK or BAD, which drops its code and
                    // message.
                    AlResult res = result.success() ? AlResult.OK : AlResult.BAD;
                    AccountManager.getInstance().commentCallback.onResult(res);
                }
            });
        } else {
            AccountManager.getInstance().commentCallback.onResult(AlResult.OK);
        }
        // This method does not wait for the check's answer before finishing. The callback uses
        // only AccountManager state.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openGameDetail();
    }
}
