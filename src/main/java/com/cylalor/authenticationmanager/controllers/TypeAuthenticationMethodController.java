/*
 * Serves the page that lists authentication methods. It loads all stored methods and lets
 * AuthenticationMethodHelper create and save any of its three known method classes that are
 * absent, then renders the list.
 */
package com.cylalor.authenticationmanager.controllers;

import com.cylalor.authenticationmanager.domain.AuthenticationMethod;
import com.cylalor.authenticationmanager.service.AuthenticationMethodService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class TypeAuthenticationMethodController {

	private String AUTHENTICATION_METHODS_PAGE = "viewAuthenticationMethodsPage";

	@Resource(name = "authenticationMethodService")
	private AuthenticationMethodService authenticationMethodService;

	@Autowired
	AuthenticationMethodHelper authenticationMethodHelper;

	@RequestMapping(value = "/authenticationMethods", method = RequestMethod.GET)
	public String getAuthenticationMethods(Model model) {
		List<AuthenticationMethod> authenticationMethods = authenticationMethodService
				.getAll();
		// The helper adds to the list returned by getAll in place, so that list must allow
		// additions, and the model receives the added entries too.
		authenticationMethodHelper.addMethodsNotInList(authenticationMethods);
		model.addAttribute("authenticationMethods", authenticationMethods);
		return AUTHENTICATION_METHODS_PAGE;
	}



}
