package bps.core.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Platform stand-in: a Blob that hands an open stream on to the database as it is written.
 */
public class PassThroughBlob implements Blob {

	private final InputStream stream;
	private final long length;

	public PassThroughBlob(InputStream stream, long length) {
		this.stream = stream;
		this.length = length;
	}

	@Override
	public long length() {
		return length;
	}

	@Override
	public InputStream getBinaryStream() {
		return stream;
	}

	@Override
	public byte[] getBytes(long pos, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public long position(byte[] pattern, long start) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public long position(Blob pattern, long start) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public void truncate(long len) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public void free() {
	}

	@Override
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

}
