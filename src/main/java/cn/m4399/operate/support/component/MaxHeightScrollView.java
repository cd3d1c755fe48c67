/*
 * Caps a ScrollView's height by replacing the parent's height constraint with an AT_MOST spec of
 * maxHeight before normal measurement. The cap starts from a dimension resource and can be changed
 * later by resource id or by raw pixels.
 */
package cn.m4399.operate.support.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import cn.m4399.operate.support.ResUtils;

/**
 * 此 ScrollView 能够根据传入的最大高度进行重新布局，使 ScrollView 子 View 中的内容没超出最大高度约束值时，
 * 视图整体收缩，不显示滚动条，超出后，视图到达最大高度，再内容才进行滑动显示。
 */

public class MaxHeightScrollView extends ScrollView {

  private int maxHeight = getResources().getDimensionPixelOffset(
      ResUtils.dimenId("m4399_ope_notice_dialog_scroll_height"));

  public MaxHeightScrollView(Context context) {
    super(context);
  }

  public MaxHeightScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // A cap of zero or below leaves the parent's spec untouched.
    if (maxHeight > 0) {
      // Replaces rather than combines with the parent's spec, e.g. with a 300 px cap a 120 px
      // child measures 120, and an 800 px child measures 300 and scrolls, even if the parent
      // offered less than 300.
      heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  //修改最大高度
  public void setMaxHeight(int resId) {
    // Neither setter requests a layout, so a new cap applies at the next measure pass.
    this.maxHeight = getResources().getDimensionPixelOffset(resId);
  }

  public void setMaxHeightIntValue(int maxHeight) {
    this.maxHeight = maxHeight;
  }
}
