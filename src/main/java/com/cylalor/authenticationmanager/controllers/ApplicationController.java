/*
 * Spring MVC controller for creating, editing, listing and deleting Application records through
 * ApplicationService. The list view reads the "applications" model entry, and the add and edit
 * pages share one form view bound to "applicationAttribute". Each POST handler saves or deletes
 * the record and then calls getApplications directly. That call reloads the list and renders the
 * list view in the same response, with no redirect.
 */
package com.cylalor.authenticationmanager.controllers;

import com.cylalor.authenticationmanager.domain.Application;
import com.cylalor.authenticationmanager.service.ApplicationService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Handles requests for the administration of applications.
 */
@Controller
public class ApplicationController {
    protected static Logger logger = LoggerFactory
            .getLogger(ApplicationController.class);
    /**
     * View names returned by the handlers; the add and edit pages share the first one.
     */
    public static final String EDIT_ADD_APPLICATION_PAGE = "applicationPage";
    public static final String APPLICATIONS_PAGE = "viewApplicationsPage";

    @Autowired
    private ApplicationService applicationService;

    @RequestMapping(value = "/applications", method = RequestMethod.GET)
    public String getApplications(Model model) {
        logger.debug("Received request to show all applications");

        // Reloaded from the service on every call, so the list reflects any save or delete the
        // calling handler has just done.
        List<Application> applications = applicationService.getAll();

        model.addAttribute("applications", applications);

        return APPLICATIONS_PAGE;
    }

    @RequestMapping(value = "/applications/add", method = RequestMethod.GET)
    public String getAdd(Model model) {
        logger.debug("Received request to show add appication page");

        // A blank Application gives the add form an empty object to bind its fields to.
        model.addAttribute("applicationAttribute", new Application());

        return EDIT_ADD_APPLICATION_PAGE;
    }

    @RequestMapping(value = "/applications/add", method = RequestMethod.POST)
    public String add(Model model,
                      @ModelAttribute("applicationAttribute") Application application, BindingResult result) {
        logger.debug("Received request to add new application: " + application);
        // With binding errors the form is shown again without saving, and the bound object keeps
        // the values the user typed.
        if (result.hasErrors()) {
            return EDIT_ADD_APPLICATION_PAGE;
        }
        applicationService.saveOrUpdate(application);
        // Renders the list directly rather than redirecting, so the browser's address stays at the
        // POST path.
        return getApplications(model);
    }

    @RequestMapping(value = "/applications/delete/{id}", method = RequestMethod.POST)
    public String delete(Model model, @PathVariable int id) {
        logger.debug("Received request to delete existing application with id:"
                + id);

        // The id comes from the path; what happens when no record has that id depends on the
        // service.
        applicationService.delete(id);

        return getApplications(model);
    }

    @RequestMapping(value = "/applications/edit/{id}", method = RequestMethod.GET)
    public String getEdit(Model model, @PathVariable int id) {
        logger.debug("Received request to show edit application page with id:"
                + id);

        // The stored record under the same attribute name, so the shared form page is pre-filled
        // with it.
        model.addAttribute("applicationAttribute",
                applicationService.get(id));

        return EDIT_ADD_APPLICATION_PAGE;
    }

    @RequestMapping(value = "/applications/saveOrUpdate", method = RequestMethod.POST)
    public String saveOrUpdate(
            @ModelAttribute("applicationAttribute") Application application,
            BindingResult result, Model model) {
        logger.debug("Received request to update application: " + application);
        if (result.hasErrors()) {
            return EDIT_ADD_APPLICATION_PAGE;
        }

        // Both the add and saveOrUpdate paths reach this same service call; the service decides
        // whether to insert or update.
        applicationService.saveOrUpdate(application);

        return getApplications(model);
    }

}
