/*
 * Compares two rule parameters by their position field alone.
 */
package com.cylalor.authenticationmanager.utility.rules;

import com.cylalor.authenticationmanager.domain.RuleParameter;

import java.util.Comparator;

/**
 * Orders rule parameters by their position, lowest first.
 */
public class ParameterPositionComparator implements Comparator<RuleParameter> {

	@Override
	public int compare(RuleParameter first, RuleParameter second) {
		// Integer.compare avoids the overflow a subtraction could give at extreme positions; equal
		// positions return 0, so a stable sort keeps their order.
		return Integer.compare(first.getPosition(), second.getPosition());
	}
}
