/*
 * Writes the selected version folders as an XML document and packs it, together with generated PNG
 * icons and a small header entry, into a zip file. exportTo(File) opens the zip stream first,
 * because icons are written into it as entries while the XML is being produced. The XML goes to a
 * side file, which is then copied into the "export.xml" entry, and an "export-id" entry closes the
 * archive. Family wrapper elements are opened and closed through the shared _dbFolderPrevious
 * field, so each family is opened once only when its versions arrive one after another in the
 * sorted set.
 */
package com.ralrolin.cecilia.io.ocas40;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawFormat;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.DBIconRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.NamePosition;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContainer;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaDraw;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGroup;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPort;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaTransform;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperator;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaColor;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeFloat;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeInt;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class PerformExportOCAS4 {
	
	/**
	 * Logger named after this class's package; the missing DTD, failed evaluations, icon version
	 * conflicts and image write failures are reported here instead of being thrown.
	 */
	private static Logger _LOG = Logger.getLogger( PerformExportOCAS4.class.getPackage().getName() );
	
//ATTRIBUTS
	
	// Factory
	CECFactory _cecFactory = null;
	// Set of folders to export sorted with DBFolder.getComparatorWithFamily comparator;
	Set<DBFolder> _foldersSorted;
	/**
	 * Only its login is read, when the export-id entry is written, so setDBUser must be called
	 * before exportTo(File).
	 */
	DBUser _dbUser;
	
	/**
	 * Copies the folders into a TreeSet, so the caller's set is not kept and iteration follows the
	 * family comparator rather than the caller's order.
	 */
	public PerformExportOCAS4(CECFactory cecFactory, Set<DBFolder> foldersToExport) {
		_cecFactory = cecFactory;
		// Folders that the comparator ranks as equal collapse into one entry, so only one of them
		// is exported.
		_foldersSorted = new TreeSet<DBFolder>( DBFolder.getComparatorWithFamily() );
		_foldersSorted.addAll(foldersToExport);
	}
	
	/**
	 * Returns this so it can be chained directly after the constructor.
	 */
	public PerformExportOCAS4 setDBUser(DBUser dbUser) {
		_dbUser = dbUser;
		return this;
	}
	
	/**
	 * Open only for the duration of exportTo(File); appendIcon writes icon entries into it while
	 * the XML is built, so it must already be open at that point.
	 */
	ZipOutputStream _zipStream = null;
	
	/**
	 * The zip ends up holding the icon entries written during XML generation, then "export.xml",
	 * then "export-id", in that order.
	 */
	public void exportTo(File file) throws IOException {
		try {
			_zipStream = new ZipOutputStream(new FileOutputStream(file));
			// The XML is first written to a side file named after the zip plus ".xml", in the same
			// directory, and is then copied into the archive.
			File xmlFile = new File(file.getParentFile(),file.getName()+".xml");
			Writer out = null;
			try {
				// ISO-8859-1 matches the encoding declared in the XML header written by
				// exportToXML.
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xmlFile),StandardCharsets.ISO_8859_1));
				// Icon entries are added to the zip during this call; no zip entry is open yet, so
				// each icon gets a complete entry of its own.
				exportToXML(out);
			} finally {
				if (out!=null)
					try {
						out.close();
					} catch (IOException e) {}
			}
			
			// Opened only after the writer is closed, so the side file is complete and flushed
			// before it is copied.
			ZipEntry zipEntry = new ZipEntry("export.xml");
			_zipStream.putNextEntry(zipEntry);
			InputStream input = null;
			try {
				input = new FileInputStream(xmlFile);
				// 4 KiB copy buffer; read returns -1 at end of file, and only the bytes actually
				// read are written.
				byte[] buffer = new byte[ 1024*4 ];
				int len;
				while((len=input.read(buffer))!=-1) 
					_zipStream.write(buffer,0,len);

			} finally {
				if (input!=null)
					try {
						input.close();
					} catch (IOException e) {}
			}
			_zipStream.closeEntry();
			
			// zipEntry export-id
			ZipEntry zipEntry1 = new ZipEntry("export-id");
			// A small header entry, written by hand as unclosed XML-like tags.
			_zipStream.putNextEntry(zipEntry1);
			// Not closed, because closing it would also close the zip stream; it uses the platform
			// default charset since none is given.
			Writer out1 = new OutputStreamWriter(_zipStream);
			out1.write("<ocasVersion value=\"4.0.4\">\n");
			// Day, month, two-digit year and 24-hour time of the moment of export.
			out1.write("<creationDate value=\""+(new SimpleDateFormat("dd/MM/yy HH:mm")).format(new Date())+"\">\n");
			out1.write("<creationOwner value=\""+_dbUser.getLogin()+"\">\n");
			out1.write("<comment>\n\n</comment>\n");
			// The writer buffers characters, so it must be flushed before closeEntry, or the entry
			// would be written empty or cut short.
			out1.flush();
			_zipStream.closeEntry();
		} finally {
			// Closing the zip writes its central directory; this runs even when an earlier step
			// threw.
			if (_zipStream!=null)
				_zipStream.close();
		}
	}
	
	private void copyDTD(Writer out) {
		// Looks up OCAS4.dtd as a resource beside this class; when it is absent, a warning is
		// logged and the XML is written without a DTD.
		InputStream dtdInput = PerformExportOCAS4.class.getResourceAsStream("OCAS4.dtd");
		if (dtdInput==null) {
			_LOG.warning("Non OCAS4.0 DTD.");
			return;
		}
		
		// Copy DTD
		BufferedReader dtdReader = null;
		try {
			// Reads with the platform default charset and writes each line followed by "\n", so
			// the original line endings are normalised.
			dtdReader = new BufferedReader(new InputStreamReader(dtdInput));
			String line;
			while( (line=dtdReader.readLine())!=null ) {
				out.write(line);
				out.write("\n");
			}
			out.flush();
		} catch (IOException e) {
			// A copy failure is logged rather than thrown, so the export goes on with a partial
			// DTD.
			_LOG.warning("IOException during copy DTD");
			_LOG.log(Level.FINER,"",e);
		} finally {
			if (dtdReader!=null)
				try {
					dtdReader.close();
				} catch (Exception e) {}
		}
	}
	
	/**
	 * Writes the XML declaration and the DTD, then the EXPORT root, which holds one element per
	 * exported version folder; it can be called directly only when no icons need a zip entry,
	 * because appendIcon writes into _zipStream.
	 */
	public void exportToXML(Writer out) throws IOException {
		out.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
		
		// Include DTD
		copyDTD(out);

		out.append("<EXPORT>\n");
		// Folders come out in comparator order, which decides how family wrapper elements open and
		// close.
		for(DBFolder dbFolder : _foldersSorted)	{
			exportTo(out,dbFolder);
		}
		// Closes whichever family element the last exported folder left open.
		if (_dbFolderPrevious!=null) // To close family
			exportFamilyClose(out);
		out.append("</EXPORT>\n");
	}

	
