/*
 * Turns a protocol string into an in-app action by testing prefixes in a fixed order; the first
 * match wins, and anything unmatched is opened as an H5 page in a full-screen fragment. Titles,
 * ids and orientation ride inside the string behind marker substrings and are cut out with indexOf
 * and replace before the remaining URL is passed on. Customer-service links go through
 * HtmlFullScreenFragment54's builder and game-box links through GameBoxRouter. routeWithCallback
 * adds one prefix that only reports back to the caller.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.net.Uri;

import cn.m4399.operate.GameBoxRouter;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.extension.person.BindIdCardFragment;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.DeviceInfo;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.TextChecks;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.HtmlFragment;

public class ProtocolViewer {

  public static void open(Activity activity, Object client, String protocol) {
    route(activity, client, protocol);
  }

  public static void route(final Activity activity, Object client, String protocol) {
    if (protocol.startsWith("copy:")) {
      // copy:abc123
      TextChecks.copy(protocol.replace("copy:", ""));
      ToastUtils.show(ResUtils.stringId("m4399_ope_auth_copy_success"));
    } else if (protocol.startsWith("jump-to-feedback")) {
      //jump-to-feedback
      //jump-to-feedback-fullscreen
      FeedbackFragment.open(activity, protocol.contains("fullscreen"));
    } else if (protocol.startsWith("jump-to-server:") || protocol.startsWith("jump-to-54-server:")) {
      //客服逻辑
      boolean upServer = protocol.startsWith("jump-to-server:");
      String title = ResUtils.getString(ResUtils.stringId("m4399_ope_index_customer_service_web_title"));
      String url = protocol.replace(upServer ? "jump-to-server:" : "jump-to-54-server:", "");

      // The title runs from the first &title= to the next &, e.g.
      // jump-to-server:page?a=1&title=Help&b=2 gives title Help and, for this prefix only, URL
      // page?a=1&b=2; the 54 prefix keeps the title inside its URL.
      if (protocol.contains("&title=")) {
        String params = protocol.substring(protocol.indexOf("&title=")).replace("&title=", "");
        title = params.indexOf("&") > 0 ? params.substring(0, params.indexOf("&")) : params;
        if (upServer) {
          url = url.replace("&title=" + title, "");
        }
      }
      boolean useKf = !upServer;

      // The 54 fragment is requested only for the 54 prefix on API 23 or later.
      useKf = useKf && DeviceInfo.sdkVersion >= 23;

      // ServiceBuilder.launch keeps this fragment choice only when the URL lacks the sdk_54kf
      // marker; with the marker it switches to CustomerServiceFragment54, unless the device is
      // below API 23 and an alternate link is present.
      HtmlFullScreenFragment54.newBuilder()
          .fragment(useKf ? CustomerServiceFragment54.class : CustomerServiceFragment.class)
          .title(title)
          .url(url)
          .launch(activity, OperateActivity.class);
    } else if (protocol.startsWith("jump-to-circle")) {
      new GameBoxRouter()
          .toCircle()//圈子
          .navigate(activity);
    } else if (protocol.startsWith("jump-to-strategy")) {
      new GameBoxRouter()//攻略
          .toStrategy()
          .navigate(activity);
    } else if (protocol.startsWith("jump-to-dynamic")) {
      new GameBoxRouter()//动态
          .toDynamic()
          .navigate(activity);
    } else if (protocol.startsWith("jump-to-gift")) {
      new GameBoxRouter()//礼包
          .toGift(AccountManager.getInstance().getConfig().gameBox.giftId)
          .navigate(activity);
    } else if (protocol.startsWith("jump-to-website")) {
      new GameBoxRouter()//游戏官网
          .toWebsite()
          .navigate(activity);
    } else if (protocol.startsWith("jump-to-post-detail:")) {
      //浏览帖子
      String detail = protocol.replace("jump-to-post-detail:", "");
      // A non-numeric post id makes Integer.parseInt throw out of route, unlike the tool branch
      // below, which catches its errors.
      new GameBoxRouter()
          .toPostDetail(Integer.parseInt(detail), AccountManager.getInstance().getConfig().gameBox.circleId, "extra_a_label_click")
          .navigate(activity);
    } else if (protocol.startsWith("jump-to-post-coupon:")) {
      //优惠劵--协议解析
      String coupon = protocol.replace("jump-to-post-coupon:", "");
      new GameBoxRouter()
          .toCoupon(coupon)
          .navigate(activity);
    } else if (protocol.startsWith("jump-to-game-box-activies:")) {
      //活动--协议解析
      String action = protocol.replace("jump-to-game-box-activies:", "");
      Uri uri = Uri.parse(action);
      // The id is the last path segment without .html, e.g. an action ending in act/123.html gives
      // 123.
      int id = Integer.parseInt(uri.getLastPathSegment().replace(".html", ""));
      new GameBoxRouter()
          .toActivity(id, action)
          .navigate(activity);
    } else if (protocol.startsWith("jump-to-game-box-tool:")) {
      try {
        String action = protocol.replace("jump-to-game-box-tool:", "");
        String url;
        String id;
        String title = null;
        // For example, jump-to-game-box-tool:page&game-box-tool-id=7&game-box-tool-title=Calc
        // gives url page, id 7 and title Calc; without the id marker the id is -1 and the URL ends
        // at the title marker.
        if (protocol.contains("&game-box-tool-id=")) {
          url = action.substring(0, action.indexOf("&game-box-tool-id="));
          id = action.substring(action.indexOf("&game-box-tool-id=") + "&game-box-tool-id=".length());
          if (id.contains("&")) {
            id = id.substring(0, id.indexOf("&"));
          }
        } else {
          if (protocol.contains("&game-box-tool-title=")) {
            url = action.substring(0, action.indexOf("&game-box-tool-title="));
          } else {
            url = action;
          }
          id = "-1";
        }
        if (protocol.contains("&game-box-tool-title=")) {
          // The title is everything after its marker, so the marker must come last in the string.
          title = action.substring(action.indexOf("&game-box-tool-title=") + "&game-box-tool-title=".length());
        }

        new GameBoxRouter()
            .title(title)
            .url(url)//工具链接
            .toTool(Integer.parseInt(id), title, url)
            .navigate(activity);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (protocol.startsWith("jump-to-auth-H5:")){
      //收集身份证参数
      int bindIdCardFragmentOrientation = -1;
      String title = null;
      String waitingUrl = protocol.replace("jump-to-auth-H5:", "");
      // Orientation codes passed to BindIdCardFragment: 0 for landscape, 1 for portrait, and -1
      // when neither marker is present.
      if(waitingUrl.contains("&bindIdCardFragmentOrientation=landscape")){
        waitingUrl = waitingUrl.replace("&bindIdCardFragmentOrientation=landscape","");
        bindIdCardFragmentOrientation = 0;
      }else if(waitingUrl.contains("&bindIdCardFragmentOrientation=portrait")){
        waitingUrl = waitingUrl.replace("&bindIdCardFragmentOrientation=portrait","");
        bindIdCardFragmentOrientation = 1;
      }
      // The title is the whole tail after its marker; both the marker and the title text are then
      // removed from the URL.
      if(waitingUrl.contains("&jump-to-auth-H5-title=")){
        String params = waitingUrl.substring(waitingUrl.indexOf("&jump-to-auth-H5-title="));
        title = params.replace("&jump-to-auth-H5-title=","");
        waitingUrl = waitingUrl.replace("&jump-to-auth-H5-title=","").replace(title,"");
      }
      // The result callback ignores the outcome, so nothing here reacts to the binding result.
      BindIdCardFragment.launch(
          activity,
          true,
          bindIdCardFragmentOrientation,
          title,
          waitingUrl,
          new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {

            }
          });
    } else {
      //H5页面逻辑
      String title = null;
      // As with the tool title, everything after &android-custom-title= is the title; a title sets
      // navigation 0 and is stripped from the URL, while no title gives navigation 1.
      if (protocol.contains("&android-custom-title=")) {
        String params = protocol.substring(protocol.indexOf("&android-custom-title="));
        title = params.replace("&android-custom-title=", "");
      }
      HtmlFragment.builder()
          .fragment(HtmlFullScreenFragment.class)
          .navigation(title == null ? 1 : 0)
          .title(title)
          .url(title != null ? protocol.replace("&android-custom-title=" + title, "") : protocol)
          .launch(activity, OperateActivity.class);
    }
  }

  public static void routeWithCallback(final Activity activity, ServiceSource client, final String protocol, final ResultCallback<Void> callback) {
    // customonclick: opens nothing and only reports OK; every other protocol is routed without the
    // callback ever being called.
    if (protocol.startsWith("customonclick:")) {
      callback.onResult(new AlResult<Void>(AlResult.OK));
      return;
    }

    // Other protocol
    route(activity, client, protocol);
  }
}
