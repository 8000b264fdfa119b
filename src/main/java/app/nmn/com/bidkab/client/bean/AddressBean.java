/*
 * Holds one address with its coordinates and an int type; AddressHistoryAdapter shows the
 * recent-history icon for type 0 and the my-places icon for any other value.
 */
package app.nmn.com.bidkab.client.bean;

public class AddressBean {

    private String address;
    private double lat;
    private double lng;
    /**
     * Defaults to 0 when never set.
     */
    private int type;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
