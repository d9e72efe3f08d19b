/*
 * Drives the text editor screen the way the app reaches it: start() opens CreateVideoActivity with
 * the birthday01 fixture template plus extra config texts, and open() taps cv_edit_text and builds
 * TextEditorActivity from the intent that click started. row() and pick() then edit rows by
 * adapter position. The template's own name, date and dropdown texts fill rows 0 to 2, so texts
 * given to start() begin at row 3. start() must run before open(), which sets the rows field that
 * row() reads, and results are read back from the creating screen's textsList after cvDone.
 */
package com.torvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest {
    /**
     * Set by start(); the tests read its textsList and command inputs after the editor closes.
     */
    private CreateVideoActivity editor;
    private RecyclerView rows;

    /** A config text beyond the template's own name (text), date and wish (dropdown). */
    static String text(String type, String format, String key, boolean time, String transform) {
        // The key fills both label and replace_key, the latter wrapped in braces, and value and
        // separator are always empty; text("time", "HH:mm", "time", true, "uppercase") gives
        // replace_key "{time}" and is_time true, with %b writing the boolean unquoted.
        return String.format("{\"type\":\"%s\",\"format\":\"%s\",\"label\":\"%s\",\"value\":\"\",\"replace_key\":\"{%s}\","
                + "\"is_time\":%b,\"text_transform\":\"%s\",\"separator\":\"\"}", type, format, key, key, time, transform);
    }

    private void start(String... texts) throws Exception {
        editor = Robolectric.buildActivity(CreateVideoActivity.class,
                new Intent().putExtra("template", EditFixtures.template("birthday01", texts))).setup().get();
    }

    /** cv_edit_text opens the editor with the template's texts. */
    private TextEditorActivity open() {
        editor.findViewById(R.id.cv_edit_text).performClick();
        // getNextStartedActivity hands back the intent the click started and removes it from
        // Robolectric's queue.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        TextEditorActivity texts = Robolectric.buildActivity(TextEditorActivity.class, EditFixtures.delivered(intent)).setup().get();
        ShadowLooper.idleMainLooper();
        rows = texts.findViewById(R.id.rvPicker);
        return texts;
    }

    private <T extends View> T row(int i, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so i must be
        // on screen.
        return rows.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    /** Taps a date/time row and sets its picker dialog; OK is pressed once per picker shown. */
    private void pick(int i, int year, int month, int day, int hour, int minute) {
        row(i, R.id.et_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month, day);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(minute);
        // Both pickers are set before the first OK because they sit in one dialog; OK is pressed
        // until that dialog closes, which covers a date row that goes on to its time picker.
        while (dialog.isShowing()) {
            dialog.findViewById(R.id.tvOk).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    private String values() {
        return editor.textsList.stream().map(TextsModel::getValue).collect(Collectors.joining("|"));
    }

    @Test
    public void everyKindOfRowIsEditedAndTheNextRenderDrawsTheValues() throws Exception {
        start(text("counter", "", "count", false, "uppercase"), text("time", "HH:mm", "time", true, "uppercase"));
        TextEditorActivity texts = open();
        // The field shows the stored name as "sarah", while an unedited save gives "Sarah" in
        // later tests, so the case rule is applied on saving, not in the field.
        assertEquals("sarah", ((EditText) row(0, R.id.et_name)).getText().toString());
        assertEquals("Happy Birthday", ((Spinner) row(2, R.id.spDwopDown)).getSelectedItem());

        ((EditText) row(0, R.id.et_name)).setText("lena");
        // DatePicker months are zero-based, so 2 is March, shown as "15 MAR 2024".
        pick(1, 2024, 2, 15, 0, 0);
        assertEquals("15 MAR 2024", ((EditText) row(1, R.id.et_name)).getText().toString());
        ((Spinner) row(2, R.id.spDwopDown)).setSelection(3, false);
        ((EditText) row(3, R.id.et_name)).setText("5");
        // Only hour 18 and minute 5 reach this HH:mm row's text, shown as "18:05".
        pick(4, 2000, 0, 1, 18, 5);
        assertEquals("18:05", ((EditText) row(4, R.id.et_name)).getText().toString());

        texts.findViewById(R.id.cvDone).performClick();
        assertTrue(texts.isFinishing());
        // Idled after the finish so the creating screen takes in the edited texts before values()
        // reads them.
        ShadowLooper.idleMainLooper();
        // "lena" comes back capitalized, spinner position 3 is "Best Wishes" and uppercase leaves
        // "5" as it is.
        assertEquals("Lena|15 MAR 2024|Best Wishes|5|18:05", values());
        String command = editor.configHelper.buildCommand(editor, editor.templateDir, editor.configPath, "out.mp4",
                editor.imagesModels, editor.textsList, false, "", "");
        assertTrue(command, command.contains("text='Best Wishes'") && command.contains("text='Lena'") && command.contains("text='15 MAR 2024'"));
    }

    @Test
    public void caseRulesTheDropdownHintADateWithTimeAndNoBroadcastWithoutChanges() throws Exception {
        start(text("date", "EEEE d MMMM hh:mm a", "when", true, "lowercase"));
        // Opened and closed with no edit, which must send no broadcast.
        open().findViewById(R.id.cvDone).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(editor.getApplication()).getBroadcastIntents().size());

        TextEditorActivity texts = open();
        ((EditText) row(0, R.id.et_name)).setText("mary JANE");
        ((Spinner) row(2, R.id.spDwopDown)).setSelection(0, false);
        pick(3, 2024, 2, 15, 9, 30); // OK on the date, then OK on the time
        texts.findViewById(R.id.cvDone).performClick();
        ShadowLooper.idleMainLooper();
        // "mary JANE" becomes "Mary Jane", spinner position 0 (the hint) saves an empty value, and
        // the lowercase rule turns the formatted date and time into "friday 15 march 09:30 am".
        assertEquals("Mary Jane|25 DEC 2025||friday 15 march 09:30 am", values());
    }

    @Test
    public void rowsScrolledInOnRecycledViewsShowTheirOwnValueAndATextFieldTapOpensNoPicker() throws Exception {
        // Nine text rows sharing key "line" make twelve rows in all, at positions 3 to 11.
        String[] lines = new String[9];
        Arrays.fill(lines, text("text", "", "line", false, "capitalize"));
        start(lines);
        TextEditorActivity texts = open();
        rows.scrollBy(0, 2000); // the name and date rows' views come back for empty text rows
        ShadowLooper.idleMainLooper();
        // Positions 8 to 11 are text rows bound to views reused from above; tapping them must open
        // no picker dialog.
        for (int i = 8; i < 12; i++) {
            row(i, R.id.et_name).performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        texts.findViewById(R.id.cvDone).performClick();
        ShadowLooper.idleMainLooper();
        // The nine text values stay empty, so no reused view carried the name or date value into
        // them.
        assertEquals("Sarah|25 DEC 2025|Happy Birthday|||||||||", values());
    }

    @Test
    public void aTimeSavedOnTheHourIsRestoredAndADropdownSetBackToItsHintIsSent() throws Exception {
        start(text("time", "HH:mm", "time", true, "uppercase"));
        TextEditorActivity texts = open();
        pick(3, 2024, 2, 15, 14, 0);
        texts.findViewById(R.id.cvDone).performClick();
        ShadowLooper.idleMainLooper();

        texts = open();
        // Reopening and tapping the row shows a picker preset from the saved 14:00; getMinute() is
        // 0, so the joined text is "14:0".
        row(3, R.id.et_name).performClick();
        TimePicker time = ShadowDialog.getLatestDialog().findViewById(R.id.timePicker);
        assertEquals("14:0", time.getHour() + ":" + time.getMinute());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        ((Spinner) row(2, R.id.spDwopDown)).setSelection(0, false);
        texts.findViewById(R.id.cvDone).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Sarah|25 DEC 2025||14:00", values());
    }
}
