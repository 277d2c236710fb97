/*
 * Stand-in of the app's backend for tests and local runs: QR checklists and audits
 * (ChecklistStartPresenter, QRChecklistListSelectionPresenter, SummaryPresenter,
 * AuditChecklistSelectionPresenter, AuditSummaryPresenter, AuditScoreFragment, DownloadPresenter,
 * SiteHomePresenter, SyncData).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Checklists extends Endpoints {

    static final int QR = 1;
    static final int AUDIT = 2;
    /** Options a user picks from; other question types are free text and carry no score. */
    static final int PICK_ONE = 2;
    /**
     * AuditScoreFragment drops the first 14 characters of the report path and puts its own host
     * in front, so the path starts with this 14-character root.
     */
    static final String REPORT_ROOT = "/var/www/html/";
    private static final String NO_SECTION = "General";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    Checklists(State state) {
        super(state);
    }

    // ---- QR checklists ----

    /** checklist/getAssignedChecklist/{id}: the URL a QR code carries; id is the assignment's. */
    Object qrChecklist(Request r) {
        State.Assignment assignment = assignment(r.integer("id"));
        return Json.ok("data", checklistResponse(assignment));
    }

    /** checklist/getAllChecklistAssignForLoginUser?type=1 (QR, QrOfflineBaseResponse) or 2 (audit, AuditOfflineBaseResponse). */
    Object offlineChecklists(Request r) {
        int type = r.integer("type");
        if (type == QR) {
            List<Object> data = assignmentsOfType(QR).stream()
                    .filter(a -> a.userIds.contains(r.user.id) && siteEnabled(a))
                    .map(this::checklistResponse)
                    .collect(Collectors.toList());
            return Json.ok("message", "success", "data", data);
        }
        if (type == AUDIT) {
            List<Integer> siteIds = sitesOf(r.user).stream().map(s -> s.id).collect(Collectors.toList());
            List<Object> data = assignmentsOfType(AUDIT).stream()
                    .filter(a -> siteIds.contains(a.siteId))
                    .map(this::auditOffline)
                    .collect(Collectors.toList());
            return Json.ok("data", data);
        }
        throw ApiException.invalid("The type must be 1 or 2.");
    }

    /** checklist/getAllChecklistAssign: assignments of a type at a site code, `items` a page. */
    Object siteChecklists(Request r) {
        State.Site site = siteByCode(r.str("site_code"));
        int type = r.optInt("type", AUDIT);
        List<State.Assignment> rows = assignmentsOfType(type).stream()
                .filter(a -> a.siteId == site.id)
                .collect(Collectors.toList());
        return Json.ok("data", Json.page(rows, r.optInt("page", 1), r.optInt("items", 10),
                r.apiUrl("checklist/getAllChecklistAssign"), a -> Json.obj(
                        "id", a.id,
                        "site_code", site.siteCode,
                        "checklist_id", a.checklistId,
                        "checklist_name", checklist(a).checklistName)));
    }

    /** checklist/getQRTimeSchedule?checklist_user_assign_id: the assignment's slots of a day. */
    Object qrSlots(Request r) {
        State.Assignment a = assignment(r.integer("checklist_user_assign_id"));
        return Json.ok("data", Json.list(slots(a), slot -> Json.obj(
                "end_time", slot[1].format(TIME),
                "start_time", slot[0].format(TIME))));
    }

    /** checklist/getAllQrChecklistUserAssignForLoginUser: the caller's QR assignments (QRChecklistDataModel). */
    Object qrAssignments(Request r) {
        List<Object> data = assignmentsOfType(QR).stream()
                .filter(a -> a.userIds.contains(r.user.id) && siteEnabled(a))
                .map(a -> {
                    State.Site site = state.site(a.siteId).orElseThrow();
                    return Json.obj(
                            "checklist_name", checklist(a).checklistName,
                            "group_code", Json.orEmpty(a.groupCode),
                            "group_id", a.groupId,
                            "id", a.id,
                            "segment", checklist(a).segment,
                            "site_code", site.siteCode,
                            "site_id", site.id,
                            "site_name", site.siteName,
                            "user_name", r.user.name);
                })
                .collect(Collectors.toList());
        return Json.ok("data", data);
    }

    /**
     * checklist/questionAndAnswers: the app's SummaryCheckList, whose checklist_id is the
     * assignment id. Stores the answers and moves the assignment's last_submited.
     */
    Object submitQr(Request r) {
        JsonObject body = r.jsonObject();
        State.Assignment assignment = assignment(integer(body, "checklist_id"));
        JsonArray answers = array(body, "question_and_answers");
        State.ChecklistSubmission submission = new State.ChecklistSubmission();
        submission.id = state.nextSubmissionId();
        submission.assignmentId = assignment.id;
        submission.userId = r.user.id;
        submission.siteId = assignment.siteId;
        submission.submittedAt = dateTimeOrNow(text(body, "created_at"));
        submission.answers = answers;
        state.checklistSubmissions().add(submission);
        if (assignment.lastSubmitted == null || assignment.lastSubmitted.compareTo(submission.submittedAt) < 0) {
            assignment.lastSubmitted = submission.submittedAt;
        }
        return Json.obj(
                "message_code", "success",
                "message", "Checklist submitted successfully.",
                "status_code", 200,
                "data", null);
    }

    // ---- Audits ----

    /** checklist/getChecklistAssign/{id}: an audit assignment with its questions (AuditSummaryScoreResponse). */
    Object auditChecklist(Request r) {
        State.Assignment a = assignment(r.integer("id"));
        State.Site site = state.site(a.siteId).orElseThrow();
        State.Checklist checklist = checklist(a);
        List<Object> questions = Json.list(checklist.questions, q -> Json.obj(
                "question", q.question,
                "question_type", q.questionType,
                "dropdown_values", Json.list(q.options, o -> Json.obj("label", o.label, "score", number(o.score))),
                "section", Json.orEmpty(q.section),
                "answer", "",
                "comment", "",
                "is_captured", q.isCaptured,
                "score", "",
                "capture_image", "",
                "image_path", "",
                "question_weightage", String.valueOf(q.weightage)));
        return Json.ok("data", Json.obj(
                "site_name", site.siteName,
                "checklist_type", checklist.checklistType,
                "checklist_name", checklist.checklistName,
                "checklist_id", checklist.id,
                "site_id", site.id,
                "sub_location_id", a.subLocationId == 0 ? null : a.subLocationId,
                "sub_location_name", a.subLocationId == 0 ? null : subLocationName(site, a.subLocationId),
                "id", a.id,
                "site_code", site.siteCode,
                "question_data", questions));
    }

    /**
     * checklist/savequestionAndAnswersForAudit: the app's AuditQuestionSubmitrequest. The score
     * comes from the checklist, not from the scores the app sends: each pick-one question earns
     * its chosen option's score times its weightage (1 when unset), out of its best option's
     * score times the same weightage; sections sum their questions.
     */
    Object submitAudit(Request r) {
        JsonObject body = r.jsonObject();
        State.Checklist checklist = state.checklist(integer(body, "checklist_id"))
                .orElseThrow(() -> ApiException.notFound("Checklist"));
        State.Site site = site(integer(body, "site_id"));
        JsonArray answers = array(body, "question_and_answers");

        State.Audit audit = new State.Audit();
        audit.id = state.nextAuditId();
        audit.userId = r.user.id;
        audit.siteId = site.id;
        audit.checklistId = checklist.id;
        audit.checklistType = checklist.checklistType;
        audit.createdAt = now();
        audit.answers = answers;
        score(checklist, answers, audit);
        audit.reportFile = "audit-report-" + audit.id + ".pdf";
        State.StoredFile report = new State.StoredFile();
        report.name = audit.reportFile;
        report.originalName = audit.reportFile;
        report.contentType = "application/pdf";
        report.bytes = Pdf.textPage(reportLines(audit, checklist, site));
        report.uploadedBy = r.user.id;
        state.files().put(report.name, report);
        state.audits().add(audit);
        return scoreResponse(audit, "Audit submitted successfully.");
    }

    /** checklist/viewAuditReportCalculation?site_id&checklist_id&checklist_type: the latest audit's score. */
    Object latestAuditScore(Request r) {
        State.Site site = site(r.integer("site_id"));
        int checklistId = r.integer("checklist_id");
        int type = r.optInt("checklist_type", AUDIT);
        State.Audit latest = state.audits().stream()
                .filter(a -> a.siteId == site.id && a.checklistId == checklistId && a.checklistType == type)
                .max(Comparator.comparingInt(a -> a.id))
                .orElseThrow(() -> ApiException.notFound("Audit of this checklist"));
        return scoreResponse(latest, "success");
    }

    /** report/getAuditReport/download/{id}: where the stored report lies (camelCase keys). */
    Object reportPath(Request r) {
        State.Audit audit = state.audit(r.integer("id")).orElseThrow(() -> ApiException.notFound("Audit"));
        String path = REPORT_ROOT + StubServer.API_PREFIX.substring(1) + StubServer.FILES + audit.reportFile;
        return Json.obj("data", path, "messageCode", "success", "statusCode", 200);
    }

    private void score(State.Checklist checklist, JsonArray answers, State.Audit audit) {
        Map<String, String> chosen = new LinkedHashMap<>();
        for (JsonElement element : answers) {
            JsonObject answer = element.getAsJsonObject();
            String question = text(answer, "question").trim();
            if (checklist.questions.stream().noneMatch(q -> q.question.trim().equals(question))) {
                throw ApiException.invalid("\"" + question + "\" is not a question of " + checklist.checklistName + ".");
            }
            chosen.put(question, text(answer, "answer").trim());
        }
        double total = 0;
        double outOf = 0;
        for (State.Question q : checklist.questions) {
            if (q.questionType != PICK_ONE) {
                continue;
            }
            String answer = chosen.get(q.question.trim());
            if (answer == null || answer.isEmpty()) {
                throw ApiException.invalid("\"" + q.question + "\" has no answer.");
            }
            State.Option option = q.options.stream()
                    .filter(o -> o.label.trim().equalsIgnoreCase(answer))
                    .findFirst()
                    .orElseThrow(() -> ApiException.invalid("\"" + answer + "\" is not an option of \"" + q.question + "\"."));
            double best = q.options.stream().mapToDouble(o -> o.score).max().orElse(0);
            int weight = q.weightage > 0 ? q.weightage : 1;
            String section = q.section == null || q.section.isBlank() ? NO_SECTION : q.section;
            double[] sum = audit.sections.computeIfAbsent(section, s -> new double[2]);
            sum[0] += option.score * weight;
            sum[1] += best * weight;
            total += option.score * weight;
            outOf += best * weight;
        }
        audit.score = Json.round2(total);
        audit.outOf = Json.round2(outOf);
        audit.sections.replaceAll((name, sum) -> new double[]{Json.round2(sum[0]), Json.round2(sum[1])});
    }

    /** The app's ScoreResponse: data {calculated {score, out_of}, section {name: {score, out_of}}, id}. */
    private static Object scoreResponse(State.Audit audit, String message) {
        Map<String, Object> sections = new LinkedHashMap<>();
        audit.sections.forEach((name, sum) -> sections.put(name, Json.obj("score", sum[0], "out_of", sum[1])));
        return Json.obj(
                "status_code", 200,
                "message_code", message,
                "data", Json.obj(
                        "calculated", Json.obj("score", audit.score, "out_of", audit.outOf),
                        "section", sections,
                        "id", audit.id));
    }

    private List<String> reportLines(State.Audit audit, State.Checklist checklist, State.Site site) {
        List<String> lines = new ArrayList<>();
        lines.add("Audit report #" + audit.id + " - " + checklist.checklistName);
        lines.add("Site: " + site.siteCode + " " + site.siteName);
        lines.add("Audited by: " + state.user(audit.userId).map(u -> u.name).orElse("") + " on " + audit.createdAt);
        lines.add("Score: " + number(audit.score) + " / " + number(audit.outOf));
        audit.sections.forEach((name, sum) -> lines.add("  " + name + ": " + number(sum[0]) + " / " + number(sum[1])));
        lines.add("");
        for (JsonElement element : audit.answers) {
            JsonObject answer = element.getAsJsonObject();
            lines.add("Q: " + text(answer, "question"));
            lines.add("A: " + text(answer, "answer")
                    + (text(answer, "comment").isEmpty() ? "" : "  (" + text(answer, "comment") + ")"));
        }
        return lines;
    }

    // ---- Shapes and helpers ----

    /** The app's ChecklistResponse (QR): date is today's occurrence of the daily schedule once it has started. */
    private Map<String, Object> checklistResponse(State.Assignment a) {
        State.Site site = state.site(a.siteId).orElseThrow();
        State.Checklist checklist = checklist(a);
        LocalDate start = LocalDate.parse(a.startDate);
        LocalDate today = LocalDate.now();
        List<Object> questions = Json.list(checklist.questions, q -> Json.obj(
                "question", q.question,
                "question_type", q.questionType,
                "dropdown_values", q.options.stream().map(o -> o.label).collect(Collectors.toList()),
                "is_captured", q.isCaptured,
                "capture_image", "",
                "comment", "",
                "is_report", q.isReport,
                "answer", "",
                "isTicketCreated", false,
                "isUploaded", true,
                "image_path", ""));
        return Json.obj(
                "id", a.id,
                "site_id", site.id,
                "site_name", site.siteName,
                "site_code", site.siteCode,
                "sub_location_id", a.subLocationId,
                "sub_location_name", subLocationName(site, a.subLocationId),
                "checklist_id", checklist.id,
                "checklist_name", checklist.checklistName,
                "checklist_type", checklist.checklistType,
                "question_data", questions,
                "frequency", a.frequency,
                "start_date", a.startDate,
                "start_time", a.startTime,
                "end_time", a.endTime,
                "date", (today.isBefore(start) ? start : today).toString(),
                "last_submited", a.lastSubmitted);
    }

    /** The app's AuditOfflineData: sub-location id and is_captured travel as strings here. */
    private Map<String, Object> auditOffline(State.Assignment a) {
        State.Site site = state.site(a.siteId).orElseThrow();
        State.Checklist checklist = checklist(a);
        List<Object> questions = Json.list(checklist.questions, q -> Json.obj(
                "question", q.question,
                "question_type", q.questionType,
                "section", Json.orEmpty(q.section),
                "question_weightage", q.weightage,
                "dropdown_values", Json.list(q.options, o -> Json.obj("label", o.label, "score", number(o.score))),
                "is_captured", String.valueOf(q.isCaptured)));
        return Json.obj(
                "id", a.id,
                "group_code", Json.orEmpty(a.groupCode),
                "site_id", site.id,
                "site_name", site.siteName,
                "site_code", site.siteCode,
                "sub_location_id", a.subLocationId == 0 ? "" : String.valueOf(a.subLocationId),
                "sub_location_name", subLocationName(site, a.subLocationId),
                "checklist_id", checklist.id,
                "checklist_name", checklist.checklistName,
                "checklist_type", checklist.checklistType,
                "isQRCodeGenerated", a.qrCodeGenerated,
                "question_data", questions);
    }

    /** Slots of frequency hours from start_time, the last one cut at end_time. */
    private static List<LocalTime[]> slots(State.Assignment a) {
        int start = LocalTime.parse(a.startTime).toSecondOfDay();
        int end = LocalTime.parse(a.endTime).toSecondOfDay();
        int step = a.frequency > 0 ? a.frequency * 3600 : Math.max(1, end - start);
        List<LocalTime[]> slots = new ArrayList<>();
        for (int from = start; from < end; from += step) {
            slots.add(new LocalTime[]{LocalTime.ofSecondOfDay(from), LocalTime.ofSecondOfDay(Math.min(end, from + step))});
        }
        return slots;
    }

    /** An assignment the call may use: unknown answers 404, one at a disabled site the disabled-site message. */
    private State.Assignment assignment(int id) {
        State.Assignment a = state.assignment(id).orElseThrow(() -> ApiException.notFound("Checklist"));
        site(a.siteId);
        return a;
    }

    private State.Checklist checklist(State.Assignment a) {
        return state.checklist(a.checklistId).orElseThrow(() -> ApiException.notFound("Checklist"));
    }

    private List<State.Assignment> assignmentsOfType(int type) {
        return state.assignments().stream()
                .filter(a -> state.checklist(a.checklistId).map(c -> c.checklistType == type).orElse(false))
                .collect(Collectors.toList());
    }

    private boolean siteEnabled(State.Assignment a) {
        return state.site(a.siteId).map(s -> s.enabled).orElse(false);
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int integer(JsonObject body, String key) {
        try {
            return Integer.parseInt(text(body, key).trim());
        } catch (NumberFormatException e) {
            throw ApiException.invalid("The " + key + " must be a number.");
        }
    }

    private static JsonArray array(JsonObject body, String key) {
        JsonElement value = body.get(key);
        if (value == null || !value.isJsonArray()) {
            throw ApiException.invalid("The " + key + " field must be a list.");
        }
        for (JsonElement item : value.getAsJsonArray()) {
            if (!item.isJsonObject()) {
                throw ApiException.invalid("Each of " + key + " must be an object.");
            }
        }
        return value.getAsJsonArray();
    }
}
