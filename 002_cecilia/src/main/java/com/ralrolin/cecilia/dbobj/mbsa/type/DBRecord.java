/*
 * A record type built from an ordered list of named fields, each with an ID, a direction and an
 * optional cross field. It is saved to XML, or loaded from XML or from a raw reader; after
 * loading, field IDs are made unique and cross-field links are checked. Missing field IDs come
 * from a lazily computed counter that copy() resets. The same fields drive the AltaRica output,
 * where each field becomes a "name^field" flow, plus the value-list methods that expose field
 * names and the conflict comparison against another record.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.DBLogsWrap;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.AltaFileHeader;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBAltaTypeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.type.io.DBLinkHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.type.io.DBLinkReaderRaw;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareDBRecordFieldResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisons;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.function.BiPredicate;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

public class DBRecord extends DBType
{
    /**
     * Types de lien possible : unidirectionnel ou bidirectionnel
     */
    public enum LinkType {
        UNDEFINE(0),
        UNIDIRECT(1),
        BIDIRECT(2);
        int _id;
        public int getID() { return _id; }
        LinkType(int id) { _id = id; }
        /**
         * Scans from the last constant to the first and returns null for an unknown ID, so get(3)
         * yields null rather than UNDEFINE.
         */
        public static LinkType get(int ID) {
            LinkType[] links = values();
            for (int i=links.length-1; i>=0; i--) {
                if (links[i].getID() == ID)
                    return links[i];
            }
            return null;
        }
    }

    /**
     * Stays UNDEFINE until a load, a copy, setTypeLink or computeTypeLink sets it.
     */
    protected LinkType _typeLink = LinkType.UNDEFINE;
    public LinkType getTypeLink() { return _typeLink; }
    public void setTypeLink(LinkType typeLink) { _typeLink=typeLink; }

    /**
     * Order matters: getDefaultValue uses index 0, and getValueAt/getValueIndex map field names to
     * positions in this list.
     */
    ArrayList<DBRecordField> _fields = new ArrayList<>();
    /**
     * -1 means the counter is not computed yet; getNextFieldID then rebuilds it from the highest
     * field ID, and copy() resets it to -1 so it is recomputed for the new field list.
     */
    private long _nextFieldID = -1;
    

//-----------------------------------------------------------------------------
// class cycle
//

    public DBRecord(DBFolder dbFolder) {
        super(dbFolder);
    }

    