//FAMILY

	/** 
	 * To manage TYPE|OPERATOR|COMPONENT|COMPONENT_MODEL|EQUIPMENT|EQUIPMENT_MODEL|PROJECT_MODEL parent
	 */
	DBFolder _dbFolderPrevious = null; 
	
	/**
	 * Exports one folder: system folders and folders that are not version folders are skipped
	 * before any family state is touched.
	 */
	private void exportTo(Writer out,DBFolder dbFolder) throws IOException {
		if (dbFolder.isSystem())
			return; // skip system folder
		if (!dbFolder.isVersion())
			return; // skip only version folder

		// Compares the family kind only; a change of family folder inside the same kind is handled
		// by printFamilyIfNecessary instead.
		if (_dbFolderPrevious!=null && _dbFolderPrevious.getFamily()!=dbFolder.getFamily() )
			exportFamilyClose(out);
		
		DBWrap exported = null;
		// Each export method returns null, having written nothing, when the factory has no wrap
		// for the folder or the wrap is of the wrong class.
		switch(dbFolder.getFamily()) {
		case TYPE: 
			exported = exportTypeTo(out,dbFolder);
			break;
		case OPERATOR: 
			exported = exportOperatorTo(out,dbFolder);
			break;
		case COMPONENT:
			exported = exportComponentTo(out,dbFolder);
			break;
		case EQUIPMENT: 
			exported = exportEquipmentTo(out,dbFolder);
			break;
		case PROJECT:
			// Only PROJECT folders with family flag 1 are exported, as SYSTEM elements inside a
			// PROJECT element; other projects are skipped.
			if (dbFolder.getFamilyFlag()==1) // project model only
				exported = exportModelTo(out,dbFolder);
			else
				return;
			break;
		default:
			return;
		}
		
		// Updated only when a family element is now open. The export methods return null without
		// writing anything.
		if (exported!=null)
			_dbFolderPrevious = dbFolder;
	}
	
	/**
	 * Writes the closing tag that matches the kind of the last exported folder; PROJECT closes a
	 * PROJECT element, matching what printFamilyIfNecessary opened.
	 */
	private void exportFamilyClose(Writer out) throws IOException {
		switch(_dbFolderPrevious.getFamily()) {
		case TYPE:
			out.write("  </TYPE_FAMILY>\n");
			break;
		case OPERATOR:
			out.write("  </OPERATOR_FAMILY>\n");
			break;
		case COMPONENT:
			out.write("  </COMPONENT_FAMILY>\n");
			break;
		case EQUIPMENT:
			out.write("  </EQUIPMENT_FAMILY>\n");
			break;
		case PROJECT:
			out.write("  </PROJECT>\n");
			break;
		default:
			break;
		}
		// Resetting to null tells printFamilyIfNecessary that no family element is open, so the
		// next folder opens a new one.
		_dbFolderPrevious = null;
	}
	
	/** 
	 * To test equality of 2 familys
	 */
	private boolean withSamePath(DBFolder dbPreviousFolder, DBFolder dbCurrentFolder) {
		// Two version folders share a family element when their grandparents are equal, since a
		// version sits under a model folder, which sits under the family folder.
		if (dbPreviousFolder==null) // No Family precedent
			return false;

		// Climbs two levels; a folder with fewer than two ancestors never matches, so a new family
		// element gets opened.
		dbPreviousFolder = dbPreviousFolder.getParent();
		if (dbPreviousFolder==null)
			return false;
		dbPreviousFolder = dbPreviousFolder.getParent();
		if (dbPreviousFolder==null)
			return false;
		
		if (dbCurrentFolder==null) // No Family
			return false;
		dbCurrentFolder = dbCurrentFolder.getParent();
		if (dbCurrentFolder==null)
			return false;
		dbCurrentFolder = dbCurrentFolder.getParent();
		if (dbCurrentFolder==null)
			return false;
		
		// Uses DBFolder.equals; for example, versions A/F/M1/v1 and A/F/M2/v3 both reach F, so
		// they share one family element.
		return dbPreviousFolder.equals(dbCurrentFolder);
	}
	
	
//TYPE export
	
	private DBWrap exportTypeTo(Writer out, DBFolder dbFolder) throws IOException {
		// Looks up or builds the wrapped object for the version folder; only DBType wraps are
		// exported as TYPE.
		DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
		if (dbWrap==null)
			return null;
		if (!(dbWrap instanceof DBType))
			return null;
		
		// Must run before the TYPE element, so that a new family wrapper opens around it when
		// needed.
		out.write( printFamilyIfNecessary(dbFolder,"TYPE_FAMILY") );
		
		DBType dbType = (DBType)dbWrap;
		StringBuilder buffer = new StringBuilder();
		buffer.append("    <TYPE");
		// Record types carry a LINK attribute holding the ID of their linked type.
		if (dbType instanceof DBRecord) {
			buffer.append(" LINK=\"").append(((DBRecord)dbType).getTypeLink().getID()).append("\"");
		}
		buffer.append(">\n");
			out.write(buffer.toString());

			out.write( printIdentification(dbFolder) );
			
			// Here the IDENTIFICATION element comes before the FIELD elements; operators,
			// components and equipment put it last.
			if (dbType instanceof DBRecord) { 
				StringBuilder buffer1 = new StringBuilder();
				for(DBRecordField field : ((DBRecord)dbType).getFields()) {
					buffer1.append("      <FIELD");
					buffer1.append(" NAME=\"").append(field.getName()).append("\"");
					buffer1.append(" TYPE=\"").append(convertType(field.getType())).append("\"");
					// The direction enum name is written in lower case.
					buffer1.append(" DIRECTION=\"").append(field.getDirection().toString().toLowerCase()).append("\"");
					buffer1.append(" CROSS=\"").append(field.getCrossField()).append("\"");
					buffer1.append("/>\n");
				}
				out.write(buffer1.toString());
			}
			else { // Enum
				// Any DBType that is not a DBRecord is cast to DBEnum, and each of its values
				// becomes a FIELD carrying only a NAME.
				StringBuilder buffer1 = new StringBuilder();
				for(int i=0; i< ((DBEnum)dbType).getValueCount(); i++) {
					buffer1.append("      <FIELD");
					buffer1.append(" NAME=\"").append(((DBEnum)dbType).getValueAt(i)).append("\"");
					buffer1.append("/>\n");
				}
				out.write(buffer1.toString());
			}

		out.write("    </TYPE>\n");
		return dbWrap;
	}
	
