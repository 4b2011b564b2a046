/*
 * Swaps width and height when measuring and sizing, then turns the canvas by -90 degrees so the
 * ordinary horizontal SeekBar drawing fills the tall view, with its minimum at the bottom.
 * updateVisibility works with hideTask to show the bar and to fade it out later.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.SeekBar;

/**
 * A SeekBar drawn bottom to top. It only shows the zoom: the activity sets its progress.
 */
public class VerticalSeekBar extends SeekBar {
    /**
     * Posted to the view's own message queue; the bar is set INVISIBLE right after its 500 ms fade
     * starts, so it stays hidden once the fade ends.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation fade = new AlphaAnimation(1, 0);
            fade.setDuration(500);
            startAnimation(fade);
            setVisibility(INVISIBLE);
        }
    };

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent lays the bar out tall, so the track and thumb are sized as if the width were
        // the height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Together with the rotation, this maps a drawing point (x, y) to (y, height - x), so the
        // track's start lands at the bottom edge and its end at the top.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb is placed from the swapped size, so it is placed again here.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    /**
     * Shows the bar; with delayHide it fades out 2000 ms after the last call.
     */
    public void updateVisibility(boolean delayHide) {
        // Removing the pending task and clearing the animation first means each call restarts the
        // 2000 ms wait and cuts short a fade already in progress.
        removeCallbacks(hideTask);
        clearAnimation();
        setVisibility(VISIBLE);
        if (delayHide) {
            postDelayed(hideTask, 2000);
        }
    }
}
