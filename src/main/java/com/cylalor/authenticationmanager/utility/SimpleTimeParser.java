package com.cylalor.authenticationmanager.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.springframework.stereotype.Component;

@Component
public class SimpleTimeParser {

	private SimpleDateFormat inputParser = new SimpleDateFormat("HH:mm", Locale.UK);		
	
	{
		// A time such as 25:99 is refused rather than rolled over into the next day.
		inputParser.setLenient(false);
	}
	
	public synchronized Date convertHHMMToDateObject(String HHColonMM) throws ParseException {
		
		return inputParser.parse(HHColonMM);
	}
	
}
