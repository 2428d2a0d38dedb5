/*
 * Asks for confirmation before leaving. Cancel only closes the dialog, while sure closes it and
 * then finishes the activity it was created with. The constructor context must be an Activity,
 * because the sure handler casts it. The width is the screen width less 40 dp, set after the
 * content view.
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

public class SendExitHintDialog extends Dialog {
    public SendExitHintDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        initDialog(context);
    }

    private void initDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_send_exit_hint, null, false);
        view.findViewById(R.id.bt_cancel).setOnClickListener(v -> {
            dismiss();
        });

        view.findViewById(R.id.bt_sure).setOnClickListener(v -> {
            // Dismissing first removes the dialog window before its activity finishes, so the
            // dialog is no longer attached when the activity goes away.
            dismiss();
            ((Activity)context).finish();
        });

        setContentView(view);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(40);
        getWindow().setAttributes(attributes);
    }
}
