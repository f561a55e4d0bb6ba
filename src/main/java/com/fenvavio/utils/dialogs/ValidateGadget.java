package com.fenvavio.utils.dialogs;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Extra evaluation routine for gadgets, e.g. a project must exist, or may be "None".
 */
public class ValidateGadget {

	/**
	 * Key under which the constructor stores this validator on the gadget's data.
	 */
	public static final String GADGET_VALIDATOR = "gadgetValidator";

	private enum VALIDATE {
		PROJECT, FILE, PROJECT_NOT_NULL, FILE_NOT_NULL
	}

	private final String validate;
	private final String failMsg;
	private final GadgetData gadget;

	/**
	 * The array index is the case number in validate(), so the order must stay aligned with the
	 * switch. Each pattern must match the whole string and ignores case, and the unescaped dot
	 * matches any character.
	 */
	private static final Pattern[] validations = { // Find matches
			Pattern.compile("(?i)project.exists"), // project exists
			Pattern.compile("(?i)project.exists==(.*)"), // project exists with contingency value.
			Pattern.compile("(?i)project.exists&&project.exists==(.*)"), // project exists with contingency value.

			Pattern.compile("(?i)file.exists"), // file exists.
			Pattern.compile("(?i)file.exists==(.*)"), // file exists.
			Pattern.compile("(?i)file.exists&&project.exists==(.*)"), // file exists with contingency value.

			Pattern.compile("(?i)project.notnull.exists"), // project not null and exists.
			Pattern.compile("(?i)file.notnull.exists") }; // file not null and exists.

	/**
	 * Create a gadget validator.
	 *
	 * @param gadget   the gadget to use.
	 * @param validate the validation string.
	 * @param msg      the failure message format.
	 */
	public ValidateGadget(GadgetData gadget, String validate, String msg) {
		this.validate = validate;
		this.failMsg = msg;
		this.gadget = gadget;

		// Set ourselves onto the gadget.
		gadget.setData(GADGET_VALIDATOR, this);
	}

	/**
	 * Validate the gadget value based on the validation string.
	 *
	 * @return <code>null</code> if passed or error message.
	 */
	public String validate() {
		String msg = null;
		// The first matching pattern decides. A string matching none returns null, which means the
		// gadget passes.
		for (int i = 0; i < ValidateGadget.validations.length; i++) {
			final Matcher m = ValidateGadget.validations[i].matcher(this.validate);
			if (m.matches()) { // handle depending on what we match
				switch (i) {
				case 0: // Project exists.
					return validateExists(this.gadget, null, VALIDATE.PROJECT);
				case 1: // Project exists with contingency
					return validateExists(this.gadget, m.group(1), VALIDATE.PROJECT);
				case 2: { // Project exists with contingency
					// The gadget's own value is checked first, and a value of None passes at once.
					// Only when that value passes is the captured name also checked, for example
					// Foo in "project.exists&&project.exists==Foo".
					msg = validateExistsOrNone(this.gadget, null, VALIDATE.PROJECT);
					if (msg == null) {
						msg = validateExists(this.gadget, m.group(1), VALIDATE.PROJECT);
					} else if (msg.isEmpty()) {
						return null;
					}
					return msg;
				}
				case 3: // File exists.
					return validateExists(this.gadget, null, VALIDATE.FILE);
				case 4: // File exists with contingency value.
					return validateExists(this.gadget, m.group(1), VALIDATE.FILE);
				case 5: // File exists with contingency
					// Same sequence as case 2, but the gadget's own value is checked as a file path.
					msg = validateExistsOrNone(this.gadget, null, VALIDATE.FILE);
					if (msg == null) {
						msg = validateExists(this.gadget, m.group(1), VALIDATE.PROJECT);
					} else if (msg.isEmpty()) {
						return null;
					}
					return msg;
				case 6: // Project not null and exists.
					return validateExists(this.gadget, null, VALIDATE.PROJECT_NOT_NULL);
				case 7: // File not null and exists.
					return validateExists(this.gadget, null, VALIDATE.FILE_NOT_NULL);
				}
			}
		}
		return msg; // we didn't match any of our cases so ensure we pass.
	}

	/**
	 * Validate
	 *
	 * @param gadget
	 * @param value
	 * @param type
	 * @return <code>null</code> if passed or not required, else the error message.
	 */
	private String validateExists(GadgetData gadget, String value, VALIDATE type) {
		String msg = validateExistsOrNone(gadget, value, type);
		// "" (nothing to check) is folded into null so callers see a pass.
		return (msg != null && msg.isEmpty()) ? null : msg;
	}

	/**
	 * Validate if something does exist or is None. Return success if exits or none.
	 *
	 * @param gadget the gadget we are look at.
	 * @param value  the value to validate. If null grab value from gadget.
	 * @param type   type of check
	 *
	 * @return <code>null</code> validate passed, <code>""</code>validate not
	 *         required else validate value that it exists.
	 */
	private String validateExistsOrNone(GadgetData gadget, String value, VALIDATE type) {

		// A gadget whose widget is not yet created always passes.
		if (!gadget.isCreated())
			return null;

		if (gadget instanceof GadgetCheckbox) {
			final String val = gadget.getWidgetValue();
			// A checkbox checks only the passed value, not its own, and only when ticked. With no
			// passed value this yields "" and passes.
			return (Boolean.parseBoolean(val)) ? validateExistsOrNone(value, type) : null;
		}
		if (gadget instanceof GadgetButtonField) {
			// Button fields fall back to the stored value, while combos fall back to the current
			// widget value.
			if (value == null) {
				value = gadget.getValue();
			}
			return validateExistsOrNone(value, type);
		}
		if (gadget instanceof GadgetCombo) {
			if (value == null) {
				value = gadget.getWidgetValue();
			}
			return validateExistsOrNone(value, type);
		}
		return null; // did not exist or didn't need to.
	}

	/**
	 * Validate if something does not exist or is None. Return <code>""</code> if None, <code>null</code> on success if
	 * exists or message text on failure.
	 *
	 * @param value the value to validate.
	 * @param type  the validation type (PROJECT,FILE).
	 * @return <code>null</code> validate passed, <code>""</code>validate not required else validate value that it
	 *         exists.
	 */
	private String validateExistsOrNone(String value, VALIDATE type) {
		// Null returns here, so the isEmpty checks below see only the empty string. It passes for
		// PROJECT and FILE and fails for the NOT_NULL types.
		if (value == null || value.equalsIgnoreCase("None")) {
			return ""; // do not validate "None"
		}
		// If not none then test if the project / file does exist.
		switch (type) {
		case PROJECT:
		case PROJECT_NOT_NULL:
			if (type == VALIDATE.PROJECT && (value == null || value.isEmpty()))
				return null;
			if (type == VALIDATE.PROJECT_NOT_NULL && (value == null || value.isEmpty()))
				return String.format(this.failMsg, value);
			final IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject(value);
			// Without a failure message, a missing project still passes.
			if (!proj.exists() && this.failMsg != null)
				return String.format(this.failMsg, value);
			break;
		case FILE: // test if file exits.
		case FILE_NOT_NULL:
			if (type == VALIDATE.FILE && (value == null || value.isEmpty()))
				return null;
			if (type == VALIDATE.FILE_NOT_NULL && (value == null || value.isEmpty()))
				return String.format(this.failMsg, value);
			// A relative path is resolved against the process working directory.
			final File file = new File(value);
			if (!file.exists() && this.failMsg != null)
				return String.format(this.failMsg, value);
			break;
		}
		return null;
	}

}
