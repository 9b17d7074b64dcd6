/*
 * Stores one page image of a document in famerp_Scan: its place in the document's order, the image
 * blob and the owning document. Two more fields, the decoded image and its recognized words, are
 * transient. They are never written to or read from the table and hold working data only while the
 * instance is in memory.
 */
package bps.module.famerp.model;

import bps.module.admin.model.BPSBlobFile;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "famerp_Scan")
public class Scan {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Sort key for Document's ordered scan list; the upload test expects it to follow the order in
	 * which the files were sent.
	 */
	private int pos;

	@ManyToOne(fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
	private BPSBlobFile file;

	@ManyToOne(fetch = FetchType.LAZY)
	private Document document;

	@Transient
	private BufferedImage background;

	@Transient
	private List<RecognizedWord> words;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public BPSBlobFile getFile() {
		return file;
	}

	public void setFile(BPSBlobFile file) {
		this.file = file;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public BufferedImage getBackground() {
		return background;
	}

	public void setBackground(BufferedImage background) {
		this.background = background;
	}

	public List<RecognizedWord> getWords() {
		return words;
	}

	public void setWords(List<RecognizedWord> words) {
		this.words = words;
	}

}
