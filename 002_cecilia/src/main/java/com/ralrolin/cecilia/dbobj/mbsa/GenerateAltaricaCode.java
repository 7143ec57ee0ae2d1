/*
 * Writes AltaRica source for one operator, component, equipment or system into a file, putting the
 * collected dependencies before the target in a fixed order: types, operators, components,
 * equipments, then the target itself. `makeRecup` chooses, per family, how collected objects are
 * name-checked; `Verify` records each generated name and reports a `GeneralError` when two
 * different folders produce the same name. `getValues` orders each family before writing. Failures
 * are added to the shared error list instead of being thrown. `getFile` reflects the last
 * successful generate call, and only `generateSystem` computes a CRC.
 */
package com.ralrolin.cecilia.dbobj.mbsa;

import com.ralrolin.cecilia.core.cecilia.dependencies.Generate;
import com.ralrolin.cecilia.core.cecilia.dependencies.Recup;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.IWrap;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperator;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.io.CRCWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Generate the Altarica code.<BR>
 * Order in the file, alphabetic order on the path.<BR>
 * <ul>
 * <li>verifyName,<BR>
 *  verify the name of the different operator. It's not allowed that several 
 * differents operators have similar name (name in altarica code). <BR>
 * </ul>
 */
public class GenerateAltaricaCode extends Generate<DBWrap> {
    
    public static final String PROP_MBSA_NOVERIFY_OPT_VERSION = "cecilia.mbsa.NoVerifyOptionalVersionsWhenGenerateCode";
    
    /**
     * Read once per instance from a JVM system property. When it is true, the BTP_MODEL, ATTRIBUTE
     * and PARAMETER families get `NoVerify`, so names clashing across folders in those families
     * are not reported.
     */
    private boolean _bNoVerifyOptVersions = Boolean.getBoolean(PROP_MBSA_NOVERIFY_OPT_VERSION);
	
    /**
     * This comparator sort the DBObject on the their reference path.
     */
    static Comparator<IWrap> __COMPARATOR_WITH_REFPATH =  new Comparator<IWrap>() {
        public int compare(IWrap o1, IWrap o2) {
            // Nulls sort after every non-null entry. Otherwise reference path strings are compared
            // lexicographically, so "/A/B" comes before "/A/C".
            if(o1 == o2) return 0;
            if(o1 == null) return 1;
            if(o2 == null) return -1;
            return o1.getDBFolder().getRefPath().compareTo(o2.getDBFolder().getRefPath());
        }
    };
    
    
	private static Logger _LOG = Logger.getLogger(GenerateAltaricaCode.class.getPackage().getName());
	
	/**
	 * Utility wich permit to the GenerateAltaricaCode to find the informations
	 * it need.
	 */
	public interface GenerateAltaRicaCodeUtility {
	    
	    AltaConfig getConfig();
	    
	    /**
	     * Default utilty.
	     */
	    public static class Default implements GenerateAltaRicaCodeUtility {
	        AltaConfig _config;
	        
	        public Default() { this(null);}
	        public Default(AltaConfig config) {
	            _config = config;
	        }
	        
	        public AltaConfig getConfig() { return _config;}
	    }
	}

	public String getStrConfig() { 
	    // Null when no utility is set or the utility holds no configuration; otherwise the
	    // configuration's name.
	    if(_utility == null) return null;
	    AltaConfig config = _utility.getConfig();
	    if(config == null) return null;
	    return config.getName();
	}

	/**
	 * Declares no overrides, so families using it keep `Recup`'s own behaviour with no name
	 * bookkeeping here.
	 */
	class NoVerify<T extends DBWrap> extends Recup<DBWrap>
	{
		NoVerify(DBFolder.Family family, GenerateAltaricaCode generate) {
			super(family, generate);
		}
	}
	
	class Verify<T extends DBWrap> extends Recup<DBWrap> {
		/**
		 * Filled by `putName` and read by `verifyName`. Each `Verify` has its own map, so clashes
		 * are detected only within one family.
		 */
		Map<String, T> _dic = new HashMap<String, T>();
		String _msgFormat;

		Verify(DBFolder.Family family, GenerateAltaricaCode generate, String msgFormat) {
			super(family, generate);
			_msgFormat = msgFormat;
		}

		@Override
		protected String constructName(DBFolder dbFolder, DBWrap t) {
			// The name is the parent folder's path up to the system, without its first character
			// and with slashes turned into underscores: a path "/Lib/Valve" gives "Lib_Valve".
			StringBuilder dbPath = new StringBuilder(64);
			dbFolder.getParent().getPathUntilSystem(dbPath);
			return dbPath.substring(1).replace('/', '_');
		}
		
