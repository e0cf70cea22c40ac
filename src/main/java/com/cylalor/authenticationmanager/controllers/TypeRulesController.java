/*
 * Serves a GET page listing every rule type: the values of TypeRules go into the model under
 * typeRules and are rendered by the viewTypeRulesPage view.
 */
package com.cylalor.authenticationmanager.controllers;

import com.cylalor.authenticationmanager.utility.rules.TypeRules;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class TypeRulesController {
	private static final String TYPE_RULES_PAGE = "viewTypeRulesPage";

	@RequestMapping(value = "/typerules/view", method = RequestMethod.GET)
	public String viewTypeRules(ModelMap model) {
		model.addAttribute("typeRules", TypeRules.values());
		return TYPE_RULES_PAGE;
	}

}
