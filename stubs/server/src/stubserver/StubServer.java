/*
 * Stand-in of the app's backend for tests and local runs. It answers the calls of the app's
 * ApiService under /public/index.php/api/ from an in-memory state seeded from
 * stubs/server/data.json (or the file named by the system property stubserver.data).
 *
 * In-process: StubServer server = StubServer.start(0); ... server.state() ...; server.stop();
 * Alone: java -cp <gson jar>:<classes> stubserver.StubServer [port]   (default port 8080)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** Every path the app calls lies under this prefix (ApiManager.SERVER and the QR URLs). */
    public static final String API_PREFIX = "/public/index.php/api/";
    /** Uploaded files and generated reports are served back under API_PREFIX + FILES. */
    static final String FILES = "files/";
    /** Captured checklist photos are also served here, after any number of leading slashes. */
    static final String CAPTURE_IMAGES = "/storage/checklist/capture_images/";

    /** Answers one call; returns the body object to write as JSON with status 200. */
    interface Handler {
        Object handle(Request request);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean needsToken;
        final Handler handler;

        Route(String method, String pattern, boolean needsToken, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.needsToken = needsToken;
            this.handler = handler;
        }

        boolean matches(String[] path, Request request) {
            if (path.length != segments.length) {
                return false;
            }
            for (int i = 0; i < path.length; i++) {
                boolean variable = segments[i].startsWith("{");
                if (!variable && !segments[i].equals(path[i])) {
                    return false;
                }
            }
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) {
                    request.pathParams.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                }
            }
            return true;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final State state;
    private final List<Route> routes = new ArrayList<>();
    private final boolean log;

    private StubServer(HttpServer http, ExecutorService executor, State state, boolean log) {
        this.http = http;
        this.executor = executor;
        this.state = state;
        this.log = log;
        registerRoutes();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with the default data file. */
    public static StubServer start(int port) {
        return start(port, dataFile());
    }

    public static StubServer start(int port, Path dataFile) {
        State state = State.load(dataFile);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stubserver");
                thread.setDaemon(true);
                return thread;
            });
            StubServer server = new StubServer(http, executor, state, Boolean.getBoolean("stubserver.log"));
            http.createContext("/", server::serve);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot start the stub server on port " + port, e);
        }
    }

    /** stubs/server/data.json relative to the working directory, unless stubserver.data names one. */
    public static Path dataFile() {
        return Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json"));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's setting should use: http://127.0.0.1:PORT/public/index.php/api/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + API_PREFIX;
    }

    /** The live state, for tests to read what calls stored and to change settings. */
    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.setProperty("stubserver.log", "true");
        StubServer server = start(port);
        System.out.println("Stub server on " + server.baseUrl() + " (data " + dataFile().toAbsolutePath() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        new CountDownLatch(1).await();
    }

    private void registerRoutes() {
        Accounts accounts = new Accounts(state);
        Attendance attendance = new Attendance(state);
        Onboarding onboarding = new Onboarding(state);
        Checklists checklists = new Checklists(state);
        Tickets tickets = new Tickets(state);

        open("POST", "auth/login", accounts::login);
        post("users/password/change", accounts::changePassword);
        get("site/location/{siteId}", accounts::selectSite);
        get("site/{userId}", accounts::userSites);
        get("sync/offline/items", accounts::syncItems);
        get("users/all", accounts::assignableUsers);
        post("checklist/empAuditOrNot", accounts::auditorOrNot);
        get("usergroup/getSitesBasedOnUserIdForAudit", accounts::auditSites);
        get("sublocation/getAllSite", accounts::allSites);

        post("employees/site", attendance::siteEmployees);
        get("employees/random/{siteId}", attendance::otherEmployees);
        post("employees/attendance", attendance::employeeAttendance);
        post("attendance/site/counters", attendance::counters);
        post("attendance/add", attendance::add);
        post("attendance/add/offline", attendance::addOffline);
        get("site/details/{siteId}/costStructure", attendance::siteDesignations);
        post("employees/details/sitedetail/update", attendance::assignToSite);

        get("relationship/all", onboarding::relationships);
        get("bank/all", onboarding::banks);
        get("locations/all", onboarding::locations);
        get("onboarding/designation_offline", onboarding::designations);
        post("onboarding/employee", onboarding::save);
        get("onboarding/employees_status", onboarding::list);
        get("onboarding/empDetails/{id}", onboarding::details);
        post("assets/upload", onboarding::uploadAsset);
        post("capture_image/upload", onboarding::uploadCaptureImage);

        get("checklist/getAssignedChecklist/{id}", checklists::qrChecklist);
        get("checklist/getAllChecklistAssignForLoginUser", checklists::offlineChecklists);
        get("checklist/getAllChecklistAssign", checklists::siteChecklists);
        get("checklist/getChecklistAssign/{id}", checklists::auditChecklist);
        post("checklist/questionAndAnswers", checklists::submitQr);
        post("checklist/savequestionAndAnswersForAudit", checklists::submitAudit);
        post("checklist/viewAuditReportCalculation", checklists::latestAuditScore);
        get("report/getAuditReport/download/{id}", checklists::reportPath);
        get("checklist/getAllQrChecklistUserAssignForLoginUser", checklists::qrAssignments);
        get("checklist/getQRTimeSchedule", checklists::qrSlots);

        get("checklist/getAllTickets", tickets::list);
        get("checklist/getAllTicketsOffline", tickets::offline);
        get("checklist/getTicket", tickets::details);
        post("checklist/updateTicket", tickets::comment);
        post("checklist/createTickets", tickets::create);
    }

    private void get(String pattern, Handler handler) {
        routes.add(new Route("GET", pattern, true, handler));
    }

    private void post(String pattern, Handler handler) {
        routes.add(new Route("POST", pattern, true, handler));
    }

    private void open(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final String authorization;

        Reply(int status, String contentType, byte[] body, String authorization) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.authorization = authorization;
        }

        static Reply json(int status, Object body, String authorization) {
            return new Reply(status, "application/json; charset=utf-8",
                    GSON.toJson(body).getBytes(StandardCharsets.UTF_8), authorization);
        }

        static Reply error(ApiException e) {
            return json(e.status, Json.obj("status_code", e.status, "message", e.getMessage()), null);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            synchronized (state) {
                reply = dispatch(exchange, body);
            }
        } catch (ApiException e) {
            reply = Reply.error(e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(new ApiException(500, "Server error: " + e));
        }
        if (log) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        }
        if (reply.authorization != null) {
            exchange.getResponseHeaders().set("Authorization", reply.authorization);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange exchange, byte[] body) {
        String rawPath = exchange.getRequestURI().getRawPath();
        // As sent: after a doubled leading slash getRawPath takes "storage" for a host name.
        String photoPath = exchange.getRequestURI().toString().split("\\?")[0].replaceFirst("^/+", "/");
        if (exchange.getRequestMethod().equalsIgnoreCase("GET") && photoPath.startsWith(CAPTURE_IMAGES)) {
            State.StoredFile file = state.files().get(URLDecoder.decode(photoPath.substring(CAPTURE_IMAGES.length()), StandardCharsets.UTF_8));
            if (file == null) {
                throw ApiException.notFound("File");
            }
            return new Reply(200, file.contentType, file.bytes, null);
        }
        if (!rawPath.startsWith(API_PREFIX)) {
            throw ApiException.notFound("Path " + rawPath);
        }
        String path = URLDecoder.decode(rawPath.substring(API_PREFIX.length()), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        Request request = new Request(method, path, exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders(), body);

        // Files are fetched by image loaders and the download manager, which send no app headers.
        if (method.equals("GET") && path.startsWith(FILES)) {
            State.StoredFile file = state.files().get(path.substring(FILES.length()));
            if (file == null) {
                throw ApiException.notFound("File");
            }
            return new Reply(200, file.contentType, file.bytes, null);
        }

        if (Versions.compare(request.header("app_version"), state.minAppVersion()) < 0) {
            throw new ApiException(ApiException.UPGRADE_REQUIRED,
                    "A newer version of the app is required. Please update.");
        }

        String[] segments = path.split("/");
        Route route = routes.stream()
                .filter(r -> r.method.equals(method) && r.matches(segments, request))
                .findFirst()
                .orElseThrow(() -> ApiException.notFound(method + " " + path));

        if (route.needsToken) {
            authenticate(request);
        }
        Object answer = route.handler.handle(request);
        return Reply.json(200, answer, route.needsToken ? "bearer " + request.token : null);
    }

    private void authenticate(Request request) {
        String header = request.header("Authorization");
        String token = header == null ? "" : header.trim();
        if (token.toLowerCase(Locale.ROOT).startsWith("bearer ")) {
            token = token.substring("bearer ".length()).trim();
        }
        State.User user = state.userOfToken(token).orElseThrow(() ->
                new ApiException(ApiException.UNAUTHORIZED, "Unauthenticated. The token is invalid or has expired."));
        if (!user.enabled) {
            throw new ApiException(ApiException.BAD_REQUEST, "User has been disabled.");
        }
        request.user = user;
        request.token = token;
    }

    /** Dotted version numbers compared part by part ("1.10" is above "1.9"); a missing one is lowest. */
    static final class Versions {
        private Versions() {
        }

        static int compare(String a, String b) {
            String[] left = a == null ? new String[0] : a.trim().split("\\D+");
            String[] right = b == null ? new String[0] : b.trim().split("\\D+");
            for (int i = 0; i < Math.max(left.length, right.length); i++) {
                long l = i < left.length && !left[i].isEmpty() ? Long.parseLong(left[i]) : 0;
                long r = i < right.length && !right[i].isEmpty() ? Long.parseLong(right[i]) : 0;
                if (l != r) {
                    return Long.compare(l, r);
                }
            }
            return a == null || a.isBlank() ? (b == null || b.isBlank() ? 0 : -1) : 0;
        }
    }
}
