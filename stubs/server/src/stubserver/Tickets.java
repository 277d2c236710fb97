/*
 * Stand-in of the app's backend for tests and local runs: tickets and their comments
 * (TicketListPresenter, TicketDetailsPresenter, CreateTicketPresenter, SiteHomePresenter,
 * DownloadPresenter, SyncData).
 */
package stubserver;

import java.time.LocalDate;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Tickets extends Endpoints {

    static final int TO_DO = 1;
    static final int IN_PROGRESS = 2;
    static final int NOT_VIEWED = 0;
    static final int VIEWED = 2;
    /** TicketCommentAdapter's layouts: the viewer's own comment, the reporter's, anyone else's. */
    private static final int OWN = 1;
    private static final int REPORTER = 2;
    private static final int OTHER = 3;
    private static final Pattern BASE64 = Pattern.compile("[A-Za-z0-9+/]+={0,2}");
    private static final Comparator<State.Ticket> NEWEST_FIRST =
            Comparator.comparing((State.Ticket t) -> t.createdAt).thenComparing(t -> t.id).reversed();

    Tickets(State state) {
        super(state);
    }

    /**
     * checklist/getAllTickets: a site's tickets, newest first, `items` (10) a page; from_date and
     * to_date bound the creation day; ticket_status and priority narrow further. The wrapper and
     * page keys are camelCase (TicketListBaseResponse, TicketList).
     */
    Object list(Request r) {
        State.Site site = siteByCode(r.str("site_code"));
        LocalDate from = r.has("from_date") ? date("from_date", r.str("from_date")) : LocalDate.MIN;
        LocalDate to = r.has("to_date") ? date("to_date", r.str("to_date")) : LocalDate.MAX;
        int status = r.optInt("ticket_status", 0);
        int priority = r.optInt("priority", 0);
        List<State.Ticket> rows = state.tickets().stream()
                .filter(t -> t.siteId == site.id)
                .filter(t -> !dayOf(t.createdAt).isBefore(from) && !dayOf(t.createdAt).isAfter(to))
                .filter(t -> status == 0 || t.status == status)
                .filter(t -> priority == 0 || t.priority == priority)
                .sorted(NEWEST_FIRST)
                .collect(Collectors.toList());
        Map<String, Object> page = Json.camelKeys(Json.page(rows, r.optInt("page", 1), r.optInt("items", 10),
                r.apiUrl("checklist/getAllTickets"), this::listItem));
        // TicketList declares perPage as a String.
        page.put("perPage", String.valueOf(page.get("perPage")));
        return Json.obj("statusCode", 200, "data", page, "messageCode", "success");
    }

    /** checklist/getAllTicketsOffline?site_code: every ticket of the site with its comments. */
    Object offline(Request r) {
        State.Site site = siteByCode(r.str("site_code"));
        List<Object> data = state.tickets().stream()
                .filter(t -> t.siteId == site.id)
                .sorted(NEWEST_FIRST)
                .map(t -> ticket(t, r.user))
                .collect(Collectors.toList());
        return Json.ok("data", data);
    }

    /** checklist/getTicket?id: one ticket; opening a to-do ticket marks it viewed and in progress, as the app does locally. */
    Object details(Request r) {
        State.Ticket ticket = find(r.integer("id"));
        if (ticket.viewStatus != VIEWED || ticket.status == TO_DO) {
            ticket.viewStatus = VIEWED;
            if (ticket.status == TO_DO) {
                ticket.status = IN_PROGRESS;
            }
            ticket.updatedAt = now();
        }
        return Json.ok("data", ticket(ticket, r.user));
    }

    /** checklist/updateTicket?id&ticket_status&comment&commented_by: adds the comment and sets the status. */
    Object comment(Request r) {
        State.Ticket ticket = find(r.integer("id"));
        int status = r.integer("ticket_status");
        if (status < 1 || status > 4) {
            throw ApiException.invalid("The ticket_status must be between 1 and 4.");
        }
        String text = r.str("comment").trim();
        if (text.isEmpty()) {
            throw ApiException.invalid("The comment field is required.");
        }
        State.User author = state.user(r.optInt("commented_by", r.user.id)).orElse(r.user);
        State.Comment comment = new State.Comment();
        comment.id = state.nextCommentId();
        comment.comment = text;
        comment.commentedBy = author.id;
        comment.createdAt = now();
        ticket.comments.add(comment);
        ticket.status = status;
        ticket.updatedAt = comment.createdAt;
        return Json.obj("status_code", 200, "data", ticket(ticket, r.user), "message_code", "Comment added successfully.");
    }

    /**
     * checklist/createTickets: fields in the query string, the picture as form field attachment
     * (Base64 text or a data uri, stored as a file; any other text is kept as the file path). Numbers the ticket.
     */
    Object create(Request r) {
        State.Site site = site(r.integer("site_id"));
        State.User assignee = state.user(r.integer("user_id")).orElseThrow(() -> ApiException.notFound("Assignee"));
        int priority = r.integer("priority");
        if (priority < 1 || priority > 3) {
            throw ApiException.invalid("The priority must be between 1 and 3.");
        }
        int subLocationId = r.optInt("sub_location_id", 0);
        if (subLocationId != 0 && site.subLocations.stream().noneMatch(s -> s.id == subLocationId)) {
            throw ApiException.invalid("The sub-location is not part of this site.");
        }
        State.Ticket ticket = new State.Ticket();
        ticket.id = state.nextTicketId();
        ticket.ticketNumber = State.ticketNumber(ticket.id);
        ticket.issue = r.str("issue");
        ticket.priority = priority;
        ticket.status = TO_DO;
        ticket.ticketType = r.optInt("ticket_type", 1);
        ticket.siteId = site.id;
        ticket.subLocationId = subLocationId;
        ticket.createdBy = r.optInt("created_by", r.user.id);
        ticket.userId = assignee.id;
        ticket.endDate = Json.orEmpty(r.opt("end_date"));
        ticket.filePath = attachment(r, ticket.id);
        ticket.createdAt = now();
        ticket.updatedAt = ticket.createdAt;
        ticket.viewStatus = NOT_VIEWED;
        state.tickets().add(ticket);
        return Json.obj("status_code", 200, "data", ticket(ticket, r.user), "message_code", "Ticket created successfully.");
    }

    private String attachment(Request r, int ticketId) {
        String attachment = r.opt("attachment");
        if (attachment == null || attachment.isBlank()) {
            return "";
        }
        String compact = attachment.replaceFirst("^data:[^,]*;base64,", "").replaceAll("\\s", "");
        if (!BASE64.matcher(compact).matches() || compact.length() % 4 != 0) {
            return attachment.trim();
        }
        byte[] bytes = Base64.getDecoder().decode(compact);
        State.StoredFile file = new State.StoredFile();
        file.name = String.format("%04d-ticket-%d.jpg", state.nextFileNumber(), ticketId);
        file.originalName = file.name;
        file.contentType = "image/jpeg";
        file.bytes = bytes;
        file.uploadedBy = r.user.id;
        state.files().put(file.name, file);
        // The app shows it from its image host + "/" + file_path.
        return StubServer.API_PREFIX.substring(1) + StubServer.FILES + file.name;
    }

    private State.Ticket find(int id) {
        State.Ticket ticket = state.ticket(id).orElseThrow(() -> ApiException.notFound("Ticket"));
        site(ticket.siteId);
        return ticket;
    }

    /** The app's TicketItem (list rows). */
    private Map<String, Object> listItem(State.Ticket t) {
        State.Site site = state.site(t.siteId).orElseThrow();
        return Json.obj(
                "site_name", site.siteName,
                "issue", t.issue,
                "site_id", site.id,
                "sub_location_id", t.subLocationId,
                "created_at", t.createdAt,
                "sub_location_name", subLocationName(site, t.subLocationId),
                "id", t.id,
                "ticket_number", t.ticketNumber,
                "status", t.status,
                "site_code", site.siteCode,
                "priority", t.priority);
    }

    /** The app's Ticket with comments newest first; user_identity is relative to the viewer. */
    private Map<String, Object> ticket(State.Ticket t, State.User viewer) {
        State.Site site = state.site(t.siteId).orElseThrow();
        List<Object> comments = t.comments.stream()
                .sorted(Comparator.comparing((State.Comment c) -> c.createdAt).thenComparing(c -> c.id).reversed())
                .map(c -> Json.obj(
                        "commented_by", state.user(c.commentedBy).map(u -> u.name).orElse(""),
                        "created_at", c.createdAt,
                        "comment", c.comment,
                        "user_identity", c.commentedBy == viewer.id ? OWN : c.commentedBy == t.createdBy ? REPORTER : OTHER,
                        "id", c.id))
                .collect(Collectors.toList());
        return Json.obj(
                "endDate", t.endDate,
                "ticket_type", t.ticketType,
                "file_path", Json.orEmpty(t.filePath),
                "group_code", null,
                "issue", t.issue,
                "ticket_number", t.ticketNumber,
                "sub_location_id", t.subLocationId,
                "created_at", t.createdAt,
                "site_code", site.siteCode,
                "site_name", site.siteName,
                "group_id", null,
                "site_id", site.id,
                "sub_location_name", subLocationName(site, t.subLocationId),
                "comment", comments,
                "id", t.id,
                "priority", t.priority,
                "status", t.status,
                "reporter_name", state.user(t.createdBy).map(u -> u.name).orElse(""),
                "assingee_name", state.user(t.userId).map(u -> u.name).orElse(""),
                "created_by", t.createdBy,
                "user_id", t.userId,
                "updated_at", t.updatedAt,
                "view_status", t.viewStatus);
    }
}
