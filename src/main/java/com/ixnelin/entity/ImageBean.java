/*
 * Plain bean holding one image path or URL behind a getter and setter.
 */
package com.ixnelin.entity;

/**
 * 发布页照片格子里的一张照片
 */
public class ImageBean {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
