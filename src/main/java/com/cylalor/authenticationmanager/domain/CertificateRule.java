/*
 * Rule that grants its score when the current Spring Security user is not anonymous and holds the
 * ROLE_X509 authority. It has no parameters, so initParams adds none.
 */
package com.cylalor.authenticationmanager.domain;

import java.util.Collection;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

@Entity
@DiscriminatorValue("CERTIFICATE_RULE")
public class CertificateRule extends Rule{
	private static final long serialVersionUID=1L;
	
	private static final String CERTIFICATE_ROLE="ROLE_X509";
	
	@Override
	protected void initParams() {
	}
	
	/**
	 * Reads the authorities of the SecurityContextHolder authentication and compares each one's
	 * string form with CERTIFICATE_ROLE. An anonymous token always yields false.
	 */
	final protected boolean hasRole(String role){
		boolean hasRole=false;
		Collection<SimpleGrantedAuthority> authorities=(Collection<SimpleGrantedAuthority>)SecurityContextHolder.getContext().getAuthentication().getAuthorities();
		Authentication authentication=SecurityContextHolder.getContext().getAuthentication();
		if(!(authentication instanceof AnonymousAuthenticationToken)){
			for (SimpleGrantedAuthority roleType : authorities) {
				if(roleType.toString().equals(CERTIFICATE_ROLE)){
					hasRole=true;
				}
			}
		}
		return hasRole;
	}

	@Override
	public int calculateScore() {
		// Yields either the full scoreWhenValid or 0, never a partial score.
		if(hasRole(CERTIFICATE_ROLE)){
			return scoreWhenValid;
		}
		else{
			return 0;
		}
	}
}
