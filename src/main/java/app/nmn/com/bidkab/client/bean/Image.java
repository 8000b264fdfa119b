/*
 * Wraps a single image path, which can only be read, through getPath.
 */
package app.nmn.com.bidkab.client.bean;

public class Image {

    private String path;

    public String getPath() {
        return path;
    }
}
