/*
 * Maps one uploaded document to famerp_Document: its creation time, its status step, an optional
 * category, customer and type, its ordered scans and a generated PDF held as a blob. The scans
 * belong to the document, so saving or removing it carries over to them. The three lookups are
 * only referenced and are loaded when first read.
 */
package bps.module.famerp.model;

import bps.module.admin.model.BPSBlobFile;

import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "famerp_Document")
public class Document {

	/**
	 * The tests show the order of steps: an upload starts as IMPORTED, the background task moves
	 * it to RECOGNIZED once its PDF exists, and archiving sets ARCHIVED.
	 */
	public enum Status {
		IMPORTED, RECOGNIZED, ARCHIVED
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	private Date creationDate;

	/**
	 * Stored by constant name, so renaming a constant strands the rows already saved, while
	 * reordering the constants does no harm.
	 */
	@Enumerated(EnumType.STRING)
	private Status status;

	@ManyToOne(fetch = FetchType.LAZY)
	private Category category;

	@ManyToOne(fetch = FetchType.LAZY)
	private Customer customer;

	@ManyToOne(fetch = FetchType.LAZY)
	private DocumentType documentType;

	/**
	 * Every operation on the document reaches its scans, and a scan dropped from this list is
	 * deleted. The list is read back sorted by each scan's pos.
	 */
	@OneToMany(mappedBy = "document", cascade = CascadeType.ALL, orphanRemoval = true)
	@OrderBy("pos")
	private List<Scan> scans;

	/**
	 * Removing the document also removes its PDF blob, which is loaded only when it is first read.
	 */
	@ManyToOne(fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
	private BPSBlobFile pdf;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DocumentType getDocumentType() {
		return documentType;
	}

	public void setDocumentType(DocumentType documentType) {
		this.documentType = documentType;
	}

	public List<Scan> getScans() {
		return scans;
	}

	public void setScans(List<Scan> scans) {
		this.scans = scans;
	}

	public BPSBlobFile getPdf() {
		return pdf;
	}

	public void setPdf(BPSBlobFile pdf) {
		this.pdf = pdf;
	}

}
