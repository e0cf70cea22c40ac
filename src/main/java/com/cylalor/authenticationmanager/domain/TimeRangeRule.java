/*
 * Rule that scores when the current time lies strictly between a configured start and end, both
 * kept as parameters of HHMM_FORMAT type. The CurrentTimeFactory must be set through its setter
 * before scoring. Each instance creates its own SimpleTimeParser.
 */
package com.cylalor.authenticationmanager.domain;

import com.cylalor.authenticationmanager.utility.CurrentTimeFactory;
import com.cylalor.authenticationmanager.utility.SimpleTimeParser;
import com.cylalor.authenticationmanager.utility.rules.RuleParameterTypes;

import java.text.ParseException;
import java.util.Date;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("TIME_RANGE")
public class TimeRangeRule extends  Rule {

	public enum ParameterInfo{
		/**
		 * Both bounds use the HHMM_FORMAT type, and their position values fix the order start,
		 * then end.
		 */
		START_TIME("Start of time range",RuleParameterTypes.HHMM_FORMAT,0),
		END_TIME("End of time range",RuleParameterTypes.HHMM_FORMAT,1);
		
		private String name;
		private String type;
		private int position;
		
		private ParameterInfo(String name, String type, int position) {
			this.name = name;
			this.type = type;
			this.position = position;
		}
		public String getName() {
			return name;
		}
		
	}
	@Override
	protected void initParams() {
		for (ParameterInfo parameterInfo : ParameterInfo.values()) {
			RuleParameter parameter=new RuleParameter();
			parameter.setName(parameterInfo.name);
			parameter.setValue("");
			parameter.setType(parameterInfo.type);
			parameter.setPosition(parameterInfo.position);
			addParameter(parameter);
		}
	}
	
	@Transient
	private CurrentTimeFactory currentTimeFactory;
	
	public void setCurrentTimeFactory(CurrentTimeFactory currentTimeFactory) {
		this.currentTimeFactory = currentTimeFactory;
	}
	@Transient
	private SimpleTimeParser simpleTimeParser=new SimpleTimeParser();
	
	/**
	 * Parses both bounds on every call and uses strict before and after tests, so a time equal to
	 * either bound counts as outside. A ParseException is printed and also treated as outside.
	 */
	public boolean currentTimeIsRange() {
		try {
			Date date = currentTimeFactory.getCurrentTime();
			RuleParameter startTimeParameter = getParameter(ParameterInfo.START_TIME.name);
			RuleParameter endTimeParameter = getParameter(ParameterInfo.END_TIME.name);
			Date dateStartRange= simpleTimeParser.convertHHMMToDateObject(startTimeParameter.getValue());
			Date dateEndRange= simpleTimeParser.convertHHMMToDateObject(endTimeParameter.getValue());
			if(dateStartRange.before(date) && dateEndRange.after(date)){
				return true;
			}
			else{
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;	
	}
	
	@Override
	public int calculateScore() {
		// Yields scoreWhenValid only inside the range and 0 otherwise.
		if(currentTimeIsRange()){
			return scoreWhenValid;
		}
		else{
			return 0;
		}
	}
	
}
