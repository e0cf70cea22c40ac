/*
 * Holds what is known about one logged-in user: username, score, IP, federated id and the set of
 * application names they are using. All five fields are mutable and all five take part in equals
 * and hashCode. Changing any field, or adding an application, after an instance is placed in a
 * hash-based collection therefore changes its hash code.
 */
package com.cylalor.authenticationmanager.loggedusers;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.annotations.Immutable;

@Immutable
/**
 * Represents a logged user.
 * 
 * 
 */
public final class LoggedUser {
    private String username;
    private long score;
    private String ip;
    /**
     * A LinkedHashSet ignores duplicate names and keeps the order in which names were first added,
     * which is the order toString prints them in.
     */
    private Set<String> applicationNames = new LinkedHashSet<String>();
    private String federatedId;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    /**
     * Returns the live set rather than a copy, so a caller that removes a name from it changes
     * this user directly.
     */
    public Set<String> getApplicationNames() {
        return applicationNames;
    }

    /**
     * Adding a name already present leaves the set unchanged.
     */
    public void addApplicationName(String applicationName) {
        this.applicationNames.add(applicationName);
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getFederatedId() {
        return federatedId;
    }

    public void setFederatedId(String federatedId) {
        this.federatedId = federatedId;
    }

    @Override
    public String toString() {
        // Each name is followed by a space, so applications "crm" and "mail" give "crm mail " and
        // an empty set gives an empty string.
        String applicationNamesStr = "";
        for (String applicationName : applicationNames) {
            applicationNamesStr += applicationName + " ";
        }

        return "LoggedUser [userName=" + this.username + ", score=" + this.score + ", ip=" + this.ip + ", federatedid=" + this.federatedId
                + ", applications=" + applicationNamesStr + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if ((obj == null)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LoggedUser)) {
            return false;
        }
        LoggedUser loggedUserToCompare = (LoggedUser) obj;
        // The score is boxed to Long to compare it as an object, and the other side's fields are
        // read through its getters.
        return new EqualsBuilder().append(this.ip, loggedUserToCompare.getIp()).append(this.federatedId, loggedUserToCompare.getFederatedId())
                .append(this.username, loggedUserToCompare.getUsername()).append(Long.valueOf(this.score), Long.valueOf(loggedUserToCompare.getScore()))
                .append(this.applicationNames, loggedUserToCompare.getApplicationNames()).isEquals();
    }

    /**
     * HashCodeBuilder(17, 31) starts from 17 and multiplies by 31 before adding each field. Equal
     * objects get equal hashes even though the fields are appended in a different order than in
     * equals.
     */
    @Override
    public int hashCode() {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(17, 31).append(this.federatedId).append(this.ip).append(this.username).append(Long.valueOf(this.score))
                .append(this.applicationNames).toHashCode();
    }

}
