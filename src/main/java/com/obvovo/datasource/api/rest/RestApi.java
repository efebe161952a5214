/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Retrofit reads each method's
 * annotations to build the request, fills {wave_id} or {chat_id} from the matching @Path argument
 * and serializes any @Body argument. It then converts the reply into the declared return type.
 * Each method returns a value rather than taking a callback, so a call blocks its thread and
 * reports failure by throwing. Multipart methods send a TypedInput as one named part, and the
 * nested DeleteWithBody annotation lets a DELETE carry a body.
 */
package com.obvovo.datasource.api.rest;

import com.obvovo.datasource.api.request.ChangeMeetingPointApiRequest;
import com.obvovo.datasource.api.request.ChangeTitleApiRequest;
import com.obvovo.datasource.api.request.CreateWaveApiRequest;
import com.obvovo.datasource.api.request.CreateWaveChatApiRequest;
import com.obvovo.datasource.api.request.EditMembersRequest;
import com.obvovo.datasource.api.request.EmptyRequest;
import com.obvovo.datasource.api.request.ExtendWaveApiRequest;
import com.obvovo.datasource.api.request.LoginRequest;
import com.obvovo.datasource.api.request.PushTokenRequest;
import com.obvovo.datasource.api.request.SendWaveChatMessageRequest;
import com.obvovo.datasource.api.request.SendWaveYourselfApiRequest;
import com.obvovo.datasource.api.request.VerifyPhoneRequest;
import com.obvovo.datasource.api.response.AppVersionResponse;
import com.obvovo.datasource.api.response.ContactApiModel;
import com.obvovo.datasource.api.response.ContactApiResponse;
import com.obvovo.datasource.api.response.CountryApi;
import com.obvovo.datasource.api.response.EmptyResponse;
import com.obvovo.datasource.api.response.SessionApiResponse;
import com.obvovo.datasource.api.response.UserApiModel;
import com.obvovo.datasource.api.response.WaveApiModel;
import com.obvovo.datasource.api.response.WaveChatApiModel;
import com.obvovo.datasource.api.response.WaveChatMessagesResponse;
import com.obvovo.datasource.api.response.WavesApiResponse;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.RestMethod;
import retrofit.mime.TypedInput;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface RestApi {

    @GET("/countries/")
    List<CountryApi> obtainCountries();

    @GET("/me/")
    ContactApiModel obtainMe();

    @POST("/api-token-auth/")
    SessionApiResponse login(@Body LoginRequest request);

    @POST("/installation-device/")
    WaveApiModel sendPushToken(@Body PushTokenRequest request);

    @POST("/register/")
    UserApiModel verifyPhone(@Body VerifyPhoneRequest verifyPhoneRequest);

    @POST("/register/recover/")
    UserApiModel recoverPhone(@Body VerifyPhoneRequest verifyPhoneRequest);

    @POST("/waves/")
    WaveApiModel createWave(@Body CreateWaveApiRequest request);

    @POST("/waves/{wave_id}/extend/")
    WaveApiModel extend(@Path("wave_id") String wave_id, @Body ExtendWaveApiRequest request);

    /**
     * Join, expire and accept carry no data, but each still posts an EmptyRequest as its body.
     */
    @POST("/waves/{wave_id}/join/")
    WaveApiModel join(@Path("wave_id") String wave_id, @Body EmptyRequest emptyRequest);

    @POST("/waves/{wave_id}/expire/")
    WaveApiModel expireWave(@Path("wave_id") String wave_id, @Body EmptyRequest emptyRequest);

    @POST("/waves/{wave_id}/accept/")
    WaveApiModel acceptWave(@Path("wave_id") String wave_id, @Body EmptyRequest emptyRequest);

    /**
     * Reuse sends the same request type as extend, to a different action path.
     */
    @POST("/waves/{wave_id}/reuse/")
    WaveApiModel reuse(@Path("wave_id") String wave_id, @Body ExtendWaveApiRequest extendWaveApiRequest);

    @POST("/waves/{wave_id}/edit_members/")
    WaveApiModel editMembers(@Path("wave_id") String wave_id, @Body EditMembersRequest editMembersRequest);

    /**
     * Shares its PATCH path with changeMeetingPoint; only the body type tells the two calls apart.
     */
    @PATCH("/waves/{wave_id}/")
    public WaveApiModel changeWaveTitle(@Path("wave_id") String wave_id, @Body ChangeTitleApiRequest changeTitleApiRequest);

    @POST("/chat/")
    WaveChatApiModel createWaveChat(@Body CreateWaveChatApiRequest waveChatApiRequest);

    @DELETE("/waves/{wave_id}/")
    WaveApiModel removeWave(@Path("wave_id") String wave_id);

    @POST("/send_wave_yourself/")
    EmptyResponse sendWaveYourself(@Body SendWaveYourselfApiRequest sendWaveYourselfApiRequest);

    /**
     * Uploads the file as a multipart part named photo and returns the updated contact.
     */
    @Multipart
    @POST("/me/photo/")
    ContactApiModel changeAvatar(@Part("photo") TypedInput file);

    /**
     * Same upload scheme, with the part named image and the wave chosen by the path.
     */
    @Multipart
    @POST("/waves/{wave_id}/image/")
    WaveApiModel setWaveAvatar(@Path("wave_id") String waveId, @Part("image") TypedInput file);

    @GET("/chat/{chat_id}/messages/")
    WaveChatMessagesResponse getWaveChatMessages(@Path("chat_id") String wave_id);

    @POST("/chat/{chat_id}/messages/")
    EmptyResponse sendWaveChatMessage(@Path("chat_id") String wave_id, @Body SendWaveChatMessageRequest sendWaveChatMessageRequest);

    @GET("/health-check/")
    EmptyResponse health_check();

    @PATCH("/waves/{wave_id}/")
    public WaveApiModel changeMeetingPoint(@Path("wave_id") String wave_id, @Body ChangeMeetingPointApiRequest request);

    /**
     * Targets the meeting_point path under the wave rather than the wave itself.
     */
    @DELETE("/waves/{wave_id}/meeting_point/")
    public WaveApiModel removeMeetingPoint(@Path("wave_id") String wave_id);

    @GET("/waves/")
    WavesApiResponse obtainAllWaves();

    @PATCH("/me/")
    ContactApiModel updateUser(@Body UserApiModel userUpdateRequest);

    @GET("/contacts/")
    ContactApiResponse obtainAllContacts();

    @GET("/waves/{wave_id}/")
    WaveApiModel obtainWave(@Path("wave_id") String wave_id);

    @POST("/update-location/")
    EmptyResponse updateLocation(@Body EmptyRequest emptyRequest);

    @GET("/installation-device/get_app_versions/")
    AppVersionResponse getAppVersion();

    @POST("/team-wave/{wave_id}/waves/")
    EmptyResponse acceptTeamWave(@Path("wave_id") String waveId, @Body EmptyRequest emptyRequest);

    /**
     * The request body is the list of phone number strings.
     */
    @POST("/agenda-contacts/sincronize_phone_book/")
    public List<EmptyResponse> sendPhoneBook(@Body List<String> phones);

    @DeleteWithBody("/agenda-contacts/")
    public List<EmptyResponse> removePhoneBook(@Body List<String> phones);

    /**
     * DELETE request that carries a request body.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @RestMethod(value = "DELETE", hasBody = true)
    @interface DeleteWithBody {
        String value();
    }


}