//OPERATOR export
	
	private DBWrap exportOperatorTo(Writer out, DBFolder dbFolder) throws IOException {
		DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
		if (dbWrap==null)
			return null;
		if (!(dbWrap instanceof AltaOperator))
			return null;
		
		out.write( printFamilyIfNecessary(dbFolder,"OPERATOR_FAMILY") );
		
		AltaOperator dbOperator = (AltaOperator)dbWrap;
		StringBuilder buffer = new StringBuilder();
		buffer.append("    <OPERATOR"); 
		// The operator code is XML-escaped into the LAW attribute through convertCode.
		buffer.append(" LAW=\"");   convertCode(buffer,dbOperator.getCode());			buffer.append("\">\n");
			out.write(buffer.toString());
			
			StringBuilder buffer1 = new StringBuilder();
			// The first OPERANDE is the output: it takes the model folder's name (the version's
			// parent) and the operator's own type.
			buffer1.append("      <OPERANDE"); // Output
			buffer1.append(" NAME=\"").append(dbFolder.getParent().getName()).append("\"");
			buffer1.append(" TYPE=\"").append( convertType(dbOperator.getType()) ).append("\"");
			buffer1.append("/>\n");
			// Each flow of the operator is written after it as an input OPERANDE.
			for(AltaFlow flow : dbOperator.getFlows()) {
				buffer1.append("      <OPERANDE"); // Input
				buffer1.append(" NAME=\"").append(flow.getName()).append("\"");
				buffer1.append(" TYPE=\"").append(convertType(flow.getType())).append("\"");
				buffer1.append("/>\n");
			}
			
			out.write(buffer1.toString());
			
			out.write( printIdentification(dbFolder) );
			
		out.write("    </OPERATOR>\n");
		return dbWrap;
	}
	
//COMPONENT export
	
	private DBWrap exportComponentTo(Writer out, DBFolder dbFolder) throws IOException {
		DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
		if (dbWrap==null)
			return null;
		if (!(dbWrap instanceof AltaComponent))
			return null;
		
		AltaComponent dbComponent = (AltaComponent)dbWrap;
		
		out.write( printFamilyIfNecessary(dbFolder,"COMPONENT_FAMILY") );

		// Opens the COMPONENT_MODEL element and may write an icon entry into the zip.
		out.write( printComponentHeader(dbComponent,"COMPONENT_MODEL") );

		// Child order here is IO, STATE, EVENT, ICON, then OPERATOR_ID and IDENTIFICATION;
		// changing it changes the document structure.
		out.write( printComponentFlows(dbComponent) );	
		out.write( printComponentStates(dbComponent) );
		out.write( printComponentEvents(dbComponent) );
		out.write( printComponentIcons(dbComponent) );
		
		StringBuilder buffer = new StringBuilder();
		// Each operator used by the component is named by its own model, family and version
		// folders instead of by ID.
		for(AltaOperatorRef oper : dbComponent.getUsedOperator()) {
			buffer.append("      <OPERATOR_ID");
			buffer.append(" NAME=\"").append(oper.getName()).append("\"");
				// The operator's version folder climbs two levels to its family folder, whose
				// parent name is prefixed, giving "<parent>_<family>".
				DBFolder dbFamily = oper.getDBFolder().getParent().getParent();
			buffer.append(" FAMILY=\"").append(dbFamily.getParent().getName()).append("_").append(dbFamily.getName()).append("\"");
			buffer.append(" VERSION=\"").append(oper.getDBFolder().getName()).append("\"");
			buffer.append("/>\n");
		}
		out.write(buffer.toString());

		out.write( printIdentification(dbFolder) );		
			
		out.write("    </COMPONENT_MODEL>\n");
		return dbWrap;
	}
	
	private DBWrap exportEquipmentTo(Writer out, DBFolder dbFolder) throws IOException {
		DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
		if (dbWrap==null)
			return null;
		if (!(dbWrap instanceof AltaEquipment))
			return null;
		
		AltaEquipment dbEquipment = (AltaEquipment)dbWrap;
		
		out.write( printFamilyIfNecessary(dbFolder,"EQUIPMENT_FAMILY") );

		// Equipment reuses the component header under the EQUIPMENT_MODEL element name.
		out.write( printComponentHeader(dbEquipment,"EQUIPMENT_MODEL") );
			
		out.write( printComponentFlows(dbEquipment) );
		out.write( printComponentSyncs(dbEquipment) );
		out.write( printComponentIcons(dbEquipment) );

		// The sheets come before CONTENT, since ports and subs refer to sheet numbers.
		out.write( printEquipmentSheets(dbEquipment) );

			StringBuilder buffer = new StringBuilder();
				// CONTENT names the equipment itself by family, model and version, built the same
				// way as in the IDENTIFICATION elements.
				DBFolder dbFamily = dbFolder.getParent().getParent();
			buffer.append("      <CONTENT");
			buffer.append(" FAMILY=\"").append(dbFamily.getParent().getName()).append("_").append(dbFamily.getName()).append("\"");
			buffer.append(" NAME=\"").append(dbFolder.getParent().getName()).append("\"");
			buffer.append(" VERSION=\"").append(dbFolder.getName()).append("\"");
			buffer.append(">\n");
			out.write(buffer.toString());
			
				// Ports, subs and links are nested inside CONTENT.
				out.write( printEquipmentContent(dbEquipment) );
			
			out.write("      </CONTENT>\n");

			out.write( printIdentification(dbFolder) );		
			
		out.write("    </EQUIPMENT_MODEL>\n");
		return dbWrap;
	}
	
