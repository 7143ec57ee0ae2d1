/*
 * Builds the export sections that describe one model node, each of which can write itself as
 * DocBook or as Scribe markup. Each addSection method skips the section when the node's list is
 * empty, otherwise wraps a table or content block in an ExpSection with a localized title and
 * appends it to the container. The tables supply only column count, headers, widths, alignment,
 * row count and per-cell text or markup, and the inherited table code drives the rendering. Cell
 * values are read from the node each time a section writes, not when it is added. Subclasses
 * supply getAltaRicaCode, which the code listing calls when it needs the node's source text.
 */
package com.ralrolin.cecilia.dbobj.mbsa.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpContainer;
import com.ralrolin.cecilia.core.cecilia.export.ExpPara;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.core.cecilia.export.ExpTableEvents;
import com.ralrolin.cecilia.core.cecilia.export.ExpTableWithEntry;
import com.ralrolin.cecilia.core.cecilia.export.XPortCfgDependencies;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.general.law.FctParamSelect;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamFMEA;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.DBIconRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaNode;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.imageio.ImageIO;

public abstract class XPortCfgNode extends XPortCfgDependencies
{
    
    /**
     * Adds an always-present section of key/value lines: size, icon file reference, and the draw
     * and fill colours, with "-" for a missing icon and the localized "no" for a missing colour.
     */
    protected void addSectionGeneralInfo(ExpContainer expContainer,
                                         AltaComponent item)
    {
        ExpSection sectionDef = new ExpSection() 
        {
            @Override
            public String getTitle() 
            {
                return ResMsgVoc.getString("VOC_GENERAL");
            }

            // DocBook variant: writes the five key/value lines in the same order and with the same
            // fallbacks as the Scribe variant below.
            @Override
            protected void writeContentDocbook(DBKOutput output) throws IOException
            {
                writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_WIDTH"), Integer.toString(item.getWidth()));
                writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_HEIGHT"), Integer.toString(item.getHeight()));
                writeDBKSimpleParamKey(output, ResMsgOcas.getString("MODEL_EDIT_FILE_ICON"),item.getIconRenderer().getDBIcon()!=null ? item.getIconRenderer().getDBIcon().getRefPath():"-");
                if (item.getIconRenderer().getColorDraw()!=null)
                {
                    writeDBKSimpleParamKey(output, ResMsgOcas.getString("MODEL_EDIT_DRAW_BORDER"),colorToString(item.getIconRenderer().getColorDraw()));
                }
                else
                {
                    writeDBKSimpleParamKey(output, ResMsgOcas.getString("MODEL_EDIT_DRAW_BORDER"),ResMsgVoc.getString("VOC_NO"));
                }
                if (item.getIconRenderer().getColorFill()!=null)
                {
                    writeDBKSimpleParamKey(output, ResMsgOcas.getString("MODEL_EDIT_FILL_BORDER"),colorToString(item.getIconRenderer().getColorFill()));
                }
                else
                {
                    writeDBKSimpleParamKey(output, ResMsgOcas.getString("MODEL_EDIT_FILL_BORDER"),ResMsgVoc.getString("VOC_NO"));
                }
            }
                            
            // Scribe variant: encloses the key/value lines between the <UL> and <EUL> markers,
            // then lets the base section write any content added to it.
            @Override
            protected void writeContentScribe(SrbInputStream scribe) throws IOException
            {
                scribe.concat("<UL>\n");
                writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_WIDTH"), Integer.toString(item.getWidth()));
                writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_HEIGHT"), Integer.toString(item.getHeight()));
                writeSRBSimpleParamKey(scribe, ResMsgOcas.getString("MODEL_EDIT_FILE_ICON"),item.getIconRenderer().getDBIcon()!=null ? item.getIconRenderer().getDBIcon().getRefPath():"-");
                if (item.getIconRenderer().getColorDraw()!=null)
                {
                    writeSRBSimpleParamKey(scribe, ResMsgOcas.getString("MODEL_EDIT_DRAW_BORDER"),colorToString(item.getIconRenderer().getColorDraw()));
                }
                else
                {
                    writeSRBSimpleParamKey(scribe, ResMsgOcas.getString("MODEL_EDIT_DRAW_BORDER"),ResMsgVoc.getString("VOC_NO"));
                }
                if (item.getIconRenderer().getColorFill()!=null)
                {
                    writeSRBSimpleParamKey(scribe, ResMsgOcas.getString("MODEL_EDIT_FILL_BORDER"),colorToString(item.getIconRenderer().getColorFill()));
                }
                else
                {
                    writeSRBSimpleParamKey(scribe, ResMsgOcas.getString("MODEL_EDIT_FILL_BORDER"),ResMsgVoc.getString("VOC_NO"));
                }
                scribe.concat("<EUL>\n");
                super.writeContentScribe(scribe);
            }
        };
        expContainer.add(sectionDef);
    }
    
