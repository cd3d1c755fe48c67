/*
 * Builds and posts a status notification for one recharge order: status 0 selects the success
 * texts and any other status selects the failure texts. showNotification needs a valid activity
 * from the account manager. buildNotification uses a compat builder below API 26 and a
 * channel-based builder from API 26 on, and both number notifications from one static counter.
 * Titles, tickers and content come from string resources, formatted with the game name or the
 * commodity.
 */
package cn.m4399.operate.recharge.order.history;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;

class OrderNotifier {
    static void showNotification(OrderRecord order) {
        Activity an = AccountManager.getInstance().getActivity();
        if (ActivityChecker.isValid(an)) {
            Notification notification = new OrderNotifier().buildNotification(an, order);
            if (notification != null) {
                try {
                    NotificationManager nm = (NotificationManager)
                            an.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        // notification.number holds the incremented counter, so each post gets a
                        // new id and does not replace earlier notifications.
                        nm.notify(notification.number, notification);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Without a valid activity nothing is built or posted, and only a warning is logged.
            Logger.warn("Notify delivering goods failed: Activity not valid");
        }
    }

    /**
     * Shared by all instances and incremented before use, so the first notification is numbered 1.
     */
    private static int notificationId = 0;

    private String getTicker(boolean success) {
        return ResUtils.format(success ? ResUtils.stringId("m4399_ope_pay_ntf_ticker_text_success")
                        : ResUtils.stringId("m4399_ope_pay_ntf_ticker_text_failed"),
                new Object[]{
                        AccountManager.getInstance().getConfig().client.gameName});
    }


    Notification buildNotification(Context context, OrderRecord order) {
        boolean success = order.status == 0;
        if (Build.VERSION.SDK_INT < 26) {
            // Path below API 26: sets a ticker, the app icon as the large icon, the default sound,
            // vibration and lights, and auto-cancel on tap.
            return new NotificationCompat.Builder(context)
                    .setTicker(getTicker(success))
                    .setSmallIcon(ResUtils.drawableId("m4399_ope_pay_small_ftnn_logo"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            getAppIcon(context)))
                    .setContentTitle(getTitle(success))
                    .setContentText(getContent(order.commodity, success))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setNumber(++notificationId).build();
        } else {
            NotificationManager nm = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            String packageName = context.getPackageName();
            // The channel id is the package name and its visible name is the current ticker text;
            // creating it again with the same id does not add a second channel.
            NotificationChannel channel = new NotificationChannel(packageName, getTicker(success),
                    NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
            return new Notification.Builder(context, packageName)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setSmallIcon(ResUtils.drawableId("m4399_ope_pay_small_ftnn_logo"))
                    .setContentTitle(getTitle(success))
                    .setContentText(getContent(order.commodity, success))
                    .setWhen(System.currentTimeMillis())
                    .setNumber(++notificationId).build();
        }
    }

    private int getAppIcon(Context context) {
        // Stays 0 if the package cannot be found.
        int appIcon = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            String pkgName = context.getPackageName();
            ApplicationInfo info = packageManager.getApplicationInfo(pkgName, 0);
            appIcon = info.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appIcon;
    }


    private String getTitle(boolean success) {
        return ResUtils.string(success ?
                ResUtils.stringId("m4399_ope_pay_ntf_content_title_success") :
                ResUtils.stringId("m4399_ope_pay_ntf_content_title_failed"));
    }


    private String getContent(String bunches, boolean success) {
        return ResUtils.format(success ?
                        ResUtils.stringId("m4399_ope_pay_ntf_content_success_text") :
                        ResUtils.stringId("m4399_ope_pay_ntf_content_failed_text"),
                new Object[]{
                        bunches.replace("+", ResUtils.string(ResUtils.stringId("m4399_ope_pay_ntf_content_and")))
                });
    }
}
