/*
 * Gson fills these fields from the notification JSON by their SerializedName keys; absent keys
 * leave null.
 */
package com.torvolin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FCM {


    @Expose
    @SerializedName("android_channel_id")
    public String androidChannelId;
    @Expose
    @SerializedName("body")
    public String body;
    @Expose
    @SerializedName("title")
    public String title;
}
