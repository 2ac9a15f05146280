/*
 * Keeps the app's colours, menu layout and chef-instruction flag in mutable statics that start
 * with defaults. The getters just read those statics, so any change shows on the next read.
 * homeIntent builds an intent that leads back to MainActivity.
 */
package config;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.wl.usrapp.MainActivity;

/**
 * The store's colours and layout choices, applied by ShopSettings.load.
 */
public class Theme {
    public enum MenuType {List, Grid}

    public static int accent = Color.parseColor("#E65100");
    public static int primaryColor = Color.WHITE;
    public static int secondaryColor1 = Color.LTGRAY;
    public static int secondaryColor2 = Color.LTGRAY;
    public static int textColor = Color.BLACK;
    public static int buttonColor = Color.parseColor("#E65100");
    public static int inputBackground = Color.parseColor("#F5F5F5");
    public static MenuType menuType = MenuType.Grid;
    /**
     * Defaults to false, so instructions are shown until this is set.
     */
    private static boolean chefInstructionHidden;

    public static int getPrimaryColor() {
        return primaryColor;
    }

    public static int getAccentColor() {
        return accent;
    }

    public static int getTextColor() {
        return textColor;
    }

    /**
     * The status bar uses the accent colour rather than a colour of its own.
     */
    public static int getStatusBarColor() {
        return accent;
    }

    public static boolean isChefInstructionHidden() {
        return chefInstructionHidden;
    }

    public static void setChefInstructionHidden(boolean hidden) {
        chefInstructionHidden = hidden;
    }

    public static Intent homeIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP closes the screens above an existing MainActivity instead of stacking a new
        // one. NEW_TASK lets the intent be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
