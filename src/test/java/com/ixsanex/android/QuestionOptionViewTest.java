/*
 * Checks QuestionOptionView's bar on a paused main looper, with native graphics so real pixels are
 * drawn. The test expects the percent to start at 1, rise by one every 100 ms and stop at 40.
 */
package com.ixsanex.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionOptionViewTest {

    @Test
    public void theBarRisesOnePercentEach100MsToTheTargetAndIsDrawnCentred() {
        QuestionOptionView view = new QuestionOptionView(RuntimeEnvironment.getApplication());
        shadowOf(getMainLooper()).idle();
        assertEquals(1, view.percent);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        // 1000 ms is ten more steps: 1 + 10 = 11.
        assertEquals(11, view.percent);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(40, view.percent);

        // At a height of 200 px, 40% is 80 px, so the bar covers rows 120 to 199, counted from the
        // bottom.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 200);
        Bitmap bitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Row 121 lies inside the bar and row 118 just above it. x=40 being empty shows the bar is
        // a narrow column around x=50.
        assertEquals(Color.RED, bitmap.getPixel(50, 199));
        assertEquals(Color.RED, bitmap.getPixel(50, 121));
        assertEquals(0, bitmap.getPixel(50, 118));
        assertEquals(0, bitmap.getPixel(40, 199));
    }
}
