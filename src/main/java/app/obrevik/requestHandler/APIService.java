/*
 * Retrofit interface whose every method takes the full request URL through @Url, so no endpoint
 * path is fixed here and callers must supply it. Each call returns an RxJava Observable of the raw
 * response body as a String, which needs a converter able to produce String. The POST methods send
 * form-url-encoded fields named by their @Field values.
 */
package app.obrevik.requestHandler;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface APIService {
    @GET
    Observable<String> getCUrl(@Url String url);

    /**
     * Eighteen fields besides the URL; Java names differ from wire names in places, e.g. pId is
     * sent as player_id, deviceType as device_type and isPurchase as the integer inAppPurchase.
     */
    @FormUrlEncoded
    @POST
    Observable<String> login(
            @Url String url,
            @Field("username") String username,
            @Field("pass") String pass,
            @Field("udid") String udid,
            @Field("rId") String rId,
            @Field("rLevel") String rLevel,
            @Field("countryCode") String countryCode,
            @Field("vpnAppVersion") String vpnAppVersion,
            @Field("brand") String brand,
            @Field("model") String model,
            @Field("osName") String osName,
            @Field("osVersion") String osVersion,
            @Field("osPlatform") String osPlatform,
            @Field("isRooted") String isRooted,
            @Field("bundle2") String bundle2,
            @Field("device_type") String deviceType,
            @Field("app_id") String appId,
            @Field("player_id") String pId,
            @Field("inAppPurchase") int isPurchase);

    /**
     * The email argument is sent under the field name contact_email.
     */
    @FormUrlEncoded
    @POST
    Observable<String> payment(
            @Url String url,
            @Field("username") String username,
            @Field("tran_id") String tran_id,
            @Field("price") String price,
            @Field("type") String type,
            @Field("contact_email") String email,
            @Field("rLevel") String rLevel,
            @Field("rId") String rId);

    @FormUrlEncoded
    @POST
    Observable<String> reset(
            @Url String url, @Field("username") String username
    ,@Field("pass") String password);


    @FormUrlEncoded
    @POST
    Observable<String> setPush(
            @Url String url,
            @Field("username") String username,
            @Field("player_id") String playersId,
            @Field("device_type") String deviceType,
            @Field("app_id") String appId);

}
