package bps.module.admin.controller;

import bps.module.admin.model.BPSBlobFile;
import bps.module.admin.repository.BPSBlobFileRepository;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Platform stand-in: streams a stored file, inline when asked.
 */
@Controller
public class FileController {

	@Autowired
	private BPSBlobFileRepository bpsBlobFileRepository;

	@RequestMapping("/files/{guid}")
	public void file(@PathVariable("guid") String guid, @RequestParam(value = "inline", required = false) String inline,
			HttpServletResponse response) throws Exception {
		BPSBlobFile file = bpsBlobFileRepository.get(guid);
		if (file == null || file.getContent() == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType(file.getMimeType());
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION, ContentDisposition.builder(inline != null ? "inline" : "attachment")
				.filename(file.getName(), StandardCharsets.UTF_8).build().toString());
		try (InputStream in = file.getContent().getBytes().getBinaryStream()) {
			in.transferTo(response.getOutputStream());
		}
	}

}
