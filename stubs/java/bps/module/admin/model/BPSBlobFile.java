package bps.module.admin.model;

import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Platform stand-in: a stored file, its content in a row of its own.
 */
@Entity
@Table(name = "admin_BPSFile")
public class BPSBlobFile {

	@Id
	private String guid = UUID.randomUUID().toString();
	private String name;
	private String mimeType;
	private int size;

	@OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	private BPSBlobFileContent content;

	public String getGuid() {
		return guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public BPSBlobFileContent getContent() {
		return content;
	}

	public void setContent(BPSBlobFileContent content) {
		this.content = content;
	}

}
