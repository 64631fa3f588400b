/*
 * Lazily builds one shared Retrofit instance with a Gson converter on the first getClient call;
 * every later call returns that same instance, so the base address is fixed once.
 */
package com.welverix.iKitabForAndroid.a0;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit client = null;

    public static Retrofit getClient(Context context)
    {
        if (client == null)
        {
            client = new Retrofit.Builder()
                .baseUrl("https://bookstore.example/ebook_perapp_service/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        }

        return client;
    }
}
