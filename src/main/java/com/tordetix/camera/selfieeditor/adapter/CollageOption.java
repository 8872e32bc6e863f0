/*
 * Holds one option's fields through plain getters and setters with no checks.
 */
package com.tordetix.camera.selfieeditor.adapter;

/**
 * One item of a set in the bottom bar. The thumbnail is what the item grid shows; the image is
 * what a tap applies (a background, an overlay or a sticker).
 */
public class CollageOption {
    private String category;
    /**
     * Stays false until setAvailable is called.
     */
    private boolean available;
    private int thumbnail;
    /**
     * Boxed, so it stays null until setImage is called, while thumbnail defaults to 0; getImage
     * therefore returns null for an option that was never given an image, and unboxing that value
     * would throw.
     */
    private Integer image;

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Integer getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
