/*
 * Plain holder for one document upload with no logic of its own. The setters store the three Long
 * ids and the list of blob files exactly as given, so a null stays null and the caller's list
 * object is the one held.
 */
package bps.module.famerp.controller.form;

import bps.module.admin.model.BPSBlobFile;

import java.util.List;

/**
 * One document to upload: its optional links by id and its scans in order.
 */
public class UploadForm {

	/**
	 * Boxed Long rather than long, so a link that was not chosen can stay null instead of becoming
	 * zero.
	 */
	private Long categoryId;
	private Long customerId;
	private Long documentTypeId;
	private List<BPSBlobFile> scans;

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public Long getDocumentTypeId() {
		return documentTypeId;
	}

	public void setDocumentTypeId(Long documentTypeId) {
		this.documentTypeId = documentTypeId;
	}

	public List<BPSBlobFile> getScans() {
		return scans;
	}

	public void setScans(List<BPSBlobFile> scans) {
		this.scans = scans;
	}

}
