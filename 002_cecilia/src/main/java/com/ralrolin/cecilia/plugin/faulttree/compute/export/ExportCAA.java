package com.ralrolin.cecilia.plugin.faulttree.compute.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.DBKTableModel;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.CAAItem;
import com.ralrolin.cecilia.plugin.faulttree.compute.CAASelector;
import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.pref.PrintExportMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class in charge of printing the CAA protocol.
 */
public class ExportCAA extends ExportMCS{

    /**
     * Kept here as a CAAItem because the superclass receives it only as its general result type,
     * and the CAA tree walk needs getChildAt and getCAACut.
     */
    CAAItem _rootItem;
    /* used in the export to compute the export parameters selection */
    CAASelector _caaSelector;
    
	/**
	 * Instancition of the Print visitor
	 * @param store the Boolean store used for computation.
	 * @param parameters the compute parameters used.
	 * @param answer the answer compute by the kernel.
	 * @param rootItem the CAA result analysis.
	 */
	public ExportCAA(BooleanStore store, ParamComputeMCS parameters, BooleanResult answer, CAAItem rootItem, CAASelector caaSelector, PrintExportMCS prefs, MCSFilter mcsFilter){
		// The root item doubles as the answer tree handed to ExportMCS, which also sets _mcsOrigin
		// and _prefs used below.
		super(store, parameters, answer, rootItem, prefs);
		_rootItem = rootItem;
		_caaSelector = caaSelector;
		// May be null; every use of _filter checks for null, and then leaves are exported
		// unfiltered and the sorter lines are omitted.
		_filter = mcsFilter;
	}

	
	/**
	 * Print the Arbor XML protocol into the given writer.
	 * It writes the protocol as a CAA flux, allowing to reduce the amount of code
	 * @param outScribe the scribe stream needed.
	 */
	@Override
	public void exportFormatScribe(SrbInputStream outScribe) {
    	
        // Print head as GDOC
    	outScribe.concat("<GDOC SEC=''>\n");

        // Print the tables of contents (TOC)
        outScribe.concat("<TITLE>"+ResCompute.getString("CAA_EXPLICATION")+"\n");
        outScribe.concat("<DOCNUM>\n");
        outScribe.concat("<DATE>"+getCurrentDateAsDDMMYYYY()+"\n");
        outScribe.concat(".ti @\n");

        // Define default tabulations (followed without mentionning)
        outScribe.concat(".tp 5 7 18 20 30 35 40 50 60\n");
        
        // Set the Body of the GDOC
        outScribe.concat("<BODY>\n");
        
    	//print Beginning of document
    	exportScribeBegining(outScribe);
    	
        //Print configuration of the filter in CAA
        exportScribeFilterConfiguration(outScribe);
        
        
        // Print the end of the body and thence the begining of the end of GDOC
        outScribe.concat("<EUL>\n"); 
        
    	// Between Body and tables.
        outScribe.concat(".sk 1\n");
        
        //Print configuration of the dataSet Filter
        exportScribeDSFConfiguration(outScribe);
        
        /* Print Summary of CAA (orders and ...) */
        exportScribeCAASummary(outScribe);
        /* Print minimal cuts contains in CAA */
        exportScribeCAACuts(outScribe);
        
        // The hierarchical CAA table and its reminder are produced only when this preference is
        // on; the MCS table of contents is written in every case.
        if(_prefs.getBooleanValue("Content.MCSInCAA")){        
	        // Export the CAA table
			exportScribeCAATable(outScribe);
	        //print Disclamer as needed.
	        exportScribeMCSReminder(outScribe);
        }
        // Export the MCS table
        exportScribeMCSToC(outScribe);
	}
	