//MODEL export
	
	private DBWrap exportModelTo(Writer out, DBFolder dbFolder) throws IOException {
		DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
		if (dbWrap==null)
			return null;
		if (!(dbWrap instanceof AltaSystem))
			return null;
		
		// An AltaSystem is passed to methods that take an AltaEquipment or AltaComponent, so it is
		// handled as one here.
		AltaSystem dbEquipment = (AltaSystem)dbWrap;
		
		// The project's family element is written as PROJECT and is closed as PROJECT by
		// exportFamilyClose.
		out.write( printFamilyIfNecessary(dbFolder,"PROJECT") );
			
		out.write("    <SYSTEM>\n");

		// Systems write COLOR, INIT_FILE, EVENT and SHEET before the ARCHITECTURE element.
		out.write( printModelColors(dbEquipment) );
		out.write( printModelConfigs(dbEquipment) );
		out.write( printComponentEvents(dbEquipment) );
		out.write( printEquipmentSheets(dbEquipment) );

			StringBuilder buffer = new StringBuilder();
			buffer.append("      <ARCHITECTURE");
			// The system code becomes the escaped ASSERTION attribute of ARCHITECTURE.
			buffer.append(" ASSERTION=\"");   convertCode(buffer,dbEquipment.getCode());			buffer.append("\">\n");
			out.write(buffer.toString());
			
				// Unlike equipment, the synchros of a system are placed inside ARCHITECTURE, ahead
				// of its content.
				out.write( printComponentSyncs(dbEquipment) );
				
				out.write( printEquipmentContent(dbEquipment) );
				
			out.write("      </ARCHITECTURE>\n");

			out.write( printIdentification(dbFolder) );		
						
		out.write("    </SYSTEM>\n");
		return dbWrap;
	}
	
//IDENTIFICATION
	
	private String printIdentification(DBFolder dbFolder) {
		// NAME is the model folder (the version's parent) and VERSION is the version folder
		// itself.
		StringBuilder buffer = new StringBuilder();
		buffer.append("      <IDENTIFICATION"); 
		buffer.append(" NAME=\"").append(dbFolder.getParent().getName()).append("\"");
		buffer.append(" VERSION=\"").append(dbFolder.getName()).append("\"");
		// Release, access, group and owner are fixed values, and both dates are written empty.
		buffer.append(" RELEASE=\"").append(1).append("\"");
		buffer.append(" CREATION_DATE=\"").append("\"");
		buffer.append(" UPDATE_DATE=\"").append("\"");
		buffer.append(" GROUP_ACCESS=\"").append(1).append("\"");
		buffer.append(" OTHER_ACCESS=\"").append(1).append("\"");
		buffer.append(" GROUP=\"").append("admin").append("\"");
		buffer.append(" OWNER=\"").append("admin").append("\"");
		// The description passes through convertComment, so a null description gives an empty
		// attribute.
		buffer.append(" COMMENT=\"").append( convertComment(dbFolder.getDescription()) ).append("\"");
		// The frozen flag is read from the object held by the folder.
		buffer.append(" FREEZE=\"").append( dbFolder.getObject().isFreeze() ).append("\"");
		buffer.append("/>\n");
		return buffer.toString();
	}
	
//DBFamilyEnum
	private String printFamilyIfNecessary(DBFolder dbFolder, String xmlEntity) {
		// Returns an empty string while the current version shares its family folder with the
		// previously exported one; otherwise it returns the close of the old wrapper plus the open
		// of the new one.
		if (!withSamePath(_dbFolderPrevious,dbFolder)) { // Export Family ?
			StringBuilder buffer = new StringBuilder();
			// Only the same kind of family can still be open here, because exportTo has already
			// closed and nulled a different kind, so closing with this element name matches the
			// open one.
			if (_dbFolderPrevious!=null)
				buffer.append("  </").append(xmlEntity).append(">\n");
			
			// The family NAME joins the family folder's parent name and its own name with "_", for
			// example "Lib_Valves".
			DBFolder dbFamily = dbFolder.getParent().getParent();
			buffer.append("  <").append(xmlEntity).append(">\n");
			buffer.append("    <IDENTIFICATION");
			buffer.append(" NAME=\"").append(dbFamily.getParent().getName()).append("_").append(dbFamily.getName()).append("\"");
			buffer.append(" GROUP_ACCESS=\"").append(1).append("\"");
			buffer.append(" OTHER_ACCESS=\"").append(1).append("\"");
			buffer.append(" GROUP=\"").append("admin").append("\"");
			buffer.append(" OWNER=\"").append("admin").append("\"");
			buffer.append("/>\n");
			
			return buffer.toString();
		}
		return "";
	}
	
