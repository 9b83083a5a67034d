/*
 * Holds the text, end of validity, type and code of one alert as plain strings, each null until
 * its setter runs. Nothing is parsed or checked here, so the end time stays in whatever string
 * form it was given.
 */
package com.bradanor.velocityweather.Core;

/**
 * An NWS alert in force at a point.
 */
public class Alert {

    private String text;
    private String validEnd;
    private String type;
    private String code;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
