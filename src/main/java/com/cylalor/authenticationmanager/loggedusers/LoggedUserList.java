package com.cylalor.authenticationmanager.loggedusers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class LoggedUserList {

    /**
     * Static, so every instance of this component shares one map keyed by username. Putting an
     * existing key keeps its place, so order follows the first login.
     */
    private static final Map<String, LoggedUser> loggedUserMap = new LinkedHashMap<String, LoggedUser>();

    /**
     * A null username is ignored. For a known user the score, ip and federatedId are overwritten
     * by the latest call, while application names accumulate.
     */
    public synchronized void add(String userName, long score, String appName, String ip, String federatedId) {
        if (userName != null) {

            LoggedUser loggedUser = loggedUserMap.get(userName);
            if (loggedUser == null) {
                loggedUser = new LoggedUser();
                loggedUser.setUsername(userName);
            }
            loggedUser.setScore(score);
            loggedUser.setIp(ip);
            loggedUser.setFederatedId(federatedId);
            loggedUser.addApplicationName(appName);
            loggedUserMap.put(userName, loggedUser);
        }
    }

    /**
     * Remove an user from list on application logout events. If there aren't remaining apps for this user, it is removed from the user list as well.
     * 
     * @param username
     *            the username of the user that has logged out
     * @param appName
     *            the application name logout is performed from
     */
    public synchronized LoggedUser removeAppAndUserIfNoMoreApp(String username, String appName) {
        LoggedUser loggedUser = loggedUserMap.get(username);
        if (loggedUser != null) {
            // This edits the user stored in the map, because getApplicationNames returns the live
            // set.
            loggedUser.getApplicationNames().remove(appName);
            if (loggedUser.getApplicationNames().isEmpty()) {
                // The user is returned only when its last application was removed. Otherwise null
                // is returned, the same as for an unknown user.
                return loggedUserMap.remove(username);
            }
        }
        return null;
    }

    /**
     * Remove an user from list on user-reset events.
     * 
     * @param username
     *            the username of the user to remove
     */
    public synchronized void removeUser(String username) {
        loggedUserMap.remove(username);
    }

    public synchronized List<LoggedUser> getList() {
        return new ArrayList<LoggedUser>(loggedUserMap.values());
    }

    public synchronized LoggedUser getLoggedUserByUsername(String username) {
        return loggedUserMap.get(username);
    }

    public synchronized void reset() {
        loggedUserMap.clear();
    }

    /**
     * Returns the first user, in map order, whose ip matches. Users with a null ip are skipped,
     * and a null argument matches nobody.
     */
    public synchronized LoggedUser getLoggedUserByIP(String ip) {
        LoggedUser loggedUser = null;
        for (String key : loggedUserMap.keySet()) {
            loggedUser = loggedUserMap.get(key);
            if (loggedUser.getIp() != null && loggedUser.getIp().equals(ip)) {
                return loggedUser;
            }
        }
        return null;
    }
}
