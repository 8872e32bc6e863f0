/*
 * A plain holder whose fields start as 0, false and null until their setters run.
 */
package com.tordetix.camera.selfieeditor.adapter;

/**
 * One category of a tab in the bottom bar: its icon, whether it can be used, and its id, which
 * CategoryAdapter writes into the item view's IDText.
 */
public class GridItem {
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

    /**
     * CategoryAdapter passes this value to TextView.setText, which shows a null id as empty text.
     */
    public void setId(String id) {
        this.id = id;
    }
}
