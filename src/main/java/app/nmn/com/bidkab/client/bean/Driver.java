/*
 * Holds a driver's profile: names, phone, image, rating, car, city, documents and promo code
 * fields, plus the live map position and marker. It implements Serializable so a whole Driver,
 * including its Car, can be written out, but the position and marker are transient and are left
 * out.
 */
package app.nmn.com.bidkab.client.bean;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

public class Driver implements Serializable {

    private String id;
    private String name;
    private String surname;
    private String lastname;
    private String phone;
    private String image;
    /**
     * A plain double, so it reads 0.0 when never set.
     */
    private double rating;
    /**
     * Car is itself Serializable, which lets a Driver with a car be written without a
     * NotSerializableException.
     */
    private Car car;
    /**
     * Java serialization skips a transient field, so a deserialized Driver has a null location
     * until it is set again.
     */
    private transient LatLng currentLocation;
    /**
     * Marker is not Serializable, so without transient, writing a Driver that holds a marker would
     * fail; after deserialization this field is null and the marker must be added to the map
     * again.
     */
    private transient Marker marker;
    private String cityID;
    private String city;
    /**
     * token has a setter but no getter here; it is not transient, so it is written out with the
     * rest of the object.
     */
    private String token;
    private String promocodeAccess;
    private String iin;
    private String idCard;
    private String expiredDate;
    private String techPassport;
    private String promocode;
    /**
     * Defaults to false; isHasCargo reads it.
     */
    private boolean hasCargo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public Car getCar() {
        return car;
    }

    public void setCar(Car car) {
        this.car = car;
    }

    public LatLng getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(LatLng currentLocation) {
        this.currentLocation = currentLocation;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPromocodeAccess() {
        return promocodeAccess;
    }

    public void setPromocodeAccess(String promocodeAccess) {
        this.promocodeAccess = promocodeAccess;
    }

    public String getIin() {
        return iin;
    }

    public void setIin(String iin) {
        this.iin = iin;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getTechPassport() {
        return techPassport;
    }

    public void setTechPassport(String techPassport) {
        this.techPassport = techPassport;
    }

    public String getPromocode() {
        return promocode;
    }

    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }

    public boolean isHasCargo() {
        return hasCargo;
    }

    public void setHasCargo(boolean hasCargo) {
        this.hasCargo = hasCargo;
    }
}
