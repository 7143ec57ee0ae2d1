/*
 * Extends the folder properties panel for substantiation entries with a date field placed below
 * the base content. The constructor presets the title and question, hides the path, clears the DAO
 * factory, turns off family mode and fills the field with today's date. BTPFolderCmdProperty moves
 * the stored date in and out through setDate and getDate. verifyParameters blocks validation until
 * checkDate accepts the text exactly in dd/MM/yyyy form, then defers to the base checks.
 */
package com.ralrolin.cecilia.main.cecilia.folders;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.folder.DBFolderPropertiesPanel;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BTPFolderPropertiesSubstPanel
  extends DBFolderPropertiesPanel
 {
   /****************************************************************************
    * Attributs privés.
    ****************************************************************************
    */
   /**
    * Entête des fichiers de traces pour cette classe
    */
   private static final Logger _LOG =
         Logger.getLogger(BTPFolderPropertiesSubstPanel.class.getPackage().getName());
   
   
   /****************************************************************************
    * Constantes & traductions.
    ****************************************************************************
    */
   /**
    * Format de visualisation de la date de substantiation
    */
   public  static final SimpleDateFormat  SUBSTANTIATION_DATE_FORMAT =
                                                new java.text.SimpleDateFormat("dd/MM/yyyy");
   
   /****************************************************************************
    * Attributs privés.
    ****************************************************************************
    */
   /**
    * Champ de saisie de la date de substantiation
    */
   JTextField      _ctrlTxtDate;
   
   /****************************************************************************
    * Constructeur.
    ****************************************************************************
    */
   public BTPFolderPropertiesSubstPanel()
    {
      super();
      // The setters chain because each one returns the panel.
      setDAOFactory(null).setVisiblePath(false).setFamilyTarget(false);
      setQuestion(ResMsgVoc.getString("VOC_SUBSTANTIATION"));
      setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_SUBSTANTIATION"));
      //
      _ctrlTxtDate = new JTextField(10);
      // The field is 10 columns wide, enough for dd/MM/yyyy, and starts with the current date.
      _ctrlTxtDate.setText(SUBSTANTIATION_DATE_FORMAT.format(new Date()));
    }

   /****************************************************************************
    * Affichage de la fenêtre.
    ****************************************************************************
    */
   /**
    * Construction du panel de dialogue
    * @return
    */
   protected Container  createCenterPane ( )
    {
      // Two-column grid: the base content spans both columns in row 0 and takes all extra space.
      // In row 1 the label sits left and the date field stretches to the right.
      JPanel  result = new JPanel(new GridBagLayout());
      //
      Container       previous = super.createCenterPane( );
      result.add(previous, new GridBagConstraints( 0, 0, 2, 1,
                                                   1.0, 1.0, GridBagConstraints.NORTH,
                                                   GridBagConstraints.BOTH,
                                                   new Insets(2, 2, 2, 2), 0, 0));
      // Saisie de la date de substantiation
      JLabel  lbl
            = new JLabel(ResMsgObj.getString("DLG_SUBSTANTIATION_DATE"));
      result.add(lbl,
                 new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets(5,12,5,5), 0, 0));
      result.add(_ctrlTxtDate,
                 new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                        GridBagConstraints.EAST,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(5,5,5,12), 0, 0));
      // Read-only is checked once, while the pane is built, so it only disables the date field if
      // it was set before this call.
      if (isReadOnly( )  )
       {
         _ctrlTxtDate.setEditable(false);
         _ctrlTxtDate.setEnabled (false);
       }
      return result;
    }
   
   /****************************************************************************
    * Date de substantiation.
    ****************************************************************************
    */
   public void  setDate(String date)
    {
      // An invalid date is only logged; the text is shown anyway, and verifyParameters rejects it
      // on validation.
      if (! checkDate(date))
        _LOG.info("Date de substantiation invalide : "+date);
      _ctrlTxtDate.setText(date);
    }
   
   /**
    * Date de substantiation saisie.
    * @return   la date saisie, sans espaces autour.
    */
   public String getDate( )
    {
      // Trimmed, so it matches what verifyParameters checked.
      return _ctrlTxtDate.getText().trim();
    }
   
   /****************************************************************************
    * Vérification des données avant validation.
    ****************************************************************************
    */
   public boolean verifyParameters ( )
    {
      // On failure the user sees the expected format, focus moves to the date field, and the base
      // checks are skipped.
      if (! checkDate(_ctrlTxtDate.getText().trim()))
       {
         JOptionPane
            .showMessageDialog(JOptionCecilia.getTopContainerOf(this),
                               ResMsgObj.msgFormat("DLG_SUBSTANTIATION_DATE_ERR",
                                                   getDateFormat()),
                               _title,
                               JOptionPane.WARNING_MESSAGE);
         _ctrlTxtDate.requestFocus( );
         return(false);
       }
      return super.verifyParameters();
    }
   
   /**
    * Vérification de la date de substantiation suivant le format
    * SUBSTANTIATION_DATE_FORMAT
    * @param oneDate
    * @return
    */
   protected boolean checkDate(String oneDate)
    {
      try
       {
         // Parse and format back, then compare. "31/02/2024" parses leniently to 02/03/2024 and is
         // rejected. "1/2/2024" formats as "01/02/2024" and is rejected. Trailing text is dropped
         // by formatting, so it is rejected too.
         Date      date       = SUBSTANTIATION_DATE_FORMAT.parse(oneDate);
         //
         String    dateString = SUBSTANTIATION_DATE_FORMAT.format(date);
         if (dateString.equals(oneDate))
           return true;
       }
       catch (ParseException  ex)
       {
         // on ne fait rien puisque l'erreur sera retournée ...
       }
      return false;
    }  // checkDate(...)
   
   /**
    * Format de la date
    * @return le format de la saisie
    */
   private String getDateFormat()
    {
      // The localized pattern, lowercased, is what appears in the validation message.
      return SUBSTANTIATION_DATE_FORMAT.toLocalizedPattern().toLowerCase();
    }
 }
