/*
 * Hibernate rule DAO whose extra query builds a Criteria on the given class. With single-table
 * rules it returns only that subclass's rows, or every rule when given Rule.
 */
package com.cylalor.authenticationmanager.dao;

import com.cylalor.authenticationmanager.domain.Rule;

import java.util.List;

import org.hibernate.Criteria;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class RuleDaoImpl extends GenericDaoImpl<Rule, Integer> implements RuleDao {
	@Override
	@SuppressWarnings("unchecked")
	@Transactional (readOnly=true)
	public List<Rule> findAllByRuleClass(Class<? extends Rule> ruleClass) {
		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(ruleClass);
		return criteria.list();
	}
}
