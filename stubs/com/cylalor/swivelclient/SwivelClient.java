/*
 * STAND-IN, not the real client. The real SwivelClient talks to the authentication core server,
 * a sign-in service that can't be had here. This stand-in keeps only the members that
 * SwivelCoreConnector calls and answers them from a users file instead of the server: the file
 * named by "swivelusersfile" in authenticationmanager.properties (stubs/users.properties by
 * default), read again on every call. Server, port, context, secret and SSL are accepted and ignored.
 */
package com.cylalor.swivelclient;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Properties;

public class SwivelClient {

	private static final String SETTINGS = "/authenticationmanager.properties";
	private static final String USERS_FILE_SETTING = "swivelusersfile";

	public void setContext(String context) {
	}

	public void setPort(String port) {
	}

	public void setSecret(String secret) {
	}

	public void setServer(String server) {
	}

	public void setSSL(boolean ssl) {
	}

	/** Password and one-time code both match the user's. */
	public boolean login(String username, String password, String otc) {
		Properties users = users();
		return matches(users, username, "password", password) && matches(users, username, "otc", otc);
	}

	public boolean checkPassword(String username, String password) {
		return matches(users(), username, "password", password);
	}

	/** Adds the user's groups to groups; false for an unknown user. */
	public boolean getUserGroups(String username, Collection<String> groups) {
		String names = users().getProperty(username + ".groups");
		if (names == null) {
			return false;
		}
		for (String group : names.split(",")) {
			if (!group.trim().isEmpty()) {
				groups.add(group.trim());
			}
		}
		return true;
	}

	/** A session can be started for a known user only. */
	public boolean startSession(String username) {
		return users().getProperty(username + ".password") != null;
	}

	public String getUserAttribute(String username, String attribute) {
		return users().getProperty(username + "." + attribute);
	}

	private static boolean matches(Properties users, String username, String field, String given) {
		String expected = users.getProperty(username + "." + field);
		return expected != null && expected.equals(given);
	}

	private static Properties users() {
		try {
			Properties settings = load(SwivelClient.class.getResourceAsStream(SETTINGS));
			return load(new FileInputStream(settings.getProperty(USERS_FILE_SETTING, "stubs/users.properties")));
		} catch (IOException e) {
			throw new IllegalStateException("The stand-in's users file can't be read", e);
		}
	}

	private static Properties load(InputStream in) throws IOException {
		Properties properties = new Properties();
		try (InputStream stream = in) {
			properties.load(stream);
		}
		return properties;
	}
}
