/*
 * A non-cancelable update prompt on the shared dialog layout. The constructor fills in the title
 * and buttons, setContent adds the description and chooses forced or optional, and showFullWidth
 * shows it across the screen. Both buttons only forward to the listener set with setListener;
 * nothing here dismisses the dialog, so the listener must.
 */
package com.dorritix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorritix.townmall.R;

/**
 * The app update dialog: shows the version description; its buttons only report to the listener,
 * which decides whether to dismiss. A forced update has no cancel button and cannot be cancelled.
 */
public class AppUpdateDialog extends Dialog {

    public interface UpdateActionListener {
        void onCancel();

        void onUpdate();
    }

    private UpdateActionListener listener;

    public AppUpdateDialog(Context context) {
        super(context);
        // The message starts empty and is filled by setContent. The listener field is read at
        // click time, so setListener may come after construction.
        DialogManager.setUp(this, "发现新版本", "", "以后再说", "立即更新", v -> {
            if (listener != null) listener.onCancel();
        }, v -> {
            if (listener != null) listener.onUpdate();
        });
    }

    public void setListener(UpdateActionListener listener) {
        this.listener = listener;
    }

    /**
     * Needs the content view the constructor set. When forced, the cancel button is gone and the
     * back key is ignored. When optional, the cancel button shows and the back key may also close
     * the dialog.
     */
    public void setContent(String content, boolean force) {
        ((TextView) findViewById(R.id.tv_message)).setText(content);
        findViewById(R.id.btn_cancel).setVisibility(force ? View.GONE : View.VISIBLE);
        setCancelable(!force);
    }

    public void showFullWidth() {
        show();
        // Sized after show(), once the window holds its content: full screen width, and a height
        // that fits the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
