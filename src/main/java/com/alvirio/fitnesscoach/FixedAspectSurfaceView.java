/*
 * Sizes the surface to keep width / height equal to the set ratio, stretching whichever side the
 * parent's measure specs leave free. If both specs are exact, the given size is kept. Otherwise
 * the ratio decides which side is computed from the other.
 */
package com.alvirio.fitnesscoach;

import android.content.Context;
import android.view.SurfaceView;

public class FixedAspectSurfaceView extends SurfaceView {
  /**
   * Width divided by height. It stays 0 until setAspectRatio is called.
   */
  private float aspectRatio;

  public FixedAspectSurfaceView(Context context) {
    super(context, null);
  }

  public void setAspectRatio(float aspectRatio) {
    if (aspectRatio <= 0.0) {
      throw new IllegalArgumentException("Aspect ratio must be positive");
    }
    this.aspectRatio = aspectRatio;
    // Sizing only happens in onMeasure, so a new ratio needs a fresh layout pass.
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    int w = MeasureSpec.getSize(widthMeasureSpec);
    int h = MeasureSpec.getSize(heightMeasureSpec);
    int finalW = w;
    int finalH = h;

    boolean adjustWidth;
    boolean adjustHeight;
    // Width is computed when the height is exact, when width is UNSPECIFIED and height is AT_MOST,
    // or when both are AT_MOST and the box is wider than the ratio. Example: both AT_MOST,
    // 1080x1920, ratio 0.75 gives 0.5625, which is not above 0.75, so the height is computed as
    // 1080 / 0.75 = 1440.
    if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
      // Out of our control.
      adjustWidth = false;
      adjustHeight = false;
    } else if (widthMode != MeasureSpec.EXACTLY && (heightMode == MeasureSpec.EXACTLY ||
                                                    (widthMode == MeasureSpec.AT_MOST &&
                                                     heightMode == MeasureSpec.AT_MOST
                                                     ? ((float) w / (float) h) > aspectRatio
                                                     : widthMode != MeasureSpec.AT_MOST &&
                                                       heightMode == MeasureSpec.AT_MOST))) {
      // Adjust width.
      adjustWidth = true;
      adjustHeight = false;
    } else {
      // Adjust height.
      adjustWidth = false;
      adjustHeight = true;
    }
    if (adjustWidth) {
      finalW = (int) (h * aspectRatio);
    } else if (adjustHeight) {
      finalH = (int) (w / aspectRatio);
    }

    // resolveSizeAndState clamps each computed size back into its spec, for instance to at most
    // the AT_MOST limit.
    setMeasuredDimension(resolveSizeAndState(finalW, widthMeasureSpec, 0),
                         resolveSizeAndState(finalH, heightMeasureSpec, 0));
  }
}
