/*
 * A car offering with a combined mark-and-model label, a price and an image address, all stored as
 * plain strings with no parsing or checks.
 */
package app.nmn.com.bidkab.client.bean;

public class ToySpecCar {

    private String markAndModel;
    private String price;
    private String image;

    public String getMarkAndModel() {
        return markAndModel;
    }

    public void setMarkAndModel(String markAndModel) {
        this.markAndModel = markAndModel;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
