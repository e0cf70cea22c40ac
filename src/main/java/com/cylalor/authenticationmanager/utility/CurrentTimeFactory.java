/*
 * Gives the current local time cut to the minute, by formatting the hour and minute and reparsing
 * them with the HH:mm parser.
 */
package com.cylalor.authenticationmanager.utility;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CurrentTimeFactory {

	@Autowired
	private SimpleTimeParser simpleTimeParser;
	
	public Date getCurrentTime() throws ParseException {
		Calendar now = Calendar.getInstance();
		// The minute is not zero-padded (for example 9:5), which HH:mm parsing still accepts. The
		// Date carries only the time of day.
		return simpleTimeParser.convertHHMMToDateObject(now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE));
	}
	
}
