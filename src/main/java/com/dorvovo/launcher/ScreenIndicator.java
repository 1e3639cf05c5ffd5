/*
 * Draws a centered row of page dots, one per page, showing the dot at currentIndex as selected and
 * the first dot with its own drawables, and turns a tap into a page index for
 * Launcher.scrollWorkspace. setPageCount and setLevel only store state without invalidating.
 * onDraw recomputes startX on each pass and onTouchEvent reads it, so taps map to dots only after
 * a draw.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

class ScreenIndicator extends View
{

  private int pageCount = 0;

  private int currentIndex = 0;

  private float startX = 0;

  private float startY = 0;

  private Launcher launcher;

/**
 * Static, so shared by every instance; each init overwrites all three from resources.
 */
private static float dotWidth;

private static float dotHeight;

private static float dotSpacing;

  private Drawable selectedDot = null;

  private Drawable dot = null;

  private Drawable selectedFirstDot = null;

  private Drawable firstDot = null;

  private DrawFilter drawFilter;
  
  public ScreenIndicator(Context context)
  {
    this(context, null, 0);
  }

  public ScreenIndicator(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public ScreenIndicator(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    // Turns on antialiasing, bitmap filtering and dithering for the drawables drawn in onDraw.
    drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    init(context);
  }

  private void init(Context context)
  {
    Resources r = context.getResources();
    selectedDot = r.getDrawable(R.drawable.page_indicator_mark);
    dot = r.getDrawable(R.drawable.page_indicator);
    selectedFirstDot = r.getDrawable(R.drawable.page_indicator_mark_first);
    firstDot = r.getDrawable(R.drawable.page_indicator_first);
    dotWidth = r.getDimension(R.dimen.indicator_dot_width);
    dotHeight = r.getDimension(R.dimen.indicator_dot_height);
    dotSpacing = r.getDimension(R.dimen.indicator_dot_spacing);
  }

  public void setLauncher(Launcher launcher)
  {
    this.launcher = launcher;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
	canvas.setDrawFilter(drawFilter);
	
    final int dotCount = pageCount;
    // Row width is the dots plus the gaps between them, centered in the view: 5 dots of 20 px with
    // 10 px gaps give 140, so a 480 px view gets startX 170.
    startX = ((dotWidth + dotSpacing) * dotCount - dotSpacing);
    startX = ( getWidth() - startX) / 2;
    startY = (getHeight() - dotHeight) / 2;

    // Nothing is drawn when the row doesn't fit and startX is 0 or less.
    if (pageCount < 0 || startX <= 0 ) {
      return;
    }

    int x, y;
    for (int i = 0; i < dotCount; i++)
    {
      Drawable d = null;
      int offset = 0;
      if (i == currentIndex)
      {
        if (i == 0)
        {
          // The first dot's bounds grow 2 px in width and height.
          offset = 2;
          d = selectedFirstDot;
        } else
        {
          d = selectedDot;
        }
      } else
      {
        if (i == 0)
        {
          offset = 2;
          d = firstDot;
        } else
        {
          d = dot;
        }
      }

      if (d != null)
      {
        x = (int) (startX + (dotWidth + dotSpacing) * i);
        y = (int) startY;
        d.setBounds(x, y, (int) (x + dotWidth + offset), (int) (offset + (startY + dotHeight)));

        d.draw(canvas);
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    float x, w;
    int index;

    switch (event.getAction() & MotionEvent.ACTION_MASK)
    {
    case MotionEvent.ACTION_DOWN:
      x = event.getX();
      w = (dotWidth + dotSpacing) * pageCount - dotSpacing;
      // Shifts x so that 0 lies one gap left of the first dot. With startX 170, a tap at 245 gives
      // 85, and (85 - 5) / 30 = 2, the third dot; taps beyond either end step one page.
      x = x - startX + dotSpacing;
      if (x < 0)
      {
        index = currentIndex - 1;
      } else if (x > w + dotSpacing)
      {
        index = currentIndex + 1;
      } else
      {
        if (x < dotSpacing / 2)
        {
          index = 0;
        } else if (x > w + dotSpacing / 2)
        {
          index = pageCount;
        } else
        {
          index = (int) ((x - dotSpacing / 2) / (dotWidth + dotSpacing));
        }
      }
      // Clamped to 0 to pageCount inclusive; setLauncher must have run before any tap.
      if (index < 0)
      {
        index = 0;
      } else if (index > pageCount)
      {
        index = pageCount;
      }
      launcher.scrollWorkspace(index);
      return true;

    default:
      break;

    }
    return false;
  }

  public void setPageCount(int count)
  {
    // Negative counts are ignored and the old count stays.
    if (count >= 0)
    {
      this.pageCount = count;
    }
  }

  public void setLevel(int level)
  {
    level = Math.min(pageCount, Math.max(0, level));
    currentIndex = level;
  }
}
