/*
 * Persistent base for login methods: every subclass lives in the AuthenticationMethod table, told
 * apart by the TYPE_AUTHENTICATION discriminator, and carries a score, a description and a view
 * name. Callers hand in the HTTP request with setRequest. The subclass's isLogged and
 * model-parameter methods then read that request and ask the SwivelCoreConnector to decide.
 * Neither the request nor the connector is persisted, so both must be present on an instance
 * before those methods run.
 */
package com.cylalor.authenticationmanager.domain;

import com.cylalor.authenticationmanager.utility.SwivelCoreConnector;

import java.io.Serializable;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.springframework.beans.factory.annotation.Autowired;

@Entity
@Inheritance
@DiscriminatorColumn(name = "TYPE_AUTHENTICATION", discriminatorType = DiscriminatorType.STRING)
@Table(name = "AuthenticationMethod")

public abstract class AuthenticationMethod implements Authenticator, Serializable{

	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private int id;
	
	/**
	 * Mapped read-only onto the discriminator column, so the stored value comes from the
	 * subclass's discriminator. Assigning this field changes nothing in the database; subclasses
	 * set it in their constructors for unsaved instances.
	 */
	@Column(name = "TYPE_AUTHENTICATION", insertable = false, updatable = false, nullable = false)
	protected String typeAuthentication;

	private int scoreWhenValid;
	
	protected String description;

	protected String authenticationView;

	@Transient
	protected HttpServletRequest request;
	
	@Autowired
	@Transient
	protected SwivelCoreConnector swivelCoreConnector;
	
	public void setSwivelCoreConnector(SwivelCoreConnector swivelCoreConnector) {
		this.swivelCoreConnector = swivelCoreConnector;
	}
	
	public String getTypeAuthentication() {
		return typeAuthentication;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getScoreWhenValid() {
		return scoreWhenValid;
	}

	public void setScoreWhenValid(int scoreWhenValid) {
		this.scoreWhenValid = scoreWhenValid;
	}
	
	@Override
	public void setRequest(HttpServletRequest request){
		this.request=request;
	}
	
	@Override
	public abstract boolean isLogged();
	
	@Override
	public abstract Map<String, String> updateDataAndgetParametersToAddInModel();

	@Override
	public String getView() {
		return authenticationView;
	}

	@Override
	public String getFederatedID(String username) {
		return swivelCoreConnector.getFederatedID(username);
	}
	
	/**
	 * Built from the same three fields as equals (id, description and scoreWhenValid), which keeps
	 * the two consistent.
	 */
	@Override
	public final int hashCode(){
		return new HashCodeBuilder(17,31)
								.append(id)
								.append(description)
								.append(scoreWhenValid)
								.toHashCode();
	}
	
	@Override
	public final String toString(){
		return "AuthenticationMethod [typeAuthentication=" + typeAuthentication
				+ ", scoreWhenValid=" + scoreWhenValid + ", description=" + description
				+ ", authenticationView=" + authenticationView + ", id=" + id
				+ "]";
	}

	/**
	 * Compares only id, description and scoreWhenValid. Instances of two different subclasses with
	 * equal values therefore count as equal.
	 */
	@Override
	public final boolean equals(Object obj){
		if(obj == null){
			return false;
        }
		if(obj == this){
			return true;
		}
		if(!(obj instanceof AuthenticationMethod)){
			return false;
		}
		AuthenticationMethod methodToCompare=(AuthenticationMethod)obj;
		return new EqualsBuilder().
				append(this.id, methodToCompare.id).
				append(this.description, methodToCompare.description).
				append(this.scoreWhenValid, methodToCompare.scoreWhenValid).
				isEquals();
	}
}
