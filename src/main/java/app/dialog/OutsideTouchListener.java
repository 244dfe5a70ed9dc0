/*
 * Detects touches on a dialog's window view that land outside a content rectangle and passes them
 * to the Dialog as outside-touch events, so its own touch-outside handling runs. The rectangle is
 * recomputed on every touch from the offset given at construction plus the content view's current
 * position.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {
    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect contentRect) {
        this.dialog = dialog;
        this.left = contentRect.left;
        this.top = contentRect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View contentView = v.findViewById(android.R.id.content);
        // For example, a left offset of 20 with a content view at left 10 and width 300 gives x
        // bounds 30 to 330.
        int contentLeft = this.left + contentView.getLeft();
        int contentRight = contentLeft + contentView.getWidth();
        int contentTop = this.top + contentView.getTop();
        RectF rectF = new RectF(contentLeft, contentTop, contentRight, contentTop + contentView.getHeight());
        if (rectF.contains(event.getX(), event.getY())) {
            // Touches inside the content are not consumed here and go to the views as usual.
            return false;
        }
        MotionEvent outsideEvent = MotionEvent.obtain(event);
        // Only the release becomes an outside event, so the dialog cancels on release.
        if (event.getAction() == MotionEvent.ACTION_UP) outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Older platforms: deliver a down event just outside the slop area instead
            outsideEvent.setAction(MotionEvent.ACTION_DOWN);
            int slop = this.touchSlop;
            // A slop of 8 places the event at (-9,-9), one pixel beyond the slop on both axes. On
            // these versions every outside touch, not only the release, becomes this down event.
            outsideEvent.setLocation((-slop) - 1, (-slop) - 1);
        }
        v.performClick();
        // The result of the Dialog's own handling becomes this listener's return value.
        return this.dialog.onTouchEvent(outsideEvent);
    }
}
