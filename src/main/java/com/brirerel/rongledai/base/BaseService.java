/*
 * Declares the back end's endpoints for Retrofit, which RetrofitHelper turns into one shared
 * implementation. Each method returns an RxJava Observable, and the request is made when it is
 * subscribed. Screens take the access token from the stored user and pass it in, as a form field
 * on some POSTs and as a query parameter on every GET and multipart call. SMSBean is the plain
 * result of several unrelated POSTs.
 */
package com.brirerel.rongledai.base;

import com.brirerel.rongledai.bean.BankListBean;
import com.brirerel.rongledai.bean.CityBean;
import com.brirerel.rongledai.bean.CouponListBean;
import com.brirerel.rongledai.bean.HomePageBean;
import com.brirerel.rongledai.bean.InviteRecordBean;
import com.brirerel.rongledai.bean.IsAuthorizedBean;
import com.brirerel.rongledai.bean.MessageBean;
import com.brirerel.rongledai.bean.OauthTokenBean;
import com.brirerel.rongledai.bean.ProductCanUseCouponBean;
import com.brirerel.rongledai.bean.ProductDetailBean;
import com.brirerel.rongledai.bean.ProductListBean;
import com.brirerel.rongledai.bean.ProductRecordBean;
import com.brirerel.rongledai.bean.ProvincesBean;
import com.brirerel.rongledai.bean.SMSBean;
import com.brirerel.rongledai.bean.SplashBean;
import com.brirerel.rongledai.bean.SystemBean;
import com.brirerel.rongledai.bean.TranceDetailRecordBean;
import com.brirerel.rongledai.bean.UpAvatarBean;
import com.brirerel.rongledai.bean.UpdateBean;
import com.brirerel.rongledai.bean.UserBankBean;
import com.brirerel.rongledai.bean.UserDetail;
import com.brirerel.rongledai.bean.UserInvestRecordBean;
import com.brirerel.rongledai.bean.WalletDetail;
import com.brirerel.rongledai.bean.WithDrawBean;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The back end's HTTP service. Amounts are fen strings; the token travels as access_token.
 */
public interface BaseService {

    // ---- account ----
    @FormUrlEncoded
    @POST("api/sms/send")
    Observable<SMSBean> getSMS(@Field("phone") String phone, @Field("imageCode") String imageCode);

    /**
     * Form POST; SMSBean carries the result of the registration, as it does for other form calls.
     */
    @FormUrlEncoded
    @POST("api/user/register")
    Observable<SMSBean> toRegister(@Field("phone") String phone, @Field("smsCode") String smsCode, @Field("password") String password, @Field("environment") String environment);

    /**
     * The phone is sent as the form field "username"; the OauthTokenBean result holds the access
     * token used by the other calls.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Observable<OauthTokenBean> oathToken(@Field("username") String phone, @Field("password") String password);

    /**
     * Resets the password by phone and SMS code, with no access token.
     */
    @FormUrlEncoded
    @POST("api/user/password")
    Observable<SMSBean> updatePass(@Field("phone") String phone, @Field("password") String password, @Field("smsCode") String smsCode);

    /**
     * Token as query parameter, as on every GET here that needs one.
     */
    @GET("api/user/detail")
    Observable<UserDetail> getUserDatail(@Query("access_token") String token);

    @GET("api/user/wallet")
    Observable<WalletDetail> getWalletDatail(@Query("access_token") String token);

    /**
     * Multipart upload whose token goes in the URL query, not in a part.
     */
    @Multipart
    @POST("api/user/avatar")
    Observable<UpAvatarBean> upAvatar(@Query("access_token") String token, @Part MultipartBody.Part uploadfile);

    // ---- verification and bank card ----
    @GET("api/province/list")
    Observable<ProvincesBean> getProvinces();

    /**
     * provinceCode comes from a province of getProvinces; the cities replace the provinces in the
     * same list.
     */
    @GET("api/city/list")
    Observable<CityBean> getCity(@Query("provinceCode") String provinceCode);

    @GET("api/bank/list")
    Observable<BankListBean> getBankList();

    /**
     * The token here is a form field, not a query parameter; provinceCode, cityCode and bankCode
     * come from the lists returned by the three calls above.
     */
    @FormUrlEncoded
    @POST("api/user/bank/bind")
    Observable<SMSBean> bindBank(@Field("access_token") String token, @Field("realName") String realName, @Field("idCard") String idCard,
                                 @Field("phone") String phone, @Field("provinceCode") String provinceCode, @Field("cityCode") String cityCode,
                                 @Field("bankCode") String bankCode, @Field("bankName") String bankName, @Field("bankNumber") String bankNumber);

    @GET("api/user/bank")
    Observable<UserBankBean> getUserBank(@Query("access_token") String token);

