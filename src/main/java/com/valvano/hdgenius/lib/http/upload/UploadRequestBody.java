/*
 * Streams a file into an OkHttp request in chunks of up to 4096 bytes and reports the fraction
 * sent so far to a ProgressListener after each chunk. The total length is taken from the file on
 * disk each time the body is written.
 */
package com.valvano.hdgenius.lib.http.upload;

import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class UploadRequestBody extends RequestBody {

    private File mUploadFile;
    private ProgressListener mProgressListener;

    public UploadRequestBody( File uploadFile, ProgressListener progressListener) {
        mUploadFile = uploadFile;
        mProgressListener = progressListener;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return MultipartBody.FORM;
    }

    @Override
    public long contentLength() throws IOException {
        return mUploadFile.length();//返回文件的长度
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try{
            source = Okio.source(mUploadFile);//读入流，输出流
            Buffer buffer = new Buffer();
            long contentLength = contentLength();//总长度
            long remaining = contentLength;//剩余字节数
            long read;
            // Each read moves up to 4096 bytes into the buffer, and sink.write drains exactly that
            // many, so the buffer is empty before the next read. An empty file returns -1 at once,
            // so the listener is never called.
            while ((read = source.read(buffer, 4096)) != -1) {
                sink.write(buffer, read);
                remaining -= read;
                Log.d("UploadRequestBody","总大小"+contentLength);
                Log.d("UploadRequestBody","剩余大小"+remaining);
                // Example: for a 10000-byte file read in full 4096-byte chunks, the first call
                // gives 0.4096 (remaining 5904). The third call gives 1.0, where remaining reaches
                // 0 and isSuccess is true.
                float progress = ((float) contentLength - remaining) / (float) contentLength;
                mProgressListener.onProgress(progress, remaining == 0);
            }
        }catch (Exception e){
            e.printStackTrace();
            // Rethrowing makes OkHttp fail the call, and the finally block closes the file source
            // whether the write succeeds or fails.
            throw e;
        }finally {
            if (source != null) {
                source.close();
            }
        }

    }


    public interface ProgressListener{
        /**
         * Called on the thread writing the request body, with progress from 0 to 1; isSuccess is
         * true only for the chunk that leaves no bytes remaining.
         */
        void onProgress(float progress,boolean isSuccess);
    }
}
