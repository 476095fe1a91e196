package com.belveza.pledge.API;

import com.belveza.pledge.BuildManager.BuildType;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit that creates FIWebService. It is built on each call, so it always uses the
 * current BuildType base URL.
 */
public class FIApiClient {

    /**
     * Retrofit rejects a base URL with a path that doesn't end in "/", so BuildType must keep the
     * slash.
     */
    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(BuildType.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
