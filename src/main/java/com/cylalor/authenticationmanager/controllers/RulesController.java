/*
 * Web pages to list, add, edit, delete and save rules, one rule type at a time. The typeId path
 * segment picks a TypeRules entry. That entry's Java class name is loaded by reflection, both to
 * query rules of that type and to create an empty rule. After a delete, a successful save, or an
 * edit of a missing rule, the handler calls viewRules, so the user lands back on the list for the
 * same type.
 */
package com.cylalor.authenticationmanager.controllers;

import com.cylalor.authenticationmanager.domain.Rule;
import com.cylalor.authenticationmanager.service.RuleService;
import com.cylalor.authenticationmanager.utility.rules.TypeRules;
import com.cylalor.authenticationmanager.validators.RuleFormValidator;

import java.util.List;

import javax.annotation.Resource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class RulesController {
	protected static Logger logger = Logger.getLogger(RulesController.class);

	private static final String RULES_PAGE = "viewRulesPage";
	private static final String RULE_PAGE = "rulePage";

	@Resource(name = "RuleService")
	private RuleService ruleService;

	@Autowired
	private RuleFormValidator ruleValidator;

	@RequestMapping(value = "/rules/{typeId}/view", method = RequestMethod.GET)
	public String viewRules(ModelMap model, @PathVariable Integer typeId)
			throws ClassNotFoundException {
		logger.debug("Received request to show all rules");

		TypeRules typeRule = TypeRules.getTypeRuleById(typeId);
		// Class.forName loads the class named by the type entry. A name that cannot be found
		// throws ClassNotFoundException out of the handler, and the cast to a Rule subclass is
		// unchecked.
		List<Rule> rules = ruleService
				.findByTypeOfRule((Class<? extends Rule>) Class.forName(typeRule
						.getJavaClass()));
		model.addAttribute("rules", rules);
		model.addAttribute("ruleType", typeRule.getNameType());
		model.addAttribute("typeId", typeId);
		return RULES_PAGE;
	}

	@RequestMapping(value = "/rule/{typeId}/edit/{idRule}", method = RequestMethod.GET)
	public String editRule(ModelMap model, @PathVariable Integer typeId,
			@PathVariable Integer idRule) throws ClassNotFoundException {

		logger.debug("Received request to edit rule typeId:" + typeId
				+ " idRule:" + idRule);

		Rule selectedRule = ruleService.get(idRule);

		// An unknown idRule does not lead to an error page; the user is shown the rule list for
		// that type instead.
		if (selectedRule != null) {

			TypeRules typeRule = TypeRules.getTypeRuleById(typeId);
			model.addAttribute("ruleType", typeRule.getNameType());
			model.addAttribute("rule", selectedRule);
			return RULE_PAGE;
		} else {
			return viewRules(model, typeId);
		}
	}

	@RequestMapping(value = "/rule/{typeId}/delete/{idRule}", method = RequestMethod.POST)
	public String deleteRule(ModelMap model, @PathVariable Integer typeId,
			@PathVariable Integer idRule) throws ClassNotFoundException {
		logger.debug("Received request to delete rule typeId:" + typeId
				+ " idRule:" + idRule);

		ruleService.delete(idRule);

		return viewRules(model, typeId);
	}

	@RequestMapping(value = "/rule/{typeId}/add", method = RequestMethod.GET)
	public String newRule(ModelMap model, @PathVariable Integer typeId)
			throws InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		logger.debug("Received request to add rule typeId:" + typeId);

		TypeRules typeRule = TypeRules.getTypeRuleById(typeId);
		// A fresh instance of the type's class makes the form start from an empty rule of the
		// right subtype. It replaces the model attribute that getRule already put under the same
		// name.
		Rule rule = (Rule) Class.forName(typeRule.getJavaClass()).newInstance();

		model.addAttribute("typeId", typeId);
		model.addAttribute("rule", rule);
		return RULE_PAGE;
	}

	/**
	 * Spring calls this before each handler in this controller, so every mapping here needs a
	 * typeId path variable. On a POST to saveOrUpdate, the form fields are bound onto this
	 * instance, which is how the abstract Rule parameter receives a concrete subclass.
	 */
	@ModelAttribute("rule")
	public Rule getRule(@PathVariable Integer typeId)
			throws InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		TypeRules typeRule = TypeRules.getTypeRuleById(typeId);
		return (Rule) Class.forName(typeRule.getJavaClass()).newInstance();
	}

	@RequestMapping(value = "/rule/{typeId}/saveOrUpdate", method = RequestMethod.POST)
	public String saveOrUpdateRule(ModelMap model,
			@PathVariable Integer typeId,
			@ModelAttribute("rule") Rule rule, BindingResult result)
			throws ClassNotFoundException {
		logger.debug("Received request to save or update rule:" + rule);

		// Validation runs after binding. On errors, typeId is put back in the model and the form
		// is shown again with the bound rule and its errors.
		ruleValidator.validate(rule, result);
		if (result.hasErrors()) {
			model.addAttribute("typeId", typeId);
			return RULE_PAGE;
		}
		ruleService.saveOrUpdate(rule);

		return viewRules(model, typeId);
	}
}
