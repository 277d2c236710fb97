/*
 * Stand-in of the app's backend for tests and local runs: what the endpoint groups share (site
 * checks, dates, and the site shapes several answers embed).
 */
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

abstract class Endpoints {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern DATE = Pattern.compile("^\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})");

    final State state;

    Endpoints(State state) {
        this.state = state;
    }

    /** A site the call may use: unknown answers 404, disabled answers the app's disabled-site message. */
    State.Site site(int id) {
        return usable(state.site(id).orElseThrow(() -> ApiException.notFound("Site")));
    }

    State.Site siteByCode(String code) {
        return usable(state.siteByCode(code).orElseThrow(() -> ApiException.notFound("Site")));
    }

    private static State.Site usable(State.Site site) {
        if (!site.enabled) {
            throw new ApiException(ApiException.BAD_REQUEST, "Site has been disabled.");
        }
        return site;
    }

    /** The user's sites that are still enabled, in the user's order. */
    List<State.Site> sitesOf(State.User user) {
        return user.siteIds.stream()
                .map(id -> state.site(id).orElse(null))
                .filter(site -> site != null && site.enabled)
                .collect(Collectors.toList());
    }

    static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    /** Reads the date part of "2024-5-7", "2024-05-07" or "2024-5-7 00:00:00", the forms the app sends. */
    static LocalDate date(String field, String text) {
        Matcher m = text == null ? null : DATE.matcher(text);
        if (m == null || !m.find()) {
            throw ApiException.invalid("The " + field + " is not a valid date.");
        }
        try {
            return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        } catch (RuntimeException e) {
            throw ApiException.invalid("The " + field + " is not a valid date.");
        }
    }

    /** A "yyyy-MM-dd HH:mm:ss" value as sent, or now when it is missing or malformed. */
    static String dateTimeOrNow(String text) {
        try {
            return LocalDateTime.parse(text.trim(), DATE_TIME).format(DATE_TIME);
        } catch (RuntimeException e) {
            return now();
        }
    }

    static LocalDate dayOf(String dateTime) {
        try {
            return LocalDate.parse(dateTime.substring(0, 10));
        } catch (RuntimeException e) {
            return LocalDate.MIN;
        }
    }

    static String subLocationName(State.Site site, int subLocationId) {
        return site.subLocations.stream()
                .filter(s -> s.id == subLocationId)
                .map(s -> s.name)
                .findFirst()
                .orElse("");
    }

    /** The app's LoginSite: site_id is a string, range guards attendance, radius guards checklists. */
    static Map<String, Object> loginSite(State.Site site) {
        return Json.obj(
                "site_id", String.valueOf(site.id),
                "site_name", site.siteName,
                "site_code", site.siteCode,
                "latitude", site.latitude,
                "longitude", site.longitude,
                "range", site.range,
                "radius", site.radius);
    }

    /** The app's SiteByUser. */
    static Map<String, Object> siteByUser(State.Site site) {
        return Json.obj(
                "id", site.id,
                "site_code", site.siteCode,
                "site_name", site.siteName,
                "latitude", site.latitude,
                "longitude", site.longitude,
                "radius", site.radius);
    }

    /** 5.0 becomes "5", 2.5 stays "2.5" (option scores and weightages travel as strings). */
    static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
