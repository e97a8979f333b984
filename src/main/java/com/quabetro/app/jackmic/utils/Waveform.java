package com.quabetro.app.jackmic.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quabetro.app.jackmic.R;

import java.util.LinkedList;

/**
 * Draws a mirrored bar waveform: each sample becomes an upward bar from the vertical middle and a
 * matching downward bar below it.
 */
public class Waveform extends View {
    private LinkedList<Integer> dataList;
    private LinkedList<Bar> leftBars = new LinkedList<>();
    private LinkedList<Bar> rightBars = new LinkedList<>();

    public int height, width;
    public int barGap;

    public int highlightedBars;

    public Painter painter;
    public Paint
            topHighlightPaint = new Paint(),
            bottomHighlightPaint = new Paint(),
            topPaint = new Paint(),
            bottomPaint = new Paint();

    class Bar {
        int value, x, length;
        int startY, endY;
        int topOffset, bottomOffset;

        public Bar(int value) {
            this.value = value;
        }
    }

    public Waveform(Context context) {
        super(context);
        initialize();
    }

    public Waveform(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void initialize() {
        width = this.getWidth();
        height = this.getHeight();

        barGap = (int) this.getResources().getDimension(R.dimen.waveform_bar_gap);
        int strokeWidth = (int) this.getResources().getDimension(R.dimen.waveform_stoke_width);
        topHighlightPaint.setStrokeWidth(strokeWidth);
        topHighlightPaint.setColor(ContextCompat.getColor(getContext(), R.color.primary));
        bottomHighlightPaint.setStrokeWidth(strokeWidth);
        bottomHighlightPaint.setColor(ContextCompat.getColor(getContext(), R.color.primary_dimmed));
        topPaint.setStrokeWidth(strokeWidth);
        topPaint.setColor(ContextCompat.getColor(getContext(), R.color.primary));
        bottomPaint.setStrokeWidth(strokeWidth);
        bottomPaint.setColor(ContextCompat.getColor(getContext(), R.color.primary_dimmed));

        // drawBars only ever lowers this, down to the number of bars actually drawn.
        highlightedBars = 20;
        dataList = null;
        painter = null;
    }

    public void setDataList(LinkedList<Integer> dataList) {
        this.dataList = dataList;
    }

    public void refresh() {
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no painter the canvas is cleared to transparent; drawBars then paints its own
        // background whenever there is data.
        if (painter != null)
            painter.draw(canvas);
        else
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawBars(canvas);
    }

    private void drawBars(Canvas canvas) {
        if (dataList == null || dataList.size() == 0) return;

        leftBars.clear();
        rightBars.clear();

        // This is the number of bar slots across the width, plus two. With width 300 and barGap 10
        // it is 32; with 10 samples, drawCount is 10.
        int allWidth = width / barGap + 2;
        int drawCount = Math.min(dataList.size(), allWidth);

        float[] leftLines = new float[drawCount * 4];
        float[] rightLines = new float[drawCount * 4];

        for (int i = 0; i < drawCount; i++) {
            Bar leftBar = new Bar(dataList.get(i));
            Bar rightBar = new Bar(dataList.get(i));

            // Sample 0 sits (allWidth - drawCount) slots in from the right edge and later samples
            // step left. In the example above, x = 300 - (i + 22) * 10, so i = 0 gives 80.
            leftBar.x = width - (i + allWidth - drawCount) * barGap;
            // The value is a percentage of the height, multiplied before dividing to keep integer
            // precision. 50 with height 200 gives 100 px, and the minimum of 1 keeps silent
            // samples visible.
            leftBar.length = Math.max(1, leftBar.value * height / 100);
            leftBar.topOffset = leftBar.length;
            leftBar.bottomOffset = 0;
            leftBar.startY = -leftBar.topOffset + height / 2;
            leftBar.endY = -leftBar.bottomOffset + height / 2;

            rightBar.x = width - (i + allWidth - drawCount) * barGap;
            rightBar.length = Math.max(1, rightBar.value * height / 100);
            rightBar.topOffset = 0;
            // The negative offset makes endY fall below the middle, so this bar grows downward by
            // the same length.
            rightBar.bottomOffset = -rightBar.length;
            rightBar.startY = -rightBar.topOffset + height / 2;
            rightBar.endY = -rightBar.bottomOffset + height / 2;

            leftBars.addLast(leftBar);
            rightBars.addLast(rightBar);

            // drawLines reads four floats per segment: x0, y0, x1, y1.
            leftLines[i * 4] = leftBar.x;
            leftLines[i * 4 + 1] = leftBar.startY;
            leftLines[i * 4 + 2] = leftBar.x;
            leftLines[i * 4 + 3] = leftBar.endY;

            rightLines[i * 4] = rightBar.x;
            rightLines[i * 4 + 1] = rightBar.startY;
            rightLines[i * 4 + 2] = rightBar.x;
            rightLines[i * 4 + 3] = rightBar.endY;
        }

        // This clamp keeps the offsets and counts passed to drawLines inside both arrays.
        if (highlightedBars > drawCount)
            highlightedBars = drawCount;

        canvas.drawColor(ContextCompat.getColor(getContext(), R.color.accent4));
        canvas.drawLines(leftLines, 0, highlightedBars * 4, topHighlightPaint);
        canvas.drawLines(rightLines, 0, highlightedBars * 4, bottomHighlightPaint);
        // Offsets and counts are in floats, not bars. Bars past the highlighted ones use the plain
        // paints.
        canvas.drawLines(leftLines, highlightedBars * 4, (drawCount - highlightedBars) * 4, topPaint);
        canvas.drawLines(rightLines, highlightedBars * 4, (drawCount - highlightedBars) * 4, bottomPaint);
    }

    public interface Painter {
        void draw(Canvas canvas);
    }
}
