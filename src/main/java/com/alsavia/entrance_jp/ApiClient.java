package com.alsavia.entrance_jp;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the backend. The base address comes from the "api.base.url"
 * setting, so every run points it at its own backend.
 */
public class ApiClient {

    public static final String apiKey = "entrance_jp_app";
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        String baseUrl = System.getProperty("api.base.url", "http://localhost:8080/");
        // A changed setting builds a new client; otherwise the one client is reused.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
