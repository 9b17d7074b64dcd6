/*
 * Exercises the document side of the module through MockMvc: manual and bulk upload, the filtered
 * list, serving scans and PDFs, deletion, archiving and the archive view. Each action is checked
 * under admin and plain-user logins. Each test first makes its own category, so its lookups
 * through the document list see only its own uploads even though all tests share one application
 * context.
 */
package bps.module.famerp;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.module.admin.model.BPSBlobFile;
import bps.module.famerp.model.Category;
import bps.module.famerp.model.Document;
import bps.module.famerp.model.Scan;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;

class DocumentTest extends PlatformTestSupport {

	private final CommonRepository repository = context.getBean(CommonRepository.class);

	/**
	 * Reloads the document with the path to each scan's file content named, so the scans and their
	 * blob bytes can be read after the request that stored them.
	 */
	private List<Scan> scansOf(Document document) {
		return repository.getStateful(Document.class, document.getId(), new String[] { "scans.file.content" }).getScans();
	}

	@Test
	void uploadStoresOneImportedDocumentWithItsScansInOrder() throws Exception {
		Category category = newCategory();
		byte[] first = scan("first");
		byte[] second = scan("second");
		Document document = upload(category, first, second);
		assertEquals(Document.Status.IMPORTED, document.getStatus());
		List<Scan> scans = scansOf(document);
		assertEquals(2, scans.size());
		// Compares the stored bytes at positions 0 and 1 with the uploaded ones, which holds only
		// if the scans come back in the order they were sent.
		assertArrayEquals(first, scans.get(0).getFile().getContent().getBytes().getBinaryStream().readAllBytes());
		assertArrayEquals(second, scans.get(1).getFile().getContent().getBytes().getBinaryStream().readAllBytes());
	}

	@Test
	void bulkUploadStoresEachEntryAsADocument() throws Exception {
		Category category = newCategory();
		// Fields indexed documents[0] and documents[1] make two upload entries that name the same
		// category; entry 1 gets two files and entry 0 gets one.
		mvc.perform(multipart("/famerp/document/upload_documents")
				.file(new MockMultipartFile("documents[0].scans", "a.png", "image/png", scan("a")))
				.file(new MockMultipartFile("documents[1].scans", "b.png", "image/png", scan("b")))
				.file(new MockMultipartFile("documents[1].scans", "c.png", "image/png", scan("c")))
				.param("documents[0].categoryId", category.getId().toString()).param("documents[1].categoryId", category.getId().toString())
				.with(as("admin"))).andExpect(content().string("{\"success\":true,\"errors\":{}}"));
		List<Document> documents = documents(category, "status", "");
		assertEquals(2, documents.size());
		// The list is newest first, so entry 1 with its two scans comes before entry 0 with one,
		// giving 2 then 1.
		assertEquals(List.of(2, 1), documents.stream().map(d -> scansOf(d).size()).collect(Collectors.toList()));
	}

	@Test
	void listFiltersByCategoryAndStatusNewestFirst() throws Exception {
		Category category = newCategory();
		Document older = upload(category, scan("older"));
		Document newer = upload(category, scan("newer"));
		// A document in another category must not appear, which shows that the category filter
		// applies.
		upload(newCategory(), scan("elsewhere"));
		assertEquals(List.of(newer.getId(), older.getId()),
				documents(category, "status", "IMPORTED").stream().map(Document::getId).collect(Collectors.toList()));
		assertEquals(List.of(), documents(category, "status", "RECOGNIZED"));
	}

	@Test
	void scanIsServedInlineAndAMissingPdfIs404() throws Exception {
		byte[] image = scan("served");
		Document document = upload(newCategory(), image);
		// The scan URL answers with a forward, and MockMvc does not follow forwards, so the test
		// requests the forwarded URL itself.
		String forward = mvc.perform(get("/famerp/document/" + document.getId() + "/scan").with(as("user"))).andReturn().getResponse().getForwardedUrl();
		mvc.perform(get(forward).with(as("user"))).andExpect(status().isOk()).andExpect(content().contentType("image/png"))
				.andExpect(content().bytes(image));
		// The PDF is addressed as C plus the id; a freshly uploaded document has none yet, so its
		// forward target answers 404.
		forward = mvc.perform(get("/famerp/document/C" + document.getId() + ".pdf").with(as("user"))).andReturn().getResponse().getForwardedUrl();
		mvc.perform(get(forward).with(as("user"))).andExpect(status().isNotFound());
	}

	@Test
	void deleteRemovesTheDocumentAndItsScans() throws Exception {
		Category category = newCategory();
		Document document = upload(category, scan("gone"));
		Scan scan = scansOf(document).get(0);
		// A plain user is refused deletion on both the document path and the archive path, and the
		// count that follows shows nothing was removed.
		mvc.perform(get("/famerp/document/delete/" + document.getId()).with(as("user"))).andExpect(status().isForbidden());
		mvc.perform(get("/famerp/archive/delete/" + document.getId()).with(as("user"))).andExpect(status().isForbidden());
		assertEquals(1, documents(category, "status", "").size());
		mvc.perform(get("/famerp/document/delete/" + document.getId()).with(as("admin"))).andExpect(redirectedUrl("/famerp/document/list"));
		assertEquals(List.of(), documents(category, "status", ""));
		assertNull(repository.get(Scan.class, scan.getId()));
		// Deleting the document reaches its scans and, through each scan's file, the blob, which
		// is looked up by its guid.
		assertNull(repository.get(BPSBlobFile.class, scan.getFile().getGuid()));
	}

	@Test
	void archivedDocumentShowsInTheArchiveForPlainUsersWithoutDelete() throws Exception {
		Category category = newCategory();
		Document document = upload(category, scan("archived"));
		upload(category, scan("not archived"));
		mvc.perform(get("/famerp/to_archive/" + document.getId()).with(as("admin"))).andExpect(redirectedUrl("/famerp/archive/list"));

		// A fresh session keeps any filter stored by earlier list requests out of this result.
		MvcResult result = mvc.perform(post("/famerp/archive/list").param("category", category.getId().toString())
				.session(new MockHttpSession()).with(as("user"))).andExpect(view().name("famerp/document/archived_documents")).andReturn();
		Table<?> table = (Table<?>) result.getModelAndView().getModel().get("famerp_documents_table");
		assertEquals(List.of(document.getId()), table.getRows().stream().map(d -> ((Document) d).getId()).collect(Collectors.toList()));
		assertFalse((Boolean) result.getModelAndView().getModel().get("userAdmin"));

		Document shown = (Document) mvc.perform(get("/famerp/archive/" + document.getId()).with(as("user")))
				.andExpect(view().name("famerp/document/archived_document")).andReturn().getModelAndView().getModel().get("document");
		assertEquals(Document.Status.ARCHIVED, shown.getStatus());
		// Id 0 matches no stored document here; the answer is a 404 whose body carries the
		// not-found message.
		mvc.perform(get("/famerp/archive/0").with(as("user"))).andExpect(status().isNotFound())
				.andExpect(content().string(containsString("The document was not found.")));
	}

	@Test
	void plainUserCannotUpload() throws Exception {
		// A plain user is forbidden on both upload endpoints; the bulk request carries no files,
		// so the refusal does not depend on the content.
		mvc.perform(multipart("/famerp/document/upload_document").file(new MockMultipartFile("scans", "x.png", "image/png", new byte[] { 1 }))
				.with(as("user"))).andExpect(status().isForbidden());
		mvc.perform(multipart("/famerp/document/upload_documents").with(as("user"))).andExpect(status().isForbidden());
	}

}
