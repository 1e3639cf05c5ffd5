/*
 * Launcher icon label that draws its own background and icon effects instead of using the standard
 * pressed background. draw paints, in order: the saved background; either a mirrored, faded
 * reflection of the top icon or a dot drawable above the centre; the text twice with different
 * shadows; and, when pressed, a darkened copy of the icon. The reflection and pressed bitmaps are
 * built lazily on the first draw that needs them and are then cached. setShowReflection discards
 * the cached reflection, and setPressed triggers a redraw. The manual background is kept in step
 * through drawableStateChanged, attach and detach, and verifyDrawable.
 */
package com.dorvovo.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

public class BubbleTextView extends TextView {
	
	private final RectF bounds = new RectF();
	/**
	 * Cached reflection, built by createReflection and recycled by setShowReflection.
	 */
	private Bitmap reflection;
	private boolean showReflection = false;
	private boolean pressed = false;

	private Paint mPaint;
	/**
	 * Background taken from the view in init and drawn by hand in draw, because the view's own
	 * background is cleared.
	 */
	private Drawable mBackground;
	/**
	 * Set by setFrame, so that draw resizes the background once per frame change.
	 */
	private boolean boundsChanged;

	private float radiusSmall;
	private float radiusLarge;

	private float radiusTiny;

	/**
	 * Static, so a single instance is shared by every BubbleTextView.
	 */
	private static Drawable dotDrawable;

	/**
	 * Darkened icon copy made on the first pressed draw and reused from then on.
	 */
	private Bitmap pressedBitmap = null;
	private Drawable iconDrawable = null;
	/**
	 * Computed on the first draw and kept for every later draw.
	 */
	private Rect drawingRect = null;
	private int reflectionGap = 0;
	private int textOffsetX = 0;
	private DrawFilter drawFilter;

	public BubbleTextView(Context context) {
		this(context, null);
	}

