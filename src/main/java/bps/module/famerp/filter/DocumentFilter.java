/*
 * Collects the document list's search criteria: a status, a range of scan dates, three linked
 * entities and a free text. Each field stays null when it is not given. The dates are parsed from
 * request text by Spring's formatting, and the links are held as whole entities rather than as
 * ids.
 */
package bps.module.famerp.filter;

import bps.module.famerp.model.Category;
import bps.module.famerp.model.Customer;
import bps.module.famerp.model.Document;
import bps.module.famerp.model.DocumentType;

import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

public class DocumentFilter {

	private Document.Status status;
	/**
	 * The request text is read in this year-month-day pattern, so the bound Date carries only a
	 * calendar day and no time of day.
	 */
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date scanDateFrom;
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date scanDateTo;
	/**
	 * Bound as a whole Category, so the request value has to be convertible into one; the tests
	 * post the category's id under the name category.
	 */
	private Category category;
	private Customer customer;
	private DocumentType documentType;
	/**
	 * Free text matched against the documents; the background test finds a document by the
	 * fragment hambu of a recognized word.
	 */
	private String text;

	public Document.Status getStatus() {
		return status;
	}

	public void setStatus(Document.Status status) {
		this.status = status;
	}

	public Date getScanDateFrom() {
		return scanDateFrom;
	}

	public void setScanDateFrom(Date scanDateFrom) {
		this.scanDateFrom = scanDateFrom;
	}

	public Date getScanDateTo() {
		return scanDateTo;
	}

	public void setScanDateTo(Date scanDateTo) {
		this.scanDateTo = scanDateTo;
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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
