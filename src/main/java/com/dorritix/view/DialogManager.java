/*
 * Builds dialogs from the shared layout dialog_common. setUp fills any Dialog and is also used by
 * the app's own dialog classes. The instance methods keep at most one notice and one confirm
 * dialog open. Each show method first dismisses its earlier dialog of the same kind, so repeated
 * calls replace rather than stack, and the dismiss methods do nothing when no dialog is open.
 * Buttons never close a dialog themselves; the given listeners must call the matching dismiss
 * method.
 */
package com.dorritix.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorritix.townmall.R;

/**
 * Shows the app's simple message dialogs (layout dialog_common); none of them can be cancelled
 * with the back key, so every outcome goes through a button's listener.
 */
public class DialogManager {

    private Dialog noticeDialog;
    private Dialog confirmDialog;

    /**
     * A one-button notice. The notice is dialog {@code step} of {@code total} shown in a row (the
     * low-version notice, then the terms dialog), which the button tells as "step/total".
     */
    public void showNoticeDialog(Activity activity, View.OnClickListener listener, int step, int total, String message) {
        dismissNoticeDialog();
        noticeDialog = new Dialog(activity);
        // No title and no cancel button. For example, step 1 of total 2 ends the button text with
        // "(1/2)".
        setUp(noticeDialog, null, message, null, "知道了 (" + step + "/" + total + ")", null, listener);
        noticeDialog.show();
    }

    public void dismissNoticeDialog() {
        if (noticeDialog != null) {
            noticeDialog.dismiss();
            // Nulling the field makes a second dismiss call do nothing.
            noticeDialog = null;
        }
    }

    public void showConfirmDialog(Activity activity, String message, String cancelText, String okText,
                                  View.OnClickListener cancelListener, View.OnClickListener okListener) {
        dismissConfirmDialog();
        confirmDialog = new Dialog(activity);
        setUp(confirmDialog, null, message, cancelText, okText, cancelListener, okListener);
        confirmDialog.show();
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /** Fills a dialog from dialog_common; a null title or cancelText hides that view. */
    static void setUp(Dialog dialog, String title, String message, String cancelText, String okText,
                      View.OnClickListener cancelListener, View.OnClickListener okListener) {
        // The no-title feature has to be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_common);
        dialog.setCancelable(false);
        // A null title leaves tv_title as the layout defines it.
        if (title != null) {
            TextView titleView = dialog.findViewById(R.id.tv_title);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        Button cancel = dialog.findViewById(R.id.btn_cancel);
        // A null cancelText hides the cancel button and ignores cancelListener. The confirm button
        // is always shown.
        if (cancelText == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
            cancel.setOnClickListener(cancelListener);
        }
        Button ok = dialog.findViewById(R.id.btn_confirm);
        ok.setText(okText);
        ok.setOnClickListener(okListener);
    }
}
