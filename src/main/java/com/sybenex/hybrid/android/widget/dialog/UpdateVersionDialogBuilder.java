/*
 * Builds an update prompt with a title, body text and a confirm and a cancel button, and shares
 * one static dialog among callers. getInstance returns the cached dialog, or builds a new one when
 * none exists or the Context differs from the last call's. The setters change texts, click
 * listeners and button visibility, and each returns the dialog for chaining. Showing it plays an
 * entry animation on the root layout, and dismiss clears the cached dialog and Context so the next
 * getInstance starts fresh.
 */
package com.sybenex.hybrid.android.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybenex.hybrid.android.R;
import com.sybenex.hybrid.android.libs.effets.BaseEffects;
import com.sybenex.hybrid.android.libs.effets.Effectstype;
import com.sybenex.hybrid.android.utils.DeviceUtil;

public class UpdateVersionDialogBuilder extends Dialog implements DialogInterface {


    private View mDialogView;

    private TextView tv_qd;
    private TextView tv_dcl;
    private TextView tvTitle;
    private TextView tvContent;
    private View line;

    /**
     * Left null until the dialog is shown, where the show listener replaces null with SlideFall.
     */
    private Effectstype type = null;
    private RelativeLayout mRelativeLayout;
    /**
     * -1 keeps the animator's own duration; any other value is applied as its absolute value, so
     * -300 and 300 both give 300.
     */
    private int mDuration = -1;

    /**
     * Kept apart from Dialog's own flag because the root layout's click listener reads this field.
     */
    private boolean isCancelable = true;

    public UpdateVersionDialogBuilder(Context context){
        super(context);
        init(context);
    }
    public UpdateVersionDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams windowManagerLayoutParams = getWindow()
                .getAttributes();
        windowManagerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width is 85% of the device width, e.g. 1080 gives (int) 918.0 = 918; height follows the
        // content.
        windowManagerLayoutParams.width = (int) (DeviceUtil.getWidth() * 0.85);
        getWindow().setAttributes(windowManagerLayoutParams);
    }

    private static UpdateVersionDialogBuilder instance;
    private static Context tmpContext;
    public static UpdateVersionDialogBuilder getInstance(Context context){
        // If the same Context is passed again, the existing dialog comes back with the texts and
        // listeners already set on it.
        if (instance == null || !tmpContext.equals(context)){
            synchronized (UpdateVersionDialogBuilder.class){
                if (instance == null || !tmpContext.equals(context)){
                    instance = new UpdateVersionDialogBuilder(context, R.style.dialog_untran);
                }
            }
        }
        // Stored after the check so the next call compares its Context against this caller's.
        tmpContext = context;
        return instance;
    }

    private void init(final Context context){
        // The layout is inflated and set as content in the constructor, before onCreate adjusts
        // the window size.
        mDialogView = View.inflate(context, R.layout.dialog_updateversion, null);
        mRelativeLayout = mDialogView.findViewById(R.id.rl_parent);
        tv_qd = mDialogView.findViewById(R.id.tv_qd);
        tv_dcl = mDialogView.findViewById(R.id.tv_dcl);
        tvTitle = mDialogView.findViewById(R.id.tv_title);
        tvContent = mDialogView.findViewById(R.id.tv_content);
        line = mDialogView.findViewById(R.id.line2);
        setContentView(mDialogView);

        // Runs on every show, so the animation replays each time the dialog appears.
        this.setOnShowListener(dialog -> {
            mRelativeLayout.setVisibility(View.VISIBLE);
            if (type == null) {
                type = Effectstype.SlideFall;
            }
            start(type);
        });
        /*点击外层区域时，可取消则关闭对话框*/
        mRelativeLayout.setOnClickListener(v -> {
            if (isCancelable){
                dismiss();
            }
        });
    }

    public UpdateVersionDialogBuilder setConfirm(View.OnClickListener listener){
        this.tv_qd.setOnClickListener(listener);
        return this;
    }

    public UpdateVersionDialogBuilder setCancel(View.OnClickListener listener){
        this.tv_dcl.setOnClickListener(listener);
        return this;
    }

    public UpdateVersionDialogBuilder setTitle(String title){
        this.tvTitle.setText(title);
        return this;
    }

    /**
     * True hides the cancel button and its divider so only confirm remains; false shows both
     * again.
     */
    public UpdateVersionDialogBuilder isMustUpdate(boolean isMust){

        if (isMust){
            this.tv_dcl.setVisibility(View.GONE);
            this.line.setVisibility(View.GONE);
        }else {
            this.tv_dcl.setVisibility(View.VISIBLE);
            this.line.setVisibility(View.VISIBLE);
        }

        return this;
    }

    public UpdateVersionDialogBuilder setContent(String content){
        this.tvContent.setText(content);
        return this;
    }

    public UpdateVersionDialogBuilder setLeft(String left){
        this.tv_dcl.setText(left);
        return this;
    }

    public UpdateVersionDialogBuilder setRight(String right){
        this.tv_qd.setText(right);
        return this;
    }

    public UpdateVersionDialogBuilder isCancelable(boolean isCancelable){
        this.isCancelable = isCancelable;
        // Also passes the flag to Dialog so back-key cancelling matches the outside-click
        // behaviour.
        this.setCancelable(isCancelable);
        return this;
    }

    @Override
    public void show() {
        super.show();
    }
    private void start(Effectstype type) {
        BaseEffects animator = type.getAnimator();
        if (mDuration != -1) {
            animator.setDuration(Math.abs(mDuration));
        }
        animator.start(mRelativeLayout);
    }
    @Override
    public void dismiss() {
        // Clearing the statics makes the next getInstance build a new dialog even for the same
        // Context, so earlier settings do not carry over.
        super.dismiss();
        tmpContext = null;
        instance = null;
        System.gc();
    }
}
