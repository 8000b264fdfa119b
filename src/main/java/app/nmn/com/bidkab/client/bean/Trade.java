/*
 * A driver's bid on an order: car text, driver name, image, rating, price, and the order and
 * driver ids, all as strings. It implements Parcelable so it can be passed through Intents or
 * Bundles. The parcel constructor and writeToParcel must keep the same field order.
 */
package app.nmn.com.bidkab.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Trade implements Parcelable {

    private String car;
    private String name;
    private String image;
    private String rating;
    private String price;
    private String orderId;
    private String driverId;

    /**
     * The empty constructor lets code build a Trade and fill it through the setters.
     */
    public Trade() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
     * field in one place without the other shifts every later value.
     */
    protected Trade(Parcel in) {
        car = in.readString();
        name = in.readString();
        image = in.readString();
        rating = in.readString();
        price = in.readString();
        orderId = in.readString();
        driverId = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Trade objects and arrays from
     * a parcel.
     */
    public static final Creator<Trade> CREATOR = new Creator<Trade>() {
        @Override
        public Trade createFromParcel(Parcel in) {
            return new Trade(in);
        }

        @Override
        public Trade[] newArray(int size) {
            return new Trade[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(car);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(rating);
        dest.writeString(price);
        dest.writeString(orderId);
        dest.writeString(driverId);
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }
}
