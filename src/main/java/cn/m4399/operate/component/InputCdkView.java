/*
 * An input field that, on long press, checks the clipboard for a code that CdkValidator accepts
 * and offers it in a floating tip drawn above the field. PasteTooltip adds its own view to the
 * WindowManager and positions it from the field's on-screen location. A global layout listener
 * keeps the tip in place. The tip is removed when it is tapped, which copies the code into the
 * field, or when a touch lands outside its bounds, and the showing flag keeps add and remove calls
 * paired.
 */
package cn.m4399.operate.component;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.CdkValidator;
import cn.m4399.operate.support.ResUtils;

public class InputCdkView extends EditText {

  public InputCdkView(Context context) {
    this(context, null);
  }

  public InputCdkView(Context context, AttributeSet attrs) {
    super(context, attrs);
    pasteTooltip = new PasteTooltip(context, this);
  }

  /**
   * Reads only the text of the first clip item; the result is null when there is no clipboard
   * service, no clip, no items, or no text in the item, and the caller passes it to
   * CdkValidator.isValid as-is.
   */
  private String getClipboardText() {
    // 获取剪切板管理器
    String str = null;
    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    if (cmb != null) {
      ClipData clipData = cmb.getPrimaryClip();
      if (clipData != null && clipData.getItemCount() > 0) {
        CharSequence text = clipData.getItemAt(0).getText();
        if (text != null) {
          str = text.toString();
        }
      }
    }
    return str;
  }

  /**
   * 如果剪切板有符合 CDK 格式的内容，显示粘贴提示
   * @return true, 剪切板符合 CDK 格式，否则，不符合 CDK 格式
   */
  public boolean pasteFromClipboard() {
    String text = getClipboardText();
    if (CdkValidator.isValid(text)) {
      pasteTooltip.show(text);
      return true;
    }
    return false;
  }

  @Override
  public boolean performLongClick() {
    // super is not called and true is returned whether or not a code was found, so the field's
    // default long-press handling never runs.
    pasteFromClipboard();
    return true;
  }

  private final PasteTooltip pasteTooltip;

  private static class PasteTooltip {

    private final Context context;
    private final EditText target;
    private final View tipView;
    private final WindowManager.LayoutParams layoutParams;
    private String pendingCode = "";
    private Rect anchorBounds = new Rect();
    private boolean showing = false;

    /**
     * Fires on layout passes of the tip's own view tree and recomputes the position, so the tip
     * follows the field if it moves.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        relayout();
      }
    };

    public PasteTooltip(Context context, final EditText target) {
      this.context = context;
      this.target = target;
      // Inflated once and reused for every show; only its text and window position change.
      tipView = View.inflate(context, ResUtils.layoutId("m4399_ea_activation_view_paste_cdk_tool_tip"), null);

      layoutParams = new WindowManager.LayoutParams();
      layoutParams.format = PixelFormat.TRANSLUCENT;
      // Top-start gravity makes layoutParams.x and y absolute offsets from the screen's top-left,
      // the same origin that getLocationOnScreen uses.
      layoutParams.gravity = Gravity.TOP | Gravity.START;
      layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

      tipView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // 点到提示框外，取消
          if (!anchorBounds.contains(Math.round(event.getRawX()), Math.round(event.getRawY()))) dismiss();
          // Returns false so the touch still reaches the tip's click listener.
          return false;
        }
      });

      tipView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 显示粘贴内容到输入框
          target.setText(pendingCode);
          // Places the cursor after the pasted code.
          target.setSelection(pendingCode.length());
          // 操作完成，取消
          dismiss();
        }
      });
    }

    // 设置提示中要粘贴的卡密码
    private void showCode(String code) {
      pendingCode = code;
      ((TextView) tipView.findViewById(ResUtils.viewId("m4399_ea_id_paste_cdk_text")))
          .setText(context.getString(ResUtils.stringId("m4399_ea_activation_paste_cdk")) + code);
    }

    private void measureTip() {
      // 测量 tipView 的目标尺寸
      int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      tipView.measure(spec, spec);
      int tipWidth = tipView.getMeasuredWidth();
      int tipHeight = tipView.getMeasuredHeight();

      // 输入框的屏幕坐标
      int[] anchor = new int[2];
      target.getLocationOnScreen(anchor);
      // Centres the tip horizontally on the field and puts its bottom edge on the field's top,
      // e.g. a field at (100, 500) with width 600 and a 200x80 tip gives bounds (300, 420, 500,
      // 500); a tip wider than the field starts left of it.
      int x = anchor[0] + (target.getWidth() - tipWidth) / 2;
      int y = anchor[1] - tipHeight;
      // A new Rect on each measure, so the touch listener always compares against the latest
      // position.
      anchorBounds = new Rect(x, y, x + tipWidth, y + tipHeight);
    }

    private void dismiss() {
      // Prevents removing a view that is not currently added.
      if (!showing) return;

      // 清理
      try {
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(tipView);
        tipView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
      } catch (Exception ignored) {
      }
      showing = false;
    }

    private void updateLayoutParams() {
      layoutParams.width = anchorBounds.width();
      layoutParams.height = anchorBounds.height();
      layoutParams.x = anchorBounds.left;
      layoutParams.y = anchorBounds.top;
    }

    public void show(String code) {
      //  确保之前的被移除
      dismiss();

      // The text must be set before addTipView because the measured size depends on it.
      showCode(code);
      addTipView();
    }

    // 将 tipView 添加到窗口
    private void addTipView() {
      // 测量 tipView 的目标尺寸
      measureTip();

      // 设置浮层位置
      updateLayoutParams();

      try {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(tipView, layoutParams);
        tipView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
      } catch (Exception ignored) {
      }
      showing = true;
    }

    // 重新测量并布局 layoutParams
    private void relayout() {
      // Skips all work unless the tip is in the window, so updateViewLayout is not called on a
      // removed view.
      if (!showing) return;
      measureTip();
      updateLayoutParams();
      try {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(tipView, layoutParams);
      } catch (Exception ignored) {
      }
    }
  }
}
