/*
 * Callbacks for a load: its start, float progress, success, or failure with a message.
 */
package ray.toolkit.pocketx.library;

public interface Progressable {

  int INDETERMINED_PROGRESS = -1;

  void onPreLoad ();

  void onProgress (float progress);

  void onSuccess ();

  void onFail (String message);
}
