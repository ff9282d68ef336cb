/*
 * Mutable holder for one support answer, filled through setters and cleared by reset() so the same
 * instance can take the next answer.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.JsonValue;

/**
 * The support server's answer to a report: a result code, a message, the case number, a save to
 * restore (data) and an optional gift.
 */
public class ReportData {

    private int code;
    private String message;
    private String caseNumber;
    private String data;
    /**
     * Kept as a raw JsonValue; nothing here interprets it.
     */
    private JsonValue gift;

    /**
     * Returns every field to its starting value: code 0 and all references null, which is also
     * what a new instance holds.
     */
    public void reset() {
        code = 0;
        message = null;
        caseNumber = null;
        data = null;
        gift = null;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public JsonValue getGift() {
        return gift;
    }

    public void setGift(JsonValue gift) {
        this.gift = gift;
    }
}
