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
  
  public MainChildCoordinatorLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    if (paramAttributeSet != null)
    {
      TypedArray array = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.MainChildCoordinatorLayout);
      // A missing attribute gives 0, which no valid view id equals, so every child then uses the
      // normal bounds check.
      childViewId = array.getResourceId(R.styleable.MainChildCoordinatorLayout_mainChildId, 0);
      array.recycle();
    }
  }
  
  @Override
  public boolean isPointInChildBounds(View paramView, int paramInt1, int paramInt2)
  {
    // the configured child counts as hit wherever the point is
    if ((paramView != null) && (paramView.getId() == childViewId)) {
      return true;
    }
    return super.isPointInChildBounds(paramView, paramInt1, paramInt2);
  }
}
