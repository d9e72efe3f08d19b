/*
 * Backs a spinner with a list of strings. The closed spinner shows the chosen string as plain text
 * with no padding, and each drop-down row renders its string as HTML, padded by its place in the
 * list. Both paths inflate a fresh row from the given layout on every call and write into its
 * R.id.textView, so that layout must contain it.
 */
package com.torvolin.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torvolin.utils.AppUtils;
import com.torvolin.videostatusmaker.R;

import java.util.List;

public class HtmlSpinnerAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<String> items;
    private final int layoutResId;

    public HtmlSpinnerAdapter(Context context, int layoutResId, List<String> items) {
        // The 0 text-view id is never looked up by ArrayAdapter's own row code, because both view
        // methods are overridden; the list still drives getCount and getItem.
        super(context, layoutResId, 0, items);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.items = items;
    }

    private View getCustomView(int position, ViewGroup parent) {
        View rowView = this.inflater.inflate(this.layoutResId, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.textView);
        String item = this.items.get(position);
        textView.setPadding(0, 0, 0, 0);
        textView.setText(item);
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every drop-down row is a newly inflated view.
        View rowView = this.inflater.inflate(this.layoutResId, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.textView);
        String item = this.items.get(position);
        // Padding is left, top, right, bottom in dp. The first row gets 15 on the right, the last
        // row 15 at the bottom, and the rest 7, all with 20 on the left. A one-item list takes the
        // first branch.
        if (position == 0) {
            textView.setPadding(AppUtils.dpToPx(20, this.context), AppUtils.dpToPx(7, this.context), AppUtils.dpToPx(15, this.context), AppUtils.dpToPx(7, this.context));
        } else if (position == this.items.size() - 1) {
            textView.setPadding(AppUtils.dpToPx(20, this.context), AppUtils.dpToPx(7, this.context), AppUtils.dpToPx(7, this.context), AppUtils.dpToPx(15, this.context));
        } else {
            textView.setPadding(AppUtils.dpToPx(20, this.context), AppUtils.dpToPx(7, this.context), AppUtils.dpToPx(7, this.context), AppUtils.dpToPx(7, this.context));
        }
        textView.setText(Html.fromHtml(item));
        return rowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, parent);
    }
}
