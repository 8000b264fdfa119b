/*
 * One friend entry as built by FriendLocationActivity from the server reply: an id for delete
 * requests, a display name, a phone number, an avatar address, and a LatLng used to place the map
 * marker and to move the camera.
 */
package app.nmn.com.bidkab.client.bean;

import com.google.android.gms.maps.model.LatLng;

public class Friend {

    private String id;
    private String name;
    private String phone;
    private String image;
    /**
     * Must be set before the friend reaches the map, because the markers and the camera use it
     * directly.
     */
    private LatLng location;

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

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }
}
