/*
 * Records a finger stroke as points evenly spaced along the drawn path. On release, it replays the
 * stroke on the UI thread, one segment every STEP_MS, turning each segment's direction into stick
 * values. A new touch stops any playback and clears the path. Playback ends by itself after the
 * last segment and resets the values to the centre. The points, playIndex and touch state are used
 * only from touch, draw and posted callbacks; xv and yv are volatile so the getters can be called
 * from other threads.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The finger draws a path, kept as points STEP_PX apart along it; released, the view plays it back
 * as stick values, one segment of the path every STEP_MS, so that time follows the path's length:
 * the segment's direction pushes the stick that way (up the screen is Y max).
 * Idle, both values are at the centre, max / 2.
 */
public class TrackView extends View {

    public static final long STEP_MS = 100;
    private static final float STEP_PX = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<PointF> points = new ArrayList<>();
    private volatile int maxX = 100;
    private volatile int maxY = 100;
    private volatile int xv = 50;
    private volatile int yv = 50;
    /**
     * -1 while idle; otherwise the index of the point that starts the next segment to play.
     */
    private int playIndex = -1;
    private PointF lastTouch;
    /**
     * Path length covered since the last point placed, kept below STEP_PX.
     */
    private float walked;

    private final Runnable playStep = new Runnable() {
        @Override
        public void run() {
            // Ends playback when idle or when no next point is left.
            if (playIndex < 0 || playIndex + 1 >= points.size()) {
                stopPlayback();
                return;
            }
            PointF from = points.get(playIndex);
            PointF to = points.get(playIndex + 1);
            float dx = to.x - from.x;
            float dy = to.y - from.y;
            float length = (float) Math.hypot(dx, dy);
            // The unit direction is scaled by the distance from the centre to that side's edge, so
            // odd ranges still reach both ends: for maxX 101, left uses 50 and right uses 51, so a
            // straight leftward segment gives 0 and a rightward one 101.
            xv = Math.round(maxX / 2 + dx / length * (dx < 0 ? maxX / 2 : maxX - maxX / 2));
            // Screen y grows downward, so dy is subtracted: a segment moving up the screen (dy <
            // 0) raises yv toward maxY.
            yv = Math.round(maxY / 2 - dy / length * (dy > 0 ? maxY / 2 : maxY - maxY / 2));
            playIndex++;
            invalidate();
            // Reposts itself, so one segment plays each STEP_MS until the guard above ends it.
            postDelayed(this, STEP_MS);
        }
    };

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.rgb(255, 160, 0));
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
        xv = maxX / 2;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
        yv = maxY / 2;
    }

    public int getXV() {
        return xv;
    }

    public int getYV() {
        return yv;
    }

    private void stopPlayback() {
        // Cancels any pending step, so an old replay cannot run on a new stroke's points.
        removeCallbacks(playStep);
        playIndex = -1;
        points.clear();
        xv = maxX / 2;
        yv = maxY / 2;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke discards any path still playing or drawn.
                stopPlayback();
                lastTouch = new PointF(event.getX(), event.getY());
                walked = 0;
                points.add(lastTouch);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move before any DOWN is ignored.
                if (lastTouch == null) {
                    break;
                }
                float dx = event.getX() - lastTouch.x;
                float dy = event.getY() - lastTouch.y;
                float length = (float) Math.hypot(dx, dy);
                // a point every STEP_PX along the path, counting on from the last one placed
                for (float d = STEP_PX - walked; d <= length; d += STEP_PX) {
                    // With a move of length 0 the loop never runs, since d starts above 0, so
                    // there is no division by zero here.
                    points.add(new PointF(lastTouch.x + dx * d / length, lastTouch.y + dy * d / length));
                }
                // Example: walked 4 and a move of 13 place one point 6 along it; walked becomes 17
                // % 10 = 7, so the next point falls 3 into the following move.
                walked = (walked + length) % STEP_PX;
                lastTouch = new PointF(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // A tap with no movement leaves one point and no segment, so it just returns to
                // idle.
                if (points.size() > 1) {
                    playIndex = 0;
                    post(playStep);
                } else {
                    stopPlayback();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A single point has no segment to draw; while a stroke plays back, the whole path stays
        // drawn.
        if (points.size() < 2) {
            return;
        }
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        canvas.drawPath(path, paint);
    }
}
