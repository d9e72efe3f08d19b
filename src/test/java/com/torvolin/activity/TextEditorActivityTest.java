package com.torvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.EditFixtures;
import com.torvolin.model.TextsModel;
import com.torvolin.videostatusmaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest {
    private CreateVideoActivity editor;
    private RecyclerView rows;

    static String text(String type, String format, int key, String value, boolean time, String transform) {
        return String.format("{\"type\":\"%s\",\"format\":\"%s\",\"label\":\"L%d\",\"value\":\"%s\",\"replace_key\":\"{t%d}\","
                + "\"is_time\":%b,\"text_transform\":\"%s\",\"separator\":\"\"%s}", type, format, key, value, key, time, transform,
                type.equals("dropdown") ? ",\"dropdown\":[\"Happy\",\"Calm\"]" : "");
    }

    private void start(String... texts) throws Exception {
        editor = Robolectric.buildActivity(CreateVideoActivity.class, new Intent().putExtra("template",
                EditFixtures.template("texts01", "1", "0", "[" + String.join(",", texts) + "]"))).setup().get();
    }

    /** cv_edit_text opens the editor with the template's texts. */
    private TextEditorActivity open() {
        editor.findViewById(R.id.cv_edit_text).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        TextEditorActivity texts = Robolectric.buildActivity(TextEditorActivity.class, EditFixtures.delivered(intent)).setup().get();
        ShadowLooper.idleMainLooper();
        rows = texts.findViewById(R.id.rvPicker);
        return texts;
    }

    private <T extends View> T row(int i, int id) {
        return rows.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    /** Taps a date/time row and sets its picker dialog; OK is pressed once per picker shown. */
    private void pick(int i, int year, int month, int day, int hour, int minute) {
        row(i, R.id.et_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month, day);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(minute);
        while (dialog.isShowing()) {
            dialog.findViewById(R.id.tvOk).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    private String values() {
        ArrayList<String> values = new ArrayList<>();
        for (TextsModel t : editor.textsList) {
            values.add(t.getValue());
        }
        return String.join("|", values);
    }

    @Test
    public void everyKindOfRowIsEditedAndTheNextRenderDrawsTheValues() throws Exception {
        start(text("text", "", 1, "Sam", false, "uppercase"), text("date", "dd MMM yyyy hh:mm a", 2, "", true, "capitalize"),
                text("dropdown", "", 3, "", false, "lowercase"), text("counter", "", 4, "1", false, "uppercase"),
                text("time", "HH:mm", 5, "", true, "uppercase"));
        TextEditorActivity texts = open();
        assertEquals("sam", ((EditText) row(0, R.id.et_name)).getText().toString());
        assertEquals("L3", ((Spinner) row(2, R.id.spDwopDown)).getSelectedItem());

        ((EditText) row(0, R.id.et_name)).setText("lena");
        pick(1, 2024, 2, 15, 9, 30);
        assertEquals("15 Mar 2024 09:30 Am", ((EditText) row(1, R.id.et_name)).getText().toString());
        ((Spinner) row(2, R.id.spDwopDown)).setSelection(2, false);
        ((EditText) row(3, R.id.et_name)).setText("5");
        pick(4, 2000, 0, 1, 18, 5);
        assertEquals("18:05", ((EditText) row(4, R.id.et_name)).getText().toString());

        texts.findViewById(R.id.cvDone).performClick();
        assertTrue(texts.isFinishing());
        ShadowLooper.idleMainLooper();
        assertEquals("LENA|15 Mar 2024 09:30 Am|calm|5|18:05", values());
        String command = editor.configHelper.buildCommand(editor, editor.templateDir, editor.configPath, "out.mp4",
                editor.imagesModels, editor.textsList, false, "", "");
        assertTrue(command, command.contains("drawtext=text='LENA|15 Mar 2024 09\\\\\\:30 Am|calm|5|18\\\\\\:05'"));
    }

    @Test
    public void caseRulesDateOnlyRowsAndTheDropdownHintAndNoBroadcastWithoutChanges() throws Exception {
        start(text("text", "", 1, "Sam", false, "capitalize"), text("date", "EEEE d MMMM", 2, "", false, "lowercase"),
                text("dropdown", "", 3, "Calm", false, "uppercase"));
        open().findViewById(R.id.cvDone).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Sam||Calm", values());
        assertEquals(0, shadowOf(editor.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.torvolin.statusmaker.BR_NEW_IMAGE_CHANGE".equals(i.getAction())).count());

        TextEditorActivity texts = open();
        assertEquals("Calm", ((Spinner) row(2, R.id.spDwopDown)).getSelectedItem());
        ((EditText) row(0, R.id.et_name)).setText("mary JANE");
        pick(1, 2024, 2, 15, 0, 0);
        ((Spinner) row(2, R.id.spDwopDown)).setSelection(0, false);
        texts.findViewById(R.id.cvDone).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Mary Jane|friday 15 march|", values());
    }
}