    /**
     * Scribe export of the filter configuration parameters
     * Value come from GUI and ParamComputeMCS
     */
    @Override
    protected void exportScribeFilterConfiguration(SrbInputStream outScribe){     
        // Print title
        outScribe.concat("<H1>" + ResCompute.getString("KEY_0733")+"\n");
        
        
        // Print parameters in a list (UL as Unsorted List)
        outScribe.concat("<UL>\n");
        
        // A warning from the computation, when present, is listed first among the filter
        // parameters.
        if( _result != null){
			String msg = _result.getWarning();
			if(msg != null){
		        outScribe.concat("<LI>" + msg +"\n.br \n"); 
			}
        }
        
        //Attributes used
        int level = 1;
        // Attributes are numbered from 1 in selector order, so the first attribute reads as level
        // 1, the second as level 2, and so on.
        for(Attr.Key attr : _caaSelector.getAttributes()){
	        outScribe.concat("<LI>" +ResCompute.msgFormat("CAA_ATTRIBUTE_LEVEL", level)+" :<HP2>");
	        outScribe.concat(convertName(attr.getName(),TypeConvert.ATTR));
	        outScribe.concat("<EHP2>\n");
			outScribe.concat(".br \n");
	        level++;
        }
	
        //Merge Values
        outScribe.concat("<LI>" + ResCompute.getString("CAA_MERGE_VALUES") + " :<HP2>");
		outScribe.concat(ResMsgVoc.getString(_caaSelector.getMerge() ? "VOC_YES" : "VOC_NO"));
		outScribe.concat("<EHP2>\n");
		outScribe.concat(".br \n");
		
		//If results are sorted
		if(_filter != null){
	        //Results sorter
	        outScribe.concat("<LI>" + ResCompute.getString("DLG_RESULT_SORTER") + " : <HP2>" + _filter.getTypeSorter().getLabel() +"<EHP2>\n");
			outScribe.concat(".br \n");
			
	        //Nbr of sorted results
	        int rankLimit = _filter.getRankLimit();
	        // A rank limit of zero or below means no limit, so the line is omitted.
	        if(rankLimit > 0){
		        outScribe.concat("<LI>" + ResCompute.getString("KEY_0744") + " : <HP2>" + Integer.toString(rankLimit) +"<EHP2>\n");
				outScribe.concat(".br \n");
	        }
		}
        
        // Filtered order
        if(_prefs.getPrefLevel()>0){
	        outScribe.concat("<LI>" + ResCompute.getString("EXPORT_CAA_FILTER") + " : <HP2>" + _prefs.getPrefLevel()+"<EHP2>\n");
        }
    }

    
	/**
     * Scribe export of the CAA summary
     * Value come from CAAItem and CAASelector
     */
    private void exportScribeCAASummary(SrbInputStream outScribe){
        // Print title
        outScribe.concat("<H1>" + ResCompute.getString("CAA_EXPORT_ATTRIBUTE_CUTS_TABLE") + "\n");
        
        // Total number of cuts in CAA        
		outScribe.concat("<UL>\n");
        // This is the total number of cuts in the origin MCS, before any order limit from the
        // preferences is applied.
        outScribe.concat("<LI>" + ResCompute.getString("CAA_EXPORT_NBR_OF_CUTS") + " : <HP2>" + _mcsOrigin.getCutCount() +"<EHP2>\n");
		outScribe.concat(".br \n");
		outScribe.concat("<EUL>\n");
		
		//separate with the rest
		outScribe.concat(".sk 1\n");
		
    	// Print the CAA summary      
		outScribe.concat("<TABLEAU>\n");
		outScribe.concat("<TABTIT>" + ResCompute.getString("KEY_0747") + "\n");
		
		// Define the headers of the table
		outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_ORDER") + "\n");
		outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_QUANTITY")  + "\n");
		
		//Tab definitions
		outScribe.concat("<TABDEF CWIDTH = '10 12'   ALIGN = 'C C'>\n");
		
		//Print values for each order that is containing values
		for(int c=0; c<_mcsOrigin.getOrderMax(); c++){
			// Only orders that hold at least one cut get a row, so empty orders leave no gap rows
			// in the table.
			int q = _mcsOrigin.getOrderNumber(c);
			if(q > 0){
				outScribe.concat("<C>" + c + "\n");
				// Counts above one billion are printed as a bound rather than the exact figure.
				if(q > 1000000000){
					outScribe.concat("<C>> 1000000000\n");
				}else{
					outScribe.concat("<C>" + q + "\n");
				}
			}
		}
		
		// Close the MCS summary table
		outScribe.concat("<ETABLEAU>\n");
    }    
    
    

    

