/*
 * Shows the dialog_bind_same layout in a dialog whose sure button first notifies an optional
 * listener and then dismisses itself. The listener is read only when the button is tapped, so it
 * can be set at any time before that.
 */
package com.valvano.hdgenius.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.valvano.hdgenius.R;

public class BindSameDialog extends Dialog {
    private OnClickSureListener mOnClickSureListener;

    public BindSameDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bind_same, null, false);

        // The listener runs before dismiss, so the callback still sees the dialog showing; with no
        // listener set, the tap just closes the dialog.
        view.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            if (mOnClickSureListener != null) {
                mOnClickSureListener.onClick();
            }
            dismiss();
        });

        setContentView(view);
    }

    public void setOnClickSureListener(OnClickSureListener onClickSureListener) {
        mOnClickSureListener = onClickSureListener;
    }

    public interface OnClickSureListener {
        void onClick();
    }
}
