/*
 * Builds and shows a message dialog with a single button, returning at once without waiting for
 * the user.
 */
package com.valteria.litetrac.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DisplayAlert
{
    /**
     * Shows the message in a dialog that its OK button closes.
     */
    public void displayAlert(Context context, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // The button only dismisses the dialog, so callers get no callback when it closes.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
