/*
 * Boots the app from its package's launch intent, polls for about five seconds for the splash to
 * start another screen, then starts that screen and prints its class, header texts and the tree of
 * visible views. It has no assertions: a splash that starts nothing is reported and the test still
 * passes. The polling repeats ShopTest.waitFor in its own loop, since this class does not extend
 * ShopTest.
 */
package launch;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would (the README's start command): the stand-in server, App, then the
 * launcher activity, and prints the screen that opened with its header.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        Intent next = null;
        // At most 500 rounds of 10 ms looper time and a 10 ms sleep.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("SCREEN OPENED: " + splash.getClass().getName() + " (still on the splash screen)");
            return;
        }
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // A second of looper time lets the new screen's posted work run before its header is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Needs an AppCompatActivity with a custom action bar view; any other screen makes this
        // line throw.
        View header = ((AppCompatActivity) screen).getSupportActionBar().getCustomView();
        System.out.println("SCREEN OPENED: " + screen.getClass().getName() + " title=" + text(header, com.wl.usrapp.R.id.title_text)
                + " subtitle=" + text(header, com.wl.usrapp.R.id.subtitle_text));
        print(screen.getWindow().getDecorView(), "  ");
    }

    static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // A missing or hidden view gives an empty string.
        return view == null || view.getVisibility() != View.VISIBLE ? "" : view.getText().toString();
    }

    static void print(View view, String indent) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Newlines become spaces so each view prints on one line.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText().toString().replace('\n', ' ') + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
