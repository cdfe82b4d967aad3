/*
 * Binds the activity's layout views to its package-visible fields by id and hooks three clickable
 * views to onViewClicked. Each clickable view is kept in its own field so unbind can remove its
 * listener later. Required lookups fail at bind time if a view is missing or has the wrong type.
 * unbind nulls every field and listener, and a second call throws.
 */
package com.dorritix;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorritix.townmall.R;

public class OtherWebViewActivity_ViewBinding implements Unbinder {
    private OtherWebViewActivity target;

    /**
     * Held only so unbind can clear this view's click listener.
     */
    private View viewIvBack;

    private View viewBtnRetry;

    private View viewIvBackTitle;

    public OtherWebViewActivity_ViewBinding(final OtherWebViewActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
        target.mIvBack = Utils.castView(view, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        viewIvBack = view;
        // The debouncing listener collapses rapid repeated taps into one onViewClicked call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_retry, "field 'mBtnRetry' and method 'onViewClicked'");
        target.mBtnRetry = Utils.castView(view, R.id.btn_retry, "field 'mBtnRetry'", Button.class);
        viewBtnRetry = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // Views without click handlers are looked up and cast in one step.
        target.mLlErrorNet = Utils.findRequiredViewAsType(source, R.id.ll_error_net, "field 'mLlErrorNet'", LinearLayout.class);
        target.mIvLauncher = Utils.findRequiredViewAsType(source, R.id.iv_launcher, "field 'mIvLauncher'", LinearLayout.class);
        target.mLl = Utils.findRequiredViewAsType(source, R.id.ll, "field 'mLl'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_back_title, "field 'ivBackTitle' and method 'onViewClicked'");
        target.ivBackTitle = Utils.castView(view, R.id.iv_back_title, "field 'ivBackTitle'", ImageView.class);
        viewIvBackTitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.llTitle = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'llTitle'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        OtherWebViewActivity target = this.target;
        // target doubles as the bound flag: null means unbind already ran, so a second call
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvBack = null;
        target.mBtnRetry = null;
        target.mLlErrorNet = null;
        target.mIvLauncher = null;
        target.mLl = null;
        target.ivBackTitle = null;
        target.llTitle = null;

        // Listeners are removed so the views no longer reach the activity through their anonymous
        // listener classes.
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
        viewBtnRetry.setOnClickListener(null);
        viewBtnRetry = null;
        viewIvBackTitle.setOnClickListener(null);
        viewIvBackTitle = null;
    }
}
