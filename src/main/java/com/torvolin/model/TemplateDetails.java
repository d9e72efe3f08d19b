/*
 * Describes one video template: id, title, media and zip URLs, size, flags, JSON file URL and
 * categories. fromJson builds a fresh instance from a server JSON object, turning missing keys
 * into "", 0 or false. Other code fills fields such as a saved video's path and thumbnail through
 * setters. Instances are passed to activities as Serializable intent extras, which is why the
 * nested Categories class is Serializable too.
 */
package com.torvolin.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateDetails implements Serializable {
    /**
     * fromJson adds one entry per element of "categories"; the list stays null on an instance
     * built any other way.
     */
    ArrayList<Categories> categories;
    String id;
    String title;
    String thumbnailUrl;
    String videoUrl;
    private String jsonFileUrl;
    private Integer width;
    private Integer height;
    /**
     * Both start false, and fromJson overwrites them with optBoolean, which also gives false for a
     * missing key.
     */
    private Boolean isNew = false;
    private Boolean isHot = false;
    /**
     * hasText, isMusicChange and isPremium keep the server's raw strings, "" when fromJson finds
     * no key, so callers compare text rather than test a flag.
     */
    private String hasText;
    private String videoWebmUrl;
    private String isMusicChange;
    /**
     * zipUrl and zipName are package-private, so other classes in this package can read them
     * without the getters.
     */
    String zipUrl ;
    String zipName;
    /**
     * fromJson stores "" when the key is absent; loadBitmap in MyFirebaseMessagingService then
     * fails on it and the notification has no picture.
     */
    private String notificationThumbUrl ;
    private String isPremium;
    private String lottieUrl;
    private String videoPath;
    private boolean locked;
    private boolean downloading;
    private String categoryId;

    public void setIsPremium(String isPremium) {
        this.isPremium = isPremium;
    }

    public void setJsonFileUrl(String jsonFileUrl) {
        this.jsonFileUrl = jsonFileUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNotificationThumbUrl(String notificationThumbUrl) {
        this.notificationThumbUrl = notificationThumbUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setThumbnail(String thumbnail) {
    }

    public void setVideo(String video) {
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoWebm(String videoWebm) {
    }

    public void setVideoWebmUrl(String videoWebmUrl) {
        this.videoWebmUrl = videoWebmUrl;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public ArrayList<Categories> getCategories() {
        return categories;
    }

    public String getHasText() {
        return hasText;
    }

    public Integer getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public Boolean getIsHot() {
        return isHot;
    }

    public String getIsMusicChange() {
        return isMusicChange;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    public String getIsPremium() {
        return isPremium;
    }

    public String getJsonFileUrl() {
        return jsonFileUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getNotificationThumbUrl() {
        return notificationThumbUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoWebmUrl() {
        return videoWebmUrl;
    }

    public Integer getWidth() {
        return width;
    }

    public String getZipName() {
        return zipName;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public String getLottieUrl() {
        return lottieUrl;
    }

    /**
     * Width x height, e.g. "540x960"; null while either is unknown (items built without fromJson).
     */
    public String getSize() {
        // After fromJson a missing size key is 0, so the result is "0x0" rather than null.
        if (width == null || height == null) return null;
        return width + "x" + height;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * File name of the video path, e.g. "Intro_1700000012345.mp4".
     */
    public String getVideoName() {
        // Needs setVideoPath first: new File(null) throws NullPointerException.
        return new File(videoPath).getName();
    }

    /**
     * A local file (a saved video) for the thumbnail; it goes in thumbnailUrl, which the list's
     * Glide load shows, as it does a remote URL.
     */
    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailUrl = thumbnailPath;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
    /**
     * Returns a new TemplateDetails and leaves this instance untouched, so any throwaway object
     * can serve as the receiver. Any exception is printed and gives null, such as one from a null
     * data or a "categories" value that is not an array.
     */
    public TemplateDetails fromJson(JSONObject data) {
        try {
            TemplateDetails template = new TemplateDetails();
                template.setId(data.optString("id"));
                template.setTitle(data.optString("title"));
                // optInt gives 0 for a missing or non-numeric value, so width and height are never
                // null after fromJson; a numeric string such as "540" becomes 540.
                template.setHeight(data.optInt("height"));
                template.setWidth(data.optInt("width"));
                template.setVideo(data.optString("video"));
                template.setVideoWebm(data.optString("video_webm"));
                template.setThumbnail(data.optString("thumbnail"));
                template.setHasText(data.optString("has_text"));
                // optBoolean accepts true or the string "true" in any case and gives false for
                // anything else.
                template.setIsHot(data.optBoolean("is_hot"));
                template.setIsMusicChange(data.optString("is_music_change"));
                template.setIsPremium(data.optString("is_premium"));
                template.setCreatedAt(data.optString("created_at"));
                template.setVideoUrl(data.optString("video_url"));
                template.setVideoWebmUrl(data.optString("video_webm_url"));
                template.setThumbnailUrl(data.optString("thumbnail_url"));
                template.setZipUrl(data.optString("zip_url"));
                template.setIsNew(data.optBoolean("is_new"));
                String zipName = data.optString("zip");
                // Drops everything from the last dot, e.g. "intro.v2.zip" becomes "intro.v2". A
                // name without a dot is kept whole, and a missing "zip" gives "".
                zipName = zipName.replaceFirst("\\.[^.]*$", "");
                // A name that is only an extension, such as ".zip", also ends up as "" here.
                template.setZipName(zipName);
            // Set to "" first so a missing key never leaves null; a present key replaces it
            // through getString.
            template.setNotificationThumbUrl("");
            if(data.has("notification_thumb_url")){
                template.setNotificationThumbUrl(data.getString("notification_thumb_url"));
            }
        // A JSON null reads back through optString as "null", so this test rejects it along with
        // the literal text. A kept value is trimmed, e.g. " a.json " becomes "a.json".
        if (data.has("json_file_url") && data.optString("json_file_url") != null  && !data.optString("json_file_url").equalsIgnoreCase("null")) {
            template.setJsonFileUrl(data.optString("json_file_url").trim());
        } else {
            template.setJsonFileUrl("");
        }
            // Never null after fromJson: an absent "categories" key leaves the list empty.
            ArrayList<Categories> categories = new ArrayList<>();
            if(data.has("categories")){
                JSONArray categoriesArray = data.getJSONArray("categories");
                for(int i =0; i<categoriesArray.length();i++){
                    // Each element must be an object, or getJSONObject throws and fromJson returns
                    // null; a missing id becomes 0.
                    JSONObject category = categoriesArray.getJSONObject(i);
                    Categories parsedCategory = new Categories();
                    parsedCategory.setId(category.optInt("id"));
                    parsedCategory.setName(category.optString("name"));
                    categories.add(parsedCategory);
                }
            }
                template.setCategories(categories);
            return template;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setCategories(ArrayList<Categories> categories) {
        this.categories = categories;
    }

    public void setHasText(String hasText) {
        this.hasText = hasText;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsHot(Boolean isHot) {
        this.isHot = isHot;
    }

    public void setIsMusicChange(String isMusicChange) {
        this.isMusicChange = isMusicChange;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public void setCreatedAt(String createdAt) {
    }

    /**
     * Inner, not static, so each instance holds a reference to its enclosing TemplateDetails,
     * which Java serialization writes out along with it.
     */
    public class Categories implements Serializable {
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        private int id;
        public void setName(String name) {
        }
    }

    public class Pivot {
    }
}
