/* Stand-in for the alorma TimelineView library's TimelineView (not served here): a plain view that draws the line and a dot. */
package com.alorma.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    public static final int TYPE_START = -1;
    public static final int TYPE_MIDDLE = 0;
    public static final int TYPE_LINE = 1;
    public static final int TYPE_END = 2;

    public static final int ALIGNMENT_START = -1;
    public static final int ALIGNMENT_MIDDLE = 0;
    public static final int ALIGNMENT_END = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int timelineType = TYPE_MIDDLE;
    private int timelineAlignment = ALIGNMENT_MIDDLE;

    public TimelineView(Context context) {
        this(context, null);
    }

    /**
     * The styled attributes only reach View. The line and dot are always gray, with a 4 px stroke.
     */
    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(4f);
    }

    public void setTimelineType(int timelineType) {
        this.timelineType = timelineType;
        invalidate();
    }

    public void setTimelineAlignment(int timelineAlignment) {
        this.timelineAlignment = timelineAlignment;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        float dotY = timelineAlignment == ALIGNMENT_START ? radius
                : timelineAlignment == ALIGNMENT_END ? getHeight() - radius : getHeight() / 2f;
        float top = timelineType == TYPE_START ? dotY : 0;
        float bottom = timelineType == TYPE_END ? dotY : getHeight();
        canvas.drawLine(x, top, x, bottom, paint);
        canvas.drawCircle(x, dotY, radius, paint);
    }
}
