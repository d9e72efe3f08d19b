package com.torvolin.listener;

import android.view.View;

import com.torvolin.model.TemplateDetails;

/**
 * Actions on a template row; onTemplateSelected also passes the chosen template and a fromWhere
 * code.
 */
public interface OnTemplateActionListener {
    void onMoreClicked(View v, int position);
    void onChooseClicked(View v, int position);
    void onTemplateSelected(View v, int position, TemplateDetails template, int fromWhere);
}
