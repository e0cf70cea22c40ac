/*
 * Sets up log4j for the com.cylalor.authenticationmanager logger hierarchy when Spring starts.
 * Once dependencies are injected, afterPropertiesSet calls initialiseLogger, which takes the level
 * from the "logging.level" configuration item and attaches the database appender.
 */
package com.cylalor.authenticationmanager.logging;

import com.cylalor.authenticationmanager.service.ConfigurationService;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LogManager implements InitializingBean {

    /**
     * Not final, so the fallback level can be reassigned before initialiseLogger is called again.
     */
    public static Level LOG_LEVEL_DEFAULT = Level.ERROR;
    public static final String CONFIGURATION_GROUP_NAME = "logging";
    public static final String LOGGING_CATEGORY = CONFIGURATION_GROUP_NAME + ".category";
    public static final String LOGGING_LEVEL = CONFIGURATION_GROUP_NAME + ".level";

    @Autowired
    private ConfigurationService configurationService;

    @Autowired
    private DatabaseAppender databaseAppender;

    @Override
    public void afterPropertiesSet() throws Exception {
        initialiseLogger();
    }

    public void initialiseLogger() {

        Logger authenticationManagerLogger = Logger.getLogger("com.cylalor.authenticationmanager");
        // Clearing appenders first stops a repeated call from attaching the database appender
        // twice.
        authenticationManagerLogger.removeAllAppenders();
        if (configurationService.get(LOGGING_LEVEL) != null) {
            // Level.toLevel falls back to DEBUG when the stored value is not a known level name.
            authenticationManagerLogger.setLevel(Level.toLevel(configurationService.get(LOGGING_LEVEL).getValue()));
        } else {
            authenticationManagerLogger.setLevel(LOG_LEVEL_DEFAULT);
        }
        authenticationManagerLogger.addAppender(databaseAppender);
    }
}
