/*
 * Watches each touch for a tap. The down point is stored, any later event farther from it than the
 * system touch slop marks a drag, and an up with no drag calls the listener. The event then
 * reaches GLSurfaceView's own handling either way.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The preview. A tap on it (down and up with no drag) calls the switch listener; every event is
 * then handed on as usual.
 */
public class SwitchGLSurfaceView extends GLSurfaceView {
    public interface SwitchListener {
        void onSwitch();
    }

    /**
     * This stays null until setSwitchFilter is called, and taps are ignored until then.
     */
    private SwitchListener switchListener;
    private float downX;
    private float downY;
    private boolean dragged;

    public SwitchGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwitchFilter(SwitchListener listener) {
        switchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragged = false;
        } else if (Math.hypot(event.getX() - downX, event.getY() - downY)
                > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragged = true;
        }
        // The drag test runs first, so an up event that lands outside the slop does not count as a
        // tap.
        if (action == MotionEvent.ACTION_UP && !dragged && switchListener != null) {
            switchListener.onSwitch();
        }
        return super.dispatchTouchEvent(event);
    }
}
