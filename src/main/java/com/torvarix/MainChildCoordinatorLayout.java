package com.torvarix;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;


/**
 * CoordinatorLayout whose configured child (attribute mainChildId) counts as containing every touch
 * point.
 */
public class MainChildCoordinatorLayout
  extends CoordinatorLayout
{
  public int childViewId;
  
  public MainChildCoordinatorLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    if (attrs != null)
    {
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MainChildCoordinatorLayout);
      // A missing attribute gives 0, which no valid view id equals, so every child then uses the
      // normal bounds check.
      childViewId = array.getResourceId(R.styleable.MainChildCoordinatorLayout_mainChildId, 0);
      array.recycle();
    }
  }
  
  @Override
  public boolean isPointInChildBounds(View child, int x, int y)
  {
    // the configured child counts as hit wherever the point is
    if ((child != null) && (child.getId() == childViewId)) {
      return true;
    }
    return super.isPointInChildBounds(child, x, y);
  }
}
