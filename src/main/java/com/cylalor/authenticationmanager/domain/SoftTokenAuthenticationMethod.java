/*
 * Soft-token login: isLogged passes the request's username, password and otc parameters to
 * SwivelCoreConnector, and no extra model data is supplied. setRequest must run first.
 */
package com.cylalor.authenticationmanager.domain;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("SOFT_TOKEN")
public final class SoftTokenAuthenticationMethod extends AuthenticationMethod {

	@Override
	public boolean isLogged() {
		return swivelCoreConnector.isLogged(request.getParameter("username"), request.getParameter("password"), request.getParameter("otc"));
	}

	@Override
	public Map<String, String> updateDataAndgetParametersToAddInModel() {
		Map<String, String> parameters=new HashMap<String, String>();
		return parameters;
	}
	
	/**
	 * Sets the in-memory type and the default description and view. The stored type comes from the
	 * discriminator.
	 */
	public SoftTokenAuthenticationMethod(){
		description = "Soft Token";
		typeAuthentication="SOFT_TOKEN";
		authenticationView="softTokenPage";
	}
}
