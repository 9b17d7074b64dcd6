/*
 * Runs the same round trip of add, search, rename and delete over the category, customer and
 * document-type pages, which differ only in path, field, table key, form name and not-found text.
 * Further tests cover the JSON list, the settings form and the refusal of admin pages to a plain
 * user. Within a round trip every list request shares one session, so the filter that a search
 * stores carries over to later lists.
 */
package bps.module.famerp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import bps.core.repository.Table;
import bps.module.famerp.model.Settings;
import bps.module.famerp.service.SettingsService;


import org.junit.jupiter.api.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.validation.BindingResult;

class MasterDataTest extends PlatformTestSupport {

	@Test
	void categories() throws Exception {
		addFindRenameDelete("category", "title", "category_table", "category", "The category was not found.");
	}

	@Test
	void customers() throws Exception {
		addFindRenameDelete("customer", "name", "customer_table", "customer", "The customer was not found.");
	}

	@Test
	void documentTypes() throws Exception {
		addFindRenameDelete("document_type", "title", "document_type_table", "documentType", "The document type was not found.");
	}

	/**
	 * base gives both the path and the view name famerp/base/base; form is the model name whose
	 * binding errors are read, and notFound is the message expected when a deleted id is saved.
	 */
	private void addFindRenameDelete(String base, String field, String tableName, String form, String notFound) throws Exception {
		// A nanoTime suffix keeps this run's entries apart from rows left by other tests.
		String unique = base + System.nanoTime();
		String path = "/famerp/" + base;
		MockHttpSession session = new MockHttpSession();
		mvc.perform(save(path).param("id", "").param(field, "Alpha " + unique)).andExpect(redirectedUrl(path + "/list"));
		mvc.perform(save(path).param("id", "").param(field, "Beta " + unique)).andExpect(redirectedUrl(path + "/list"));

		// Searching for ALPHA in upper case shows that the match ignores case, and it finds
		// exactly one of the two new rows.
		Table<?> found = list(post(path + "/list").param(field, "ALPHA " + unique), session, tableName);
		assertEquals(1, found.getTotal());
		// The row type differs from page to page, so the id is read by property name through a
		// bean wrapper.
		Object id = new BeanWrapperImpl(found.getRows().get(0)).getPropertyValue("id");
		// A GET with no parameters reuses the filter that the POST before it stored in the
		// session, so one row still comes back.
		assertEquals(1, list(get(path + "/list"), session, tableName).getTotal(), "the filter stays in the session");

		// Saving with an existing id renames that row instead of adding another.
		mvc.perform(save(path).param("id", id.toString()).param(field, "Gamma " + unique)).andExpect(redirectedUrl(path + "/list"));
		assertEquals("Gamma " + unique, new BeanWrapperImpl(list(post(path + "/list").param(field, "gamma " + unique), session, tableName)
				.getRows().get(0)).getPropertyValue(field));

		mvc.perform(get(path + "/delete/" + id).with(as("admin"))).andExpect(redirectedUrl(path + "/list"));
		assertEquals(0, list(get(path + "/list"), session, tableName).getTotal());
		// The reset parameter answers with a redirect to the list; after it an unfiltered list
		// shows at least the Beta row.
		mvc.perform(get(path + "/list").param("reset", "").session(session).with(as("admin"))).andExpect(redirectedUrl(path + "/list"));
		assertTrue(list(get(path + "/list"), session, tableName).getTotal() > 0, "reset clears the filter");

		// Saving the deleted id again returns the edit view with a global error on the form
		// instead of a redirect.
		BindingResult errors = (BindingResult) mvc.perform(save(path).param("id", id.toString()).param(field, "Delta"))
				.andExpect(view().name("famerp/" + base + "/" + base))
				.andReturn().getModelAndView().getModel().get(BindingResult.MODEL_KEY_PREFIX + form);
		assertEquals(notFound, errors.getGlobalError().getDefaultMessage());
		// Deleting the same id a second time reports the missing entry through a flash attribute.
		mvc.perform(get(path + "/delete/" + id).with(as("admin"))).andExpect(flash().attribute("flasherror", "The entry was not found."));
	}

	private static MockHttpServletRequestBuilder save(String path) {
		return post(path).param("save", "").with(as("admin"));
	}

	/**
	 * Sends the request as admin in the given session, requires status 200 and returns the table
	 * stored in the model under the given name.
	 */
	private static Table<?> list(MockHttpServletRequestBuilder request, MockHttpSession session, String tableName) throws Exception {
		return (Table<?>) mvc.perform(request.session(session).with(as("admin"))).andExpect(status().isOk())
				.andReturn().getModelAndView().getModel().get(tableName);
	}

	@Test
	void jsonListAnswersTheEntries() throws Exception {
		mvc.perform(post("/famerp/customer").param("save", "").param("name", "Json Customer").with(as("admin")));
		String json = mvc.perform(get("/famerp/customer/list.json").with(as("admin"))).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString();
		// The JSON is checked only loosely: an array that contains an entry with the name just
		// saved.
		assertTrue(json.startsWith("[") && json.contains("\"name\":\"Json Customer\""), json);
	}

	@Test
	void settingsAreSavedAndReadBack() throws Exception {
		mvc.perform(post("/famerp/settings").param("save", "").param("removeOldScans", "true").param("scanKeepDays", "14").with(as("admin")))
				.andExpect(content().string("{\"success\":true,\"errors\":{}}"));
		Settings form = (Settings) mvc.perform(get("/famerp/settings").with(as("admin"))).andExpect(view().name("famerp/settings"))
				.andReturn().getModelAndView().getModel().get("form");
		assertEquals(Boolean.TRUE, form.getRemoveOldScans());
		assertEquals(14L, form.getScanKeepDays());

		// The second save omits removeOldScans, as a browser does for an unticked checkbox, and
		// the stored value becomes null rather than false.
		mvc.perform(post("/famerp/settings").param("save", "").param("scanKeepDays", "3").with(as("admin")));
		Settings saved = context.getBean(SettingsService.class).getSettings();
		assertEquals(null, saved.getRemoveOldScans(), "an unticked box turns the removal off");
		assertEquals(3L, saved.getScanKeepDays());
	}

	@Test
	void plainUserGets403OnAdminPages() throws Exception {
		// Each of the four admin pages, the list, add, JSON list and settings, answers a plain
		// user with 403.
		for (String page : new String[] { "/famerp/category/list", "/famerp/customer/add", "/famerp/document_type/list.json", "/famerp/settings" }) {
			mvc.perform(get(page).with(as("user"))).andExpect(status().isForbidden());
		}
	}

}
