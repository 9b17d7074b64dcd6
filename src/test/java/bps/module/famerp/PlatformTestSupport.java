/*
 * Builds one web application context for every test class and offers the helpers they share:
 * logins, a fresh category, the filtered document list, a manual upload and a generated scan
 * image. The context is set up in a static block when the class first loads, and every subclass
 * then uses it. Tests keep their data apart through their own categories and nanoTime-based names,
 * not by resetting data.
 */
package bps.module.famerp;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers.springSecurity;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import bps.core.application.PlatformConfig;
import bps.core.repository.Table;
import bps.module.famerp.model.Document;
import bps.module.famerp.model.Category;
import bps.module.famerp.service.CategoryService;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.RequestPostProcessor;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * The platform stand-in's context, made once as WebInitializer makes it, with MockMvc behind its
 * security filter.
 */
public abstract class PlatformTestSupport {

	protected static final AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
	protected static final MockMvc mvc;

	static {
		// Points the mock servlet context at src/main/webapp on disk, so views and resources
		// resolve from the project files.
		context.setServletContext(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()));
		context.register(PlatformConfig.class);
		// refresh has to come after the servlet context and the registration are set, and MockMvc
		// is built only from the running context.
		context.refresh();
		// springSecurity puts the security filter chain in front of every request, which is what
		// gives the 403 checks meaning.
		mvc = MockMvcBuilders.webAppContextSetup(context).apply(springSecurity()).build();
	}

	/**
	 * Loads the named account through the application's own UserDetailsService, so each request
	 * carries that account's real authorities.
	 */
	protected static RequestPostProcessor as(String login) {
		return user(context.getBean(UserDetailsService.class).loadUserByUsername(login));
	}

	/**
	 * A category of the test's own, so that its documents are found apart from the others.
	 */
	protected static Category newCategory() throws Exception {
		Category category = new Category();
		category.setTitle("Test " + System.nanoTime());
		context.getBean(CategoryService.class).save(category);
		return category;
	}

	/**
	 * The documents of the category in the document list, with one more filter field set.
	 */
	protected static List<Document> documents(Category category, String field, String value) throws Exception {
		// Each call uses a new session, so no filter stored by an earlier list request leaks in.
		MvcResult result = mvc.perform(post("/famerp/document/list").param("category", category.getId().toString())
				.param(field, value).session(new MockHttpSession()).with(as("admin")))
				.andExpect(view().name("famerp/document/documents")).andReturn();
		return ((Table<?>) result.getModelAndView().getModel().get("famerp_documents_table")).getRows().stream()
				.map(Document.class::cast).collect(Collectors.toList());
	}

	/**
	 * Uploads one document of the category with the scans, as the manual upload form does.
	 */
	protected static Document upload(Category category, byte[]... scans) throws Exception {
		MockMultipartHttpServletRequestBuilder request = multipart("/famerp/document/upload_document");
		// Empty customerId and documentTypeId leave those two links unset.
		request.param("categoryId", category.getId().toString()).param("customerId", "").param("documentTypeId", "");
		for (byte[] scan : scans) {
			request.file(new MockMultipartFile("scans", "scan.png", "image/png", scan));
		}
		// A successful manual upload redirects back to the upload page, and any other answer fails
		// the helper.
		mvc.perform(request.with(as("admin"))).andExpect(redirectedUrl("/famerp/document/manual_upload"));
		// Returns the newest document of the category, which is the one just uploaded because the
		// list is newest first; this holds only while no other upload reaches the same category in
		// between.
		return documents(category, "status", "").get(0);
	}

	/**
	 * A white PNG with the words in black, as a scanner would give it.
	 */
	protected static byte[] scan(String words) throws Exception {
		// A 1000 by 200 grayscale page; 48-point text on baseline 120 keeps the glyphs inside the
		// 200-pixel height.
		BufferedImage image = new BufferedImage(1000, 200, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 1000, 200);
		g.setColor(Color.BLACK);
		g.setFont(new Font("SansSerif", Font.PLAIN, 48));
		g.drawString(words, 40, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

}
