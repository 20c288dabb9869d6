package com.zf.host;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zf.GameActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game on the Android host here (Robolectric) the way Android would: create, start,
 * resume. It prints the app's log as it goes, then what the screen shows, then finishes the
 * activity, whose onDestroy ends the process.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=com.zf.host.GameLauncher -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        JUnitCore.runClasses(GameLauncher.class);
        // Only reached when the game did not end the process itself.
        System.exit(1);
    }

    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        controller.create().start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("--- on screen ---");
        print(controller.get().getWindow().getDecorView().findViewById(android.R.id.content), "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shown = shadowOf(dialog);
            System.out.println("dialog title: " + shown.getTitle());
            System.out.println("dialog message: " + shown.getMessage());
            print(shown.getView(), "dialog view: ");
            for (int which : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL,
                    DialogInterface.BUTTON_POSITIVE}) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    System.out.println("dialog button: " + button.getText());
                }
            }
        }
        System.out.println("--- finishing ---");
        System.out.flush();
        controller.pause().stop().destroy();
    }

    private static void print(View view, String indent) {
        if (view == null) {
            return;
        }
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