    /**
     * Formats only the red, green and blue channels in decimal and ignores alpha, e.g. new
     * Color(255,128,0) gives "RGB(255,128,0)".
     */
    private String colorToString(Color color)
    {
        StringBuilder buffer = new StringBuilder(128);
        buffer.append("RGB(").append(color.getRed()).append(",")
              .append(color.getGreen()).append(",")
              .append(color.getBlue()).append(")");
        return buffer.toString();
    }
    
    /**
     * Writes a w by h PNG filled with one colour into a new temporary file under path and returns
     * that file, or null if creating or writing it throws anything.
     */
    protected File colorToPNG(Color color, int w, int h, File path)
    {
        // The prefix joins the channels in hex without zero padding, e.g. RGB(255,0,16) gives
        // "Color_ff010_"; createTempFile appends its own generated part, so two colours with the
        // same prefix still get distinct files.
        StringBuilder name = new StringBuilder(128);
        name.append("Color"+"_")
            .append(Integer.toHexString(color.getRed()))
            .append(Integer.toHexString(color.getGreen()))
            .append(Integer.toHexString(color.getBlue()))
            .append("_");
        File tmpFile = null;
        try
        {
            // When path is null, createTempFile uses the system's default temporary directory.
            tmpFile = File.createTempFile(name.toString(), ".png", path);
            Graphics2D graph = null;
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            graph = image.createGraphics();
            graph.setColor(color);
            graph.fillRect(0, 0, w, h);
            ImageIO.write(image, "png", tmpFile);
        }
        catch (Throwable th)
        {
            // Any failure, including a missing directory or an invalid size, becomes a null return
            // rather than an exception, so callers must check for null.
            tmpFile = null;
        }
        return tmpFile;
    }
    
    /**
     * Adds the flows table only when the node has at least one flow.
     */
    protected void addSectionFlows(ExpContainer expContainer,
                                   AltaNode item)
    {
        if (!item.getFlows().isEmpty())
        {
            ExpSection sectionDef = new ExpSection() 
            {
                @Override
                public String getTitle() 
                {
                    return ResMsgVoc.getString("VOC_FLOWS");
                }
            };
            sectionDef.add(new ExpMBSAFlows(item));
            expContainer.add(sectionDef);
        }
    }
      
    /**
     * Five-column table listing a node's flows by name, type, orientation label and x and y
     * position. Rows are read straight from the node's flow list by index, so the row count and
     * the objects come from that list each time.
     */
    static class ExpMBSAFlows extends ExpTableWithEntry<AltaFlow> 
	{
		AltaNode _node;

		public ExpMBSAFlows(AltaNode node) 
		{
			_node = node;
		}

		protected int getColumnCount()
        {
			return 5;
		}

		@Override
		protected String getColumnName(int col) 
		{
			switch (col) 
			{
			case 0:
				return ResMsgVoc.getString("VOC_NAME");
			case 1:
				return ResMsgVoc.getString("VOC_TYPE");
			case 2:
				return ResMsgVoc.getString("VOC_SENS");
			case 3:
				return ResMsgVoc.getString("VOC_X");
			case 4:
				return ResMsgVoc.getString("VOC_Y");
			default:
				return "<Error>";
			}
		}

		@Override
		protected int getRowCount() 
		{
			return _node.getFlows().size();
		}

