/*
 * Runs a response Observable on an IO thread and delivers its result on the Android main thread.
 * The result code then decides whether the success callback or the error callback runs. Every
 * subscription goes into one shared CompositeDisposable, so cancelAllRequest stops all pending
 * requests at once.
 */
package com.valvano.hdgenius.lib.http.network;

import android.support.annotation.NonNull;
import android.util.Log;

import com.valvano.hdgenius.lib.bean.BaseResponse;
import com.valvano.hdgenius.lib.http.callback.CallBack;
import com.valvano.hdgenius.lib.http.callback.ErrorBack;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

final public class RetrofitNetWork {

    /**
     * Holds every live request subscription; clear() disposes them but leaves the composite usable
     * for later requests.
     */
    private final CompositeDisposable mComposite = new CompositeDisposable();

    public <E> void requestWithDialog(Observable<BaseResponse<E>> responseObservable, @NonNull CallBack<E> callBack, @NonNull ErrorBack errorBack, boolean showDialog) {
        Disposable disposable = responseObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> disposeData(baseResponse, callBack, errorBack), t -> {
                    // Any stream error, whether from transport or from parsing, is reported as
                    // code -1, kept apart from the server's own result codes.
                    errorBack.onFailure(-1);//网络不佳
                    Log.d("RetrofitNetWork",t.getMessage()+"");
                });
        mComposite.add(disposable);
    }

    private <E> void disposeData(BaseResponse<E> baseResponse, @NonNull CallBack<E> callBack, @NonNull ErrorBack errorBack) {
        int result = baseResponse.getResult();
        // Only result codes 1000 and 100 count as success; any other code, such as 500, goes to
        // errorBack.onFailure unchanged.
        if(result == 1000 || result ==100){
            callBack.onResponse(result,baseResponse.getMsg());
        }else{
            errorBack.onFailure(result);
        }
    }

    public void cancelAllRequest(){
        Log.d("RetrofitNetWork","清空");
        mComposite.clear();
    }

}
