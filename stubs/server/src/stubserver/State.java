/*
 * Stand-in of the app's backend for tests and local runs: the in-memory state. It is seeded from
 * one data file (stubs/server/data.json) and changed only by the calls the server answers, or by
 * a test through the public methods below. Nothing is written back to disk.
 */
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class State {

    // ---- Seeded records (field names map to the data file's snake_case keys) ----

    public static final class User {
        public int id;
        public String name;
        public String email;
        public String password;
        public String employeeCode;
        public List<Integer> roles = new ArrayList<>();
        public List<Integer> permissions = new ArrayList<>();
        public List<Integer> siteIds = new ArrayList<>();
        public int auditor;
        /** Days since the last password change; above password_reset_limit the app forces one. */
        public int passwordUpdated;
        public boolean enabled = true;
        public String createdAt;
        public String updatedAt;
        /** Not seeded: how many times users/password/change succeeded for this user. */
        public int passwordChanges;
        /** Not seeded: the site last chosen through site/location/{siteId}, 0 if none. */
        public int selectedSiteId;
        /** Not seeded: the device_id header of the last login. */
        public String deviceId;
    }

    public static final class SubLocation {
        public int id;
        public String name;
    }

    public static final class Site {
        public int id;
        public String siteCode;
        public String siteName;
        public double latitude;
        public double longitude;
        /** Attendance geofence in metres; 0 turns the app's location check off. */
        public float range;
        /** Checklist geofence in metres. */
        public float radius;
        public boolean enabled = true;
        public List<SubLocation> subLocations = new ArrayList<>();
    }

    public static final class Designation {
        public int id;
        public String name;
        public String designationCode;
    }

    public static final class SiteDesignation {
        public int id;
        public int siteId;
        public int designationId;
    }

    public static final class Employee {
        public int id;
        public String employeeCode;
        public String employeeName;
        public String fatherName;
        public String gender;
        public String dob;
        public String eduQualification;
        public String esicNo;
    }

    /** One employee working at one site in one designation (the app's employee_site_id). */
    public static final class EmployeeSite {
        public int id;
        public int employeeId;
        public int siteId;
        public int designationId;
    }

    public static final class Option {
        public String label;
        public double score;
    }

    public static final class Question {
        public String question;
        /** 2 = pick one of the options; anything else is free text. */
        public int questionType;
        public String section;
        public int weightage;
        public int isCaptured;
        public int isReport;
        public List<Option> options = new ArrayList<>();
    }

    public static final class Checklist {
        public int id;
        public String checklistName;
        /** 1 = QR checklist, 2 = audit checklist. */
        public int checklistType;
        public int segment;
        public List<Question> questions = new ArrayList<>();
    }

    /** A checklist placed at a site (and sub-location); QR ones also name the users who fill it. */
    public static final class Assignment {
        public int id;
        public int checklistId;
        public int siteId;
        public int subLocationId;
        public int groupId;
        public String groupCode;
        public List<Integer> userIds = new ArrayList<>();
        /** Hours between two QR schedule slots. */
        public int frequency;
        public String startDate;
        public String startTime;
        public String endTime;
        public int qrCodeGenerated;
        /** Not seeded: time of the last checklist/questionAndAnswers for it, or null. */
        public String lastSubmitted;
    }

    public static final class Comment {
        public int id;
        public String comment;
        /** User id of the author. */
        public int commentedBy;
        public String createdAt;
    }

    public static final class Ticket {
        public int id;
        public String ticketNumber;
        public String issue;
        /** 1 low, 2 medium, 3 high. */
        public int priority;
        /** 1 to do, 2 in progress, 3 closed, 4 delayed. */
        public int status;
        public int ticketType;
        public int siteId;
        public int subLocationId;
        public int createdBy;
        /** Assignee. */
        public int userId;
        public String endDate;
        public String filePath;
        public String createdAt;
        public String updatedAt;
        /** 0 not yet viewed, 2 viewed (the app keeps 1 for a view made offline and not yet sent). */
        public int viewStatus;
        public List<Comment> comments = new ArrayList<>();
    }

    public static final class Bank {
        public int id;
        public String bankName;
    }

    public static final class Relationship {
        public int id;
        public String relation;
    }

    public static final class StateName {
        public int id;
        public String name;
    }

    public static final class City {
        public int id;
        public int stateId;
        public String name;
    }

    public static final class RejectReason {
        public int id;
        public String reasonName;
    }

    /** An onboarding submission: the app's EmployeeOnboardingDetails body, kept as sent. */
    public static final class Onboarding {
        public int id;
        /** 0 pending, 1 accepted, 2 rejected. */
        public int status;
        public int createdBy;
        public String createdAt;
        public String updatedAt;
        public int rejectReasonId;
        public JsonObject details = new JsonObject();
    }

    // ---- Records only the calls create ----

    public static final class Attendance {
        public int employeeSiteId;
        public int employeeId;
        public int siteId;
        public LocalDate date;
        /** The app's attendance code: 0 absent, 1 present, 2 week off, 3 holiday, 4/5 present on holiday/week off, 7 comp off. */
        public String attendance;
        public String timeIn;
        public String timeOut;
        public int markedBy;
        /** "online" for attendance/add, "offline" for attendance/add/offline. */
        public String via;
    }

    public static final class ChecklistSubmission {
        public int id;
        public int assignmentId;
        public int userId;
        public int siteId;
        public String submittedAt;
        public JsonArray answers;
    }

    public static final class Audit {
        public int id;
        public int userId;
        public int siteId;
        public int checklistId;
        public int checklistType;
        public String createdAt;
        public JsonArray answers;
        public double score;
        public double outOf;
        /** Section name to {score, out_of}, in the checklist's order. */
        public Map<String, double[]> sections = new LinkedHashMap<>();
        /** Name of the generated report in the file store. */
        public String reportFile;
    }

    public static final class StoredFile {
        public String name;
        public String originalName;
        public String contentType;
        public byte[] bytes;
        public int uploadedBy;
        /** Set for capture_image/upload only. */
        public Integer checklistId;
        public Integer siteId;
    }

    /** The shape of the data file. */
    private static final class Seed {
        String minAppVersion = "1.0";
        String passwordResetLimit = "90";
        int syncBatchSize = 20;
        List<User> users = new ArrayList<>();
        List<Site> sites = new ArrayList<>();
        List<Designation> designations = new ArrayList<>();
        List<SiteDesignation> siteDesignations = new ArrayList<>();
        List<Employee> employees = new ArrayList<>();
        List<EmployeeSite> employeeSites = new ArrayList<>();
        List<Checklist> checklists = new ArrayList<>();
        List<Assignment> checklistAssignments = new ArrayList<>();
        List<Ticket> tickets = new ArrayList<>();
        List<Bank> banks = new ArrayList<>();
        List<Relationship> relationships = new ArrayList<>();
        List<StateName> states = new ArrayList<>();
        List<City> cities = new ArrayList<>();
        List<RejectReason> rejectReasons = new ArrayList<>();
        List<Onboarding> onboardings = new ArrayList<>();
    }

    private final Seed seed;
    private String minAppVersion;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<Attendance> attendance = new ArrayList<>();
    private final List<ChecklistSubmission> submissions = new ArrayList<>();
    private final List<Audit> audits = new ArrayList<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private State(Seed seed) {
        this.seed = seed;
        this.minAppVersion = seed.minAppVersion;
        for (Ticket ticket : seed.tickets) {
            if (ticket.ticketNumber == null) {
                ticket.ticketNumber = ticketNumber(ticket.id);
            }
        }
    }

    static String ticketNumber(int ticketId) {
        return String.format("TKT%05d", ticketId);
    }

    public static State load(Path dataFile) {
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            return new State(gson.fromJson(reader, Seed.class));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read stub data file " + dataFile.toAbsolutePath(), e);
        }
    }

    // ---- Settings a test may change ----

    public synchronized String minAppVersion() {
        return minAppVersion;
    }

    /** Calls sending a lower app_version header are answered 403. */
    public synchronized void setMinAppVersion(String version) {
        minAppVersion = version;
    }

    public synchronized void setSiteEnabled(int siteId, boolean enabled) {
        site(siteId).orElseThrow(() -> new IllegalArgumentException("No site " + siteId)).enabled = enabled;
    }

    public synchronized void setUserEnabled(int userId, boolean enabled) {
        user(userId).orElseThrow(() -> new IllegalArgumentException("No user " + userId)).enabled = enabled;
    }

    /** Sets an onboarding's review result, as the back office would (0 pending, 1 accepted, 2 rejected). */
    public synchronized void setOnboardingStatus(int onboardingId, int status, int rejectReasonId) {
        Onboarding onboarding = onboardings().stream().filter(o -> o.id == onboardingId).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No onboarding " + onboardingId));
        onboarding.status = status;
        onboarding.rejectReasonId = rejectReasonId;
    }

    public String passwordResetLimit() {
        return seed.passwordResetLimit;
    }

    public int syncBatchSize() {
        return seed.syncBatchSize;
    }

    // ---- Tokens ----

    public synchronized String issueToken(int userId) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), userId);
        return token.toString();
    }

    /** The user a token belongs to, if the token is still known. */
    public synchronized Optional<User> userOfToken(String token) {
        Integer userId = tokens.get(token);
        return userId == null ? Optional.empty() : user(userId);
    }

    /** Makes a token unknown, so the next call with it is answered 401. */
    public synchronized void expireToken(String token) {
        tokens.remove(token);
    }

    public synchronized void expireAllTokens() {
        tokens.clear();
    }

    // ---- Look-ups (live lists; tests read them, calls change them) ----

    public List<User> users() {
        return seed.users;
    }

    public Optional<User> user(int id) {
        return seed.users.stream().filter(u -> u.id == id).findFirst();
    }

    public Optional<User> userByEmail(String email) {
        return seed.users.stream().filter(u -> u.email.equalsIgnoreCase(email.trim())).findFirst();
    }

    public List<Site> sites() {
        return seed.sites;
    }

    public Optional<Site> site(int id) {
        return seed.sites.stream().filter(s -> s.id == id).findFirst();
    }

    public Optional<Site> siteByCode(String code) {
        return seed.sites.stream().filter(s -> s.siteCode.equalsIgnoreCase(code.trim())).findFirst();
    }

    public List<Designation> designations() {
        return seed.designations;
    }

    public Optional<Designation> designation(int id) {
        return seed.designations.stream().filter(d -> d.id == id).findFirst();
    }

    public List<SiteDesignation> siteDesignations() {
        return seed.siteDesignations;
    }

    public List<Employee> employees() {
        return seed.employees;
    }

    public Optional<Employee> employee(int id) {
        return seed.employees.stream().filter(e -> e.id == id).findFirst();
    }

    public List<EmployeeSite> employeeSites() {
        return seed.employeeSites;
    }

    public Optional<EmployeeSite> employeeSite(int id) {
        return seed.employeeSites.stream().filter(es -> es.id == id).findFirst();
    }

    public List<Checklist> checklists() {
        return seed.checklists;
    }

    public Optional<Checklist> checklist(int id) {
        return seed.checklists.stream().filter(c -> c.id == id).findFirst();
    }

    public List<Assignment> assignments() {
        return seed.checklistAssignments;
    }

    public Optional<Assignment> assignment(int id) {
        return seed.checklistAssignments.stream().filter(a -> a.id == id).findFirst();
    }

    public List<Ticket> tickets() {
        return seed.tickets;
    }

    public Optional<Ticket> ticket(int id) {
        return seed.tickets.stream().filter(t -> t.id == id).findFirst();
    }

    public List<Bank> banks() {
        return seed.banks;
    }

    public List<Relationship> relationships() {
        return seed.relationships;
    }

    public List<StateName> states() {
        return seed.states;
    }

    public List<City> cities() {
        return seed.cities;
    }

    public List<RejectReason> rejectReasons() {
        return seed.rejectReasons;
    }

    public List<Onboarding> onboardings() {
        return seed.onboardings;
    }

    public List<Attendance> attendance() {
        return attendance;
    }

    public Optional<Attendance> attendance(int employeeSiteId, LocalDate date) {
        return attendance.stream()
                .filter(a -> a.employeeSiteId == employeeSiteId && a.date.equals(date))
                .findFirst();
    }

    public List<ChecklistSubmission> checklistSubmissions() {
        return submissions;
    }

    public List<Audit> audits() {
        return audits;
    }

    public Optional<Audit> audit(int id) {
        return audits.stream().filter(a -> a.id == id).findFirst();
    }

    public Map<String, StoredFile> files() {
        return files;
    }

    // ---- New ids: one above the highest in use ----

    int nextEmployeeSiteId() {
        return seed.employeeSites.stream().mapToInt(es -> es.id).max().orElse(0) + 1;
    }

    int nextTicketId() {
        return seed.tickets.stream().mapToInt(t -> t.id).max().orElse(0) + 1;
    }

    int nextCommentId() {
        return seed.tickets.stream().flatMap(t -> t.comments.stream()).mapToInt(c -> c.id).max().orElse(0) + 1;
    }

    int nextOnboardingId() {
        return seed.onboardings.stream().mapToInt(o -> o.id).max().orElse(0) + 1;
    }

    int nextSubmissionId() {
        return submissions.size() + 1;
    }

    int nextAuditId() {
        return audits.size() + 1;
    }

    int nextFileNumber() {
        return files.size() + 1;
    }
}
