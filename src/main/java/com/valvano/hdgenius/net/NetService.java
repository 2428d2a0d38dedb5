/*
 * Declares form-encoded POST endpoints that Retrofit implements, each returning an RxJava
 * Observable of BaseResponse wrapping a string.
 */
package com.valvano.hdgenius.net;

import com.valvano.hdgenius.lib.bean.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface NetService {

    /**
     * 获取相框在线状态
     */
    @FormUrlEncoded
    @POST("index.php?m=Index&a=getOnlineStatus")
    Observable<BaseResponse<String>> getFrameState(@Field("frameID") String frameID);


    /**
     * Sends the frame ID and pwd as form fields.
     */
    @FormUrlEncoded
    @POST("index.php?g=home&m=Index&a=bindFrame")
    Observable<BaseResponse<String>> bindFrame(@Field("frameID") String frameID, @Field("pwd") String pwd);

}
