/*
 * Contract for one login step: it takes the request, decides success, and supplies its view and
 * model data.
 */
package com.cylalor.authenticationmanager.domain;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface Authenticator {
	boolean isLogged();
	
	String getFederatedID(String username);
	
	String getView();
	
	Map<String, String> updateDataAndgetParametersToAddInModel();
	
	void setRequest(HttpServletRequest request);
}