    // ---- products and investing ----
    @GET("api/home")
    Observable<HomePageBean> getHomePageData();

    /**
     * Retrofit leaves out query parameters passed as null, so unset filters are simply absent;
     * page is an int and is sent on every call.
     */
    @GET("api/product/list")
    Observable<ProductListBean> getProductList(@Query("name") String name, @Query("status") String status, @Query("maxDays") String maxDays,
                                               @Query("minDays") String minDays, @Query("maxRate") String maxRate, @Query("minRate") String minRate,
                                               @Query("orderbyDate") String orderbyDate, @Query("orderbyRate") String orderbyRate, @Query("page") int page);

    @GET("api/product/detail")
    Observable<ProductDetailBean> getProductDetailData(@Query("productId") String productId);

    /**
     * Records are paged by page and size.
     */
    @GET("api/product/record")
    Observable<ProductRecordBean> getProductRecord(@Query("productId") String productId, @Query("page") int page, @Query("size") int size);

    /**
     * Lists the red packets usable for one product.
     */
    @GET("api/user/redpacket/usable")
    Observable<ProductCanUseCouponBean> getproductCanUseCoupon(@Query("access_token") String token, @Query("productId") String productId);

    /**
     * amount is sent as a string; per this interface's rule it is in fen.
     */
    @FormUrlEncoded
    @POST("api/product/apply")
    Observable<SMSBean> applyProduct(@Field("access_token") String token, @Field("productId") String productId, @Field("amount") String amount, @Field("redPacketId") String redPacketId);

    // ---- money ----
    @FormUrlEncoded
    @POST("api/user/redpacket/use")
    Observable<SMSBean> useMoneyRed(@Field("access_token") String token, @Field("redPacketId") String redPacketId);

    /**
     * Takes the mobile number, not a token.
     */
    @GET("api/user/authorized")
    Observable<IsAuthorizedBean> isAuthorized(@Query("interfaceType") String interfaceType, @Query("mobile") String mobile);

    /**
     * The token travels in the form body.
     */
    @FormUrlEncoded
    @POST("api/user/withdraw")
    Observable<WithDrawBean> withdrawMoney(@Field("access_token") String token, @Field("amount") String amount);

    /**
     * Filters the wallet records by dealType; the rows go to TransactionRecordAdapter.
     */
    @GET("api/user/trance/list")
    Observable<TranceDetailRecordBean> getTranceDetail(@Query("access_token") String token, @Query("phone") String phone, @Query("dealType") String dealType, @Query("page") int page, @Query("size") int size);

    /**
     * status selects the order statuses of a tab.
     */
    @GET("api/user/invest/list")
    Observable<UserInvestRecordBean> getUserInvestRecordData(@Query("access_token") String token, @Query("status") String status, @Query("page") int page, @Query("size") int size);

    /**
     * type and status pick one kind and state of red packet.
     */
    @GET("api/user/redpacket/list")
    Observable<CouponListBean> getRedPacketList(@Query("access_token") String token, @Query("type") String type, @Query("status") String status, @Query("page") int page, @Query("size") int size);

    /**
     * Paged list plus the reward total, see InviteRecordBean.
     */
    @GET("api/user/invite/record")
    Observable<InviteRecordBean> getInviteRecordeBean(@Query("access_token") String token, @Query("phone") String phone, @Query("page") int page, @Query("size") int size);

    // ---- others ----
    @GET("api/system/params")
    Observable<SystemBean> getSystem();

    /**
     * Dates bound the messages by creation time; page and size page the result.
     */
    @GET("api/message/list")
    Observable<MessageBean> getSystemMessage(@Query("type") String type, @Query("access_token") String token, @Query("startDate") String startDate,
                                             @Query("endDate") String endDate, @Query("page") int page, @Query("size") int size);

    /**
     * Feedback without an image; token, content and phone are form fields.
     */
    @FormUrlEncoded
    @POST("api/feedback")
    Observable<SMSBean> feedBackNoImg(@Field("access_token") String token, @Field("content") String content, @Field("phone") String phone);

    /**
     * Only the image is a multipart part; content and phone travel as query parameters beside the
     * token.
     */
    @Multipart
    @POST("api/feedback/img")
    Observable<SMSBean> feedBackWithImg(@Query("access_token") String token, @Part MultipartBody.Part uploadfile, @Query("content") String content, @Query("phone") String phone);

    /**
     * Reports the platform and installed version name so the server can answer with an update.
     */
    @GET("api/version/check")
    Observable<UpdateBean> updateApk(@Query("os") String os, @Query("versionName") String versionName);

    /**
     * Needs no token.
     */
    @GET("api/splash")
    Observable<SplashBean> getSplashImg();
}
