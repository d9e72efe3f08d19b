/*
 * Renders a list of editable fields, one per TextsModel, all inside one shared item layout whose
 * parts are shown or hidden by type. Each item becomes a plain text field, a numeric field, a date
 * or time field that opens a picker dialog, or a dropdown spinner. Binding copies each model's
 * hint and value into the views. Only the picker dialog writes back: it stores day, month, year
 * and, when the model has a time, hour and minute into the item at the holder's current adapter
 * position. The adapter-wide firstFocus flag lets the field at position 0 take focus once.
 */
package com.torvolin.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torvolin.binding.DatePickerDialogBinding;
import com.torvolin.binding.TextEditorItemBinding;
import com.torvolin.model.TextsModel;
import com.torvolin.utils.AppUtils;
import com.torvolin.videostatusmaker.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TextsAdapter extends RecyclerView.Adapter<TextsAdapter.TextViewHolder> {
    /**
     * Held by reference; the dialog callbacks change these same objects.
     */
    private ArrayList<TextsModel> items;
    private Activity activity;
    /**
     * Shared by all holders. It is cleared the first time a text or counter field at position 0 is
     * bound, so later rebinds of that row do not pull focus back.
     */
    boolean firstFocus = true;

    public TextsAdapter(ArrayList<TextsModel> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item uses the same binding; the bind methods reconfigure it for each field type.
        return new TextViewHolder(TextEditorItemBinding.inflate(LayoutInflater.from(activity)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        // -1 is RecyclerView.NO_POSITION; the bind is skipped rather than indexing the list with
        // it.
        if (position == -1) return;
        try {
            TextsModel textsModel = items.get(position);
            // Time fields share the date binding, and showDatePicker later switches to the time
            // picker by type. A type outside these five cases binds nothing, so the holder keeps
            // whatever an earlier bind left. Any exception, such as from a null type, is
            // swallowed.
            switch (textsModel.getType()) {
                case "text":
                    holder.bindTextField(textsModel);
                    break;
                case "counter":
                    holder.bindCounterField(textsModel);
                    break;
                case "date":
                    holder.bindDateField(textsModel);
                    break;
                case "time":
                    holder.bindDateField(textsModel);
                    break;
                case "dropdown":
                    holder.bindDropdownField(textsModel);
                    break;
            }
        } catch (Exception ignored) {
        }

    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        TextEditorItemBinding binding;

        TextViewHolder(TextEditorItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Uses a numeric keyboard that accepts a decimal point, and the IME action moves to the
         * next field. Focus works as in bindTextField, except that other rows do not clear focus.
         */
        void bindCounterField(TextsModel textsModel) {
            try {
                binding.nameInputLayout.setVisibility(View.VISIBLE);
                binding.spinnerLayout.setVisibility(View.GONE);
                binding.nameEditText.setFocusableInTouchMode(true);
                binding.nameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                binding.nameEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                binding.nameInputLayout.setHint(textsModel.getHint());
                binding.nameInputLayout.setTypeface(ResourcesCompat.getFont(activity, com.torvolin.videostatusmaker.R.font.font_bold));
                // An empty value empties the field, so a recycled view keeps no old text.
                if (!textsModel.getValue().isEmpty())
                    binding.nameEditText.setText(textsModel.getValue());
                else
                    binding.nameEditText.setText("");
                // A recycled date row's picker listener is dropped, so a tap edits this field.
                binding.nameEditText.setOnClickListener(null);
                if (getAdapterPosition() == 0 && firstFocus) {
                    firstFocus = false;
                    binding.nameEditText.requestFocus();
                }
            } catch (Exception ignored) {
            }

        }

        /**
         * Returns early when the holder has no adapter position. The field only displays the
         * formatted text that the dialog writes.
         */
        void bindDateField(TextsModel textsModel) {
            if (getAdapterPosition() == -1) return;
            binding.nameInputLayout.setVisibility(View.VISIBLE);
            binding.spinnerLayout.setVisibility(View.GONE);
            binding.nameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            try {
                binding.nameInputLayout.setHint(textsModel.getHint());
                binding.nameInputLayout.setTypeface(ResourcesCompat.getFont(activity, com.torvolin.videostatusmaker.R.font.font_bold));
                if (!textsModel.getValue().isEmpty())
                    binding.nameEditText.setText(textsModel.getValue());
                else
                    binding.nameEditText.setText("");
                // With touch focus off, a tap fires the click listener below instead of raising
                // the keyboard.
                binding.nameEditText.setFocusableInTouchMode(false);
                binding.nameEditText.setOnClickListener(v -> showDatePicker(textsModel, v));
            } catch (Exception ignored) {
            }

        }

        /**
         * The hint becomes entry 0 ahead of the options, so the list always has at least one entry
         * and selection 0 shows the hint. A stored value is found with ArrayAdapter.getPosition,
         * which matches by equals. With hint "Pick" and options [A, B], value B selects index 2.
         */
        void bindDropdownField(TextsModel textsModel) {
            if (getAdapterPosition() == -1) return;
            binding.nameInputLayout.setVisibility(View.GONE);
            binding.spinnerLayout.setVisibility(View.VISIBLE);
            binding.nameEditText.setFocusableInTouchMode(false);
            ArrayList<String> arrayList = new ArrayList<>();
            try {
                arrayList.add(textsModel.getHint());
                arrayList.addAll(textsModel.getOptions());
                Log.e("terxtsdrop ", new Gson().toJson(textsModel.getOptions()));
                if (arrayList.size() > 0) {
                    ArrayAdapter<String> arrayAdapter = new HtmlSpinnerAdapter(activity, R.layout.item_text_dropdown_spinner, arrayList);
                    binding.spinner.setAdapter(arrayAdapter);
                    if (!textsModel.getValue().isEmpty()) {
                        int spinnerPosition = arrayAdapter.getPosition(textsModel.getValue());
                        binding.spinner.setSelection(spinnerPosition);
                    } else {
                        binding.spinner.setSelection(0);
                    }
                    binding.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Only resets the selected row's padding; the choice is not copied
                            // into the model here.
                            view.setPadding(0, 0, 0, 0);
                            arrayList.size();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same setup as the counter, but with a text keyboard. Rows outside the first-focus case
         * clear their focus.
         */
        void bindTextField(TextsModel textsModel) {
            try {
                binding.nameInputLayout.setVisibility(View.VISIBLE);
                binding.spinnerLayout.setVisibility(View.GONE);
                binding.nameEditText.setFocusableInTouchMode(true);
                binding.nameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                if (getAdapterPosition() == 0 && firstFocus) {
                    binding.nameEditText.requestFocus();
                    firstFocus = false;
                } else {
                    binding.nameEditText.clearFocus();
                }
                binding.nameInputLayout.setTypeface(ResourcesCompat.getFont(activity, com.torvolin.videostatusmaker.R.font.font_bold));
                binding.nameInputLayout.setHint(textsModel.getHint());
                // A recycled date row's picker listener is dropped, so a tap edits this field.
                binding.nameEditText.setOnClickListener(null);
                if (!textsModel.getValue().isEmpty()) {
                    // The stored value is shown lowercased in the default locale, and the cursor
                    // moves to its end.
                    binding.nameEditText.setText(textsModel.getValue().toLowerCase());
                    if (binding.nameEditText.getText() != null)
                        binding.nameEditText.setSelection(binding.nameEditText.getText().length());
                } else {
                    binding.nameEditText.setText("");
                }
            } catch (Exception ignored) {
            }

        }

        /**
         * Builds a fresh dialog on each tap. Date types show the date picker, with a second OK
         * step for the time when hasTime is set. Time types open straight on the time picker.
         * isTimePickerShown is a one-element array so the OK lambda can change it.
         */
        private void showDatePicker(TextsModel textsModel, View v) {
            final boolean[] isTimePickerShown = {false};
            DatePickerDialogBinding dialogBinding = DatePickerDialogBinding.inflate(LayoutInflater.from(activity));
            Dialog dialog = new Dialog(activity, R.style.MyAlertDialog);
            dialog.setCancelable(true);
            dialog.setContentView(dialogBinding.getRootView());
            dialog.show();
            if (textsModel.getType().equalsIgnoreCase("time")) {
                dialogBinding.datePicker.setVisibility(View.GONE);
                dialogBinding.timePicker.setVisibility(View.VISIBLE);
            }
            try {
                // Day 0 means no date was stored, so the pickers keep today's values. The month is
                // passed as stored: the 0-based value DatePicker reports.
                if (textsModel.getDay() != 0) {
                    int dd = textsModel.getDay();
                    int mm = textsModel.getMonth();
                    int yy = textsModel.getYear();
                    dialogBinding.datePicker.updateDate(yy, mm, dd);
                }
                // A saved time is restored whenever a date was saved with it, even 14:00 or 00:00.
                if (textsModel.hasTime() && textsModel.getDay() != 0) {
                    // setHour and setMinute exist from API 23; earlier releases use setCurrentHour
                    // and setCurrentMinute.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        dialogBinding.timePicker.setCurrentHour(textsModel.getHour());
                        dialogBinding.timePicker.setCurrentMinute(textsModel.getMinute());
                    } else {
                        dialogBinding.timePicker.setHour(textsModel.getHour());
                        dialogBinding.timePicker.setMinute(textsModel.getMinute());
                    }
                }
            } catch (Exception ignored) {
            }
            // Setting even a null listener makes layoutMain clickable. Taps inside the dialog body
            // are therefore consumed and never reach rootContainer, whose tap dismisses the
            // dialog.
            dialogBinding.layoutMain.setOnClickListener(null);
            dialogBinding.rootContainer.setOnClickListener(v1 -> dialog.dismiss());
            dialogBinding.tvCancel.setOnClickListener(v12 -> dialog.dismiss());
            // Clear empties the field and zeroes day, month and year, which showDatePicker reads
            // as no stored date. Hour and minute are left as they were.
            dialogBinding.tvClear.setOnClickListener(v12 -> {
                if (getAdapterPosition() == -1) return;
                binding.nameEditText.setText("");
                dialog.dismiss();
                try {
                    items.get(getAdapterPosition()).setDay(0);
                    items.get(getAdapterPosition()).setMonth(0);
                    items.get(getAdapterPosition()).setYear(0);
                } catch (Exception ignored) {
                }
            });
            // For a date with a time, the first OK only swaps the date picker for the time picker;
            // the second formats and saves. Time-only fields take a single OK, and their date part
            // comes from the hidden date picker's values.
            dialogBinding.tvOk.setOnClickListener(v13 -> {
                if (getAdapterPosition() == -1) return;
                try {
                    if (!isTimePickerShown[0] && textsModel.getType().equalsIgnoreCase("date") && textsModel.hasTime()) {
                        isTimePickerShown[0] = true;
                        dialogBinding.datePicker.setVisibility(View.GONE);
                        dialogBinding.timePicker.setVisibility(View.VISIBLE);
                    } else {
                        // Calendar starts at now, so fields not set here, such as seconds, keep
                        // the current values. Without a time, hour and minute also stay at now.
                        Calendar calendar = Calendar.getInstance();
                        if (textsModel.hasTime()) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                                calendar.set(dialogBinding.datePicker.getYear(), dialogBinding.datePicker.getMonth(), dialogBinding.datePicker.getDayOfMonth(), dialogBinding.timePicker.getCurrentHour(), dialogBinding.timePicker.getCurrentMinute());
                            else
                                calendar.set(dialogBinding.datePicker.getYear(), dialogBinding.datePicker.getMonth(), dialogBinding.datePicker.getDayOfMonth(), dialogBinding.timePicker.getHour(), dialogBinding.timePicker.getMinute());
                        } else
                            calendar.set(dialogBinding.datePicker.getYear(), dialogBinding.datePicker.getMonth(), dialogBinding.datePicker.getDayOfMonth());
                        // Formats with the model's pattern in the default locale. With "hh:mm a"
                        // and 14:05 in an English locale the text is "02:05 PM", or "02:05 pm" for
                        // lowercase. Any textCase other than the three named falls to uppercase.
                        SimpleDateFormat sdf = new SimpleDateFormat(textsModel.getDateFormat(), Locale.getDefault());
                        switch (textsModel.getTextCase()) {
                            case "capitalize":
                                binding.nameEditText.setText(AppUtils.toTitleCase(sdf.format(calendar.getTime())));
                                break;
                            case "uppercase":
                                binding.nameEditText.setText(sdf.format(calendar.getTime()).toUpperCase());
                                break;
                            case "lowercase":
                                binding.nameEditText.setText(sdf.format(calendar.getTime()).toLowerCase());
                                break;
                            default:
                                binding.nameEditText.setText(sdf.format(calendar.getTime()).toUpperCase());
                        }
                        // Writes go to the item at the holder's current position rather than to
                        // textsModel, so they follow the row if it has moved.
                        items.get(getAdapterPosition()).setDay(dialogBinding.datePicker.getDayOfMonth());
                        items.get(getAdapterPosition()).setMonth(dialogBinding.datePicker.getMonth());
                        items.get(getAdapterPosition()).setYear(dialogBinding.datePicker.getYear());
                        // Hour and minute are stored only for models with a time, using the same
                        // API-level split as when they are read back.
                        if (textsModel.hasTime()) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                items.get(getAdapterPosition()).setHour(dialogBinding.timePicker.getCurrentHour());
                                items.get(getAdapterPosition()).setMinute(dialogBinding.timePicker.getCurrentMinute());
                            } else {
                                items.get(getAdapterPosition()).setHour(dialogBinding.timePicker.getHour());
                                items.get(getAdapterPosition()).setMinute(dialogBinding.timePicker.getMinute());
                            }
                        }
                        // The dialog closes only after a successful save; an exception leaves it
                        // open.
                        dialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
            });
        }

    }
}
