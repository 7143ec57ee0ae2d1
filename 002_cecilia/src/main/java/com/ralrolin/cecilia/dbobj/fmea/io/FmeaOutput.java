package com.ralrolin.cecilia.dbobj.fmea.io;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.DBKTableModel;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.dbobj.fmea.ihm.FmeaDBTable;
import com.ralrolin.cecilia.dbobj.fmea.ihm.FmeaTable;
import com.ralrolin.cecilia.dbobj.fmea.model.ExternalFmeaReferenceTableModel;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttribute;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttributeDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaColumnDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaEntity;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaExternalRefAttribute;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaTableModel;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;

/**
 * Classe de creation des exports scribe et DocBook d'une AMDE en mode table
 * 
 */
public class FmeaOutput 
{

  private FmeaDBTable _table;
  
  private FmeaOutputOptions _options;
  private  DBFolder _dbFolder;
  
  protected DBKOutput xmlWriter;
  
  /**
   * Crée une instance. 
   * Constructeur de la classe.
   * 
   * @param dbFolder dossier de l'AMDE exportee
   * @param table table affichant l'AMDE
   * @param options options d'export
   *
   */
  public FmeaOutput(DBFolder dbFolder , FmeaDBTable table,  FmeaOutputOptions options)
  {
  	_dbFolder = dbFolder;
    _table = table;
    _options = options;
  }
  
