package bps.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;

/**
 * Platform stand-in: the JSON answer of a form post.
 */
public class JSONUtils {

	/**
	 * Says whether the binding had errors and lists them by field ("global" for the others).
	 */
	public static Map<String, Object> jsonResponse(BindingResult result) {
		Map<String, String> errors = new LinkedHashMap<>();
		for (ObjectError error : result.getAllErrors()) {
			String field = error instanceof FieldError ? ((FieldError) error).getField() : "global";
			errors.put(field, error.getDefaultMessage());
		}
		Map<String, Object> response = new LinkedHashMap<>();
		response.put("success", errors.isEmpty());
		response.put("errors", errors);
		return response;
	}

}
