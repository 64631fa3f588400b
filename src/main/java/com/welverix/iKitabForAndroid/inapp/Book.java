/*
 * Data holder for one book. Gson fills the annotated fields from the service's JSON through the
 * empty constructor, while the long constructor builds a Book by hand. The decoded cover Bitmap is
 * attached separately through setCoverImage.
 */
package com.welverix.iKitabForAndroid.inapp;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

public class Book {
    @SerializedName("cover")
    private String cover;
    @SerializedName("pages")
    private int pages;
    @SerializedName("publisheddate")
    private String publishedDate;
    @SerializedName("price")
    private double price;
    @SerializedName("description")
    private String description;
    @SerializedName("id")
    private Integer id;
    @SerializedName("author")
    private String author;
    @SerializedName("category")
    private String category;
    @SerializedName("lang")
    private int lang;
    @SerializedName("title")
    private String title;
    @SerializedName("idautosub")
    private int idAutoSub;

    /**
     * Not set by either constructor; it stays null until setCoverImage is called.
     */
    private Bitmap coverImage;

    /**
     * Maps arguments onto the JSON-backed fields by position: name becomes title, website becomes
     * category, image_link becomes cover, page_string becomes pages, and the independent_ebook
     * flag is stored as lang 1 or 0; isbn and dimension are not kept, and idAutoSub stays 0.
     */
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

    /**
     * True only when lang is exactly 1, so a JSON value of 2 reads as false.
     */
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
