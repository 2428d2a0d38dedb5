/*
 * Collects a new frame name in a text field and passes it to the listener given at construction
 * when sure is tapped; cancel just closes the dialog. The show and dismiss overrides open the soft
 * keyboard on the field once the window is visible and hide it before the window goes away. The
 * dialog is as wide as the screen less 40 dp.
 */
package com.valvano.hdgenius.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.valvano.hdgenius.R;

public class EditFrameNameDialog extends Dialog {
    private OnEditFrameNameListener mOnEditFrameNameListener;
    private EditText mEtName;

    public EditFrameNameDialog(@NonNull Context context, OnEditFrameNameListener onEditFrameNameListener) {
        super(context, R.style.Dialog);
        this.mOnEditFrameNameListener = onEditFrameNameListener;
        initDialog(context);
    }

    private void initDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_frame_name, null, false);

        mEtName = view.findViewById(R.id.et_frame_name);

        view.findViewById(R.id.bt_cancel).setOnClickListener(v -> {
            dismiss();
        });

        view.findViewById(R.id.bt_sure).setOnClickListener(v -> {
            // The text is passed exactly as typed, including an empty string. The listener is
            // called without a null check, so the constructor argument must not be null.
            mOnEditFrameNameListener.onEditFrameName(mEtName.getText().toString());
            dismiss();
        });

        setContentView(view);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Example: a 1080 px wide screen at density 3 gives 1080 - 120 = 960 px, leaving 20 dp on
        // each side.
        attributes.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(40);
        getWindow().setAttributes(attributes);
    }

    @Override
    public void show() {
        super.show();
        KeyboardUtils.showSoftInput(mEtName);
    }

    @Override
    public void dismiss() {
        // Hiding runs before super.dismiss, while mEtName is still attached to the showing window.
        KeyboardUtils.hideSoftInput(mEtName);
        super.dismiss();
    }

    public interface OnEditFrameNameListener{
        void onEditFrameName(String newName);
    }
}
