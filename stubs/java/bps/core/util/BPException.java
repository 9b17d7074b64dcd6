package bps.core.util;

import org.springframework.validation.BindingResult;

/**
 * Platform stand-in: a business error with a code and the key of its message.
 */
public class BPException extends Exception {

	private final String code;
	private final String messageKey;

	public BPException(String code, String messageKey) {
		super(code);
		this.code = code;
		this.messageKey = messageKey;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return MessageUtils.getMessage(messageKey);
	}

	public void describeException(BindingResult errors) {
		errors.reject(messageKey, getMessage());
	}

}