		@Override
		protected AltaFlow getObject(int row) 
		{
			return _node.getFlows().get(row);
		}

		/**
		 * Turns one flow into the text of one column; columns outside 0 to 4 give an empty string.
		 */
		@Override
		protected String getEntryAt(int col, AltaFlow item) 
		{
			switch (col) 
			{
			case 0:
				return item.getName();
			case 1:
            {
                // A type that is a DBType attached to a database folder is shown by that folder's
                // reference path; any other type is shown by its value.
                AltaType type = item.getType();
                if ((type instanceof DBType) && (((DBType)type).getDBFolder() != null))
                    return ((DBType)type).getDBFolder().getRefPath();
                else
                    return type.getValue();
            }
			case 2:
				return item.getOrientation().getLabel();
			case 3:
				return Integer.toString(item.getX());
			case 4:
				return Integer.toString(item.getY());
			default:
				return "";
			}
		}
		
		@Override
		protected ExpTable.ExpAlign getColumnAlign(int col) 
		{
			return ExpTable.ExpAlign.LEFT;
		}
		
		/**
		 * Name and type get fixed widths and the two coordinates a narrow 3; column 2 and any
		 * other index use the inherited width.
		 */
		@Override
        protected int getColumnWidth(int col)
        {
            switch (col) 
            {
            case 0:
                return 10;
            case 1:
                return 15;
            case 3:
                return 3;
            case 4:
                return 3;
            default:
                return super.getColumnWidth(col);
            }
        }

	};
	
	/**
	 * Adds the events table under the caller's title, only when the component has at least one
	 * event.
	 */
	protected void addSectionEvents(ExpContainer expContainer,
	                                AltaComponent item,
	                                final String title)
    {
        if (!item.getEvents().isEmpty())
        {
            ExpSection sectionDef = new ExpSection() 
            {
                @Override
                public String getTitle()
                {
                    return title;
                }
            };
            sectionDef.add(new ExpMBSAEvents(item));
            expContainer.add(sectionDef);
        }
    }
	
	protected abstract String getAltaRicaCode(AltaNode node);

	/**
	 * Eight-column event table: name, comment, model law reference, law, the inspected and
	 * in-flight-tested parameters, attributes, and FMEA parameters.
	 */
	static class ExpMBSAEvents extends ExpTableEvents<AltaEvent> 
	{
		AltaComponent _node;

		public ExpMBSAEvents(AltaComponent node) 
		{
			_node = node;
		}

		protected int getColumnCount()
        {
			return 8;
		}

		@Override
		protected String getColumnName(int col) 
		{
			switch (col) 
			{
			case 0:
				return ResMsgVoc.getString("VOC_NAME");
			case 1:
				return ResMsgVoc.getString("VOC_COMMENT");
            case 2:
                return ResMsgVoc.getString("VOC_FRB");
            case 3:
                return ResMsgVoc.getString("VOC_LAW");
            case 4:
                return ResMsgVoc.getString("VOC_INSPECTED");
            case 5:
                return ResMsgVoc.getString("VOC_INFLIGHT_TESTED");
            case 6:
                return ResMsgVoc.getString("VOC_ATTRIBUTES");
            case 7:
                return ResMsgVoc.getString("VOC_FMEA");
			default:
				return "<Error>";
			}
		}

		@Override
		protected int getRowCount() 
		{
			return _node.getEvents().size();
		}

		@Override
		protected AltaEvent getObject(int row) 
		{
			return _node.getEvents().get(row);
		}

		/**
		 * Optional values that are null are shown as "-"; the law and the two parameters are
		 * turned to text by the inherited ltos and ptos helpers.
		 */
		@Override
		protected String getEntryAt(int col, AltaEvent item) 
		{
			switch (col) 
			{
			case 0:
				return item.getName();
			case 1:
				return item.getLabel();
            case 2:
                return ((item.getModelLaw()==null) ? "-" :item.getModelLaw().getRefPath());
            case 3:
                return ((item.getLaw()==null) ? "-" : ltos(item.getLaw()));
            case 4:
                return ((item.getInspected()==null) ? "-" : ptos(item.getInspected()));
            case 5:
                return ((item.getInflightTested()==null) ? "-" : ptos(item.getInflightTested()));
            case 6:
            {
                return item.getAttributesAsDisplayedString();
            }
            case 7:
            {
                // Collects the event's parameters chosen by the FMEA selector into a
                // LinkedHashSet, which drops duplicates and keeps the order in which they were
                // found, then turns that set into one display string.
                Set<Param> params = item.recupParams(new LinkedHashSet<Param>(), new FctParamSelect.FctParamFMEA());
                return ParamFMEA.transcodeCollections(params);
            }
			default:
				return "";
			}
		}
		
