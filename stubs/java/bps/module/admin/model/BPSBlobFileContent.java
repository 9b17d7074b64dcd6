package bps.module.admin.model;

import java.sql.Blob;

import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Platform stand-in: the bytes of a stored file.
 */
@Entity
@Table(name = "admin_BPSFileContent")
public class BPSBlobFileContent {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Lob
	@Convert(converter = BlobConverter.class)
	private Blob bytes;

	public Long getId() {
		return id;
	}

	public Blob getBytes() {
		return bytes;
	}

	public void setBytes(Blob bytes) {
		this.bytes = bytes;
	}

}
