/*
 * Callback contract for an operation that reports loading, success, or failure with a message
 * string.
 */
package ray.toolkit.pocketx.library;

public interface Loadable {
	public void success();
	public void loading();
	public void fail(String e);
}
