/*
 * Holds one ride order as a Serializable bean. Server values such as price, date, counts and flags
 * are kept as plain strings, next to client-side state: a driver list, the current driver, a step
 * counter and two booleans. The two LatLng coordinates are transient. The private writeObject and
 * readObject pair carries them as four doubles after the default fields and reads them back in the
 * same order. Serializing also writes driverList and currentDriver, so Java serialization fails
 * with NotSerializableException if either holds an object that is not Serializable.
 */
package app.nmn.com.bidkab.client.bean;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {

    /**
     * All server-facing values are stored as text; nothing here parses or checks them.
     */
    private String note;
    private String date;
    private String price;
    private String fromAddress;
    private String toAddress;
    private String bargain;
    private String id;
    private String document;
    private String acceptedDriverID;
    private String clientPhone;
    private String passengerCount;
    private String withBonus;
    private String getPassenger;
    private String womanDriver;
    private String invalid;

    /**
     * Field initializers do not run when an object is deserialized, so after reading, these values
     * come only from readObject; both start at (0, 0) for a new order.
     */
    private transient LatLng fromLatLng = new LatLng(0.0, 0.0);
    private transient LatLng toLatLng = new LatLng(0.0, 0.0);

    private List<Driver> driverList;
    /**
     * Starts at 0; the meaning of each value is set by callers.
     */
    private int step = 0;
    private boolean fromDriver = false;

    /**
     * Off unless a caller switches it on.
     */
    private boolean showPhone = false;

    private Driver currentDriver;

    public String getWomanDriver() {
        return womanDriver;
    }

    public void setWomanDriver(String womanDriver) {
        this.womanDriver = womanDriver;
    }

    public String getInvalid() {
        return invalid;
    }

    public void setInvalid(String invalid) {
        this.invalid = invalid;
    }

    public boolean isFromDriver() {
        return fromDriver;
    }

    public void setFromDriver(boolean fromDriver) {
        this.fromDriver = fromDriver;
    }

    public Driver getCurrentDriver() {
        return currentDriver;
    }

    public void setCurrentDriver(Driver currentDriver) {
        this.currentDriver = currentDriver;
    }

    public String getGetPassenger() {
        return getPassenger;
    }

    public void setGetPassenger(String getPassenger) {
        this.getPassenger = getPassenger;
    }

    public String getWithBonus() {
        return withBonus;
    }

    public void setWithBonus(String withBonus) {
        this.withBonus = withBonus;
    }

    public String getPassengerCount() {
        return passengerCount;
    }

    public void setPassengerCount(String passengerCount) {
        this.passengerCount = passengerCount;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public boolean isShowPhone() {
        return showPhone;
    }

    public void setShowPhone(boolean showPhone) {
        this.showPhone = showPhone;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getBargain() {
        return bargain;
    }

    public void setBargain(String bargain) {
        this.bargain = bargain;
    }

    public String getAcceptedDriverID() {
        return acceptedDriverID;
    }

    public void setAcceptedDriverID(String acceptedDriverID) {
        this.acceptedDriverID = acceptedDriverID;
    }

    public List<Driver> getDriverList() {
        return driverList;
    }

    public void setDriverList(List<Driver> driverList) {
        this.driverList = driverList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

    public LatLng getFromLatLng() {
        return fromLatLng;
    }

    /**
     * Passing null here makes writeObject throw a NullPointerException when the order is later
     * serialized; the same holds for setToLatLng.
     */
    public void setFromLatLng(LatLng fromLatLng) {
        this.fromLatLng = fromLatLng;
    }

    public LatLng getToLatLng() {
        return toLatLng;
    }

    public void setToLatLng(LatLng toLatLng) {
        this.toLatLng = toLatLng;
    }

    // LatLng is not serializable, so the coordinates are written by hand
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Default fields go first, then from latitude, from longitude, to latitude, to longitude;
        // readObject must read them in exactly this order.
        oos.defaultWriteObject();
        oos.writeDouble(fromLatLng.latitude);
        oos.writeDouble(fromLatLng.longitude);
        oos.writeDouble(toLatLng.latitude);
        oos.writeDouble(toLatLng.longitude);
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        // Reads the default fields first, mirroring writeObject; reading the doubles in another
        // order would swap or mix the coordinates.
        ois.defaultReadObject();
        double latF = ois.readDouble();
        double lonF = ois.readDouble();
        // A new LatLng is built for each point, replacing the transient field that deserialization
        // left unset.
        fromLatLng = new LatLng(latF, lonF);
        double latT = ois.readDouble();
        double lonT = ois.readDouble();
        toLatLng = new LatLng(latT, lonT);
    }
}
