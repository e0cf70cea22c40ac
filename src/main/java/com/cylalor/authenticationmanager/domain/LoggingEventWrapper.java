/*
 * Copies a log4j LoggingEvent into a JPA entity stored as a row of the LoggingEvent table, and
 * hands it back to the log viewer with its level both as the stored number and as a name.
 */
package com.cylalor.authenticationmanager.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * One log4j event as stored by DatabaseAppender. level holds log4j's Level.toInt(), so records
 * can be filtered by minimum level.
 */
@Entity
@Table(name = "LoggingEvent")
public class LoggingEventWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Integer id;

	@Temporal(TemporalType.TIMESTAMP)
	private Date timestamp;

	/**
	 * These are log4j's own numbers, so higher means more severe: DEBUG is 10000, INFO 20000, WARN
	 * 30000 and ERROR 40000.
	 */
	private int level;

	private String loggerName;

	@Lob
	private String message;

	public LoggingEventWrapper() {
	}

	public LoggingEventWrapper(LoggingEvent event) {
		timestamp = new Date(event.getTimeStamp());
		level = event.getLevel().toInt();
		loggerName = event.getLoggerName();
		// The rendered message is the already formatted text, so the row holds a string rather
		// than the logged object.
		message = event.getRenderedMessage();
	}

	public Integer getId() {
		return id;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public int getLevel() {
		return level;
	}

	public String getLevelName() {
		// Maps the number back through log4j, which gives DEBUG for a number that matches no
		// level; 20000 comes back as "INFO".
		return Level.toLevel(level).toString();
	}

	public String getLoggerName() {
		return loggerName;
	}

	public String getMessage() {
		return message;
	}
}
