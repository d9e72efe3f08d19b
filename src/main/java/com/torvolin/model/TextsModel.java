package com.torvolin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable text layer. Until its setter runs, each field keeps the Java default: 0 for the
 * ints, null for the strings and lines, and false for visible.
 */
public class TextsModel implements Serializable {
    private int size;
    private int positionX;
    private int positionY;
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
     * The list is stored by reference; setLines neither copies it nor checks it for null.
     */
    private ArrayList<String> lines;
    private String text;
    private String alignment;
    private String colorHex;
    private String strokeColor;
    private String shadowColor;
    private boolean visible;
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
}
