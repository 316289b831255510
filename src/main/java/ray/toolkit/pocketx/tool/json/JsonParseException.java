package ray.toolkit.pocketx.tool.json;

/**
 * Unchecked error raised when JSON text cannot be turned into the requested type.
 */
public class JsonParseException extends JsonException {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = -2744624986354988164L;

    /**
     * Instantiates a new json parse exception.
     */
    public JsonParseException() {
    }

    /**
     * 抛出异常并给出异常信息.
     *
     * @param e the e
     * @throws JsonParseException the json parse exception
     */
    public static void throwError(Exception e) throws JsonParseException {
        // Always throws. Unlike the encode variant, it reuses the cause's message with no prefix,
        // and the cause is kept.
        throw new JsonParseException(e.getMessage(), e);
    }

    /**
     * Instantiates a new json parse exception.
     *
     * @param message the message
     * @param cause   the cause
     */
    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Instantiates a new json parse exception.
     *
     * @param message the message
     */
    public JsonParseException(String message) {
        super(message);
    }
}
