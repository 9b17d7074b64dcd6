/*
 * Drives the two background tasks by calling the platform's timer hook directly with chosen clock
 * times, then checks their effects through the document list. One test waits for an uploaded scan
 * to be recognized and inspects the stored PDF. The other ages two documents and switches old-scan
 * removal off and on around minute 5.
 */
package bps.module.famerp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bps.core.component.BPS;
import bps.core.repository.CommonRepository;
import bps.module.famerp.model.Category;
import bps.module.famerp.model.Document;
import bps.module.famerp.model.Settings;
import bps.module.famerp.service.DocumentService;
import bps.module.famerp.service.SettingsService;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

/**
 * The background tasks, ticked as BPS ticks its timer listeners.
 */
class BackgroundTest extends PlatformTestSupport {

	private final BPS bps = context.getBean(BPS.class);
	private final DocumentService documentService = context.getBean(DocumentService.class);
	private final CommonRepository repository = context.getBean(CommonRepository.class);

	/**
	 * Gives a time in the current hour at the given minute with zero seconds, so a test decides
	 * which minute the tasks see; milliseconds are not cleared.
	 */
	private static long at(int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Ids of the category's listed documents that match the text, newest first; an empty text
	 * lists them all.
	 */
	private List<Long> ids(Category category, String text) throws Exception {
		return documents(category, "text", text).stream().map(Document::getId).collect(Collectors.toList());
	}

	@Test
	void archiveTaskMakesASearchablePdf() throws Exception {
		Category category = newCategory();
		Document document = upload(category, scan("Rechnung Hamburg 4711"));
		// Polls up to 120 ticks, one second apart, and stops as soon as the status leaves
		// IMPORTED.
		for (int i = 0; i < 120 && documentService.get(document.getId()).getStatus() == Document.Status.IMPORTED; i++) {
			bps.onTimer(at(1));
			Thread.sleep(1000);
		}
		assertEquals(Document.Status.RECOGNIZED, documentService.get(document.getId()).getStatus());
		byte[] pdf = repository.getStateful(Document.class, document.getId(), new String[] { "pdf.content" })
				.getPdf().getContent().getBytes().getBinaryStream().readAllBytes();
		try (PDDocument loaded = PDDocument.load(pdf)) {
			assertEquals(1, loaded.getNumberOfPages());
			String text = new PDFTextStripper().getText(loaded);
			// Whitespace is removed before looking for C plus the id, because text extraction may
			// break that label apart.
			assertTrue(text.contains("Rechnung") && text.contains("Hamburg") && text.replaceAll("\\s", "").contains("C" + document.getId()), text);
			// getDestOutputIntent is the embedded ICC profile of the first output intent, so the
			// PDF must carry one.
			assertNotNull(loaded.getDocumentCatalog().getOutputIntents().get(0).getDestOutputIntent());
		}

		// The fragment hambu finds the recognized word Hamburg despite the different case, and a
		// word that is not on the page finds nothing.
		assertEquals(List.of(document.getId()), ids(category, "hambu"));
		assertEquals(List.of(), ids(category, "Zwieback"));
	}

	@Test
	void removalTaskRemovesDocumentsOlderThanTheKeptDaysWhenOn() throws Exception {
		Category category = newCategory();
		Document old = age(upload(category, scan("old")), 11);
		Document recent = age(upload(category, scan("recent")), 9);
		SettingsService settingsService = context.getBean(SettingsService.class);
		Settings settings = new Settings();
		settings.setRemoveOldScans(false);
		settings.setScanKeepDays(10L);
		settingsService.saveSettings(settings);
		// With removal off, even the 11-day-old document survives a tick at minute 5 against 10
		// kept days.
		bps.onTimer(at(5));
		assertEquals(List.of(recent.getId(), old.getId()), ids(category, ""));

		settings.setRemoveOldScans(true);
		settingsService.saveSettings(settings);
		bps.onTimer(at(4));
		assertEquals(List.of(recent.getId(), old.getId()), ids(category, ""), "only at each fifth minute");
		bps.onTimer(at(5));
		// At minute 5 with removal on, 11 days exceeds the 10 kept, so that document goes while
		// the 9-day-old one stays.
		assertEquals(List.of(recent.getId()), ids(category, ""));
		assertNull(repository.get(Document.class, old.getId()));
	}

	/**
	 * Makes the document as old as the days and archived, so the archive task leaves it alone.
	 */
	private Document age(Document document, int days) {
		Calendar calendar = Calendar.getInstance();
		// Counts back from minute 5 of this hour, the time at which the removal test ticks.
		calendar.setTimeInMillis(at(5));
		calendar.add(Calendar.DAY_OF_YEAR, -days);
		document.setCreationDate(calendar.getTime());
		document.setStatus(Document.Status.ARCHIVED);
		repository.save(document);
		return document;
	}

}