	/**
	 * Cuts are grouped into one table per order. This relies on the iterator returning cuts sorted
	 * by ascending order: a table is flushed each time the order changes, and the break stops at
	 * the first order above the preference limit.
	 */
	private void exportScribeCAACuts(SrbInputStream outScribe) {

        // Print title
        outScribe.concat("<H1>"+ResCompute.getString("KEY_5013")+"\n");

		List<String> headers = new ArrayList<String>();
		// Define the headers of the table
		headers.add(ResMsgVoc.getString("VOC_NUMBER"));
		headers.add(ResCompute.getString("KEY_0589"));
		
		// Starting at -1 means no real order matches, so the first cut always opens a new group.
		int curOrder = -1;
		int lvlOrder = _prefs.getPrefLevel();
		
		List<List> rows = new ArrayList<List>();
		// The numbering restarts at 1 for each order, so cut numbers are local to their order's
		// table.
		int curIndex = 1;
		
		MCS.CutIterator iCut = _mcsOrigin.cutIterate();
		while(iCut.hasNext()){
			Cut cut = iCut.next();
			int order = cut.getOrder();
			//if level limite-d reached
			if(lvlOrder > 0 && order > lvlOrder){
				break;
			}
			
			// If order is changing
			if(curOrder != order){
				//dont do it while the first order
				if(rows.size()>0){
					// The group just finished is flushed under its own order before curOrder moves
					// on.
					exportScribeCAACuts(outScribe, rows, curOrder);
				}
				curOrder = order;
				rows = new ArrayList<List>();
				curIndex = 1;
			}
			
			// lines for the current cut.
			for(int e=0 ; e<order ; e++){
				Evt evt = cut.getEvent(e);
				List<String> row = new ArrayList<String>();
				// A cut of order n spans n rows. Only the first row carries the cut number; the
				// others get a blank so the cut reads as one block.
				if(e == 0){
					row.add(Integer.toString(curIndex));
				}else{
					row.add(" ");
				}
				row.add(convertName(evt.getName()));
				rows.add(row);
			}		
			curIndex ++;
		}
		
		// Insert the table in the doc
		if(rows.size() > 0){
			// The last group never sees an order change, so it is flushed here; if there are no
			// cuts, no table is written.
			exportScribeCAACuts(outScribe, rows, curOrder);
		}
		
	}
	
	/**
	 * Writes one order's table. Each row must hold exactly two cells to match the two TABCOL
	 * headers.
	 */
	private void exportScribeCAACuts(SrbInputStream outScribe,
			List<List> rows,
			int cutOrder) {
		
        // Print title
        outScribe.concat("<H2>"+ResCompute.getString("KEY_5014")+" ("+cutOrder+")\n");

        //Table
		outScribe.concat("<TABLEAU>\n");
		
		// Specific title of the table
		String title = ResCompute.getString("KEY_5015"); 
		outScribe.concat("<TABTIT>" + title + "\n");	

		// Define the headers of the table
		outScribe.concat("<TABCOL>" + ResMsgVoc.getString("VOC_NUMBER") + "\n");
		outScribe.concat("<TABCOL>" + ResCompute.getString("KEY_0589") + "\n");

		//Tab definitions
		outScribe.concat("<TABDEF CWIDTH = '7 30'   ALIGN = 'C L'>\n");

		//Print the cells of each row
		for(List l : rows){
			for(Object obj : l){
				outScribe.concat("<C>" + obj.toString() + "\n");
			}
		}
		
		// Close the MCS summary table
		outScribe.concat("<ETABLEAU>\n");
		
	}


