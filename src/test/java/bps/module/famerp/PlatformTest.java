/*
 * Checks that the assembled application starts the module: both timer beans are registered with
 * the platform, and the start page builds each login's menu from its rights.
 */
package bps.module.famerp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import bps.core.component.BPS;
import bps.module.famerp.component.PDFGenerator;
import bps.module.famerp.component.ScanRemoveTimer;

import org.junit.jupiter.api.Test;

class PlatformTest extends PlatformTestSupport {

	@Test
	void contextStartsTheModuleWithItsTwoTimerListeners() {
		BPS bps = context.getBean(BPS.class);
		// Compares against the bean instances held in the context, so the registered listeners
		// must be those same objects.
		assertTrue(bps.getTimerListeners().contains(context.getBean(PDFGenerator.class)));
		assertTrue(bps.getTimerListeners().contains(context.getBean(ScanRemoveTimer.class)));
	}

	@Test
	void startPageShowsEachUserTheMenuOfItsRights() throws Exception {
		String admin = mvc.perform(get("/").with(as("admin"))).andReturn().getResponse().getContentAsString();
		assertTrue(admin.contains("<a href=\"/famerp/category/list\">Categories</a>"));
		assertTrue(admin.contains("<li>Document archive<ul><li><a href=\"/famerp/document/list\">Documents</a></li>"
				+ "<li><a href=\"/famerp/archive/list\">Archive</a></li></ul></li>"));
		String user = mvc.perform(get("/").with(as("user"))).andReturn().getResponse().getContentAsString();
		// The plain user's menu holds only the archive link under Document archive and has no link
		// to the document list at all.
		assertTrue(user.contains("<ul><li>Document archive<ul><li><a href=\"/famerp/archive/list\">Archive</a></li></ul></li></ul>"));
		assertFalse(user.contains("/famerp/document/list"));
	}

}
