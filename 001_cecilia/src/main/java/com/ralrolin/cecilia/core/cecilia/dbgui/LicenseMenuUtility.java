/*
 * Builds a popup menu of three license actions, test, request and change, bound to a LicenseHelper
 * that supplies the SQL connection, owner component, title and module. Each action follows the
 * same path: it stops if the helper has no module, gets a fresh connection, lets the helper check
 * it, does its work through LicenseManager, and closes the connection in a finally block. Errors
 * reach the user as message dialogs and are not thrown out of the actions.
 */
package com.ralrolin.cecilia.core.cecilia.dbgui;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.Plug;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.dao.sql.SQLConnection;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Class for menu access for test create and other & verify generic generic database.
 */
public class LicenseMenuUtility
{

	/**
	 * Map for interface abstract on the database
	 */
	public interface LicenseHelper
	{

		/**
		 * Called once each time an action runs; a null result makes the action do nothing, and the
		 * action closes any connection it gets.
		 */
		public SQLConnection getSQLConnection();

		/**
		 * Returning false ends the action without a message from this class; the connection is
		 * still closed afterwards.
		 */
		public boolean verifyConnection(SQLConnection connect);

		public Component getComponentOwner();

		public String getTitle();

		public Plug getModule();
	}

	protected LicenseHelper _helper;
	protected JPopupMenu _menuUtility;
	/**
	 * Each action is also stored here under the same resource key used for its menu label.
	 */
	protected Map<String, Action> _mapUtility;

	public LicenseMenuUtility(LicenseHelper helper)
	{
		// Must be assigned before create(), because the actions and verifyLicense read the helper
		// whenever they run.
		_helper = helper;
		create();
	}

	private void create()
	{
		_menuUtility = new JPopupMenu();
		_mapUtility = new HashMap<String, Action>();

		/* Action Test License */
		AbstractAction action = new AbstractAction(ResMsgCore.getString("DLG_DBCHANGE_LICENSETEST"))
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Checked before a connection is requested, so on this path no connection is
				// opened and none needs closing.
				if (_helper.getModule() == null) return;

				SQLConnection connect = _helper.getSQLConnection();
				if (connect == null) return;

				try
				{
					// A return inside the try still runs the finally block, so the connection is
					// closed on every path once it has been obtained.
					if (!_helper.verifyConnection(connect)) return;

					if (verifyLicense(connect))
					{
						JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_helper.getComponentOwner()),
							ResMsgCore.getString("DLG_DBCHANGE_LICENSETEST_GOOD"),
							_helper.getTitle(), JOptionPane.INFORMATION_MESSAGE);
					}
				}
				finally
				{
					try
					{
						connect.close();
					}
					catch (SQLException ex)
					{
						// A failed close is only printed, so it never propagates out of the Swing
						// event handler.
						ex.printStackTrace();
					}
				}
			}
		};
		_menuUtility.add(action);
		_mapUtility.put("DLG_DBCHANGE_LICENSETEST", action);

		/* Action Ask License */
		AbstractAction action1 = new AbstractAction(ResMsgCore.getString("DLG_DBCHANGE_LICENSEASK"))
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (_helper.getModule() == null) return;

				SQLConnection connect = _helper.getSQLConnection();
				if (connect == null) return;

				try
				{
					if (!_helper.verifyConnection(connect)) return;

					LicenseManager lic = new LicenseManager(connect);
					try
					{
						// askLicense and changeLicense report problems as LicenseException, shown
						// here as an error dialog with its message.
						lic.askLicense(_helper.getModule(), _helper.getComponentOwner(), _helper.getTitle());
					}
					catch (LicenseException ex)
					{
						JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_helper.getComponentOwner()),
							ex.getMessage(), _helper.getTitle(), JOptionPane.ERROR_MESSAGE);
					}
				}
				finally
				{
					try
					{
						connect.close();
					}
					catch (SQLException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		};
		_menuUtility.add(action1);
		_mapUtility.put("DLG_DBCHANGE_LICENSEASK", action1);

		/* Action change */
		AbstractAction action2 = new AbstractAction(ResMsgCore.getString("DLG_DBCHANGE_LICENSECHANGE"))
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (_helper.getModule() == null) return;

				SQLConnection connect = _helper.getSQLConnection();
				if (connect == null) return;

				try
				{
					if (!_helper.verifyConnection(connect)) return;

					LicenseManager lic = new LicenseManager(connect);
					try
					{
						lic.changeLicense(_helper.getModule(), _helper.getComponentOwner());
					}
					catch (LicenseException ex)
					{
						JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_helper.getComponentOwner()),
							ex.getMessage(), _helper.getTitle(), JOptionPane.ERROR_MESSAGE);
					}

				}
				finally
				{
					try
					{
						connect.close();
					}
					catch (SQLException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		};
		_menuUtility.add(action2);
		_mapUtility.put("DLG_DBCHANGE_LICENSECHANGE", action2);

		_menuUtility.pack();
	}

	/**
	 * Checks the license by logging the helper's module in and straight out again; any exception,
	 * not only LicenseException, is shown as an error dialog and gives false. The caller owns and
	 * closes the connection.
	 */
	public boolean verifyLicense(SQLConnection connect)
	{
		LicenseManager lic = null;
		try
		{
			lic = new LicenseManager(connect);
			lic.login(_helper.getModule());
			lic.logout();

			return true;

		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_helper.getComponentOwner()),
				ex.getMessage(), _helper.getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public JPopupMenu getMenu()
	{
		return _menuUtility;
	}
}
