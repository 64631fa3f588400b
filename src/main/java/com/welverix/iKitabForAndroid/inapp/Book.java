package com.welverix.iKitabForAndroid.inapp;

import android.graphics.Bitmap;

public class Book {
    @d.d.b.v.c_2("cover")
    private String cover;
    @d.d.b.v.c_2("pages")
    private int pages;
    @d.d.b.v.c_2("publisheddate")
    private String publishedDate;
    @d.d.b.v.c_2("price")
    private double price;
    @d.d.b.v.c_2("description")
    private String description;
    @d.d.b.v.c_2("id")
    private Integer id;
    @d.d.b.v.c_2("author")
    private String author;
    @d.d.b.v.c_2("category")
    private String category;
    @d.d.b.v.c_2("lang")
    private int lang;
    @d.d.b.v.c_2("title")
    private String title;
    @d.d.b.v.c_2("idautosub")
    private int idAutoSub;

    private Bitmap coverImage;

    public Book(Integer id, String name, String author, String website, String isbn, String description, String image_link, boolean independent_ebook, String publish_date, String dimension,int page_string,double price)
    {
        this.id = id;
        this.title = name;
        this.author = author;
        this.lang = independent_ebook ? 1 : 0;
        this.category = website;
        this.description = description;
        this.publishedDate = publish_date;
        this.pages = page_string;
        this.price = price;
        this.cover = image_link;
    }

    public Book()
    {
    }

    public Bitmap getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(Bitmap coverImage) {
        this.coverImage = coverImage;
    }

    public int getIdAutoSub() {
        return idAutoSub;
    }

    public void setIdAutoSub(int idAutoSub) {
        this.idAutoSub = idAutoSub;
    }

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public boolean isLang() {
        return lang == 1;
    }

    public int getPages() {
        return pages;
    }

    public String getPublishedDate() {

        return publishedDate;
    }

    public Integer getId() {

        return id;
    }

    public String getDescription() {

        return description;
    }

    public String getCategory() {

        return category;
    }

    public String getAuthor() {

        return author;
    }
}
