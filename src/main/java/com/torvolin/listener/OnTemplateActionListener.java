package com.torvolin.listener;

import android.view.View;

import com.torvolin.model.TemplateDetails;

/**
 * Actions on a template row; onTemplateSelected also passes the chosen template and a from_where
 * code.
 */
public interface OnTemplateActionListener {
    void onMoreClicked(View v, int position);
    void onChooseClicked(View v, int position);
    void onTemplateSelected(View v, int position, TemplateDetails template, int from_where);
}
