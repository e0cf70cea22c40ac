/*
 * Passes each configuration-item operation to ConfigurationItemDao and logs it at debug level.
 * Items are keyed by a string id and grouped by a group name. One convenience method flattens a
 * group into a map of names to values.
 */
package com.cylalor.authenticationmanager.service;

import com.cylalor.authenticationmanager.dao.ConfigurationItemDao;
import com.cylalor.authenticationmanager.domain.ConfigurationItem;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This service performs CRUD operations on the configuration items
 * 
 * 
 */
@Service("configurationService")
public class ConfigurationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationService.class);

    @Autowired
    private ConfigurationItemDao configurationItemDao;

    public List<ConfigurationItem> getAll() {
        LOGGER.debug("Retrieving all Configuration Items");
        return configurationItemDao.getAll();
    }

    public List<ConfigurationItem> getAllByGroup(String groupName) {
        LOGGER.debug("Retrieving all Configuration Items for group " + groupName);
        return configurationItemDao.getAllByGroup(groupName);
    }

    /**
     * Example: items ("a", "1") and ("b", "2") in the group give {a=1, b=2}. An empty group gives
     * an empty map, and if two items share a name, the one later in the DAO's list overwrites the
     * earlier.
     */
    public HashMap<String, String> getAllByGroupAsHashmap(String groupName) {
        HashMap<String, String> itemsHashMap = new HashMap<String, String>();
        for (ConfigurationItem item : getAllByGroup(groupName)) {
            itemsHashMap.put(item.getName(), item.getValue());
        }
        return itemsHashMap;
    }

    /**
     * The id is the full key; LogManager passes "logging.level" here and treats a null result as
     * "not configured".
     */
    public ConfigurationItem get(String id) {
        LOGGER.debug("Retrieving Configuration Item id:" + id);
        return configurationItemDao.findById(id);
    }

    public void delete(String id) {
        LOGGER.debug("Deleting Configuration Item: " + id);
        configurationItemDao.deleteById(id);
    }

    public void saveOrUpdate(ConfigurationItem configItem) {
        LOGGER.debug("Saving Configuration Item: " + configItem);
        configurationItemDao.saveOrUpdate(configItem);
    }
}
