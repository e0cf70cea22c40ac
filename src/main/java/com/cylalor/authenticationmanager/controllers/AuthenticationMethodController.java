/*
 * Admin controller for configuring authentication methods. Before each handler,
 * getAuthenticationMethod turns the typeId path segment into an empty instance of the matching
 * subclass, so form fields bind to that concrete type. The edit handler replaces that instance
 * with the stored record. The save handler persists the bound object and redirects to the list
 * path.
 */
package com.cylalor.authenticationmanager.controllers;

import com.cylalor.authenticationmanager.domain.AuthenticationMethod;
import com.cylalor.authenticationmanager.domain.SoftTokenAuthenticationMethod;
import com.cylalor.authenticationmanager.domain.TuringAuthenticationMethod;
import com.cylalor.authenticationmanager.domain.UsernamePasswordAuthenticationMethod;
import com.cylalor.authenticationmanager.service.AuthenticationMethodService;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Contains the controllers responsible for setting up the authentication
 * methods. Each one has its own configuration page.
 *
 */
@Controller
public class AuthenticationMethodController {

    /**
     * View name shared by the edit handler and by the save handler when binding fails.
     */
    private String AUTHENTICATION_METHOD_PAGE = "authenticationMethodPage";

    @Resource(name = "authenticationMethodService")
    private AuthenticationMethodService authenticationMethodService;

    @Autowired
    AuthenticationMethodHelper authenticationMethodHelper;

    /**
     * Runs before every handler here; both mappings contain {typeId}, so the path variable is
     * always available. For example, "SOFT_TOKEN" yields a new SoftTokenAuthenticationMethod, and
     * any unlisted value yields null.
     */
    @ModelAttribute("authenticationMethod")
    public AuthenticationMethod getAuthenticationMethod(
            @PathVariable String typeId) throws InstantiationException,
            IllegalAccessException, ClassNotFoundException {

        if (typeId.equals("TURING")) {
            return new TuringAuthenticationMethod();
        } else if (typeId.equals("USERNAME_PASSWORD")) {
            return new UsernamePasswordAuthenticationMethod();
        } else if (typeId.equals("SOFT_TOKEN")) {
            return new SoftTokenAuthenticationMethod();
        } else
            return null;

    }

    @RequestMapping(value = "/authenticationMethod/{typeId}/edit/{id}", method = RequestMethod.GET)
    public String editAuthenticationMethod(Model model, @PathVariable String typeId, @PathVariable int id) {
        // Overwrites the blank instance from getAuthenticationMethod with the stored record for
        // this id; typeId is used only by that earlier method.
        model.addAttribute("authenticationMethod", authenticationMethodService.get(id));
        return AUTHENTICATION_METHOD_PAGE;
    }

    @RequestMapping(value = "/authenticationMethod/{typeId}/saveOrUpdate", method = RequestMethod.POST)
    public String updateAuthenticationMethod(@PathVariable String typeId, Model model,
                                             @ModelAttribute("authenticationMethod") AuthenticationMethod authenticationMethod, BindingResult result) {
        // With binding errors the page is shown again without saving.
        if (result.hasErrors()) {
            return AUTHENTICATION_METHOD_PAGE;
        }
        authenticationMethodService.saveOrUpdate(authenticationMethod);
        // A redirect makes the browser issue a fresh GET to /authenticationMethods after the save.
        return "redirect:/authenticationMethods";
    }
}
