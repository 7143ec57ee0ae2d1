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

//====================================================================================================
// JWindow de demarrage de l'application
// Classe de creation des objets graphiques uniquement
//====================================================================================================
public abstract class SplashScreenGui
{
/**
 * Created once by getSplashWindow and reused afterwards.
 */
private JWindow _splashWindow = null;
private JPanel _ctrlContentPane = null;
private JLabel _ctrlLabelImage = null;
private JLabel _ctrlLabelInfos = null;
private JLabel _ctrlLabelVersion = null;
private JLabel _ctrlLabelCopyright = null;
private JFrame _owner;
private long _waitTime;

// ====================================================================================================
// Constructeur
// ====================================================================================================
public SplashScreenGui(JFrame parentFrame, long waitTime)
	{
	_owner=parentFrame;
	_waitTime=waitTime;
	// The build runs inside this constructor, so getImageIcon, getInfos, getCopyright and
	// getVersion overrides run before any subclass constructor body or field initialiser, and must
	// not depend on them.
	getSplashWindow();
	}

// ====================================================================================================
// Methodes standards
// ====================================================================================================
private JWindow getSplashWindow()
	{
	if(_splashWindow==null)
		{
		// The owner is whatever frame was passed in, possibly null.
		_splashWindow=new JWindow(_owner);
		_splashWindow.setContentPane(getJContentPane());
		_splashWindow.addMouseListener(new MouseAdapter()
			{
	        @Override public void mousePressed(MouseEvent e) // Detruit la splash_window si clic de souris
	        	{
	        	_splashWindow.setVisible(false);
	        	_splashWindow.dispose();
	        	}
	        
	        // Because the window also closes on exit, just moving the pointer across it dismisses
	        // it.
	        @Override public void mouseExited(MouseEvent e) // Detruit la splash_window si la sourie sort de la zone
	        	{
	        	_splashWindow.setVisible(false);
	        	_splashWindow.dispose();
	        	}
			});
		
		_splashWindow.pack();		// Automatique le pack des composants dans le JWindow
		// A null reference component centres the window on the screen.
		_splashWindow.setLocationRelativeTo(null);
		
		// With waitTime of zero or less, no timer is started; the window stays until a click, a
		// mouse exit or setVisible(false).
		if(_waitTime>0)
			{
			Thread waitThread=new Thread("SplashScreen invalidate")
				{
				@Override public void run()
					{
					try { Thread.sleep(_waitTime); }
					catch (InterruptedException e) {} // fermeture prematuree du JWindow mais sans impact
					
					_splashWindow.setVisible(false);
					_splashWindow.dispose();
					}
				};
			// The countdown starts at construction, not when the window is shown.
			waitThread.start();
			}
		}

	return _splashWindow;
	}

/**
 * This method initializes jContentPane
 *
 * @return javax.swing.JPanel
 */
private JPanel getJContentPane()
	{
	// The panel and its labels are built only once.
	if(_ctrlContentPane==null)
		{
		String copyright=getCopyright();
		if(copyright!=null && !copyright.isEmpty())
			{
			_ctrlLabelCopyright=new JLabel(copyright);
			_ctrlLabelCopyright.setForeground(Color.black);
			_ctrlLabelCopyright.setOpaque(false);
			Font f=_ctrlLabelCopyright.getFont();
			_ctrlLabelCopyright.setFont(new Font(f.getName(),Font.BOLD,10));
			}

		_ctrlLabelInfos=new JLabel();
		_ctrlLabelInfos.setForeground(Color.black);
		_ctrlLabelInfos.setOpaque(false);
		_ctrlLabelInfos.setText(getInfos());
		Font f=_ctrlLabelInfos.getFont();
		// The font keeps its name and size but is forced to plain style.
		_ctrlLabelInfos.setFont(new Font(f.getName(),Font.PLAIN,f.getSize()));

		String version=getVersion();
		if(version!=null && !version.isEmpty())
			{
			_ctrlLabelVersion=new JLabel(version);
			_ctrlLabelVersion.setForeground(Color.black);
			_ctrlLabelVersion.setOpaque(false);
			Font f1=_ctrlLabelVersion.getFont();
			_ctrlLabelVersion.setFont(new Font(f1.getName(),Font.PLAIN,f1.getSize()));
			}

		_ctrlLabelImage=new JLabel(getImageIcon());
		_ctrlContentPane=new JPanel(new GridBagLayout());
		_ctrlContentPane.setBackground(Color.white);

		// All labels share cell (0,0) and are separated only by bottom insets of 80, 40 and 20
		// pixels. They are added before the image, so Swing paints them over it, and they are
		// transparent, so the image shows around their text.
		if(_ctrlLabelCopyright!=null)_ctrlContentPane.add(_ctrlLabelCopyright,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.SOUTH,GridBagConstraints.NONE,new Insets(0,0,80,0),0,0));
		if(_ctrlLabelVersion!=null)_ctrlContentPane.add(_ctrlLabelVersion,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.SOUTHEAST,GridBagConstraints.NONE,new Insets(0,0,40,20),0,0));
		_ctrlContentPane.add(_ctrlLabelInfos,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.SOUTHEAST,GridBagConstraints.NONE,new Insets(0,0,20,20),0,0));
		// Weights of 1 give the image cell all the free space, and the labels anchor to the edges
		// of that cell.
		_ctrlContentPane.add(_ctrlLabelImage,new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
		}

	return _ctrlContentPane;
	}

protected abstract ImageIcon getImageIcon();
/**
 * The default info text is the localized version word followed by a fixed number.
 */
protected String getInfos() { return (ResMsgVoc.getString("VOC_VERSION") + " 6.3.1"); }
protected String getCopyright() { return null; }
protected String getVersion() { return null; }

/**
 * @param isVisible
 *            The visible to set.
 */
public void setVisible(boolean isVisible)
	{
	// Hiding also disposes the window, releasing its native resources.
	_splashWindow.setVisible(isVisible);
	if (!isVisible) _splashWindow.dispose();
	}
}
