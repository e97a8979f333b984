/*
 * Custom view that draws a mirrored bar waveform. Each integer in the data list becomes a bar
 * above the center line and a matching bar below it, both scaled as a percentage of height.
 * Callers set the list, adjust the public fields and call refresh. onDraw runs the optional
 * Painter or clears the canvas, then drawBars fills the accent background and strokes the leading
 * bars with the highlight paints and the rest with the plain paints.
 */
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

public class Waveform extends View {
    private LinkedList<Integer> dataList;
    private LinkedList<Bar> topBars = new LinkedList<>();
    private LinkedList<Bar> bottomBars = new LinkedList<>();

    public int height, width;
    public int barGap;

    /**
     * Number of bars, counted from the first sample, that use the highlight paints. drawBars
     * lowers it to the number of bars drawn, and that lowered value stays in the field.
     */
    public int highlightedBars;

    /**
     * Optional hook run before the bars. When it is null, the canvas is cleared to transparent
     * instead.
     */
    public Painter painter;
    public Paint
            topHighlightPaint = new Paint(),
            bottomHighlightPaint = new Paint(),
            topPaint = new Paint(),
            bottomPaint = new Paint();

    /**
     * One vertical segment. Its offsets are measured upward from the vertical center, and startY
     * and endY are the canvas rows they map to.
     */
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

        highlightedBars = 20;
        dataList = null;
        painter = null;
    }

    /**
     * Keeps the list by reference, so changes to it appear on the next draw after refresh.
     */
    public void setDataList(LinkedList<Integer> dataList) {
        this.dataList = dataList;
    }

    public void refresh() {
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (painter != null)
            painter.draw(canvas);
        else
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawBars(canvas);
    }

    private void drawBars(Canvas canvas) {
        if (dataList == null || dataList.size() == 0) return;

        topBars.clear();
        bottomBars.clear();

        // With width 300, barGap 10 and 10 samples, slotCount is 32 and drawCount is 10. A list
        // longer than slotCount draws only its first slotCount samples.
        int slotCount = width / barGap + 2;
        int drawCount = Math.min(dataList.size(), slotCount);

        float[] topLines = new float[drawCount * 4];
        float[] bottomLines = new float[drawCount * 4];

        for (int i = 0; i < drawCount; i++) {
            Bar topBar = new Bar(dataList.get(i));
            Bar bottomBar = new Bar(dataList.get(i));

            // Sample 0 sits (slotCount - drawCount) slots in from the right edge and later samples
            // step left. In the example above, x = 300 - (i + 22) * 10, so i = 0 gives 80.
            topBar.x = width - (i + slotCount - drawCount) * barGap;
            // Value is a percentage of the full height, so 50 with height 200 gives 100 px. The
            // minimum of 1 keeps a zero sample visible as a tick.
            topBar.length = Math.max(1, topBar.value * height / 100);
            topBar.topOffset = topBar.length;
            topBar.bottomOffset = 0;
            // With height 200 and length 100, the top bar runs from row 0 to row 100. The bottom
            // bar mirrors it from row 100 to row 200.
            topBar.startY = -topBar.topOffset + height / 2;
            topBar.endY = -topBar.bottomOffset + height / 2;

            bottomBar.x = width - (i + slotCount - drawCount) * barGap;
            bottomBar.length = Math.max(1, bottomBar.value * height / 100);
            bottomBar.topOffset = 0;
            bottomBar.bottomOffset = -bottomBar.length;
            bottomBar.startY = -bottomBar.topOffset + height / 2;
            bottomBar.endY = -bottomBar.bottomOffset + height / 2;

            topBars.addLast(topBar);
            bottomBars.addLast(bottomBar);

            topLines[i * 4] = topBar.x;
            topLines[i * 4 + 1] = topBar.startY;
            topLines[i * 4 + 2] = topBar.x;
            topLines[i * 4 + 3] = topBar.endY;

            bottomLines[i * 4] = bottomBar.x;
            bottomLines[i * 4 + 1] = bottomBar.startY;
            bottomLines[i * 4 + 2] = bottomBar.x;
            bottomLines[i * 4 + 3] = bottomBar.endY;
        }

        if (highlightedBars > drawCount)
            highlightedBars = drawCount;

        canvas.drawColor(ContextCompat.getColor(getContext(), R.color.accent4));
        // Offset and count are in floats, four per line. With 10 bars and highlightedBars 20, the
        // clamp makes all 10 bars highlighted, and the plain-paint calls draw nothing.
        canvas.drawLines(topLines, 0, highlightedBars * 4, topHighlightPaint);
        canvas.drawLines(bottomLines, 0, highlightedBars * 4, bottomHighlightPaint);
        canvas.drawLines(topLines, highlightedBars * 4, (drawCount - highlightedBars) * 4, topPaint);
        canvas.drawLines(bottomLines, highlightedBars * 4, (drawCount - highlightedBars) * 4, bottomPaint);
    }

    public interface Painter {
        void draw(Canvas canvas);
    }
}
