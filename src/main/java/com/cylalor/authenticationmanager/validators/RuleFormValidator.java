/*
 * Validates a submitted Rule form under Spring's Validator contract. validate requires a
 * description and a score, then walks the rule's parameters, requiring each value and checking its
 * syntax according to the parameter's type. Address ranges are checked by constructing an
 * AddressRange, and times by the injected SimpleTimeParser. Each caught exception becomes a field
 * error bound to parameters[index].value instead of propagating.
 */
package com.cylalor.authenticationmanager.validators;

import com.cylalor.authenticationmanager.domain.Rule;
import com.cylalor.authenticationmanager.domain.RuleParameter;
import com.cylalor.authenticationmanager.utility.AddressRange;
import com.cylalor.authenticationmanager.utility.SimpleTimeParser;
import com.cylalor.authenticationmanager.utility.rules.RuleParameterTypes;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class RuleFormValidator implements Validator {
	
	@Autowired
	private SimpleTimeParser simpleTimeParser;
	
	@Override
	public boolean supports(Class<?> clazz) {
		// Uses equals, so only Rule itself is supported, not its subclasses.
		return clazz.equals(Rule.class);
	}
	
	@Override
	public void validate(Object target, Errors errors) {
		Rule rule = (Rule) target;
		ValidationUtils.rejectIfEmpty(errors, "description", "required.description", "Description is required.");
		ValidationUtils.rejectIfEmpty(errors, "scoreWhenValid", "required.scoreWhenValid", "Score when valid is required.");
		List<RuleParameter> ruleParameters = rule.getParameters();
		validateParameters(ruleParameters, errors);
	}
	
	private void validateParameters(List<RuleParameter> ruleParameters, Errors errors) {
		if (!ruleParameters.isEmpty()) {
        	for (int index = 0; index < ruleParameters.size(); index++) {
				RuleParameter ruleParameter = ruleParameters.get(index);
				// The field path uses the list index so that Spring binds the error to that
				// parameter's input, and the parameter name is passed as a message argument.
				ValidationUtils.rejectIfEmpty(errors, "parameters["+index+"].value", "required.value", new Object[] {ruleParameter.getName()}, ruleParameter.getName() + " is required.");
				// Empty values already got the required error above, so the format checks are
				// skipped to avoid a second error. Parameter types other than the two checked only
				// need a value.
				if (ruleParameter.getValue() == null || ruleParameter.getValue().equals("")) {
					continue;
				} else if (ruleParameter.getType().equals(AddressRange.class.getName())) {
					validateAddressRange(ruleParameter, index, errors);
				} else if (ruleParameter.getType().equals(RuleParameterTypes.HHMM_FORMAT)) {
					validateHHMMFormat(ruleParameter, index, errors);
				} 
			}
        }
	}
	
	private void validateAddressRange(RuleParameter ruleParameter, int index, Errors errors) {
		try {
			new AddressRange(ruleParameter.getValue());
		} catch (UnknownHostException | NumberFormatException e) {
			errors.rejectValue("parameters["+index+"].value", "ip.incorrect", "Enter a valid IP");
		}
	}
	
	private void validateHHMMFormat(RuleParameter ruleParameter, int index, Errors errors) {
		try {
			simpleTimeParser.convertHHMMToDateObject(ruleParameter.getValue());
		} catch (ParseException e) {
			errors.rejectValue("parameters["+index+"].value", "hhmm.incorrect", "Enter a valid time format (HH:mm)");
		}
	}

}
