/*
 * Stand-in for the Socie REST API's storage (for runs and tests on this machine): the JSON documents the API
 * answers, kept by their path. A path holds an object or a list; an item of a list is also found by the list's
 * path followed by the item's id.
 */
package nl.alvinor.socie.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

final class DocumentStore {

    /**
     * URL parameters that page, sort or search a list rather than name a field of its items.
     */
    private static final List<String> LIST_PARAMETERS = Arrays.asList("q", "query", "search", "limit", "skip", "sort",
            "from", "until");

    private static final Random RANDOM = new Random();
    private static final AtomicInteger COUNTER = new AtomicInteger(RANDOM.nextInt(0xffffff));

    private final Map<String, JsonElement> documents = new LinkedHashMap<>();

    /**
     * A document found for a path: stored at the path itself, or an item of the list one level up.
     */
    static final class Found {
        final JsonElement document;
        final JsonArray list;
        final int index;

        private Found(JsonElement document, JsonArray list, int index) {
            this.document = document;
            this.list = list;
            this.index = index;
        }
    }

    static String normalize(String path) {
        StringBuilder normalized = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                if (normalized.length() > 0) {
                    normalized.append('/');
                }
                normalized.append(segment);
            }
        }
        return normalized.toString();
    }

    static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    static String lastSegmentOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    JsonElement get(String path) {
        return documents.get(path);
    }

    void put(String path, JsonElement document) {
        documents.put(path, document);
    }

    JsonElement remove(String path) {
        return documents.remove(path);
    }

    /**
     * The documents stored one level under the path, in the order they were stored.
     */
    List<JsonElement> childrenOf(String path) {
        List<JsonElement> children = new ArrayList<>();
        for (Map.Entry<String, JsonElement> document : documents.entrySet()) {
            if (parentOf(document.getKey()).equals(path)) {
                children.add(document.getValue());
            }
        }
        return children;
    }

    /**
     * The document at the path, or else the item with that id (its {@code _id}, or {@code id}) in the list one
     * level up; null when neither is stored.
     */
    Found find(String path) {
        JsonElement document = documents.get(path);
        if (document != null) {
            return new Found(document, null, -1);
        }
        return findItem(path);
    }

    /**
     * The item with the path's last segment as its id in the list one level up, null when there is none.
     */
    Found findItem(String path) {
        JsonElement parent = documents.get(parentOf(path));
        if (parent != null && parent.isJsonArray()) {
            JsonArray list = parent.getAsJsonArray();
            int index = indexOf(list, lastSegmentOf(path));
            if (index >= 0) {
                return new Found(list.get(index), list, index);
            }
        }
        return null;
    }

    private static int indexOf(JsonArray list, String id) {
        for (String idField : new String[]{"_id", "id"}) {
            for (int i = 0; i < list.size(); i++) {
                if (id.equals(text(list.get(i), idField))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Appends the item to the list stored at the path (a new list when none is stored), giving it an
     * {@code _id} and a {@code created} time when it has none.
     */
    JsonObject append(String path, JsonObject item) {
        JsonElement stored = documents.get(path);
        JsonArray list = stored != null && stored.isJsonArray() ? stored.getAsJsonArray() : new JsonArray();
        if (!item.has("_id")) {
            item.addProperty("_id", newObjectId());
        }
        if (!item.has("created")) {
            item.addProperty("created", timestamp(new Date()));
        }
        list.add(item);
        documents.put(path, list);
        return item;
    }

    /**
     * The list as the URL's parameters ask for it: {@code q}, {@code query} or {@code search} keep the items whose
     * JSON text holds that text; {@code from} and {@code until} keep those whose time meets that range; a parameter
     * naming a field of the items keeps those with that value; {@code sort} orders ({@code -created},
     * {@code created:desc}, {@code created:asc}); {@code skip} and {@code limit} page.
     */
    static JsonArray query(JsonArray list, Map<String, String> parameters) {
        return query(list, parameters, false);
    }

    /**
     * The list as the URL's parameters ask for it; when strict, a parameter naming a field that no item has
     * selects none.
     */
    static JsonArray query(JsonArray list, Map<String, String> parameters, boolean strict) {
        List<JsonElement> items = new ArrayList<>();
        for (JsonElement item : list) {
            items.add(item);
        }

        String text = firstNonEmpty(parameters.get("q"), parameters.get("query"), parameters.get("search"));
        if (text != null) {
            String lowerText = text.toLowerCase(Locale.ROOT);
            List<JsonElement> found = new ArrayList<>();
            for (JsonElement item : items) {
                if (item.toString().toLowerCase(Locale.ROOT).contains(lowerText)) {
                    found.add(item);
                }
            }
            items = found;
        }
        items = during(items, instant(parameters.get("from")), instant(parameters.get("until")));

        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (!LIST_PARAMETERS.contains(parameter.getKey())) {
                fields.put(parameter.getKey(), parameter.getValue());
            }
        }
        items = matching(items, fields, strict);

        String sort = parameters.get("sort");
        if (sort != null && !sort.isEmpty()) {
            boolean descending = sort.startsWith("-") || sort.toLowerCase(Locale.ROOT).endsWith(":desc");
            String field = sort.startsWith("-") ? sort.substring(1) : sort;
            if (field.contains(":")) {
                field = field.substring(0, field.indexOf(':'));
            }
            Collections.sort(items, new FieldComparator(field, descending));
        }

        int skip = number(parameters.get("skip"), 0);
        int limit = number(parameters.get("limit"), Integer.MAX_VALUE);
        JsonArray result = new JsonArray();
        for (int i = Math.max(skip, 0); i < items.size() && result.size() < limit; i++) {
            result.add(items.get(i));
        }
        return result;
    }

    /**
     * The items whose time (from its "beginDate", or "date", to its "endDate") meets the range from a time until a
     * time, either of which may be missing; items without a time are kept.
     */
    private static List<JsonElement> during(List<JsonElement> items, Instant from, Instant until) {
        if (from == null && until == null) {
            return items;
        }
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement item : items) {
            Instant begins = instant(firstNonEmpty(text(item, "beginDate"), text(item, "date")));
            Instant ends = instant(text(item, "endDate"));
            if (begins == null || ((until == null || !begins.isAfter(until))
                    && (from == null || !(ends != null ? ends : begins).isBefore(from)))) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * The time an ISO text gives ("2026-12-10T12:00:00.000Z", "2026-12-10T00:00:00.000+01:00", or a day
     * "2026-12-10": its start in UTC), null when it gives none.
     */
    static Instant instant(String text) {
        try {
            return text == null ? null : text.length() == 10 ? LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant()
                    : OffsetDateTime.parse(text).toInstant();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * The items whose fields have the given values. A field that no item has selects none when strict, and is
     * passed over otherwise, unless it names a name ("playerName", "clubName"): then the items' name holds the
     * value, ignoring case. Fields sent with the same value (a typed text sent as number and as name) are
     * alternatives: an item matching any of them is kept.
     */
    static List<JsonElement> matching(List<JsonElement> items, Map<String, String> fields, boolean strict) {
        Map<String, List<String>> alternatives = new LinkedHashMap<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            alternatives.computeIfAbsent(field.getValue(), value -> new ArrayList<>()).add(field.getKey());
        }
        List<JsonElement> result = items;
        for (Map.Entry<String, List<String>> alternative : alternatives.entrySet()) {
            List<String> exact = new ArrayList<>();
            List<String> byName = new ArrayList<>();
            for (String field : alternative.getValue()) {
                if (strict || anyHas(result, field)) {
                    exact.add(field);
                } else if (field.endsWith("Name")) {
                    byName.add(field);
                }
            }
            if (exact.isEmpty() && byName.isEmpty()) {
                continue;
            }
            List<JsonElement> found = new ArrayList<>();
            for (JsonElement item : result) {
                if (hasAny(item, exact, alternative.getKey()) || (!byName.isEmpty() && nameHolds(item, alternative.getKey()))) {
                    found.add(item);
                }
            }
            result = found;
        }
        return result;
    }

    private static boolean hasAny(JsonElement item, List<String> fields, String value) {
        for (String field : fields) {
            if (value.equalsIgnoreCase(text(item, field))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the item's name ("fullName" or "name") holds the text, ignoring case.
     */
    private static boolean nameHolds(JsonElement item, String text) {
        for (String field : new String[]{"fullName", "name"}) {
            String name = text(item, field);
            if (name != null && name.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyHas(List<JsonElement> items, String field) {
        for (JsonElement item : items) {
            if (text(item, field) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * JSON merge patch: the patch's fields replace the document's, objects are merged field by field and a null
     * removes the field.
     */
    static JsonElement merge(JsonElement document, JsonElement patch) {
        if (patch == null || !patch.isJsonObject()) {
            return patch == null ? document : patch.deepCopy();
        }
        JsonObject merged = document != null && document.isJsonObject() ? document.getAsJsonObject().deepCopy() : new JsonObject();
        for (Map.Entry<String, JsonElement> field : patch.getAsJsonObject().entrySet()) {
            if (field.getValue().isJsonNull()) {
                merged.remove(field.getKey());
            } else {
                merged.add(field.getKey(), merge(merged.get(field.getKey()), field.getValue()));
            }
        }
        return merged;
    }

    /**
     * The text of a field of an object (numbers and booleans as text), null when it has no such plain field.
     */
    static String text(JsonElement element, String field) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonElement value = element.getAsJsonObject().get(field);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    /**
     * A new id as the API gives them (a Mongo ObjectId: 24 hex digits, starting with the time in seconds).
     */
    static String newObjectId() {
        // The ten hex digits in the middle are drawn anew for each id here. A Mongo ObjectId
        // instead keeps one random value for the whole process. The leading seconds and the
        // trailing counter follow the ObjectId layout.
        return String.format(Locale.ROOT, "%08x%010x%06x", System.currentTimeMillis() / 1000,
                RANDOM.nextLong() & 0xffffffffffL, COUNTER.incrementAndGet() & 0xffffff);
    }

    static String timestamp(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    private static int number(String value, int fallback) {
        try {
            return value != null ? Integer.parseInt(value.trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Orders items by a field: numbers by value, other values by their text; items without it come last.
     */
    private static final class FieldComparator implements Comparator<JsonElement> {
        private final String field;
        private final boolean descending;

        private FieldComparator(String field, boolean descending) {
            this.field = field;
            this.descending = descending;
        }

        @Override
        public int compare(JsonElement a, JsonElement b) {
            JsonElement valueA = a.isJsonObject() ? a.getAsJsonObject().get(field) : null;
            JsonElement valueB = b.isJsonObject() ? b.getAsJsonObject().get(field) : null;
            boolean hasA = valueA != null && valueA.isJsonPrimitive();
            boolean hasB = valueB != null && valueB.isJsonPrimitive();
            if (!hasA || !hasB) {
                return hasA ? -1 : hasB ? 1 : 0;
            }
            JsonPrimitive primitiveA = valueA.getAsJsonPrimitive();
            JsonPrimitive primitiveB = valueB.getAsJsonPrimitive();
            int order = primitiveA.isNumber() && primitiveB.isNumber()
                    ? Double.compare(primitiveA.getAsDouble(), primitiveB.getAsDouble())
                    : primitiveA.getAsString().compareTo(primitiveB.getAsString());
            return descending ? -order : order;
        }
    }
}
