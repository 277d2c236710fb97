/*
 * Stand-in of the app's backend for tests and local runs: onboarding of new employees, its
 * masters (banks, relationships, states and cities, designations) and file uploads
 * (EmployeeOnboardPresenter, OnboardingEmployeeListPresenter, UploadOnboardPresenter,
 * PersonalFragment, SummaryPresenter, AuditSummaryPresenter, SyncData).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

final class Onboarding extends Endpoints {

    Onboarding(State state) {
        super(state);
    }

    /** relationship/all */
    Object relationships(Request r) {
        return Json.ok("data", Json.list(state.relationships(), rel -> Json.obj("id", rel.id, "relation", rel.relation)));
    }

    /** bank/all */
    Object banks(Request r) {
        return Json.ok("data", Json.list(state.banks(), bank -> Json.obj("bank_name", bank.bankName, "id", bank.id)));
    }

    /** locations/all: states and cities beside status_code, with no data wrapper. */
    Object locations(Request r) {
        return Json.obj(
                "status_code", 200,
                "states", Json.list(state.states(), s -> Json.obj("id", s.id, "name", s.name)),
                "cities", Json.list(state.cities(), c -> Json.obj("id", c.id, "state_id", c.stateId, "name", c.name)));
    }

    /** onboarding/designation_offline: every enabled site with its designations. */
    Object designations(Request r) {
        List<Object> groups = new ArrayList<>();
        for (State.Site site : state.sites()) {
            if (!site.enabled) {
                continue;
            }
            List<Object> designations = new ArrayList<>();
            for (State.SiteDesignation sd : state.siteDesignations()) {
                if (sd.siteId == site.id) {
                    state.designation(sd.designationId).ifPresent(d -> designations.add(Json.obj(
                            "designation_code", d.designationCode,
                            "designation_id", d.id,
                            "designation_name", d.name)));
                }
            }
            groups.add(Json.obj("designation", designations, "site_id", site.id));
        }
        return Json.ok("data", groups);
    }

    /**
     * onboarding/employee: the app's EmployeeOnboardingDetails as JSON. A new submission starts
     * pending; when onboard_id names an earlier one, that one is replaced and pending again.
     */
    Object save(Request r) {
        JsonObject details = r.jsonObject();
        if (text(details, "employee_name").isBlank()) {
            throw ApiException.invalid("The employee_name field is required.");
        }
        int onboardId = number(details, "onboard_id").orElse(0);
        details.remove("upload_img_list");
        details.remove("onboard_id");
        State.Onboarding onboarding;
        if (onboardId > 0) {
            onboarding = find(onboardId);
        } else {
            onboarding = new State.Onboarding();
            onboarding.id = state.nextOnboardingId();
            onboarding.createdBy = r.user.id;
            onboarding.createdAt = now();
            state.onboardings().add(onboarding);
        }
        onboarding.details = details;
        onboarding.status = 0;
        onboarding.rejectReasonId = 0;
        onboarding.updatedAt = now();
        return Json.obj(
                "message_code", "success",
                "message", "Employee details submitted successfully.",
                "status_code", 200,
                "data", null);
    }

    /**
     * onboarding/employees_status: the caller's submissions, newest first, `items` a page;
     * optional status, from_date and to_date (on the submission day) narrow the list.
     */
    Object list(Request r) {
        int status = r.optInt("status", -1);
        LocalDate from = r.has("from_date") ? date("from_date", r.str("from_date")) : LocalDate.MIN;
        LocalDate to = r.has("to_date") ? date("to_date", r.str("to_date")) : LocalDate.MAX;
        List<State.Onboarding> rows = state.onboardings().stream()
                .filter(o -> o.createdBy == r.user.id)
                .filter(o -> status < 0 || o.status == status)
                .filter(o -> !dayOf(o.createdAt).isBefore(from) && !dayOf(o.createdAt).isAfter(to))
                .sorted(Comparator.comparing((State.Onboarding o) -> o.createdAt).thenComparing(o -> o.id).reversed())
                .collect(Collectors.toList());
        return Json.ok("data", Json.page(rows, r.optInt("page", 1), r.optInt("items", 10),
                r.apiUrl("onboarding/employees_status"), this::listItem));
    }

    /** onboarding/empDetails/{id}: one submission in the app's EmployeeData shape. */
    Object details(Request r) {
        State.Onboarding o = find(r.integer("id"));
        JsonObject d = o.details;
        return Json.ok("data", Json.obj(
                "id", o.id,
                "employee_name", text(d, "employee_name"),
                "father_name", text(d, "father_name"),
                "state_id", number(d, "state_id").orElse(null),
                "city_id", number(d, "city_id").orElse(null),
                "gender", text(d, "gender"),
                "site_id", number(d, "site_id").orElse(null),
                "designation_id", number(d, "designation_id").orElse(null),
                "dob", text(d, "dob"),
                "date_of_joining", text(d, "date_of_joining"),
                "mobile_no", text(d, "mobile_no"),
                "alt_contact_no", text(d, "alt_contact_no"),
                "aadhar", text(d, "aadhar"),
                "pan", text(d, "pan"),
                "uan", text(d, "uan"),
                "pf_no", text(d, "pf_no"),
                "esic_wc", number(d, "esic_wc").orElse(null),
                "esic_no", text(d, "esic_no"),
                "bank_name", bank(text(d, "bank_name"))
                        .map(b -> List.<Object>of(Json.obj("id", b.id, "bank_name", b.bankName)))
                        .orElse(List.of()),
                "bank_ifsc_code", text(d, "bank_ifsc_code"),
                "acc_no", text(d, "acc_no"),
                "acc_type", text(d, "acc_type"),
                "passbook_cheque", text(d, "passbook_cheque"),
                "local_address", text(d, "local_address"),
                "permanent_address", text(d, "permanent_address"),
                "emp_photos", text(d, "emp_photos"),
                "aadhar_img", text(d, "aadhar_img"),
                "pan_img", text(d, "pan_img"),
                "status", o.status,
                "created_at", o.createdAt,
                "updated_at", o.updatedAt,
                "created_by", creatorName(o),
                "updated_by", "",
                "reject_reasone", rejectReason(o),
                "induction_form_img", text(d, "induction_form_img"),
                "signature", text(d, "signature"),
                "nominee_name", text(d, "nominee_name"),
                "nominee_relation", relationId(text(d, "nominee_relation")),
                "site_code", siteCode(d),
                "get_designation", designation(d)));
    }

    /** The app's EmployeeOnBoardDetails (list rows): bank_name and acc_type are plain text here. */
    private Map<String, Object> listItem(State.Onboarding o) {
        JsonObject d = o.details;
        return Json.obj(
                "aadhar", text(d, "aadhar"),
                "aadhar_img", text(d, "aadhar_img"),
                "acc_no", text(d, "acc_no"),
                "acc_type", text(d, "acc_type"),
                "action_taken", null,
                "alt_contact_no", text(d, "alt_contact_no"),
                "bank_ifsc_code", text(d, "bank_ifsc_code"),
                "bank_name", bank(text(d, "bank_name")).map(b -> b.bankName).orElse(text(d, "bank_name")),
                "created_at", o.createdAt,
                "created_by", creatorName(o),
                "date_of_joining", text(d, "date_of_joining"),
                "designation_id", number(d, "designation_id").orElse(null),
                "dob", text(d, "dob"),
                "emp_photos", text(d, "emp_photos"),
                "employee_name", text(d, "employee_name"),
                "esic_no", text(d, "esic_no"),
                "esic_wc", number(d, "esic_wc").orElse(null),
                "gender", text(d, "gender"),
                "get_designation", designation(d),
                "id", o.id,
                "induction_form_img", text(d, "induction_form_img"),
                "local_address", text(d, "local_address"),
                "mobile_no", text(d, "mobile_no"),
                "nominee_name", text(d, "nominee_name"),
                "nominee_relation", relationId(text(d, "nominee_relation")),
                "pan", text(d, "pan"),
                "pan_img", text(d, "pan_img"),
                "passbook_cheque", text(d, "passbook_cheque"),
                "permanent_address", text(d, "permanent_address"),
                "pf_no", text(d, "pf_no"),
                "reject_reasone", rejectReason(o),
                "request_raised", null,
                "signature", text(d, "signature"),
                "site_code", siteCode(d),
                "site_id", number(d, "site_id").orElse(null),
                "status", o.status,
                "uan", text(d, "uan"),
                "updated_at", o.updatedAt,
                "updated_by", "");
    }

    /** assets/upload: multipart part "asset"; answers the URL the file is served from. */
    Object uploadAsset(Request r) {
        return uploaded(r, store(r, null, null));
    }

    /**
     * capture_image/upload?checklist_id&site_id: the same, remembering the checklist and site, but
     * answering only the stored name: the checklist and audit screens put their capture-images
     * address (StubServer.CAPTURE_IMAGES) in front of it.
     */
    Object uploadCaptureImage(Request r) {
        int siteId = site(r.integer("site_id")).id;
        return Json.obj("status_code", "200", "url", store(r, r.integer("checklist_id"), siteId).name);
    }

    private State.StoredFile store(Request r, Integer checklistId, Integer siteId) {
        Request.Part part = r.part("asset");
        String original = part.fileName.isBlank() ? "upload" : part.fileName;
        State.StoredFile file = new State.StoredFile();
        file.name = String.format("%04d-%s", state.nextFileNumber(), original.replaceAll("[^A-Za-z0-9._-]", "_"));
        file.originalName = original;
        String guessed = URLConnection.guessContentTypeFromName(original);
        file.contentType = guessed != null ? guessed
                : part.contentType != null ? part.contentType : "application/octet-stream";
        file.bytes = part.bytes;
        file.uploadedBy = r.user.id;
        file.checklistId = checklistId;
        file.siteId = siteId;
        state.files().put(file.name, file);
        return file;
    }

    /** The app's UploadImageResponse: status_code is a string. */
    private static Object uploaded(Request r, State.StoredFile file) {
        return Json.obj("status_code", "200", "url", r.apiUrl(StubServer.FILES + file.name));
    }

    private State.Onboarding find(int id) {
        return state.onboardings().stream().filter(o -> o.id == id).findFirst()
                .orElseThrow(() -> ApiException.notFound("Onboarding"));
    }

    private String creatorName(State.Onboarding o) {
        return state.user(o.createdBy).map(u -> u.name).orElse("");
    }

    private Object rejectReason(State.Onboarding o) {
        return state.rejectReasons().stream()
                .filter(reason -> o.status == 2 && reason.id == o.rejectReasonId)
                .findFirst()
                .map(reason -> (Object) Json.obj("id", reason.id, "reason_name", reason.reasonName))
                .orElse(null);
    }

    private Object siteCode(JsonObject d) {
        return number(d, "site_id").flatMap(state::site)
                .map(s -> (Object) Json.obj("id", s.id, "site_code", s.siteCode, "site_name", s.siteName))
                .orElse(null);
    }

    private Object designation(JsonObject d) {
        return number(d, "designation_id").flatMap(state::designation)
                .map(g -> (Object) Json.obj("designation_code", g.designationCode, "id", g.id, "name", g.name))
                .orElse(null);
    }

    /** The submission's bank_name may hold a bank id or a bank name. */
    private Optional<State.Bank> bank(String value) {
        return state.banks().stream()
                .filter(b -> String.valueOf(b.id).equals(value) || b.bankName.equalsIgnoreCase(value))
                .findFirst();
    }

    /** The submission's nominee_relation may hold a relationship id or its name. */
    private Integer relationId(String value) {
        return state.relationships().stream()
                .filter(rel -> String.valueOf(rel.id).equals(value) || rel.relation.equalsIgnoreCase(value))
                .map(rel -> rel.id)
                .findFirst()
                .orElse(null);
    }

    private static String text(JsonObject d, String key) {
        JsonElement value = d.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A positive whole number from a number or numeric string; absent otherwise (the app sends 0 for "none"). */
    private static Optional<Integer> number(JsonObject d, String key) {
        try {
            int value = Integer.parseInt(text(d, key).trim());
            return value > 0 ? Optional.of(value) : Optional.empty();
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }
}
