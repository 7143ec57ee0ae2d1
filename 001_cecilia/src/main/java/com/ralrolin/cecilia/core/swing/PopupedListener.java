package com.ralrolin.cecilia.core.swing;

import java.awt.event.MouseEvent;

/**
 * Event listener on JPopupMenu
 */
public interface PopupedListener {
	/**
	 * Control the display of popup menu
	 * @param mouseEvent (used to get coordinates of the popup menu)
	 */
	public void displayPopup(MouseEvent mouseEvent);
}
