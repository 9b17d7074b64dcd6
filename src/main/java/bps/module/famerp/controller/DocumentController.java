/*
 * Web endpoints for scanned documents and their archive. Both FAM ERP rights may use them, while
 * the upload and delete endpoints add an admin-only check on top. Two independent session filters
 * back the document list and the archive list, each with a reset endpoint that clears the session
 * attributes. Uploads pass category, customer, document type and scans to DocumentService.save.
 * The PDF and scan views look up the stored blob and forward to the shared /files handler by its
 * guid.
 */
package bps.module.famerp.controller;

import static bps.module.famerp.FAMERPModule.FAM_ERP_ADMIN;
import static bps.module.famerp.FAMERPModule.FAM_ERP_USER;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.IdLabel;
import bps.core.util.JSONUtils;
import bps.core.util.MessageUtils;
import bps.module.admin.model.BPSBlobFile;
import bps.module.admin.model.User;
import bps.module.famerp.controller.form.MultipleUploadForm;
import bps.module.famerp.controller.form.UploadForm;
import bps.module.famerp.filter.ArchiveDocumentFilter;
import bps.module.famerp.filter.DocumentFilter;
import bps.module.famerp.model.Document;
import bps.module.famerp.service.CategoryService;
import bps.module.famerp.service.CustomerService;
import bps.module.famerp.service.DocumentService;
import bps.module.famerp.service.DocumentTypeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;

/**
 * Method-level PreAuthorize annotations on the upload and delete handlers take precedence over
 * this class rule and admit admins only.
 */
@Controller
@RequestMapping("/famerp")
@PreAuthorize("hasRole('" + FAM_ERP_ADMIN + "') or hasRole('" + FAM_ERP_USER + "')")
@SessionAttributes(
        names = {"famerp_DocumentFilter", "famerp_ArchiveDocumentFilter"}
)
public class DocumentController {

    @Autowired
    private DocumentService documentService;

    @Autowired
    private CategoryService categoryService;

    @Autowired
    private CustomerService customerService;

    @Autowired
    private DocumentTypeService documentTypeService;

    // Each filter factory runs only while its attribute is absent from the session, so the two
    // lists keep separate filter state.
    @ModelAttribute("famerp_DocumentFilter")
    private DocumentFilter documentFilter() {
        return new DocumentFilter();
    }

    @ModelAttribute("famerp_ArchiveDocumentFilter")
    private ArchiveDocumentFilter archiveDocumentFilter() {
        return new ArchiveDocumentFilter();
    }

    @RequestMapping("/document/list")
    public String list(@ModelAttribute("famerp_DocumentFilter") DocumentFilter filter,
                       @DefaultOrder(order = "creationDate", asc = false, name = "famerp_documents_table") Table<Document> table,
                       Model model) throws BPException {
        // Status ids are the enum constant names such as IMPORTED, with labels resolved from
        // message keys like famerp.IMPORTED.
        List<IdLabel> statuses = new ArrayList<>();
        statuses.add(new IdLabel(Document.Status.IMPORTED.toString(), MessageUtils.getMessage("famerp.IMPORTED")));
        statuses.add(new IdLabel(Document.Status.RECOGNIZED.toString(), MessageUtils.getMessage("famerp.RECOGNIZED")));
        statuses.add(new IdLabel(Document.Status.ARCHIVED.toString(), MessageUtils.getMessage("famerp.ARCHIVED")));
        model.addAttribute("statuses", statuses);
        model.addAttribute("categories",categoryService.all());
        model.addAttribute("customers",customerService.all());
        model.addAttribute("documentTypes",documentTypeService.all());
        // Lookup lists for categories, customers and document types are loaded first; the service
        // then fills the table, newest creationDate first by default.
        documentService.list(filter, table);
        return "famerp/document/documents";
    }

    @RequestMapping(value = "/document/list", params = {"reset"})
    public String reset(SessionStatus sessionStatus) {
        // setComplete clears both session filters declared by this controller, not just the
        // document one.
        sessionStatus.setComplete();
        return "redirect:/famerp/document/list";
    }


    @RequestMapping(value = "/document/manual_upload")
    public String manualUpload(Model model) throws BPException {
        model.addAttribute("categories",categoryService.all());
        model.addAttribute("customers",customerService.all());
        model.addAttribute("documentTypes",documentTypeService.all());
        model.addAttribute("uploadForm",new UploadForm());
        return "famerp/document/manual_upload";
    }

