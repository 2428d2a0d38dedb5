/*
 * Shows a hint dialog whose bind button starts BindActivity from the context passed to the
 * constructor and then closes the dialog. After setContentView, its width is set to the screen
 * width less 40 dp, which leaves 20 dp on each side.
 */
package com.valvano.hdgenius.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.valvano.hdgenius.R;
import com.valvano.hdgenius.ui.bind.BindActivity;

public class NoFrameHintDialog extends Dialog {
    public NoFrameHintDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_no_frame_hint, null, false);

        view.findViewById(R.id.bt_bind).setOnClickListener(v -> {
            // The intent is built from the dialog's context but started from the constructor
            // context. A non-Activity context would need FLAG_ACTIVITY_NEW_TASK to start an
            // activity, so that context is expected to be an Activity.
            Intent intent = new Intent(getContext(), BindActivity.class);
            context.startActivity(intent);
            dismiss();
        });

        setContentView(view);
        // The attributes are changed after setContentView and written back with setAttributes, so
        // the window picks up the new width.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(40);
        getWindow().setAttributes(attributes);
    }
}
