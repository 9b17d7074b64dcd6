/*
 * Admin-only web CRUD for categories: a paged list whose filter lives in the HTTP session, a JSON
 * list of all categories, an add/edit form and delete. Form posts go to save, which redirects to
 * the list on success and redisplays the form with errors on failure. Delete reports failures
 * through a flash attribute after its redirect.
 */
package bps.module.famerp.controller;

import static bps.module.famerp.FAMERPModule.FAM_ERP_ADMIN;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.module.famerp.filter.CategoryFilter;
import bps.module.famerp.model.Category;
import bps.module.famerp.service.CategoryService;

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
@RequestMapping("/famerp/category")
@PreAuthorize("hasRole('"+FAM_ERP_ADMIN+"')")
@SessionAttributes(
        names = {"famerp_CategoryFilter"}
)
public class CategoryController {

    @Autowired
    private CategoryService categoryService;

    // Spring MVC calls this only when the session holds no filter yet, so a first visit or a visit
    // after reset starts with an empty filter.
    @ModelAttribute("famerp_CategoryFilter")
    private CategoryFilter filter(){
        return new CategoryFilter();
    }

    @RequestMapping("/list")
    public String list(@ModelAttribute("famerp_CategoryFilter") CategoryFilter filter,
                       @DefaultOrder(order = "id", name = "category_table") Table<Category> table) throws BPException {
        // The service fills the injected Table with the filtered page; @DefaultOrder supplies id
        // as the sort column.
        categoryService.list(table,filter);
        return "famerp/category/categories";
    }

    @RequestMapping(value="/list.json")
    public ResponseEntity<List<Category>> list() throws BPException {
        return ResponseEntity.ok(categoryService.all());
    }

    // Requests to /list carrying a reset parameter match this narrower mapping; setComplete drops
    // the session filter so the redirected list gets a fresh one from filter().
    @RequestMapping(value = "/list", params = { "reset" })
    public String reset(SessionStatus sessionStatus) {
        sessionStatus.setComplete();
        return "redirect:/famerp/category/list";
    }

    @RequestMapping(value="/{id}")
    public String edit(@PathVariable("id") Long id, Model model) throws BPException {
        // An unknown id falls back to the list instead of showing an empty form.
        if(id!=null) {
            Category category= categoryService.get(id);
            if(category!=null) {
                prepareModel(model,category);
                return "famerp/category/category";
            }
        }
        return "redirect:/famerp/category/list";

    }

    @RequestMapping(value = "/add")
    public String add(Model model){
        prepareModel(model,new Category());
        return "famerp/category/category";
    }

    // The form posts to the controller's base path with a save parameter. Binding errors skip the
    // service, and a BPException is copied into the same BindingResult so the form redisplays with
    // its messages.
    @RequestMapping(value="", params = { "save" })
    public String save(@ModelAttribute("category") Category category, BindingResult errors, Model model) {
        if (!errors.hasErrors()) {
            try {
                categoryService.save(category);
                return "redirect:/famerp/category/list";
            } catch (BPException e){
                e.describeException(errors);
            }
        }
        prepareModel(model, category);
        return "famerp/category/category";
    }

    @RequestMapping(value="/delete/{id}")
    public String delete(@PathVariable("id") Long id, RedirectAttributes ra){
        if(id!=null) {
            try {
                categoryService.delete(id);
            } catch (BPException e) {
                // Flash attributes survive the redirect, so the list page can show why deletion
                // failed.
                ra.addFlashAttribute("flasherror", e.getMessage());
            }
        } else {
            ra.addFlashAttribute("flasherror", MessageUtils.getMessage("errors.not_found"));
        }
        return "redirect:/famerp/category/list";
    }

    private void prepareModel(Model model,Category category){
        // The attribute name category matches save's @ModelAttribute, so the rendered form binds
        // back into a Category.
        model.addAttribute("category",category);
    }

}
