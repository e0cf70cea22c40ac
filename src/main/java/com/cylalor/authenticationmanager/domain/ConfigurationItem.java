package com.cylalor.authenticationmanager.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A stored setting, keyed by its name; the part of the name before the first dot is its group,
 * as in "logging.level".
 */
@Entity
@Table(name = "ConfigurationItem")
public class ConfigurationItem implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private String name;

	private String value;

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

	@Override
	public String toString() {
		return "ConfigurationItem [name=" + name + ", value=" + value + "]";
	}
}
