/*
 * Defines what the send presenter may ask the screen to show (IView) and which screen events the
 * presenter must handle (IPresenter). IPresenter is an abstract class bound to IView through
 * BasePresenter.
 */
package com.valvano.hdgenius.ui.send;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvano.hdgenius.lib.base.BasePresenter;

public interface SendContract {

    interface IView {

        void setAlbumAdapter(RecyclerView.Adapter adapter, RecyclerView.LayoutManager manager);

        void setFrameAdapter(RecyclerView.Adapter adapter, RecyclerView.LayoutManager manager);

        void setSendBtnState(int visibility);

        /**
         * The listener is attached to the add-photo text of the first mask stage.
         */
        void showSendAddMask(View.OnClickListener listener);

        void showMaskSend();

        void showSuccessMask();
    }

    abstract class IPresenter extends BasePresenter<IView> {

        public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

        public abstract void onSendPhotoListener();

        public abstract void onBackPressed();
    }
}
