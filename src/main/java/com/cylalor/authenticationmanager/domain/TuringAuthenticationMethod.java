/*
 * Turing login: the view's model gets an image source for the entered username, and a connector
 * session is started. isLogged then checks username, password and otc through SwivelCoreConnector.
 */
package com.cylalor.authenticationmanager.domain;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("TURING")
public final class TuringAuthenticationMethod extends AuthenticationMethod {

	@Override
	public boolean isLogged() {
		return swivelCoreConnector.isLogged(request.getParameter("username"), request.getParameter("password"), request.getParameter("otc"));
	}

	@Override
	public Map<String, String> updateDataAndgetParametersToAddInModel() {
		Map<String, String> parameters=new HashMap<String, String>();
		String username=request.getParameter("username");
		// A null or empty username gets an empty map and starts no session.
		if((username!=null) && (!username.equals(""))){
			parameters.put("imagesrc", swivelCoreConnector.getImageSrc(username));
			swivelCoreConnector.startSession(username);
		}
		return parameters;
	}
	
	public TuringAuthenticationMethod(){
		description = "Turing";
		typeAuthentication="TURING";
		authenticationView="turingPage";
	}
	
}
