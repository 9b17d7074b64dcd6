package bps.core.application;

import bps.core.util.PassThroughBlob;
import bps.core.util.StringUtils;
import bps.module.admin.model.BPSBlobFile;
import bps.module.admin.model.BPSBlobFileContent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EntityManager;

import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.ConditionalGenericConverter;
import org.springframework.core.convert.converter.Converter;
import org.springframework.web.multipart.MultipartFile;

/**
 * Platform stand-in: the request values that bind to the module's fields.
 */
public class PlatformConverters {

	/**
	 * An uploaded file becomes a file to store; no file chosen becomes null.
	 */
	public static class MultipartFileToBlobFile implements Converter<MultipartFile, BPSBlobFile> {

		@Override
		public BPSBlobFile convert(MultipartFile source) {
			if (source.isEmpty()) {
				return null;
			}
			try {
				BPSBlobFileContent content = new BPSBlobFileContent();
				content.setBytes(new PassThroughBlob(source.getInputStream(), source.getSize()));
				BPSBlobFile file = new BPSBlobFile();
				file.setName(source.getOriginalFilename());
				file.setMimeType(source.getContentType());
				file.setSize((int) source.getSize());
				file.setContent(content);
				return file;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

	}

	/**
	 * A request value binds to an entity field by the entity's id; an empty value binds null.
	 */
	public static class IdToEntity implements ConditionalGenericConverter {

		private final EntityManager entityManager;

		public IdToEntity(EntityManager entityManager) {
			this.entityManager = entityManager;
		}

		@Override
		public Set<ConvertiblePair> getConvertibleTypes() {
			return Collections.singleton(new ConvertiblePair(String.class, Object.class));
		}

		@Override
		public boolean matches(TypeDescriptor sourceType, TypeDescriptor targetType) {
			return targetType.getType().isAnnotationPresent(Entity.class);
		}

		@Override
		public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType) {
			String id = (String) source;
			return StringUtils.isEmpty(id) ? null : entityManager.find(targetType.getType(), Long.valueOf(id.trim()));
		}

	}

}
