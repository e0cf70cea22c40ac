/*
 * Web pages for reading stored log records and for setting the logging level. Both viewLog
 * handlers pass a LogViewConfiguration to populateModel: GET passes a default one and POST passes
 * the one bound from the form. populateModel turns it into a paged, level-filtered query on
 * LogService. The configuration pages read the stored level from the logging configuration group,
 * falling back to the LogManager default. Saving stores a new level and then asks LogManager to
 * reinitialise the logger.
 */
package com.cylalor.authenticationmanager.controllers;

import com.cylalor.authenticationmanager.domain.ConfigurationItem;
import com.cylalor.authenticationmanager.domain.LogViewConfiguration;
import com.cylalor.authenticationmanager.domain.LoggingConfiguration;
import com.cylalor.authenticationmanager.domain.LoggingEventWrapper;
import com.cylalor.authenticationmanager.logging.LogManager;
import com.cylalor.authenticationmanager.service.ConfigurationService;
import com.cylalor.authenticationmanager.service.LogService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class LoggingController {
	@Autowired
	private ConfigurationService configurationService;
	@Autowired
	private LogManager logManager;
	@Autowired
	private LogService logService;

	@RequestMapping(value = "/viewLog", method = RequestMethod.GET)
	public String viewLog(ModelMap model) {
		LogViewConfiguration logViewConfiguration = new LogViewConfiguration();
		return populateModel(model, logViewConfiguration);

	}

	/**
	 * Binds the submitted page size, page number, sort order and level, so the same page is
	 * re-rendered with the user's choices kept in the form.
	 */
	@RequestMapping(value = "/viewLog", method = RequestMethod.POST)
	public String viewLogWithUserSettings(ModelMap model,
			@ModelAttribute("logViewConfiguration") LogViewConfiguration logViewConfiguration,
			BindingResult result) {
		return populateModel(model, logViewConfiguration);
	}

	private String populateModel(ModelMap model,
			LogViewConfiguration logViewConfiguration) {

		// Log4j's Level.toLevel falls back to DEBUG when the string is null or not a known level
		// name, so an unset level still yields a filter level.
		Level level = Level.toLevel(logViewConfiguration.getLevel());

		List<LoggingEventWrapper> logRecords = logService.getRecords(
				logViewConfiguration.getEventsPerPage(),
				logViewConfiguration.getPageNumber(),
				logViewConfiguration.isAscendingDateOrder(), level);
		// The record count comes from its own service call and does not depend on the page size,
		// page number or level passed above.
		int numberOfEntriesInLog = logService.getNumberOfRecords();
		model.put("logLevels", getLogLevels());
		model.put("numberOfEntriesInLog", numberOfEntriesInLog);
		model.put("logRecords", logRecords);
		model.addAttribute("logViewConfiguration", logViewConfiguration);

		return "logView";

	}

	@RequestMapping(value = "/viewloggingConfiguration", method = RequestMethod.GET)
	public String loggingConfiguration(ModelMap model) {
		HashMap<String, String> loggingConfigItemsHashMap = configurationService
				.getAllByGroupAsHashmap(LogManager.CONFIGURATION_GROUP_NAME);

		model.put("logLevels", getLogLevels());
		String loggingLevel = loggingConfigItemsHashMap.get(LogManager.LOGGING_LEVEL);
		// if we don't already have a level set, use the default value from
		// LogManager
		if (null == loggingLevel) {
			loggingLevel = LogManager.LOG_LEVEL_DEFAULT.toString();
		}
		LoggingConfiguration loggingConfiguration = new LoggingConfiguration();
		loggingConfiguration.setLevel(loggingLevel);
		model.put("loggingConfiguration", loggingConfiguration);

		return "logConfiguration";
	}

	@RequestMapping(value = "/saveLoggingConfiguration", method = RequestMethod.POST)
	public String saveLoggingConfiguration(ModelMap model,
			@ModelAttribute("loggingConfiguration") LoggingConfiguration loggingConfiguration) {
		ConfigurationItem levelConfigurationItem = new ConfigurationItem();
		levelConfigurationItem.setName(LogManager.LOGGING_LEVEL);
		levelConfigurationItem.setValue(loggingConfiguration.getLevel());
		configurationService.saveOrUpdate(levelConfigurationItem);

		// Reinitialisation runs after the save, so it happens once the new level has been stored.
		logManager.initialiseLogger();

		// Reuses the GET handler, which reads the stored level again, so the page shows what was
		// saved rather than echoing the form value.
		return loggingConfiguration(model);

	}

	private Map<String, String> getLogLevels() {
		// A LinkedHashMap keeps insertion order, so the levels reach the view from TRACE to FATAL.
		// Each key equals its value, so an option's value and its label are the same text.
		Map<String, String> logLevels = new LinkedHashMap<String, String>();
		logLevels.put("TRACE", "TRACE");
		logLevels.put("DEBUG", "DEBUG");
		logLevels.put("INFO", "INFO");
		logLevels.put("WARN", "WARN");
		logLevels.put("ERROR", "ERROR");
		logLevels.put("FATAL", "FATAL");
		return logLevels;
	}
}