		@Override
		protected ExpTable.ExpAlign getColumnAlign(int col) 
		{
			return ExpTable.ExpAlign.LEFT;
		}

	};
	
	/**
	 * Adds a listing block whose text comes from the subclass's getAltaRicaCode for this node,
	 * tagged with the role "altarica".
	 */
	protected void addSectionCode(ExpContainer expContainer,
	                              AltaNode item)
	{
	    expContainer.add(new ExpListing<AltaNode>(item)
	    {
            @Override
            protected String getCode(AltaNode node)
            {
                return getAltaRicaCode(node);
            }

            @Override
            protected String getRole()
            {
                return "altarica";
            }
	        
	    });
    }
	
	/**
	 * The icons section is driven by the component's simulation renderers and is added only when
	 * that list is not empty.
	 */
	protected void addSectionIcons(ExpContainer expContainer,
	                               AltaComponent item)
    {
        if (!item.getSimuls().isEmpty())
        {
            ExpSection sectionDef = new ExpSection() 
            { 
                @Override
                public String getTitle() 
                {
                    return ResMsgVoc.getString("VOC_ICONS");
                }
            };
            sectionDef.add(new ExpMBSAIcons(item));
            expContainer.add(sectionDef);
        }
    }
	
	/**
	 * Three-column table with one row per simulation renderer: a 1-based row number, a picture of
	 * the icon, and the icon file's reference path or "-". It writes each cell itself for both
	 * outputs instead of going through per-cell text.
	 */
	class ExpMBSAIcons extends ExpTable
    {
        AltaComponent _node;

        public ExpMBSAIcons(AltaComponent node) 
        {
            _node = node;
        }

        protected int getColumnCount() 
        {
            return 3;
        }
    
        @Override
        protected String getColumnName(int col) 
        {
            switch (col) 
            {
            case 0:
                return ResMsgVoc.getString("VOC_NUMBER");
            case 1:
                return ResMsgVoc.getString("VOC_ICON");
            case 2:
                return ResMsgVoc.getString("VOC_PATH");
            default:
                return "<Error>";
            }
        }
    
        protected int getRowCount() 
        {
            return _node.getSimuls().size();
        }
    
        @Override
        protected ExpAlign getColumnAlign(int col)
        {
            switch (col) 
            {
            case 0:
                return ExpAlign.RIGHT;
            case 1:
                return ExpAlign.CENTER;
            case 2:
                return ExpAlign.LEFT;
            default:
                return ExpAlign.LEFT;
            }
        }
        
        /**
         * DocBook cell writer: column 0 prints row+1 (row 0 shows "1"), column 2 prints the icon
         * path, and every other column renders the icon picture.
         */
        @Override
        protected void writeDocbookEntryAt(DBKOutput output, int col, int row) throws IOException
        {
            if (col==0)
            {
                output.write(Integer.toString(row+1),true);
            }
            else if (col==2)
            {
                DBIconRenderer item = _node.getSimuls().get(row);
                if (item.getDBIcon()!=null)
                {
                    output.write(item.getDBIcon().getRefPath(),true);
                }
                else
                {
                    output.write("-",true);
                }
            }
            else
            {
                DBIconRenderer item = _node.getSimuls().get(row);
                // Gives the simulation renderer the component's own renderer as its default before
                // saving, then saves at the component's width and height with factor 2.0 into the
                // image directory tied to the XML output file.
                item.setDefaultRenderer(_node.getIconRenderer());
                File refPath = getBook().getImagPath(output.getXmlOutputFile());
                File resultFile = item.savePNG(refPath,_node.getWidth(),_node.getHeight(),2.0);
                // The image is referenced by file name relative to the output directory at 30
                // percent scale; if saving returned null, the cell is left empty.
                if (resultFile!=null)
                {
                    output.write("<mediaobject><imageobject>\n", false);
                    output.addIndent(1);
                    output.write("<imagedata fileref=\"./"+resultFile.getName()+"\""+
                                 "  format=\"PNG\" scale=\"30\"/>\n", false);
                    output.addIndent(-1);
                    output.write("</imageobject></mediaobject>\n", false);
                }
            }
        }
        