//COMPONENT
	
	private String printComponentHeader(AltaComponent dbComponent,String xmlEntity) throws IOException {
		StringBuilder buffer = new StringBuilder();
		int h = dbComponent.getHeight();
		int w = dbComponent.getWidth();
		buffer.append("    <").append(xmlEntity);
		// BORDER is true exactly when the renderer has a draw colour.
		buffer.append(" BORDER=\"").append(dbComponent.getIconRenderer().getColorDraw()!=null).append("\"");
		// Six is added to each size, for example a 40 by 30 component gives HEIGHT 46 and WIDTH
		// 36; appendIcon still gets the unpadded sizes.
		buffer.append(" HEIGHT=\"").append(h+6).append("\"");
		buffer.append(" WIDTH=\"").append(w+6).append("\"");
		// The ICON attribute appears only when the renderer holds an icon, and its value is the
		// name under which appendIcon stored the PNG.
		if (dbComponent.getIconRenderer().getDBIcon()!=null) {
			DBIconRenderer dbIcon = dbComponent.getIconRenderer(); // Manage Draw & Fill
			buffer.append(" ICON=\"").append( appendIcon(dbIcon,h,w) ).append("\"");
		}
		buffer.append(" LAW=\"");   convertCode(buffer,dbComponent.getCode());			buffer.append("\">\n");
		return buffer.toString();
	}
	
	private String printComponentFlows(AltaComponent dbComponent) {
		StringBuilder buffer = new StringBuilder();
		// Local flows whose name does not appear anywhere in the code are left out; the check is a
		// plain substring test, so a flow named "a" counts as used if the letter a appears
		// anywhere in the code.
		for(AltaFlow flow : dbComponent.getFlows()) {
			// If flow is Local and is not used in script
			if (flow.getOrientation()==AltaFlow.Orientation.LOCAL && 
					!dbComponent.getCode().contains(flow.getName()))
				continue;
				
			buffer.append("      <IO"); 
			buffer.append(" NAME=\"").append(flow.getName()).append("\"");
			buffer.append(" TYPE=\"").append(convertType(flow.getType())).append("\"");
			// The orientation enum name is written in lower case as the direction.
			buffer.append(" DIRECTION=\"").append(flow.getOrientation().toString().toLowerCase()).append("\"");
			buffer.append(" X=\"").append(flow.getX()).append("\"");
			buffer.append(" Y=\"").append(flow.getY()).append("\"");
			buffer.append("/>\n");
		}
		return buffer.toString();
	}
	
	private String printComponentStates(AltaComponent dbComponent) {
		StringBuilder buffer = new StringBuilder();
		// One STATE element for each state, with its converted type and its default value as text.
		for(AltaState state : dbComponent.getStates()) {
			buffer.append("      <STATE"); 
			buffer.append(" NAME=\"").append(state.getName()).append("\"");
			buffer.append(" TYPE=\"").append(convertType(state.getType())).append("\"");
			buffer.append(" DEFAULT=\"").append(state.getDefaultValue()).append("\"");
			buffer.append("/>\n");
		}
		return buffer.toString();
	}
	
	private String printComponentEvents(AltaComponent dbComponent) {
		StringBuilder buffer = new StringBuilder();
		// One EVENT element for each event; the label is escaped into COMMENT and the law is
		// formatted by convertLaw.
		for(AltaEvent event : dbComponent.getEvents()) {
			buffer.append("      <EVENT"); 
			buffer.append(" NAME=\"").append(event.getName()).append("\"");
			buffer.append(" COMMENT=\"").append(convertComment(event.getLabel())).append("\"");
			buffer.append(" LAW=\"").append(convertLaw(event.getLaw())).append("\"");
			// INSPECTED takes precedence: INFLIGHTTESTED is only looked at when the event has no
			// inspected parameter.
			if (event.getInspected()!=null) {
				Param param = event.getInspected();
				double value = _cecFactory.getLawManager().evaluate(param);
				// When the law manager evaluates to NaN, the attribute is left out and a warning
				// names the event and the component path.
				if (!Double.isNaN(value))
					buffer.append(" INSPECTED=\"").append(Double.toString(value)).append("\"");
				else
					_LOG.warning("Inspected: No evaluation for "+param+" [Event:"+event.getName()+",Component:"+dbComponent.getDBFolder().getRefPath()+"]");
			} else if (event.getInflightTested()!=null) {
				Param param = event.getInflightTested();
				double value = _cecFactory.getLawManager().evaluate(param);
				if (!Double.isNaN(value))
					buffer.append(" INFLIGHTTESTED=\"").append(Double.toString(value)).append("\"");
				else
					_LOG.warning("InflightTested: No evaluation for "+param+" [Event:"+event.getName()+",Component:"+dbComponent.getDBFolder().getRefPath()+"]");
			}
			buffer.append(">\n");
			
			// Each event attribute becomes an ATTRIBUTE element named after the attribute folder's
			// parent and name.
			for(DBAttrib.Value dbAttrib : event.getAttributes()) {
				buffer.append("        <ATTRIBUTE");
				// If ALIAS
				DBFolder folAttrib = dbAttrib.getKey().getDBFolder();
				// Alias attributes are written by name only; other kinds add "=" plus the value's
				// toString, for example "Cat_Level=3".
				if (dbAttrib.getKey().getType()==AttrType.ALIAS) {
					buffer.append(" NAME=\"").append(folAttrib.getParent().getName()).append("_").append(folAttrib.getName()).append("\"");
				} else {
					buffer.append(" NAME=\"").append(folAttrib.getParent().getName()).append("_").append(folAttrib.getName()).append("=").append(dbAttrib.getValue().toString()).append("\"");
				}
				// INHERIT is written as false for every attribute.
				buffer.append(" INHERIT=\"").append(false).append("\"");
				buffer.append("/>\n");
			}
			
			buffer.append("      </EVENT>\n");
		}
		return buffer.toString();
	} 
	
	private String printComponentIcons(AltaComponent dbComponent) throws IOException {
		// The component's simulation renderers; an empty list gives no ICON elements.
		List<DBIconRenderer> icons = dbComponent.getSimuls();
		if (icons.size()==0)
			return "";
		
		// ICON elements are written only when the component code contains "icone".
		if (!dbComponent.getCode().contains("icone"))
			return "";
		
		StringBuilder buffer = new StringBuilder();
		int h = dbComponent.getHeight();
		int w = dbComponent.getWidth();
		for(DBIconRenderer icon : icons) {
			// Each simulation renderer is linked to the component's main renderer before
			// appendIcon collects its colours and icon; this changes the renderer itself.
			icon.setDefaultRenderer(dbComponent.getIconRenderer());
			buffer.append("      <ICON"); 
			buffer.append(" NAME=\"").append( appendIcon(icon,h,w) ).append("\"");
			buffer.append("/>\n");
		}
		return buffer.toString();
	}
	
