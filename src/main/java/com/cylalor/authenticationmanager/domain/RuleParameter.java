/*
 * Persists one parameter of a rule as a row of the RuleParameter table, with its name, value, type
 * tag and position held as plain fields.
 */
package com.cylalor.authenticationmanager.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One named value of a Rule; type tells RuleFormValidator how to check the value, and position
 * orders the parameters of a rule.
 */
@Entity
@Table(name = "RuleParameter")
public class RuleParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the first save assigns it; posting the existing id back with an edit updates this
	 * row instead of adding one, as AdministrationPagesTest checks.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Integer id;

	private String name;

	private String value;

	private String type;

	/**
	 * ParameterPositionComparator sorts on this field alone, lowest first.
	 */
	private int position;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
