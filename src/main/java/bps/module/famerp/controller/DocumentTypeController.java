/*
 * Admin-only CRUD for document types built on DocumentTypeService: a session-filtered paged list,
 * a JSON list of all types, a form for adding and editing, and save and delete actions. Every path
 * that changes data finishes with a redirect to the list, except a failed save, which re-renders
 * the form with its errors.
 */
package bps.module.famerp.controller;

import static bps.module.famerp.FAMERPModule.FAM_ERP_ADMIN;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.module.famerp.filter.DocumentTypeFilter;
import bps.module.famerp.model.DocumentType;
import bps.module.famerp.service.DocumentTypeService;

import java.util.List;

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
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/famerp/document_type")
@PreAuthorize("hasRole('"+FAM_ERP_ADMIN+"')")
@SessionAttributes(
        names = {"famerp_DocumentTypeFilter"}
)
public class DocumentTypeController {

    @Autowired
    private DocumentTypeService documentTypeService;

    // Spring MVC calls this only when no filter is stored yet, since the class keeps
    // famerp_DocumentTypeFilter in the session.
    @ModelAttribute("famerp_DocumentTypeFilter")
    private DocumentTypeFilter filter(){
        return new DocumentTypeFilter();
    }

    @RequestMapping("/list")
    public String list(@ModelAttribute("famerp_DocumentTypeFilter") DocumentTypeFilter filter,
                       @DefaultOrder(order = "id", name = "document_type_table") Table<DocumentType> table) throws BPException {
        documentTypeService.list(table,filter);
        return "famerp/document_type/document_types";
    }

    // Returns every document type, with no filtering or paging.
    @RequestMapping(value="/list.json")
    public ResponseEntity<List<DocumentType>> list() throws BPException {
        return ResponseEntity.ok(documentTypeService.all());
    }

    // The reset parameter sends this request here instead of to the plain /list handler; dropping
    // the session filter makes the next list call start from a new one.
    @RequestMapping(value = "/list", params = { "reset" })
    public String reset(SessionStatus sessionStatus) {
        sessionStatus.setComplete();
        return "redirect:/famerp/document_type/list";
    }

    @RequestMapping(value="/{id}")
    public String edit(@PathVariable("id") Long id, Model model) throws BPException {
        // A lookup that returns null redirects instead of rendering the form with nothing to edit.
        if(id!=null) {
            DocumentType documentType = documentTypeService.get(id);
            if(documentType!=null) {
                prepareModel(model,documentType);
                return "famerp/document_type/document_type";
            }
        }
        return "redirect:/famerp/document_type/list";

    }

    // Shares the name edit with the id handler; it is reached through /add and starts from an
    // empty DocumentType.
    @RequestMapping(value = "/add")
    public String edit(Model model){
        prepareModel(model,new DocumentType());
        return "famerp/document_type/document_type";
    }

    @RequestMapping(value="", params = { "save" })
    public String save(@ModelAttribute("documentType") DocumentType documentType, BindingResult errors, Model model) {
        // Service errors are written into errors by describeException, so the same re-render path
        // serves both binding and business failures.
        if (!errors.hasErrors()) {
            try {
                documentTypeService.save(documentType);
                return "redirect:/famerp/document_type/list";
            } catch (BPException e){
                e.describeException(errors);
            }
        }
        prepareModel(model, documentType);
        return "famerp/document_type/document_type";
    }

    @RequestMapping(value="/delete/{id}")
    public String delete(@PathVariable("id") Long id, RedirectAttributes ra){
        if(id!=null) {
            try {
                documentTypeService.delete(id);
            } catch (BPException e) {
                // A failed delete still redirects; the message travels to the list page as the
                // flash attribute flasherror.
                ra.addFlashAttribute("flasherror", e.getMessage());
            }
        } else {
            ra.addFlashAttribute("flasherror", MessageUtils.getMessage("errors.not_found"));
        }
        return "redirect:/famerp/document_type/list";
    }

    private void prepareModel(Model model,DocumentType documentType){
        // The model name documentType must match save's @ModelAttribute for the form to bind back.
        model.addAttribute("documentType",documentType);
    }

}