		/**
		 * If the name is already define with the same dbFolder, there no error (a used dbfolder can give 
		 * miltiple reference one. 
		 * If the same name is used with different dbFolder, generate one error. For the families with one
		 * or several references (same dbfolder).
		 */
		@Override
		protected boolean verifyName(String name, DBFolder dbFolder, DBWrap t) {
			T altaPrev = _dic.get(name);
	        // A repeated name from the same folder passes, because one folder can be referenced
	        // several times. A different folder adds an error naming the clash and the earlier
	        // folder's reference path.
	        if (altaPrev != null && !altaPrev.getDBFolder().equals(dbFolder)) {
	            GenerateAltaricaCode.this.getErrors().add(new GeneralError(dbFolder,
	                    ResMsgOcas.msgFormat(_msgFormat,
	                            name, altaPrev.getDBFolder().getRefPath())));
	            return false;
	        }
	        return true;
		}
		
		@SuppressWarnings("unchecked")
        @Override
		protected void putName(String name, DBFolder dbFolder, DBWrap t)
		{
			// Overwrites any earlier entry under the same name.
			_dic.put(name, (T) t);
		}
	}

	@Override
	protected boolean dontTreatThisFamily(DBFolder.Family family) {
	    // IMAG folders are always excluded; every other family follows the parent's rule.
	    if(family == DBFolder.Family.IMAG) return true;
	    return super.dontTreatThisFamily(family);
	}

	
	@Override
	protected Recup<DBWrap> makeRecup(DBFolder.Family key)
	{
		switch(key) {
		case TYPE:
		    return new Verify<DBWrap>(key, this, "MSG_ERR_CODE_TYPE_OTHER_VERSION_FRM");		    	
		case OPERATOR: 
            // Operators are checked on their own AltaRica name rather than a folder path, so two
            // distinct operator folders declaring one name produce an error.
            return new Verify<AltaOperator>(key, this, "MSG_ERR_CODE_OPERATOR_SAME_NAME_FRM"){ 
                @Override protected String constructName(DBFolder dbFolder, DBWrap t) {
                    return ((AltaOperator)t).getName(); } };
		case COMPONENT:
			return new Verify<DBWrap>(key, this, "MSG_ERR_CODE_COMPONENT_OTHER_VERSION_FRM");
		case EQUIPMENT:
			return new Verify<AltaEquipment>(key, this, "MSG_ERR_CODE_EQUIPMENT_OTHER_VERSION_FRM") {
			    @Override
                protected boolean isValid(DBFolder dbFolder, DBWrap t)
                {
			        // Link errors are recorded as a side effect before the normal validity check
			        // and do not change the value returned.
			        GenerateAltaricaCode.this.verifyLinksOfEquipment(dbFolder, t);
                    return super.isValid(dbFolder, t);
                }
			};
		case PROJECT:
			return new NoVerify<AltaSystem>(key, this) {
			    @Override
                protected boolean isValid(DBFolder dbFolder, DBWrap t)
                {
			        // Done for project systems as well, but `verifyLinksOfEquipment` acts only
			        // when the wrap is an `AltaEquipment`.
			        GenerateAltaricaCode.this.verifyLinksOfEquipment(dbFolder, t);
			        return super.isValid(dbFolder, t);
                }
			};
        case BTP_MODEL:
            if(_bNoVerifyOptVersions) return new NoVerify<DBWrap>(key, this);
            return new Verify<DBWrap>(key, this, "MSG_ERR_CODE_FRB_OTHER_VERSION_FRM");
        case ATTRIBUTE:
            if(_bNoVerifyOptVersions) return new NoVerify<DBWrap>(key, this);
            return new Verify<DBWrap>(key, this, "MSG_ERR_CODE_ATTRIBUT_OTHER_VERSION_FRM");
        case PARAMETER:
            if(_bNoVerifyOptVersions) return new NoVerify<DBWrap>(key, this);
            return new Verify<DBWrap>(key, this, "MSG_ERR_CODE_PARAMETER_OTHER_VERSION_FRM");
		}
		
		return null;
	}
	
