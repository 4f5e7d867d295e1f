/*
 * An AlertDialog with a fixed title and message and one OK button that dismisses it.
 * CommonUtils.checkUserExpiry builds and shows one each time the stored expiry date is past,
 * missing or unreadable.
 */
package com.alsavia.entrance_jp.Home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells the user that their account or session has expired. OK closes it.
 */
public class ExpiredUserDialog extends AlertDialog {

    public ExpiredUserDialog(Context context) {
        super(context);
        setTitle("Account expired");
        setMessage("Your account or session has expired. Please renew your subscription or sign in again.");
        // The positive button only dismisses the dialog; nothing else happens on OK.
        setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
