/*
 * Image view that draws a narrow red bar up from its bottom edge, with the bar's height climbing
 * one percent at a time from 0 to targetPercent. A Handler step posted at construction reruns
 * every 100 ms. Each step bumps percent and invalidates, so onDraw repaints the bar at the new
 * height.
 */
package com.ixsanex.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class QuestionOptionView extends ImageView {

    private static final String LOG_TAG = "QuestionOptionView";

    public int targetPercent = 40;
    public int percent = 0;

    private Paint paint;
    private Rect rect;
    private Handler handler;
    private Runnable animate;

    public QuestionOptionView(Context context) {
        super(context);

        initQuestionOptionView();
    }

    public QuestionOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initQuestionOptionView();
    }

    public QuestionOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initQuestionOptionView();
    }

    /**
     * The first step is posted immediately, and the runnable reposts itself only while percent is
     * below targetPercent. With the default of 40 it runs about 40 steps over roughly four
     * seconds, then stops.
     */
    private void initQuestionOptionView() {
        handler = new Handler();
        animate = new Runnable() {
            @Override
            public void run() {
                if (percent < targetPercent) {
                    percent++;
                    invalidate();
                    handler.postDelayed(animate, 100);
                }
            }
        };
        handler.post(animate);

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);

        // Clears the will-not-draw flag so that onDraw is called and the bar gets painted.
        setWillNotDraw(false);
        setWillNotCacheDrawing(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // get the image view size
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // measure the size of the visible rectangle
        int left = (width / 2) - 10;
        int right = (width / 2) + 10;

        Log.i(LOG_TAG, String.format("Drawing rect [%d, %d, %d, %d]",
                left, height * percent, right, 0));

        // The top edge sits at (100 - percent)% of the height from the top. For example, percent
        // 40 on a 500 px view gives a bar from y 300 to 500, 10 px wide around the centre.
        canvas.drawRect(width / 2 - 5, (int) (height * ((100.0 - percent) / 100.0d)),
                width / 2 + 5, height, paint);


    }
}
