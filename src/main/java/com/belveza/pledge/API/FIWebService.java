/*
 * Declares the two form-encoded POST requests the app sends, both to the same relative path
 * "webapi/" and told apart by the "do" field. Each sends a token with its own fields and returns a
 * Retrofit Call of ResponseData, which the activities enqueue and read for a status and message.
 */
package com.belveza.pledge.API;

import com.belveza.pledge.ResponseData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FIWebService {

    /**
     * Sends the new person's details; parent_id carries the id that FormActivity reads from
     * LoginSession, which is null when no id was saved.
     */
    @FormUrlEncoded
    @POST("webapi/")
    Call<ResponseData> registerUser(@Field("do") String action,
                                    @Field("token") String token,
                                    @Field("firstname") String firstName,
                                    @Field("lastname") String lastName,
                                    @Field("email") String email,
                                    @Field("mobile") String mobile,
                                    @Field("parent_id") String parentId);

    /**
     * On a "Success" status, LoginActivity reads the response data as the user id.
     */
    @FormUrlEncoded
    @POST("webapi/")
    Call<ResponseData> loginUser(@Field("do") String action,
                                 @Field("token") String token,
                                 @Field("user_name") String userName,
                                 @Field("password") String password);
}
