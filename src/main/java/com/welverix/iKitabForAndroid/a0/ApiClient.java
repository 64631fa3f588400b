package com.welverix.iKitabForAndroid.a0;

import android.content.Context;

import k.s;

public class ApiClient {
    private static s client = null;

    public static s getClient(Context context)
    {
        if (client == null)
        {
            client = new s.b_2()
                .b("https://bookstore.example/ebook_perapp_service/")
                .a(k.v.a.a_2.f())
                .d();
        }

        return client;
    }
}
