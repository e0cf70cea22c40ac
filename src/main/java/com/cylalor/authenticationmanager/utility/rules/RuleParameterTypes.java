/*
 * Holds type identifiers for rule parameters, matched by RuleFormValidator.
 */
package com.cylalor.authenticationmanager.utility.rules;

public class RuleParameterTypes {

	public static final String HHMM_FORMAT = "hhmm_format";
	
}