	private void exportScribeCAATable(SrbInputStream outScribe){
	    // Print title
        outScribe.concat("<H1>"+ResCompute.getString("KEY_0748")+"\n");
        
		CAAItem current = null;
		for(int i=0 ; i<_rootItem.getChildCount() ; i++){
			current = _rootItem.getChildAt(i);
			exportScribeCAATable(outScribe,current,2);
        }
	}
	private void exportScribeCAATable(SrbInputStream outScribe,
			CAAItem current, int level){
		//if needed
		if(_prefs.getPrefLevel()>0 && current.getCAACut().getOrder()>_prefs.getPrefLevel())
			return;
		
		// The heading level grows with tree depth: the root's children start at H2.
		StringBuffer title = new StringBuffer(256);
		
		title.append("<H").append(level).append(">");
		title.append(ResMsgVoc.getString("VOC_ATTRIBUTE")).append(" : ");
		title.append(convertName(current.getCAACut().getAttribute().getName(),TypeConvert.ATTR)).append(" ");
		title.append(current.getCAACut().printCuts());
		title.append("\n");
		outScribe.concat(title.toString());
		
		// If leaf print the list of MCS
		if(current.getChildCount()==0){
			// Only leaves hold the MCS listing; inner nodes just add a heading and recurse.
			MCS mcsFilter = current.getMCS();
			if(_filter != null){
				mcsFilter = _filter.filterMCS(mcsFilter);
			}
			exportScribeMCSTable(outScribe,mcsFilter);
		}
		//Else go down
		else{
			for(int i=0 ; i<current.getChildCount() ; i++){
				exportScribeCAATable(outScribe,current.getChildAt(i), level+1);
	        }
		}
        
	}
    
	/**
	 * If no output file is open, nothing is written at all, not even the header.
	 */
	@Override
	public void exportFormatDocBook(DBKOutput xmlWriter) throws IOException {
		//check that file is opened.
		if(xmlWriter.getXmlOutputFile() == null){
			return;
		}
		
		// define XML part ontop of document
		xmlWriter.printHeadXML();
		
		xmlWriter.write("<info>\n",false);
		xmlWriter.write("  <title>",false);xmlWriter.write(ResCompute.getString("CAA_EXPLICATION"),true);xmlWriter.write("</title>\n",false);
		// The producer name and version are fixed literals and are not read from the running
		// application.
		xmlWriter.write("  <para>",false);xmlWriter.write(ResMsgArbor.msgFormat("IO_PRINT_PRODUCTOR", "Cecilia WorkShop", "6.3.1"),true);xmlWriter.write("</para>\n",false);
		xmlWriter.write("</info>\n",false);
		
		// print a header with all project properties and some system ones
		exportDocBookBegining(xmlWriter);
		
		// The settings used to filter mcs.
		exportDocBookFilterConfiguration(xmlWriter);
		
		// print table that represent Dataset filtering
		exportDocBookDSFConfiguration(xmlWriter);

		// The CAA summary
		exportDocBookCAASummary(xmlWriter);
		
        // Print minimal cuts contains in CAA
        exportDocBookCAACuts(xmlWriter);
		
        //if MCS found in CAA have been printed
        if(_prefs.getBooleanValue("Content.MCSInCAA")){
	        //HIERARCHICAL tree view of MCS 
			exportDocBookCAATable(xmlWriter);
			// disclaimer about MCS results
			exportDocBookMCSReminder(xmlWriter);
		}
        // The footer pairs with printHeadXML; it is skipped only by the early return when no
        // output file is open.
        xmlWriter.printFootXML();
	}
	
