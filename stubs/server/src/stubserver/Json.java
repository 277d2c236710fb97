/*
 * Stand-in of the app's backend for tests and local runs: helpers that build answer bodies as
 * ordered maps, so every key is written exactly as the app's model classes name it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Json {

    private Json() {
    }

    /** obj("a", 1, "b", "x") gives {"a": 1, "b": "x"}; null values are kept (written as null). */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The usual envelope: {status_code: 200, message_code: "success", ...extra}. */
    static Map<String, Object> ok(Object... extra) {
        Map<String, Object> map = obj("status_code", 200, "message_code", "success");
        map.putAll(obj(extra));
        return map;
    }

    static <T> List<Object> list(List<T> items, Function<T, Object> mapper) {
        List<Object> out = new ArrayList<>();
        for (T item : items) {
            out.add(mapper.apply(item));
        }
        return out;
    }

    /**
     * One page in the paginator shape (snake_case keys). Page URLs are "" rather than null where
     * there is none, because several of the app's page models declare them non-null.
     */
    static <T> Map<String, Object> page(List<T> all, int page, int perPage, String path,
                                        Function<T, Object> mapper) {
        int size = Math.max(1, perPage);
        int current = Math.max(1, page);
        int total = all.size();
        int lastPage = Math.max(1, (total + size - 1) / size);
        int fromIndex = Math.min(total, (current - 1) * size);
        int toIndex = Math.min(total, fromIndex + size);
        List<T> slice = all.subList(fromIndex, toIndex);
        return obj(
                "current_page", current,
                "data", list(slice, mapper),
                "from", slice.isEmpty() ? 0 : fromIndex + 1,
                "last_page", lastPage,
                "next_page_url", current < lastPage ? path + "?page=" + (current + 1) : "",
                "path", path,
                "per_page", size,
                "prev_page_url", current > 1 ? path + "?page=" + (current - 1) : "",
                "to", slice.isEmpty() ? 0 : toIndex,
                "total", total);
    }

    /** The same map with its top-level keys in camelCase (current_page becomes currentPage). */
    static Map<String, Object> camelKeys(Map<String, Object> snake) {
        Map<String, Object> camel = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : snake.entrySet()) {
            StringBuilder key = new StringBuilder();
            boolean upper = false;
            for (char c : entry.getKey().toCharArray()) {
                if (c == '_') {
                    upper = true;
                } else {
                    key.append(upper ? Character.toUpperCase(c) : c);
                    upper = false;
                }
            }
            camel.put(key.toString(), entry.getValue());
        }
        return camel;
    }

    static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    static double round2(double value) {
        return Math.round(value * 100.0) / 100.0;
    }
}
