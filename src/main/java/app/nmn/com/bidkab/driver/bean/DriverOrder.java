/*
 * Holds one order as the driver sees it: addresses, coordinates, passenger details, price, a
 * progress step and display strings. It is Serializable with its own writeObject and readObject,
 * so the two coordinate points travel as raw doubles alongside the default fields.
 */
package app.nmn.com.bidkab.driver.bean;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DriverOrder implements Serializable {

    private String id;
    private String fromAddress;
    private String toAddress;
    /**
     * Transient, so default serialization skips it and writeObject and readObject carry it
     * instead. Field initializers do not run during deserialization, so readObject must set both
     * points.
     */
    private transient LatLng locationFrom = new LatLng(0.0, 0.0);
    private transient LatLng locationTo = new LatLng(0.0, 0.0);
    private String passengerCount;
    private String price;
    private String description;
    private long createdAt;
    private String womanDriver;
    private String invalid;
    private String passengerName;
    private String passengerPhone;
    private String passengerImage;
    private boolean getAdditionalPerson;
    private boolean bonus;
    /**
     * Read and written as a plain int; nothing here limits its range.
     */
    private int step;
    private String distance;
    /**
     * Display strings are shown as given by the adapter, with no formatting here.
     */
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public LatLng getLocationFrom() {
        return locationFrom;
    }

    public void setLocationFrom(LatLng locationFrom) {
        this.locationFrom = locationFrom;
    }

    public LatLng getLocationTo() {
        return locationTo;
    }

    public void setLocationTo(LatLng locationTo) {
        this.locationTo = locationTo;
    }

    public void setPassengerCount(String passengerCount) {
        this.passengerCount = passengerCount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setWomanDriver(String womanDriver) {
        this.womanDriver = womanDriver;
    }

    public void setInvalid(String invalid) {
        this.invalid = invalid;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getPassengerPhone() {
        return passengerPhone;
    }

    public void setPassengerPhone(String passengerPhone) {
        this.passengerPhone = passengerPhone;
    }

    public String getPassengerImage() {
        return passengerImage;
    }

    public void setPassengerImage(String passengerImage) {
        this.passengerImage = passengerImage;
    }

    public void setGetAdditionalPerson(boolean getAdditionalPerson) {
        this.getAdditionalPerson = getAdditionalPerson;
    }

    public void setBonus(boolean bonus) {
        this.bonus = bonus;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Writes the default fields, then four doubles in a fixed order: from latitude, from
     * longitude, to latitude, to longitude. Both points must be non-null here because their fields
     * are read directly.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
        oos.writeDouble(locationFrom.latitude);
        oos.writeDouble(locationFrom.longitude);
        oos.writeDouble(locationTo.latitude);
        oos.writeDouble(locationTo.longitude);
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        // Java evaluates arguments left to right, so the first read is the latitude and the second
        // the longitude, matching the write order.
        locationFrom = new LatLng(ois.readDouble(), ois.readDouble());
        locationTo = new LatLng(ois.readDouble(), ois.readDouble());
    }
}
