/*
 * Rule that scores when the current user belongs to a configured group. The constructor's
 * initParams call seeds one empty group-name parameter, and calculateScore asks
 * SwivelCoreConnector about the username from CurrentUserFactory. Both collaborators are transient
 * and must be set through their setters before scoring.
 */
package com.cylalor.authenticationmanager.domain;

import com.cylalor.authenticationmanager.utility.CurrentUserFactory;
import com.cylalor.authenticationmanager.utility.SwivelCoreConnector;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("GROUP_MEMBERSHIP")
public class GroupMembershipRule extends Rule {

	/**
	 * Parameter definitions. The name field, not the enum constant's name, is the key stored in
	 * RuleParameter and used by getParameter. Changing the label "Name of group" means previously
	 * saved parameters are no longer found.
	 */
	public enum ParameterInfo{
		GROUP_NAME("Name of group",String.class.getName(),0);
		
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
	private CurrentUserFactory currentUserFactory;

	@Transient
	private SwivelCoreConnector swivelCoreConnector;
	
	public void setCurrentUserFactory(CurrentUserFactory currentUserFactory) {
		this.currentUserFactory = currentUserFactory;
	}

	public void setSwivelCoreConnector(SwivelCoreConnector swivelCoreConnector) {
		this.swivelCoreConnector = swivelCoreConnector;
	}

	@Override
	public int calculateScore() {
		// Returns scoreWhenValid for a member and 0 otherwise.
		if(isMemberOfGroup()){
			return scoreWhenValid;
		}
		else{
			return 0;
		}
	}
	
	private boolean isMemberOfGroup() {
		RuleParameter groupName = getParameter(ParameterInfo.GROUP_NAME.name);
		String username = currentUserFactory.getUsername();
		return swivelCoreConnector.isMemberOfGroup(username, groupName.getValue());
	}
}
