/*
 * A panel that stacks an AltaDesktopPane above a CHorizontalScrollBox. When a DeclareActions is
 * given, it attaches a cascade and mosaic popup menu to both and enables those actions by window
 * count. main sets a look and feel and shows three CInternalFrames to try the component.
 */
package com.ralrolin.cecilia.main.cecilia.gui;

import com.ralrolin.cecilia.core.swing.other.CeciliaMetalTheme;
import com.ralrolin.cecilia.main.cecilia.actions.DeclareActions;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class CDesktopPane extends JPanel {

	/**
	 * Null when the no-arg constructor is used; addReorganizeActions then adds no menu, and
	 * updateActions needs a non-null value.
	 */
	DeclareActions _actions;
	AltaDesktopPane _ctrlDeskTop;
	CHorizontalScrollBox _ctrlIcones;

	public CDesktopPane() { 
		super(new GridBagLayout());
		make();
	}
	
	public CDesktopPane(DeclareActions actions) {
		super(new GridBagLayout());
		_actions = actions;
		make();
	}

	
	private void make() {
	    _ctrlDeskTop = new AltaDesktopPane(this, true);
	    _ctrlDeskTop.setOpaque(true);
	    _ctrlIcones = new CHorizontalScrollBox();
	    
	    addReorganizeActions(_ctrlIcones);
		// The desktop takes row 0 and all extra space; the icon strip takes row 1 and stretches
		// only horizontally.
		add(_ctrlDeskTop, new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		add(_ctrlIcones, new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));

	}
	
	public AltaDesktopPane getDesktop() {
		return _ctrlDeskTop;
	}

	public CHorizontalScrollBox getIconesBox() {
		return _ctrlIcones;
	}

	/**
	 * The same popup instance is set on the scroll box's inner _ctrlIcones component and on the
	 * desktop.
	 */
	private void addReorganizeActions(CHorizontalScrollBox scrollBox) {
		if (_actions == null) return;
		JPopupMenu popup = new JPopupMenu();
	    	popup.add(_actions.getAction("REORGANIZE_CASCADE").createMenuItem());
		popup.add(_actions.getAction("REORGANIZE_MOSAICs").createMenuItem());
		scrollBox._ctrlIcones.setComponentPopupMenu(popup);
	    	getDesktop().setComponentPopupMenu(popup);
	}
	
	/**
	 * Cascade needs at least 2 windows and mosaic 2 to 4: with 5 only cascade is enabled, with 1
	 * neither is.
	 */
	public void updateActions(int sizeWindows) {
	    	_actions.getAction("REORGANIZE_CASCADE").setEnabled(sizeWindows > 1);
		_actions.getAction("REORGANIZE_MOSAICs").setEnabled(sizeWindows > 1 && sizeWindows < 5);
	}

	/**
	 * Point d'entrée pour tester le composant
	 * @param args
	 */
	public static void main(String[] args) {
		try
		{
			// The system look and feel is the default, overridden by the cecilia.gui.lookandfeel
			// property. "Cecilia" sets the Metal theme but keeps the system class. Any other value
			// gives an empty class name, which makes setLookAndFeel throw, and the catch keeps the
			// current look and feel.
			String classUI    = UIManager.getSystemLookAndFeelClassName();

			String lookAndFeel = System.getProperty("cecilia.gui.lookandfeel");
	                if(lookAndFeel != null) {
	                    if (lookAndFeel.equalsIgnoreCase("Windows")) {
	                    	classUI = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
	                    } else if (lookAndFeel.equalsIgnoreCase("Motif")) {
	                    	classUI = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
	                    } else if (lookAndFeel.equalsIgnoreCase("Cecilia")) {
	                    	MetalLookAndFeel.setCurrentTheme(new CeciliaMetalTheme());
	                    } else {
	                    	classUI = "";
	                    }
	                }

		    UIManager.setLookAndFeel(classUI);
	
		    
		    // If the GTK look and feel class can be loaded and is the active one, the
		    // cross-platform look and feel replaces it.
		    Class classGTKLnF = null;
	        try {
			classGTKLnF = CDesktopPane.class.getClassLoader().
			     loadClass("com.sun.java.swing.plaf.gtk.GTKLookAndFeel");
		    } catch (ClassNotFoundException ex) {
		    }
	        
            if (classGTKLnF != null && classGTKLnF.isInstance(UIManager.getLookAndFeel())) {
        		UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            }
		}
		catch (Exception e)
		{
			// Continuer avec le look and feel en cours
		}
		JFrame frame= new JFrame();
	    
		
		// Built without actions, so no reorganize popup is attached.
		CDesktopPane ceciliaPane = new CDesktopPane();
		frame.getContentPane().add(ceciliaPane, "Center");
	        frame.setTitle("CDesktopPane Example");
	        frame.setSize(300, 350);
	    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	        
	    // The three internal frames are created and shown later, on the event dispatch thread,
	    // each placed through showView.
	    EventQueue.invokeLater(new Runnable() {
	    	public void run() {
	    		for (int i = 0; i < 3; i++) {
	    			CInternalFrame jframe = new CInternalFrame("C.Internal Frame " + i);
	    			jframe.getContentPane().setLayout(new BorderLayout());
	    			jframe.getContentPane().add(new JLabel("I love my country"), "Center");
	    			jframe.getContentPane().add(jframe.createClosePanel(), "South");
	    			jframe.pack();
	    			jframe.setSize(250, 85);
	    			jframe.showView(ceciliaPane);
	    		}
	    	}
	    });
		
	        frame.setVisible(true);
	}

}
