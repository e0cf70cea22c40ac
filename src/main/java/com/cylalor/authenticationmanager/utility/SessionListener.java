/*
 * When a servlet session ends, removes the session's logged-in user from the LoggedUserList bean,
 * which it looks up through the Spring context kept in a static field.
 */
package com.cylalor.authenticationmanager.utility;

import com.cylalor.authenticationmanager.loggedusers.LoggedUser;
import com.cylalor.authenticationmanager.loggedusers.LoggedUserList;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class SessionListener implements HttpSessionListener, ApplicationContextAware {
    
	/**
	 * The field is static, so every instance of this listener sees the context passed to
	 * setApplicationContext. That call must happen before any session is destroyed.
	 */
	private static ApplicationContext context;
	
    public void sessionCreated(HttpSessionEvent se) {
    	
    }

    public void sessionDestroyed(HttpSessionEvent se) {
    	
        HttpSession session = se.getSession();
        LoggedUser loggedUser = (LoggedUser) session.getAttribute("userInfo");
        
        // A session with no userInfo attribute, or with a null username, leaves the list
        // untouched.
        if (loggedUser != null && loggedUser.getUsername() != null) {
        	LoggedUserList loggedUserList = (LoggedUserList) context.getBean("loggedUserList");
        	loggedUserList.removeUser(loggedUser.getUsername());
        }
        
    }

	public void setApplicationContext(ApplicationContext appcontext) throws BeansException {
		context = appcontext;
	}
}
