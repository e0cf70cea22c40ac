package com.cylalor.authenticationmanager.domain;

/**
 * The logging configuration form: the level of the application's logger.
 */
public class LoggingConfiguration {

	private String level;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
