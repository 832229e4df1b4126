/*
 * Wraps a Volley request that turns an optional request object into a JSON body and turns the
 * response bytes into an instance of the requested class, both through one shared Jackson mapper.
 * The mapper reads and writes fields directly, leaves out null fields, ignores unknown properties
 * and handles Joda DateTime values itself. Parsed results go to the listener, and parse failures
 * go to the error listener as a ParseError. When a 401 arrives for a URL outside "/auth/" and a
 * Context was supplied, the auth handler is asked to refresh the token before the error is passed
 * on.
 */
package nl.alvinor.socie.data;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import nl.alvinor.socie.helper.auth.SocieAuthHandler;

public class GsonRequest<T> extends Request<T> {

    private static final String TAG = "GsonRequest";
    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=" + PROTOCOL_CHARSET;

    /**
     * Built once for all instances, so every request of this type serializes and parses with the
     * same settings.
     */
    private static final ObjectMapper OBJECT_MAPPER = createObjectMapper();

    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    private final byte[] body;
    /**
     * Optional and set only through setContext; while it is null, deliverError never starts a
     * token refresh.
     */
    private Context context;

    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        // The GET form has no body, so getBody returns null.
        this.body = null;
    }

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Object body,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) throws IOException {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        // Serialized once at construction, so a mapping failure surfaces as an IOException from
        // the constructor rather than when the request is sent; a null body stays null.
        this.body = body != null ? OBJECT_MAPPER.writeValueAsBytes(body) : null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null headers map falls back to Volley's default headers instead of sending none.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            T result = null;
            // When the class is Void or the data is missing or zero-length, parsing is skipped and
            // success is delivered with a null result.
            if (clazz != Void.class && response.data != null && response.data.length > 0) {
                // The charset comes from the response's Content-Type header, with utf-8 used when
                // none is given.
                String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET)));
                // A body of only whitespace also yields a null result instead of a parse error.
                if (!json.trim().isEmpty()) {
                    result = OBJECT_MAPPER.readValue(json, clazz);
                }
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Failed to parse " + clazz.getSimpleName() + " from " + getUrl() + ": " + e.getMessage());
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // The token was refused: get a new one for the next requests (not for the auth requests themselves)
        if (context != null && error != null && error.networkResponse != null && error.networkResponse.statusCode == 401
                && getUrl() != null && !getUrl().contains("/auth/")) {
            // The refresh only affects later requests; this failed request is not retried here.
            SocieAuthHandler.getInstance().refreshToken(context);
        }
        // The error is passed on in every case, including after a refresh was started.
        super.deliverError(error);
    }

    private static ObjectMapper createObjectMapper() {
        SimpleModule jodaModule = new SimpleModule();
        jodaModule.addSerializer(DateTime.class, new JsonSerializer<DateTime>() {
            @Override
            public void serialize(DateTime value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
                // Written as an ISO-8601 string in UTC, whatever zone the value carries.
                gen.writeString(ISODateTimeFormat.dateTime().withZoneUTC().print(value));
            }
        });
        jodaModule.addDeserializer(DateTime.class, new JsonDeserializer<DateTime>() {
            @Override
            public DateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                // An integer token is taken as epoch milliseconds.
                if (p.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
                    return new DateTime(p.getLongValue());
                }
                String text = p.getValueAsString();
                // A null, empty or blank string gives a null DateTime instead of failing.
                if (text == null || text.trim().isEmpty()) {
                    return null;
                }
                // The trimmed text goes to Joda's ISO parser, which accepts several ISO forms,
                // such as date-only or with an offset.
                return ISODateTimeFormat.dateTimeParser().parseDateTime(text.trim());
            }
        });

        ObjectMapper objectMapper = new ObjectMapper();
        // Getters, is-getters and setters are switched off and fields of any visibility are
        // switched on, so JSON names follow the field names.
        objectMapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        objectMapper.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
        objectMapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
        objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        // Null fields are left out of request bodies.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Properties the model class lacks are skipped rather than failing the parse.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Objects with no serializable fields are written as empty objects instead of throwing.
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        objectMapper.registerModule(jodaModule);
        return objectMapper;
    }
}
