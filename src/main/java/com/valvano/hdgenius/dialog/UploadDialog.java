/*
 * Shows upload progress as a message and a bar, which outside code updates through setMessage and
 * setProgress. Back presses cannot close it, so the user-facing exit is the cancel button. That
 * button closes the dialog, notifies an optional listener and finishes the Activity passed as
 * context. The width is the screen width less 40 dp.
 */
package com.valvano.hdgenius.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.valvano.hdgenius.R;

public class UploadDialog extends Dialog {
    private TextView mTvMessage;
    private OnClickCancelListener mOnClickCancelListener;
    private ProgressBar mProgressBar;
    public UploadDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        initDialog(context);
    }

    private void initDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_upload, null, false);
        mTvMessage = view.findViewById(R.id.tv_message);
        mProgressBar = view.findViewById(R.id.pb_upload);

        // The steps run in order: the dialog is dismissed, the listener runs while the activity is
        // still alive, and only then is the activity finished. The cast requires an Activity
        // context.
        view.findViewById(R.id.bt_cancel).setOnClickListener(v -> {
            dismiss();
            if (mOnClickCancelListener != null) {
                mOnClickCancelListener.onCancel();
            }
            ((Activity)context).finish();
        });
        setContentView(view);
        setCancelable(false);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(40);
        getWindow().setAttributes(attributes);
    }

    public void setOnClickCancelListener(OnClickCancelListener onClickCancelListener) {
        mOnClickCancelListener = onClickCancelListener;
    }

    /**
     * Each new message resets the bar to 0, so a new stage starts from an empty bar. Call
     * setProgress after setMessage, because a value set before it is overwritten.
     */
    public void setMessage(String message) {
        mTvMessage.setText(message);
        mProgressBar.setProgress(0);
    }

    /**
     * The value goes to the bar unchanged and is measured against the bar's max, which defaults to
     * 100. So 50 fills half the bar unless the layout sets another max.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public interface OnClickCancelListener {
        void onCancel();
    }
}
