/*
 * Holds one category as a name, title, subtitle, thumbnail URL, id and sort key, plus the
 * TemplateDetails that belong to it. Each field is set and read only through its own accessor and
 * starts null; nothing here checks or derives a value.
 */
package com.torvolin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CategoriesWithTampleteModel implements Parcelable {
    private String categoryName;
    private String title;
    private String thumbnailUrl;
    private String subtitle;
    private String id;
    private String sortBy;
    /**
     * Stays null until setTemplates runs, so callers of getTemplates must handle null.
     */
    private ArrayList<TemplateDetails> templates = null;

    public String getCategoryName() {
        return categoryName;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
    public String getSubtitle() {
        return subtitle;
    }

    public ArrayList<TemplateDetails> getTemplates() {
        return templates;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTemplates(ArrayList<TemplateDetails> templates) {
        this.templates = templates;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * No-argument constructor; every field is filled afterwards through the setters.
     */
    public CategoriesWithTampleteModel(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
