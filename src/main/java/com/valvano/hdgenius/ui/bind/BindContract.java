/*
 * Defines the bind screen's MVP pair: the view exposes animation control, rescanning and the typed
 * credentials, and the presenter accepts scan text and bind presses.
 */
package com.valvano.hdgenius.ui.bind;

import com.valvano.hdgenius.lib.base.BasePresenter;

public interface BindContract {
    abstract static class IPresenter extends BasePresenter<IView> {


        public abstract void disposeScanResult(String result);

        public abstract void onBindListener();
    }

    interface IView {
        void startAnim();

        void stopAnim();

        void resetQr();

        String getAccount();

        String getPassword();
    }
}