//EQUIPMENT
	
	private String printComponentSyncs(AltaEquipment dbEquipment) {
		StringBuilder buffer = new StringBuilder();
		// One SYNCHRO element for each synchro, with one TRANSITION child for each event name it
		// lists.
		for(AltaSynchro sync : dbEquipment.getSynchros()) {
			buffer.append("      <SYNCHRO"); 
			buffer.append(" NAME=\"").append(sync.getName()).append("\"");
			buffer.append(" LAW=\"").append(convertLaw(sync.getLaw())).append("\"");
			// TYPE is the enum ordinal, so reordering the synchro type constants changes the
			// numbers written.
			buffer.append(" TYPE=\"").append(sync.getType().ordinal()).append("\"");
			buffer.append(">\n");
			for(String event : sync.getEvents()) {
				buffer.append("        <TRANSITION NAME=\"").append(event).append("\"/>\n");
			}
			buffer.append("      </SYNCHRO>\n");
		}
		return buffer.toString();
	}
	
	private String printEquipmentSheets(AltaEquipment dbEquipment) {
		StringBuilder buffer = new StringBuilder();
		// ORDER is written equal to NUMBER.
		for(AlgaSheet sheet : dbEquipment.getContent().getSheets()) {
			buffer.append("      <SHEET"); 
			buffer.append(" NAME=\"").append(sheet.getName()).append("\"");
			buffer.append(" NUMBER=\"").append(sheet.getNumber()).append("\"");
			buffer.append(" SELECTED=\"").append(sheet.isSelected()).append("\"");
			buffer.append(" VISIBLE=\"").append(sheet.isVisible()).append("\"");
			buffer.append(" ORDER=\"").append(sheet.getNumber()).append("\""); // TODO Manage ORDER
			buffer.append("/>\n");
		}
		// Pads the output up to five sheets; for example, with 2 real sheets, hidden sheets 3, 4
		// and 5 named "Claque 3" to "Claque 5" are added, and 5 or more real sheets add nothing.
		int nbr = dbEquipment.getContent().getSheets().size();
		while(nbr<5) { // Manage 5 sheet anyway
			nbr++;
			buffer.append("      <SHEET"); 
			buffer.append(" NAME=\"").append("Claque ").append(nbr).append("\"");
			buffer.append(" NUMBER=\"").append(nbr).append("\"");
			buffer.append(" SELECTED=\"").append(false).append("\"");
			buffer.append(" VISIBLE=\"").append(false).append("\"");
			buffer.append(" ORDER=\"").append(nbr).append("\""); 
			buffer.append("/>\n");
		}
		return buffer.toString();
	}
	
	/** Ports, subs and links of the equipment content */
	private String printEquipmentContent(AltaEquipment dbEquipment) {
		StringBuilder buffer = new StringBuilder();
		// A flow with no graphic port on the equipment is left out.
		for(AltaFlow flow : dbEquipment.getFlows()) {
			AlgaPort port = dbEquipment.getGraphic(flow);
			if (port==null) continue;
			buffer.append("        <PORT");
			// The port name is prefixed with "#", the same prefix convertLink gives to
			// equipment-level endpoints.
			buffer.append(" NAME=\"#").append(flow.getName()).append("\"");
			// Three is subtracted from each coordinate, matching the 3 units on each side added to
			// component sizes in the header.
			buffer.append(" X=\"").append(port.getX()-3).append("\""); // TODO Could not fixe!
			buffer.append(" Y=\"").append(port.getY()-3).append("\""); // TODO Could not fixe!
			buffer.append(" TEXT_LOC=\""); 	buffer.append(convertTextLoc(port.getNamePosition()));  buffer.append("\"");
			// A port inside a group is given the number of the sheet that contains the group.
			buffer.append(" SHEET=\"").append( convertSheetID(port.getParent()) ).append("\"");
			buffer.append(" LOCKED=\"").append(port.isLocked()).append("\"");	
			buffer.append(">\n");
			appendTransform(buffer,port);
			buffer.append("        </PORT>\n");
		}
		// Each sub is written as EQUIPMENT or COMPONENT, depending on the class of the node it
		// instantiates, and is located by that node's family, model and version folders.
		for(AltaSub sub : dbEquipment.getSubs()) {
			AlgaNode node = sub.getGraphic();
			DBFolder dbVersion = sub.getNode().getDBFolder();
			DBFolder dbFamily = dbVersion.getParent().getParent();
			if (sub.getNode() instanceof AltaEquipment)
				 buffer.append("        <EQUIPMENT");
			 else 
				 buffer.append("        <COMPONENT");
			buffer.append(" NAME=\"").append(sub.getName()).append("\"");
			buffer.append(" FAMILY=\"").append(dbFamily.getParent().getName()).append("_").append(dbFamily.getName()).append("\"");
			buffer.append(" MODEL=\"").append(dbVersion.getParent().getName()).append("\"");
			buffer.append(" VERSION=\"").append(dbVersion.getName()).append("\"");
			buffer.append(" X=\"").append(node.getX()-3).append("\""); // TODO Could not fixe!
			buffer.append(" Y=\"").append(node.getY()-3).append("\""); // TODO Could not fixe!
			buffer.append(" TEXT_LOC=\"");  buffer.append(convertTextLoc(node.getNamePosition()));  buffer.append("\"");
			buffer.append(" SHEET=\"").append( convertSheetID(node.getParent()) ).append("\"");
			buffer.append(" LOCKED=\"").append(node.isLocked()).append("\"");	
			buffer.append(">\n");
			appendTransform(buffer,node);
			if (sub.getNode() instanceof AltaEquipment)
				 buffer.append("        </EQUIPMENT>\n");
			 else 
				 buffer.append("        </COMPONENT>\n");
		}
		// Only AlgaLink graphs among each sheet's graphs become LINK elements; SHEET here is the
		// sheet's own number.
		for(AlgaSheet sheet : dbEquipment.getContent().getSheets()) {
			for(AlgaGraph graph : sheet.getGraphs()) {
				if (graph instanceof AlgaLink) {
					AlgaLink gLink = (AlgaLink)graph;
					AltaLink lLink = gLink.getLogical();
					buffer.append("        <LINK"); 
					// Both ends are given as "sub.flow" or "sub.flow.field" through convertLink.
					buffer.append(" FROM=\"").append( convertLink(lLink.getFromSub(),lLink.getFromFlow(),lLink.getFromField()) ).append("\"");
					buffer.append(" TO=\"").append( convertLink(lLink.getToSub(),lLink.getToFlow(),lLink.getToField()) ).append("\"");
					buffer.append(" SHEET=\"").append(sheet.getNumber()).append("\"");
					buffer.append(" LOCKED=\"").append(gLink.isLocked()).append("\"");
					buffer.append(" ARROW=\"").append(gLink.isDrawArrow()).append("\"");
					buffer.append(" PIPE=\"").append(gLink.isPipeStyle()).append("\"");
					buffer.append(">\n");
					// Each break point becomes a BREAK element; POINT is true when its style is
					// anything but NONE.
					if (gLink.getNbrPoints()>0){
						for(Pt pt : gLink.getPoints()) {
							buffer.append("          <BREAK");
							buffer.append(" X=\"").append(pt.getX()).append("\"");
							buffer.append(" Y=\"").append(pt.getY()).append("\"");
							buffer.append(" POINT=\"").append(pt.getStyle()!=Pt.Style.NONE).append("\"");
							buffer.append("/>\n");
						}
					}
					buffer.append("        </LINK>\n");
				}
			}
		}
		return buffer.toString();
	}
	
