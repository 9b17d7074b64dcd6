package bps.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Platform stand-in: date formatting.
 */
public class DateUtils {

	public static String formatDate(Date date, boolean withTime) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").format(date);
	}

}
