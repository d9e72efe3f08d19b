/*
 * Mutable, Serializable record for one image: source, image, cached and placeholder paths,
 * thumbnail, caption, description, tag, file name and dimensions. Every field has a getter. All
 * but type and placeholderPath also have a setter, so those two keep their initial values unless
 * Java deserialization restores others.
 */
package com.torvolin.model;

import java.io.Serializable;

/**
 * Serializable image entry. description, imagePath and cachedPath start as empty strings, type as
 * "image"; every other field starts null until set.
 */
public class ImagesModel implements Serializable {
    /**
     * path and imagePath are independent fields; setting one leaves the other as it was.
     */
    private String path;
    private String description ="";
    private String caption;
    private String tag;
    private String thumbnail;
    private String imagePath = "";
    private String cachedPath = "";
    /**
     * Height and width are strings rather than numbers; nothing here parses or checks them.
     */
    private String height;
    private String width;
    /**
     * fileName is stored apart from the paths and is not derived from any of them.
     */
    private String fileName;
    private String type = "image";
    private String placeholderPath;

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

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getCachedPath() {
        return cachedPath;
    }

    public void setCachedPath(String cachedPath) {
        this.cachedPath = cachedPath;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getType() {
        return type;
    }

    public String getPlaceholderPath() {
        return placeholderPath;
    }

    public static class TextsOLd{
    }
}
