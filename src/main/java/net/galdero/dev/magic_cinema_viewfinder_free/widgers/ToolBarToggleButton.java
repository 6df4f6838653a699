package net.galdero.dev.magic_cinema_viewfinder_free.widgers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A tool bar button with an on/off state: activated when on, shown at full opacity; off, it is
 * shown dimmed.
 */
public class ToolBarToggleButton extends AppCompatImageButton {
    private static final float ALPHA_OFF = 0.4f;

    public ToolBarToggleButton(Context context) {
        super(context);
        // Every constructor sets the alpha, so a new button starts dimmed when not activated.
        applyLook();
    }

    public ToolBarToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLook();
    }

    public ToolBarToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLook();
    }

    /** Flips the on/off state and how the button looks. */
    public void toggleVisual() {
        // Only this method and the constructors keep the alpha in step; a bare setActivated call
        // leaves the alpha unchanged.
        setActivated(!isActivated());
        applyLook();
    }

    private void applyLook() {
        setAlpha(isActivated() ? 1f : ALPHA_OFF);
    }
}
