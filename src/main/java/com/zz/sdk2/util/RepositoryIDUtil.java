package com.zz.sdk2.util;

import java.util.HashMap;

/**
 * Keeps objects that cannot travel in an Intent under an id that can.
 */
public class RepositoryIDUtil {
	private static final HashMap<Long, Object> sRepository = new HashMap<Long, Object>();
	private static long sLastId = 0;

	public static synchronized long entry(Object obj) {
		// Ids start at 1 and are never reused within a process. An entry stays until out takes it.
		sRepository.put(++sLastId, obj);
		return sLastId;
	}

	/**
	 * Takes the object out of the repository; null when the id is unknown or holds another type.
	 */
	public static synchronized <T> T out(long id, Class<T> type) {
		// The entry is removed even when the type does not match, so asking with the wrong type
		// loses the object.
		Object obj = sRepository.remove(id);
		return type.isInstance(obj) ? type.cast(obj) : null;
	}
}
