/*
 * Builds a searchable PDF/A-1b file from a document's scanned images. generatePDF first writes the
 * PDF/A identification metadata and an sRGB output intent. It then runs OCR on the scans in
 * background ProcessScanThreads, at most five at once, polling every 100 ms and giving up on any
 * thread after 20 minutes. Each thread stores the decoded image and its Tesseract word list (text,
 * pixel box, point size, font) on its Scan, and generatePDF reads them back once every scan is
 * counted as done. Each scan with an image becomes one page: a CCITT-encoded bilevel picture,
 * invisible text sized to each word box, and a rotated counter label.
 */
package bps.module.famerp.service;

import bps.core.application.ApplicationContextProvider;
import bps.module.famerp.model.Document;
import bps.module.famerp.model.RecognizedWord;
import bps.module.famerp.model.Scan;

import com.sun.jna.Pointer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI1;
import net.sourceforge.tess4j.util.ImageIOHelper;

import org.apache.jempbox.xmp.XMPMetadata;
import org.apache.jempbox.xmp.pdfa.XMPSchemaPDFAId;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.encoding.Encoding;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.graphics.image.CCITTFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.util.Matrix;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

@Service
public class RecognitionServiceImpl implements RecognitionService {

	Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Reassigned on every recognizePage call, so all concurrent threads write this one field. If
	 * the servlet path lookup fails, it keeps its previous value.
	 */
	private String datapath;

	@Autowired
	private EntityManager entityManager;

	/**
	 * Opens a separate compressed content stream that appends to the given page and writes the
	 * text in 25 pt Helvetica, rotated 90 degrees. The text starts at x=150 and half the page
	 * height: on a 3508-unit-high page the text begins at (150, 1754) and runs upward.
	 */
	private void addCounter(PDDocument doc, int pageNum, String text)
			throws Exception {
		PDPage page = doc.getPage(pageNum);
		PDPageContentStream contentStream = new PDPageContentStream(doc,
				page, PDPageContentStream.AppendMode.APPEND, true);
		try {
			contentStream.beginText();
			contentStream.setFont(PDType1Font.HELVETICA, 25.0F);
			contentStream.setRenderingMode(RenderingMode.FILL);
			contentStream.setNonStrokingColor(Color.black);
			contentStream.setTextMatrix(Matrix.getRotateInstance(
					Math.PI / 2, 150.0F, page.getBBox().getHeight() / 2.0F));

			contentStream.showText(text);
			contentStream.endText();
			contentStream.saveGraphicsState();
		} finally {
			contentStream.close();
		}
	}

