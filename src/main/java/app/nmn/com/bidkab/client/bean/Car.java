/*
 * Describes a vehicle as display names paired with id strings for mark, model and color, plus
 * number, year and note, all stored as strings. It implements Serializable so it can be written
 * out inside a serialized Driver, whose car field holds it.
 */
package app.nmn.com.bidkab.client.bean;

import java.io.Serializable;

public class Car implements Serializable {

    private String mark;
    private String markID;
    private String model;
    private String modelID;
    private String number;
    private String year;
    private String color;
    private String colorID;
    /**
     * note has only a getter, and nothing in this class assigns it, so within this class it starts
     * as null.
     */
    private String note;

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getMarkID() {
        return markID;
    }

    public void setMarkID(String markID) {
        this.markID = markID;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModelID() {
        return modelID;
    }

    public void setModelID(String modelID) {
        this.modelID = modelID;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColorID() {
        return colorID;
    }

    public void setColorID(String colorID) {
        this.colorID = colorID;
    }

    public String getNote() {
        return note;
    }
}
