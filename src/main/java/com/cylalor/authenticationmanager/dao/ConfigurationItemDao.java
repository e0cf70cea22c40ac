/*
 * Data access contract for configuration items with String keys, adding a group lookup.
 */
package com.cylalor.authenticationmanager.dao;

import com.cylalor.authenticationmanager.domain.ConfigurationItem;

import java.util.List;

public interface ConfigurationItemDao extends GenericDao<ConfigurationItem, String> {
	List<ConfigurationItem> getAllByGroup(String groupName);
	
}