	protected void verifyLinksOfEquipment(DBFolder dbFolder, DBWrap t) {
        // Adds one `GeneralError` per link whose `verify()` returns false; wraps that are not
        // equipment add nothing.
        if(t instanceof AltaEquipment) {
            for(AltaLink link : ((AltaEquipment)t).getLinks()) {
                if(link.verify() == false)
                    getErrors().add(new GeneralError(dbFolder, ResMsgOcas.msgFormat("MSG_XML_COMPONENT_LINK_INVALID", link)));
            }
        }
	}

	CECFactory _cecFactory;
	
	public GenerateAltaricaCode(CECFactory cecFactory) {
	    super(cecFactory);
		_cecFactory = cecFactory;
	}
	
	@Override
	protected DBWrap findOrCreate(DBFolder dbDest, DBFolder.Family family) {
	    // The family argument is ignored; the wrap is found or created from the destination folder
	    // alone.
	    return _cecFactory.findOrCreateWrap(dbDest);
	}

	GenerateAltaRicaCodeUtility _utility;

	public void setUtility(GenerateAltaRicaCodeUtility utility) {
	    _utility = utility;
	}
	
	@Override
	public Collection<? extends DBWrap> getValues(DBFolder.Family key) {
	    Collection<? extends DBWrap> result = super.getValues(key);
	    if(result == null) return result; //is possible
	    // Null, empty and single-entry results are returned unchanged.
	    if(result.size() < 2) return result; //no need to sort.
	    
	    switch(key)
	    {
	    case TYPE: return orderTypes(result);
	    case OPERATOR:
	    case EQUIPMENT: 
	        return orderValues(result);
	    default:        
	        // Two entries are ordered by descending parent folder name. With parent names "A" then
	        // "B" the pair is swapped to B, A; equal names keep the input order. This differs from
	        // the ascending path order used for three or more entries.
	        if(result.size() == 2) {
	            Iterator<? extends DBWrap> iter = result.iterator();
	            DBWrap i1 = iter.next(); DBWrap i2 = iter.next();
	            if(i1.getDBFolder().getParent().getName().compareTo(i2.getDBFolder().getParent().getName()) < 0) {
	                List<DBWrap> sortResult = new ArrayList<DBWrap>(2);
	                sortResult.add(i2);sortResult.add(i1);
	                return sortResult;
	            }
	            return result;
	        }
	        
	        // Three or more entries are sorted ascending by reference path in a copy, leaving the
	        // collection from the parent untouched.
	        ArrayList<DBWrap> sortResult = new ArrayList<DBWrap>(result);
	        Collections.sort(sortResult, __COMPARATOR_WITH_REFPATH);
	        return sortResult;
	    }
	}
	
	
	/**
	 * Puts entries whose folder family flag is 1 first and the rest after, each group in reference
	 * path order, because the sort runs before the split. Paths /b (flag 1), /a, /c (flag 1) give
	 * /b, /c, /a.
	 */
	private Collection<? extends DBWrap> orderTypes(Collection<? extends DBWrap> input) {
	    /* First put the primitive, if possible*. After put the other in alphabetic order. */
	    
        /* put in alphabetic order */
	    ArrayList<? extends DBWrap> copy = new ArrayList<DBWrap>(input);
	    Collections.sort(copy, __COMPARATOR_WITH_REFPATH);

	    final ArrayList<DBWrap> output = new ArrayList<DBWrap>(input.size());
	    for(final Iterator<? extends DBWrap> iterType = copy.iterator(); iterType.hasNext(); ) {
	        final DBWrap current = iterType.next();
	        // Removing through the iterator keeps the loop valid while flagged entries move out of
	        // the copy, so the copy is left holding only the rest.
	        if(current.getDBFolder().getFamilyFlag() == 1) { output.add(current); iterType.remove();}
	    }
	    
	    output.addAll(copy); //add the composition.
	    return output;
    }
	
