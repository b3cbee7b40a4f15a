/*
 * Keeps one process-wide string map behind class-level locks; create must run first, because until
 * then every accessor treats the map as absent: get returns an empty string, put returns -1, size
 * returns 0, and copyInto and clear do nothing.
 */
package app.report;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ParamCache {
	public static Map<String, String> params;
	public static int maxSize = 14;

	public static synchronized void clear() {
		if (params == null) {
			return;
		}
		params.clear();
	}

	public static synchronized String get(String key) {
		if (params == null) {
			return "";
		}

		try {
			// A missing key yields null, so toString throws and the catch below turns it into an
			// empty string.
			return params.get(key).toString();

		} catch (Exception ex) {

		}
		return "";
	}

	public static synchronized void copyInto(Map<String, String> map) {
		if (params == null) {
			return;
		}

		Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			map.put(entry.getKey(), entry.getValue());
		}
	}

	public static synchronized void create() {
		params = new HashMap<String, String>();
	}

	public static synchronized int put(String key, String value) {
		if (params == null) {
			return -1;
		}

		params.put(key, value);
		return 0;
	}

	public static synchronized int size() {
		if (params == null) {
			return 0;
		}

		return params.size();
	}

	public static boolean waitForSize(int times) {
		try {
			// With times 3 the map is checked up to three times, with a one-second sleep after
			// each check that finds it below maxSize, and then checked once more for the result.
			while ((--times >= 0) && (ParamCache.size() < maxSize)) {
				Thread.sleep(1000);
			}

			return (ParamCache.size() >= maxSize);
		} catch (Exception ex) {
			// Restores the interrupt flag so callers can still see it; the method then returns
			// false.
			if (ex instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}

		}
		return false;
	}
}
