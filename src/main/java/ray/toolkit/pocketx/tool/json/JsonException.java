package ray.toolkit.pocketx.tool.json;

/**
 * Base of the JSON errors. It is unchecked, so the throws clauses on the subclasses are only
 * documentation and callers need not catch it.
 */
public class JsonException extends RuntimeException {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = -456767287752252567L;

    /**
     * Instantiates a new json exception.
     */
    public JsonException() {
    }

    /**
     * Instantiates a new json exception.
     *
     * @param message the message
     */
    public JsonException(String message) {
        super(message);
    }

    /**
     * Instantiates a new json exception.
     *
     * @param message the message
     * @param cause   the cause
     */
    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
