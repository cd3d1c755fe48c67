/*
 * Opens the customer-service page and decides, at launch time, which fragment shows it.
 * openService packs the title, navigation, orientation and a fallback link into the URL behind an
 * sdk_54kf marker. ServiceBuilder.launch parses that marker back out and picks
 * CustomerServiceFragment54 or the builder's own fragment class. The static customerVip and
 * orientation fields carry state between those calls and out to other code, so each launch
 * overwrites what the previous one left.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import cn.m4399.operate.EventTracker;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.support.DeviceInfo;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.HtmlFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HtmlFullScreenFragment54 extends HtmlFullScreenFragment {


  /**
   * These key strings are read and rewritten directly in the builder's arguments bundle, so launch
   * only sees the URL, navigation and title if they equal the keys HtmlFragment.Builder stores
   * under.
   */
  private static final String KEY_ENTRY_URL = "HtmlFragment.KEY_ENTRY_URL";
  private static final String KEY_ALTERNATE_LINK = "alternate_link";
  private static final String KEY_NAVIGATION = "HtmlFragment.KEY_NAVIGATION";
  public static final String SDK_54KF_TAG = "sdk_54kf";//54 SDK标识符
  /**
   * Set only by openService when it receives arguments; routes that launch through newBuilder
   * directly keep whatever value the last such call left.
   */
  private static boolean customerVip;
  public static String orientation;

  //打开客服页面
  public void openService(Activity act, String url, JSONObject argus) {
    // The resource title is the default only when argus is null; with argus present, optString
    // returns an empty string for a missing title.
    String title = ResUtils.getString(ResUtils.stringId("m4399_ope_index_customer_service_web_title"));
    int navigation = 0;
    if (argus != null) {
      title = argus.optString("title");
      navigation = argus.optInt("navigation");
      // Appends the marker as a bare query name, e.g. base "page" with orientation "landscape" and
      // alternate link "alt" gives "page?sdk_54kf&orientation=landscape&alternate_link=alt", which
      // parseUrlParams later splits back apart.
      url = url + "?" + SDK_54KF_TAG + "&orientation=" + argus.optString("orientation") + "&alternate_link=" + argus.optString("alternate_link");
      customerVip = argus.optBoolean("customer_vip");
    }
    newBuilder()
        .fragment(CustomerServiceFragment.class)
        .title(title)
        .navigation(navigation)
        .url(url)
        .launch(act, OperateActivity.class);
  }

  public void open(Activity act, String url, JSONObject argus) {
    openService(act, url, argus);
  }

  public static ServiceBuilder newBuilder() {
    return new ServiceBuilder();
  }

  public static ServiceBuilder builder() {
    return newBuilder();
  }

  public static ServiceBuilder create() {
    return newBuilder();
  }

  public static class ServiceBuilder extends HtmlFragment.Builder {

    /**
     * For "page?sdk_54kf&orientation=landscape&alternate_link=alt" the map gets url=page, sdk_54kf
     * as an empty value, orientation=landscape and alternate_link=alt; a query parameter itself
     * named url would overwrite the stripped base.
     */
    private Map<String, String> parseUrlParams(String url) {
      Map<String, String> map = new HashMap<>();
      map.put("url", url.split("\\?" + SDK_54KF_TAG)[0]);
      Uri uri = Uri.parse(url);
      for (String key : uri.getQueryParameterNames()) {
        map.put(key, uri.getQueryParameter(key));
      }
      return map;
    }

    @Override
    public void launch(Activity activity, Class<? extends AbsActivity> activityClass) {
      String url = arguments.getString(KEY_ENTRY_URL);
      // Cleared on every launch so that a launch which does not reach the customer-service branch
      // carries no orientation over from an earlier one.
      orientation = "";
      boolean useKf = !TextUtils.isEmpty(url) && url.contains(SDK_54KF_TAG);
      if (useKf) {
        Map<String, String> param = parseUrlParams(url);
        //6.0 以下的机器在有备用链接时跳转网页客服
        if (DeviceInfo.sdkVersion < 23 && !TextUtils.isEmpty(param.get(KEY_ALTERNATE_LINK))) {
          // Falls back to the ordinary fragment class with the alternate link as its entry URL;
          // navigation, title and orientation from the URL are not applied.
          useKf = false;
          url = param.get(KEY_ALTERNATE_LINK);
          arguments.putString(KEY_ENTRY_URL, url);
        } else {
          arguments.putString(KEY_ENTRY_URL, param.get("url"));
          // Only a whole, optionally negative integer is parsed, so a value like "1.5" or "abc"
          // leaves the navigation already in the arguments.
          if (!TextUtils.isEmpty(param.get("navigation")) && param.get("navigation").matches("-?\\d+")) {
            int navigation = Integer.parseInt(param.get("navigation"));
            arguments.putInt(KEY_NAVIGATION, navigation);
          }
          if (!TextUtils.isEmpty(param.get("title"))) {
            arguments.putString("AbsFragment.KEY_FRAGMENT_TITLE", param.get("title"));
          }
          orientation = param.get("orientation");
        }
      }
      // The tracked event code depends on the chosen fragment and, for the customer-service
      // fragment, on customerVip from the latest openService call.
      EventTracker.track(useKf ? (customerVip ? 61 : 100) : 98);
      AbsActivity.with(activity, activityClass).fragment(useKf ? CustomerServiceFragment54.class : fragmentClass).arguments(arguments).start();
    }
  }
}
