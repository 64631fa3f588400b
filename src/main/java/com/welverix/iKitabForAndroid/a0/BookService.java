/*
 * Retrofit endpoint that fetches one book's details by idautosub, sends the Authorization header
 * value exactly as given, and maps the JSON reply to Book through the client's Gson converter.
 */
package com.welverix.iKitabForAndroid.a0;

import com.welverix.iKitabForAndroid.inapp.Book;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface BookService {

    @GET("Book/GetBookInfo2")
    Call<Book> getBookInfo(@Header("Authorization") String authorization, @Query("idautosub")int idAutoSub);
}
