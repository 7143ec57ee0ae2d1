package com.ralrolin.cecilia.core.swing.other;

import com.ralrolin.cecilia.core.ResMsgVoc;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

public abstract class SplashScreenGui {

	/**
	 * Created by getSplashWindow, which the constructor calls, so it is set for the object's whole
	 * life.
	 */
	private JWindow _splashWindow = null;
	private JPanel _ctrlContentPane = null;
	private JLabel _ctrlLabelImage = null;
	private JLabel _ctrlLabelInfos = null;
	private JLabel _ctrlLabelVersion = null;
	private JLabel _ctrlLabelCopyright = null;
	private JFrame _owner;
	/**
	 * Milliseconds before the window closes itself; zero or less keeps it open until the mouse or
	 * setVisible(false) closes it.
	 */
	private long _waitTime;

	public SplashScreenGui(JFrame parentFrame, long waitTime) {
		_owner = parentFrame;
		_waitTime = waitTime;
		getSplashWindow() ;
	}
	/**
	 * This method initializes this
	 * 
	 */
	private JWindow getSplashWindow() {
		if (_splashWindow == null) {
			_splashWindow = new JWindow( _owner);
			_splashWindow.setContentPane(getJContentPane());
			// Either pressing on the window or moving the mouse out of it dismisses it.
			_splashWindow.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e)
				{
					_splashWindow.setVisible(false);
					_splashWindow.dispose();
				}
				public void mouseExited(MouseEvent e)
				{
					_splashWindow.setVisible(false);
					_splashWindow.dispose();
				}
			});	
			_splashWindow.pack();
			// A null argument centres the window on the screen.
			_splashWindow.setLocationRelativeTo(null);
			// Cache l'ecran une fois le temps _waitTime ecoule, sauf si zero
			if(_waitTime > 0 )
			{
				Thread waitThread = new Thread("SplashScreen invalidate") {
					public void run() {
						try {
							// An interrupt cuts the wait short, and the window is still hidden.
							sleep(_waitTime);
						}
						catch (InterruptedException e) {
						}
						_splashWindow.setVisible(false);
						_splashWindow.dispose();
					}
				} ;
				waitThread.start();
			}
		}
		return _splashWindow;
	}

	/**
	 * This method initializes jContentPane
	 * 
	 */
	private JPanel getJContentPane() {
		if (_ctrlContentPane == null) {
			String copyright = getCopyright();
			if (copyright != null && ! copyright.isEmpty()) {
				_ctrlLabelCopyright = new JLabel(copyright);
				_ctrlLabelCopyright.setForeground(Color.black);
				_ctrlLabelCopyright.setOpaque(false);
				Font f = _ctrlLabelCopyright.getFont();
				_ctrlLabelCopyright.setFont(new Font(f.getName(), Font.BOLD, 10));
			}
			_ctrlLabelInfos = new JLabel();
			_ctrlLabelInfos.setForeground(Color.black);
			_ctrlLabelInfos.setOpaque(false);
			_ctrlLabelInfos.setText(getInfos());
			Font f = _ctrlLabelInfos.getFont();
			_ctrlLabelInfos.setFont(new Font(f.getName(), Font.PLAIN, f.getSize()));
			String version = getVersion();
			if (version != null && ! version.isEmpty()) {
				_ctrlLabelVersion = new JLabel(version);
				_ctrlLabelVersion.setForeground(Color.black);
				_ctrlLabelVersion.setOpaque(false);
				Font f1 = _ctrlLabelVersion.getFont();
				_ctrlLabelVersion.setFont(new Font(f1.getName(), Font.PLAIN, f1.getSize()));
			}
			_ctrlLabelImage = new JLabel(getImageIcon());
			_ctrlContentPane = new JPanel(new GridBagLayout());
			_ctrlContentPane.setBackground(Color.white);
			
			if (_ctrlLabelCopyright != null) {
				_ctrlContentPane.add(_ctrlLabelCopyright, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.SOUTH,
						GridBagConstraints.NONE, new Insets(0, 0, 80, 0), 0, 0));
			}
			if (_ctrlLabelVersion != null) {
				_ctrlContentPane.add(_ctrlLabelVersion, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
						GridBagConstraints.NONE, new Insets(0, 0, 40, 20), 0, 0));
			}
			_ctrlContentPane.add(_ctrlLabelInfos, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
					GridBagConstraints.NONE, new Insets(0, 0, 20, 20), 0, 0));
			// Only the image has weight, so it fills the cell that the other labels are anchored
			// within.
			_ctrlContentPane.add(_ctrlLabelImage, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		}
		return _ctrlContentPane;
	}
	
    /**
     * Called while the constructor runs, before subclass field initialisers have run, so an
     * override must not rely on its own fields.
     */
    protected abstract ImageIcon getImageIcon() ;
    protected String getInfos()
    {
    	return ResMsgVoc.getString("VOC_VERSION") + " " + "6.2.3";
    }
   /**
    * Affiche des infos sous le titre (text en gras en police 10) 
    */
    protected String getCopyright()
    {
    	return null;
    }
    /**
     * Affiche la version en bas à droite (text en normal) 
     */
    protected String getVersion()
    {
    	return null;
    }

	/**
	 * Hiding also disposes the window's native resources.
	 */
	public void setVisible(boolean isVisible) {
		_splashWindow.setVisible(isVisible);
		if (! isVisible) {
			_splashWindow.dispose();
		}
	}

}