  /**
   * Exporte au FormatScribe.
   * 
   * @param scribe 
   */
  public void exportFormatScribe(SrbInputStream scribe)
  {
    scribe.concat("<GDOC SEC=''>\n"); //$NON-NLS-1$
    scribe.concat("<TITLE>" + ResMsgVoc.getString("VOC_FMEA") + "\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    scribe.concat("<DOCNUM>\n"); //$NON-NLS-1$
    scribe.concat("<DATE>" + _options.formatDate(new Date()) + "\n");  //$NON-NLS-1$ //$NON-NLS-2$
    scribe.concat(".ti @\n"); //$NON-NLS-1$
    scribe.concat(".tp 5 7 18 20 30 35 40 50 60\n"); //$NON-NLS-1$
    scribe.concat("<BODY>\n");//$NON-NLS-1$
    
    //impression de l'entete du document
    
    scribe.concat("<UL>\n");//$NON-NLS-1$
    
    // The identification and dates header is printed only with this option, and it needs the
    // folder to have at least three ancestors (analysis, system, project); a shallower folder
    // fails on a null parent.
    if (_options.getAnalysisOption())  // on imprime à partir de l'objet DBFolder
    { 
      //on recupere le dossier d'analyse fiabliste, le dossier systeme et le dossier projet
      DBFolder fmea = _dbFolder.getParent();
      DBFolder system = fmea.getParent();
      DBFolder project = system.getParent();
    	
      // Le niveau le plus haut   
      
    	//impression identification
      scribe.concat("<H1>" + ResMsgArbor.getString("KEY_0377") + "\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      // chapitre niveau 2
     
      // Identification
      scribe.concat("<LI>" + ResMsgVoc.getString("VOC_IDENTIFICATION") + "\n");   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      scribe.concat(".br \n");//$NON-NLS-1$
      scribe.concat(ResMsgVoc.getString("VOC_PROJECT") + "@:@" + "<HP2>" +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
              		project.getName()); 
      scribe.concat("<EHP2>\n"); //$NON-NLS-1$
      
      //commentaire eventuel
      scribe.concat(".br \n");  //$NON-NLS-1$
      String description = project.getDescription();
      if ( (description != null) && (description.length() > 0) )
      {    
        scribe.concat("@@");//$NON-NLS-1$
        // Each internal line break in the description becomes a forced line break followed by the
        // indent marker, so multi-line comments keep their layout.
        writeComment(scribe, description, "\n.br \n@@"); //$NON-NLS-1$
        scribe.concat("\n"); //$NON-NLS-1$
        scribe.concat(".br \n"); //$NON-NLS-1$
      }
      
      //System
      scribe.concat(ResMsgVoc.getString("VOC_SYSTEM") + "@:@" + "<HP2>" +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        		system.getName()); 
      scribe.concat("<EHP2>\n"); //$NON-NLS-1$
      
      //commentaire eventuel
      scribe.concat(".br \n");  //$NON-NLS-1$
      description = system.getDescription();
      if ( (description != null) && (description.length() > 0) )
      {    
        scribe.concat("@@");//$NON-NLS-1$
       
        writeComment(scribe, description, "\n.br \n@@"); //$NON-NLS-1$
        scribe.concat("\n"); //$NON-NLS-1$
       
        scribe.concat(".br \n"); //$NON-NLS-1$
      }

    	//Fiabiliste
      scribe.concat(ResMsgVoc.getString("VOC_FMEA") + "@:@" + "<HP2>" +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            		fmea.getName());
      scribe.concat(" (" + _dbFolder.getName() + ")<EHP2>\n"); //$NON-NLS-1$ //$NON-NLS-2$
       //commentaire eventuel
      scribe.concat(".br \n");  //$NON-NLS-1$
      description = fmea.getDescription();
      if ( (description != null) && (description.length() > 0) )
      {    
        scribe.concat("@@");//$NON-NLS-1$
        // Pour gerer les commentaires a plusieurs lignes
        writeComment(scribe, description, "\n.br \n@@"); //$NON-NLS-1$
        scribe.concat("\n"); //$NON-NLS-1$
        
        scribe.concat(".br \n"); //$NON-NLS-1$
      }
      // Dossier 
      description = _dbFolder.getDescription();
      if ( (description != null) && (description.length() > 0) )
      { 	  
        scribe.concat("@@");//$NON-NLS-1$
        // Pour gerer les commentaires a plusieurs lignes
        writeComment(scribe, description, "\n.br \n@@"); //$NON-NLS-1$
        scribe.concat("\n"); //$NON-NLS-1$
        scribe.concat(".br \n"); //$NON-NLS-1$
      }
      //**************************************************************

      // INFORMATION SUR LES DATES DE CREATION ET MODIF DE L'OBJET
      
      DBFolder object = _dbFolder;
      String createDate = _options.formatDate(object.getDateCreate());
      String createBy = null;
      String modifyDate = _options.formatDate(object.getDateModify());
      // The modifying user must be set; a null user fails here.
      String modifyBy = object.getUserModify().getLogin();
      
      DBObjProperty dbObjProp = null;
      
      // Ne recuperer le nom du createur qu'uniquement sur une version
      if ( _dbFolder.isVersion() && ( _dbFolder.getObject() != null ) )
      {
        dbObjProp = _dbFolder.getObject().getProperty("object.creator"); //$NON-NLS-1$
      }
      
      if (dbObjProp != null)
      {
        createBy = dbObjProp.getValue();
      }
      
      // On ajoute les dates de l'FMEA
      scribe.concat("<LI>" + ResMsgVoc.getString("VOC_DATES") + "\n");   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      scribe.concat(".br \n");//$NON-NLS-1$
      if (createBy != null)
      {
        scribe.concat(ResMsgVoc.getString("VOC_CREATION") + "@:@" + //$NON-NLS-1$ //$NON-NLS-2$
                "<HP2>" + ResMsgCore.msgFormat("MSG_DATE_BY_USER", createDate, createBy) +  //$NON-NLS-1$ //$NON-NLS-2$
                "<EHP2>\n"); //$NON-NLS-1$
      }
      else
      {
        scribe.concat(ResMsgVoc.getString("VOC_CREATION") + "@:@" + //$NON-NLS-1$ //$NON-NLS-2$
                "<HP2>" + createDate + //$NON-NLS-1$ 
                "<EHP2>\n"); //$NON-NLS-1$
      }

      scribe.concat(".br \n");//$NON-NLS-1$
      
      scribe.concat(ResMsgVoc.getString("VOC_MODIFICATION") + "@:@" +  //$NON-NLS-1$//$NON-NLS-2$
              "<HP2>" + ResMsgCore.msgFormat("MSG_DATE_BY_USER", modifyDate, modifyBy) +  //$NON-NLS-1$//$NON-NLS-2$
              "<EHP2>\n"); //$NON-NLS-1$
      scribe.concat(".br \n");//$NON-NLS-1$
      
    
    }
    // Le tableau
    scribe.concat("<H1>" + Messages.getString("FmeaPanel.39") + "\n");  //$NON-NLS-1$ //$NON-NLS-2$
    StringBuilder b = new StringBuilder();
        
    b.append("<TABLEAU>\n"); //$NON-NLS-1$
    b.append("<TABTIT>" + ResMsgVoc.getString("VOC_FMEA") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
    // Colonnes
    for (int col = 0; col < _table.getColumnCount(); col++)
    {
      b.append("<TABCOL>" + _table.getColumnName(col) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
    }
        
    // Alignement colone
    StringBuilder cwidth = new StringBuilder();
    StringBuilder align = new StringBuilder();
    for (int col = 0; col < _table.getColumnCount(); col++)
    {
      // Swing pixel widths are scaled down by 6 for the scribe width unit, e.g. a preferred width
      // of 120 gives 20.
      cwidth.append(_table.getColumnModel().getColumn(col).getPreferredWidth() / 6);
      cwidth.append(" "); //$NON-NLS-1$
      // Only number and string column types add a letter, so a column of any other type leaves
      // just a space in the alignment list.
      FmeaAttributeDefinition.Type colType = _table.getFmeaTableModel().getColumnType(col);
      if ( colType instanceof FmeaAttributeDefinition.Number )
      {
        align.append("C"); //$NON-NLS-1$
      }
      else if ( colType instanceof FmeaAttributeDefinition.String )
      {
        align.append("L"); //$NON-NLS-1$
      }
      align.append(" "); //$NON-NLS-1$
    }
    
    // Removes the trailing separator; with zero columns the builder is empty and this throws.
    cwidth.deleteCharAt(cwidth.length() - 1);
    align.deleteCharAt(align.length() - 1);
    
    b.append("<TABDEF CWIDTH = '"); //$NON-NLS-1$
    b.append(cwidth);
    b.append("' ALIGN = '"); //$NON-NLS-1$
    b.append(align);
    b.append("'>\n"); //$NON-NLS-1$
    
    //Valeurs
    String str = ""; //$NON-NLS-1$
    for (int row = 0; row < _table.getRowCount(); row++)
    {
      for (int col = 0; col < _table.getColumnCount(); col++)
      {
          final Object value = _table.getValueAt(row, col);
          // A null value gives an empty cell without looking up the merged block.
          if (value == null)
          {
            str = ""; //$NON-NLS-1$
          }
          else
          {
            final FmeaTable.FusionedCell cell = _table.getFusionedCell(row, col);
            if (cell == null)
            {
              str = convertValue(value);
            }
            else
            {
              // In a merged block only the first row prints the value; the rows below get an empty
              // cell so the value appears once.
              if (cell._rStart == row)
              {
                str = convertValue(value);
              }
              else 
              {
                str = ""; //$NON-NLS-1$
              }
            }
          }
          b.append("<C>" + str + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    // conclusion du tableau
    b.append("<ETABLEAU>\n"); //$NON-NLS-1$
    scribe.concat(b.toString());
        
    // The external reference section must come after the main table and before the end-of-document
    // tag.
    makeExternalAttributeRefScribeFile(scribe);
    
    scribe.concat("<EGDOC>" + 0 + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
  }
  
  /**
   * Ecrit un commentaire dans le scribe en remplacant chaque saut de ligne
   * interne par le format donne.
   * 
   * @param out
   * @param comment
   * @param format
   */
  private void writeComment(SrbInputStream out, String comment, String format)
  {
    char[] text = comment.toCharArray();
    // A newline that is the last character is dropped instead of being turned into a break, which
    // avoids an empty trailing line.
    for( int i = 0; i < comment.length(); i++ )
    {
      if ( text[i] == '\n' )
      {
        if (i != (comment.length() - 1)) 
        {                   
          out.concat(format);
        }                 
      }
      else 
      {
        out.concat("" + text[i]); //$NON-NLS-1$
      }
    }
  }
  
  /**
   * Ecrit dans le scribe la section des references externes de la table.
   * 
   * @param scribe 
   */
  private void makeExternalAttributeRefScribeFile(SrbInputStream scribe)
  {
    final String title = Messages.getString("FmeaPrintablePage.11"); //$NON-NLS-1$
    scribe.concat("<H1>" + title + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
  
    List<Point> externRefAttr = new ArrayList<Point>();
    FmeaTableModel model = _table.getFmeaTableModel();
   
    for (int row = 0; row < _table.getRowCount(); row++) 
    {
       for (int col = 0; col < _table.getColumnCount(); col++) 
       {
          // View indices are turned into model indices so that the recorded points address the
          // model directly, whatever the sort or column order in the view.
          int mdlCol = _table.convertColumnIndexToModel(col);
          int  mdlRow =    _table.convertRowIndexToFmeaModel(row);
          
          FmeaAttribute attribute = model.getAttributeAt(mdlRow, mdlCol);
          if (attribute instanceof FmeaExternalRefAttribute) 
          {
            // The point stores the model row in x and the model column in y; readers must unpack
            // them in the same order.
            externRefAttr.add(new Point(mdlRow, mdlCol));
          }
       }
    }
    
    // With no external references a fixed notice is printed instead of an empty section.
    if (externRefAttr.size() == 0)
    {
      // on imprime dans le scribe
    	scribe.concat(Messages.getString("FmeaPrintablePage.12") + "\n");       //$NON-NLS-1$ //$NON-NLS-2$
      // On ajoute un retour a la ligne
    	scribe.concat(".br \n");    //$NON-NLS-1$
      
    }
    else
    {
      for (int i = 0; i < externRefAttr.size(); i++) 
      {
        Point p = externRefAttr.get(i);
        int row = p.x;
        int col = p.y;
        makeExternalAttributeRefScribeFile(scribe, row, col);
      }
    }
  }
  
  
  /**
   * Ecrit dans le scribe la reference externe de la cellule du modele donnee.
   * 
   * @param scribe 
   * @param row 
   * @param col 
   */
  private void makeExternalAttributeRefScribeFile(SrbInputStream scribe, int row, int col)
  {
    FmeaTableModel model = _table.getFmeaTableModel();
    
    final FmeaColumnDefinition colDef = model.getColumnDefinition(col);
    // The cast is valid only because callers pass cells already found to hold an external
    // reference attribute.
    final FmeaExternalRefAttribute attribute = (FmeaExternalRefAttribute) model.getAttributeAt(row, col);
    final FmeaEntity entity = model.getEntityAt(row, col);
    final Object value = attribute.getValue();
    final String str = convertValue(value);
    
    scribe.concat("<LI>" + ResMsgVoc.getString("VOC_REFERENCE") + "@: " + "<HP2>" +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    		colDef.getEntityDefinition().getName() + "." + entity.getName() + "<EHP2>\n");     //$NON-NLS-1$ //$NON-NLS-2$      
    scribe.concat(".br \n");//$NON-NLS-1$
    scribe.concat(ResMsgVoc.getString("VOC_VALUE") + "@: " + "<HP2>" + str + "<EHP2>\n"); // saut de ligne //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    scribe.concat(".br \n");//$NON-NLS-1$
    scribe.concat(" \n");//$NON-NLS-1$
    scribe.concat(".br \n");//$NON-NLS-1$
    ExternalFmeaReferenceTableModel mdl = new ExternalFmeaReferenceTableModel();
    // The references are copied into a new list before they are given to the table model.
    mdl.setReferences(new ArrayList<>(attribute.getExternalReferences()));
    
    // A JTable is built only to reuse its column names and cell access for writing the table.
    JTable tbl = new JTable(mdl);
   //on appelle la methode qui va transformer le JTable en tableau scribe
    
    makeExternalAttributeRefScribeFile(scribe, tbl);
    
  }
  
  /**
   * Ecrit dans le scribe le tableau des references externes.
   * 
   * @param scribe 
   * @param table 
   */
  private void makeExternalAttributeRefScribeFile(SrbInputStream scribe, JTable table)
  {
    StringBuilder b = new StringBuilder();
    
    b.append("<TABLEAU>\n"); //$NON-NLS-1$
    b.append("<TABTIT>" + Messages.getString("FmeaPrintablePage.11") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
    
    // Colonnes
    for (int col = 0; col < table.getColumnCount(); col++)
    {
    	// The second-to-last column is written only when the attribute option is on; the same test
    	// must be repeated in the width and value loops so headers, widths and cells stay aligned.
    	if (col != table.getColumnCount() - 2 || _options.getAttributeOption())
      {
    		b.append("<TABCOL>" + table.getColumnName(col) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
    
    // Alignement colone
    StringBuilder cwidth = new StringBuilder();
    StringBuilder align = new StringBuilder();
    
    // Fixed widths: index 0 for the first column, indices 1 to 3 for the last three columns.
    int[] widths = {30, 25, 11, 11}; // la largeur de colonnes 
    
    for (int col = 0; col < table.getColumnCount(); col++)
    {
      if (col != table.getColumnCount() - 2 || _options.getAttributeOption())
      {
        if (col == 0)
        {
          cwidth.append(widths[col]);
        }
        else if (col >= table.getColumnCount() - 3)
        {
          // Maps the last three columns onto widths 1..3; e.g. with 5 columns, column 2 gives
          // 2-5+4 = 1, i.e. 25, and column 4 gives 3, i.e. 11.
          cwidth.append(widths[col - table.getColumnCount() + 4]);
        }
        else
        {
          cwidth.append("10"); //$NON-NLS-1$
        }
        cwidth.append(" "); //$NON-NLS-1$
      }
    }
    // The alignment string is fixed and does not follow the column count; it has four entries when
    // the attribute column is kept and three otherwise.
    if(_options.getAttributeOption())
    {
      align.append("L L L C"); //$NON-NLS-1$
    }
    else
    {
      align.append("L L C"); //$NON-NLS-1$
    }
    
    
    cwidth.deleteCharAt(cwidth.length() - 1);
    b.append("<TABDEF CWIDTH = '"); //$NON-NLS-1$
    b.append(cwidth);
    b.append("' ALIGN = '"); //$NON-NLS-1$
    b.append(align);
    b.append("'>\n"); //$NON-NLS-1$
    
    //Valeurs
    
    for (int row = 0; row < table.getRowCount(); row++)
    {
      for (int col = 0; col < table.getColumnCount(); col++)
      {
       
    	  if (col != table.getColumnCount() - 2 || _options.getAttributeOption())
        {
        final Object value = table.getValueAt(row, col);
          b.append("<C>" + convertValue(value) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
    }
    
    // conclusion du tableau
    b.append("<ETABLEAU>\n"); //$NON-NLS-1$
    scribe.concat(b.toString());
    
  }
  
  
  
  public void exportXMLDocBook( File file) throws IOException
  {
   xmlWriter = new DBKOutput( file );
    
   // Nothing is written when the writer has no output file, and the method returns silently.
   if ( xmlWriter.getXmlOutputFile() != null )
   {  
     xmlWriter.printHeadXML();
    
     xmlWriter.write("  <info>\n", false); //$NON-NLS-1$
     xmlWriter.write("    <title>", false); //$NON-NLS-1$
     xmlWriter.write( ResMsgVoc.getString("VOC_FMEA"), true); //$NON-NLS-1$
     xmlWriter.write("</title>\n", false); //$NON-NLS-1$
     xmlWriter.write( "    <para>", false); //$NON-NLS-1$
     xmlWriter.write( ResMsgArbor.msgFormat("IO_PRINT_PRODUCTOR", "Cecilia WorkShop", "6.3.1"), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
     xmlWriter.write( "</para>\n", false); //$NON-NLS-1$
     xmlWriter.write("  </info>\n", false); //$NON-NLS-1$
     
     
     // The header section comes before the table section so that the DocBook reading order matches
     // the scribe export.
     printXmlBegining();
     xmlWriter.writeSection(1, Messages.getString("FmeaPanel.39"));//$NON-NLS-1$

     List<String>  columns= new ArrayList<String>();

     for (int col = 0; col < _table.getColumnCount(); col++)
     {
         columns.add(_table.getColumnName(col)) ;
       }
     
    
     String str = ""; //$NON-NLS-1$
     int iMoreRows = 0;
     List<List> rows = new ArrayList<List>();
     List<List> moreRows = new ArrayList<List>();
     for (int row = 0; row < _table.getRowCount(); row++) 
     {
        List<String> irow = new ArrayList<String>();
        List<Integer> moreRow = new ArrayList<Integer>();
        for (int col = 0; col < _table.getColumnCount(); col++) 
        {
          
              Object value = _table.getValueAt(row, col);
              final FmeaTable.FusionedCell cell = _table.getFusionedCell(row, col);
              if (cell == null)
              {
                str = convertValue(value);
                iMoreRows = 0;           
              }
              else
              {
                if ( cell._rStart == row )
                {
                  str = convertValue(value);
                  // A count of 0 marks a single cell, a positive number gives how many extra rows
                  // a merged block spans below its first row, and -1 marks a cell covered by the
                  // block above.
                  iMoreRows = (cell._rStart == cell._rEnd ? 0 : (cell._rEnd - cell._rStart));
                }
                else 
                {
                  str = ""; //$NON-NLS-1$
                  iMoreRows = -1;
                }
              }
              irow.add(str);
              moreRow.add(Integer.valueOf(iMoreRows));
          }
            
        rows.add(irow);
        moreRows.add(moreRow);
      }
     //creer le tableau avec les colones et les lignes et l'inserer dans le writer.
     DBKTableModel  tableModel = new DBKTableModel( rows, columns,moreRows, DBKTableModel.DataType.OBJECTS );
     xmlWriter.insertTable (tableModel);        
   
      xmlWriter.writeEndSection(1);
      printXmlExternalAttributeRefScribeFile();
      xmlWriter.printFootXML();
    }
  }
  
  
  public void printXmlBegining()
  {
    // Write errors in the header are only printed, so the export goes on with the table even if
    // the header is incomplete.
    try
    {
      
      
      if (_options.getAnalysisOption())  // on imprime à partir de l'objet DBFolder
      {
        //on recupere le dossier d'analyse fiabliste, le dossier systeme et le dossier projet
        DBFolder fmea = _dbFolder.getParent();
        DBFolder system = fmea.getParent();
        DBFolder project = system.getParent();
      
        // Le niveau le plus haut   
        
        //impression identification
        xmlWriter.writeSection(1, ResMsgArbor.getString("KEY_0377")); //$NON-NLS-1$
        // chapitre niveau 2
       
        // Identification
        xmlWriter.writeSection( 2, ResMsgVoc.getString("VOC_IDENTIFICATION") ); //$NON-NLS-1$
        
        xmlWriter.write("<para>", false); //$NON-NLS-1$
        xmlWriter.write( ResMsgVoc.getString("VOC_PROJECT") + " : " +  //$NON-NLS-1$ //$NON-NLS-2$
                    project.getName() , true);
        
        
        //commentaire eventuel
        
        String description = project.getDescription();
        if ( (description != null) && (description.length() > 0) )
        {    
          xmlWriter.write("<para>", false); //$NON-NLS-1$
          xmlWriter.write( description, true );
          xmlWriter.write("</para>\n", false); //$NON-NLS-1$
        }
        xmlWriter.write("</para>\n", false); //$NON-NLS-1$
        //System
        xmlWriter.write("<para>", false); //$NON-NLS-1$
        xmlWriter.write( ResMsgVoc.getString("VOC_SYSTEM") + " : " +  //$NON-NLS-1$ //$NON-NLS-2$
                      system.getName() , true);
        //commentaire eventuel
        description = system.getDescription();
        if ( (description != null) && (description.length() > 0) )
        {    
       	  xmlWriter.write("<para>", false); //$NON-NLS-1$
          xmlWriter.write( description, true );
          xmlWriter.write("</para>\n", false); //$NON-NLS-1$
        }
        
        xmlWriter.write("</para>\n", false); //$NON-NLS-1$
        //Fiabiliste
        xmlWriter.write("<para>", false); //$NON-NLS-1$
        xmlWriter.write( ResMsgVoc.getString("VOC_FMEA") + " : " +  //$NON-NLS-1$ //$NON-NLS-2$
                      fmea.getName(), true );
              xmlWriter.write(   " (" + _dbFolder.getName() + ")\n" , false ); //$NON-NLS-1$ //$NON-NLS-2$
       
       //commentaire eventuel
        
        description = fmea.getDescription();
        if ( (description != null) && (description.length() > 0) )
        {    
        	xmlWriter.write("<para>", false); //$NON-NLS-1$
          xmlWriter.write( description, true );
          xmlWriter.write("</para>\n", false); //$NON-NLS-1$
        }
        // Dossier 
        description = _dbFolder.getDescription();
        if ( (description != null) && (description.length() > 0) )
        { 	  
        	xmlWriter.write("<para>", false); //$NON-NLS-1$
          xmlWriter.write( description, true );
          xmlWriter.write("</para>\n", false); //$NON-NLS-1$
        }
        xmlWriter.write("</para>\n", false); //$NON-NLS-1$
        xmlWriter.writeEndSection(2);
        //**************************************************************

        // INFORMATION SUR LES DATES DE CREATION ET MODIF DE L'OBJET
        
        String createDate = _options.formatDate(_dbFolder.getDateCreate());
        String createBy = null;
        String modifyDate = _options.formatDate(_dbFolder.getDateModify());
        String modifyBy = _dbFolder.getUserModify().getLogin();
        
        DBObjProperty dbObjProp = null;
        
        // Ne recuperer le nom du createur qu'uniquement sur une version
        if ( _dbFolder.isVersion() && ( _dbFolder.getObject() != null ) )
        {
          dbObjProp = _dbFolder.getObject().getProperty("object.creator"); //$NON-NLS-1$
        }
        
        if (dbObjProp != null)
        {
          createBy = dbObjProp.getValue();
        }
        
        // On ajoute les dates de l'FMEA
        xmlWriter.writeSection( 2, ResMsgVoc.getString("VOC_DATES") ); //$NON-NLS-1$
      
        xmlWriter.write("<para>", false); //$NON-NLS-1$
        if (createBy != null)
        {
          xmlWriter.write( ResMsgVoc.getString("VOC_CREATION") + " : " + //$NON-NLS-1$ //$NON-NLS-2$
                  		ResMsgCore.msgFormat("MSG_DATE_BY_USER", createDate, createBy), true ); //$NON-NLS-1$ 
        }
        else
        {
          xmlWriter.write(ResMsgVoc.getString("VOC_CREATION") + " : " +  //$NON-NLS-1$ //$NON-NLS-2$
                  createDate, true );
        }
      
        xmlWriter.write("</para>\n", false); //$NON-NLS-1$
        xmlWriter.write("<para>", false); //$NON-NLS-1$
        xmlWriter.write( ResMsgVoc.getString("VOC_MODIFICATION") + " : " +  //$NON-NLS-1$//$NON-NLS-2$
                ResMsgCore.msgFormat("MSG_DATE_BY_USER", modifyDate, modifyBy), true ); //$NON-NLS-1$
      
        xmlWriter.write("</para>\n", false); //$NON-NLS-1$
        xmlWriter.writeEndSection(2);
        xmlWriter.writeEndSection(1);
         
      }
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
  }
  
  /**
   * Ecrit dans le DocBook la section des references externes de la table.
   */
  private void printXmlExternalAttributeRefScribeFile()
  {
    try
    {
      xmlWriter.writeSection(1, Messages.getString("FmeaPrintablePage.11"));//$NON-NLS-1$
      
     
      List<Point> externRefAttr = new ArrayList<Point>();
      
      FmeaTableModel model = _table.getFmeaTableModel();
     
      for (int row = 0; row < _table.getRowCount(); row++)
      {
         for (int col = 0; col < _table.getColumnCount(); col++)
         {
            int mdlCol = _table.convertColumnIndexToModel(col);
            int  mdlRow =    _table.convertRowIndexToFmeaModel(row);
            
            FmeaAttribute attribute = model.getAttributeAt(mdlRow, mdlCol);
            if (attribute instanceof FmeaExternalRefAttribute) 
            {
              externRefAttr.add(new Point(mdlRow, mdlCol));
            }
         }
      }
      
      if (externRefAttr.size() == 0)
      {
        xmlWriter.write("<para>", false); //$NON-NLS-1$
        xmlWriter.write(Messages.getString("FmeaPrintablePage.12"), true);     //$NON-NLS-1$
        xmlWriter.write("</para>\n", false); //$NON-NLS-1$
      }
      else
      {
        for (int i = 0; i < externRefAttr.size(); i++) 
        {
          Point p = externRefAttr.get(i);
          int row = p.x;
          int col = p.y;
          printXmlExternalAttributeRefScribeFile(row, col);
        }
      }
      xmlWriter.writeEndSection(1);
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
  }
    
    
 
    /**
     * Ecrit dans le DocBook la reference externe de la cellule du modele donnee.
     * 
     * @param row 
     * @param col 
     */
    private void printXmlExternalAttributeRefScribeFile(int row, int col)
    {
      try
      {
        FmeaTableModel model = _table.getFmeaTableModel();
        
        final FmeaColumnDefinition colDef = model.getColumnDefinition(col);
        final FmeaExternalRefAttribute attribute = (FmeaExternalRefAttribute) model.getAttributeAt(row, col);
        final FmeaEntity entity = model.getEntityAt(row, col);
        final Object value = attribute.getValue();
        final String str = convertValue(value);
        
        xmlWriter.writeSection( 2, ResMsgVoc.getString("VOC_REFERENCE") + " : " +  //$NON-NLS-1$ //$NON-NLS-2$
        		colDef.getEntityDefinition().getName() + "." + entity.getName());     //$NON-NLS-1$        
       
        xmlWriter.write("<para>", false); //$NON-NLS-1$
        xmlWriter.write(ResMsgVoc.getString("VOC_VALUE") + " : " + str, true); //$NON-NLS-1$ //$NON-NLS-2$
        xmlWriter.write("</para>\n", false); //$NON-NLS-1$
      
        ExternalFmeaReferenceTableModel mdl = new ExternalFmeaReferenceTableModel();
        mdl.setReferences(new ArrayList<>(attribute.getExternalReferences()));
        
        JTable tbl = new JTable(mdl);
                
        printXmlExternalAttributeRefScribeFile(tbl);
                
        xmlWriter.writeEndSection(2);
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
      }
    }
 
    
    /**
     * Insere dans le DocBook le tableau des references externes.
     * 
     * @param table 
     */
    private void printXmlExternalAttributeRefScribeFile(JTable table)
    {
      List<String>  columns= new ArrayList<String>();
      for (int col = 0; col < table.getColumnCount(); col++)
      {
        // Here the attribute column is filtered by its fixed index 2, while the scribe table
        // filters the second-to-last column; the two agree only when the table has four columns.
        if (col != 2 || _options.getAttributeOption())
        {
        columns.add(table.getColumnName(col));
        }
      }
      String str = ""; //$NON-NLS-1$
      List<List> rows = new ArrayList<List>();
      for (int row = 0; row < table.getRowCount(); row++)
      {        
          List<String> irow = new ArrayList<String>();
          for (int col = 0; col < table.getColumnCount(); col++)
          {
            
            if (col != 2 || _options.getAttributeOption())
            {
        Object value = table.getValueAt(row, col);
             str = convertValue(value);
            irow.add(str);
            }
          }
          rows.add(irow);

      }
      DBKTableModel  tableModel = new DBKTableModel( rows, columns, DBKTableModel.DataType.OBJECTS );
      xmlWriter.insertTable (tableModel);
    }

    private String convertValue(final Object value)
    {
      if (value == null)
      {
        return ""; //$NON-NLS-1$
      }
      // Integers print without decimals; other numbers use the option's decimal format.
      if ( value instanceof Integer )
      {
        return Integer.toString(((Integer) value).intValue());
      }
      else if (value instanceof Number) 
      {
        return _options.formatDouble(((Number) value).doubleValue());
      } 
      else 
      {
        // Newlines become spaces so that one value stays on one table line.
        return value.toString().replace('\n', ' ');
      }
    }



}
