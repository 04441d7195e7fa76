/*
 * Declares the server endpoints for Retrofit, which builds the implementation from these
 * annotations when RetrofitServiceFactory.createService is called. Each quoted @Part or @Field
 * name is the field name sent to the server, so renaming a Java parameter changes nothing on the
 * wire, while editing a quoted name does. Multipart calls take RequestBody values such as those
 * AppUtil.toBody wraps; checkApp takes plain strings sent URL-encoded. Replies are converted by
 * the lenient Gson converter into the declared data classes.
 */
package net.belvano.s0.Util;

import net.belvano.s0.data.ReceiveData;
import net.belvano.s0.data.ReceiveDataMessage;
import net.belvano.s0.data.ReceiveNotiTypeData;
import net.belvano.s0.data.ReceiveNoticeData;
import net.belvano.s0.data.ReceiveOne2OneData;
import net.belvano.s0.data.checkAppData;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The app's server calls. Paths are relative to the site address; every call but checkApp and
 * downloadUrl posts multipart parts.
 */
public interface ServiceAPI {

    /**
     * Returns the generic ReceiveData reply; the caller decides what the token_type and
     * device_info parts hold.
     */
    @Multipart
    @POST("api/saveToken")
    Call<ReceiveData> saveToken(@Part("credential") RequestBody credential, @Part("token") RequestBody token,
                                @Part("device_info") RequestBody deviceInfo, @Part("token_type") RequestBody tokenType,
                                @Part("app_no") RequestBody appNo);

    /**
     * Identifies the received push by its push_seqno part, sent together with the credential part.
     */
    @Multipart
    @POST("api/receivePushMessage")
    Call<ReceiveData> receivePushMessage(@Part("credential") RequestBody credential, @Part("push_seqno") RequestBody pushSeqNo);

    /**
     * Replies with ReceiveDataMessage rather than ReceiveData, so the caller reads a different
     * reply shape.
     */
    @Multipart
    @POST("api/checkAdminDevice")
    Call<ReceiveDataMessage> checkAdminDevice(@Part("app_no") RequestBody appNo, @Part("credential") RequestBody credential);

    /**
     * Takes only the app number, with no credential part.
     */
    @Multipart
    @POST("api/selectLatestImage")
    Call<ReceiveData> selectLatestImage(@Part("app_no") RequestBody appNo);

    @Streaming
    @GET
    Call<ResponseBody> downloadUrl(@Url String url);

    /**
     * Ten RequestBody parameters of the same type: arguments must follow this order exactly, since
     * a swapped pair still compiles and sends values under the wrong names.
     */
    @Multipart
    @POST("api/sendPush4ClientFromJS")
    Call<ReceiveDataMessage> sendPush4ClientFromJS(@Part("app_no") RequestBody appNo, @Part("send_type") RequestBody sendType,
                                                   @Part("gid") RequestBody gid, @Part("title") RequestBody title,
                                                   @Part("content") RequestBody content, @Part("url") RequestBody url,
                                                   @Part("badge") RequestBody badge, @Part("sound") RequestBody sound,
                                                   @Part("category") RequestBody category, @Part("memo") RequestBody memo);

    @FormUrlEncoded
    @POST("api/checkApp")
    Call<checkAppData> checkApp(@Field("app_no") String appNo, @Field("credential") String credential,
                                @Field("app_id") String appId, @Field("package_name") String packageName,
                                @Field("cert_subject") String certSubject, @Field("installer") String installer,
                                @Field("install_time") String installTime, @Field("os_type") String osType,
                                @Field("language") String language, @Field("site_url") String siteUrl);

    @Multipart
    @POST("api/sendGoodsInfo")
    Call<ReceiveData> sendGoodsInfo(@Part("app_no") RequestBody appNo, @Part("creator") RequestBody creator,
                                    @Part("name") RequestBody name, @Part("intro") RequestBody intro,
                                    @Part("img_url") RequestBody imgUrl);

    /**
     * AppUtil.connectDeviceToId fills credential with the DeviceId UUID, token with the push token
     * or "", and device_type with "1".
     */
    @Multipart
    @POST("api/saveId")
    Call<ReceiveData> saveId(@Part("credential") RequestBody credential, @Part("id") RequestBody id,
                             @Part("app_no") RequestBody appNo, @Part("token") RequestBody token,
                             @Part("device_type") RequestBody deviceType, @Part("check_duplicate") RequestBody checkDuplicate);

