/*
 * Rule that scores when the current request's IP address falls inside a configured range. The
 * range is held as one parameter whose type is recorded as the AddressRange class name. The range
 * text is parsed into a fresh AddressRange on every calculateScore call, and the CurrentIPFactory
 * must be set through its setter first.
 */
package com.cylalor.authenticationmanager.domain;

import com.cylalor.authenticationmanager.utility.AddressRange;
import com.cylalor.authenticationmanager.utility.CurrentIPFactory;

import java.net.UnknownHostException;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("IP_RANGE")
public class IPRangeRule extends  Rule {
	
	public enum ParameterInfo{
		VALID_RANGE("IP range",AddressRange.class.getName(),0);
		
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
	private CurrentIPFactory currentIPFactory;
	
	public void setCurrentIPFactory(CurrentIPFactory currentIPFactory) {
		this.currentIPFactory = currentIPFactory;
	}
	
	@Override
	public int calculateScore() {
		// Returns scoreWhenValid on a match and 0 otherwise. An UnknownHostException raised while
		// building or checking the range is printed and also gives 0.
		try {
			RuleParameter ipParameter=getParameter(ParameterInfo.VALID_RANGE.name);
			String addressStr=ipParameter.getValue();
			AddressRange validRange = new AddressRange(addressStr);
			
			if(!validRange.contains(currentIPFactory.getIPAddressOfCurrentRequest())){
				return 0;
			}
			else{
				return scoreWhenValid;
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return 0;
	}
	

}
