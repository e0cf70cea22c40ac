/*
 * Produces one score by summing every stored rule. applyRulesAndGetScore delegates to
 * calculatePointsRules, which loads all rules through RuleService and adds up each rule's own
 * calculateScore result, logging each step at debug level.
 */
package com.cylalor.authenticationmanager.service;

import com.cylalor.authenticationmanager.domain.Rule;
import com.cylalor.authenticationmanager.loggedusers.LoggedUserList;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This service applies all stored rules and sums up their scores
 * 
 * 
 */
@Service("rulesService")
public class ApplyRulesService {
    @Autowired
    RuleService ruleService;
    @Autowired
    LoggedUserList loggedUserList;

    protected static Logger LOGGER = LoggerFactory.getLogger(ApplyRulesService.class);

    public int applyRulesAndGetScore() {
        return calculatePointsRules();
    }

    private int calculatePointsRules() {
        LOGGER
                .debug("Calculating points across all rules");

        int points = 0;

        int ruleScore;
        // Example: rules scoring 10, 0 and 5 give 15; with no rules stored the result is 0.
        List<Rule> rules = ruleService.getAll();
        for (Rule rule : rules) {
            ruleScore = rule.calculateScore();
            LOGGER.debug(" Rule: " + rule.getDescription() + " score:" + ruleScore);
            points += ruleScore;
        }

        LOGGER.debug("Total points all rules:" + points);

        return points;
    }

}
