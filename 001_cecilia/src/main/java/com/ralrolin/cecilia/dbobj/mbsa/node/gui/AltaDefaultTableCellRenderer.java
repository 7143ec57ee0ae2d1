package com.ralrolin.cecilia.dbobj.mbsa.node.gui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * DefaultTableCellRenderer opaque par defaut dans F-Edit et Cecilia.
 */
public  class AltaDefaultTableCellRenderer  extends DefaultTableCellRenderer {

   public AltaDefaultTableCellRenderer () {
      // Renderers from this class are opaque unless a caller changes it later.
      setOpaque(true);
   }

   /**
    * Cree un AltaDefaultTableCellRenderer  avec un alignement different d'une cellule par defaut 
    * dans Cecilia (aligne a gauche)...
    */
   public AltaDefaultTableCellRenderer (int alignment) {
      // Opacity is set first, then the alignment passed as an argument.
      this ();
      setHorizontalAlignment( alignment);
   }
}
