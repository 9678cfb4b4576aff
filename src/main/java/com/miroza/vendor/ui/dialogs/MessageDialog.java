/*
 * Builds and immediately shows a platform alert dialog with an optional title, message and single
 * button, all set before show(). The resource-id constructor treats ids of zero or less as absent.
 * Null or empty strings are skipped, and the button sits in the negative slot and only dismisses.
 */
package com.miroza.vendor.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageDialog extends android.app.AlertDialog {

    public MessageDialog(Context context, int title, int message, int button) {
        super(context);

        String t 		= null,
                m 		= null,
                b 		= null;

        // Only positive ids are looked up, so passing 0 leaves that part out.
        if (title > 0)
            t = context.getString(title);

        if (message > 0)
            m = context.getString(message);

        if (button > 0)
            b = context.getString(button);

        show(t, m, b);
    }

    public MessageDialog(Context context, String title, String message, String button) {
        super(context);
        // Any exception while building or showing is swallowed, so the caller gets no signal.
        try{
            show(title, message, button);
        }
        catch (Exception e){
            //Ignore
        }
    }

    private void show(String title, String message, String button) {
        addTitle(title);
        addMessage(message);
        addButton(button);

        show();
    }

    private void addTitle(String title) {
        if (title != null && !title.equals(""))
            this.setTitle(title);
    }

    private void addMessage(String message) {
        if (message != null && !message.equals(""))
            this.setMessage(message);
    }

    private void addButton(String button) {
        if (button == null || button.equals(""))
            return;

        this.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, button, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }
}
