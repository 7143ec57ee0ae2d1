/*
 * Builds a one-row status bar with the short time and date, a message cell and, except for readers
 * or in the demo state, the user's login, with the user's name and description as its tooltip. The
 * clock is refreshed by a task given to the application's scheduler. addCRCIndicator adds further
 * cells after the existing ones, each coloured by a periodic reachability check of a URL.
 */
package com.ralrolin.cecilia.main.cecilia.gui;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.crc.client.CRCSchedulerUtil;
import com.ralrolin.cecilia.db.DBUser;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

	// Principe
	//
	// Un panneau d'informations statiques ou dynamique (via un timer):
	// la date et l'heure et le login de l'user
	//
public class CPanelInformations  extends JPanel {
	private CAppl _application;
	
	/**
	 * The text fields declared below are initialized before make() runs, because field
	 * initializers run before the constructor body.
	 */
	public CPanelInformations(CAppl appl) {
		super (new GridBagLayout());
		_application = appl;
		make();
	}
	private JTextField _timeField	= new JTextField();	// heure
	private JTextField _dateField	= new JTextField();	// date
	private JTextField _messageField= new JTextField();	// message
	private JTextField _loginField	= new JTextField();	// login
	
	private void make() {
		// Each cell takes the next column; only the message cell has horizontal weight, so it
		// absorbs any extra width.
		int x = 0;
		
		add(_timeField,   new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0), 0, 0));
		add(_dateField,   new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0), 0, 0));
		add(_messageField,new GridBagConstraints(x++, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 1, 2, 1, 0), 0, 0));
		// Readers and the demo state get no login cell, although the field is still filled in
		// below.
		if (!_application.isReader() && ConfigManager.getInstance().getState()!=ConfigManager.StateVersion.DEMO) {
			add(_loginField,  new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 1, 2, 1, 0), 0, 0));
		}
		_timeField.setEditable(false);
		_timeField.setColumns(7);
		_timeField.setHorizontalAlignment(JTextField.CENTER);
		_timeField.setBorder(BorderFactory.createLoweredBevelBorder());

		_dateField.setEditable(false);
		_dateField.setColumns(7);
		_dateField.setHorizontalAlignment(JTextField.CENTER);
		_dateField.setBorder(BorderFactory.createLoweredBevelBorder());
		
		// The formats are recreated on every run, with user.timezone applied when that property is
		// set. The scheduler receives 10 and 60000 as delay and period.
		_application.addShedulerTask(new TimerTask() {
			public void run() {
				Date date = new Date();
				DateFormat dateInstance = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
				DateFormat timeInstance = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
				// on applique le timezone de la propriété 'user.timezone' s'il est défini
				String timezone = System.getProperty("user.timezone");
				if (timezone!=null) {
					dateInstance.setTimeZone(TimeZone.getTimeZone(timezone));
					timeInstance.setTimeZone(TimeZone.getTimeZone(timezone));
				}
				
				_dateField.setText(dateInstance.format(date));
				_timeField.setText(timeInstance.format(date));
			}
		}, 10, 60000);

		_messageField.setEditable(false);
		_messageField.setColumns(60);
		_messageField.setBorder(BorderFactory.createEmptyBorder());
		
		_loginField.setEditable(false);
		_loginField.setColumns(12);
		_loginField.setHorizontalAlignment(JTextField.CENTER);
		DBUser user = _application.getDBUser();
		_loginField.setText(user.getLogin());
		// The tooltip is "name - description", or only the name when there is no description.
		StringBuffer tt = new StringBuffer().append(user.getName());
		String descr = user.getDescription();
		if (descr!=null) {
			tt.append(" - ").append(descr);
		}
		_loginField.setToolTipText(tt.toString());
		_loginField.setBorder(BorderFactory.createLoweredBevelBorder());
	}

	/**
	 * Ajoute a droite un voyant du scheduler de calculs distants d'URL url : vert s'il repond, rouge
	 * sinon (verifie toutes les 30 s).
	 */
	public void addCRCIndicator(final String url) {
		final JTextField indicator = new JTextField("CRC");
		indicator.setEditable(false);
		indicator.setColumns(4);
		indicator.setHorizontalAlignment(JTextField.CENTER);
		indicator.setBorder(BorderFactory.createLoweredBevelBorder());
		indicator.setToolTipText(url);
		// The column is the current component count, so each indicator follows the cells already
		// added: after four cells it takes column 4, or column 3 when the login cell is absent.
		add(indicator, new GridBagConstraints(getComponentCount(), 0, 1, 1, 0.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 1, 2, 1, 0), 0, 0));
		_application.addShedulerTask(new TimerTask() {
			public void run() {
				// The check runs inside the scheduled task, and the result sets the colour: green
				// when reachable, red otherwise.
				boolean ok = CRCSchedulerUtil.isReachable(url);
				indicator.setBackground(ok ? Color.GREEN : Color.RED);
			}
		}, 100, 30000);
	}
}
