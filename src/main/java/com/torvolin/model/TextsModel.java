/*
 * Holds one editable text layer: its text or lines, font, colors, alignment, size, position and a
 * start and end time. It also holds input settings such as type, hint, value, default text,
 * replace key, options and separate date and time parts. Every value is stored exactly as set; no
 * setter validates, converts or links one field to another.
 */
package com.torvolin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable text layer. Until its setter runs, each field keeps the Java default: 0 for the
 * ints, null for the strings, lines and options, and false for visible and hasTime.
 */
public class TextsModel implements Serializable {
    /**
     * size has no unit or bounds here; setSize stores any int, including negatives.
     */
    private int size;
    /**
     * positionX and positionY are ints with no origin or unit defined in this class.
     */
    private int positionX;
    private int positionY;
    /**
     * startTime and endTime carry no unit here, and nothing keeps startTime at or below endTime; a
     * start of 5 with an end of 2 is stored unchanged.
     */
    private int startTime;
    private int endTime;

    public void setCreatedAt(String createdAt) {
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * lines and options are kept by reference, so later edits to the passed list show through the
     * getters as well.
     */
    private ArrayList<String> lines;
    private String text;
    private String alignment;
    /**
     * Colors stay strings; nothing here checks their format or parses them.
     */
    private String colorHex;
    private String strokeColor;
    private String shadowColor;
    /**
     * visible starts false, so a new layer reads as hidden until setVisible(true) is called.
     */
    private boolean visible;
    /**
     * fontFamily and fontPath are independent; setting one does not update the other.
     */
    private String fontFamily;
    private String fontPath;

    public ArrayList<String> getLines() {
        return lines;
    }

    public String getText() {
        return text;
    }
    public int getPositionX() {
        return positionX;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public int getPositionY() {
        return positionY;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getAlignment() {
        return alignment;
    }

    public String getColorHex() {
        return colorHex;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getFontPath() {
        return fontPath;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public int getSize() {
        return size;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setLines(ArrayList<String> lines) {
        this.lines = lines;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    private String type;
    /**
     * dateFormat is only stored; no date formatting happens in this class.
     */
    private String dateFormat;
    private String hint;
    private String value;
    /**
     * value, replaceKey and defaultText are separate strings; setting value changes neither text
     * nor defaultText.
     */
    private String replaceKey;
    private String defaultText;
    /**
     * Read through hasTime() rather than an is-prefixed getter; starts false.
     */
    private boolean hasTime;
    private String textCase;
    private String separator;
    private ArrayList<String> options;
    /**
     * Date and time parts have no range checks, so a month of 13 or an hour of 25 is kept as
     * given; whether months start at 0 or 1 is not fixed here.
     */
    private int day;
    private int month;
    private int year;
    private int hour;
    private int minute;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getReplaceKey() {
        return replaceKey;
    }

    public void setReplaceKey(String replaceKey) {
        this.replaceKey = replaceKey;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public boolean hasTime() {
        return hasTime;
    }

    public void setHasTime(boolean hasTime) {
        this.hasTime = hasTime;
    }

    public String getTextCase() {
        return textCase;
    }

    public void setTextCase(String textCase) {
        this.textCase = textCase;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
