package com.camera.beautycameraplus.adapter;

/**
 * One category of a frame's category grid: its icon, whether it can be chosen, and its id.
 */
public class CategoryItem {

    private int icon;
    private boolean available;
    private String id;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