        /**
         * Scribe cell writer, with the same column layout as the DocBook one.
         */
        @Override
        protected void exportToScribeEntryAt(StringBuilder buffer, int col, int row, int idx)
        {
            if (col==0)
            {
                buffer.append(Integer.toString(row+1));
            }
            else if (col==2)
            {
                DBIconRenderer item = _node.getSimuls().get(row);
                if (item.getDBIcon()!=null)
                {
                    buffer.append(item.getDBIcon().getRefPath());
                }
                else
                {
                    buffer.append("-");
                }
            }
            else
            {
                DBIconRenderer item = _node.getSimuls().get(row);
                item.setDefaultRenderer(_node.getIconRenderer());
                // With a null directory and factor 0.5 the picture goes to a file outside the
                // document's image folder; it is marked for deletion when the JVM exits and is
                // referenced by absolute path between <IMG> and <EIMG>.
                File resultFile = item.savePNG(null,_node.getWidth(),_node.getHeight(),0.5);
                if (resultFile!=null)
                {
                    resultFile.deleteOnExit();
                    buffer.append("<IMG>").append(resultFile.getAbsolutePath()).append("<EIMG>\n");
                }
            }
        }
    
        @Override
        protected int getColumnWidth(int col)
        {
            switch (col) 
            {
            case 0:
                return 5;
            case 1:
                return 20;
            case 2:
                return 30;
            default:
                return super.getColumnWidth(col);
            }
        }
    
     }
	
	/**
	 * Adds the operators table only when the node uses at least one operator.
	 */
	protected void addSectionOperators(ExpContainer container, AltaNode node)
	{
	    if (!node.getUsedOperator().isEmpty())
	    {
	        ExpSection sectionDef = new ExpSection()
	        {
	            public String getTitle()
	            {
	                return ResMsgOcas.getString("EXPORT_DBK_LIST_OF_OPERATORS");
	            }
	        };
	        sectionDef.add(new ExpOperators(node));
	        container.add(sectionDef);
	    }
	}
	
	/**
	 * Three-column table of the operators used by a node: name, location path and the name of the
	 * folder the operator reference belongs to.
	 */
	static class ExpOperators extends ExpTableWithEntry<AltaOperatorRef>   
	{
	    AltaNode _node;
	    
	    public ExpOperators(AltaNode node)
	    {
	        _node = node;
	    }
	    
	    protected int getColumnCount()
	    {
	        return 3;
	    }
	    
	    /**
	     * Column indexes outside 0 to 2 fall out of the switch and give "<Error>".
	     */
	    protected String getColumnName(int col)
	    {
	        switch (col)
	        {
	        case 0: return ResMsgVoc.getString("VOC_NAME");
	        case 1: return ResMsgVoc.getString("VOC_PATH");
	        case 2: return ResMsgVoc.getString("VOC_VERSION");
	        }
	        
	        return "<Error>";
	    }
	    
	    protected int getRowCount()
	    {
	        return _node.getUsedOperator().size();
	    }
	    
	    protected AltaOperatorRef getObject(int row)
	    {
	        return _node.getUsedOperator().get(row);
	    }
	    
	    protected String getEntryAt(int col, AltaOperatorRef item)
	    {
	        switch (col)
	        {
	        case 0: return item.getName();
	        // The path is built from two folder levels above the operator's folder, as returned by
	        // getPathUntilSystem, while column 2 shows the operator's own folder name.
	        case 1: return item.getDBFolder().
	                           getParent().
	                           getParent().
	                           getPathUntilSystem(new StringBuilder()).
	                           toString();
	        case 2: return item.getDBFolder().getName();
	        }
	        
	        return "";
	    }
	    
