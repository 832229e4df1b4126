/*
 * Stand-in for the Socie REST API's reading of multipart/form-data requests (for runs and tests on this
 * machine): the parts of an upload or a form as the app's MultipartRequest and Retrofit services send them.
 */
package nl.alvinor.socie.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * One part: a form field, or a file when it has a file name.
     */
    static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;

        boolean isFile() {
            return fileName != null;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private Multipart() {
    }

    static boolean isMultipart(String contentType) {
        return contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data");
    }

    static List<Part> parse(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        Matcher boundaryMatcher = BOUNDARY.matcher(contentType);
        if (!boundaryMatcher.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);

        // The delimiter is matched anywhere in the body, not only after a line break as RFC 2046
        // has it. Part data that holds "--" and the boundary therefore ends the part there.
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart = skipLineEnd(body, partStart);
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            parts.add(readPart(body, partStart, lineEndBefore(body, next)));
            start = next;
        }
        return parts;
    }

    private static Part readPart(byte[] body, int from, int to) {
        Part part = new Part();
        int position = from;
        while (position < to) {
            int lineEnd = indexOf(body, new byte[]{'\r', '\n'}, position);
            if (lineEnd < 0 || lineEnd > to) {
                lineEnd = to;
            }
            String header = new String(body, position, lineEnd - position, StandardCharsets.UTF_8);
            position = Math.min(lineEnd + 2, to);
            if (header.isEmpty()) {
                break;
            }
            String lowerHeader = header.toLowerCase(Locale.ROOT);
            if (lowerHeader.startsWith("content-disposition:")) {
                Matcher name = NAME.matcher(header);
                part.name = name.find() ? name.group(1) : "";
                Matcher fileName = FILE_NAME.matcher(header);
                part.fileName = fileName.find() ? fileName.group(1) : null;
            } else if (lowerHeader.startsWith("content-type:")) {
                part.contentType = header.substring("content-type:".length()).trim();
            }
        }
        part.data = new byte[Math.max(to - position, 0)];
        System.arraycopy(body, position, part.data, 0, part.data.length);
        return part;
    }

    private static int skipLineEnd(byte[] body, int position) {
        if (position < body.length && body[position] == '\r') {
            position++;
        }
        if (position < body.length && body[position] == '\n') {
            position++;
        }
        return position;
    }

    private static int lineEndBefore(byte[] body, int position) {
        if (position > 0 && body[position - 1] == '\n') {
            position--;
        }
        if (position > 0 && body[position - 1] == '\r') {
            position--;
        }
        return position;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
