package com.camera.beautycameraplus.adapter;

/**
 * One option of a frame's item grid: the category it belongs to, whether it can be chosen,
 * its thumbnail and the full image (a background, an overlay or a sticker) it applies.
 */
public class CollageOption {

    private String categoryId;
    private boolean available;
    private int thumbnail;
    private int resource;

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }
}