    @RequestMapping(value = "/document/upload_document")
    @PreAuthorize("hasRole('" + FAM_ERP_ADMIN + "')")
    public String uploadDocument(@ModelAttribute UploadForm uploadForm, BindingResult errors) throws BPException {
        //TODO validate form ?
        documentService.save(uploadForm.getCategoryId(),uploadForm.getCustomerId(),uploadForm.getDocumentTypeId(),uploadForm.getScans());
        // After saving, the user is redirected back to a fresh upload form.
        return "redirect:/famerp/document/manual_upload";
    }

    @RequestMapping(value = "/document/upload_documents")
    @PreAuthorize("hasRole('" + FAM_ERP_ADMIN + "')")
    public ResponseEntity<Map<String, Object>> uploadDocument(@ModelAttribute MultipleUploadForm multipleUploadForm, BindingResult errors) throws BPException {
        // Saves one document per entry in order; a BPException from any save leaves the loop and
        // the method, so later entries are not saved.
        for(UploadForm uploadForm:multipleUploadForm.getDocuments()) {
            documentService.save(uploadForm.getCategoryId(), uploadForm.getCustomerId(), uploadForm.getDocumentTypeId(), uploadForm.getScans());
        }
        // The JSON reply is built from the binding errors only, because save failures surface as
        // exceptions instead.
        return ResponseEntity.ok(JSONUtils.jsonResponse(errors));
    }

    @RequestMapping(value = "/document/C{id}.pdf")
    public String pdf(@PathVariable("id") Long id, HttpServletRequest request) throws BPException {
        // When no PDF blob exists, the literal text null becomes the guid, so the forward goes to
        // /files/null.
        String guid = "null";
        BPSBlobFile pdf = documentService.getPdfFile(id);
        if (pdf != null) {
            guid = pdf.getGuid();
        }
        // Marks the request as forwarded before dispatching to /files with the inline flag, the
        // same steps that scans takes.
        request.setAttribute("forwarded", true);
        return "forward:/files/" + guid + "?inline";
    }

    @RequestMapping(value = "/document/{id}/scan")
    public String scans(@PathVariable("id") Long id, HttpServletRequest request) throws BPException {
        String guid = "null";
        // Same lookup-and-forward as pdf, but for the document's scan blob.
        BPSBlobFile scan = documentService.getScanFile(id);
        if (scan != null) {
            guid = scan.getGuid();
        }
        request.setAttribute("forwarded", true);
        return "forward:/files/" + guid + "?inline";
    }

    @RequestMapping(value = "/document/delete/{documentId}")
    @PreAuthorize("hasRole('" + FAM_ERP_ADMIN + "')")
    public String delete(@PathVariable("documentId") Long documentId) throws BPException {
        // No flash message here: a BPException escapes to the framework's exception handling.
        documentService.delete(documentId);
        return "redirect:/famerp/document/list";
    }

    @RequestMapping(value = "/archive/list")
    public String archiveList(@ModelAttribute("famerp_ArchiveDocumentFilter") ArchiveDocumentFilter filter,
                       @DefaultOrder(order = "creationDate", asc = false, name = "famerp_documents_table") Table<Document> table, Model model, User user) throws BPException {
        // Archived documents use their own filter and table; userAdmin passes the admin check
        // result to the view.
        documentService.listArchived(filter, table);
        model.addAttribute("userAdmin",user.hasAtLeastRight(FAM_ERP_ADMIN));
        model.addAttribute("categories",categoryService.all());
        model.addAttribute("customers",customerService.all());
        model.addAttribute("documentTypes",documentTypeService.all());
        return "famerp/document/archived_documents";
    }

    @RequestMapping(value = "/to_archive/{documentId}")
    public String archive(@PathVariable("documentId") Long documentId) throws BPException {
        // Unlike delete, archiving needs only the class-level rule, so plain users may call it.
        documentService.archive(documentId);
        return "redirect:/famerp/archive/list";
    }

    @RequestMapping(value = "/archive/{documentId}")
    public String viewInArchive(@PathVariable("documentId") Long documentId, Model model) throws BPException {
        model.addAttribute("document",documentService.get(documentId));
        return "famerp/document/archived_document";
    }

    @RequestMapping(value = "/archive/list", params = {"reset"})
    public String resetArchive(SessionStatus sessionStatus) {
        // Clears the session filters like reset does, but redirects back to the archive list.
        sessionStatus.setComplete();
        return "redirect:/famerp/archive/list";
    }

    @RequestMapping(value = "/archive/delete/{documentId}")
    @PreAuthorize("hasRole('" + FAM_ERP_ADMIN + "')")
    public String deleteArchived(@PathVariable("documentId") Long documentId) throws BPException {
        // Same service delete as the document list's delete; only the redirect target differs.
        documentService.delete(documentId);
        return "redirect:/famerp/archive/list";
    }
}
