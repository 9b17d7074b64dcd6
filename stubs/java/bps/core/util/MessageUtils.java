package bps.core.util;

import bps.core.application.ApplicationContextProvider;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Platform stand-in: resolves a message key in the current locale; an unknown key stays as it is.
 */
public class MessageUtils {

	public static String getMessage(String key) {
		return ApplicationContextProvider.getApplicationContext().getMessage(key, null, key, LocaleContextHolder.getLocale());
	}

}
