/*
 * A non-cancelable dialog shown for network failures that offers two ways out. One button opens
 * the system Wi-Fi settings, and the other opens a help page in a browser. The constructor fixes
 * the width, layout and title on the given builder before passing it up, and initViews wires the
 * two buttons by view id.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.DeviceInfo;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

public class NetworkErrorDialog extends ActionDialog {

  /**
   * Two guide pages; the permission button picks the second when DeviceInfo.isMiui() is true.
   */
  private static final String COMMON_GUIDE_URL = "https://www.4399.cn/help/abox_guide_common.html";
  private static final String MIUI_GUIDE_URL = "https://www.4399.cn/help/abox_guide_miui.html";

  public NetworkErrorDialog(Activity context, AbsDialog.DialogBuilder builder) {
    super(context, builder.width(ResUtils.dimenId("m4399_ope_dialog_width_304"))
        .layout(ResUtils.layoutId("m4399_ope_network_error_dialog"))
        .cancelable(false)
        .title(ResUtils.stringId("m4399_ope_network_error_dialog_title")));
  }

  @Override
  protected void initViews() {
    bindClick(ResUtils.viewId("m4399_id_btn_check_network"), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Context context = getContext();
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Checks for a handler first, so a device without a Wi-Fi settings screen gets a log line
        // instead of an ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
          context.startActivity(intent);
        } else {
          Logger.w("can not open wifi settings");
        }
      }
    });

    bindClick(ResUtils.viewId("m4399_id_btn_enable_permission"), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Adds from=sdk and the name from AccountNavigator to the chosen page's query string,
        // percent-encoded by Uri.Builder.
        Uri uri = Uri.parse(DeviceInfo.isMiui() ? MIUI_GUIDE_URL : COMMON_GUIDE_URL)
            .buildUpon()
            .appendQueryParameter("from", "sdk")
            .appendQueryParameter("name", AccountNavigator.getName())
            .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // Here the missing-handler case is caught rather than checked in advance; in both buttons
        // a failure only logs a warning.
        try {
          getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
          Logger.w("can not open webpage");
        }
      }
    });
  }
}
