package ray.toolkit.pocketx.tool.json;

/**
 * Unchecked error raised when an object cannot be turned into JSON text.
 */
public class JsonEncodeException extends JsonException {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 6856163011115346793L;

    /**
     * Instantiates a new json encode exception.
     */
    public JsonEncodeException() {
    }

    /**
     * Throw error.
     *
     * @param e the e
     * @throws JsonEncodeException the json encode exception
     */
    public static void throwError(Exception e) throws JsonEncodeException {
        // Always throws, so a statement after a call to this is never reached. The message gets a
        // "Json encode failed:" prefix and the cause is kept.
        throw new JsonEncodeException("Json encode failed:" + e.getMessage(), e);
    }

    /**
     * Instantiates a new json encode exception.
     *
     * @param message the message
     * @param cause   the cause
     */
    public JsonEncodeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Instantiates a new json encode exception.
     *
     * @param message the message
     */
    public JsonEncodeException(String message) {
        super(message);
    }
}
