/*
 * The terms-of-service prompt: a non-cancelable dialog on the shared layout. Each of its two
 * buttons closes it and then reports agree or disagree to the listener set with setListener.
 */
package com.dorritix.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The terms-of-service dialog of the first start: it closes only through "agree" or "disagree".
 */
public class ConfirmTermsOfServiceDialog extends Dialog {

    public interface TermsListener {
        void onAgree();

        void onDisagree();
    }

    private static final String TERMS = "欢迎使用本应用！使用前请您仔细阅读并充分理解《用户协议》与《隐私政策》。\n\n"
            + "为向您提供商品优惠、消息推送、分享、登录及客服等服务，我们会在您同意后初始化相关服务，"
            + "并在使用对应功能时申请存储、网络、位置等权限；您可以在系统设置中随时关闭这些权限。\n\n"
            + "点击“同意”即表示您已阅读并同意上述条款；点击“不同意”将退出应用。";

    private TermsListener listener;

    public ConfirmTermsOfServiceDialog(Context context) {
        super(context);
        DialogManager.setUp(this, "用户协议与隐私政策", TERMS, "不同意", "同意", v -> {
            // The dialog is dismissed first, so the listener runs with it already gone and can
            // finish the activity or open the next screen.
            dismiss();
            if (listener != null) listener.onDisagree();
        }, v -> {
            dismiss();
            if (listener != null) listener.onAgree();
        });
    }

    public void setListener(TermsListener listener) {
        this.listener = listener;
    }
}
