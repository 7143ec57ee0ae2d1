/*
 * Shows information, warning and error messages, and continue or cancel questions, through
 * JOptionPane. Each dialog is parented to the top container of the given component and uses a
 * localized title. The Get overloads return a message as is, or with one or two parameters
 * inserted by Util.FormatString.
 */
package com.ralrolin.cecilia.core.pluginmanager;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ErrorManager 
{
	public static final String CONTINUE = Messages.getString("ErrorManager.0"); //$NON-NLS-1$
	public static final String CANCEL = Messages.getString("ErrorManager.1"); //$NON-NLS-1$
	public static final String CONTINUE_FOR_ALL = Messages.getString("ErrorManager.2"); //$NON-NLS-1$
	
	public String Get(String msg)
	{
		return msg;
	}
	public String Get(String msg, String param)
	{
		return Util.FormatString(msg, param);
	}
	public String Get(String msg, String param1, String param2)
	{
		return Util.FormatString(msg, param1, param2);
	}
	
	public void displayInfo(Component parentComponent, String messageText){
		
				
		JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(parentComponent), 
				messageText,
				Messages.getString("ErrorManager.3"), //$NON-NLS-1$
				JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void displayWarning(Component parentComponent, String messageText){
		
				
		JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(parentComponent), 
				messageText,
				Messages.getString("ErrorManager.4"), //$NON-NLS-1$
				JOptionPane.WARNING_MESSAGE);
	}
	public void displayError(Component parentComponent, String messageText){
		
				
		JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(parentComponent), 
				messageText,
				Messages.getString("ErrorManager.5"), //$NON-NLS-1$
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Cancel is the default button. Only the first button, Continue (index 0, equal to
	 * YES_OPTION), gives true, so closing the dialog (-1) or choosing Cancel gives false.
	 */
	public boolean displayOptionDialog(Component parentComponent, String title, String messageText){
		
		Object[] options = { CONTINUE, CANCEL };
		int n = JOptionPane.showOptionDialog(JOptionCecilia.getTopContainerOf(parentComponent), 
				messageText,
				title,
		        JOptionPane.YES_NO_OPTION,
		        JOptionPane.WARNING_MESSAGE,
		        null,
		        options,
		        options[1]);
 
		return (n == JOptionPane.YES_OPTION);
	}

	public String displayOptionDialog2(Component parentComponent, String title, String messageText){
		
		Object[] options = { CONTINUE, CONTINUE_FOR_ALL, CANCEL };
		int n = JOptionPane.showOptionDialog(JOptionCecilia.getTopContainerOf(parentComponent), 
				messageText,
				title,
		        JOptionPane.YES_NO_OPTION,
		        JOptionPane.WARNING_MESSAGE,
		        null,
		        options,
		        options[2]);
 
		// a closed dialog counts as cancel
		if (n == JOptionPane.CLOSED_OPTION)
			return CANCEL;
		// The button index 0 to 2 selects the option's label, so callers compare the result with
		// CONTINUE, CONTINUE_FOR_ALL or CANCEL.
		return options[n].toString();
	}
}
