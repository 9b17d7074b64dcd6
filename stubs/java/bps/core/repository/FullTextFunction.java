package bps.core.repository;

import java.io.IOException;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Platform stand-in for SQL Server's full-text CONTAINS(column, '"term*"'), registered in H2 as
 * the function CONTAINS when the database opens: it holds when a word of the PDF's text starts with
 * the term, whatever the case.
 */
public class FullTextFunction {

	public static boolean contains(byte[] pdf, String condition) {
		if (pdf == null || condition == null) {
			return false;
		}
		// A term of several words never matches here, unlike SQL Server.
		String term = condition.replace("\"", "").replace("*", "").trim().toLowerCase(Locale.ROOT);
		try (PDDocument document = PDDocument.load(pdf)) {
			for (String word : new PDFTextStripper().getText(document).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
				if (!word.isEmpty() && word.startsWith(term)) {
					return true;
				}
			}
		} catch (IOException e) {
			return false;
		}
		return false;
	}

}
