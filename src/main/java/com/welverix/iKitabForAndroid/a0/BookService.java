package com.welverix.iKitabForAndroid.a0;

import com.welverix.iKitabForAndroid.inapp.Book;

import k.w.f_2;
import k.w.i_2;
import k.w.t;

public interface BookService {

    @f_2("Book/GetBookInfo2")
    k.b_2<Book> getBookInfo(@i_2("Authorization") String authorization, @t("idautosub")int idAutoSub);
}
