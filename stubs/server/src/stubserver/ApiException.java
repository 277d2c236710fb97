/*
 * Stand-in of the app's backend for tests and local runs: an error answer. The server turns it
 * into a non-2xx status with the body {"status_code": N, "message": "..."}, the shape the app's
 * GeneralErrorHandler and ErrorUtils read.
 */
package stubserver;

final class ApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    static final int BAD_REQUEST = 400;
    static final int UNAUTHORIZED = 401;
    static final int UPGRADE_REQUIRED = 403;
    static final int NOT_FOUND = 404;
    static final int UNPROCESSABLE = 422;

    final int status;

    ApiException(int status, String message) {
        super(message);
        this.status = status;
    }

    static ApiException notFound(String what) {
        return new ApiException(NOT_FOUND, what + " not found.");
    }

    static ApiException invalid(String message) {
        return new ApiException(UNPROCESSABLE, message);
    }
}
