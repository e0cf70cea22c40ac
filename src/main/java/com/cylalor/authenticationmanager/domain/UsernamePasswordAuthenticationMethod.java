/*
 * Username and password login: isLogged asks SwivelCoreConnector whether the request's two
 * parameters match, and the model gets no extra data.
 */
package com.cylalor.authenticationmanager.domain;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("USERNAME_PASSWORD")
public final class UsernamePasswordAuthenticationMethod extends AuthenticationMethod {
	
	@Override
	public boolean isLogged() {
		return swivelCoreConnector.userAndPasswordMatch(request.getParameter("username"),request.getParameter("password"));
	}

	@Override
	public Map<String, String> updateDataAndgetParametersToAddInModel() {
		Map<String, String> parameters=new HashMap<String, String>();
		return parameters;
	}
	
	/**
	 * Sets the in-memory type, the default description and the view name. setRequest must be
	 * called before isLogged.
	 */
	public UsernamePasswordAuthenticationMethod(){
		description = "Username and Password";
		typeAuthentication="USERNAME_PASSWORD";
		authenticationView="userNameAndPasswordPage";
	}
	
}
