/*
 * A Volley request that sends its form fields and optional files as a multipart/form-data body,
 * and hands the raw NetworkResponse to a listener. Subclasses supply text fields through getParams
 * and file parts through getByteData. getBody writes each one as a part framed by a boundary built
 * from the creation time, then adds the closing boundary. The response goes through unparsed, with
 * cache headers taken from Volley's HttpHeaderParser.
 */
package app.nmn.com.bidkab.helper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * The boundary differs per request by creation millisecond. The same value has to appear in
     * the content type and in every part delimiter.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Text fields come first, in the map's iteration order, each encoded as UTF-8.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Example: the field token=xyz becomes the delimiter line, a
                    // Content-Disposition header with name="token", a blank line, xyz, then CRLF.
                    writePart(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n", entry.getValue().getBytes("UTF-8"));
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart dataPart = entry.getValue();
                    writePart(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + dataPart.fileName
                            + "\"\r\nContent-Type: " + dataPart.type + "\r\n\r\n", dataPart.content);
                }
            }
            // The closing delimiter ends with two extra dashes, which marks the end of the
            // multipart body.
            bos.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // An IOException is only logged, and whatever was written up to that point is still
            // returned as the body.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    private void writePart(ByteArrayOutputStream bos, String header, byte[] content) throws IOException {
        bos.write(("--" + boundary + "\r\n" + header).getBytes("UTF-8"));
        bos.write(content);
        bos.write("\r\n".getBytes("UTF-8"));
    }

    /**
     * By default there are no file parts; subclasses return a map from field name to DataPart.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file part: the file name and content type go into the part header, and the content bytes
     * are written unchanged.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
