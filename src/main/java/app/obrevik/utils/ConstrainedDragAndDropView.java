/*
 * Setters supply the handle, the targets and the listener, and should be called before any touch
 * arrives. onInterceptTouchEvent claims a gesture only when its first touch lands on the handle.
 * onTouchEvent then moves the handle through translationX and, on release, hit-tests the targets
 * at the finger's position. downX and dragging carry state from one touch event to the next.
 */
package app.obrevik.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A row in which one handle view can be dragged sideways, kept inside the row, and dropped on one
 * of the drop targets. On release the listener gets the target's position in the order the
 * targets were added, and the handle goes back to where it started.
 */
public class ConstrainedDragAndDropView extends LinearLayout {
    /**
     * The list index is the position reported to onDrop, so targets are numbered from 0 in the
     * order addDropTarget was called.
     */
    private final ArrayList<View> dropTargets = new ArrayList<>();
    private View dragHandle;
    private DropListener dropListener;
    /**
     * The x of the down touch in this layout's coordinates, so each move's offset is measured from
     * where the finger started.
     */
    private float downX;
    private boolean dragging;

    public interface DropListener {
        void onDrop(int position, View dragView);
    }

    public ConstrainedDragAndDropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragHandle(View handle) {
        dragHandle = handle;
    }

    public void addDropTarget(View target) {
        dropTargets.add(target);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    /**
     * Builds a rect of the view's own size and shifts it through its parents into this layout's
     * coordinates, which puts the handle, the targets and touch points in one coordinate space.
     */
    private Rect boundsInThis(View view) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        offsetDescendantRectToMyCoords(view, rect);
        return rect;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking the down event here sends it and the rest of the gesture to onTouchEvent, so
        // children never see a drag that starts on the handle.
        return dragHandle != null && event.getAction() == MotionEvent.ACTION_DOWN
                && boundsInThis(dragHandle).contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on the down event asks for the moves and the release that follow.
                dragging = dragHandle != null;
                downX = event.getX();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    Rect start = boundsInThis(dragHandle);
                    float dx = event.getX() - downX;
                    // Clamps the offset so the handle stays inside the row: with the handle at
                    // left 100 and right 200 in a row 500 wide, dx stays in -100..300, and a 350
                    // px move gives 300.
                    dx = Math.max(-start.left, Math.min(getWidth() - start.right, dx));
                    dragHandle.setTranslationX(dx);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                if (!dragging) return false;
                dragging = false;
                // The handle snaps back before the hit test, whether or not it lands on a target.
                dragHandle.setTranslationX(0);
                for (int i = 0; i < dropTargets.size(); i++) {
                    // The finger's release point is tested, not the handle's position, and the
                    // loop stops at the first matching target in the order they were added.
                    if (boundsInThis(dropTargets.get(i)).contains((int) event.getX(), (int) event.getY())) {
                        if (dropListener != null) dropListener.onDrop(i, dragHandle);
                        break;
                    }
                }
                return true;
            default:
                // Cancel and any other action end the drag and are not consumed.
                dragging = false;
                return false;
        }
    }
}
