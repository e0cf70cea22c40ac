package com.cylalor.authenticationmanager.logging;

import com.cylalor.authenticationmanager.domain.LoggingEventWrapper;
import com.cylalor.authenticationmanager.service.LogService;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The log4j appender that LogManager attaches to the application's logger: every event it
 * receives is stored through LogService, where the log viewer reads it.
 */
@Component
public class DatabaseAppender extends AppenderSkeleton {

	@Autowired
	private LogService logService;

	@Override
	protected void append(LoggingEvent event) {
		logService.save(new LoggingEventWrapper(event));
	}

	/**
	 * Nothing to release. LogManager.initialiseLogger closes it through removeAllAppenders and
	 * then attaches this same instance again, so it must stay open.
	 */
	@Override
	public void close() {
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}
}
