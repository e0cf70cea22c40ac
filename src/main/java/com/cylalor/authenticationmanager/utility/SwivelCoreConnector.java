/*
 * Wraps one SwivelClient, set up from the pinsafe* properties or their defaults, and forwards
 * login, password, group, session and attribute calls to it. It also builds an image URL from a
 * separately configured image server. initializeSwivelClient runs once injection is done, so the
 * client exists before any other method is called.
 */
package com.cylalor.authenticationmanager.utility;

import com.cylalor.swivelclient.SwivelClient;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SwivelCoreConnector {

	private static final Logger LOGGER = LoggerFactory.getLogger(SwivelCoreConnector.class);
	
	/**
	 * The value after the colon is used when the property is missing.
	 */
	@Value("${pinsafecontext:pinsafe}")
	private String pinsafeContext;
	@Value("${pinsafeport:8080}")
	private String pinsafePort;
	@Value("${pinsafesecret:secret}")
	private String pinsafeSecret;
	@Value("${pinsafeserver:localhost}")
	private String pinsafeServer;
	@Value("${pinsafessl:false}")
	private String pinsafeSsl;
	
	@Value("${imagessl:false}")
	private String imageSsl;
	@Value("${imageserver:localhost}")
	private String imageServer;
	@Value("${imageport:8080}")
	private String imagePort;
	@Value("${imagecontext:pinsafe}")
	private String imageContext;
	
	private SwivelClient swivelClient;
	
	@PostConstruct
	public void initializeSwivelClient() {
		swivelClient = new SwivelClient();
		swivelClient.setContext(pinsafeContext);
		swivelClient.setPort(pinsafePort);
		swivelClient.setSecret(pinsafeSecret);
		swivelClient.setServer(pinsafeServer);
		// Only the text "true", in any letter case, turns SSL on; any other value turns it off.
		swivelClient.setSSL(Boolean.parseBoolean(pinsafeSsl));
		LOGGER.trace("Swivel client set");
	}
	
	public boolean isLogged(String username, String password, String otc) {
		return swivelClient.login(username, password, otc);
	}
	
	public boolean isMemberOfGroup(String username, String group) {
		
		Collection<String> groups = new ArrayList<String>();
		
		// Gives false either when the group lookup call fails or when the group is not among those
		// returned.
		if (swivelClient.getUserGroups(username, groups) && groups.contains(group)) {
			return true;
			
		}
		
		return false;
	}
	
	public boolean userAndPasswordMatch(final String username, final String password) {
		return swivelClient.checkPassword(username, password);
	}
	
	public void startSession(final String username) {
		swivelClient.startSession(username);
		LOGGER.debug("Swivel client session started, username: " + username);
	}

	public String getImageSrc(final String username) {
		String protocol;
		if (Boolean.valueOf(imageSsl)) {
			protocol="https://";
		} else {
			protocol="http://";
		}
		
		final String pathToImageServer = protocol + imageServer + ":" + imagePort + "/" + imageContext; 
		
		return pathToImageServer + "/SCImage?username=" + username
				+ "&random=" + Math.round(Math.random() * 1000000);
	}
	
	public String getFederatedID(final String username) {
		return swivelClient.getUserAttribute(username, "email");
	}

	public void setImageSsl(final String imageSsl) {
		this.imageSsl = imageSsl;
	}
	
}