	    @Override
	    protected ExpAlign getColumnAlign(int col)
	    {
	        return ExpAlign.LEFT;
	    }
	    
	    /**
	     * Name and path share a width of 15; the version column uses the inherited width.
	     */
	    @Override
	    protected int getColumnWidth(int col)
	    {
	        switch (col)
	        {
	        case 0:
	        case 1:
	            return 15;
	        default:
	            return super.getColumnWidth(col);
	        }
	    }

	    
	}
		
    /**
     * Adds the synchronization table only when the equipment has at least one synchro.
     */
    protected void addSectionSyncs(ExpContainer expContainer,
                                   AltaEquipment item)
    {
        if (!item.getSynchros().isEmpty())
        {
            ExpSection sectionDef = new ExpSection() 
            {
                @Override
                public String getTitle() 
                {
                    return ResMsgVoc.getString("VOC_SYNCS");
                }
            };
            sectionDef.add(new ExpMBSASyncs(item));
            expContainer.add(sectionDef);
        }
    }
      
	/**
	 * Ten-column table of an equipment's synchros, with the same law, inspection, attribute and
	 * FMEA columns as the events table plus type and the list of synchronized events.
	 */
	static class ExpMBSASyncs extends ExpTableEvents<AltaSynchro> 
	{
		AltaEquipment _node;

		public ExpMBSASyncs(AltaEquipment node)
		{
			_node = node;
		}

		protected int getColumnCount() 
		{
			return 10;
		}
	
		@Override
		protected String getColumnName(int col) 
		{
			switch (col) 
			{
			case 0:
				return ResMsgVoc.getString("VOC_NAME");
			case 1:
				return ResMsgVoc.getString("VOC_TYPE");
			case 2:
                return ResMsgVoc.getString("VOC_EVENTS");
            case 3:
				return ResMsgVoc.getString("VOC_COMMENT");
            case 4:
                return ResMsgVoc.getString("VOC_FRB");
            case 5:
                return ResMsgVoc.getString("VOC_LAW");
            case 6:
                return ResMsgVoc.getString("VOC_INSPECTED");
            case 7:
                return ResMsgVoc.getString("VOC_INFLIGHT_TESTED");
            case 8:
                return ResMsgVoc.getString("VOC_ATTRIBUTES");
            case 9:
                return ResMsgVoc.getString("VOC_FMEA");
			default:
				return "<Error>";
			}
		}
	
		@Override
		protected int getRowCount() 
		{
			return _node.getSynchros().size();
		}
	
		@Override
		protected AltaSynchro getObject(int row) 
		{
			return _node.getSynchros().get(row);
		}
	
		/**
		 * In DocBook, column 2 is written as a simple list of the synchro's events, and every
		 * other column goes through the inherited per-cell text path.
		 */
		@Override
		protected void writeDocbookEntryAt(DBKOutput output, int col, int row) throws IOException 
		{
			if (col==2)
            {
                ExpPara.writeDocbookListSimple(output, getObject(row).getEvents());
            }
			else
			{
			    super.writeDocbookEntryAt(output, col, row);
			}
		}
	
		/**
		 * getEntryAt has no case for column 2, so any caller asking that column for text gets an
		 * empty string; the FMEA column always shows "-".
		 */
		@Override
		protected String getEntryAt(int col, AltaSynchro item) 
		{
			switch (col) 
			{
			case 0:
				return item.getName();
			case 1:
				return item.getType().getLabel();
			case 3:
				return item.getLabel();
            case 4:
                return ((item.getModelLaw()==null) ? "-" :item.getModelLaw().getRefPath());
            case 5:
                return ((item.getLaw()==null) ? "-" : ltos(item.getLaw()));
            case 6:
                return ((item.getInspected()==null) ? "-" : ptos(item.getInspected()));
            case 7:
                return ((item.getInflightTested()==null) ? "-" : ptos(item.getInflightTested()));
            case 8:
                return item.getAttributesAsDisplayedString();
            case 9:
                return "-";
			default:
				return "";
			}
		}
		
