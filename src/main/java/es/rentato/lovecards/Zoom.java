package es.rentato.lovecards;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

/**
 * ImageView that draws its own drawable as a centered square whose size is changed with the D-pad.
 */
public class Zoom extends ImageView {

    private Drawable image;
    /**
     * Half the side of the drawn square in pixels. The default of 200 gives a 400x400 square
     * around the view center.
     */
    private int zoomControler=200;

    public Zoom(Context context) {
        super(context);
        // Focus is needed for onKeyDown to receive D-pad events.
        setFocusable(true);
    }

    public Zoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public Zoom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
    }

    protected void onDraw(Canvas canvas) {
        // The drawable given by android:src or setImage* is drawn here as the square, not by ImageView.
        image = getDrawable();
        if(image != null) {
            image.setBounds(
                    (getWidth()/2) - zoomControler,
                    (getHeight()/2) - zoomControler,
                    (getWidth()/2) + zoomControler,
                    (getHeight()/2) + zoomControler);

            image.draw(canvas);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
            zoomControler +=10;

        if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
            zoomControler -=10;

        // Keeps at least a 20x20 square and never inverts the bounds.
        if(zoomControler < 10)
            zoomControler = 10;

        invalidate();
        // Only the D-pad up and down keys are handled here; the rest go on to ImageView.
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || super.onKeyDown(keyCode, event);
    }
}
