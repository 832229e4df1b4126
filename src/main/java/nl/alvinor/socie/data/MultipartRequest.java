/*
 * Uploads one file as a multipart/form-data request and returns the response body as text. The
 * constructor builds the whole body once: a single part named "file", carrying the given file name
 * and MIME type, framed by a boundary that is also reported in the Content-Type header.
 */
package nl.alvinor.socie.data;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class MultipartRequest extends Request<String> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private final Map<String, String> headers;
    private final Response.Listener<String> listener;
    /**
     * Made from the current time; the same value frames the body and is named in
     * getBodyContentType, so the two always match.
     */
    private final String boundary = "SocieBoundary" + System.currentTimeMillis();
    private final byte[] body;

    public MultipartRequest(int method, String url, Map<String, String> headers, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, byte[] data, String fileName, String mimeType,
                            boolean shouldCache) throws IOException {
        super(method, url, errorListener);
        this.headers = headers;
        this.listener = listener;
        // Whether Volley caches the response is left to the caller.
        setShouldCache(shouldCache);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write((TWO_HYPHENS + boundary + LINE_END).getBytes(StandardCharsets.UTF_8));
        outputStream.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + LINE_END).getBytes(StandardCharsets.UTF_8));
        outputStream.write(("Content-Type: " + mimeType + LINE_END).getBytes(StandardCharsets.UTF_8));
        // The empty line separates the part headers from the raw file bytes.
        outputStream.write(LINE_END.getBytes(StandardCharsets.UTF_8));
        outputStream.write(data);
        outputStream.write(LINE_END.getBytes(StandardCharsets.UTF_8));
        // The closing delimiter ends in two hyphens, marking this as the last part.
        outputStream.write((TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END).getBytes(StandardCharsets.UTF_8));
        body = outputStream.toByteArray();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        // Must name the same boundary as the body, or the server cannot split the parts.
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decoded with the charset from the response headers, falling back to utf-8; no parsing is
        // done on it.
        String text = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "utf-8")));
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
