/*
 * A button with the "PAND" icon that, when clicked, shows a menu of ARBOR operators just below
 * itself, right-aligned with it. Each menu item carries an ArborOperateur code as its action
 * command. The k-among-n items add "-" and a value. One shared listener splits the command and
 * logs both parts.
 */
package com.ralrolin.cecilia.main.cecilia.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ArborButtonOperator extends JButton implements ActionListener
{
    // Logger
   	private static Logger _LOG = Logger.getLogger(ArborButtonOperator.class.getPackage().getName());

	/**
	 * Built once by make in the constructor and shown again on every click.
	 */
	JPopupMenu _popupMenu;

	/**	
	 * Constantes des operateurs pour un arbre ARBOR
	 */
	public	interface	ArborOperateur
		{
		// operateurs ARBOR
		public static final int ss_nop   = 0 ; // sans
		public static final int ss_or    = 1 ; // ou
		public static final int ss_and   = 2 ; // et
		public static final int ss_nand  = 3 ; // non et
		public static final int ss_nor   = 4 ; // non ou
		public static final int ss_n     = 5 ; // k among n
		public static final int ss_nxor  = 6 ; // non ou exclusif
		public static final int ss_xor   = 7 ; // ou exclusif
		public static final int ss_not   = 8 ; // inversion
		public static final int ss_ite   = 9 ; // if then else
		public static final int ss_suite = 10; // suite d'operandes
		public static final int ss_gsr   = 11;
		//
		// Sous-arbres
		public static final int ss_subtree   = 12;
		public static final int ss_unlinksubtree   = 13;
		//
		// Definition des differents types d'opérateurs agregats 
		public static final int ss_normal   = 0;
		/**
		 * ss_normal, ss_vrai and ss_faux reuse values 0 to 2, and the direction constants below
		 * reuse 1 to 3, so a value means something only within its own group.
		 */
		public static final int ss_vrai     = 1;
		public static final int ss_faux     = 2;

		// Operateurs Alta Vista 
		public static final int ss_droite  = 1;
		public static final int ss_gauche  = 2;
		public static final int ss_bas     = 3;

		/**
		 * Indexed by operator code, so _tabOperateur[ss_xor] is "XOR"; its 13 entries cover codes
		 * 0 to 12.
		 */
		public static final String _tabOperateur[] = {
		    /*ss_nop        0 */    "SANS"      ,
		    /*ss_or         1 */    "OU"        ,
		    /*ss_and        2 */    "AND"       ,
		    /*ss_nand       3 */    "NAND"      ,
		    /*ss_nor        4 */    "NOR"       ,
		    /*ss_n          5 */    "N"         ,
		    /*ss_nxor       6 */    "NXOR"      ,
		    /*ss_xor        7 */    "XOR"       ,
		    /*ss_not        8 */    "NOT"       ,
		    /*ss_ite        9 */    "ITE"       ,
		    /*ss_suite     10 */    "SUITE"     ,
		    /*ss_gsr       11 */    "SUBTREE"     ,
		    /*ss_subtree   12 */    "SUBTREE"
		};
		
		}
	
	/**
	 * Un bouton des operateurs
	 */
	public ArborButtonOperator()
	{
		super(ResIcoArbor.getImageIcon("PAND"));
		// The button listens to itself so a click opens the menu; make runs right after, so
		// _popupMenu exists before any click.
		addActionListener(this);
		make();
	}
	
	/**
	 * Action du bouton
	 * 
	 * Affiche le menu des operateurs sous le bouton
	 * @param e
	 */
	public void actionPerformed (ActionEvent e) 
	{
		// Coordinates are relative to this button, so the origin is its top-left corner.
		Point barreLocation = new Point(0, 0);
		Dimension barreSize = getPreferredSize();
		Dimension menuSize  = _popupMenu.getPreferredSize();
					    
		// Example: a 24x24 button and a 60-pixel-wide menu give y = 26 and x = 24 - 60 = -36, so
		// the menu extends left of the button.
		int y = barreLocation.y + barreSize.height + 2;
		// Right-aligns the menu with the button, 2 pixels below it. The position is relative to
		// this button, as show expects.
		int x = barreLocation.x + barreSize.width - menuSize.width;
		_popupMenu.show(this, x, y);

	}

	private void make() 
	{
 		ActionListener action = new ActionListener() 
		 		{
 					public void actionPerformed(ActionEvent e) 
		 			{
 						// The command is split at the first "-": "5-3" gives parameter "5" and
 						// value "3", "5-Plus" gives "5" and "Plus", and "2" gives "2" with an
 						// empty value.
 						String parametre = e.getActionCommand();
		 				String valeur = new String("");
						int position = parametre.indexOf("-");
		 				
		 				if (position != -1)
		 				{
		 					valeur = parametre.substring(position+1);
		 					parametre = parametre.substring(0,position);
		 				}
		 				// Logged at finest level.
		 				_LOG.finest("Call ArborButtonCmd [parameter="+parametre+", value="+valeur+"]");
		 			}
		 		} ;
		 		
		// Menu order: AND, NAND, OR, NOR, XOR, NXOR, then the k-among-n submenu, then NOT and ITE.
		_popupMenu = new JPopupMenu();	

		// Mise en place du contenu du menu

		addOperator(_popupMenu, ResIcoArbor.getImageIcon("PAND")  , action, Integer.toString(ArborOperateur.ss_and)			);
		addOperator(_popupMenu, ResIcoArbor.getImageIcon("PNAND") , action, Integer.toString(ArborOperateur.ss_nand)			);
		addOperator(_popupMenu, ResIcoArbor.getImageIcon("POR")   , action, Integer.toString(ArborOperateur.ss_or)			);
		addOperator(_popupMenu, ResIcoArbor.getImageIcon("PNOR")  , action, Integer.toString(ArborOperateur.ss_nor)			);
		addOperator(_popupMenu, ResIcoArbor.getImageIcon("PXOR")  , action, Integer.toString(ArborOperateur.ss_xor)			);
		addOperator(_popupMenu, ResIcoArbor.getImageIcon("PNXOR") , action, Integer.toString(ArborOperateur.ss_nxor)			);

		// Le sous-menu sous forme n parmi m
		JMenu menuNParmiM = new JMenu();
		// The submenu shows only an icon; its items offer k from 2 to 10 plus a "more" entry whose
		// value is "Plus".
		menuNParmiM.setIcon(ResIcoArbor.getImageIcon("PN"));
		
		addOperator(menuNParmiM, "2", action, Integer.toString(ArborOperateur.ss_n)+"-2"			);
		addOperator(menuNParmiM, "3", action, Integer.toString(ArborOperateur.ss_n)+"-3"			);
		addOperator(menuNParmiM, "4", action, Integer.toString(ArborOperateur.ss_n)+"-4"			);
		addOperator(menuNParmiM, "5", action, Integer.toString(ArborOperateur.ss_n)+"-5"			);
		addOperator(menuNParmiM, "6", action, Integer.toString(ArborOperateur.ss_n)+"-6"			);
		addOperator(menuNParmiM, "7", action, Integer.toString(ArborOperateur.ss_n)+"-7"			);
		addOperator(menuNParmiM, "8", action, Integer.toString(ArborOperateur.ss_n)+"-8"			);
		addOperator(menuNParmiM, "9", action, Integer.toString(ArborOperateur.ss_n)+"-9"			);
		addOperator(menuNParmiM, "10", action, Integer.toString(ArborOperateur.ss_n)+"-10"			);
		addOperator(menuNParmiM, ResMsgVoc.getString("VOC_MORE"), action, Integer.toString(ArborOperateur.ss_n)+"-Plus"			);

		_popupMenu.add(menuNParmiM);

		
		addOperator(_popupMenu, ResIcoArbor.getImageIcon("PNOT") , action, Integer.toString(ArborOperateur.ss_not)			);
		addOperator(_popupMenu, ResIcoArbor.getImageIcon("PITE")  , action, Integer.toString(ArborOperateur.ss_ite)			);
	}
	
	/**
	 * Taking a Container lets the same helper fill both the popup menu and the JMenu; the overload
	 * below differs only in using a text label instead of an icon.
	 */
	private void addOperator(Container menu, Icon icon, ActionListener action, String cmd) {
		JMenuItem item = new JMenuItem(icon) ;
		item.setActionCommand(cmd) ;
		item.addActionListener(action);
		menu.add(item) ;
		
	}
	
	private void addOperator(Container menu, String txt, ActionListener action, String cmd) {
		JMenuItem item = new JMenuItem(txt) ;
		item.setActionCommand(cmd) ;
		item.addActionListener(action);
		menu.add(item) ;
		
	}

}
