/*
 * Maps a numeric payment result code to a display style and carries the text shown on a recharge
 * status screen. The style is a subject string, icon drawable, color and history-status string.
 * The constructor and applyCode choose the style the same way: code 41 takes SUCCESS_STYLE, codes
 * 0 to 4 take the STATUS_STYLES row with the same index, and any other code takes row 3. Details
 * and tip are filled afterwards through chained setters. buildInquiryUrl supplies a link for
 * checking the order, preferring an explicitly set URL over one built from the current order.
 */
package cn.m4399.operate.recharge.status;

import android.text.TextUtils;

import cn.m4399.operate.provider.RequestSigner;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.ResUtils;

import java.util.Locale;

public class PayStatus extends RechargeStatus {
  /**
   * Holds the same four resources as row 0 of STATUS_STYLES, kept apart because code 41 lies
   * outside the table's index range.
   */
  private static final int[] SUCCESS_STYLE = new int[] {
      ResUtils.stringId("m4399_ope_pay_status_success_subject"),
      ResUtils.drawable("m4399_ope_pay_status_success"),
      ResUtils.colorId("m4399_color_primary"),
      ResUtils.stringId("m4399_ope_pay_history_status_success")
  };
  /**
   * Each row is ordered subject string id, icon drawable id, color id, history-status string id,
   * and the constructor and applyCode read them by position 0 to 3. All ids are resolved once,
   * when the class loads.
   */
  private static final int[][] STATUS_STYLES = new int[][] {
      {
          ResUtils.stringId("m4399_ope_pay_status_success_subject"),
          ResUtils.drawable("m4399_ope_pay_status_success"),
          ResUtils.colorId("m4399_color_primary"),
          ResUtils.stringId("m4399_ope_pay_history_status_success")
      },
      {
          ResUtils.stringId("m4399_ope_pay_status_cancelled_subject"),
          ResUtils.drawable("m4399_ope_pay_status_failed"),
          ResUtils.colorId("m4399_ope_pay_status_failed_color"),
          ResUtils.stringId("m4399_ope_pay_history_status_unfinished")
      },
      {
          ResUtils.stringId("m4399_ope_pay_status_processing_subject"),
          ResUtils.drawable("m4399_ope_pay_status_processing"),
          ResUtils.colorId("m4399_ope_pay_status_processing_color"),
          ResUtils.stringId("m4399_ope_pay_history_status_unfinished")
      },
      {
          ResUtils.stringId("m4399_ope_pay_status_failed_subject"),
          ResUtils.drawable("m4399_ope_pay_status_failed"),
          ResUtils.colorId("m4399_ope_pay_status_failed_color"),
          ResUtils.stringId("m4399_ope_pay_history_status_failed")
      },
      {
          ResUtils.stringId("m4399_ope_pay_status_timeout_subject"),
          ResUtils.drawable("m4399_ope_pay_status_failed"),
          ResUtils.colorId("m4399_ope_pay_status_failed_color"),
          ResUtils.stringId("m4399_ope_pay_history_status_unfinished")
      },
  };

  /**
   * Raw status code; it selects the style and is the only input to isSuccess.
   */
  public int code;
  public String subject;
  public String details;
  // Additional tip.
  public String tip;
  // The resource of status icon.
  public int icon;
  // The resource of status color.
  public int color;
  // Status when checking the history.
  public int historyStatus;

  // Url for inquiring the order, if set.
  private String inquiryUrl;

  public PayStatus(int code) {
    this.code = code;
    // Code 41 uses the success style; unknown codes fall back to the failed style.
    int[] set = SUCCESS_STYLE;
    if (code != 41) {
      // Example: code 2 picks row 2 (processing), while code -1, code 5 (equal to the table
      // length) or code 7 all pick row 3 (failed).
      int index = code <= -1 || code >= STATUS_STYLES.length ? 3 : code;
      set = STATUS_STYLES[index];
    }

    // Only the subject is turned into text here; icon, color and historyStatus stay resource ids
    // for the view to resolve.
    this.subject = ResUtils.getString(set[0]);
    this.icon = set[1];
    this.color = set[2];
    this.historyStatus = set[3];
  }

  /**
   * Restyles this instance in place using the same selection as the constructor; details, tip and
   * inquiryUrl keep whatever was set before.
   */
  public PayStatus applyCode(int code) {
    this.code = code;
    // Code 41 uses the success style; unknown codes fall back to the failed style.
    int[] set = SUCCESS_STYLE;
    if (code != 41) {
      int index = code <= -1 || code >= STATUS_STYLES.length ? 3 : code;
      set = STATUS_STYLES[index];
    }

    this.subject = ResUtils.getString(set[0]);
    this.icon = set[1];
    this.color = set[2];
    this.historyStatus = set[3];

    return this;
  }

  /**
   * Resolves the string resource at call time; setDetails stores the text as given.
   */
  public PayStatus setDetailsRes(int details) {
    this.details = ResUtils.getString(details);
    return this;
  }

  public PayStatus setDetails(String details) {
    this.details = details;
    return this;
  }

  public PayStatus setTipRes(int tip) {
    this.tip = ResUtils.getString(tip);
    return this;
  }

  public PayStatus setTip(String tip) {
    this.tip = tip;
    return this;
  }

  /**
   * Decided on the raw code alone: true only for 0 and 2, whichever style row was applied.
   */
  public boolean isSuccess() {
    return code == 0 || code == 2;
  }

  @Override
  public String buildInquiryUrl() {
    // A URL passed to setInquiryUrl takes precedence; otherwise the result has the form
    // ORDER_URL?ac=display&porder=<order id> for the current order. Locale.US keeps the formatting
    // independent of the device locale.
    if (!TextUtils.isEmpty(inquiryUrl)) return inquiryUrl;

    String order = RechargeManager.getInstance().getOrder().getOrderId();
    return String.format(Locale.US, "%s?ac=display&porder=%s", RequestSigner.ORDER_URL, order);
  }

  public void setInquiryUrl(String inquiryUrl) {
    this.inquiryUrl = inquiryUrl;
  }

  @Override
  public String toString() {
    return "PayStatus{" +
        "code=" + code +
        ", subject='" + subject + '\'' +
        ", details='" + details + '\'' +
        ", tip='" + tip + '\'' +
        ", icon=" + icon +
        ", color=" + color +
        ", inquiryUrl='" + inquiryUrl + '\'' +
        '}';
  }
}
