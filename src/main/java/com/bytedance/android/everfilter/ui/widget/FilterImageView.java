/*
 * Draws a bitmap fitted and centered on a white background, with an optional overlay bitmap in the
 * same rectangle. alpha splits the opacity: the image is drawn at alpha and the overlay at 255
 * minus alpha. Setting an overlay drops alpha to 0, so only the overlay shows. A press animates
 * alpha up to 255 over 300 ms to reveal the base image, and a release animates it back to 0. The
 * animations write alpha through AnimateInListener and AnimateOutListener.
 */
package com.bytedance.android.everfilter.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class FilterImageView extends ImageView {
  private Paint imagePaint;
  private Paint backgroundPaint;
  private Bitmap image;
  private RectF imageRect;
  private Bitmap overlayImage;
  /**
   * Ranges from 0 to 255; package-private so the animation listeners can set it.
   */
  int alpha;

  private ValueAnimator animator;

  public FilterImageView(Context context) {
    this(context, null);
  }

  public FilterImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FilterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    alpha = 255;
    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint.setStyle(Paint.Style.FILL);
    backgroundPaint.setColor(Color.WHITE);
  }

  public final void setImage(Bitmap bitmap) {
    image = bitmap;
    int height, width;
    // Cross-multiplies to compare aspect ratios against the current view size, so this must be
    // called after layout. Example in a 300x300 view: a 200x100 bitmap fails the test and gets
    // height 150, width 300, y 75. A 100x200 bitmap passes and gets height 300, width 150, x 75.
    // With a zero-size view the rectangle is empty.
    if (bitmap.getWidth() * getHeight() < bitmap.getHeight() * getWidth()) {
      height = getHeight();
      width = (int) ((float) (bitmap.getWidth() * getHeight()) / bitmap.getHeight());
    } else {
      height = (int) ((float) (bitmap.getHeight() * getWidth()) / bitmap.getWidth());
      width = getWidth();
    }
    // The integer division happens before the result becomes a float, so the offsets are truncated
    // to whole pixels.
    float x = (getWidth() - width) / 2;
    float y = (getHeight() - height) / 2;
    imageRect = new RectF(x, y, x + width, y + height);
    // Resets alpha to 255 so a new image shows fully, even if an overlay is still set.
    alpha = 255;
    invalidate();
  }

  public final void setOverlayImage(Bitmap bitmap) {
    overlayImage = bitmap;
    // A null overlay leaves alpha unchanged, so the base image keeps its current opacity.
    if (bitmap != null) {
      alpha = 0;
    }
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Filled on every draw, so the bands left by the fitted image and any transparent pixels show
    // white.
    canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
    if (image != null) {
      imagePaint.setAlpha(alpha);
      canvas.drawBitmap(image, null, imageRect, imagePaint);
    }
    if (overlayImage != null) {
      imagePaint.setAlpha(255 - alpha);
      canvas.drawBitmap(overlayImage, null, imageRect, imagePaint);
    }
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        int from;
        // A running animation is cancelled and the new one starts from its current value, so a
        // quick press and release do not jump. For example, a release at 180 during a fade-in
        // animates from 180 down to 0.
        if (animator != null && animator.isRunning()) {
          from = (int) animator.getAnimatedValue();
          animator.cancel();
        } else {
          from = 0;
        }
        animator = ValueAnimator.ofInt(from, 255);
        animator.addUpdateListener(new AnimateInListener(this));
        animator.setDuration(300);
        animator.start();
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {
        int from;
        if (animator != null && animator.isRunning()) {
          from = (int) animator.getAnimatedValue();
          animator.cancel();
        } else {
          from = 255;
        }
        animator = ValueAnimator.ofInt(from, 0);
        animator.addUpdateListener(new AnimateOutListener(this));
        animator.setDuration(300);
        animator.start();
        break;
      }
    }
    // Consuming every event ensures the view also receives the UP or CANCEL that follows a DOWN.
    return true;
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stops the animator so it no longer writes alpha or invalidates a view that has left the
    // window.
    if (animator != null && animator.isRunning()) {
      animator.cancel();
    }
  }
}
