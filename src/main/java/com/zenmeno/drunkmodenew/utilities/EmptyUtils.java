/*
 * Treats null or any empty List as empty; every other object, including empty strings and maps,
 * counts as non-empty.
 */
package com.zenmeno.drunkmodenew.utilities;

import java.util.ArrayList;
import java.util.List;

public class EmptyUtils {
	
	public static boolean isEmpty(Object object) {
		if (object == null) {
			return true;
		} else {
			if (object instanceof ArrayList<?> && ((ArrayList<?>) object).isEmpty()) {
				return true;
			}

			if (object instanceof List<?> && ((List<?>) object).isEmpty()) {
				return true;
			}
			return false;
		}
	}
}
