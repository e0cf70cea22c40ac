/*
 * Makes sure a list of authentication methods holds an instance of each of three concrete method
 * classes. addMethodsNotInList checks the classes in a fixed order. For each class that is absent,
 * it creates an instance with the no-argument constructor, saves it through the injected service
 * and appends it to the caller's list, so that list must allow additions.
 */
package com.cylalor.authenticationmanager.controllers;

import com.cylalor.authenticationmanager.domain.AuthenticationMethod;
import com.cylalor.authenticationmanager.domain.SoftTokenAuthenticationMethod;
import com.cylalor.authenticationmanager.domain.TuringAuthenticationMethod;
import com.cylalor.authenticationmanager.domain.UsernamePasswordAuthenticationMethod;
import com.cylalor.authenticationmanager.service.AuthenticationMethodService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class AuthenticationMethodHelper {

	@Resource(name = "authenticationMethodService")
	public AuthenticationMethodService authenticationMethodService;

	public void addMethodsNotInList(
			List<AuthenticationMethod> authenticationMethods) {
		checkAndAdd(authenticationMethods, TuringAuthenticationMethod.class);
		checkAndAdd(authenticationMethods,
				UsernamePasswordAuthenticationMethod.class);
		checkAndAdd(authenticationMethods,
				SoftTokenAuthenticationMethod.class);
	}

	private void checkAndAdd(
			List<AuthenticationMethod> authenticationMethods,
			Class<? extends AuthenticationMethod> authenticationClass) {

		boolean found = false;
		for (AuthenticationMethod authenticationMethod : authenticationMethods) {
			// Matching uses exact class identity, so an instance of a subclass does not count as
			// the requested class.
			if (authenticationMethod.getClass() == authenticationClass) {
				found = true;
				break;
			}
		}
		if (!found) {
			AuthenticationMethod authenticationMethod = null;

			try {
				authenticationMethod = authenticationClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// The save comes before the append, so the instance added to the caller's list is the
			// same object that was passed to the service.
			authenticationMethodService.saveOrUpdate(authenticationMethod);
			authenticationMethods.add(authenticationMethod);
		}
	}

}
