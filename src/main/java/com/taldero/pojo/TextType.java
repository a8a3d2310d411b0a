/*
 * Has getters and setters only, so the class enforces none of its own limits. Code that edits
 * fieldValue must apply notNull and maxLength itself. Every field is a String, boolean or int, so
 * an instance can be serialized whole.
 */
package com.taldero.pojo;

import java.io.Serializable;

/**
 * Describes one text field to edit: its name, value, type, title, mark and limits.
 */
public class TextType implements Serializable {

    private String fieldName;
    private String fieldValue;
    private String fieldType;
    /**
     * Boolean flags default to false, so a new instance is single-line and may be left empty until
     * a setter changes that.
     */
    private boolean multiLine;
    private String title;
    private String mark;
    private boolean notNull;
    /**
     * Defaults to 0, which the rule on getMaxLength treats as no limit.
     */
    private int maxLength;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public boolean getMultiLine() {
        return multiLine;
    }

    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public boolean getNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    /** 0 or less means no limit. */
    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
