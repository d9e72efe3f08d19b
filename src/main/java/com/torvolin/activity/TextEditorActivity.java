/*
 * Full-screen editor for a list of template text fields received as the "TextJSON" extra and shown
 * through TextsAdapter in a RecyclerView. The done button walks the visible rows, reads each
 * EditText or Spinner, applies the field's text-case rule, and writes the result back into the
 * same list objects. If any value differs from before, it broadcasts BR_NEW_IMAGE_CHANGE with the
 * whole list; either way it then closes.
 */
package com.torvolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.torvolin.adapter.TextsAdapter;
import com.torvolin.binding.TextPickerDialogBinding;
import com.torvolin.model.TextsModel;
import com.torvolin.utils.AppUtils;
import com.torvolin.videostatusmaker.R;

import java.util.ArrayList;

public class TextEditorActivity extends AppCompatActivity {

    private TextPickerDialogBinding binding;
    private Activity activity;
    private ArrayList<TextsModel> textsList;
    private TextsAdapter adapter;
    /**
     * Becomes true once any row's new value differs from its old one and gates the broadcast; it
     * is never reset within a save.
     */
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            // Portrait orientation is requested on every API level except 26
            // (Build.VERSION_CODES.O).
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        binding = TextPickerDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        activity = TextEditorActivity.this;

        // Setting a null listener still makes these layouts clickable, so taps on them are
        // consumed instead of reaching views behind them.
        binding.mainLayout.setOnClickListener(null);
        binding.bottomLayout.setOnClickListener(null);
        binding.closeDialogLayout.setOnClickListener(view -> onBackClicked(view));

        // The adapter and the save loop share this list, so edits made on save mutate the same
        // objects that are broadcast.
        textsList = (ArrayList<TextsModel>) getIntent().getSerializableExtra("TextJSON");

        try {
            adapter = new TextsAdapter(textsList, activity);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            binding.pickerList.setLayoutManager(layoutManager);
            binding.pickerList.setAdapter(adapter);
            binding.doneImage.setOnClickListener(v -> onSaveClicked(layoutManager, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Rows come from layoutManager.findViewByPosition, which returns null for rows not currently
     * laid out; those rows are skipped and keep their old value. Each row sits in its own try
     * block, so one failing row is silently skipped and does not stop the rest.
     */
    private void onSaveClicked(LinearLayoutManager layoutManager, View view) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            try {
                LinearLayout rowLayout = (LinearLayout) layoutManager.findViewByPosition(i);
                EditText nameEditText = null;
                Spinner dropDown = null;
                if (rowLayout != null) {
                    nameEditText = (EditText) rowLayout.findViewById(R.id.et_name);
                    dropDown = (AppCompatSpinner) rowLayout.findViewById(R.id.spDwopDown);
                }
                String oldValue = textsList.get(i).getValue();
                // The type test here ignores case, whereas the text-case rule for edit rows
                // applies only when the type equals "text" exactly.
                if (textsList.get(i).getType().equalsIgnoreCase("dropdown")) {
                    if (dropDown != null) {
                        String name = dropDown.getSelectedItem().toString();
                        // Position 0 is treated as no selection and clears the value, which is a
                        // change when a value was set.
                        if (name == null || dropDown.getSelectedItemPosition() == 0) {
                            textsList.get(i).setValue("");
                            if (!oldValue.isEmpty())
                                changed = true;
                        } else {
                            // A textCase other than the three listed leaves the selected name
                            // unchanged.
                            switch (textsList.get(i).getTextCase()) {
                                case "capitalize":
                                    name = AppUtils.toTitleCase(name);
                                    break;
                                case "uppercase":
                                    name = name.toUpperCase();
                                    break;
                                case "lowercase":
                                    name = name.toLowerCase();
                                    break;
                            }
                            textsList.get(i).setValue(name);
                            // For dropdowns the transformed name is compared, ignoring case, so a
                            // pick that differs from the old value only in case does not count as
                            // a change.
                            if (name != null && !name.equalsIgnoreCase(oldValue))
                                changed = true;
                        }
                    }
                } else if (nameEditText != null) {
                    if (!nameEditText.getText().toString().isEmpty()) {
                        String name = nameEditText.getText().toString();
                        if (textsList.get(i).getType().equals("text")) {
                            switch (textsList.get(i).getTextCase()) {
                                case "capitalize":
                                    name = AppUtils.toTitleCase(name);
                                    break;
                                case "uppercase":
                                    name = name.toUpperCase();
                                    break;
                                case "lowercase":
                                    name = name.toLowerCase();
                                    break;
                            }
                        }
                        textsList.get(i).setValue(name);
                    } else
                        textsList.get(i).setValue("");
                    // The comparison uses the raw typed text, ignoring case, not the transformed
                    // value: with old value "Hello", typing "hello" under the uppercase rule
                    // stores "HELLO" but leaves changed false.
                    if (!nameEditText.getText().toString().equalsIgnoreCase(oldValue))
                        changed = true;
                }
            } catch (Exception e) {
            }
        }
        // The broadcast carries the full list, not only the edited rows; receivers must tell it
        // apart from other image changes by the IsTextPicker flag.
        Intent intent = new Intent("com.torvolin.statusmaker.BR_NEW_IMAGE_CHANGE");
        intent.putExtra("IsTextPicker", true);
        intent.putExtra("TextValues", textsList);
        if (changed)
            sendBroadcast(intent);
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
