/*
 * Declares the user HTTP endpoints as a Retrofit interface that UserManager calls through the
 * instance ResourceFactory builds. Each method returns void and takes a Callback last, so the
 * request runs asynchronously and its result or RetrofitError arrives through that callback.
 * Form-encoded methods send their fields as a urlencoded body; multipart ones send parts, which
 * lets a file travel with the text.
 */
package com.valnelor.cities.network;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface UserResource {

    /**
     * Multipart request, so the TypedFile in photo_250 is sent as a file; a null photo is left
     * out.
     */
    @Multipart
    @POST("/User.emailRegistration")
    void register(@Part("email") String email,
                  @Part("pass") String password,
                  @Part("name") String name,
                  @Part("f_name") String lastName,
                  @Part("photo_250") TypedFile photo250,
                  Callback<UserRegisterItem> callback);

    @FormUrlEncoded
    @POST("/User.passwordReset")
    void reset(@Field("email") String email,
               Callback<UserRegisterItem> callback);

    /**
     * The response lists stored paths; UserManager sends the first path on to updateUserData.
     */
    @Multipart
    @POST("/Storage.setImages")
    void uploadPicture(@Part("folder") String folder,
                       @Part("photo_250") TypedFile photo250,
                       Callback<UserUploadPhotoItem> callback);

    /**
     * The photo here is a String path returned by uploadPicture, not a file; UserManager passes
     * null when no image was chosen.
     */
    @Multipart
    @POST("/User.update")
    void updateUserData(@Part("name") String name,
                        @Part("f_name") String lastName,
                        @Part("photo_250") String photo,
                        Callback<UserLoginUpdateItem> callback);

    /**
     * UserManager.login sends "email" as the method.
     */
    @FormUrlEncoded
    @POST("/User.emailLogin")
    void login(@Field("method") String method,
               @Field("email") String login,
               @Field("pass") String password,
               Callback<UserLoginItem> callback);

    @FormUrlEncoded
    @POST("/User.fbLogin")
    void loginWithFB(@Field("accessToken") String token,
                     Callback<UserLoginFBItem> callback);

    /**
     * UserManager passes its serverCode as key, sent under session_secret_key.
     */
    @FormUrlEncoded
    @POST("/User.okLogin")
    void loginWithOK(@Field("session_secret_key") String key,
                     @Field("access_token") String token,
                     Callback<UserLoginFBItem> callback);

    @FormUrlEncoded
    @POST("/User.vkLogin")
    void loginWithVK(@Field("accessToken") String token,
                     Callback<UserLoginFBItem> callback);

    @FormUrlEncoded
    @POST("/User.login")
    void loginWithSocialNetwork(@Field("method") String method,
                                @Field("email") String email,
                                @Field("accessToken") String token,
                                Callback<UserLoginItem> callback);

    /**
     * A GET with no parameters of its own; UserManager treats any failed call as an invalid token.
     */
    @GET("/User.accessToken")
    void tokenIsValid(Callback<TokenItem> callback);
}
