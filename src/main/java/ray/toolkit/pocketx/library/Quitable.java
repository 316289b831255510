/*
 * Contract for objects that can be asked to quit, with a checked exception that quit() may throw;
 * the exception only forwards its constructors to Exception.
 */
package ray.toolkit.pocketx.library;

public interface Quitable {
  void quit () throws QuitException;

  public class QuitException extends Exception {
    private static final long serialVersionUID = 6267369490880924487L;

    public QuitException () {
    }

    public QuitException (String detailMessage, Throwable throwable) {
      super (detailMessage, throwable);
    }

    public QuitException (String detailMessage) {
      super (detailMessage);
    }

    public QuitException (Throwable throwable) {
      super (throwable);
    }
  }
}
