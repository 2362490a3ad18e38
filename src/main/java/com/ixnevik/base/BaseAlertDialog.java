/*
 * Thin AlertDialog subclass whose protected constructors pass the context, theme or cancel
 * settings straight to AlertDialog, so only subclasses and this package can create it.
 */
package com.ixnevik.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog父类
 *
 */
public class BaseAlertDialog extends AlertDialog {
    protected BaseAlertDialog(Context context) {
        super(context);
    }

    protected BaseAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    protected BaseAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
