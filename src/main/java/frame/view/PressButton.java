/*
 * Gives a button touch feedback by changing its view alpha whenever its drawable state changes, so
 * no selector background is needed.
 */
package frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that shows its pressed and disabled states by dimming itself, so any background
 * (a plain colour or picture included) gives touch feedback.
 */
public class PressButton extends Button {

    private static final float PRESSED_ALPHA = 0.6f;
    private static final float DISABLED_ALPHA = 0.4f;

    public PressButton(Context context) {
        super(context);
    }

    public PressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        // The superclass updates the background's state first. Enabled is tested before pressed,
        // so a disabled button draws at 40% opacity even while touched, a pressed one at 60%, and
        // any other fully opaque.
        super.drawableStateChanged();
        if (!isEnabled()) {
            setAlpha(DISABLED_ALPHA);
        } else {
            setAlpha(isPressed() ? PRESSED_ALPHA : 1f);
        }
    }
}
