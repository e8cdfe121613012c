package com.torvarix;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.core.res.Styleables;

/**
 * CoordinatorLayout whose configured child (attribute index 0) counts as containing every touch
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
      TypedArray array = paramContext.obtainStyledAttributes(paramAttributeSet, Styleables.MainChildCoordinatorLayout);
      // A missing attribute gives 0, which no valid view id equals, so every child then uses the
      // normal bounds check.
      childViewId = array.getResourceId(0, 0);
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
    Rect localRect = CoordinatorLayout.acquireTempRect();
    a(paramView, localRect);
    try
    {
      boolean bool = localRect.contains(paramInt1, paramInt2);
      return bool;
    }
    finally
    {
      // The pooled rect is cleared and released in finally so it goes back to the pool even if the
      // bounds check throws.
      localRect.setEmpty();
      CoordinatorLayout.sRectPool.release(localRect);
    }
  }
}