	/**
	 * Orders entries so that, outside cycles, an entry follows those it uses. Trace: sorted [A, B]
	 * where A uses B. At i=1, B is used by A, so it is skipped; at i=0, A is unused and is taken.
	 * B is taken next, giving [A, B], which the final reversal turns into B, A.
	 */
	private Collection<? extends DBWrap> orderValues(Collection<? extends DBWrap> input) {
	    /* put in alphabetic order */
        ArrayList<? extends DBWrap> copy = new ArrayList<DBWrap>(input);
        Collections.sort(copy, __COMPARATOR_WITH_REFPATH);
	    
	    final ArrayList<DBWrap> output = new ArrayList<DBWrap>(input.size());
	    // Repeatedly takes the last entry, in path order, that no other remaining entry uses. If
	    // every remaining entry is used by another one (a cycle), the last remaining entry in
	    // path order is taken.
	    while(!copy.isEmpty()) {
	        DBWrap select = null;
	        for(int i = copy.size() - 1; i >= 0 && select == null; i--) {
	            DBWrap current = copy.get(i);
	            boolean find = false;
	            for(int j = copy.size() - 1; j >= 0; j--) {
	                if(i == j) continue; //himself
	                // Only entries still in the copy are scanned, so a user already moved to the
	                // output no longer blocks the entries it uses.
	                Collection<DBRelation> dbRelations = copy.get(j).getUseRelations();
	                for(DBRelation dbRelation : dbRelations) {
	                    if(dbRelation.getDestination().equals(current.getDBFolder())) {find = true; break;}
	                }
	            }
	            if(!find) select = copy.get(i);
	        }
	        if(select == null) select = copy.get(copy.size() - 1);
	        output.add(select);
	        copy.remove(select);
	    }
	    // Reversing turns the "unused first" picking order into an order where each entry appears
	    // after the entries it uses.
	    Collections.reverse(output);
	    return output;
	}
	
	protected void writeType(Appendable out, DBType type) throws IOException
	{
	}
	
	@SuppressWarnings("unchecked")
	protected void writeTypes(Appendable out) throws IOException
	{
		// Assumes TYPE values are `DBType`. A null result writes nothing, and each definition is
		// followed by a newline.
		Collection<DBType> types = (Collection<DBType>) getValues(DBFolder.Family.TYPE);
		if(types != null) {
	        for(DBType type : types) {
	        	type.writeAltaRicaDefine(out);
	        	out.append("\n");
	        }
		}
	}
	
	protected void writeOperator(Appendable out, AltaOperator oper, boolean likeNode) throws IOException
	{
		// `likeNode` selects the header and bottom variant. The code body is trimmed and given one
		// trailing newline.
		out.append(oper.getHeader(likeNode, false));
		out.append(oper.getCode().trim()).append("\n");
		out.append(oper.getBottom(likeNode)).append("\n");
	}

	@SuppressWarnings("unchecked")
	protected void writeOperators(Appendable out, 
	                              AltaOperator exception) throws IOException
	{
		Collection<AltaOperator> opers = (Collection<AltaOperator>) getValues(DBFolder.Family.OPERATOR);
		
		if(opers != null) {
		    // The target operator is skipped by folder equality so it is written only once, by the
		    // caller, in node form after all others.
		    DBFolder dbException = (exception == null? null : exception.getDBFolder());
			for(AltaOperator oper : opers) {
			    if(oper.getDBFolder().equals(dbException)) continue;
				writeOperator(out, oper, false);
				out.append("\n");
			}
		}
	}

	protected void writeNode(Appendable out, AltaComponent comp) throws IOException
	{
		// The header is always requested with false, and the footer gets no newline; callers
		// append one after each node.
		out.append(comp.getHeader(false));
		out.append(comp.getCode().trim()).append("\n");
		out.append(comp.getFooter());
	}
	@SuppressWarnings("unchecked")
	protected  void writeComponents(Appendable out, AltaComponent exception) throws IOException
	{
		Collection<AltaComponent> nodes = (Collection<AltaComponent>) getValues(DBFolder.Family.COMPONENT);

		if(nodes != null) {
		    // Excludes the component being generated so it is emitted once, last, by
		    // `generateComponent`.
		    DBFolder dbException = (exception == null? null : exception.getDBFolder());
		    for(AltaComponent node : nodes) {
		        if(node.getDBFolder().equals(dbException)) continue;
				writeNode(out, node);
				out.append("\n");
			}
		}
	}
	@SuppressWarnings("unchecked")
	protected void writeEquipments(Appendable out, AltaEquipment exception) throws IOException
	{
		Collection<AltaEquipment> nodes = (Collection<AltaEquipment>) getValues(DBFolder.Family.EQUIPMENT);
		if(nodes != null) {
            // Excludes the target equipment so it is written once, after every other equipment.
            DBFolder dbException = (exception == null? null : exception.getDBFolder());
            for(AltaEquipment node : nodes) {
                if(node.getDBFolder().equals(dbException)) continue;
				writeNode(out, node);
				out.append("\n");
			}
		}
	}
	
	
	/**
	 * Set only by `generateSystem`; the other generate methods leave the previous value.
	 */
	String _crc = null;
	
	/**
	 * Only after a sucess call of one of 
	 * generate...(...)
	 */
	public String getCRC() { return _crc; }
	
