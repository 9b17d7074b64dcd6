/*
 * Contract for turning a Document's scans into a generated PDF file.
 */
package bps.module.famerp.service;

import bps.module.famerp.model.Document;

import java.io.File;

public interface RecognitionService {

    File generatePDF(Document document) throws Exception;
}
