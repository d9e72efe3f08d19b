/*
 * Reads a JSON file from a path and returns its "images" array. It returns null when the file
 * cannot be read, does not parse as a JSON object or has no "images" array. readJsonFile joins the
 * lines without separators before parsing.
 */
package com.torvolin.utils;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagesJsonReader{

    /**
     * The return inside finally overrides the others, so the caller gets either the parsed object
     * or null.
     */
    private JSONObject readJsonFile(String jsonPath) {
        JSONObject result = null;

        try {
                try {
                    String json = "";
                    // A read failure leaves json empty, so the parse below throws and the method
                    // yields null.
                    try (BufferedReader reader = new BufferedReader(new FileReader(jsonPath))) {
                        StringBuilder sb = new StringBuilder();
                        String line = reader.readLine();
                        while(line != null){
                            sb.append(line);
                            line = reader.readLine();
                        }
                        json=sb.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    result = new JSONObject(json);
                    return result;
                } catch (Exception e) {
                    return null;
                }
        } finally {
            return result;
        }
    }

    public JSONArray readImagesArray(String jsonPath) {
        try {
            JSONObject json = readJsonFile(jsonPath);
            if (json == null) return null;
            return json.getJSONArray("images");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
