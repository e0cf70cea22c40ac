/*
 * Returns the remote address of the HTTP request bound to the calling thread, read through
 * Spring's request context holder.
 */
package com.cylalor.authenticationmanager.utility;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class CurrentIPFactory {

	public String getIPAddressOfCurrentRequest() {
	
		// This only works on a request-handling thread. Elsewhere the holder returns null and this
		// line throws.
		HttpServletRequest request =
			    ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		return request.getRemoteAddr();
	}		
	
}
