/*
 * Models a diagram component for AltaRica generation: on top of the flows, code and operators
 * inherited from AltaNode it holds states, events, an optional edit icon, simulation icons, a size
 * and drawing options. getHeader writes the node declaration and init sections and getFooter
 * writes the extern section and the closing edon. toXML_Header, toXML and toXML_Footer write the
 * XML element in that order, and the XML handler or the raw reader loads it back, filling these
 * fields before handing over to the parent class. update re-resolves states, events and icons
 * against the database, and the comparison methods add information, icon, event and state
 * differences to those of the parent.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.ObjectWithName;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.GenerateAltaricaCode;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.NamePosition;
import com.ralrolin.cecilia.dbobj.mbsa.component.io.DBComponentHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.component.io.DBComponentReaderRaw;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaNode;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBNodeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBNodeReaderRaw;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareObjWithNameResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResultString;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareUtils;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisons;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AltaComponent extends AltaNode {

   
    /**
     * Logger named after the package and returned by getJavaLog, so code that asks for this
     * class's logger logs here.
     */
    private static Logger _LOG = Logger.getLogger(AltaComponent.class.getPackage().getName());
    
    protected Logger getJavaLog() { return _LOG; }
    
    // propriétés MBSA
    public static final String PROP_ALTARICA_ICON_PUBLIC = "cecilia.mbsa.IconIsPublicFlow";
    /**
     * Read once when the class loads. Boolean.getBoolean is true only when the system property
     * equals "true", ignoring case. It decides whether the icon flow in writeAltaRicaFlows is
     * declared out or local. The field is public, static and not final, so it can still be changed
     * at run time.
     */
    public static boolean __IconIsPublicFlow =  Boolean.getBoolean(PROP_ALTARICA_ICON_PUBLIC);
    
    /**
     * Default size given to each new component through the field initializers of _width and
     * _height.
     */
    public static final int SIZE_WIDTH  = 80;
    public static final int SIZE_HEIGHT = 80;

    /**
     * States and events are the named children searched by getFieldWithName and written to both
     * AltaRica and XML. The number of simulation icons sets the range of the icone flow, and the
     * edit icon may be null.
     */
    List<AltaState> _lstState;
    protected List<AltaEvent> _lstEvent;
    ArrayList<DBIcon> _lstIconSimul; 
    DBIcon            _dbIconEdit;      
    int _width = SIZE_WIDTH;
    int _height = SIZE_HEIGHT;
    // draw
    NamePosition  _textPosition;     
	boolean _drawBorder;        
    /**
     * Chooses the reshape mode: proportional scaling when true, edge following when false.
     */
    boolean _autoMovePort = true;   


    /**
     * Defaults are a drawn border, the name on top, empty lists and no edit icon. Width and height
     * come from their initializers.
     */
    public AltaComponent(DBFolder dbFolder) {
        super(dbFolder);

        _drawBorder = true;
        _textPosition = NamePosition.TOP;
        
        _lstState = new ArrayList<>();
        _lstEvent = new ArrayList<>();
        _lstIconSimul = new ArrayList<>();
        _dbIconEdit = null;
    }


    /** copie... */
    public AltaComponent getCopy() {
        // The copy stays in the same folder and is filled by copy() with a default CopyUtility.
        AltaComponent dest = new AltaComponent(_dbFolder);
        dest.copy(this, new CopyUtility.Default());
        return dest;
    }
    
    /**
     * Scalar fields are copied before super.copy. States and events are then copied one by one,
     * and each original/copy pair is registered with util.setRef. The edit icon and the simulation
     * icons are not copied: the new component gets a new list that holds the same DBIcon
     * instances.
     */
    protected void copy(AltaComponent src, CopyUtility util) {
        _width  = src._width;
        _height = src._height;
        _drawBorder = src._drawBorder;
        _autoMovePort = src._autoMovePort;
        _textPosition = src._textPosition;
        
        super.copy(src, util);
        
        List<AltaState> lstSrc = src.getStates();
        List<AltaState> lstCopy = new ArrayList<>(lstSrc.size());
        for (int i = 0; i < lstSrc.size(); i++) {
            AltaState cpy = lstSrc.get(i).getCopy();
            util.setRef(lstSrc.get(i), cpy);
            lstCopy.add(cpy);
        }
        setStates(lstCopy);
        List<AltaEvent> lstSrc2 = src.getEvents();
        List<AltaEvent> lstCopy2 = new ArrayList<>(lstSrc2.size());
        for (int i = 0; i < lstSrc2.size(); i++) {
            AltaEvent cpy = lstSrc2.get(i).getCopy();
            util.setRef(lstSrc2.get(i), cpy);
            lstCopy2.add(cpy);
        }
        setEvents(lstCopy2);
        _dbIconEdit = src._dbIconEdit;
        setSimuls(new ArrayList<>(src.getSimuls()));
    }

    
    @Override
    public String toString() {
        // Gives the AltaRica name, which is derived from the parent folder's path and not from the
        // object's own name.
        return getAltaRicaName();
    }

    // ======================================================================
    // Getters/Setters
    // ======================================================================
    
    public List<AltaState> getStates()        { return _lstState; }
    /**
     * Both list setters keep the list passed in as is, so later changes made by the caller show in
     * the component. setSimuls, by contrast, copies its list.
     */
    public void setStates(List<AltaState> l)  { _lstState = l; }

    public List<AltaEvent> getEvents()        { return _lstEvent; }
    public void setEvents(List<AltaEvent> l)  { _lstEvent = l; }           
    
    public List<DBIcon> getSimuls()              { return _lstIconSimul; }
    public void setSimuls(List<DBIcon> list) { _lstIconSimul = new ArrayList<>(list); }
    

	
    public int getWidth() { return _width; }
    public void setWidth(int width) { _width = width; }
    public int getHeight() { return _height; }
    public void setHeight(int height) { _height = height; }
    public NamePosition getTextPosition()           { return _textPosition; }
    public void setTextPosition(NamePosition pos)   { _textPosition = pos; }
    public boolean isBorderDrawing()                { return _drawBorder; }
    public boolean isAutoMovePort()                 { return _autoMovePort; }
    public void setBorderDrawing(boolean val)       { _drawBorder = val; }
    public void setAutoMovePort(boolean val)        { _autoMovePort = val; }

    public DBIcon getIconEdit() { return _dbIconEdit; }
    public void setIconEdit(DBIcon iconEdit) { _dbIconEdit = iconEdit; }    
    

    /**
     * Fields from the parent class come first, then states, then events. Each list is scanned from
     * last to first, so with a duplicate name the last entry wins, and a state hides an event of
     * the same name. Names are compared case-sensitively, and null comes back when nothing
     * matches.
     */
    @Override
    public ObjectWithName getFieldWithName(String fieldName) {
        // trouve dans les champs communs 
        ObjectWithName obj = super.getFieldWithName(fieldName);
        if( obj != null )
            return obj;
        // recherche dans ses states
        for(int i=_lstState.size()-1; i>=0; i--) {
            obj = _lstState.get(i);
            if( obj.getName().equals(fieldName) )
                return obj; 
        }        
        // recherche dans ses events
        for(int i=_lstEvent.size()-1; i>=0; i--) {
            obj = _lstEvent.get(i);
            if( obj.getName().equals(fieldName) )
                return obj; 
        }        
        return null;
    }

 
    @Override
    public DBFolder.Family getFamily() {  return DBFolder.Family.COMPONENT; }
    
    @Override protected String getNature() { return "component"; }
    
    @Override protected String getRelation() { return "OA_COMP"; }
 
    /**
     * Adds to the parent's relations an OA_TYPE link for each state whose type is a DBType with a
     * folder (other state types add nothing), the links each event adds itself, and an OA_IMAG
     * link for the edit icon and for each non-null simulation icon that has a folder.
     */
    protected Set<DBRelation> createRelations(String nameSrc) {
    	Set<DBRelation> set = super.createRelations(nameSrc);
    	AltaType type;
    	DBFolder dbFolder;
    	// liaison vers le type des states
    	for(int i=0; i<_lstState.size(); i++) {
            type = _lstState.get(i).getType();
            if(  type instanceof DBType
              && (dbFolder = ((DBType) type).getDBFolder()) != null) 
            {
                set.add( new DBRelation(_dbFolder, nameSrc, dbFolder, "OA_TYPE") );
            }
        }
    	// liaisons des events
        for(int i=0; i<_lstEvent.size(); i++)
            _lstEvent.get(i).addRelation(_dbFolder, nameSrc, set);
        // liaison avec l'icône
        if( _dbIconEdit != null )
            set.add( new DBRelation(_dbFolder, nameSrc, _dbIconEdit.getDBFolder(), "OA_IMAG") );
        // liaison avec les icons de simulation
        DBIcon dbIcon;
        for(int i=0; i<_lstIconSimul.size(); i++) {
        	dbIcon = _lstIconSimul.get(i);
        	if( dbIcon != null && dbIcon.getDBFolder() != null )
                set.add( new DBRelation(_dbFolder, nameSrc, dbIcon.getDBFolder(), "OA_IMAG") );
        }
        
        return set;
    }

    
	/** modif. de taille */
    public void reshape(int x2, int y2) {
    	// Nothing moves when the size is unchanged.
    	if( _width == x2 && _height == y2 )
    		return; // pas de changement !
    	// le déplacement des ports dépend du mode choisi
    	if( _autoMovePort ) {
	    	// Proportional mode scales each non-LOCAL flow by new size over old size, rounds up,
	    	// and clamps to the new size. Example: width 80 to 120 moves x=53 to ceil(79.5)=80;
	    	// width 80 to 40 moves x=90 to 45, which is clamped to 40. LOCAL flows keep their
	    	// position.
	    	double ratioX = (double) x2/_width;
	    	double ratioY = (double) y2/_height;
	    	double x,y;
	        for(int i=_lstFlow.size()-1; i>=0; i--) {
	        	AltaFlow flow = _lstFlow.get(i);
	        	if( flow.getOrientation() != AltaFlow.Orientation.LOCAL ) {
		            x = ratioX * flow.getX();
		            if( x > x2 )
		                x = x2; // bornage à droite
		            else // x <= x2
		                x = Math.ceil(x);
		            flow.setX((int)x);
		            y = ratioY * flow.getY();
		            if( y > y2 )
		                y = y2; // bornage à droite
		            else // y <= y2
		                y = Math.ceil(y);
		            flow.setY((int)y);
	        	}
	        }
    	}
    	else {
	        // Fixed mode keeps positions, except that a flow sitting on the right or bottom edge
	        // follows that edge when the size grows, and a flow lying beyond the new size is
	        // pulled back onto it. Example: width 80 to 100 moves x=80 to 100 and leaves x=50;
	        // width 80 to 40 moves x=50 to 40.
	        for(int i=_lstFlow.size()-1; i>=0; i--) {
	        	AltaFlow flow = _lstFlow.get(i);
	        	if( flow.getOrientation() != AltaFlow.Orientation.LOCAL ) {
		            double x = flow.getX();
		            double y = flow.getY();
		            if( (x==_width && x2>_width) || x2<x )
		                flow.setX(x2);
		            if( (y==_height && y2>_height) || y2<y )
		                flow.setY(y2);
	        	}
	        }
    	}
        // The size is stored last because both branches read the old _width and _height for their
        // ratios and edge tests. The ratio mode divides by them, so they must not be zero.
        _width = x2;
        _height = y2;
    }


    // ======================================================================
    // Code AltaRica
    // ======================================================================
    
    @Override
    public String getAltaRicaName() {
        // Uses the path of the parent folder, not of this folder. substring(1) drops the leading
        // separator and '/' becomes '_', so a path such as /lib/pump gives lib_pump.
        StringBuilder dbPath = new StringBuilder(64);
        _dbFolder.getParent().getPathUntilSystem(dbPath);
        return dbPath.substring(1).replace('/', '_');
    }

    /** écrit la déclaration des flux */
    protected void writeAltaRicaFlows(Appendable out, boolean bForInterpretor) throws IOException {
        // The flow section is written only when there are flows or simulation icons. All icons
        // share one integer flow ranging from 1 to their count; with 3 icons and the property
        // unset this writes "  icone : [1,3] : local ;". Each flow is then written by its own
        // type.
        int nbIcon = _lstIconSimul.size();
        if( !_lstFlow.isEmpty() || nbIcon>0 ) {
            out.append(" flow\n");
            // icônes de simulation
            if( nbIcon > 0 ) {
                out.append("  icone : [1,").append(Integer.toString(nbIcon)).append("] : ");
                out.append( __IconIsPublicFlow ? "out" : "local" ).append(" ;\n");
            }
            // les flux
            for( AltaFlow flow : _lstFlow ) 
            {
                flow.getType().writeAltaRicaFlow(out, flow.getName(), flow.getOrientation(), bForInterpretor);
            }
        }
    }
        
    /**
     * Writes "node <name>", then the flow, state and event sections, and skips each section whose
     * list is empty.
     */
    protected void writeAltaRicaDeclaration(Appendable out, boolean bForInterpretor) throws IOException {
        // node XXXX
        // flow YYYY : ZZZZ
        out.append("node ").append(getAltaRicaName()).append("\n");
        // [flows]
        writeAltaRicaFlows(out, bForInterpretor);
        // [states]
        if( !_lstState.isEmpty() ) {
            // States are written with the flow writer but with a null orientation and
            // bForInterpretor forced to false, whatever the caller passed in.
            out.append(" state\n");
            for( AltaState state : _lstState ) {
                // par défaut les states ne sont pas des flows ... 
                state.getType().writeAltaRicaFlow(out, state.getName(), null, false);
            }
        }
        // [events]
        if( !_lstEvent.isEmpty() ) {
            out.append(" event\n");
            for( AltaEvent event : _lstEvent ) {
                out.append("  ").append(event.getName()).append(";\n");
            }
        }
    }

    /** section init */ 
    protected void writeAltaRicaDefinition(Appendable out) throws IOException {
        // init
        // [definitions]
        if( !_lstState.isEmpty() ) {
            // One line "  name := default;" per state. With no states the whole init section is
            // left out.
            out.append(" init\n");
            for(AltaState state : _lstState) {
                out.append("  ").append(state.getName()).append(" := ").append(state.getDefaultValue()).append(";\n");
            }
        }
    }

    /** section extern des événements */
    protected void writeAltaRicaExtern(Appendable out) throws IOException {
        // Events are first written into a buffer so that the " extern" keyword appears only when
        // at least one event actually wrote text.
        if( !_lstEvent.isEmpty() ) {
            StringBuilder outEvents = new StringBuilder();
            for( AltaEvent event : _lstEvent ) {
                event.writeAltaRicaExtern(outEvents);
            }
            if( outEvents.length() > 0 ) {
                out.append(" extern\n").append(outEvents.toString());
            }
        }
    }
    
    
    /**
     * The header holds the declaration then init. An IOException is logged at FINEST and rethrown.
     * getHeader opens a node with "node", and getFooter closes it with "edon".
     */
    public String getHeader(boolean bForInterpretor) throws IOException {
        StringBuilder header = new StringBuilder(512);
        try {
            writeAltaRicaDeclaration(header, bForInterpretor);
            writeAltaRicaDefinition(header);
        }
        catch (IOException ex) {
            _LOG.log(Level.FINEST, "Il y a eu un soucis lors de l'ecriture du header AltaRica", ex);        
            throw ex;
        } 
        return header.toString();
    }

    /**
     * The footer is the optional extern section followed by the closing edon, which is always
     * written.
     */
    public String getFooter() throws IOException {
        StringBuilder footer = new StringBuilder(512);
        try {
            writeAltaRicaExtern(footer);
        }
        catch (IOException ex) {
            _LOG.log(Level.FINEST, "Il y a eu un soucis lors de l'ecriture du footer AltaRica", ex);
            throw ex;
        } 
        footer.append("edon\n");
        return footer.toString();
    }
    
    

    //----------------------------
    // Générateur 
	//------------

    @Override
	protected void doGenerateCode(File output, GenerateAltaricaCode generator) {
    	// Generation is handed to the generator with this component and the output file.
    	generator.generateComponent(this, output);
	}


	
    
    // ======================================================================
    // Persistance
    // =======================================================================	
    
	// écriture
    
	protected void toXML_Header(Appendable out, String elementName, String indent) throws IOException    	{ 		
		// Opens the element with its size, name position, auto-move and border attributes. The
		// element is left open: toXML then writes states and events, and toXML_Footer closes it.
		out.append(indent).append("<").append(elementName);
		out.append(" ").append("width").append("='").append(Integer.toString(_width)).append("'");
		out.append(" ").append("height").append("='").append(Integer.toString(_height)).append("'");
		out.append(" ").append("text.position").append("='").append(_textPosition.toXML()).append("'");
		out.append(" ").append("auto-move").append("='").append(Boolean.toString(_autoMovePort)).append("'");
		out.append(" ").append("border").append("='").append(Boolean.toString(_drawBorder)).append("'");
		out.append(">\n");
		// icon edit
        if( _dbIconEdit != null ) {
            out.append(indent).append("  <").append("alta.icon");
            DBObjectXmlUtility.writeDBFolder(out, _dbIconEdit.getDBFolder(), null);
            out.append("/>\n");
        }
        // icons de simulation
        if( !_lstIconSimul.isEmpty() ) {
            for( int i=0; i<_lstIconSimul.size(); i++ ) {
                out.append(indent).append("  <").append("alta.simul");                
                DBObjectXmlUtility.writeDBFolder(out, _lstIconSimul.get(i).getDBFolder(), null);
                out.append("/>\n");
            }
        }
		if( !_lstFlow.isEmpty() ) {
	        String newIndent = indent+"  ";
	        AltaFlow flow;
	        for(int i=0; i<_lstFlow.size(); ++i) {
	        	flow = _lstFlow.get(i);
	        	// Flows without an ID (negative) get the next free ID here, so writing XML changes
	        	// the flows themselves.
	        	if( flow.getID() < 0 )
	        		flow.setID(getNextFlowID());
	        	flow.toXML(out, true, newIndent);
	        }
		}
    }
    
	@Override
	public void toXML(Appendable out, String indent) throws IOException {
		toXML_Header(out, "cec.component", indent);
		// states et events
        if( !_lstState.isEmpty() || !_lstEvent.isEmpty() ) {
            String newIndent = indent+"  ";
            for(int i=0; i<_lstState.size(); ++i)
                _lstState.get(i).toXML(out, newIndent);
            for(int i=0; i<_lstEvent.size(); ++i)
                _lstEvent.get(i).toXML(out, newIndent);
        }
		toXML_Footer(out, "cec.component", indent);
	}
    
    protected void toXML_Footer(Appendable out, String elementName, String indent) throws IOException { 
        // Writes the code through DBObjectXmlUtility.appendXML, then the operators in use, and
        // finally the closing tag of the element opened by toXML_Header.
        out.append(indent).append("  <").append("alta.code").append(">");
        DBObjectXmlUtility.appendXML(out, _code);
        out.append("</").append("alta.code").append(">\n");        
        if( !_lstUsedOperator.isEmpty() ) {
            String newIndent = indent+"  ";
            for(int i=0; i<_lstUsedOperator.size(); ++i)
                _lstUsedOperator.get(i).toXML(out, newIndent);
        }
    	out.append(indent).append("</").append(elementName).append(">\n");
    }

    
    // lecture
    
    @Override
    protected DBNodeHandlerXml createHandlerXml(CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
    	// The handler is built with the log manager and the factory, and null as its second
    	// argument.
    	return new DBComponentHandlerXml(logMng, null, cecFactory);
    }
    
    @Override
    protected void copyFromHandlerXml(DBNodeHandlerXml saxHandler, DBLogs.DBLogsManager logMng) {
    	// The cast only holds for handlers made by createHandlerXml. The lists are cleared and
    	// refilled rather than replaced, so the list objects this component holds keep their
    	// identity. The parent class is filled last.
    	DBComponentHandlerXml xmlHandler = (DBComponentHandlerXml) saxHandler;
		this._dbIconEdit = xmlHandler.getIcon();
		this._autoMovePort = xmlHandler.getAutoMovePort();
		this._drawBorder = xmlHandler.getDrawBorder();
		this._width = xmlHandler.getWidth();
		this._height = xmlHandler.getHeight();
		this._textPosition = xmlHandler.getNamePosition();  
		this._lstIconSimul.clear();
		this._lstIconSimul.addAll( xmlHandler.getSimuls() );
		this._lstState.clear();
		this._lstState.addAll( xmlHandler.getStates() );
		this._lstEvent.clear();
		this._lstEvent.addAll( xmlHandler.getEvents() );
		// on finit par les ancêtres ...
		super.copyFromHandlerXml(saxHandler, logMng);
	}
    
    
    @Override
    /** lecture dans fichier  */
    protected DBNodeReaderRaw createReaderRaw(DBFolder dbFolder, DBLogs.DBLogsManager logMng) {
    	return new DBComponentReaderRaw(_dbFolder, logMng);
    }
    
    @Override
    protected void copyFromReaderRaw(DBNodeReaderRaw nodeReaderRaw, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
    	// The cast only holds for readers made by createReaderRaw.
    	DBComponentReaderRaw readerRaw = (DBComponentReaderRaw) nodeReaderRaw;
		this._dbIconEdit = readerRaw.getIcon();
		this._autoMovePort = readerRaw.getAutoMovePort();
		this._drawBorder = readerRaw.getDrawBorder();
		// Raw sizes are reduced by 6 and floored at 1: raw width 86 gives 80, and raw width 5
		// gives -1, which becomes 1. The floor keeps reshape from dividing by zero.
		this._width = readerRaw.getWidth() - 6;
		if( this._width < 1 )
		    this._width = 1;
		this._height = readerRaw.getHeight() - 6;
        if( this._height < 1 )
            this._height = 1;
		this._lstIconSimul.clear();
		this._lstIconSimul.addAll( readerRaw.getSimuls() );
		this._lstState.clear();
		this._lstState.addAll( readerRaw.getStates() );
		this._lstEvent.clear();
		this._lstEvent.addAll( readerRaw.getEvents() );
		// on finit par les ancêtres ...
		super.copyFromReaderRaw(readerRaw, cecFactory, logMng);
    }

    
    @Override
	public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
    	// The result turns false when the parent update fails, when a state fails, or when an icon
    	// cannot be found or created. Events are updated with their own name.
    	boolean bSuccess = super.update(daoFactory, logMng);
    	// les states et events
    	for(AltaState obj : _lstState) {
            if( !obj.update(daoFactory, logMng) )
                bSuccess = false;
    	}
    	for(AltaEvent obj : _lstEvent) {
            obj.update(daoFactory, logMng, obj.getName());
    	}
    	// les icones
    	// -- edit
        if( _dbIconEdit != null ) {
            // find ou create
            _dbIconEdit = (DBIcon) DBWrap.createOrFind(daoFactory, _dbIconEdit.getDBFolder(), logMng, DBIcon.class);
            // The edit icon is replaced by the wrapper found or created for its folder. When that
            // comes back null, the field itself becomes null and the icon is dropped.
            if( _dbIconEdit == null )
                bSuccess = false;
        }
    	// -- simul
        DBWrap dbWrap;
        DBIcon dbIcon;
        // The loop runs backwards so that remove(i) does not shift entries still to be visited. An
        // unresolved icon is removed; a resolved one is replaced by the instance returned.
        for(int i=_lstIconSimul.size()-1; i>=0; i--) {
        	dbIcon = _lstIconSimul.get(i);
            // find ou create
            dbWrap = DBWrap.createOrFind(daoFactory, dbIcon.getDBFolder(), logMng, DBIcon.class);
            if( dbWrap == null ) {
                _lstIconSimul.remove(i); // déréférencement
                bSuccess = false;
            }
            else {
                _lstIconSimul.set(i, (DBIcon) dbWrap);
            }
        }
    	
    	return bSuccess;
    }
	
    
    // ======================================================================
    // Comparaison
    // =======================================================================	

    protected final Comparator<ObjectWithName> getComparatorForCompare() {
    	// Nulls sort last and names compare ignoring case, so "beta", null, "Alpha" becomes
    	// "Alpha", "beta", null.
    	return new Comparator<ObjectWithName>() {
    		@Override
			public int compare(ObjectWithName o1, ObjectWithName o2) 
    		{
    		 	if( o1 == null && o2 == null) {
    				return 0;
    			}
    			if( o1 == null ) {
    				return 1;
    			}
    			if( o2 == null ) {
    				return -1;
    			}
    			return o1.getName().compareToIgnoreCase(o2.getName());
    		}
    	};
    }
    
    
    /**
     * Builds one "label : value" line each for width and height, with labels from the resource
     * bundle; a default component gives "<width label> : 80\n<height label> : 80\n".
     */
    public String getGlobalInfos() {
	    	StringBuilder sb = new StringBuilder();
			
	    	BiFunction<String, String, String> func = (x, y) -> {
                StringBuilder tmp = new StringBuilder();
                tmp.append(x).append(" : ").append(y).append('\n');
                return tmp.toString();
			 };
			
	    sb.append(func.apply(ResMsgVoc.getString("VOC_WIDTH"), String.valueOf(_width)));
			sb.append(func.apply(ResMsgVoc.getString("VOC_HEIGHT"), String.valueOf(_height)));
			return sb.toString();
		}
	
    @Override
    public List<Function<DBWrap, CompareResult>> getFieldsToCompare(DAOFactory factoryWrap, boolean forImport) {
        // Adds two comparisons to the parent's list: the global infos and the list of simulation
        // icons. Each function casts the other wrap to AltaComponent.
        List<Function<DBWrap, CompareResult>> list = super.getFieldsToCompare(factoryWrap, forImport);
        //Infos
        list.add(new Function<DBWrap, CompareResult>() {
            @Override public CompareResult apply(DBWrap wrap) {
                return new CompareResultString(ResMsgVoc.getString("VOC_INFORMATIONS"), AltaComponent.this.getGlobalInfos(), ((AltaComponent) wrap).getGlobalInfos());
            }
        });
        //Icons
        list.add(new Function<DBWrap, CompareResult>() {
           @Override public CompareResult apply(DBWrap wrap) {
               // Lists the simulation icons by reference path, sorted ignoring case with nulls
               // last, one per line and without a trailing newline, so two components whose icons
               // differ only in order compare equal.
               Function<AltaComponent, String> getIcons = comp -> {
                   StringBuilder sb = new StringBuilder();
                   final List<DBIcon> icons = new ArrayList<>(comp.getSimuls());
                   if (icons != null) {
                       icons.sort(new Comparator<DBIcon>() {
                            @Override public int compare(DBIcon icon1, DBIcon icon2) {
                                if( icon1 == null && icon2 == null) {
                                    return 0;
                                }
                                if( icon1 == null ) {
                                    return 1;
                                }
                                if( icon2 == null ) {
                                    return -1;
                                }
                                return icon1.getRefPath().compareToIgnoreCase(icon2.getRefPath());
                            }
                        });

                        for (DBIcon icon : icons) {
                            sb.append(icon.getRefPath()).append('\n');
                        }

                        if (sb.length() > 0) {
                            sb.setLength(sb.length() - 1); //Supression du dernier caractère '\n'
                        }
                    }
                    return sb.toString();
                };
                return new CompareResultString(ResMsgVoc.getString("VOC_ICONS"), getIcons.apply(AltaComponent.this), getIcons.apply((AltaComponent)wrap));
            }
         });
        return list;
    }

    @Override
	public DBComparaisons getCompareConflict(DAOFactory factoryWrap, DBWrap wrap, boolean forImport) {
		// After the parent's conflicts, adds event conflicts and then state conflicts. Both sides'
		// lists are matched through each object's name and reported as CompareObjWithNameResult.
		final DBComparaisons compare = super.getCompareConflict(factoryWrap, wrap, forImport);
                
		        //Events
		CompareUtils.addConflictInDBWrap(
			compare,
			this,
			wrap,
			ResMsgVoc.getString("VOC_EVENTS"),
			obj -> ((ObjectWithName)obj).getName(),
			comp -> ((AltaComponent)comp).getEvents(),
			CompareObjWithNameResult.class
                            );

		//States
		CompareUtils.addConflictInDBWrap(
			compare,
			this,
			wrap,
			ResMsgVoc.getString("VOC_STATES"),
			obj -> ((ObjectWithName)obj).getName(),
			comp -> ((AltaComponent)comp).getStates(),
			CompareObjWithNameResult.class
                            );

		return compare;
	}


}