	public BubbleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Adds anti-aliasing and bitmap filtering to every canvas operation in draw, and clears no
		// flags.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		init(context);
	}

	/**
	 * Needs the top compound drawable to be a BitmapDrawable and the context to be an Activity. It
	 * flips the lower half of the icon and fades it with a gradient mask.
	 */
	private Bitmap createReflection() {
		if (reflection != null) {
			return reflection;
		}
		BitmapDrawable icon = (BitmapDrawable) getCompoundDrawables()[1];

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        Bitmap iconBitmap = null;
        // On displays exactly 800 or 854 pixels tall the icon is first scaled to 90 by 90;
        // otherwise an unscaled copy is used.
        if(dm.heightPixels == 800 || dm.heightPixels == 854){
        iconBitmap = Bitmap.createScaledBitmap(icon.getBitmap(), 90, 90, false);
        } else {
        iconBitmap = Bitmap.createBitmap(icon.getBitmap());
        }
        int width = iconBitmap.getWidth();
        int height = iconBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(1.0F, -1F);
        // Takes rows height/2 through height and flips them. For example, a 90x90 icon gives a
        // 90x45 bitmap whose first row is the icon's last row.
        reflection = Bitmap.createBitmap(iconBitmap, 0, height / 2, width, height / 2, matrix, false);
        Canvas canvas = new Canvas(reflection);
        Paint paint = new Paint();
        // Alpha falls from 0x66 at the top to 0x44 at height/3 and stays at 0x44 below because of
        // CLAMP. DST_IN keeps the reflection's pixels scaled by that alpha.
        paint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, height / 3, 0x66FFFFFF, 0x44FFFFFF,
        Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0.0F, 0.0F, width, height / 2, paint);
		return reflection;
	}

	/**
	 * Must run before the first draw, because draw uses the paint, the dot and the two offsets
	 * loaded here.
	 */
	private void init(Context context) {
		setFocusable(true);
		mBackground = getBackground();

		// 我们把launcher的state_pressed状态移动自己处理
		setBackgroundDrawable(null);

		// 初始化画笔
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// 初始化这些需要的尺寸
		final float scale = getContext().getResources().getDisplayMetrics().density;

		radiusSmall = 4 * scale;
		radiusLarge = 8 * scale;

		radiusTiny = 3 * scale;
		if (dotDrawable == null) {
			dotDrawable = getContext().getResources().getDrawable(
					R.drawable.new_content_bubble);
		}
		Resources r = context.getResources();
		reflectionGap = r.getDimensionPixelSize(R.dimen.reflection_gap);
		textOffsetX = r.getDimensionPixelSize(R.dimen.text_offset_x);
	}

	/**
	 * Background, icon effects and text are drawn in a fixed order, so later layers cover earlier
	 * ones.
	 */
	@Override
	public void draw(Canvas canvas) {
		Drawable background = mBackground;
		canvas.setDrawFilter(drawFilter);
		if (background != null) {
			final int scrollX = mScrollX;
			final int scrollY = mScrollY;

			// Bounds are refreshed only after setFrame has seen a change.
			if (boundsChanged) {
				background.setBounds(0, 0, mRight - mLeft, mBottom - mTop);
				boundsChanged = false;
			}

			if ((scrollX | scrollY) == 0) {
				background.draw(canvas);
			} else {
				canvas.translate(scrollX, scrollY);
				background.draw(canvas);
				canvas.translate(-scrollX, -scrollY);
			}
		}
		if (drawingRect == null) {
			drawingRect = new Rect();
			getDrawingRect(drawingRect);
		}
		if (showReflection) {
			Bitmap bitmap = createReflection();
			int x = drawingRect.left + getPaddingLeft() + getCompoundDrawablePadding() + textOffsetX;
			// Places the reflection just under the icon, raised by reflectionGap. For example, top
			// 0, compound padding 80 and gap 10 give y 70.
			int y = drawingRect.top + getCompoundPaddingTop() - reflectionGap;
			DisplayMetrics dm = new DisplayMetrics();
	        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
				if(dm.heightPixels == 800 || dm.heightPixels == 854){
	        x +=  9;// extra offset on 800/854-pixel-high screens
        }
			canvas.drawBitmap(bitmap, x, y, mPaint);
		} else {
			// Centres the dot horizontally, with its top a line height plus 4 px above the
			// vertical middle. For example, a 100x120 rect, a 20x20 dot and a line height of 16
			// give bounds 40,40,60,60.
			final Drawable dot = dotDrawable;
			final Rect drawingRect = this.drawingRect;
			final int width = dot.getMinimumWidth();
			final int height = dot.getMinimumHeight();
			final int drawableLeft = drawingRect.left
					+ (drawingRect.right - drawingRect.left - width) / 2;
			final int drawableRight = drawableLeft + width;
			final int drawableTop = drawingRect.top
					+ (drawingRect.bottom - drawingRect.top) / 2
					- getLineHeight() - 4;
			dot.setBounds(drawableLeft, drawableTop, drawableRight,
					drawableTop + height);
			dot.draw(canvas);
		}

		// The second pass is clipped to exclude the area above the extended top padding, where the
		// top icon sits. Only the lower part, including the text, gets the second, tighter shadow.
		try {
				getPaint().setShadowLayer(4.0F, 0.0F, 2.0F, 0xDD000000);
			super.draw(canvas);
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			canvas.clipRect(mScrollX, mScrollY + getExtendedPaddingTop(),
					mScrollX + getWidth(),
					mScrollY + getHeight(), Region.Op.INTERSECT);
			getPaint().setShadowLayer(1.75F, 0.0F, 0.0F, 0xCC000000);
			super.draw(canvas);
			canvas.restore();
		} catch (Exception e) {
			Log.e("BubbleTextView",
					"java.lang.RuntimeException: Canvas: trying to use a recycled bitmap android.graphics.Bitmap@405a6bf0");
		}

		// Renders the top icon at its minimum size. SRC_IN then turns every painted pixel into
		// 0x55000000 scaled by the icon's alpha, giving a dark mask of its shape.
		if (pressed) {
			if (pressedBitmap == null) {
				Drawable icon = iconDrawable;
				if (icon == null) {
					icon = getCompoundDrawables()[1];
					iconDrawable = icon;
				}
				// The drawable's bounds are saved and restored so that rendering into the bitmap
				// does not move where super.draw paints it.
				Rect oldBounds = icon.copyBounds();
				final int width = icon.getMinimumWidth();
				final int height = icon.getMinimumHeight();
				Bitmap bitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				icon.setBounds(0, 0, width, height);
				icon.draw(c);
				// restore bounds
				icon.setBounds(oldBounds);
				Paint alphaPaint = new Paint();
				alphaPaint.setColor(0x55000000);
				alphaPaint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.SRC_IN));
				c.drawPaint(alphaPaint);
				pressedBitmap = bitmap;
			}
			int x = drawingRect.left + getPaddingLeft() + getCompoundDrawablePadding() + textOffsetX;
			int y = drawingRect.top + getPaddingTop() + getCompoundDrawablePadding();
			DisplayMetrics dm = new DisplayMetrics();
	        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
				if(dm.heightPixels == 800 || dm.heightPixels == 854){
	        x +=  11;// extra offset on 800/854-pixel-high screens
        }
			canvas.drawBitmap(pressedBitmap, x, y, mPaint);
		}
	}

	@Override
	protected void drawableStateChanged() {
		// The background is no longer the view's own, so its state must be pushed here by hand.
		Drawable d = mBackground;
		if (d != null && d.isStateful()) {
			d.setState(getDrawableState());
		}
		super.drawableStateChanged();
	}

	/**
	 * Does not invalidate; the next redraw rebuilds the reflection.
	 */
	public void setShowReflection(boolean b) {
		showReflection = b;
		if (reflection != null) {
			reflection.recycle();
			reflection = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Assumes a background was set, because mBackground is used without a null check.
		mBackground.setCallback(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mBackground.setCallback(null);
	}

	@Override
	protected boolean setFrame(int left, int top, int right, int bottom) {
		// A change to any edge flags the background for resizing in the next draw.
		if (mLeft != left || mRight != right || mTop != top || mBottom != bottom) {
			boundsChanged = true;
		}
		return super.setFrame(left, top, right, bottom);
	}

	/**
	 * super is not called, so pressing shows through the overlay in draw rather than through the
	 * drawable state.
	 */
	@Override
	public void setPressed(boolean b) {
		pressed = b;
		invalidate();
	}

	/**
	 * Accepting the manual background lets its invalidations and animations reach this view.
	 */
	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == mBackground || super.verifyDrawable(who);
	}
}
