/*
 * Checks that the manager's ratio property makes the view measure width to height at that ratio
 * within the parent's limits, and that a ratio of zero is refused.
 */
package com.alvirio.fitnesscoach;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FixedAspectSurfaceViewTest {
  private final FixedAspectSurfaceViewManager manager = new FixedAspectSurfaceViewManager();
  private final FixedAspectSurfaceView view = manager.createView(new ThemedReactContext(
      new ReactApplicationContext(RuntimeEnvironment.getApplication()),
      RuntimeEnvironment.getApplication()));

  @Test
  public void measuresToTheRatioWithinTheParentsConstraints() {
    manager.setRatio(view, 0.75f);
    // The ratio 0.75 is width over height: an exact width of 1080 with a free height gives
    // 1080/0.75 = 1440.
    assertEquals("1080x1440", measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(0, UNSPECIFIED)));
    // With both sides at most 1000 the height binds: 1000 tall is 750 wide, while 1000 wide would
    // need 1333 tall.
    assertEquals("750x1000", measure(makeMeasureSpec(1000, AT_MOST), makeMeasureSpec(1000, AT_MOST)));
    // Here the width binds: 600 wide is 800 tall, within the limit of 1000.
    assertEquals("600x800", measure(makeMeasureSpec(600, AT_MOST), makeMeasureSpec(1000, AT_MOST)));
    // Exact specs on both sides win over the ratio.
    assertEquals("500x500", measure(makeMeasureSpec(500, EXACTLY), makeMeasureSpec(500, EXACTLY)));
  }

  @Test
  public void nonPositiveRatioThrows() {
    assertThrows(IllegalArgumentException.class, () -> manager.setRatio(view, 0f));
  }

  private String measure(int widthSpec, int heightSpec) {
    view.measure(widthSpec, heightSpec);
    return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
  }
}
