/*
 * One fixed colour, white, for button text.
 */
package constants;

import android.graphics.Color;

public class Colors {
    public static final int BUTTON_TEXT = Color.WHITE;
}
