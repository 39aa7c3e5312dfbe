/*
 * Declares the HTTP endpoints as a Retrofit interface. A Retrofit instance turns each method into
 * a request whose relative path is resolved against its base URL. Most methods return RxJava
 * Observables, and the request is made when one is subscribed. The upload returns a Call that the
 * caller executes or enqueues. Calls that need a token take it as an Authorization header
 * argument.
 */
package app.net;

import com.alvenex.zhangjinggao.bean.FaceSignSingleBean;
import com.alvenex.zhangjinggao.bean.HostUrlResponse;
import com.alvenex.zhangjinggao.bean.LoginBean;
import com.alvenex.zhangjinggao.bean.LoginResponse;
import com.alvenex.zhangjinggao.bean.NewVersionModel;
import com.alvenex.zhangjinggao.bean.ShsLoginBean;
import com.alvenex.zhangjinggao.bean.SimpleReturnData;
import com.alvenex.zhangjinggao.bean.UploadResult;
import com.alvenex.zhangjinggao.bean.UserBean;

import io.reactivex.Observable;

import retrofit2.Call;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.Map;

public interface ApiService {
	/**
	 * The body is sent exactly as given, so its encoding and media type come from the RequestBody
	 * the caller builds.
	 */
	@POST("api/sys/v1/auth/login")
	Observable<LoginBean> loginWithPassword(@Body RequestBody request);


	@GET
	Observable<NewVersionModel> checkVersion(@Url String url);

	@POST
	Observable<FaceSignSingleBean> submitFaceSign(@Url String url, @Body RequestBody request);

    /**
     * Retrofit leaves out a null userName instead of sending the parameter with an empty value.
     */
    @GET
    Observable<HostUrlResponse> getHostUrl(@Url String url, @Query("userName") String userName);

    /**
	 * 上传文件
	 */
	@Multipart
	@POST
	Call<UploadResult> uploadFile(@Url String url,
								  @Part MultipartBody.Part file,
								  @PartMap Map<String, RequestBody> params);

	/**
	 * Like every fixed path here, this one has no leading slash, so it is appended to the base
	 * URL's path, which must end in a slash.
	 */
	@POST("api/v1/login")
	Observable<LoginResponse> loginV1(@Body RequestBody request);

	/**
	 * 发送短信
	 **/
	@FormUrlEncoded
	@POST("api/sys/v1/auth/code/send")
	Observable<SimpleReturnData> sendVerifyCode(@Field("cellphone") String phone);

	/**
	 * 创建授权码
	 **/
	@GET("api/sys/v1/oauth/getAuthCode")
	Observable<LoginBean> getAuthCode(@Header("Authorization") String authorization,
                               @Query("appId") String appId);

	/**
	 * Resolved as base URL plus "login", so the same interface reaches a different server only
	 * when built on a different base URL.
	 */
	@POST("login")
	Observable<ShsLoginBean> loginShs(@Body RequestBody request);


	/**
	 * 获取用户信息
	 **/
	@GET("api/sys/v1/user/profile")
	Observable<UserBean> getUserProfile(@Header("Authorization") String authorization);


	/**
	 * Both values go in one form-encoded body as cellphone and code fields.
	 */
	@FormUrlEncoded
	@POST("api/sys/v1/auth/validCodeLogin")
	Observable<SimpleReturnData> validCodeLogin(@Field("cellphone") String cellphone,
										 @Field("code") String code);

}
