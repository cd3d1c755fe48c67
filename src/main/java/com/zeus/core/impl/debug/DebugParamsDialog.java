/*
 * Shows a full-screen debug dialog that lists SDK, app, device and login values in a ListView.
 * onCreate inflates a layout found by resource name, makes the window fill the screen, wires the
 * close icon and attaches an empty DebugParamsAdapter. The rows are built inside an OnShowListener
 * and handed to the adapter through setParams. Because of this, the values are read again every
 * time the dialog is shown rather than once when it is created.
 */
package com.zeus.core.impl.debug;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.account.LoginHelper;
import com.zeus.core.impl.account.UserSession;
import com.zeus.core.impl.login.LoginType;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DebugParamsDialog extends BaseDialog {

    private DebugParamsAdapter adapter;

    public DebugParamsDialog(Context context) {
        // The theme is found by name in the host app's package, not through the R class.
        // getIdentifier returns 0 when no style with that name exists, so the theme must be
        // present in the app's resources.
        super(context, context.getResources().getIdentifier("ZeusFullscreenTransparentTheme", "style", context.getPackageName()), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated with no parent and then passed to setContentView. Its size is set
        // by the window layout call below, not by the layout file.
        ViewGroup root = (ViewGroup) LayoutInflater.from(mContext).
                inflate(mContext.getResources().getIdentifier("zeus_dialog_debug_tool_params", "layout", mContext.getPackageName()),
                        null, false);
        setContentView(root);
        Window window = getWindow();
        // setLayout runs after setContentView and after the decor padding is cleared. Together
        // these let the content reach every edge of the screen. A null window skips this step and
        // keeps the theme's default size.
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }

        ImageView close = root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_debug_tool_params_close", "id", mContext.getPackageName()));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListView list = root.findViewById(mContext.getResources().getIdentifier("zeus_dialog_debug_tool_params_list", "id", mContext.getPackageName()));
        // The adapter starts with no rows. Rows only appear once the OnShowListener calls
        // setParams.
        adapter = new DebugParamsAdapter(mContext);
        list.setAdapter(adapter);

        // Values are collected on each show, so reopening the same instance picks up the current
        // login state and user IDs. The third DebugParam argument is true for some rows and false
        // for others, exactly as written here.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                List<DebugParam> params = new ArrayList<>();
                params.add(new DebugParam("游戏名称", ZeusSDK.getInstance().getGameName(), false));
                params.add(new DebugParam("游戏包名", mContext.getPackageName(), true));
                params.add(new DebugParam("游戏AppKey", ZeusSDK.getInstance().getAppKey(), true));
                params.add(new DebugParam("渠道", ZeusSDK.getInstance().getChannelName(), false));
                params.add(new DebugParam("游戏版本名", AppUtils.getAppVersionName(mContext), false));
                params.add(new DebugParam("游戏版本号", String.valueOf(AppUtils.getAppVersionCode(mContext)), false));
                params.add(new DebugParam("应用签名MD5", AppUtils.getSign(mContext), false));
                params.add(new DebugParam("SDK版本", ZeusSDK.getInstance().getSdkVersionName(), false));
                params.add(new DebugParam("IMEI", ZeusSDK.getInstance().getIID(), true));
                params.add(new DebugParam("OAID", ZeusSDK.getInstance().getOID(), true));
                params.add(new DebugParam("AndroidId", ZeusSDK.getInstance().getAID(), true));
                LoginType loginType = LoginHelper.getLoginType(mContext);
                // A label is shown only when the user is logged in and the stored type is
                // non-null. For example, isLogin() true with LoginType.AUTO gives "游客登录", and any
                // other enum value gives "未知". Being logged out, or having a null type, gives
                // "未登录".
                params.add(new DebugParam("当前登录类型", UserSession.isLogin() && loginType != null ? (loginType == LoginType.PHONE ? "手机号登陆" : (loginType == LoginType.THIRD ? "渠道账号登录" : (loginType == LoginType.AUTO ? "游客登录" : "未知"))) : "未登录", false));
                params.add(new DebugParam("ZeusUserId", String.valueOf(UserSession.getZeusUserId()), true));
                params.add(new DebugParam("CpUserId", String.valueOf(UserSession.getCpUserId()), true));
                // Each show passes in a newly built list, so the adapter's rows are replaced
                // rather than added to.
                adapter.setParams(params);
            }
        });
    }
}