    /**
     * The image travels as one part named image; its encoding is whatever the caller put into the
     * RequestBody.
     */
    @Multipart
    @POST("api/saveProfileImage")
    Call<ReceiveData> saveProfileImage(@Part("credential") RequestBody credential, @Part("id") RequestBody id,
                                       @Part("app_no") RequestBody appNo, @Part("encoded_name") RequestBody encodedName,
                                       @Part("image") RequestBody image);

    @Multipart
    @POST("api/selectProfileInfo")
    Call<ReceiveData> selectProfileInfo(@Part("credential") RequestBody credential, @Part("app_no") RequestBody appNo);

    @Multipart
    @POST("api/selectNotiTypeInfo")
    Call<ReceiveData> selectNotiTypeInfo(@Part("credential") RequestBody credential, @Part("app_no") RequestBody appNo);

    @Multipart
    @POST("api/saveNotiType")
    Call<ReceiveDataMessage> saveNotiType(@Part("app_no") RequestBody appNo, @Part("credential") RequestBody credential,
                                          @Part("noti_type") RequestBody notiType);

    /**
     * page and page_size travel as text parts; getOne2OneList below adds a target_id part and
     * lists its parts in a different order.
     */
    @Multipart
    @POST("api/getOneList")
    Call<ReceiveOne2OneData> getOneList(@Part("app_no") RequestBody appNo, @Part("page_size") RequestBody pageSize,
                                        @Part("page") RequestBody page, @Part("credential") RequestBody credential);

    @Multipart
    @POST("api/getOne2OneList")
    Call<ReceiveOne2OneData> getOne2OneList(@Part("app_no") RequestBody appNo, @Part("credential") RequestBody credential,
                                            @Part("target_id") RequestBody targetId, @Part("page_size") RequestBody pageSize,
                                            @Part("page") RequestBody page);

    @Multipart
    @POST("api/selectTargetProfileInfo")
    Call<ReceiveData> selectTargetProfileInfo(@Part("app_no") RequestBody appNo, @Part("target_id") RequestBody targetId);

    @Multipart
    @POST("api/sendPush4Message")
    Call<ReceiveDataMessage> sendPush4Message(@Part("app_no") RequestBody appNo, @Part("credential") RequestBody credential,
                                              @Part("receiver_id") RequestBody receiverId, @Part("title") RequestBody title,
                                              @Part("content") RequestBody content, @Part("sender_type") RequestBody senderType);

    /**
     * Called from AppUtil with cookieCallback, so only the reply's cookies are used.
     */
    @Multipart
    @POST("api/updateDynamicLink")
    Call<ReceiveData> updateDynamicLink(@Part("app_no") RequestBody appNo, @Part("credential") RequestBody credential,
                                        @Part("id") RequestBody id, @Part("url") RequestBody url,
                                        @Part("deeplink_id") RequestBody deeplinkId);

    /**
     * Called from AppUtil with cookieCallback; login_id, update_db_url and password are passed
     * through as given.
     */
    @Multipart
    @POST("api/updateFirstLogin")
    Call<ReceiveData> updateFirstLogin(@Part("app_no") RequestBody appNo, @Part("credential") RequestBody credential,
                                       @Part("login_id") RequestBody loginId, @Part("update_db_url") RequestBody updateDbUrl,
                                       @Part("password") RequestBody password);

    /**
     * Called from AppUtil.visitCount with only the app number and the DeviceId UUID.
     */
    @Multipart
    @POST("api/visitCount")
    Call<ReceiveData> visitCount(@Part("app_no") RequestBody appNo, @Part("credential") RequestBody credential);

    @Multipart
    @POST("api/selectNoticeList")
    Call<ReceiveNoticeData> selectNoticeList(@Part("app_no") RequestBody appNo, @Part("credential") RequestBody credential,
                                             @Part("page") RequestBody page, @Part("page_size") RequestBody pageSize);

    /**
     * Same parts as selectNoticeList plus noti_type, but in a different order, which matters when
     * calling it.
     */
    @Multipart
    @POST("api/selectNotiTypeList")
    Call<ReceiveNotiTypeData> selectNotiTypeList(@Part("app_no") RequestBody appNo, @Part("credential") RequestBody credential,
                                                 @Part("noti_type") RequestBody notiType, @Part("page") RequestBody page,
                                                 @Part("page_size") RequestBody pageSize);
}
