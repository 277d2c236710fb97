/*
 * Stand-in of the app's backend for tests and local runs: sign-in, passwords, the user's sites
 * and the user lists (LoginPresenter, SiteHomePresenter, DownloadPresenter, CreateTicketPresenter,
 * AuditSitePresenter, SyncData).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Accounts extends Endpoints {

    /** The text the app matches to tell "no sites" from a site list (SiteHomePresenter, AuditSitePresenter). */
    static final String NO_SITES = "Location has not Assigned to User Groups";

    Accounts(State state) {
        super(state);
    }

    /** auth/login: form email and password, header device_id. */
    Object login(Request r) {
        String email = r.str("email");
        String password = r.str("password");
        State.User user = state.userByEmail(email)
                .filter(u -> u.password.equals(password))
                .orElseThrow(() -> ApiException.invalid("These credentials do not match our records."));
        if (!user.enabled) {
            throw new ApiException(ApiException.BAD_REQUEST, "User has been disabled.");
        }
        user.deviceId = r.header("device_id");
        String token = state.issueToken(user.id);
        return Json.obj(
                "message_code", "success",
                "message", "Login successful.",
                "status_code", 200,
                "data", loginData(user, token));
    }

    /** The app's UserLoginData; the app forces a password change when password_updated exceeds the limit. */
    private Map<String, Object> loginData(State.User user, String token) {
        return Json.obj(
                "token", token,
                "user_id", String.valueOf(user.id),
                "user_name", user.name,
                "sites", Json.list(sitesOf(user), Endpoints::loginSite),
                "roles", user.roles,
                "permissions", user.permissions,
                "password_reset_limit", state.passwordResetLimit(),
                "password_updated", user.passwordUpdated);
    }

    /** users/password/change: JSON {"id": "<user id>", "old": "...", "new": "..."}. */
    Object changePassword(Request r) {
        JsonObject body = r.jsonObject();
        String id = text(body, "id");
        String oldPassword = text(body, "old");
        String newPassword = text(body, "new");
        if (!String.valueOf(r.user.id).equals(id)) {
            throw ApiException.invalid("The id does not match the signed-in user.");
        }
        if (!r.user.password.equals(oldPassword)) {
            throw ApiException.invalid("The old password is incorrect.");
        }
        if (newPassword.isEmpty()) {
            throw ApiException.invalid("The new password is required.");
        }
        if (newPassword.equals(oldPassword)) {
            throw ApiException.invalid("The new password must differ from the old one.");
        }
        r.user.password = newPassword;
        r.user.passwordUpdated = 0;
        r.user.passwordChanges++;
        r.user.updatedAt = now();
        return Json.obj(
                "message_code", "success",
                "message", "Password changed successfully.",
                "status_code", 200,
                "data", null);
    }

    /** site/location/{siteId}: the chosen site as a LoginSite; remembers the choice. */
    Object selectSite(Request r) {
        State.Site site = site(r.integer("siteId"));
        if (!r.user.siteIds.contains(site.id)) {
            throw ApiException.invalid("This site is not assigned to the user.");
        }
        r.user.selectedSiteId = site.id;
        return Json.ok("data", loginSite(site));
    }

    /** site/{userId}: the same data as login (the app reads data.sites), with the caller's token. */
    Object userSites(Request r) {
        State.User user = state.user(r.integer("userId")).orElseThrow(() -> ApiException.notFound("User"));
        return Json.obj(
                "message_code", "success",
                "message", "success",
                "status_code", 200,
                "data", loginData(user, r.token));
    }

    /** sync/offline/items: how many attendance rows SyncData sends per batch. */
    Object syncItems(Request r) {
        return Json.obj("message", "success", "status_code", 200, "data", state.syncBatchSize());
    }

    /**
     * users/all: users of the site named by site_code (all users without it). With page it is one
     * page of `items` (AssignUsersTicekts), without it a flat list (AssignUsersList). The role
     * parameter is accepted but does not narrow the list.
     */
    Object assignableUsers(Request r) {
        List<State.User> users = state.users().stream().filter(u -> u.enabled).collect(Collectors.toList());
        if (r.has("site_code")) {
            State.Site site = siteByCode(r.str("site_code"));
            users = users.stream().filter(u -> u.siteIds.contains(site.id)).collect(Collectors.toList());
        }
        if (!r.has("page")) {
            return Json.ok("data", Json.list(users, Accounts::assignUser));
        }
        Map<String, Object> page = Json.page(users, r.integer("page"), r.optInt("items", 10),
                r.apiUrl("users/all"), Accounts::assignUser);
        // UserData declares per_page as a String.
        page.put("per_page", String.valueOf(page.get("per_page")));
        return Json.ok("data", page);
    }

    private static Object assignUser(State.User user) {
        return Json.obj(
                "created_at", Json.orEmpty(user.createdAt),
                "email", user.email,
                "employee_code", Json.orEmpty(user.employeeCode),
                "id", user.id,
                "name", user.name,
                "roles", user.roles,
                "sites", user.siteIds,
                "updated_at", Json.orEmpty(user.updatedAt != null ? user.updatedAt : user.createdAt));
    }

    /** checklist/empAuditOrNot: {"isAuditor": 0|1} for the caller. */
    Object auditorOrNot(Request r) {
        return Json.ok("isAuditor", r.user.auditor);
    }

    /** usergroup/getSitesBasedOnUserIdForAudit: the user's sites, or the app's "no sites" message object. */
    Object auditSites(Request r) {
        State.User user = state.user(r.optInt("user_id", r.user.id)).orElseThrow(() -> ApiException.notFound("User"));
        List<State.Site> sites = sitesOf(user);
        Object data = sites.isEmpty() ? Json.obj("message", NO_SITES) : Json.list(sites, Endpoints::siteByUser);
        return Json.ok("data", data);
    }

    /** sublocation/getAllSite: every enabled site (onboarding site choice). */
    Object allSites(Request r) {
        List<State.Site> sites = state.sites().stream().filter(s -> s.enabled).collect(Collectors.toList());
        Object data = sites.isEmpty() ? Json.obj("message", NO_SITES) : Json.list(sites, Endpoints::siteByUser);
        return Json.ok("data", data);
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
