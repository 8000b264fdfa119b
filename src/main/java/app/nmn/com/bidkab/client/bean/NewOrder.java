/*
 * An order with its route endpoints, price, description, creation and out dates, status, phone,
 * attached images and the ordering user. It has only getters, so nothing in this class sets a
 * field, and each field reads null until it is assigned by other means.
 */
package app.nmn.com.bidkab.client.bean;

import java.util.List;

public class NewOrder {

    private String id;
    private String from;
    private String to;
    private String price;
    private String description;
    private String created_at;
    private String out_date;
    private String status;
    private String phone;
    /**
     * A list of Image objects, each giving one path; it is null, not empty, when never assigned.
     */
    private List<Image> images;
    private User user;

    public String getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getOut_date() {
        return out_date;
    }

    public String getStatus() {
        return status;
    }

    public String getPhone() {
        return phone;
    }

    public List<Image> getImages() {
        return images;
    }

    public User getUser() {
        return user;
    }
}
