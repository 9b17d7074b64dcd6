/*
 * Serves the settings page and stores its form. The class-level role check limits both handlers to
 * users with FAM_ERP_ADMIN. A plain request on the mapped path renders the stored settings. A
 * request that carries a save parameter goes to the second handler, whose params condition makes
 * it the more specific match. That handler binds the submitted fields into a Settings object and
 * saves it through the settings service.
 */
package bps.module.famerp.controller;

import bps.core.util.BPException;
import bps.core.util.JSONUtils;
import bps.module.famerp.model.Settings;
import bps.module.famerp.service.SettingsService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/famerp/settings")
@PreAuthorize("hasRole('FAM_ERP_ADMIN')")
public class SettingsController {

	@Autowired
	private SettingsService settingsService;
	
	@RequestMapping("")
	public String settings(Model model) throws BPException {
		model.addAttribute("form", settingsService.getSettings());
		return "famerp/settings";
	}
	
	@RequestMapping(value="", params="save")
	public ResponseEntity<Map<String,Object>> save(@ModelAttribute Settings form) throws BPException {
		settingsService.saveSettings(form);
		// The binding result is created empty with no errors recorded, since the form is not
		// validated here.
		return ResponseEntity.ok(JSONUtils.jsonResponse(new BeanPropertyBindingResult("", "")));
	}
	
}