//-----------------------------------------------------------------------------
// get/set Methods
//

    @Override
    protected String getNature() { return "type.structured"; }

    @Override
    public short getFamilyFlag() {
        return 2;
    }



    /**
     * The first pass sets every repeated ID after its first occurrence to -1, so the write loop
     * below gives it a fresh ID. For example, with IDs 3,3 and no cached counter, the second field
     * becomes -1 and is then written as 4.
     */
    @Override
    protected void toXML(final Appendable outData, final String indent) throws IOException {
        Set<Long> ids = new HashSet<>();
        for(DBRecordField field : _fields) {
            long id = field.getID();
            if (ids.contains(id)) {
                Logger.getLogger(getClass().getName()).warning("Record type '"+ toString() +"' with fields having the same ID '"+ id +"'");
                field.setID(-1);
            } else
                ids.add(id);
        }
        
        outData.append("<").append("cec.type.link");
        // Writes the lower-cased enum name, e.g. "bidirect" for BIDIRECT.
        outData.append(" ").append("type").append("='").append(_typeLink.name().toLowerCase()).append("'");
        outData.append(">\n");
        for (DBRecordField field : _fields) {
            outData.append("  <").append("link.field");
            DBObjectXmlUtility.appendXML(outData.append(" ").append("name").append("='"), field.getName()).append("'");
            DBAltaTypeHandlerXml.writeType(field.getType(), outData);
            DBObjectXmlUtility.appendXML(outData.append(" ").append("direction").append("='"), field.getDirection().toString().toLowerCase()).append("'");
            // The optional attributes are written only when they carry information: cross only
            // when the cross name is non-empty, LinkDisplay only when the flag is true.
            if (!field.getCrossField().isEmpty())
                DBObjectXmlUtility.appendXML(outData.append(" ").append("cross").append("='"), field.getCrossField()).append("'");
            
            if (field.isLinkToDisplay()) 
                DBObjectXmlUtility.appendXML(outData.append(" ").append("LinkDisplay").append("='"), String.valueOf(field.isLinkToDisplay())).append("'");
            
            // Fields that are new or whose duplicate ID was cleared above get their ID here. The
            // ID is stored on the field, so every ID written is non-negative and stays on the
            // field after saving.
            if (field.getID()<0)
                field.setID(getNextFieldID());
            DBObjectXmlUtility.appendXML(outData.append(" ").append("id").append("='"), Long.toString(field.getID())).append("'");
        
            outData.append("/>\n");
        }
        outData.append("</").append("cec.type.link").append(">\n");
    }

    /**
     * On first use the counter starts from the highest existing ID, and each call then
     * pre-increments it. With IDs 0,5,2 the first call returns 6 and the next returns 7 without
     * rescanning. With no fields it returns 0. Fields added later are not rescanned until copy()
     * resets the counter.
     */
    public long getNextFieldID() {
        if (_nextFieldID == -1) {
            for (int i=_fields.size()-1; i>=0; i--) {
                DBRecordField field = _fields.get(i);
                _nextFieldID = Math.max(_nextFieldID, field.getID());
            }
        }
        return ++_nextFieldID;
    }
    
    /**
     * Adds one relation for each field whose type is a DBEnum with a non-null folder. Other field
     * types add nothing.
     */
    @Override
    public Collection<DBRelation> getUseRelations() {
        Set<DBRelation> relations = new HashSet<>();
        for (DBRecordField field : _fields) {
            AltaType type = field.getType();
            if (type instanceof DBEnum) {
                DBFolder dbSubtypeFolder = ((DBEnum)type).getDBFolder();
                if (dbSubtypeFolder != null) {
                    relations.add(new DBRelation(_dbFolder, "OA_TYPE", dbSubtypeFolder, "OA_TYPE"));
                }
            }
        }
        return relations;
    }
    
    
    //
    // import
    //

    @Override
    protected SAXExtendedHandler createXMLHandler(final CECFactory daoFactory, final DBLogs.DBLogsManager logMng) {
        // After the SAX parse finishes, the parsed link type and fields replace the current ones,
        // then IDs are normalised and cross fields validated, in that order.
        return new DBLinkHandlerXml(logMng, null, daoFactory) {
            @Override
            public void endDocument() throws SAXException {
                super.endDocument();

                DBRecord.this._typeLink = getType();
                DBRecord.this._fields.clear();
                DBRecord.this._fields.addAll(getFields());
                
                // needID marks negative or duplicate IDs, and sameID marks duplicates only. For
                // example, with IDs 1,-1,1 the third is cleared to -1, and with no cached counter
                // the second and third fields receive 2 and 3. Only duplicates are logged as an
                // error.
                boolean needID = false;
                boolean sameID = false;
                Set<Long> ids = new HashSet<>();
                for (DBRecordField field : DBRecord.this._fields) {
                    long id = field.getID();
                    if (id < 0)
                        needID = true;
                    else if (ids.contains(id)) {
                        sameID = true;
                        needID = true;
                        field.setID(-1);
                    }
                    else
                        ids.add(id);
                }
                
                if(needID) {
                    for (DBRecordField field : DBRecord.this._fields) {
                        if (field.getID() < 0)
                            field.setID(DBRecord.this.getNextFieldID());
                    }
                }
                
                if(sameID)
                    logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgOcas.getString("TYPE_LOAD_FIELD_WITH_SAME_ID"), true);

                // Runs after the fields are replaced, so it checks the cross names against the
                // loaded field names.
                DBRecord.this.updateCrossFields(logMng);
            }
        };
    }


    @Override
    public void readFromFile(final String input, final CECFactory cecFactory, final DBLogs.DBLogsManager logMng) throws IOException {
        // The link type and fields are replaced only when readRaw returns true; otherwise this
        // record keeps its previous content. Header properties, when present, are applied to the
        // folder.
        DBLinkReaderRaw readerRaw = new DBLinkReaderRaw(_dbFolder, logMng);
        
        if ( readerRaw.readRaw(input, cecFactory)) {
            _typeLink = readerRaw.getType();
            _fields.clear();
            _fields.addAll(readerRaw.getFields());

            AltaFileHeader properties = readerRaw.getProperties();
            if (properties != null)
                properties.convertToDBFolder(_dbFolder, cecFactory, logMng);
            
            updateCrossFields(logMng);
        }
    }

    
    
    //
    // internal method/function
    //
    
    protected boolean updateCrossFields(final DBLogs.DBLogsManager logMng) {
        // A field's cross reference is cleared, with a warning, when the named field does not
        // exist, is the field itself, has a non-equivalent type, or was already claimed by an
        // earlier field. Returns false if any reference was cleared. For example, if A and B both
        // name C, A keeps C and B's cross is cleared.
        boolean result = true;
        Set<String> treatCrossFields = new HashSet<>();
        for (DBRecordField field : _fields) {
            String crossName = field.getCrossField();
            if (!crossName.isEmpty()) {
                DBRecordField cross = null;
                // The first field with the matching name is used; the search is linear, giving
                // quadratic cost over the whole list.
                for (DBRecordField current : _fields) {
                    if (current.getName().equals(crossName)) {
                        cross = current;
                        break;
                    }
                }
                if (cross == null) {
                    logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("TYPE_EDIT_FIELD_UNKNOW", crossName));
                    field.setCrossField("");
                    result = false;
                }
                else if (cross == field) {
                    logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("TYPE_EDIT_FIELDS_CROSS_ERROR", crossName, crossName));
                    field.setCrossField("");
                    result = false;
                }
                else if (!cross.getType().equivalents(field.getType())) {
                    logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("TYPE_EDIT_FIELDS_CROSS_ERROR", crossName, field.getName()));
                    field.setCrossField("");
                    result = false;
                }
                else if (treatCrossFields.contains(crossName)) {
                    logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("TYPE_EDIT_FIELD_ALREADY_CROSS", crossName));
                    field.setCrossField("");
                    result = false;
                }
                else {
                    treatCrossFields.add(crossName);
                }
            }
        }
        return result;
    }
    
    
    /**
     * Each DBEnum field type is swapped for the enum currently wrapped for its folder; if none is
     * found, the field falls back to the boolean type and the result is false. Cross fields are
     * checked after that, because a replaced type can break cross type equivalence.
     */
    public boolean update(final CECFactory cecFactory, final DBLogs.DBLogsManager logMng) {
        boolean result=true;
        for (DBRecordField field : _fields) {
            AltaType type = field.getType();
            if(type instanceof DBEnum) {
                DBEnum dbEnum = (DBEnum)type;
                DBWrap dbWrap = DBWrap.createOrFind(cecFactory, dbEnum.getDBFolder(), logMng, DBEnum.class);
                if (dbWrap == null) {
                    field.setType(AltaTypeBool.getInstance());
                    result=false;
                }
                else
                    field.setType((AltaType)dbWrap);
            }
        }
        if (!updateCrossFields(logMng))
            result=false;
        
        // The relations are computed after the type swaps, so they reflect the resolved enum
        // types.
        prepareDependTimeUpdt(cecFactory, getUseRelations());

        return result;
    }

    @Override
    public void writeAltaRicaFlow(Appendable out, String name, AltaFlow.Orientation orientation, boolean expandLink) throws IOException {
        // The base flow is always written; the per-field expansion below happens only when
        // expandLink is true.
        super.writeAltaRicaFlow(out, name, orientation, expandLink);
        if (!expandLink)
            return;
            
        for (DBRecordField field : _fields) {
            // For example, link "l" with INVERSE field "f" and orientation IN yields flow "l^f"
            // with orientation OUT. LOCAL orientation is only logged and left as is.
            String newName = name +"^"+ field.getName();
            AltaFlow.Orientation newOrientation = orientation;
            if (field.getDirection().equals(DBRecordField.Direction.INVERSE) ) {
                switch(newOrientation) {
                case IN: 
                    newOrientation = AltaFlow.Orientation.OUT;
                    break;
                case OUT:
                    newOrientation = AltaFlow.Orientation.IN;
                    break;
                case LOCAL:
                    _LOG.info("Il y a un flux local avec un type structure avec inversion !!!");
                    break;
                default:
                    break;
                }
            }
            // Passing false for expandLink stops recursive expansion of nested field types.
            field.getType().writeAltaRicaFlow(out, newName, newOrientation, false);
        }
    }

    @Override
    public void writeAltaRicaDefine(java.lang.Appendable out) throws IOException {
        super.writeAltaRicaDefine(out);
        
        boolean hasInverseField = false;
        // Emits a link block: a flow section with each field's flow written with a null
        // orientation, an inverse section only when some field is INVERSE, then the assert
        // equations, closed by "knil ;".
        out.append(" link\n");
        out.append(" flow\n");
        for (DBRecordField field : _fields) {
            if (field.getDirection().equals(DBRecordField.Direction.INVERSE))
                hasInverseField = true;
            out.append("  ");
            field.getType().writeAltaRicaFlow(out, field.getName(), null, false);
        }
        if (hasInverseField) {
            out.append(" inverse\n");
            for (DBRecordField field : _fields) {
                if (field.getDirection().equals(DBRecordField.Direction.INVERSE)) {
                    // OUT
                    out.append("  out^").append(field.getName()).append(";\n");
                    // IN
                    String inName = field.getName();
                    // The in side uses the cross field's name when one is set, pairing this
                    // field's out with its partner's in.
                    if (!field.getCrossField().isEmpty())
                        inName = field.getCrossField();
                    out.append("  in^").append(inName).append(";\n");
                }
            }
        }
        out.append(" assert\n");
        for (DBRecordField field : _fields) {
            String inName = field.getName();
            if (!field.getCrossField().isEmpty())
                inName = field.getCrossField();
            
            // A NORMAL field "a" crossed with "b" gives "in^b := out^a ;". An INVERSE field "a"
            // with no cross gives "out^a := in^a ;".
            if (field.getDirection().equals(DBRecordField.Direction.NORMAL)) {
                // IN(OUT)
                out.append("  in^").append(inName).append(" := out^").append(field.getName()).append(" ;\n");
            }
            else  {
                // OUT(IN)
                out.append("  out^").append(field.getName()).append(" := in^").append(inName).append(" ;\n");
            }
        }
        out.append("knil ;\n");
    }

    /**
     * Calcul du type de lien (unidirectionnel ou bidirectionnel). En cas de mixte retourne faux. 
     */
    public boolean computeTypeLink()
    {
        // A field without a cross, or crossed with a field of the same direction, counts as
        // unidirectional; a cross with the opposite direction counts as bidirectional. Mixing the
        // two sets UNDEFINE and returns false. An empty list leaves UNDEFINE and returns true.
        // This relies on every cross name naming an existing field, as updateCrossFields leaves
        // them.
        LinkType typeLink = LinkType.UNDEFINE;
        for (DBRecordField field : _fields) {
            if(field.getCrossField().equals("")) {
                if(typeLink == LinkType.BIDIRECT) {
                    _typeLink = LinkType.UNDEFINE;
                    return false;
                }
                typeLink = LinkType.UNIDIRECT;
            }
            else {
                DBRecordField crossField = fieldExist(field.getCrossField());
                if (crossField.getDirection().equals(field.getDirection())) {
                    if (typeLink == LinkType.BIDIRECT) {
                        _typeLink = LinkType.UNDEFINE;
                        return false;
                    }
                    typeLink = LinkType.UNIDIRECT;
                }
                else {
                    if (typeLink == LinkType.UNIDIRECT) {
                        _typeLink=LinkType.UNDEFINE;
                        return false;
                    }
                    typeLink = LinkType.BIDIRECT;
                }
            }
        }
        _typeLink = typeLink;
        return true;
    }
    
    /**
     * Retourne vrai s'il manque un champ croisé.
     */
    public boolean hasMissingCross() {
        // True when some field names a cross partner but no field names it back. For example, A
        // crossing B while B has no cross returns true.
        for (DBRecordField field : _fields) {
            if(!field.getCrossField().isEmpty() && !isFieldCrossed(field.getName()))
                return true;
        }
        return false;        
    }
    
    /**
     * Retourne vrai si le type a au moins un champ inversé.
     */ 
    public boolean hasInverseField() {
        for(DBRecordField field : _fields) {
            if (field.getDirection().equals(DBRecordField.Direction.INVERSE))
                return true;
        }
        return false;
    }

    /**
     * Retourne vrai si deux champs croises sont directionnes en sens opposes.
     */
    public boolean hasInverseCrossedField() {
        // Like computeTypeLink, this relies on every cross name resolving to an existing field.
        for (DBRecordField field : _fields) {
            if (!field.getCrossField().equals("")) {
                DBRecordField cross = getValue(field.getCrossField());
                if (!field.getDirection().equals(cross.getDirection()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Retourne un vecteur de noms des champs inversés de l'interface.
     * @return Vector
     */
    public Vector getAltaricaOcasInverseField()
    {
        // For each INVERSE field it adds "out^" plus the field name and "in^" plus the cross name,
        // or the field's own name when there is no cross. contains() keeps each entry once, in
        // first-seen order.
        Vector data = new Vector();

        for (DBRecordField field : _fields) {
            // fils inverse
            if (field.getDirection().equals(DBRecordField.Direction.INVERSE)) {
                if (!data.contains("out^" + field.getName()))
                    data.addElement("out^" + field.getName());
                if (field.getCrossField().equals("")) {
                	if (!data.contains("in^" + field.getName()))
                        data.addElement("in^" + field.getName());
                }
                else {
                	if (!data.contains("in^" + field.getCrossField()))
                        data.addElement("in^" + field.getCrossField());               	
                }
            }
        }
        
        return data;
    }

    /**
     * Teste si un champ est croisé.
     *@param name nom du champ
     *@return vrai si ce champ a un autre croise
     */
    public boolean isFieldCrossed(String name) {
        // Checks whether any field names the given field as its cross, not whether the given field
        // has a cross of its own.
        for (DBRecordField field : _fields) {
            if (field.getCrossField().equals(name))
                return true;
        }
        return false;
    }

    /**
     * Supprime le croisement d'un champ donné.
     *@param searchName nom du champ
     */
    public void removeCross(String searchName) {
        // Only the first field that points at searchName is cleared, because the loop breaks after
        // it.
        for (DBRecordField field : _fields) {
            if (field.getCrossField().equals(searchName)) {
                field.setCrossField("");
                break;
            }
        }
    }

    /**
     * Renome le champ croisé d'un autre.
     *@param oldName ancien nom
     *@param newName nouveau nom
     */
    public void renameCross(String oldName, String newName) {
        for (DBRecordField field : _fields) {
            // Only the first field pointing at oldName is renamed; the renamed field itself is not
            // touched.
            if (field.getCrossField().equals(oldName)) {
                field.setCrossField(newName);
                break;
            }
        }
    }

    
    /**
     * Renvoie une liste des champs possibles.
     *@param searchType le type de la variable
     *@return un vecteur de string
     */
    public Vector getFieldsOfType(AltaType searchType) {
        // Returns names in list order for every field whose type is equivalent to searchType,
        // which includes distinct records sharing a folder.
        Vector tab = new Vector();
        for (DBRecordField field : _fields) {
            if (field.getType().equivalents(searchType))
                tab.addElement(field.getName());
        }
        return tab;
    }

    @Deprecated
    public DBRecordField getValue(String fieldName) {
        for (DBRecordField field : _fields) {
            if(field.getName().equals(fieldName))
                return field;
        }
        return null;
    }

    public DBRecordField fieldExist(String value) {
        for (DBRecordField field : _fields) {
            if(field.getName().equals(value))
                return field;
        }
        return null;
    }

    /**
     * Renvoie le champ trouvé avec son ID, sinon null.
     * @param id Id du champ
     * @return le champ ou null
     */
    public DBRecordField getFieldWithID(long id) {
        // Negative IDs mean an ID has not been assigned yet, so they never match a field.
        if (id < 0)
            return null;
        for (DBRecordField field : _fields) {
            if (field.getID() == id)
                return field;
        }
        return null;
    }

    public DBRecordField getFieldAt(int idx) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return _fields.get(idx);
    }

    /**
     * Returns the live list, so edits through it skip the ID counter and cross-field checks.
     */
    public List<DBRecordField> getFields() { return _fields; } 

    public void update(DBRecord type)
    {
        // Replaces this record's link type and fields with deep copies of those from the given
        // record.
        copy(type);
    }

   
    /**
     * Supprime une référence à un type dans les fils.
     *@param type le type à supprimer.
     */
    public void removeType(AltaType type) {
        for (DBRecordField field : _fields) {
            // Matches by identity; matching fields fall back to the boolean type, as update() does
            // for an enum it cannot resolve.
            if (field.getType() == type)
                field.setType(AltaTypeBool.getInstance());
        }
    }
   
    
//-----------------------------------------------------------------------------
// Manager method
//

    @Override
    public DBRecord getCopy() {
        DBRecord res = new DBRecord(_dbFolder);
        res.copy(this);
        return res;
    }
    
    @Override
    protected void copy(final DBLogsWrap src) {
        // A source that is not a DBRecord gets only the base copy. For a record, fields are copied
        // one by one with their IDs kept, and the counter is reset so new IDs continue after the
        // copied maximum.
        super.copy(src);
        
        if (src instanceof DBRecord typeSrc) {
            setTypeLink(typeSrc.getTypeLink());
            _fields.clear();
            _nextFieldID = -1;
            for (DBRecordField field : typeSrc._fields)
                _fields.add(field.getCopy());
        }
    }


    
//-----------------------------------------------------------------------------
// Value Methods
//

    @Override
    public String getValue() { return getRefPath(); }
    @Override
    public String getDefaultValue() {
        // Returns the first field's name, or null when the record has no fields.
        if (_fields.size()>0)
            return _fields.get(0).getName();
        else
            return null;
    }
    @Override
    public int getValueCount() { return _fields.size(); }
    @Override
    public String getValueAt(int index) {
        return _fields.get(index).getName();
    }
    @Override
    public int getValueIndex(Object value) {
        // Scans backwards, so the last field with that name wins. An unknown value returns 0, the
        // same as the first field: with fields a,b, "z" gives 0.
        for (int i=_fields.size()-1; i>=0; i--) {
            if (_fields.get(i).getName().equals(value))
                return i;
        }
        return 0;
    }


    @Override
    public boolean valueExist(String value) {
        for (DBRecordField field : _fields) {
            if (field.getName().equals(value))
                return true;
        }
        return false;
    }

    /**
     * Direct list edits skip the ID counter and cross-field checks; new fields keep their ID until
     * toXML assigns one.
     */
    public void setFieldAt(DBRecordField value,int idx) {
        _fields.set(idx, value);
    }

    public void addField(DBRecordField value,int idx) {
        _fields.add(idx, value);
    }

    public DBRecordField removeField(int idx) {
        return _fields.remove(idx);
    }


//-----------------------------------------------------------------------------
//
//
    @Override
    public boolean equivalents(AltaType type) {
        // Two records count as equivalent when they share a folder, even as distinct instances.
        if(type==null)
            return false;
        if(type==this)
            return true;
        if(!(type instanceof DBRecord))
            return false;
        return getDBFolder().equals(((DBRecord)type).getDBFolder());
    }

    @Override
    public DBComparaisons getCompareConflict(final DAOFactory factoryWrap, final DBWrap wrap, boolean forImport) { 
        // Walks both field lists by index in step. Each field name not yet seen from either record
        // adds one conflict, so shared names are reported once. For example, ref [a,b] and other
        // [b,c] give conflicts for a, b and c. The wrap is cast to DBRecord without a check.
        DBComparaisons  comparaisons = super.getCompareConflict(factoryWrap, wrap, forImport);
        
        final DBRecord ref = this;
        final DBRecord toBeCompared = (DBRecord)wrap;
        final Set<String> set = new HashSet<>();
        
        BiPredicate<DBRecord,Integer> pred = (dbenum, idx) -> {
           if (idx < dbenum.getValueCount()) { 
               DBRecordField val = dbenum.getFieldAt(idx);
               if (!set.contains(val.getName())) 
                   comparaisons.addConflict(new CompareDBRecordFieldResult(ref, toBeCompared, val.getName()));
                return set.add(val.getName()); 
           }
           return false;
        };

        for (int i=0; i<ref.getValueCount() || i<toBeCompared.getValueCount(); i++) {
            pred.test(ref,i);
            pred.test(toBeCompared,i);
        }

        return comparaisons;
    }

    @Override
    public String getAbstract() {
        // Always throws, so callers cannot get an abstract text for a whole record.
        throw new IllegalAccessError();
    }
}
