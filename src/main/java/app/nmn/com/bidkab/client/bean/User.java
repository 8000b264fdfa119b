/*
 * Holds a user's profile: id, names, phone, city, image, token, promo code, and saved home and
 * work addresses, each paired with a latitude and longitude. It implements Serializable so a User
 * can be written out whole, for example as an Intent extra. Every field is a String or a double,
 * so nothing here blocks serialization. NewOrder refers to a User through its user field.
 */
package app.nmn.com.bidkab.client.bean;

import java.io.Serializable;

public class User implements Serializable {

    private String id;
    private String name;
    private String lastName;
    private String surname;
    private String phone;
    private String cityID;
    private String city;
    private String image;
    /**
     * Unlike Driver's token, this one has both a getter and a setter, and it is included when a
     * User is serialized.
     */
    private String token;
    private String promoCode;
    private String homeAddress;
    /**
     * The coordinates are plain doubles, so an unset home address reads as 0.0, 0.0 rather than
     * null; homeAddress being null is what tells that no home address is saved.
     */
    private double homeAddressLat;
    private double homeAddressLng;
    private String workAddress;
    /**
     * The work coordinates follow the same rule and read 0.0 when never set.
     */
    private double workAddressLat;
    private double workAddressLng;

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

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public double getHomeAddressLat() {
        return homeAddressLat;
    }

    public void setHomeAddressLat(double homeAddressLat) {
        this.homeAddressLat = homeAddressLat;
    }

    public double getHomeAddressLng() {
        return homeAddressLng;
    }

    public void setHomeAddressLng(double homeAddressLng) {
        this.homeAddressLng = homeAddressLng;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public double getWorkAddressLat() {
        return workAddressLat;
    }

    public void setWorkAddressLat(double workAddressLat) {
        this.workAddressLat = workAddressLat;
    }

    public double getWorkAddressLng() {
        return workAddressLng;
    }

    public void setWorkAddressLng(double workAddressLng) {
        this.workAddressLng = workAddressLng;
    }
}
