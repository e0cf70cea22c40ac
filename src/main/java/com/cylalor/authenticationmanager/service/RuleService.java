/*
 * Passes Rule operations through to RuleDao, logging each at debug level. Rules are keyed by an
 * integer id and can also be fetched by their concrete subclass. ApplyRulesService uses getAll to
 * sum the scores of all rules.
 */
package com.cylalor.authenticationmanager.service;

import com.cylalor.authenticationmanager.dao.RuleDao;
import com.cylalor.authenticationmanager.domain.Rule;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This service handles the CRUD operations for rules
 * 
 */
@Service("RuleService")
public class RuleService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RuleService.class);

    @Autowired
    private RuleDao ruleDao;

    public List<Rule> getAll() {
        LOGGER.debug("Retrieving all Rule records");
        return ruleDao.getAll();
    }

    public Rule get(Integer id) {
        LOGGER.debug("Retrieving Rule records id:" + id);
        return ruleDao.findById(id);
    }

    public void delete(Integer id) {
        LOGGER.debug("Deleting Rule: " + id);
        ruleDao.deleteById(id);
    }

    public void saveOrUpdate(Rule rule) {
        LOGGER.debug("Saving Rule: " + rule);
        ruleDao.saveOrUpdate(rule);
    }

    public List<Rule> findByTypeOfRule(Class<? extends Rule> ruleClass) {
        // ruleClass must not be null, because its simple name is read for the log message before
        // the DAO is called.
        LOGGER.debug("Retrieving Rule records by type: " + ruleClass.getSimpleName());
        return ruleDao.findAllByRuleClass(ruleClass);
    }

}