	/**
	 * Lays the word over its box as invisible text (rendering mode NEITHER), so the page can be
	 * searched and selected while the image stays unchanged. Any exception is logged and
	 * swallowed, so one bad word does not stop the rest of the page.
	 */
	private void addText(PDPageContentStream contentStream, String text,
			float ox, float oy, float w, float h, String fontName, int size)
			throws Exception {
		try {
			PDType1Font f = PDType1Font.HELVETICA;
			Encoding e = f.getEncoding();
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				// Helvetica here can only show characters in its own encoding, so each other
				// character becomes '?'.
				if (e.contains(text.charAt(i))) {
					b.append(text.charAt(i));
				} else {
					b.append("?");
				}
			}
			text = b.toString();
			// An empty word becomes a single space so that it still has a measurable width.
			if ("".equalsIgnoreCase(text)) {
				text = " ";
			}
			// Font metrics are in thousandths of an em. A string width of 2000 at size 10 gives 20
			// units, and a box 100 wide then gives an x scale of 5. The height of 'I' serves as
			// the text height.
			float textW = f.getStringWidth(text) / 1000.0F * size;
			float textH = Math.abs(f.getHeight('I') / 1000.0F * size);

			Matrix m = Matrix.getTranslateInstance(ox, oy);
			// If any dimension is zero, the word is not drawn at all, which avoids dividing by
			// zero when scaling.
			if ((textH > 0.001D) && (textW > 0.001D) && (w > 0.0F)
					&& (h > 0.0F)) {
				m.scale(w / textW, h / textH);
				contentStream.beginText();
				contentStream.setTextMatrix(m);
				contentStream.setRenderingMode(RenderingMode.NEITHER);
				contentStream.setFont(f, size);
				contentStream.showText(text);
				contentStream.endText();
			}
		} catch (Exception e) {
			logger.error("", e);
		}
	}

	/**
	 * Creates a fresh Tesseract handle on each call, so concurrent threads never share native
	 * state. The handle uses the "deu" data with the legacy engine, a character whitelist and
	 * automatic page segmentation, and the page is read word by word. The handle is always deleted
	 * in the finally block, and only words that are non-blank after trimming are kept.
	 */
	private List<RecognizedWord> recognizePage(BufferedImage image)
			throws Exception {
		List<RecognizedWord> result = new ArrayList<RecognizedWord>();
		ITessAPI.TessBaseAPI handle = null;
		try {
			ByteBuffer buf = ImageIOHelper.convertImageData(image);
			int bpp = image.getColorModel().getPixelSize();
			int bytespp = bpp / 8;
			// Bytes per row are rounded up. A 1-bit image 2481 pixels wide needs ceil(2481/8) =
			// 311 bytes, while an 8-bit image 2480 wide needs 2480.
			int bytespl = (int) Math.ceil(image.getWidth() * bpp / 8.0D);

			handle = TessAPI1.TessBaseAPICreate();
			try {
				this.datapath = ((AnnotationConfigWebApplicationContext) ApplicationContextProvider.getApplicationContext())
						.getServletContext().getRealPath("/WEB-INF/lib");
			} catch (Exception e) {
				logger.error("", e);
			}
			// Init runs after the data path lookup, so a failed lookup passes whatever value the
			// shared field already holds.
			TessAPI1.TessBaseAPIInit2(handle, this.datapath, "deu", ITessAPI.TessOcrEngineMode.OEM_TESSERACT_ONLY);

			// Limits the recognised characters to the listed letters, digits and punctuation.
			TessAPI1.TessBaseAPISetVariable(handle, "tessedit_char_whitelist",
					"0123456789abcdefghijklmnopqrstuvwxyzßüäöABCDEFJHIGKLMNOPQRSTUVWXYZÄÜÖ!@#$?%^&*()_[]{}/\\<>.,;");
			TessAPI1.TessBaseAPISetPageSegMode(handle, ITessAPI.TessPageSegMode.PSM_AUTO);
			TessAPI1.TessBaseAPISetImage(handle, buf, image.getWidth(),
					image.getHeight(), bytespp, bytespl);
			TessAPI1.TessBaseAPIRecognize(handle, null);
			ITessAPI.TessResultIterator ri = TessAPI1
					.TessBaseAPIGetIterator(handle);
			ITessAPI.TessPageIterator pi = TessAPI1
					.TessResultIteratorGetPageIterator(ri);
			TessAPI1.TessPageIteratorBegin(pi);
			int recognizeLevel = ITessAPI.TessPageIteratorLevel.RIL_WORD;
			// After Begin the iterator already sits on the first word, so the body runs before the
			// first Next call. The loop stops when Next reports no further word.
			do {
				Pointer ptr = TessAPI1.TessResultIteratorGetUTF8Text(ri, recognizeLevel);
				if (ptr != null) {
					RecognizedWord rw = new RecognizedWord();
					rw.setWord(ptr.getString(0L));
					// The native UTF-8 text is freed as soon as it has been copied into a Java
					// string.
					TessAPI1.TessDeleteText(ptr);
					if (!"".equals(rw.getWord().trim())) {

						IntBuffer leftB = IntBuffer.allocate(1);
						IntBuffer topB = IntBuffer.allocate(1);
						IntBuffer rightB = IntBuffer.allocate(1);
						IntBuffer bottomB = IntBuffer.allocate(1);
						// Box coordinates are image pixels with the origin at the top left, so top
						// is smaller than bottom.
						TessAPI1.TessPageIteratorBoundingBox(
								pi, recognizeLevel, leftB, topB, rightB,
								bottomB);
						rw.setLeft(leftB.get());
						rw.setTop(topB.get());
						rw.setRight(rightB.get());
						rw.setBottom(bottomB.get());

						IntBuffer boldB = IntBuffer.allocate(1);
						IntBuffer italicB = IntBuffer.allocate(1);
						IntBuffer underlinedB = IntBuffer.allocate(1);
						IntBuffer monospaceB = IntBuffer.allocate(1);
						IntBuffer serifB = IntBuffer.allocate(1);
						IntBuffer smallcapsB = IntBuffer.allocate(1);
						IntBuffer pointSizeB = IntBuffer.allocate(1);
						IntBuffer fontIdB = IntBuffer.allocate(1);

						// Only the font name and point size are kept; the other attribute buffers
						// are read into and then discarded.
						String fontName = TessAPI1.TessResultIteratorWordFontAttributes(
								ri, boldB, italicB, underlinedB, monospaceB,
								serifB, smallcapsB, pointSizeB, fontIdB);
						rw.setPointSize(pointSizeB.get());
						rw.setFontName(fontName);
						result.add(rw);
					}
				}
			} while (TessAPI1.TessPageIteratorNext(pi, recognizeLevel) == ITessAPI.TRUE);
			TessAPI1.TessResultIteratorDelete(ri);
		} catch (Exception e) {
			logger.error("Tess processing error", e);
			// Rethrown after logging. ProcessScanThread.run catches it, and that scan then has no
			// word list.
			throw e;
		} finally {
			if (handle != null) {
				TessAPI1.TessBaseAPIDelete(handle);
			}
		}
		return result;
	}

	/**
	 * For single-channel images, sorts pixels into dark (below 10), gray (10–239) and white (240
	 * and up) shares, then picks a threshold. Pixels above the threshold become white, and the
	 * rest become black, or stay unchanged when bw is false. This rewrites the input raster in
	 * place. Example: 85% white with 20 words gives bw false and threshold 200, and the output is
	 * a half-size gray copy. Multi-channel images skip thresholding and come back full size and
	 * bilevel.
	 */
	public static BufferedImage shrink(BufferedImage img, int numberOfRecognizedWords) {
		boolean bw = true;
		if (img.getColorModel().getColorSpace().getNumComponents() == 1) {
			// The cast requires the raster to be backed by bytes.
			byte[] buf = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();

			long[] his = new long[256];
			for (int i = 0; i < buf.length; i++) {
				int val = buf[i] & 0xFF;
				his[val] += 1L;
			}
			int border = -1;
			long blackColors = 0L;
			long grayColors = 0L;
			long whiteColors = 0L;
			for (int i = 0; i < his.length; i++) {
				if (i < 10) {
					blackColors += his[i];
				} else if (i < 240) {
					grayColors += his[i];
				} else {
					whiteColors += his[i];
				}
			}
			// Shares are truncated integer percentages: 7,990,000 white pixels out of 8,700,000
			// gives 91.
			blackColors = blackColors * 100L / buf.length;
			grayColors = grayColors * 100L / buf.length;
			whiteColors = whiteColors * 100L / buf.length;



			System.out.println("b = " + blackColors + " g = " + grayColors + " w = " + whiteColors + " norw = " + numberOfRecognizedWords);
            // threshold chosen from the share of white and gray pixels
            if (whiteColors > 80L) {
                if (numberOfRecognizedWords < 30) {
                    bw = false;
                }
                border = 200;
            } else if (whiteColors > 50L) {
                if (grayColors > 30L) {
                    border = 90;
                } else {
                    border = 130;
                }
            } else if (grayColors > 70L) {
                border = 150;
            } else {
                border = 127;
            }

			for (int i = 0; i < buf.length; i++) {
				// With the threshold at 127 and bw true, a value of 128 becomes 255 and a value of
				// 127 becomes 0.
				buf[i] = (byte) ((buf[i] & 0xFF) > border ? 255 : bw ? 0 : buf[i]);
			}
		}
		BufferedImage dst;
		if (bw) {
			dst = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
		} else {
			dst = new BufferedImage(img.getWidth() / 2, img.getHeight() / 2, BufferedImage.TYPE_BYTE_GRAY);
		}
		Graphics2D g = dst.createGraphics();
		g.drawImage(img, 0, 0, dst.getWidth(), dst.getHeight(), null);
		g.dispose();
		return dst;
	}

	/**
	 * Draws any image into a 1-bit TYPE_BYTE_BINARY copy of the same size. CCITTFactory accepts
	 * only bilevel images.
	 */
	public static BufferedImage getBW(BufferedImage img) {
		BufferedImage dst = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = dst.createGraphics();
		g.drawImage(img, 0, 0, dst.getWidth(), dst.getHeight(), null);
		g.dispose();
		return dst;
	}

	/**
	 * The start time is taken in the constructor, not in start(), and generatePDF uses it for the
	 * 20-minute limit. Results go only into the Scan's background and words, which generatePDF
	 * reads after the thread ends or times out.
	 */
	public static class ProcessScanThread extends Thread {

		Logger logger = LoggerFactory.getLogger(getClass());

		private Scan scan;
		private long startTime;
		private RecognitionServiceImpl recognitionService;

		public Long getScanId() {
			return scan.getId();
		}

		public ProcessScanThread(Scan scan, RecognitionServiceImpl recognitionService) {
			this.scan = scan;
			this.recognitionService = recognitionService;
			this.startTime = System.currentTimeMillis();
		}

		public long getStartTime() {
			return this.startTime;
		}

		@Override
		public void run() {
			try {
				BufferedImage bimg;
				// The stored bytes are decoded through ImageIO, and the stream is closed before
				// OCR starts.
				try (InputStream in = this.scan.getFile().getContent().getBytes().getBinaryStream()) {
					bimg = ImageIO.read(in);
				}
				// A format ImageIO cannot decode leaves the background null, so generatePDF
				// creates no page for this scan.
				if (bimg == null) {
					this.scan.setWords(new ArrayList<RecognizedWord>());
				} else {
					this.scan.setBackground(bimg);
					this.scan.setWords(this.recognitionService.recognizePage(bimg));
				}
			} catch (Exception e) {
				logger.error("", e);
			}
		}
	}

	/**
	 * Blocks until every scan is counted as done, then writes the pages in the scans' list order
	 * to a new temporary file. The caller receives that file.
	 */
	@Override
	public File generatePDF(Document document) throws Exception {
		PDDocument pdf = new PDDocument();

		PDDocumentCatalog cat = pdf.getDocumentCatalog();
		PDMetadata metadata = new PDMetadata(pdf);
		cat.setMetadata(metadata);
		XMPMetadata xmp = new XMPMetadata();
		XMPSchemaPDFAId pdfaid = new XMPSchemaPDFAId(xmp);
		xmp.addSchema(pdfaid);
		pdfaid.setConformance("B");
		pdfaid.setPart(1);
		pdfaid.setAbout("");
		metadata.importXMPMetadata(xmp.asByteArray());
		// The ICC profile is loaded from the classpath and embedded as the sRGB output intent.
		InputStream colorProfile = getClass().getResourceAsStream("/pdfa/sRGB.icc");
		PDOutputIntent oi = new PDOutputIntent(pdf, colorProfile);
		oi.setInfo("sRGB IEC61966-2.1");
		oi.setOutputCondition("sRGB IEC61966-2.1");
		oi.setOutputConditionIdentifier("sRGB IEC61966-2.1");
		oi.setRegistryName("http://www.color.org");
		cat.addOutputIntent(oi);

		long startTime = System.currentTimeMillis();


		logger.info("processing " + document.getScans().size() + " scans");
		logger.info("parallel recognition starts ");
		List<ProcessScanThread> threads = new ArrayList<ProcessScanThread>();
        // Holds the ids of scans already started, so each id gets one thread.
        Set<Long> processingScans = new HashSet<>();
		int numberOfRecognizedScans = 0;
		int totalNumberOfScans = document.getScans().size();
		while (numberOfRecognizedScans < totalNumberOfScans) {
			// a scan is counted as done when its thread ended or ran longer than 20 minutes
			for (int i = threads.size() - 1; i >= 0; i--) {
				ProcessScanThread pst = threads.get(i);
				// 1200000 ms is 20 minutes. Walking the list backwards lets remove(i) avoid
				// skipping the next thread.
				if (!pst.isAlive() || (System.currentTimeMillis() - pst.getStartTime() > 1200000L)) {
					numberOfRecognizedScans++;
					logger.info("scan " + pst.getScanId() + " processed alive=" + pst.isAlive());
					threads.remove(i);
					if (pst.isAlive()) {
						try {
							pst.interrupt();
						} catch (Exception e) {
						    logger.error("", e);
                        }
					}
				}
			}
			for (Scan s : document.getScans()) {
				if (!processingScans.contains(s.getId())) {
					// At most five threads run at a time. Slots freed above are refilled in the
					// same pass.
					if (threads.size() < 5) {
						ProcessScanThread pst = new ProcessScanThread(s, this);
						pst.start();
						processingScans.add(s.getId());
						threads.add(pst);
					}
				}
			}
			try {
				Thread.sleep(100L);
			} catch (Exception e) {
				logger.error("", e);
			}
		}
		logger.info("all scans of document " + document.getId() + " processed");
		for (Scan s : document.getScans()) {
			try {
				// Scans whose image could not be decoded, or whose thread failed or timed out
				// before setting it, produce no page.
				if (s.getBackground() == null) {
					continue;
				}
				// The page size equals the image size in pixels, so one pixel maps to one PDF unit
				// and OCR boxes can be used unscaled.
				PDPage page = new PDPage(new PDRectangle(s.getBackground().getWidth(), s.getBackground().getHeight()));
				pdf.addPage(page);
				BufferedImage resizedBimg = s.getBackground();
				PDImageXObject pdImageXObject;
				if (resizedBimg.getColorModel().getPixelSize() > 1) {
					pdImageXObject = CCITTFactory.createFromImage(pdf, getBW(resizedBimg));
				} else {
					pdImageXObject = CCITTFactory.createFromImage(pdf, resizedBimg);
				}
				// The image is drawn and its stream closed first, and the text goes in a second
				// appended stream so it sits above the picture.
				PDPageContentStream contentStream = new PDPageContentStream(pdf, page, PDPageContentStream.AppendMode.APPEND, false);
				contentStream.drawImage(pdImageXObject, 0.0F, 0.0F, s.getBackground().getWidth(), s.getBackground().getHeight());
				contentStream.close();
				contentStream = new PDPageContentStream(pdf, page, PDPageContentStream.AppendMode.APPEND, false);


				try {
					if (s.getWords() != null) {
						for (RecognizedWord rw : s.getWords()) {
							// PDF y runs upward from the bottom, so y = height − bottom. On a
							// 3508-high page, a word with top 460 and bottom 500 gets y 3008 and
							// height 40.
							addText(contentStream, rw.getWord(), rw.getLeft(), (int) (page.getTrimBox().getHeight() - rw.getBottom()), rw.getRight() - rw.getLeft(), rw.getBottom() - rw.getTop(), rw.getFontName(), rw.getPointSize());
						}
					}
					logger.info("adding counter " + document.getId());
					// The index is the page just added. addCounter writes through its own stream
					// while this one is still open.
					addCounter(pdf, pdf.getNumberOfPages() - 1, "C" + document.getId());
					contentStream.saveGraphicsState();
				} finally {
					contentStream.close();
				}

			} catch (Exception e) {
				logger.error("", e);
			}
		}
		File result = File.createTempFile("hra", "_tmp");
		try (FileOutputStream fileOutputStream = new FileOutputStream(result)) {
            pdf.save(fileOutputStream);
        } finally {
            // The document is closed even when saving fails.
            pdf.close();
        }

		logger.info("document " + document.getId() + " processed in " + (System.currentTimeMillis() - startTime) / 1000L + " sec");
		return result;
	}
}
