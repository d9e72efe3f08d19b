package com.torvolin.model;

import java.io.Serializable;

/**
 * Serializable image entry. description starts as an empty string; every other field starts null
 * until set.
 */
public class ImagesModel implements Serializable {
    private String path;
    private String description ="";
    private String caption;
    private String tag;
    private String thumbnail;

    public String getPath() {
        return path;
    }

    public String getDescription() {
        return description;
    }

    public String getCaption() {
        return caption;
    }

    public String getTag() {
        return tag;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public static class TextsOLd{
    }
}
