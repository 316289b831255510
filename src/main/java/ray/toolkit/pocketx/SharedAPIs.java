/*
 * Holds shared service objects in a static map keyed by an optional name plus a class. Register,
 * get and unregister build the same key. clear shuts down entries that are Quitable, then empties
 * the map.
 */
package ray.toolkit.pocketx;

import java.util.HashMap;

import ray.toolkit.pocketx.library.Quitable;

public class SharedAPIs {

	private static final HashMap<String, Object> sAPIs = new HashMap<>();

	public static void clear() {
		for (String key : sAPIs.keySet()) {
			Object api = sAPIs.get(key);
			if (api instanceof Quitable) {
				// A failing quit is ignored so the remaining entries still quit and the map is
				// still cleared.
				try {
					((Quitable) api).quit();
				} catch (Exception ignore) {
				}
			}
		}
		sAPIs.clear();
	}
	
	public static <T> T getAPI(Class<T> clazz) {
		return getAPI("", clazz);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getAPI(String name, Class<T> clazz) {
		// Unchecked cast: the stored object is never tested against clazz.
		return (T) sAPIs.get(getKey(name, clazz));
	}
	
	private static String getKey(String name, Class<?> clazz) {
		// Name "" with java.util.List gives "_java.util.List"; name "main" gives
		// "main_java.util.List".
		return name + "_" + clazz.getCanonicalName();
	}
	
	public static void registerAPI(Class<?> clazz, Object api) {
		registerAPI("", clazz, api);
	}
	
	public static void registerAPI(String name, Class<?> clazz, Object api) {
		sAPIs.put(getKey(name, clazz), api);
	}
	
	public static void unregisterAPI(Class<?> clazz) {
		unregisterAPI("", clazz);
	}
	
	public static void unregisterAPI(String name, Class<?> clazz) {
		sAPIs.remove(getKey(name, clazz));
	}
	
}
