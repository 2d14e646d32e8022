/*
 * Declares Retrofit calls to the oauth/token endpoint that return an AuthInfo as an RxJava Single,
 * sending every argument as a form-encoded field.
 */
package com.dalrolio.android.api

import com.dalrolio.android.models.AuthInfo

import io.reactivex.Single

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AuthApi {

    @FormUrlEncoded
    @POST("oauth/token")
    fun loginUsernamePassword(@Field("client_id") clientId:String,
                              @Field("client_secret") clientSecret:String,
                              @Field("username") userName:String,
                              @Field("password") password:String,
                              @Field("grant_type") grantType:String = "password"): Single<AuthInfo>

    /**
     * Same request as password login, but swaps username and password for refresh_token;
     * OAuthInterceptor blocks on it with blockingGet.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    fun tokenRefresh(@Field("client_id") clientId:String,
                              @Field("client_secret") clientSecret:String,
                              @Field("refresh_token") refreshToken:String,
                              @Field("grant_type") grantType:String = "refresh_token"): Single<AuthInfo>

}
