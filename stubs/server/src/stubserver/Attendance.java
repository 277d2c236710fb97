/*
 * Stand-in of the app's backend for tests and local runs: site employees, attendance and site
 * designations (SiteEmployeesPresenter, EditAttendancePresenter, AddEmployeePresenter,
 * DesignationPresenter, SiteHomePresenter, DownloadPresenter, SyncData).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

final class Attendance extends Endpoints {

    /** Codes the app offers (EditAttendanceActivity maps its seventh row to 7). */
    private static final Set<String> CODES = Set.of("0", "1", "2", "3", "4", "5", "7");
    private static final Set<String> PRESENT = Set.of("1", "4", "5");
    private static final String ABSENT = "0";
    private static final String WEEK_OFF = "2";
    /** Status of a stored offline row; SyncData marks only these rows as synced. */
    private static final int SYNCED = 1001;
    private static final int REJECTED = 1002;
    private static final int OTHER_EMPLOYEES_PAGE = 20;

    Attendance(State state) {
        super(state);
    }

    /**
     * employees/site: query page; form id (site), date, items, query. Without items the whole
     * list comes as one page (SyncData and the download screen read page 1 only).
     */
    Object siteEmployees(Request r) {
        State.Site site = site(r.integer("id"));
        LocalDate date = date("date", r.str("date"));
        String query = r.opt("query");
        List<State.EmployeeSite> rows = state.employeeSites().stream()
                .filter(es -> es.siteId == site.id)
                .filter(es -> matches(employee(es.employeeId), query))
                .collect(Collectors.toList());
        int perPage = r.optInt("items", Math.max(1, rows.size()));
        return Json.ok("data", Json.page(rows, r.optInt("page", 1), perPage,
                r.apiUrl("employees/site"), es -> employeeRow(es, date)));
    }

    /** employees/random/{siteId}: employees with no place at the site, 20 a page, `query` searches. */
    Object otherEmployees(Request r) {
        State.Site site = site(r.integer("siteId"));
        String query = r.opt("query");
        List<State.Employee> others = state.employees().stream()
                .filter(e -> state.employeeSites().stream().noneMatch(es -> es.employeeId == e.id && es.siteId == site.id))
                .filter(e -> matches(e, query))
                .collect(Collectors.toList());
        return Json.ok("data", Json.page(others, r.optInt("page", 1), OTHER_EMPLOYEES_PAGE,
                r.apiUrl("employees/random/" + site.id), e -> employee(e, null, null, null)));
    }

    /** employees/attendance: one employee at a site with that date's attendance. */
    Object employeeAttendance(Request r) {
        State.Site site = site(r.integer("site_id"));
        int employeeId = r.integer("employee_id");
        int designationId = r.optInt("designation_id", 0);
        LocalDate date = date("date", r.str("date"));
        List<State.EmployeeSite> places = state.employeeSites().stream()
                .filter(es -> es.employeeId == employeeId && es.siteId == site.id)
                .collect(Collectors.toList());
        State.EmployeeSite place = places.stream()
                .filter(es -> es.designationId == designationId)
                .findFirst()
                .orElse(places.isEmpty() ? null : places.get(0));
        if (place == null) {
            employee(employeeId);
            throw ApiException.notFound("Employee at this site");
        }
        return Json.ok("data", employeeRow(place, date));
    }

    /** attendance/site/counters: counts of the date from stored attendance. */
    Object counters(Request r) {
        State.Site site = site(r.integer("site_id"));
        LocalDate date = date("date", r.str("date"));
        List<State.EmployeeSite> rows = state.employeeSites().stream()
                .filter(es -> es.siteId == site.id)
                .collect(Collectors.toList());
        List<String> codes = rows.stream()
                .map(es -> state.attendance(es.id, date).map(a -> a.attendance).orElse(""))
                .collect(Collectors.toList());
        return Json.ok("data", Json.obj(
                "total_count", rows.size(),
                "present_count", codes.stream().filter(PRESENT::contains).count(),
                "absent_count", codes.stream().filter(ABSENT::equals).count(),
                "weekoff_count", codes.stream().filter(WEEK_OFF::equals).count()));
    }

    /** attendance/add: stores (or replaces) one employee's attendance of a date. */
    Object add(Request r) {
        State.Site site = site(r.integer("site_id"));
        State.EmployeeSite place = state.employeeSite(r.integer("employee_site_id"))
                .orElseThrow(() -> ApiException.notFound("Employee site"));
        if (place.siteId != site.id || place.employeeId != r.integer("employee_id")) {
            throw ApiException.invalid("The employee_site_id does not belong to this employee and site.");
        }
        String code = r.str("attendance");
        if (!CODES.contains(code)) {
            throw ApiException.invalid("The attendance code " + code + " is not valid.");
        }
        store(place, date("date", r.str("date")), code,
                Json.orEmpty(r.opt("time_in")), Json.orEmpty(r.opt("time_out")), r.user.id, "online");
        return Json.obj(
                "message_code", "success",
                "message", "Attendance saved successfully.",
                "status_code", 200,
                "data", null);
    }

    /**
     * attendance/add/offline: form data is a JSON array of the app's EmployeeSync rows. Each row
     * is stored on its own and answered with employee_site_id and date exactly as sent.
     */
    Object addOffline(Request r) {
        site(r.integer("site_id"));
        JsonArray rows;
        try {
            JsonElement parsed = new JsonParser().parse(r.str("data"));
            if (!parsed.isJsonArray()) {
                throw ApiException.invalid("The data field must be a JSON array.");
            }
            rows = parsed.getAsJsonArray();
        } catch (JsonParseException e) {
            throw ApiException.invalid("The data field is not valid JSON.");
        }
        List<Object> results = new ArrayList<>();
        for (JsonElement element : rows) {
            JsonObject row = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            String employeeSiteId = text(row, "employee_site_id");
            String date = text(row, "date");
            results.add(Json.obj(
                    "employee_site_id", employeeSiteId,
                    "date", date,
                    "status", storeOffline(row, employeeSiteId, date, r.user.id) ? SYNCED : REJECTED));
        }
        return Json.obj(
                "message_code", "success",
                "message", "Attendance synced.",
                "status_code", 200,
                "data", results);
    }

    private boolean storeOffline(JsonObject row, String employeeSiteId, String date, int userId) {
        Optional<State.EmployeeSite> place;
        LocalDate day;
        try {
            place = state.employeeSite(Integer.parseInt(employeeSiteId.trim()));
            day = date("date", date);
        } catch (RuntimeException e) {
            return false;
        }
        String code = text(row, "attendance");
        if (place.isEmpty() || !CODES.contains(code) || !state.site(place.get().siteId).map(s -> s.enabled).orElse(false)) {
            return false;
        }
        store(place.get(), day, code, text(row, "time_in"), text(row, "time_out"), userId, "offline");
        return true;
    }

    private void store(State.EmployeeSite place, LocalDate date, String code, String timeIn, String timeOut,
                       int userId, String via) {
        State.Attendance record = state.attendance(place.id, date).orElseGet(() -> {
            State.Attendance created = new State.Attendance();
            created.employeeSiteId = place.id;
            created.employeeId = place.employeeId;
            created.siteId = place.siteId;
            created.date = date;
            state.attendance().add(created);
            return created;
        });
        record.attendance = code;
        record.timeIn = timeIn;
        record.timeOut = timeOut;
        record.markedBy = userId;
        record.via = via;
    }

    /** site/details/{siteId}/costStructure: the site's designations (DesignationBaseResponse and EmployeeDesignationResponse). */
    Object siteDesignations(Request r) {
        State.Site site = site(r.integer("siteId"));
        List<Object> rows = new ArrayList<>();
        for (State.SiteDesignation sd : state.siteDesignations()) {
            if (sd.siteId == site.id) {
                state.designation(sd.designationId).ifPresent(d -> rows.add(Json.obj(
                        "id", sd.id,
                        "designation_id", d.id,
                        "site_id", sd.siteId,
                        "designation_name", d.name,
                        "designation_code", d.designationCode)));
            }
        }
        return Json.ok("data", rows);
    }

    /** employees/details/sitedetail/update: places an employee at a site in one of the site's designations. */
    Object assignToSite(Request r) {
        State.Employee employee = employee(r.integer("employee_id"));
        State.Site site = site(r.integer("site_id"));
        int designationId = r.integer("designation_id");
        boolean offered = state.siteDesignations().stream()
                .anyMatch(sd -> sd.siteId == site.id && sd.designationId == designationId);
        if (!offered) {
            throw ApiException.invalid("The designation is not part of this site's cost structure.");
        }
        boolean placed = state.employeeSites().stream()
                .anyMatch(es -> es.employeeId == employee.id && es.siteId == site.id && es.designationId == designationId);
        if (placed) {
            throw ApiException.invalid("The employee is already assigned to this site.");
        }
        State.EmployeeSite place = new State.EmployeeSite();
        place.id = state.nextEmployeeSiteId();
        place.employeeId = employee.id;
        place.siteId = site.id;
        place.designationId = designationId;
        state.employeeSites().add(place);
        return Json.obj(
                "message_code", "success",
                "message", "Employee added to the site.",
                "status_code", 200,
                "data", null);
    }

    private State.Employee employee(int id) {
        return state.employee(id).orElseThrow(() -> ApiException.notFound("Employee"));
    }

    private Map<String, Object> employeeRow(State.EmployeeSite place, LocalDate date) {
        return employee(employee(place.employeeId), place,
                state.designation(place.designationId).orElse(null),
                state.attendance(place.id, date).orElse(null));
    }

    /** The app's Employee: id and employee_id are both the employee's id; attendance is null when none is stored. */
    private static Map<String, Object> employee(State.Employee e, State.EmployeeSite place,
                                                State.Designation designation, State.Attendance attendance) {
        return Json.obj(
                "id", e.id,
                "employee_id", e.id,
                "site_id", place == null ? 0 : place.siteId,
                "employee_code", e.employeeCode,
                "employee_name", e.employeeName,
                "dob", Json.orEmpty(e.dob),
                "father_name", Json.orEmpty(e.fatherName),
                "gender", Json.orEmpty(e.gender),
                "edu_qualification", Json.orEmpty(e.eduQualification),
                "esic_no", Json.orEmpty(e.esicNo),
                "created_at", "",
                "deleted_at", "",
                "updated_at", "",
                "employee_site_id", place == null ? 0 : place.id,
                "attendance", attendance == null ? null : attendance.attendance,
                "designation_id", designation == null ? 0 : designation.id,
                "time_in", attendance == null ? "" : attendance.timeIn,
                "time_out", attendance == null ? "" : attendance.timeOut,
                "designation_name", designation == null ? "" : designation.name);
    }

    private static boolean matches(State.Employee e, String query) {
        if (query == null) {
            return true;
        }
        String q = query.trim().toLowerCase(Locale.ROOT);
        return e.employeeName.toLowerCase(Locale.ROOT).contains(q) || e.employeeCode.toLowerCase(Locale.ROOT).contains(q);
    }

    private static String text(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
