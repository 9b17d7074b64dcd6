/*
 * Admin-only customer maintenance over HTTP: filtered paging with the filter kept in the session,
 * a JSON feed of every customer, an add/edit form, save and delete, all delegated to
 * CustomerService. Successful saves and every delete end in a redirect to the list. Service
 * failures come back as form errors or as a flash message.
 */
package bps.module.famerp.controller;

import static bps.module.famerp.FAMERPModule.FAM_ERP_ADMIN;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.module.famerp.filter.CustomerFilter;
import bps.module.famerp.model.Customer;
import bps.module.famerp.service.CustomerService;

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
@RequestMapping("/famerp/customer")
@PreAuthorize("hasRole('"+FAM_ERP_ADMIN+"')")
@SessionAttributes(
        names = {"famerp_CustomerFilter"}
)
public class CustomerController {

    @Autowired
    private CustomerService customerService;

    // Only invoked when no famerp_CustomerFilter is in the session yet, giving a blank filter on a
    // first visit and after reset.
    @ModelAttribute("famerp_CustomerFilter")
    private CustomerFilter filter(){
        return new CustomerFilter();
    }

    @RequestMapping("/list")
    public String list(@ModelAttribute("famerp_CustomerFilter") CustomerFilter filter,
                       @DefaultOrder(order = "id", name = "customer_table") Table<Customer> table) throws BPException {
        // Sorting falls back to the id column through @DefaultOrder on the table parameter.
        customerService.list(table,filter);
        return "famerp/customer/customers";
    }

    @RequestMapping(value="/list.json")
    public ResponseEntity<List<Customer>> list() throws BPException {
        return ResponseEntity.ok(customerService.all());
    }

    @RequestMapping(value = "/list", params = { "reset" })
    public String reset(SessionStatus sessionStatus) {
        // Clears the session filter, then redirects so that the next list call rebuilds it.
        sessionStatus.setComplete();
        return "redirect:/famerp/customer/list";
    }

    @RequestMapping(value="/{id}")
    public String edit(@PathVariable("id") Long id, Model model) throws BPException {
        // Both a missing id and a customer the service cannot find lead back to the list.
        if(id!=null) {
            Customer customer= customerService.get(id);
            if(customer!=null) {
                prepareModel(model,customer);
                return "famerp/customer/customer";
            }
        }
        return "redirect:/famerp/customer/list";

    }

    // This shares its method name with the id-based edit; the /add mapping, not the name,
    // separates them, and it opens the form on an empty Customer.
    @RequestMapping(value = "/add")
    public String edit(Model model){
        prepareModel(model,new Customer());
        return "famerp/customer/customer";
    }

    @RequestMapping(value="", params = { "save" })
    public String save(@ModelAttribute("customer") Customer customer, BindingResult errors, Model model) {
        if (!errors.hasErrors()) {
            try {
                customerService.save(customer);
                return "redirect:/famerp/customer/list";
            } catch (BPException e){
                // describeException turns the service error into BindingResult entries, after
                // which the form is rendered again with the submitted values.
                e.describeException(errors);
            }
        }
        prepareModel(model, customer);
        return "famerp/customer/customer";
    }

    @RequestMapping(value="/delete/{id}")
    public String delete(@PathVariable("id") Long id, RedirectAttributes ra){
        if(id!=null) {
            try {
                customerService.delete(id);
            } catch (BPException e) {
                // The exception message is shown on the list page after the redirect via a flash
                // attribute.
                ra.addFlashAttribute("flasherror", e.getMessage());
            }
        } else {
            ra.addFlashAttribute("flasherror", MessageUtils.getMessage("errors.not_found"));
        }
        return "redirect:/famerp/customer/list";
    }

    private void prepareModel(Model model,Customer customer){
        model.addAttribute("customer",customer);
    }

}
