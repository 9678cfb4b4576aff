package com.miroza.vendor.utils;

import android.content.Context;

/**
 * The same dialog as com.miroza.vendor.ui.dialogs.MessageDialog, under the name the image picker
 * uses.
 */
public class MessageDialog extends com.miroza.vendor.ui.dialogs.MessageDialog {

    public MessageDialog(Context context, int title, int message, int button) {
        super(context, title, message, button);
    }

    public MessageDialog(Context context, String title, String message, String button) {
        super(context, title, message, button);
    }
}
