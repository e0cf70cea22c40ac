/*
 * Rule data access keyed by Integer, adding retrieval of one subclass's rules.
 */
package com.cylalor.authenticationmanager.dao;

import com.cylalor.authenticationmanager.domain.Rule;

import java.util.List;

public interface RuleDao extends GenericDao<Rule, Integer> {
	List<Rule> findAllByRuleClass(Class<? extends Rule> ruleClass);
}
