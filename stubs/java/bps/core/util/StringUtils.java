package bps.core.util;

/**
 * Platform stand-in: string helpers.
 */
public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

}
