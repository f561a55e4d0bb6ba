package com.fenvavio.utils.dialogs;

/**
 * This interface allows a receiver to be queried to ensure that all the gadget controls in the associated wizard are
 * valid.
 * 
 */
public interface IGadgetValidator {

	/**
	 * Test the validity of the fields passed in. Indicate any problems in the method's return value. If there are no
	 * problems, return <code>null</code>.
	 * 
	 * @param data - The data to be validated.
	 * @return errorMessage - The log message explaining the problem with the fields in <code>data</code> or
	 *             <code>null</code> if there are no problems.
	 */
	public String validate(GadgetData[] data);
}
