/*
 * Stand-in of the app's backend for tests and local runs: one parsed call. It reads what the
 * app's Retrofit interface sends: query strings (@Query/@QueryMap), form bodies (@Field), JSON
 * bodies (@Body) and multipart bodies (@Part), plus path segments and headers.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Request {

    /** One part of a multipart/form-data body. */
    static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)\\bfilename=\"([^\"]*)\"");

    final String method;
    /** Path below the API prefix, e.g. "checklist/getTicket". */
    final String path;
    final Headers headers;
    final byte[] body;
    final Map<String, String> pathParams = new HashMap<>();
    private final Map<String, String> query;
    private final Map<String, String> form;
    private final Map<String, Part> parts;
    /** Set by the server for calls that need a token. */
    State.User user;
    String token;

    Request(String method, String path, String rawQuery, Headers headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
        this.query = parseUrlEncoded(rawQuery);
        String type = contentType();
        this.form = type.startsWith("application/x-www-form-urlencoded")
                ? parseUrlEncoded(new String(body, StandardCharsets.UTF_8)) : Map.of();
        this.parts = type.startsWith("multipart/")
                ? parseMultipart(headers.getFirst("Content-Type"), body) : Map.of();
    }

    String contentType() {
        String type = headers.getFirst("Content-Type");
        return type == null ? "" : type.toLowerCase(Locale.ROOT);
    }

    String header(String name) {
        return headers.getFirst(name);
    }

    /** "host:port" the caller used, for URLs that point back at this server. */
    String host() {
        String host = headers.getFirst("Host");
        return host == null ? "127.0.0.1" : host;
    }

    /** Absolute URL of a path under the API prefix, on the host the caller used. */
    String apiUrl(String apiPath) {
        return "http://" + host() + StubServer.API_PREFIX + apiPath;
    }

    /** A parameter from the path, the form body, the query string or a multipart text part. */
    String opt(String name) {
        String value = pathParams.get(name);
        if (isBlank(value)) {
            value = form.get(name);
        }
        if (isBlank(value)) {
            value = query.get(name);
        }
        if (isBlank(value) && parts.containsKey(name) && parts.get(name).fileName == null) {
            value = new String(parts.get(name).bytes, StandardCharsets.UTF_8);
        }
        return isBlank(value) ? null : value;
    }

    String str(String name) {
        String value = opt(name);
        if (value == null) {
            throw ApiException.invalid("The " + name + " field is required.");
        }
        return value;
    }

    int integer(String name) {
        return parseInt(name, str(name));
    }

    int optInt(String name, int fallback) {
        String value = opt(name);
        return value == null ? fallback : parseInt(name, value);
    }

    boolean has(String name) {
        return opt(name) != null;
    }

    Part part(String name) {
        Part part = parts.get(name);
        if (part == null || part.fileName == null) {
            throw ApiException.invalid("The " + name + " file is required.");
        }
        return part;
    }

    /** The body parsed as a JSON object (the app sends @Body objects and hand-built JSON). */
    JsonObject jsonObject() {
        try {
            JsonElement element = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (!element.isJsonObject()) {
                throw ApiException.invalid("The body must be a JSON object.");
            }
            return element.getAsJsonObject();
        } catch (JsonParseException e) {
            throw ApiException.invalid("The body is not valid JSON.");
        }
    }

    private static int parseInt(String name, String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw ApiException.invalid("The " + name + " must be a number.");
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Keeps the last non-empty value of each key. ApiSettings.GET_QR_CHECKLIST_TIME carries a bare
     * "?checklist_user_assign_id" before Retrofit appends "&checklist_user_assign_id=N", and the
     * bare one must not hide N.
     */
    private static Map<String, String> parseUrlEncoded(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!value.isEmpty() || !values.containsKey(key)) {
                values.put(key, value);
            }
        }
        return values;
    }

    private static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Map<String, Part> result = new LinkedHashMap<>();
        // The boundary is case-sensitive, so it is read from the header as sent.
        int at = contentType.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (at < 0) {
            return result;
        }
        String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2;
            int next = indexOf(body, delimiter, partStart);
            int headersEnd = indexOf(body, headerEnd, partStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String partHeaders = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            int contentStart = headersEnd + headerEnd.length;
            int contentEnd = next - 2;
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = null;
            String fileName = null;
            String type = null;
            for (String line : partHeaders.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    Matcher m = NAME.matcher(line);
                    name = m.find() ? m.group(1) : null;
                    Matcher f = FILE_NAME.matcher(line);
                    fileName = f.find() ? f.group(1) : null;
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                result.put(name, new Part(name, fileName, type, content));
            }
            start = next;
        }
        return result;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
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
