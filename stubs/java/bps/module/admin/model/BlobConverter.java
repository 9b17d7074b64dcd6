package bps.module.admin.model;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;
import javax.sql.rowset.serial.SerialBlob;

/**
 * Platform stand-in: stores a Blob by reading its stream and loads it into memory, so its bytes
 * stay readable after the transaction that loaded it.
 */
@Converter
public class BlobConverter implements AttributeConverter<Blob, byte[]> {

	@Override
	public byte[] convertToDatabaseColumn(Blob blob) {
		if (blob == null) {
			return null;
		}
		try (InputStream in = blob.getBinaryStream()) {
			return in.readAllBytes();
		} catch (IOException | SQLException e) {
			throw new IllegalStateException("cannot read blob", e);
		}
	}

	@Override
	public Blob convertToEntityAttribute(byte[] bytes) {
		try {
			return bytes == null ? null : new SerialBlob(bytes);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

}
