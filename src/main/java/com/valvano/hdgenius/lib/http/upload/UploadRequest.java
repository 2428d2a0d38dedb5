/*
 * Sends one file and its frame ID to the server as an asynchronous multipart POST, with upload
 * progress reported through the UploadRequestBody built in the constructor.
 */
package com.valvano.hdgenius.lib.http.upload;

import android.util.Log;

import com.valvano.hdgenius.lib.http.network.RetrofitApi;

import java.io.File;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;

public class UploadRequest {
    private static final String UPLOAD_URL = RetrofitApi.BASE_URL + "index.php?g=home&m=Index&a=upload";

    private String mFrameId;
    private UploadRequestBody mUploadRequestBody;
    private File mFile;

    public UploadRequest(String frameId, File file, UploadRequestBody.ProgressListener listener) {
        mFrameId = frameId;
        mFile = file;
        Log.d("UploadRequest","mFile"+mFile.getAbsolutePath());
        Log.d("UploadRequest","mFrameId"+mFrameId);
        // The body is created once here, so each upload() call reuses it and reads the file from
        // disk again when OkHttp writes it.
        mUploadRequestBody = new UploadRequestBody(mFile, listener);
    }

    public Call upload(Callback callback) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        Log.d("UploadRequest",mFrameId);
        multipartBuilder.addFormDataPart("frameID",mFrameId);

        // The file part goes under the form name uploadFile, carries the file's own name and
        // streams through the progress-reporting body.
        multipartBuilder.addFormDataPart("uploadFile", mFile.getName(), mUploadRequestBody);
        MultipartBody multipartBody = multipartBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url(UPLOAD_URL);
        builder.post(multipartBody);
        Request request = builder.build();
        Call call = RetrofitApi.getInstance().mOkHttpClient.newCall(request);
        // enqueue returns at once, and OkHttp runs the callback on its own worker thread, not the
        // main thread. The returned Call lets the caller cancel the upload.
        call.enqueue(callback);//异步请求
        return call;
    }
}