    /**
     * DocBook export of the filter configuration parameters
     * Value come from GUI and ParamComputeMCS
     */
    @Override
	protected void exportDocBookFilterConfiguration(DBKOutput xmlWriter) throws IOException{     
        
        // Print title
        xmlWriter.writeSection(1, ResCompute.getString("KEY_0733"));
        
        if( _result != null){
			String msg = _result.getWarning();
			if(msg != null){
				xmlWriter.write("<para>",false);
				xmlWriter.write(msg,true);
				xmlWriter.write("</para>\n",false);
			}
       }
        
       //Attributes used
       int level = 1;
       for(Attr.Key attr : _caaSelector.getAttributes()){
			xmlWriter.write("<para>",false);
			xmlWriter.write(ResCompute.msgFormat("CAA_ATTRIBUTE_LEVEL", level)+" : "+convertName(attr.getName(),TypeConvert.ATTR),true);
			xmlWriter.write("</para>\n",false);
	        level++;
        }
       
		xmlWriter.write("<para>",false);
		xmlWriter.write(ResCompute.getString("CAA_MERGE_VALUES") + " : " + ResMsgVoc.getString(_caaSelector.getMerge() ? "VOC_YES" : "VOC_NO"),true);
		xmlWriter.write("</para>\n",false);
       
        //If results are sorted
        if(_filter != null){
			xmlWriter.write("<para>",false);
			xmlWriter.write(ResCompute.getString("DLG_RESULT_SORTER") + " : " + _filter.getTypeSorter().getLabel(),true);
			xmlWriter.write("</para>\n",false);

			//Nbr of sorted results
	        int rankLimit = _filter.getRankLimit();
	        if(rankLimit > 0){
				xmlWriter.write("<para>",false);
				xmlWriter.write(ResCompute.getString("KEY_0744") + " : " + Integer.toString(rankLimit),true);
				xmlWriter.write("</para>\n",false);
	        }
        }
       
        // Filtered order
        if(_prefs.getPrefLevel()>0){
			xmlWriter.write("<para>",false);
			xmlWriter.write(ResCompute.getString("EXPORT_CAA_FILTER")+" : "+_prefs.getPrefLevel(),true);
			xmlWriter.write("</para>\n",false);
        }
        // Closes the level-1 section opened at the start of this method; every writeSection here
        // needs a matching writeEndSection.
        xmlWriter.writeEndSection(1);
    }

    
	/**
     * XML export of the CAA summary
     * Value come from CAAItem and CAASelector
     */
    private void exportDocBookCAASummary(DBKOutput xmlWriter) throws IOException{
        
    	// Print title
        xmlWriter.writeSection(1, ResCompute.getString("CAA_EXPORT_ATTRIBUTE_CUTS_TABLE"));
        
         
		xmlWriter.write("<para>",false);
		xmlWriter.write(ResCompute.getString("CAA_EXPORT_NBR_OF_CUTS")+" : "+_mcsOrigin.getCutCount(),true);
		xmlWriter.write("</para>\n",false);
		
		List<List> rows = new ArrayList<List>();
		
		//Print values for each order that is containing values
		for(int c=0; c<_mcsOrigin.getOrderMax(); c++){
			int q = _mcsOrigin.getOrderNumber(c);
			if(q > 0){
				List<String> row = new ArrayList<String>();
				row.add(Integer.toString(c));
				if(q > 1000000000){
					row.add("> 1000000000");	
				}else{
					row.add(Integer.toString(q));
				}
				rows.add(row);
			}
		}
		
		List<String> headers = new ArrayList<String>();
		// Define the headers of the table
		headers.add(ResMsgVoc.getString("VOC_ORDER"));
		headers.add(ResMsgVoc.getString("VOC_QUANTITY"));
		
		
		// Unlike the Scribe table, empty orders are already dropped, and the limit marker is
		// stored as a text cell.
		DBKTableModel tableModel = new DBKTableModel(rows, headers, DBKTableModel.DataType.OBJECTS);
		xmlWriter.insertTable(tableModel);
		
        xmlWriter.writeEndSection(1);
    }    
    
    

