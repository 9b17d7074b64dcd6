/*
 * Holds a list of upload entries, which starts empty rather than null.
 */
package bps.module.famerp.controller.form;

import java.util.ArrayList;
import java.util.List;

public class MultipleUploadForm {
	
	private List<UploadForm> documents = new ArrayList<>();

	public List<UploadForm> getDocuments() {
		return documents;
	}

	public void setDocuments(List<UploadForm> documents) {
		this.documents = documents;
	}

}