//SYSTEM

	private String printModelColors(AltaSystem dbSystem) {
		StringBuilder buffer = new StringBuilder();
		AltaColor altaColor = dbSystem.getColors();
		// One COLOR element for each type that has a colour map, named by convertType.
		for(AltaType type : altaColor.getTypes()) {
			buffer.append("      <COLOR");
			buffer.append(" NAME=\"").append(convertType(type)).append("\"");
			buffer.append(">\n");
			AltaColor.ColorMap map = altaColor.getColorMap(type);
			for(AltaColor.ColorMap.Item item : map.getItems()) {
				buffer.append("        <COLOR_VALUE");
				buffer.append(" NAME=\"").append(item.getValue()).append("\"");
				Color color = item.getColor();
				// Colour parts are written as separate integers from 0 to 255; alpha is not
				// written.
				buffer.append(" RED=\"").append(color.getRed()).append("\"");
				buffer.append(" GREEN=\"").append(color.getGreen()).append("\"");
				buffer.append(" BLUE=\"").append(color.getBlue()).append("\"");
				buffer.append("/>\n");
			}
			buffer.append("      </COLOR>\n");
		}
		return buffer.toString();
	}
	
	private String printModelConfigs(AltaSystem dbSystem) {
		StringBuilder buffer = new StringBuilder();
		for(AltaConfig config : dbSystem.getConfigs()) {
			buffer.append("      <INIT_FILE");
			buffer.append(" NAME=\"").append(config.getName()).append("\"");
			buffer.append(">\n");
			for(Map.Entry<String,String> states :  config.getStates().entrySet()) {
				buffer.append("        <INIT_STATE");
				// Key and value are joined as "key = value" inside the NAME attribute.
				buffer.append(" NAME=\"").append(states.getKey()).append(" = ").append(states.getValue()).append("\"");
				buffer.append("/>\n");
			}
			buffer.append("      </INIT_FILE>\n");
		}
		return buffer.toString();
	}
	
//LAW
	
	private final static LawFormat OCAS_LAW_FORMAT = new LawFormat.DefaultLawFormat() {
		// Replaces hyphens in identifiers with underscores, for example "fail-rate" becomes
		// "fail_rate"; arguments are wrapped in parentheses and separated by ", ".
		public String format(String id) {
			return id.replace("-", "_");
		}
		public String getSeparatorBegin() {
			return "(";
		}
		public String getSeparator() {
			return ", ";
		}
		public String getSeparatorEnd() {
			return ")";
		}
	};
	/**
	 * A null law gives an empty attribute value rather than an error.
	 */
	private String convertLaw(Law law) {
		if (law==null) return "";
		return OCAS_LAW_FORMAT.format(law , DoubleFormat.getJavaInstance() );

	}

	
//LINK
	
	/** 
	 *  Convert link 
	 */
	private String convertLink(
			AltaSub fromSub, AltaFlow fromFlow, DBRecordField toFlowPartial) {
		// Builds an endpoint as the sub name, or as "#" plus the flow name for the equipment's own
		// flow, then ".flow" and, when a record field is given, ".field"; for example sub "P1",
		// flow "out" and field "x" give "P1.out.x".
		StringBuilder buffer = new StringBuilder();
		if (fromSub==null)
			buffer.append("#").append(fromFlow.getName());
		else
			buffer.append(fromSub.getName());
		buffer.append(".").append(fromFlow.getName());
		if (toFlowPartial!=null)
			buffer.append(".").append(toFlowPartial.getName());
		return buffer.toString();
	}

	/**
	 * Writes up to three TRANSFORM children, in this order: rotate (3), vertical mirror (1) and
	 * horizontal mirror (2); nothing is written without a transform.
	 */
	private void appendTransform(StringBuilder buffer, AlgaDraw draw) {
		AlgaTransform transform = draw.getTransform();
		if (transform!=null && transform.withTransform()) {
			if (transform.isRotate())	buffer.append("          <TRANSFORM VALUE=\"3\" />\n"); // ROTATE
			if (transform.isMirrorV())	buffer.append("          <TRANSFORM VALUE=\"1\" />\n"); // MIRROR_V
			if (transform.isMirrorH())	buffer.append("          <TRANSFORM VALUE=\"2\" />\n"); // MIRROR_H
		}
	}
	
