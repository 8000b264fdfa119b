/*
 * Plain data holder for one notification: id, title, text, image and date, all kept as strings
 * with getters and setters and no parsing or validation.
 */
package app.nmn.com.bidkab.common.bean;

public class NotificationBean {

    private String id;
    private String title;
    private String text;
    private String image;
    /**
     * Stored exactly as given; no format is imposed or checked here.
     */
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
