/*
 * Hibernate implementation of the configuration item DAO. It reuses the generic CRUD methods and
 * treats a group as a name prefix.
 */
package com.cylalor.authenticationmanager.dao;

import com.cylalor.authenticationmanager.domain.ConfigurationItem;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class ConfigurationItemDaoImpl extends GenericDaoImpl<ConfigurationItem, String> implements ConfigurationItemDao {

	@Override
	@Transactional (readOnly=true)
	public List<ConfigurationItem> getAllByGroup(String groupName) {
		 // Matches names that start with groupName using SQL LIKE, so "mail" returns both "mail"
		 // and "mail.host". Any % or _ inside groupName also acts as a wildcard.
		 Criteria criteria = sessionFactory.getCurrentSession().createCriteria(ConfigurationItem.class).add(Restrictions.like("name",groupName+"%"));
		return (List<ConfigurationItem>)criteria.list();
	}
	

}
