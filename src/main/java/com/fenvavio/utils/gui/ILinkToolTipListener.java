/*
 * Receives the text of a link clicked in a LinkToolTip.
 */
package com.fenvavio.utils.gui;

public interface ILinkToolTipListener {

	public void linkSelected(String text);

}