	private void exportDocBookCAACuts(DBKOutput xmlWriter) throws IOException { 

		xmlWriter.writeSection(1, ResCompute.getString("KEY_5013"));
		
		List<String> headers = new ArrayList<String>();
		// Define the headers of the table
		headers.add(ResMsgVoc.getString("VOC_NUMBER"));
		headers.add(ResCompute.getString("KEY_0589"));
		
		int curOrder = -1;
		int lvlOrder = _prefs.getPrefLevel();
		
		List<List> rows = new ArrayList<List>();
		List<List> moreRows = new ArrayList<List>();
		int curIndex = 1;
		
		MCS.CutIterator iCut = _mcsOrigin.cutIterate();
		while(iCut.hasNext()){
			Cut cut = iCut.next();
			int order = cut.getOrder();
			//if level limite-d reached
			if(lvlOrder > 0 && order > lvlOrder){
				break;
			}
			
			// If order is changing
			if(curOrder != order){
				//dont do it while the first order
				if(rows.size()>0){
			        // Print title
			        xmlWriter.writeSection(2, ResCompute.getString("KEY_5014")+" ( "+curOrder+")");
			        
					//Table
					DBKTableModel tableModel = new DBKTableModel(rows, headers, moreRows, DBKTableModel.DataType.OBJECTS);
					xmlWriter.insertTable(tableModel);
					
					xmlWriter.writeEndSection(2);
				}
				curOrder = order;
				rows = new ArrayList<List>();
				// Span hints must be reset together with rows, because the table model pairs them
				// index by index.
				moreRows = new ArrayList<List>();
				curIndex = 1;
			}
			
			// lines for the current cut.
			for(int e=0 ; e<order ; e++){
				Evt evt = cut.getEvent(e);
				List<String> row = new ArrayList<String>();
				List<Integer> moreRow = new ArrayList<Integer>();
				if(e == 0){
					//first column for first event
					row.add(Integer.toString(curIndex));
					moreRow.add(order-1);
				}else{
					row.add(" ");
					//avoid to take care about merge
					//instead hide the dash that connect the cells between them.
					moreRow.add(-1);
				}
				row.add(convertName(evt.getName()));
				moreRow.add(0);
				
				rows.add(row);
				moreRows.add(moreRow);
			}		
			curIndex ++;
		}
		
		// Insert the table in the doc
		if(rows.size() > 0){
	        // Print title
	        xmlWriter.writeSection(2, ResCompute.getString("KEY_5014")+" ( "+curOrder+")");
	        
			//Table
			DBKTableModel tableModel = new DBKTableModel(rows, headers, moreRows, DBKTableModel.DataType.OBJECTS);
			xmlWriter.insertTable(tableModel);
			
			xmlWriter.writeEndSection(2);
		}
        
        // Closes the level-1 section for the cut listing, even when no order produced a table.
        xmlWriter.writeEndSection(1);
	}	
	
	
	
	private void exportDocBookCAATable(DBKOutput xmlWriter) throws IOException{
	    // Print title
        xmlWriter.writeSection(1, ResCompute.getString("KEY_0748"));
        
        
		CAAItem current = null;
		for(int i=0 ; i<_rootItem.getChildCount() ; i++){
			current = _rootItem.getChildAt(i);
			exportDocBookCAATable(xmlWriter, current, 2);
        }
		
		xmlWriter.writeEndSection(1);
	}
	
	private void exportDocBookCAATable(DBKOutput xmlWriter, CAAItem current, int level) 
		throws IOException{
		//if needed
		if(_prefs.getPrefLevel()>0 && current.getCAACut().getOrder()>_prefs.getPrefLevel())
			return;
		
		// Unlike the Scribe heading, this title carries no level tag, because writeSection applies
		// the level itself.
		StringBuffer title = new StringBuffer(256);
		
		title.append(ResMsgVoc.getString("VOC_ATTRIBUTE")).append(" : ");
		title.append(convertName(current.getCAACut().getAttribute().getName(),TypeConvert.ATTR)).append(" ");
		title.append(current.getCAACut().printCuts());
		xmlWriter.writeSection(level, title.toString());
		
		// If leaf print the list of MCS
		if(current.getChildCount()==0){
			MCS mcsFilter = current.getMCS();
			if(_filter != null){
				mcsFilter = _filter.filterMCS(mcsFilter);
			}
			exportDocBookMCSTable(xmlWriter,mcsFilter);
		}
		//Else go down
		else{
			for(int i=0 ; i<current.getChildCount() ; i++){
				exportDocBookCAATable(xmlWriter, current.getChildAt(i), level+1);
	        }
		}
        // Closes the section opened above at the same level, after all child sections are closed.
        // Subtrees skipped by the order limit return before opening one, so sections stay
        // balanced.
        xmlWriter.writeEndSection(level);
	}
}
