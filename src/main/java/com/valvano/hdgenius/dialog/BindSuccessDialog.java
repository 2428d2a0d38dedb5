/*
 * Shows a message built from the frame's id and password, closes itself two seconds later and
 * finishes the hosting activity when it closes. The user cannot cancel it. The constructor needs a
 * non-null FrameBean and an Activity context, because the message reads the bean and the dismiss
 * listener casts the context.
 */
package com.valvano.hdgenius.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvano.hdgenius.R;
import com.valvano.hdgenius.bean.FrameBean;

public class BindSuccessDialog extends Dialog {
    private FrameBean mFrameBean;

    public BindSuccessDialog(@NonNull Context context, FrameBean frameBean) {
        super(context, R.style.Dialog);
        this.mFrameBean = frameBean;
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bind_success, null, false);

        TextView tvBindMessage = view.findViewById(R.id.tv_bind_message);
        // The id and password fill the string resource's format arguments in that order.
        tvBindMessage.setText(context.getString(R.string.bind_frame_success_message, mFrameBean.getFrameId(), mFrameBean.getFramePwd()));

        setContentView(view);
        setCancelable(false);
        setOnDismissListener(dialog -> ((Activity)context).finish());
        // The delayed dismiss goes through the dismiss listener set above, so the activity
        // finishes about 2000 ms after construction, not after show.
        mHandler.postDelayed(()-> BindSuccessDialog.this.dismiss(), 2000);
    }

    /**
     * This field is set before initView uses it, because field initializers run right after the
     * super call. The no-arg Handler binds to the constructing thread's looper, so the dialog must
     * be built on a thread that has one.
     */
    private Handler mHandler = new Handler();
}