//EXPORT	
	
	private int convertSheetID(AlgaContainer parent) {
		// Climbs through nested groups until a sheet is found; a container that is neither a sheet
		// nor a group gives -1.
		if (parent instanceof AlgaSheet)
			return ((AlgaSheet)parent).getNumber();
		if (parent instanceof AlgaGroup)
			return convertSheetID(parent.getParent()); // Recurcive case
		return -1;
	}
	
	/**
	 * TOP to RIGHT map to 0 to 3, while CENTER and NONE both map to 4; any other value falls back
	 * to 0.
	 */
	private Object convertTextLoc(NamePosition namePosition) {
		switch(namePosition) {
		case TOP:		return 0;
		case BOTTOM:	return 1;
		case LEFT:		return 2;
		case RIGHT:		return 3;
		case CENTER: 	return 4;
		case NONE: 		return 4;
		}
		return 0;
	}
	
	/**
	 * Escapes the five XML special characters and turns tab, newline and carriage return into
	 * character references; XML parsers turn raw line breaks inside attribute values into spaces,
	 * so multi-line code would otherwise lose its lines. For example, a<b && c becomes a&lt;b
	 * &amp;&amp; c.
	 */
	private void convertCode(StringBuilder xmlString, String code) {
		char curCar = ' ';
		for (int i=0; i<code.length(); i++) {
			curCar = code.charAt(i);
			switch (curCar) {
			case '"':
			   xmlString.append("&quot;");
			   break;
			case '<':
			   xmlString.append("&lt;");
			   break;
			case '>':
			   xmlString.append("&gt;");
			   break;
			case '&':
			   xmlString.append("&amp;");
			   break;
			case '\'':
			   xmlString.append("&apos;");
			   break;
			case '\t':
			   xmlString.append("&#9;");
			   break;
			case '\n':
			   xmlString.append("&#10;");
			   break;
			case '\r':
			   xmlString.append("&#13;");
			   break;
			default:
			   xmlString.append(curCar);
			}
		}
	}
	
	/**
	 * A null text gives an empty string; otherwise the text is escaped with convertCode.
	 */
	private String convertComment(String txt) {
		if (txt==null) return "";
		// The initial capacity of 1.5 times the length leaves room for the longer escape
		// sequences.
		StringBuilder buffer = new StringBuilder(txt.length()*3/2);
		convertCode(buffer,txt);
		return buffer.toString();
	}
	
	/**
	 * The three built-in types map to fixed names; any other type that is not a DBType falls back
	 * to its toString.
	 */
	private String convertType(AltaType type) {
		if (type instanceof AltaTypeBool)
			return "bool";
		if (type instanceof AltaTypeFloat)
			return "float";
		if (type instanceof AltaTypeInt)
			return "int";
		if (type instanceof DBType) {
			DBType dbType = (DBType)type;
			StringBuilder buffer = new StringBuilder();
			DBFolder dbFolder = dbType.getDBFolder();
			// Climbs from the version folder to the family folder; for example, version "v2" of
			// model "Pump" in family "Hyd" under "Lib" gives "Lib_Hyd/Pump;v2".
			dbFolder = dbFolder.getParent().getParent(); // on enleve /Code/<version>
			buffer.append(dbFolder.getParent().getName()).append("_");
			buffer.append(dbFolder.getName()).append("/");
			buffer.append(dbType.getDBFolder().getParent().getName()).append(";");
			buffer.append(dbType.getDBFolder().getName());
			return buffer.toString();
		}
		return type.toString();
	}
	
	/** To manage list of DBFolder(ID) equals to version folder */
	Map<DBFolder,DBFolder> _mapIconModelToVersion = new HashMap<DBFolder,DBFolder>();
	/** To manage list of icon already generated */
	Set<String> _setIcon = new HashSet<String>();
	
	/** Create PNG icon in zip file */
	private String appendIcon(DBIconRenderer dbIcon,int h , int w) throws IOException {
		// Records the first version seen for each icon model folder; later uses of another version
		// of the same model only log a warning, and the file name is still built from the model
		// folder.
		DBIcon icon = dbIcon.collectDBIcon();
		if (icon!=null) {
			DBFolder dbPath = icon.getDBFolder().getParent();
			DBFolder dbVersion = _mapIconModelToVersion.get(dbPath);
			if (dbVersion==null) {
				dbVersion = icon.getDBFolder();
				_mapIconModelToVersion.put(dbPath,dbVersion);
			} else if (!dbVersion.equals(icon.getDBFolder())) {
				_LOG.warning("Conflit sur les version d'icone pour : "+dbPath.getRefPath());
			}
		}
		
		StringBuilder append = new StringBuilder();
		// The colour suffixes use Color.getRGB, which includes alpha, so an opaque red gives
		// "_b-65536".
		Color color = dbIcon.collectColorDraw();
		if (color!=null) 
			append.append("_b").append(color.getRGB());
		color = dbIcon.collectColorFill();
		if (color!=null) 
			append.append("_f").append(color.getRGB());
		
		// With neither icon nor colour, the shared name "icon" is used, with no ".png" extension.
		String result = "icon"; // Default name when there is no icon and no colour
		if (icon!=null) {
			DBFolder dbPath = icon.getDBFolder().getParent();
			// Test resize
			boolean resize = false;
			// A resize suffix is added when either side of the image lies more than 6 outside the
			// target; for example, a 32 by 32 image for a 40 by 40 target gives "_40x40".
			ImageIcon imagIcon = icon.getImage();
			resize = resize || imagIcon.getIconHeight()<h-6;
			resize = resize || imagIcon.getIconHeight()>h+6;
			resize = resize || imagIcon.getIconWidth()<w-6;
			resize = resize || imagIcon.getIconWidth()>w+6;
			if (resize)
				append.append("_").append(w).append("x").append(h);
			// Complete the name
			if (append.length()>0) {
				// The name becomes "<model folder's parent name>/<model name without its last
				// extension><suffixes>.png".
				StringBuilder buffer = new StringBuilder();
				buffer.append(dbPath.getParent().getName()).append("/");
				String filename = dbPath.getName();
				int pos = filename.lastIndexOf(".");
				if (pos!=-1) 
					buffer.append(filename.substring(0,pos));
				else 
					buffer.append(filename);
				buffer.append(append.toString()).append(".png");
				result = buffer.toString();
			} else {
				// With no suffix at all, the icon model folder's ref path is used as the name
				// unchanged.
				result = dbPath.getRefPath();
			}
			
		} else if (append.length()>0) {
			// Renderers without an icon but with colours are named from "icon" plus their colour
			// suffixes.
			StringBuilder buffer = new StringBuilder();
			buffer.append("icon").append(append.toString()).append(".png");
			result = buffer.toString();
		}
		
		// Each name is written to the zip once; ZipOutputStream throws on duplicate entry names,
		// and later uses simply reuse the existing entry.
		if (!_setIcon.contains(result)) { // export the icon
			_setIcon.add(result);
			// Icon entries live under "icones/", and the XML refers to them by name without that
			// prefix.
			ZipEntry zipEntry = new ZipEntry("icones/"+result);
			_zipStream.putNextEntry(zipEntry);
			exportIcon(dbIcon, result , h, w);
			_zipStream.closeEntry();
		}
		return result;
	}
	
	/** Generate and write the PNG icon in to zip file */
	private void exportIcon(DBIconRenderer dbIcon,String format , int h , int w) {
		// The image uses the unpadded component size, with an alpha channel so that unpainted
		// areas stay transparent.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2D = null;
		try {
			g2D = image.createGraphics();
			// The renderer paints over the whole image area starting at the origin.
			dbIcon.paint(g2D, 0, 0, w, h); // X, Y always with 0
		} finally {
			if (g2D != null) {
				g2D.dispose();
			}
		}
		try {
			// ImageIO.write leaves the stream open, so the zip remains usable; any failure is
			// logged rather than thrown, leaving the entry possibly empty while the export
			// continues.
			ImageIO.write(image, "png", _zipStream);
		} catch (Throwable th) {
			_LOG.log(Level.SEVERE,"Exception during write image : "+th.getMessage() +
						"\n   \t"+format.toLowerCase()+"\t"+w+";"+h+"\tpng",th);
		}
	}
}
