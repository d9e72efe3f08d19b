/*
 * Turns a template's JSON description into FFmpeg-style command-line arguments. buildCommand reads
 * the JSON and expands each "images" entry into prefix arguments, the user's cached image path and
 * postfix arguments. It does the same for "static_inputs" with files from the template folder,
 * adds optional watermark and audio inputs, and picks one of four filter graphs by whether a
 * watermark and an audio track are present. applyTextReplacements then fills in placeholders and
 * the escaped user texts. readTextsModels and readImagesArray read the same JSON, and
 * buildBlurBackgroundArgs separately returns a ready-made argument list.
 */
package com.torvolin.utils;

import android.content.Context;

import com.torvolin.model.ImagesModel;
import com.torvolin.model.TemplateDetails;
import com.torvolin.model.TextsModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCommandBuilder {


    /**
     * Four placeholders are replaced before the user texts are inserted, and {pythonf} after. So
     * only {pythonf} is also replaced when it appears inside user text.
     */
    private String applyTextReplacements(String command, final ArrayList<TextsModel> textsModelArrayList) {
        System.out.println(command);

        command = command.replace("{pythoncomplex}","filter_complex")
                        .replace("{pythonmerge}","alphamerge")
                        .replace("{pythono}","overlay")
                        .replace("{pythonz}","zoom");

        // Each text's replace key is replaced everywhere in the command. An exception on one
        // entry, such as a null value, skips only that text.
        if (textsModelArrayList != null) {
            for (int i = 0; i < textsModelArrayList.size(); i++) {
                try {
                    TextsModel currentTemplateTextsModel = textsModelArrayList.get(i);
                    String userValue = currentTemplateTextsModel.getValue();
                    // Escape the user text for use inside the filter graph
                    String value = userValue
                            .replaceAll("\\\\","\\\\\\\\\\\\\\\\")
                            .replaceAll("'","'\\\\\\\\\\\\''")
                            .replaceAll("%", "\\\\\\\\\\\\%")
                            .replaceAll(":", "\\\\\\\\\\\\:")
                            .replaceAll("\"","\\\\\"");

                    // Escaping makes each backslash four backslashes and puts three backslashes
                    // before a percent sign or colon. For example, 50% becomes 50\\\%, and a
                    // double quote becomes \".
                    command = command.replace(currentTemplateTextsModel.getReplaceKey(), value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Replace python related commands
        command = command.replace("{pythonf}","fade");
        return command;
    }

    /**
     * Prefixes every entry with a space, so a non-empty result starts with one. For example,
     * ["-loop","1"] gives " -loop 1". Entries that fail to read are skipped.
     */
    private String joinStrings(JSONArray prefixInputs) {
        String inputs = "";
        for (int j = 0; j < prefixInputs.length(); j++) {
            try {
                inputs += " "+prefixInputs.getString(j);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return inputs;
    }

    /**
     * Pairs template entry i with userImages.get(i), so userImages needs at least as many items as
     * the array. A shorter list throws IndexOutOfBoundsException, which is not caught here.
     */
    private String buildInputArgs(JSONArray images, ArrayList<ImagesModel> userImages) {
        String input = "";
        for (int i = 0; i < images.length(); i++) {
            try {
                input += joinStrings(images.getJSONObject(i).getJSONArray("prefix"));
                // Wrapped in double quotes so paths with spaces stay one argument. For example,
                // prefix ["-loop","1"] with postfix ["-t","5"] gives -loop 1 "/c/a.jpg"  -t 5.
                input += " \""+(userImages.get(i).getCachedPath())+"\"";
                input += " "+joinStrings(images.getJSONObject(i).getJSONArray("postfix"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return input;
    }

    /**
     * Same reading logic as ImagesJsonReader: lines joined without separators, and null for an
     * unreadable file or bad JSON because the finally return wins.
     */
    private JSONObject readJsonFile(String jsonPath) {
        JSONObject result = null;

        try {
            try {
                String json = "";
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

    /**
     * Like buildInputArgs, but each file path is the template folder joined with the entry's
     * "name" value.
     */
    private String buildStaticInputArgs(JSONArray images, String templateFolder) {
        String input = "";
        for (int i = 0; i < images.length(); i++) {
            try {
                input += joinStrings(images.getJSONObject(i).getJSONArray("prefix"));
                input += " \""+ templateFolder +File.separator+(images.getJSONObject(i).getString("name"))+"\"";
                input += " "+joinStrings(images.getJSONObject(i).getJSONArray("postfix"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return input;
    }

    /**
     * Returns an empty string when the JSON cannot be read or any of the ten arrays read below is
     * missing. audioPath and audioStartTime must not be null; an empty string means none.
     */
    public String buildCommand(Context context, String templateFolder, String jsonPath, String outputPath, ArrayList<ImagesModel> userImages, final ArrayList<TextsModel> userTexts, boolean hasWatermark, String audioPath, String audioStartTime) {
        String watermarkPath = AppUtils.getWatermarkPath(context);
        String command = "";
        JSONArray imagesList;
        JSONArray outputAV;
        JSONArray vf_cmd_arr;
        JSONArray outputOptions;
        JSONArray watermarkGraph;
        JSONArray watermarkAudioGraph;
        JSONArray watermarkAudioMap;
        try {
            JSONObject json = readJsonFile(jsonPath);
            if (json == null) return "";
            imagesList = json.getJSONArray("images");
            JSONArray staticInputs = json.getJSONArray("static_inputs");
            outputAV = json.getJSONArray("u");
            vf_cmd_arr = json.getJSONArray("k");
            JSONArray audioGraph = json.getJSONArray("e");
            JSONArray audioMap = json.getJSONArray("a");
            watermarkAudioMap = json.getJSONArray("a1");
            outputOptions = json.getJSONArray("d");
            watermarkGraph = json.getJSONArray("s");
            watermarkAudioGraph = json.getJSONArray("h");

            String inputs = buildInputArgs(imagesList, userImages);
            String static_inputs = buildStaticInputArgs(staticInputs, templateFolder);
            String watermark = "";
            String audioFiles = "";

            if (hasWatermark) {
                // The watermark input comes after all image and static inputs, so its input index
                // follows theirs.
                watermark = "-i \""+watermarkPath+"\"";
            }

            // The -ss seek is placed before that audio -i, so it applies only to the audio input.
            if (!audioPath.equals("")) {
                String audioCropDuration = "";
                if (!audioStartTime.equals("")) {
                    audioCropDuration = "-ss "+audioStartTime+" ";
                }

                audioFiles = audioCropDuration+"-i \"" + audioPath+"\"";
            }

            String outputav = joinStrings(outputAV);

            String vf = joinStrings(vf_cmd_arr);
            vf = "\""+vf.trim()+"\"";

            String filterGraph = vf;
            String audioMapArgs= "";

            // Variables for watermark and audio
            if (hasWatermark && audioPath.equals("")) {
                filterGraph = joinStrings(watermarkGraph);
                filterGraph = "\""+filterGraph.trim()+"\"";
            } else if (hasWatermark && !audioPath.equals("")) {
                audioMapArgs = joinStrings(watermarkAudioMap);
                audioMapArgs = audioMapArgs.trim();
                filterGraph = joinStrings(watermarkAudioGraph);
                filterGraph = "\""+filterGraph.trim()+"\"";
            } else if (!hasWatermark && !audioPath.equals("")) {
                audioMapArgs = joinStrings(audioMap);
                audioMapArgs = audioMapArgs.trim();
                filterGraph = joinStrings(audioGraph);
                filterGraph = "\""+filterGraph.trim()+"\"";
            }

            String outputArgs = joinStrings(outputOptions);

            inputs = inputs.trim();
            static_inputs = static_inputs.trim();
            outputav = outputav.trim();
            filterGraph = filterGraph.trim();
            audioMapArgs = audioMapArgs.trim();


            // Order: image inputs, static inputs, watermark, audio, "u" arguments, quoted filter
            // graph, map args, "d" arguments, then the quoted output path. Empty optional parts
            // are dropped along with their trailing space.
            command += inputs+" "+static_inputs.trim()+" "+(watermark.equals("") ? "" : watermark+" ")+""+(audioFiles.equals("") ? "" : audioFiles+" ")+""+outputav.trim()+" "+filterGraph+" "+ (audioMapArgs.equals("") ? "" : audioMapArgs+" ") +""+outputArgs+" \""+outputPath+"\"";

            // {folder_path} is only filled in when the template has a "texts" key; otherwise it
            // stays literal.
            if (json.has("texts")) {
                command = command.replace("{folder_path}", templateFolder+"/");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        // Texts are substituted into the fully assembled command, so replace keys are matched
        // anywhere in it, including inside paths.
        command = applyTextReplacements(command, userTexts);

        return command;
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

    public List<String> buildBlurBackgroundArgs(Context context, String inputPath, String outputPath, TemplateDetails templateDetails, long totalDuration) {
        int overlayHeight = (templateDetails.getWidth() - templateDetails.getHeight()) / 2;

        String audioStream = "0:a";

        // Builds a 720 by 720 blurred, cropped background and overlays the input scaled to fit,
        // centred. For example, a 1280x720 input becomes a 720x405 foreground placed at
        // y=(720-405)/2.
        String blurCommand = "[0:v]scale=720:720:force_original_aspect_ratio=increase,crop=720:720,boxblur=luma_radius=min(h\\,w)/10:luma_power=1:chroma_radius=min(cw\\,ch)/10:chroma_power=1[bg];[0:v]scale=720:720:force_original_aspect_ratio=decrease[ov];[bg][ov]overlay=(W-w)/2:(H-h)/2[out]";

        ArrayList<String> commandList = new ArrayList<>();
        commandList.add("-y");
        commandList.add("-i");
        commandList.add(inputPath);
        commandList.add("-filter_complex");
        commandList.add(blurCommand);
        commandList.add("-map");
        // Maps audio with 0:a and no optional marker, so an input without an audio stream would
        // fail in FFmpeg.
        commandList.add(audioStream);
        commandList.add("-map");
        commandList.add("[out]");
        commandList.add("-t");
        // Milliseconds become seconds as a float string, e.g. 15500 gives "15.5". Every argument
        // is its own list element, so paths need no quoting.
        commandList.add(totalDuration/1000f+"");
        commandList.add("-qscale:v");
        commandList.add("3");
        commandList.add(outputPath);

        return commandList;
    }

    /**
     * Returns null if the file cannot be read, has no "texts" array, or any entry lacks a required
     * field. Any exception discards the whole list. "value" fills both the value and the default
     * text, and "dropdown" is optional.
     */
    public ArrayList<TextsModel> readTextsModels(String jsonPath) {
        try {
            JSONObject json = readJsonFile(jsonPath);
            if (json == null) return null;

            if (json.has("texts")) {
                JSONArray texts = json.getJSONArray("texts");
                ArrayList<TextsModel> userTextsModels = new ArrayList<>();
                for (int i = 0; i < texts.length(); i++) {
                    JSONObject text = texts.getJSONObject(i);
                    TextsModel textsModel = new TextsModel();
                    textsModel.setType(text.getString("type"));
                    textsModel.setDateFormat(text.getString("format"));
                    textsModel.setHint(text.getString("label"));
                    textsModel.setValue(text.getString("value"));
                    textsModel.setReplaceKey(text.getString("replace_key"));
                    textsModel.setDefaultText(text.getString("value"));
                    textsModel.setHasTime(text.getBoolean("is_time"));
                    textsModel.setTextCase(text.getString("text_transform"));
                    textsModel.setSeparator(text.getString("separator"));
                    if (text.has("dropdown")) {
                        JSONArray options = text.getJSONArray("dropdown");
                        ArrayList<String> dropdown = new ArrayList<>();
                        for (int j = 0; j < options.length(); j++) {
                            try {
                                dropdown.add(options.getString(j));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        textsModel.setOptions(dropdown);
                    }
                    userTextsModels.add(textsModel);
                }
                return userTextsModels;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