	File _output = null;
	/**
	 * Only after a sucess call of one of 
	 * generate...(...)
	 */
	public File getFile() { return _output; }
	
	/**
	 * Generate the Altarica code of an operator.
	 * 
	 * @param node the operator
	 * @param outputFile The temp file.
	 */
	public void generateOperator(AltaOperator node, File outputFile)
	{
		Writer out = null;
		try {
			// Closing the outer `BufferedWriter` in the finally block flushes it and releases the
			// file; errors on close are ignored.
			out = new FileWriter(outputFile);
			out = new BufferedWriter(out);
			
			writeTypes(out);
			writeOperators(out, node);
			writeOperator(out, node, true);

			// Set only after every write succeeded. On failure it keeps the value from an earlier
			// call.
			_output = outputFile;
			
			
		} catch (Exception e) {
			// The exception is logged and turned into a `GeneralError` on the node's folder, so
			// callers must inspect `getErrors` rather than catch anything.
			_LOG.log(Level.INFO, "", e);
			getErrors().add(new GeneralError(node.getDBFolder(), e.getMessage()));
		} finally {
			if(out != null) try {
				out.close();
			} catch (IOException e) {}
		}

	}

	
	/**
	 * Generate the Altarica code of a component.
	 * 
	 * @param node the component
	 * @param outputFile The temp file.
	 */
	public void generateComponent(AltaComponent node, File outputFile)
	{
		Writer out = null;
		try {
			out = new FileWriter(outputFile);
			out = new BufferedWriter(out);
			
			writeTypes(out);
			writeOperators(out, null);
			// Every other component comes before the target, which is written last.
			writeComponents(out, node);
			writeNode(out, node);
			out.append("\n");
			
			_output = outputFile;
			
			
		} catch (Exception e) {
			_LOG.log(Level.INFO, "", e);
			getErrors().add(new GeneralError(node.getDBFolder(), e.getMessage()));
		} finally {
			if(out != null) try {
				out.close();
			} catch (IOException e) {}
		}

	}

	/**
	 * Generate the Altarica code of an equipment.
	 * 
	 * @param node the equipment
	 * @param outputFile The temp file.
	 */
	public void generateEquipment(AltaEquipment node, File outputFile)
	{
		Writer out = null;
		try {
			out = new FileWriter(outputFile);
			out = new BufferedWriter(out);
			
			writeTypes(out);
			writeOperators(out, null);
			writeComponents(out, null);
			// Every component comes before the equipments, and the target equipment comes after
			// all other equipments.
			writeEquipments(out, node);
			writeNode(out, node);
			out.append("\n");
			
			_output = outputFile;
			
			
		} catch (Exception e) {
			_LOG.log(Level.INFO, "", e);
			getErrors().add(new GeneralError(node.getDBFolder(), e.getMessage()));
		} finally {
			if(out != null) try {
				out.close();
			} catch (IOException e) {}
		}

	}

	/**
     * Generate the Altarica code of a system and compute its CRC.
     * 
     * @param node the system
     * @param outputFile The temp file.
     */
    public void generateSystem(AltaSystem node, File outputFile)
    {
        Writer out = null;
        CRCWriter crcOut = null;
        try {
            out = new FileWriter(outputFile);
            out = new BufferedWriter(out);
            // All output passes through `crcOut`, so the CRC covers every character written to the
            // file.
            crcOut = new CRCWriter(out);
            
            writeTypes(crcOut);
            writeOperators(crcOut, null);
            writeComponents(crcOut, null);
            // The system is passed as the exception, so it is not written among the equipments. It
            // is written once, afterwards, by its own `writeNode` with the configuration.
            writeEquipments(crcOut, node);
            AltaConfig config = null;
            // Without a utility the configuration stays null.
            if(_utility != null) config = _utility.getConfig();
            node.writeNode(crcOut, config);
            _output = outputFile;
        } catch (Exception e) {
            _LOG.log(Level.INFO, "", e);
            getErrors().add(new GeneralError(node.getDBFolder(), e.getMessage()));
        } finally {
            if(crcOut != null) try { 
                // When the CRC writer exists, only it is closed and the CRC is read after closing,
                // even if writing failed partway. `out` is closed directly only when the CRC
                // writer was never built.
                crcOut.close(); _crc = crcOut.getCRC();
            } catch (IOException e) {}
            else if(out != null) try {
                out.close();
            } catch (IOException e) {}
        }

    }

}
