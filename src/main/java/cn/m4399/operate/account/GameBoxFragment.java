/*
 * A fragment with no view that only routes a login. When the SDK config exists and the provider
 * allows game-box login, onCreate starts the game-box OAuth with the action taken from the
 * arguments. Otherwise it rebuilds the shared web page config, shows a broken-state toast, reports
 * a failed OAuth result with code 5 to LoginManager and closes itself. The OAuth answer comes back
 * through onActivityResult, which hands it to the same GameBoxLogin instance that started it.
 */
package cn.m4399.operate.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ToastUtils;

public class GameBoxFragment extends OperateFragment {
    /**
     * One helper per fragment, used both to start the OAuth and to read its result.
     */
    private final GameBoxLogin oauthHelper = new GameBoxLogin();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        oauthHelper.onGameBoxResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view, so the fragment shows nothing on screen.
        return null;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OperateConfig config = OperateCenter.getInstance().getConfig();
        try {
            // A null config skips the OAuth branch and leads to the broken-state path below.
            if (config != null && getProvider().canLoginByGameBox()) {
                Bundle arg = getArguments();
                // Without arguments the fragment neither starts OAuth nor closes nor reports
                // anything.
                if (arg == null) {
                    Logger.info("GameBoxFragment onCreate getArguments is null");
                    return;
                }

                // Uses the default action when the key holds no string.
                oauthHelper.startGameBoxOauth(this, arg.getString(
                        "LoginRelayFragment.KEY_ACTION_OAUTH", "com.m4399.gamecenter.action.OAUTH"));
                return;
            }

            if (getContext() == null) {
                Logger.info("GameBoxFragment onCreate getContext is null");
                return;
            }

            // Set up the page config again, then report the broken state and close
            AppContextHolder.WebPageConfig pageConfig =
                    new AppContextHolder.WebPageConfig(getContext().getApplicationContext());
            pageConfig
                    .gameKey(config == null ? null : config.getGameKey())
                    .version(AccountManager.sdkVersion())
                    .appName(ResUtils.getString(ResUtils.stringId("m4399_ope_init_prompt_sdk_name")))
                    .versionCode(AccountManager.versionCode())
                    .buildType("release")
                    .moduleName("operate")
                    .theme(android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                    .enterAnim(ResUtils.animId("m4399_ope_support_slide_in_right"))
                    .exitAnim(ResUtils.animId("m4399_ope_support_slide_out_left"))
                    .popEnterAnim(ResUtils.animId("m4399_ope_support_slide_in_left"))
                    .popExitAnim(ResUtils.animId("m4399_ope_support_slide_out_right"))
                    .animationStyle(ResUtils.styleId("m4399.Anim.Slide"))
                    .compatNotch(config != null && config.compatNotch())
                    .enabled(true);
            AppContextHolder.init(pageConfig);

            ToastUtils.show(ResUtils.stringId("m4399_error_broken_state"));
            // Code 5 with success false tells the waiting login flow that the state is broken; the
            // message is the same string resource as the toast.
            LoginManager.getInstance().handleOauth(new AlResult<OauthModel>(
                    5, false, ResUtils.stringId("m4399_error_broken_state")));
            close();
        } catch (Exception e) {
            // Any exception is only printed, so one thrown before handleOauth leaves LoginManager
            // without a result.
            e.printStackTrace();
        }
    }
}
