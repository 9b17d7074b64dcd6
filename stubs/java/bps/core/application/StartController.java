package bps.core.application;

import bps.core.module.Module;
import bps.core.util.BPException;
import bps.core.util.MenuItem;
import bps.core.util.MessageUtils;
import bps.module.admin.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.HtmlUtils;

/**
 * Platform stand-in: the start page with the signed-in user's menu from every module, and the page
 * that shows a BPException's message.
 */
@Controller
@ControllerAdvice
public class StartController {

	@Autowired
	private List<Module> modules;

	@GetMapping(value = "/", produces = MediaType.TEXT_HTML_VALUE)
	@ResponseBody
	public String start(User user, HttpServletRequest request) {
		List<MenuItem> items = new ArrayList<>();
		for (Module module : modules) {
			items.addAll(module.getMenu(user));
		}
		return page("Signed in as " + HtmlUtils.htmlEscape(user.getLogin()) + " (<a href=\"" + request.getContextPath()
				+ "/logout\">sign out</a>)" + menu(items, null, request.getContextPath()));
	}

	@ExceptionHandler(BPException.class)
	public ResponseEntity<String> error(BPException e) {
		return ResponseEntity.status(HttpStatus.NOT_FOUND).contentType(MediaType.TEXT_HTML)
				.body(page(HtmlUtils.htmlEscape(e.getMessage()) + " <a href=\"javascript:history.back()\">back</a>"));
	}

	private String menu(List<MenuItem> items, String parent, String contextPath) {
		StringBuilder html = new StringBuilder();
		for (MenuItem item : items) {
			if (Objects.equals(item.getParent(), parent)) {
				String label = HtmlUtils.htmlEscape(MessageUtils.getMessage(item.getLabel()));
				html.append("<li>").append(item.getUrl() == null ? label
						: "<a href=\"" + contextPath + "/" + item.getUrl() + "\">" + label + "</a>")
						.append(menu(items, item.getId(), contextPath)).append("</li>");
			}
		}
		return html.length() == 0 ? "" : "<ul>" + html + "</ul>";
	}

	private String page(String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>BPS</title></head><body>" + body + "</body></html>";
	}

}