		@Override
		protected ExpTable.ExpAlign getColumnAlign(int col) 
		{
			return ExpTable.ExpAlign.LEFT;
		}
		
		/**
		 * Case 5 returns the inherited width, the same as the default branch, so columns 1, 4, 5
		 * and 9 all use the inherited width.
		 */
		@Override
		protected int getColumnWidth(int col)
        {
            switch (col)
            {
            case 0:
                return 8;
            case 2:
                return 8;
            case 3:
                return 8;
            case 5:
                return super.getColumnWidth(col);
            case 6:
                return 6;
            case 7:
                return 8;
            case 8:
                return 8;
            default:
                return super.getColumnWidth(col);
            }
        }
	
	};

	
    /**
     * Adds the sub-elements table when the equipment has subs; the title reads as the content of a
     * model when the equipment is an AltaSystem, otherwise as the content of an equipment.
     */
    protected void addSectionSubs(ExpContainer expContainer,
                                  final AltaEquipment item)
    {
        if (!item.getSubs().isEmpty())
        {
            ExpSection sectionDef = new ExpSection() 
            {
                @Override
                public String getTitle() 
                {
                    if (item instanceof AltaSystem)
                    {
                        return ResMsgOcas.getString("EXPORT_DBK_CONTENT_OF_MODEL");
                    }
                    else
                    {
                        return ResMsgOcas.getString("EXPORT_DBK_CONTENT_OF_EQUIPMENT");
                    }
                }
            };
            sectionDef.add(new ExpMBSASubs(item));
            expContainer.add(sectionDef);
        }
    }
	    
	/**
	 * Three-column table of an equipment's subs: name, reference path of the node each sub points
	 * to, and whether that node is itself an equipment.
	 */
	static class ExpMBSASubs extends ExpTableWithEntry<AltaSub> 
	{
		AltaEquipment _node;
		ArrayList<AltaSub> _subs;
		
		/**
		 * Copies the subs once and sorts them by AltaSub's natural order, so rows are ordered and
		 * fixed at construction, and subs added to or removed from the node later do not appear.
		 */
		public ExpMBSASubs(AltaEquipment node)
		{
			_node = node;
			_subs = new ArrayList<AltaSub>(_node.getSubs());
			Collections.sort(_subs);
		}
	
		protected int getColumnCount() 
		{
			return 3;
		}
	
		@Override
		protected String getColumnName(int col) 
		{
			switch (col) 
			{
			case 0:
				return ResMsgVoc.getString("VOC_NAME");
			case 1:
				return ResMsgVoc.getString("VOC_PATH");
			case 2:
				return ResMsgVoc.getString("VOC_EQUIPMENT");
			default:
				return "<Error>";
			}
		}
	
		@Override
		protected int getRowCount() 
		{
			return _subs.size();
		}
	
		@Override
		protected AltaSub getObject(int row) 
		{
			return _subs.get(row);
		}
	
		@Override
		protected String getEntryAt(int col, AltaSub item) 
		{
			switch (col) 
			{
			case 0:
				return item.getName();
			case 1:
				return item.getNode().getRefPath();
			// "Yes" only when the sub's node is an AltaEquipment; any other node kind gives "No".
			case 2:
				if (item.getNode() instanceof AltaEquipment)
                {
                    return ResMsgVoc.getString("VOC_YES");
                }
                else
                {
                    return ResMsgVoc.getString("VOC_NO");
                }
			default:
				return "";
			}
		}
		
		@Override
		protected ExpTable.ExpAlign getColumnAlign(int col) 
		{
			return ExpTable.ExpAlign.LEFT;
		}
		
		/**
		 * Path gets the widest column (20) because it holds full reference paths; name and the
		 * yes/no flag get 10.
		 */
		@Override
		protected int getColumnWidth(int col)
        {
            switch (col) 
            {
            case 0:
                return 10;
            case 1:
                return 20;
            case 2:
                return 10;
            default:
                return super.getColumnWidth(col);
            }
        }
	
	};
	
}
