/*
 * Shows the send-state failure layout in a dialog that closes when its sure text is tapped, with
 * no callback. A back press can also close it, because setCancelable keeps its default.
 */
package com.valvano.hdgenius.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.valvano.hdgenius.R;

public class SendStateFailDialog extends Dialog {
    public SendStateFailDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_send_state_fail, null, false);

        view.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            dismiss();
        });

        setContentView(view);
    }
}
