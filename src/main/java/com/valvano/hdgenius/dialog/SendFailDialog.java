/*
 * Reports a failed send and offers two choices. Cancel finishes the Activity passed as context and
 * closes the dialog. Sure runs the listener given at construction and then closes the dialog,
 * leaving the activity open. The width is the screen width less 40 dp, set after the content view.
 */
package com.valvano.hdgenius.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.valvano.hdgenius.R;

public class SendFailDialog extends Dialog {
    private OnSureListener mOnSureListener;

    public SendFailDialog(@NonNull Context context, OnSureListener onSureListener) {
        super(context, R.style.Dialog);
        this.mOnSureListener = onSureListener;
        initDialog(context);
    }

    private void initDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_send_fail_hint, null, false);

        view.findViewById(R.id.bt_cancel).setOnClickListener(v -> {
            ((Activity)context).finish();
            dismiss();
        });

        view.findViewById(R.id.bt_sure).setOnClickListener(v -> {
            // The listener is called without a null check, so the constructor argument must not be
            // null. The dialog is dismissed only after the listener returns, so an exception
            // thrown by the listener leaves the dialog showing.
            mOnSureListener.onClick();
            dismiss();
        });

        setContentView(view);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(40);
        getWindow().setAttributes(attributes);
    }

    public interface OnSureListener {
        void onClick();
    }
}
