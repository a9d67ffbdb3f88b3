/*
 * Shows a connection-error dialog whose Reload button asks the activity to load the game again and
 * whose Exit button closes the app's activity stack.
 */
package com.soldania.WebApp;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.soldania.MainActivity;

public class LostConnectionDialog extends AlertDialog {
    public LostConnectionDialog(MainActivity context) {
        super(context);
        this.setTitle("Connection error");
        this.setMessage("Lost connection");
        this.setButton(BUTTON_POSITIVE, "Reload", (DialogInterface dialog, int which) -> {
            // The activity is taken as MainActivity rather than a plain Context so the button can
            // call this reload method.
            context.loadGameAndCheckConnection();
        });
        this.setButton(BUTTON_NEGATIVE, "Exit", (DialogInterface dialog, int which) -> {
            context.finishAffinity();
        });
    }
}
