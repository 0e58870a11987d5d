/* Working replacement for rubikstudio's LuckyWheel view (not served here). */
package rubikstudio.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import rubikstudio.library.model.LuckyItem;

/** A wheel of coloured sectors, one an item, spun so that the target item stops under the top pointer. */
public class LuckyWheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<LuckyItem> items = new ArrayList<>();
    private int round = 5;
    private Drawable centerImage, pressedCenterImage;
    private boolean pressed;
    private LuckyRoundItemSelectedListener selectedListener;
    private CenterTouchListener centerTouchListener;

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    public interface CenterTouchListener {
        void onTouch();
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(32);
    }

    public void setData(List<LuckyItem> items) {
        this.items = items;
        invalidate();
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setStaticCenterImage(Drawable drawable) {
        centerImage = drawable;
    }

    public void setPressedStaticCenterImage(Drawable drawable) {
        pressedCenterImage = drawable;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        selectedListener = listener;
    }

    public void setCenterTouchListener(CenterTouchListener listener) {
        centerTouchListener = listener;
    }

    /** Turns the set number of rounds, stops with item index at the top, then tells the listener that
     *  sector counted from 1 (index + 1), as its caller reads it. */
    public void startLuckyWheelWithTargetIndex(int index) {
        float sweep = 360f / items.size();
        float stop = ((270 - (index + 0.5f) * sweep) % 360 + 360) % 360;
        setRotation(getRotation() % 360);
        animate().rotation(360f * round + stop).setDuration(600L * round).withEndAction(() -> {
            setRotation(stop);
            if (selectedListener != null) selectedListener.LuckyRoundItemSelected(index + 1);
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        RectF oval = new RectF(0, 0, size, size);
        float sweep = items.isEmpty() ? 360 : 360f / items.size();
        // This stub draws each sector with only its colour and text and never draws an item's icon
        // field, while the library also draws each item's icon in its sector.
        for (int i = 0; i < items.size(); i++) {
            paint.setColor(items.get(i).color);
            canvas.drawArc(oval, i * sweep, sweep, true, paint);
            double middle = Math.toRadians((i + 0.5) * sweep);
            paint.setColor(Color.BLACK);
            canvas.drawText(items.get(i).text, (float) (size / 2 + size / 3 * Math.cos(middle)) - 20,
                    (float) (size / 2 + size / 3 * Math.sin(middle)), paint);
        }
        Drawable center = pressed && pressedCenterImage != null ? pressedCenterImage : centerImage;
        if (center != null) {
            int half = (int) (size / 8);
            center.setBounds((int) size / 2 - half, (int) size / 2 - half, (int) size / 2 + half, (int) size / 2 + half);
            center.draw(canvas);
        }
    }

    /** A tap on the centre button (the inner eighth) calls the centre listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float size = Math.min(getWidth(), getHeight());
        boolean onCenter = Math.hypot(event.getX() - size / 2, event.getY() - size / 2) <= size / 8;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = onCenter;
            invalidate();
            return onCenter;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && pressed) {
            pressed = false;
            invalidate();
            if (onCenter && centerTouchListener != null) centerTouchListener.onTouch();
        }
        return true;
    }
}
