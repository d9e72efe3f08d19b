/*
 * Writes a config.json into a template folder under the cache dir, runs
 * TemplateCommandBuilder.buildCommand on it and compares the command with runs of whitespace
 * collapsed. The image slots, static input and the s, e, h, a, a1 and d arrays are fixed; each
 * test varies the k array, extra texts, watermark, music and cut.
 */
package com.torvolin.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.torvolin.model.ImagesModel;
import com.torvolin.model.TextsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The ffmpeg command built from a template's config.json (images, static_inputs, u, k/s/h/e, a/a1, d, texts). */
@RunWith(RobolectricTestRunner.class)
public class TemplateCommandBuilderTest {
    /**
     * Written with ' for " and ` for ' so it reads easily in Java; the two %s take the k array and
     * an optional texts member.
     */
    private static final String CONFIG = "{'images':[{'name':'a.png','prefix':['-loop','1','-i'],'postfix':['-t','3']},"
            + "{'name':'b.png','prefix':['-loop','1','-i'],'postfix':['-t','3']}],"
            + "'static_inputs':[{'name':'bg.mp4','prefix':['-i'],'postfix':[]}],'u':['-{pythoncomplex}'],"
            + "'k':%s,'s':['S'],'e':['E'],'h':['H'],'a':['-map','3:a'],'a1':['-map','4:a'],'d':['-t','3']%s}";
    private Context context;
    private File dir;
    private final ArrayList<ImagesModel> slots = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dir = new File(context.getCacheDir(), "Template/t1");
        dir.mkdirs();
        // Each slot's image path is in the template folder and its crop in /crops; the command
        // uses the crop.
        for (String name : new String[]{"a", "b"}) {
            ImagesModel slot = new ImagesModel();
            slot.setImagePath(dir + "/" + name + ".png");
            slot.setCachedPath("/crops/" + name + ".jpg");
            slots.add(slot);
        }
    }

    private String build(String k, String texts, ArrayList<TextsModel> userTexts, boolean watermark, String audio, String cut) throws Exception {
        File config = new File(dir, "config.json");
        Files.write(config.toPath(), String.format(CONFIG, k, texts).replace('\'', '"').replace('`', '\'').getBytes(StandardCharsets.UTF_8));
        return new TemplateCommandBuilder().buildCommand(context, dir.getPath(), config.getPath(), "/out/v.mp4",
                slots, userTexts, watermark, audio, cut).trim().replaceAll("\\s+", " ");
    }

    @Test
    public void inputsGraphAndAudioMapFollowWatermarkAndMusic() throws Exception {
        // Image inputs come first, then static inputs joined to the template folder, so the images
        // are inputs 0 and 1 and bg.mp4 is input 2.
        String inputs = "-loop 1 -i \"/crops/a.jpg\" -t 3 -loop 1 -i \"/crops/b.jpg\" -t 3 -i \"" + dir + "/bg.mp4\"";
        String watermark = " -i \"" + AppUtils.getWatermarkPath(context) + "\"";
        String end = " -t 3 \"/out/v.mp4\"";
        // The four calls show which graph is chosen: K with neither watermark nor music, S with
        // the watermark, E with music mapped from 3:a, and H with both.
        assertEquals(inputs + " -filter_complex \"K\"" + end, build("['K']", "", null, false, "", ""));
        assertEquals(inputs + watermark + " -filter_complex \"S\"" + end, build("['K']", "", null, true, "", ""));
        assertEquals(inputs + " -i \"/m/song.mp3\" -filter_complex \"E\" -map 3:a" + end,
                build("['K']", "", null, false, "/m/song.mp3", ""));
        // With the watermark at input 3 the song is input 4, hence a1's -map 4:a; the cut becomes
        // -ss just before the song.
        assertEquals(inputs + watermark + " -ss 00:00:01.500 -i \"/m/song.mp3\" -filter_complex \"H\" -map 4:a" + end,
                build("['K']", "", null, true, "/m/song.mp3", "00:00:01.500"));
        // A config without one of its arrays gives no command.
        assertEquals("", build("null", "", null, false, "", ""));
    }

    @Test
    public void textsAndFolderPathAreFilledIntoTheGraphEscaped() throws Exception {
        TextsModel name = new TextsModel();
        name.setReplaceKey("{name}");
        name.setValue("It's 5:30 \"now\"");
        ArrayList<TextsModel> texts = new ArrayList<>();
        texts.add(name);
        // {folder_path} becomes the folder path with a trailing slash and {pythono} becomes
        // overlay, as the u array's -{pythoncomplex} became -filter_complex.
        String graph = "['[0:v]drawtext=fontfile={folder_path}f.ttf:text=`{name}`[t];[t][1:v]{pythono}[v]']";
        String textsConfig = ",'texts':[{'type':'text','format':'','label':'Name','value':'Ann','replace_key':'{name}',"
                + "'is_time':false,'text_transform':'','separator':''}]";

        String command = build(graph, textsConfig, texts, false, "", "");

        // The user's value replaces the config's "Ann"; the apostrophe closes and reopens the
        // quoted text around an escaped quote, while the colon and double quotes are
        // backslash-escaped.
        assertEquals("-filter_complex \"[0:v]drawtext=fontfile=" + dir + "/f.ttf:text='It'\\\\\\''s 5\\\\\\:30 \\\"now\\\"'[t];[t][1:v]overlay[v]\" -t 3 \"/out/v.mp4\"",
                command.substring(command.indexOf("-filter_complex")));
    }
}
