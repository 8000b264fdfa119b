/*
 * One navigation row: a name, an optional drawable id where 0 means no icon, and optional extra
 * text where null hides the text view in ClientNavBodyAdapter.
 */
package app.nmn.com.bidkab.client.bean;

public class NavigationBean {

    private String name;
    private int drawable;
    private String additional;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public String getAdditional() {
        return additional;
    }

    public void setAdditional(String additional) {
        this.additional = additional;
    }
}
