/*
 * Exports the list of fault-tree configurations as a document section, either as a DocBook
 * itemized list or as a three-column table of name, label and configuration items. writeDocbook
 * first decides whether the section appears at all, then hands off to the inherited section
 * output. writeContentDocbook picks the list form or the table form from a system property. The
 * nested table class supplies column names, row count and cell content for both the DocBook and
 * the Scribe outputs. Its third column renders the shown DSF items first, then the enabled CCF
 * items in groups of three.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;

import java.io.IOException;
import java.util.List;

public class ExpFTConfigs extends ExpSection
{
  /**
   * Configurations to export, in output order. The constructor keeps the caller's list as is, and
   * the nested table keeps the same list.
   */
  List<FTConfig> _ftConfigs;
  
  public ExpFTConfigs(List<FTConfig> ftConfigs)
  {
    _ftConfigs = ftConfigs;
  }
  
  @Override
  public void writeDocbook(DBKOutput output) throws IOException
  {
    // The section is skipped when there is nothing beyond a bare default: an empty list, or a
    // single configuration with an empty label and no DSF or CCF items. With two or more
    // configurations it is always written.
    boolean withConfigs = false;
    if (_ftConfigs.size() > 1)
      withConfigs = true;
    else if (_ftConfigs.size() == 1)
    {
      FTConfig ftDefault = _ftConfigs.get(0);
      // getLabel must not return null here, and an empty string counts as no label.
      if ( ! ftDefault.getLabel().isEmpty() )
        withConfigs = true;
      else if ( ! ftDefault.getDSFItems().isEmpty()  )
        withConfigs = true;
      else if ( ! ftDefault.getCCFItems().isEmpty() )
        withConfigs = true;
    }
    if (! withConfigs)
      return;
    super.writeDocbook(output);
  }
  
  @Override
  public String getTitle()
  {
    // The section title comes from the fault-tree message resources.
    return ResMsgArbor.getString("CFG_DLG_TITLE");
  }

  @Override
  protected void writeContentDocbook(DBKOutput output) throws IOException
  {
    // The inherited section content is written first, then the configurations.
    super.writeContentDocbook(output);
    
    // Boolean.getBoolean is true only when this system property is set to "true", ignoring case.
    // Any other value, or no property at all, selects the table form.
    if (Boolean.getBoolean("cecilia.exp.docbook.ft.configs.withouttable"))
    {
      // Every addIndent(1) is paired with an addIndent(-1) before the matching closing tag, so the
      // indent level is back where it started after the list.
      output.write("<itemizedlist spacing='compact'>\n", false);
      output.addIndent(1);
      for (int i=0; i<_ftConfigs.size(); i++)
      {
        FTConfig ftConfig = _ftConfigs.get(i);
        
        output.write("<listitem><para>\n", false);
        output.addIndent(1);
        
        output.write("<simpara>", false);
        // The default configuration's name is wrapped in emphasis. Throughout, markup is written
        // with the false flag and data text with true.
        if (ftConfig.isDefault())
          output.write("<emphasis>", false);
        output.write(ftConfig.getName(), true);
        if (ftConfig.isDefault())
          output.write("</emphasis>\n", false);
        output.write("</simpara>\n", false);
        
        if (! ftConfig.getLabel().isEmpty())
        {
          output.write("<simpara>", false);
          output.write(ftConfig.getLabel(), true);
          output.write("</simpara>\n", false);
        }
  
        // The summary uses FTConfig.toString. It appears when either item list is non-empty, even
        // if none of its items are enabled.
        if (! ftConfig.getDSFItems().isEmpty() || ! ftConfig.getCCFItems().isEmpty() )
        {
          output.write("<simpara>", false);
          output.write(ftConfig.toString(), true);
          output.write("</simpara>\n", false);
        }
        
        output.addIndent(-1);
        output.write("</para></listitem>\n", false);
      }
      output.addIndent(-1);
      output.write("</itemizedlist>\n", false);
    }
    else
    {
      // The table gets this section as its container before it writes, and it reads the same
      // configuration list.
      ExpTable expTable = new ExpTableFTConfigs(_ftConfigs);
      expTable.setContainer(this);
      expTable.writeDocbook(output);
    }
  }
  
  /**
   * Table view of the configurations, with one row per FTConfig.
   */
  static class ExpTableFTConfigs
  extends ExpTable
  {
    List<FTConfig> _ftConfigs;
    
    public ExpTableFTConfigs(List<FTConfig> ftConfigs)
    {
      _ftConfigs = ftConfigs;
    }
    
    @Override
    protected int getColumnCount()
    {
      return 3;
    }
    
    @Override
    protected String getColumnName(int col)
    {
      switch (col)
      {
        case 0: return ResMsgVoc.getString("VOC_NAME");
        case 1: return ResMsgVoc.getString("VOC_COMMENT");
        case 2: return ResMsgVoc.getString("VOC_CONFIGURATIONS");
        // getColumnCount allows only columns 0 to 2; this placeholder covers any other index.
        default: return "???";
      }
    }
    
    @Override
    protected int getRowCount()
    {
      return _ftConfigs.size();
    }
    
    @Override
    protected void writeDocbookEntryAt(DBKOutput output, int col, int row) throws IOException
    {
      // row indexes _ftConfigs directly, so it must lie within 0 to size-1.
      FTConfig ftConfig = _ftConfigs.get(row);

      switch (col)
      {
        case 0:
          if (ftConfig.isDefault())
            output.write("<emphasis>", false);
          output.write(ftConfig.getName(), true);
          if (ftConfig.isDefault())
            output.write("</emphasis>", false);
          break;
          
        case 1:
          output.write(ftConfig.getLabel(), true);
          break;
          
        case 2:
        {
          // When the sbr property is true, items are separated by <sbr/> breaks inside the cell.
          // Otherwise each item or CCF group becomes a listitem of a nested itemized list.
          if (Boolean.getBoolean("cecilia.exp.docbook.use.sbr"))
          {
            output.write("\n", false);
            output.addIndent(1);
            // firstline becomes true once anything has been written, so each later line is
            // preceded by <sbr/> and the first line is not.
            boolean firstline = false;
            for(FTConfig.DSFConfigItem dsfCfg:ftConfig.getDSFItems())
            {
              // A DSF item is shown when it is enabled or when isOnlyFRB is true. It is written as
              // the DSF label, its folder's ref path in brackets, then the FRB label or the
              // subtree label chosen by isFRB.
              if ( dsfCfg.isEnable() || dsfCfg.isOnlyFRB() ) 
              {
                if (firstline) output.write("<sbr/>\n", false);
                output.write(ResMsgArbor.getString("CFG_DLG_DSF"), true);
                output.write("[", true);
                output.write(dsfCfg.getDBFolder().getRefPath(), true);
                output.write("] ", true);
                output.write(ResMsgArbor.getString( dsfCfg.isFRB() ? "CFG_DLG_DSF_FRB" : "CFG_DLG_DSF_SUBTREE"), true);
                
                firstline = true;
              }
            }
            // j counts only enabled CCF items. Items 0, 3, 6 and so on start a new line with the
            // CCF label, and the rest are joined by commas. For example, five enabled items A to E
            // give "label : A, B, C" and then "label : D, E".
            int j = 0;
            for( FTConfig.CCFConfigItem ccfCfg : ftConfig.getCCFItems())
            {
              if ( ccfCfg.isEnable() )
              {
                if (j==0)
                {
                  if (firstline) output.write("<sbr/>\n", false);
                  output.write(ResMsgArbor.getString("CFG_DLG_CCF"), true);
                  output.write(" : ", true);
                  firstline = true;
                }
                else if ( j%3 == 0)
                {
                  if (firstline) output.write("<sbr/>\n", false);
                  output.write(ResMsgArbor.getString("CFG_DLG_CCF"), true);
                  output.write(" : ", true);
                  firstline = true;
                }
                else
                  output.write(", ", true);
                
                output.write(ccfCfg.getDBFolder().getRefPath(),true);
                j++;
              }
            }
            output.addIndent(-1);
          }
          else
          {
            output.write("\n", false);
            output.addIndent(1);

            // The nested list is opened only if at least one DSF or CCF item would be printed. A
            // configuration with none leaves the cell holding just the newline.
            boolean withInfo = false;

            if ( ! withInfo )
            for(FTConfig.DSFConfigItem dsfCfg:ftConfig.getDSFItems())
            {
              if ( dsfCfg.isEnable() || dsfCfg.isOnlyFRB()) 
              {
                withInfo = true;
                break;
              }
            }
            if ( ! withInfo )
            for( FTConfig.CCFConfigItem ccfCfg : ftConfig.getCCFItems())
            {
              if ( ccfCfg.isEnable() )
              {
                withInfo = true;
                break;
              }
            }
            if (withInfo)
            {
              output.write("<itemizedlist spacing='compact' mark='none'>\n", false);
              output.addIndent(1);
              for(FTConfig.DSFConfigItem dsfCfg:ftConfig.getDSFItems())
              {
                if ( dsfCfg.isEnable() || dsfCfg.isOnlyFRB() ) 
                {
                  output.write("<listitem>", false);
                  output.write(ResMsgArbor.getString("CFG_DLG_DSF"), true);
                  output.write("[", true);
                  output.write(dsfCfg.getDBFolder().getRefPath(), true);
                  output.write("] ", true);
                  output.write(ResMsgArbor.getString( dsfCfg.isFRB() ? "CFG_DLG_DSF_FRB" : "CFG_DLG_DSF_SUBTREE"), true);
                  output.write("</listitem>\n", false);
                }
              }
              int j = 0;
              for( FTConfig.CCFConfigItem ccfCfg : ftConfig.getCCFItems())
              {
                if ( ccfCfg.isEnable() )
                {
                  if (j==0)
                  {
                    output.write("<listitem>", false);
                    output.write(ResMsgArbor.getString("CFG_DLG_CCF"), true);
                    output.write(" : ", true);
                  }
                  else if ( j%3 == 0)
                  {
                    // Every third enabled CCF item closes the current listitem and opens a new one
                    // headed by the CCF label.
                    output.write("</listitem>\n", false);
                    output.write("<listitem>", false);
                    output.write(ResMsgArbor.getString("CFG_DLG_CCF"), true);
                    output.write(" : ", true);
                  }
                  else
                    output.write(", ", true);
                  
                  output.write(ccfCfg.getDBFolder().getRefPath(),true);
                  j++;
                }
              }
              // This closes the last CCF listitem. When no CCF item was enabled, j is zero and no
              // listitem was opened.
              if (j>0) output.write("</listitem>\n", false);
              output.addIndent(-1);
              output.write("</itemizedlist>\n", false);
            }
            output.addIndent(-1);
          }
          break;
        }
        
      }
    }
    
    @Override
    protected void exportToScribeEntryAt(StringBuilder buffer, int col, int row, int idx)
    {
      // These are plain-text versions of the same cells for the Scribe output. The default name
      // gets no emphasis, and all items sit on one line.
      FTConfig ftConfig = _ftConfigs.get(row);

      switch (col)
      {
        case 0:
          buffer.append(ftConfig.getName());
          break;
          
        case 1:
          buffer.append(ftConfig.getLabel());
          break;
          
        case 2:
          // Grouping matches the DocBook cell, with ", " in place of line breaks. For example, one
          // shown DSF item X and four enabled CCF items A to D give "X-text, label : A, B, C,
          // label : D".
          boolean firstline = false;
          for(FTConfig.DSFConfigItem dsfCfg:ftConfig.getDSFItems())
          {
            if ( dsfCfg.isEnable() || dsfCfg.isOnlyFRB()) 
            {
              if (firstline) buffer.append(", ");
              buffer.append(ResMsgArbor.getString("CFG_DLG_DSF"));
              buffer.append("[");
              buffer.append(dsfCfg.getDBFolder().getRefPath());
              buffer.append("] ");
              buffer.append(ResMsgArbor.getString( dsfCfg.isFRB() ? "CFG_DLG_DSF_FRB" : "CFG_DLG_DSF_SUBTREE"));
              
              firstline = true;
            }
          }
          int j = 0;
          for( FTConfig.CCFConfigItem ccfCfg : ftConfig.getCCFItems())
          {
            if ( ccfCfg.isEnable() )
            {
              if (j==0)
              {
                if (firstline) buffer.append(", ");
                buffer.append(ResMsgArbor.getString("CFG_DLG_CCF"));
                buffer.append(" : ");
                firstline = true;
              }
              else if ( j%3 == 0)
              {
                if (firstline) buffer.append(", ");
                buffer.append(ResMsgArbor.getString("CFG_DLG_CCF"));
                buffer.append(" : ");
                firstline = true;
              }
              else
                buffer.append(", ");
              
              buffer.append(ccfCfg.getDBFolder().getRefPath());
              j++;
            }
          }
          break;
      }
    }
  }
}
