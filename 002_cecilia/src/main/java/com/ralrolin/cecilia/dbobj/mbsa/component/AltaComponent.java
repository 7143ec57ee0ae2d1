/*
 * Models an MBSA component node: on top of the flows, code and operators inherited from AltaNode
 * it keeps states, events, a main icon renderer, simulation icon renderers, icon size, name
 * position and a port auto-move flag. getCopy deep-copies all of these, and reshape moves
 * non-local ports when the icon is resized. getHeader and getFooter produce the AltaRica text in a
 * fixed order (node, flow, state, event, init, then extern and edon), and toXML writes a
 * cec.component element. The component can be loaded from an XML handler or a raw reader, rebinds
 * icon references in update, and supplies the field and conflict comparisons used between a
 * catalogue and the base. Simulation icon renderers share the main renderer as their default
 * renderer, so that link is re-established whenever the main renderer is replaced.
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

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation d'un composant MBSA.
 *
 */

public class AltaComponent extends AltaNode
{
    /**
     * Package-level logger, handed to the base class through getJavaLog and used directly when
     * writing the AltaRica header and footer fails.
     */
    private static Logger _LOG = Logger.getLogger(AltaComponent.class.getPackage().getName());
    @Override
    protected Logger getJavaLog() { return _LOG; }
    
    /**
     * property usefull to declare Icon with direction OUT instead of LOCAL
     */
    public static final String PROP_ALTARICA_ICON_PUBLIC    = "cecilia.mbsa.IconIsPublicFlow";
    /**
     * Read once when the class loads: Boolean.getBoolean is true only when the system property is
     * set to "true", ignoring case. writeAltaRicaFlows uses it to declare the icone flow as "out"
     * instead of "local".
     */
    public static boolean __IconIsPublicFlow = Boolean.getBoolean(PROP_ALTARICA_ICON_PUBLIC);

    /**
     * Valeur par defaut de la largeur d'une icone (pixel)
     */
    public static final int SIZE_WIDTH  = 80;
    /**
     * Valeur par defaut de la hauteur d'une icone (pixel)
     */
    public static final int SIZE_HEIGHT = 80;

    /** Liste des états du composant */
    List<AltaState> _lstState;
    /** Liste des événements du composant */
    protected List<AltaEvent> _lstEvent;
    /** Liste des icones de simulation du composant */
    ArrayList<DBIconRenderer> _lstIconSimul;
    /** Largeur de l'icone du noeud */
    int               _width = SIZE_WIDTH;
    /** Hauteur de l'icone du noeud */
    int               _height = SIZE_HEIGHT;
    /** Position du texte du nom du composant */
    NamePosition      _textPosition;
    /** Icon du composant */
    DBIconRenderer _dbIconRenderer;
    /** Deplacement auto des ports lors d'un redimmentionnement de l'icone */
    boolean           _autoMovePort = true;
    
    /**
     * Constructeur du composant
     * @param dbFolder Folder associé.
     */
    public AltaComponent(DBFolder dbFolder)
    {
        super(dbFolder);
        // The main renderer starts with a black draw colour; a non-null draw colour is what the
        // raw import and the backward-compatible XML "border" attribute treat as a drawn border.
        _dbIconRenderer = new DBIconRenderer(true)
                                                    .setColorDraw(Color.black);
        _textPosition   = NamePosition.TOP;
        _lstState       = new ArrayList<AltaState>();
        _lstEvent       = new ArrayList<AltaEvent>();
        _lstIconSimul   = new ArrayList<DBIconRenderer>();
    }

    @Override
    public AltaComponent getCopy()
    {
        // The copy stays in the same folder as the source; copy then fills in every field.
        AltaComponent dest = new AltaComponent(_dbFolder);
        dest.copy(this,new CopyUtility.Default());
        return dest;
    }
    
    /**
     * Scalar fields and the main renderer are copied first, because the simulation icon copies
     * below must point at this copy's renderer. Each state, event and simulation icon is copied
     * one by one and its source/copy pair is registered with util.setRef.
     */
    protected void copy(AltaComponent src, CopyUtility util)
    {
        _width = src._width;
        _height = src._height;
        _dbIconRenderer = src.getIconRenderer().getCopy();
        _autoMovePort = src._autoMovePort;
        _textPosition = src._textPosition;
        super.copy(src, util);
        
        {
            List<AltaState> lstSrc = src.getStates();
            List<AltaState> lstCopy = new ArrayList<AltaState>(lstSrc.size());
            for ( int i=0; i < lstSrc.size(); i++)
            {
                AltaState cpy = lstSrc.get(i).getCopy();
                util.setRef(lstSrc.get(i),  cpy);
                lstCopy.add(cpy);
            }
            setStates(lstCopy);
        }
        {
            List<AltaEvent> lstSrc  = src.getEvents();
            List<AltaEvent> lstCopy = new ArrayList<AltaEvent>(lstSrc.size());
            for ( int i=0; i < lstSrc.size(); i++)
            {
                AltaEvent cpy = lstSrc.get(i).getCopy();
                util.setRef(lstSrc.get(i), cpy);
                lstCopy.add(cpy);
            }
            setEvents(lstCopy);
        }
        {
            List<DBIconRenderer> lstSrc  = src.getSimuls();
            List<DBIconRenderer> lstCopy = new ArrayList<DBIconRenderer>(lstSrc.size());
            for ( int i=0; i < lstSrc.size(); i++)
            {
                DBIconRenderer cpy = lstSrc.get(i).getCopy();
                // Each copied simulation icon is pointed at the new component's renderer rather
                // than the source's, so the copy does not share the source's default renderer.
                cpy.setDefaultRenderer(_dbIconRenderer);
                util.setRef(lstSrc.get(i), cpy);
                lstCopy.add(cpy);
            }
            setSimuls(lstCopy);
        }
    }
    /**
     * Affiche les informations sur la classe.
     */
    @Override
    public String toString() { return getAltaRicaName(); }
    
    // ===================
    // INTERFACE PUBLIQUE
    // ===================
    
    /**
     * Retourne la liste des états du composant
     */
    public List<AltaState> getStates() { return _lstState; }
    /**
     * Affecte la liste des états du composant
     */
    public void setStates(List<AltaState> states) { _lstState = states; }
    /**
     * Retourne la liste des aléas associé
     * au composant
     */
    public List<AltaEvent> getEvents() { return _lstEvent; }
    /**
     * Affecte la liste des aléas associé
     * au composant
     */
    public void setEvents(List<AltaEvent> events) { _lstEvent = events; }
    /**
     * Retourne la liste des icones de simulation
     */
    public List<DBIconRenderer> getSimuls() { return _lstIconSimul; }
    /**
     * Affecte la liste des icones de simulation
     */
    public void setSimuls(List<DBIconRenderer> simuls) { _lstIconSimul = new ArrayList<DBIconRenderer>(simuls); }
    /**
     * Retourne la largeur de l'icone du noeud.
     */
    public int getWidth() { return _width; }
    /**
     * Affecte la largeur de l'icone du noeud.
     */
    public void setWidth(int width) { _width = width; }
    /**
     * Retourne la hauteur de l'icone du noeud.
     */
    public int getHeight() { return _height; }
    /**
     * Affecte la hauteur de l'icone du noeud.
     */
    public void setHeight(int height) { _height = height; }
    /**
     * Retourne la position du texte par rapport au composant
     */
    public NamePosition getTextPosition() { return _textPosition; }
    /**
     * Affecte la position du texte par rapport au composant
     */
    public void setTextPosition(NamePosition position) { _textPosition = position; }
    /**
     * Retourne <code>true</code> si les ports (Flux) bougent automatiquement
     * suivant le redimensionnement du composant.
     */
    public boolean isAutoMovePort() { return _autoMovePort; }
    /**
     * Affecte <code>true</code> si les ports (Flux) bougent automatiquement
     * suivant le redimensionnement du composant.
     */
    public void setAutoMovePort(boolean value) { _autoMovePort = value; }
    /**
     * Retourne l'Icon representant le composant
     */
    public DBIconRenderer getIconRenderer() { return _dbIconRenderer; }

    /**
     * Lookup order decides which object wins when names collide: the superclass fields first, then
     * states scanned from the last to the first, then events the same way. Because the scan runs
     * backwards, the last state with a matching name is returned. Returns null when nothing
     * matches.
     */
    @Override
    public ObjectWithName getFieldWithName(String name)
    {
        ObjectWithName obj;
        if ((obj = super.getFieldWithName(name)) != null) return obj;
        for ( int i = _lstState.size() - 1 ; i >= 0; --i)
            if ((obj = _lstState.get(i)).getName().equals(name)) return obj;
        for ( int i = _lstEvent.size() - 1 ; i >= 0; --i)
            if ((obj = _lstEvent.get(i)).getName().equals(name)) return obj;
        return null;
    }

    /**
     * Places the component in the COMPONENT family; nature "component" and relation "OA_COMP" are
     * the values the AltaNode base uses for this node kind.
     */
    @Override
    public DBFolder.Family getFamily() { return DBFolder.Family.COMPONENT; }
    /** @see AltaNode#getNature() */
    @Override
    protected String getNature() { return "component"; }
    /** @see AltaNode#getRelation() */
    @Override
    protected String getRelation() { return "OA_COMP"; }

    /**
     * Retourne l'ensemble des relations du composant.
     */
    @Override
    protected Set<DBRelation> createRelations(String typeSrc)
    {
	    // Starts from the relations built by the superclass and adds an OA_TYPE relation for each
	    // state whose type is a DBType with a folder. States with other type kinds, or with a
	    // DBType that has no folder, add nothing. Events add their own relations, followed by the
	    // main icon and each non-null simulation icon.
	    Set<DBRelation>  relations = super.createRelations(typeSrc);
	    for ( int i = 0; i < _lstState.size(); i++)
	    {
	        AltaType altaType = _lstState.get(i).getType();
	        if ( altaType instanceof DBType )
	        {
	            DBFolder dbType = ((DBType)altaType).getDBFolder();
	            if ( dbType != null )
	                relations.add(new DBRelation(_dbFolder,typeSrc,dbType,"OA_TYPE"));
	        }
	    }
	    for ( int i = 0; i < _lstEvent.size(); i++)
	    {
	        AltaEvent altaEvent = _lstEvent.get(i);
	        altaEvent.addRelation(_dbFolder,typeSrc,relations);
	    }
	    _dbIconRenderer.addRelation(relations,_dbFolder,typeSrc);
	    for ( int i = 0; i < _lstIconSimul.size(); i++)
	    {
	        DBIconRenderer dbIcon = _lstIconSimul.get(i);
	        if (dbIcon != null)
	            dbIcon.addRelation(relations, _dbFolder, typeSrc);
	    }
	    return relations;
    }

    /**
     * Redimensionne l'icone avec les dimensions demandees.
     * Ajuste les coordonnees de chaque flux non local suivant la valeur du parametre
     * {@link #_autoMovePort} :
     * <ul>
     * <li>Si <code>true</code> : Recalcule les coordonnees en fonction des ratios.</li>
     * <li>Si <code>false</code> : Si un port est positionne sur la bordure droite ou basse du composant
     * et que la nouvelle taille est superieure a celle de l'ancienne icone, ou si le port
     * sort de la nouvelle icone, alors on le positionne sur la nouvelle bordure du composant.</li>
     * </ul>
     */
    public void reshape(int w, int h)
    {
        // Nothing changes when the size is unchanged. This also keeps the ratio branch from
        // recomputing and rounding port positions for no reason.
        if (_width == w && _height == h) return;

        if (_autoMovePort)
        {
            // Worked example for a resize from 80 to 100: ratioW is 1.25, so a port at x=37
            // becomes 46.25 and is rounded up to 47. A port at x=80 becomes 100, is not above w,
            // and stays 100. Results larger than the new size are clamped to it.
            double ratioW = ((double)w) / _width;
            double ratioH = ((double)h) / _height;
            for (int i = getFlows().size() - 1; i >= 0; i--)
            {
                AltaFlow flow = getFlows().get(i);
                // LOCAL flows are internal and have no position on the icon border, so they are
                // left untouched.
                if (flow.getOrientation() != AltaFlow.Orientation.LOCAL)
                {
                    double x = ratioW * flow.getX();
                    if ( x > w) x = w;
                    else        x = Math.ceil(x);
                    flow.setX((int) x);
                    double y = ratioH * flow.getY();
                    if ( y > h) y = h;
                    else        y = Math.ceil(y);
                    flow.setY((int) y);
                }
            }
        } else
        {
            for (int i = getFlows().size()-1; i >= 0; i--)
            {
                AltaFlow flow = getFlows().get(i);
                if (flow.getOrientation() != AltaFlow.Orientation.LOCAL)
                {
                    double x = flow.getX();
                    double y = flow.getY();

                    // Without auto-move, only ports that need it are moved. When the width grows
                    // from 80 to 120, a port lying on the right edge at 80 follows the edge to 120
                    // and a port at 40 stays put. When the width shrinks to 60, a port at 70 lies
                    // outside and is pulled to 60. The same rule applies vertically.
                    if ((x == _width && w > _width) || w < x)
                        flow.setX(w);

                    if ((y == _height && h > _height) || h < y)
                        flow.setY(h);
                }
            }
        }
        // The size is stored only after the loops, because both branches compare ports against the
        // old _width and _height.
        _width = w;
        _height = h;
    }

	// ====================
	// INTERFACE ALTARICA
	// ====================

    @Override
    public String getAltaRicaName()
    {
        // Builds the name from the parent folder's path up to its system, drops the first
        // character and turns each slash into an underscore. For example, a path "/Lib/Pumps"
        // gives "Lib_Pumps".
        StringBuilder dbPath = new StringBuilder(64);
        _dbFolder.getParent().getPathUntilSystem(dbPath);
        return dbPath.substring(1).replace('/', '_');
    }

	protected void writeAltaRicaFlows(Appendable out, boolean expandLink) throws IOException
	{    
	    // The flow section is written only when there is at least one flow or simulation icon.
	    // With 3 simulation icons it begins with "  icone : [1,3] : local ;" (or "out" when the
	    // property is set), and each flow is then declared through its type.
	    int nbrIcon = _lstIconSimul.size();
	    if ( !getFlows().isEmpty() || nbrIcon > 0 )
	    {
            out.append(" flow\n");
            if ( nbrIcon > 0 )
            {
                out.append("  icone : [1,").append(Integer.toString(nbrIcon)).append("] : "); 
                out.append(__IconIsPublicFlow ? "out" : "local").append(" ;\n");
            }
            for (AltaFlow flow : getFlows())
                flow.getType().writeAltaRicaFlow(out, flow.getName(), flow.getOrientation(), expandLink);
	    }
	}
	
	protected void writeAltaRicaDeclaration(Appendable out, boolean expandLink) throws IOException
	{
        // Declaration order is node line, flows, states, then events. Each state is written
        // through its type's flow writer with a null orientation and without link expansion, and
        // each event is written as an indented "name;" line.
        out.append("node ").append(getAltaRicaName()).append("\n");
        writeAltaRicaFlows(out, expandLink);
        if (!_lstState.isEmpty())
        {
            out.append(" state\n");
            for (AltaState state : _lstState)
                state.getType().writeAltaRicaFlow(out, state.getName(), null, false);
        }
	
        if (!_lstEvent.isEmpty())
        {
            out.append(" event\n");
            for (AltaEvent event : _lstEvent)
                out.append("  ").append(event.getName()).append(";\n");
        }
	}
	
	protected void writeAltaRicaDefinition(Appendable out) throws IOException
	{
	    // Each state gets one "name := default;" line under init, taken from its default value.
	    // With no states, no init section is written at all.
	    if (!_lstState.isEmpty())
	    {
            out.append(" init\n");
            for (AltaState state : _lstState)
                out.append("  ").append(state.getName())
                   .append(" := ").append(state.getDefaultValue()).append(";\n");
	    }
	}
	
	protected void writeAltaRicaExtern(Appendable out) throws IOException
	{
	    // Events write into a temporary buffer first, so the " extern" heading is emitted only
	    // when at least one event produced text.
	    if ( !_lstEvent.isEmpty() )
        {
	        StringBuilder outEvents = new StringBuilder();
            for (AltaEvent event : _lstEvent)
                event.writeAltaRicaExtern(outEvents);
            if ( outEvents.length() > 0 )
                out.append(" extern\n").append(outEvents.toString());
        }
	}
	
    /**
     * Retourne l'Entete du code AltaRica du noeud AltaRica.<br>
     * @return L'entete du code AltaRica du noeud AltaRica.
     */
	public String getHeader(boolean expandLink) throws IOException
	{
	    // The header holds the declaration followed by the init section; the footer adds extern
	    // and edon. Failures are logged at FINEST and rethrown to the caller.
	    StringBuilder header = new StringBuilder(512);
	    try
	    {
	        writeAltaRicaDeclaration(header, expandLink);
	        writeAltaRicaDefinition(header);
	    }
	    catch ( IOException e )
	    {
	        _LOG.log(Level.FINEST,"Il y a eu un soucis lors de l'ecriture du header AltaRica",e);
	        throw e;
	    }
        return header.toString();
	}
	
    /**
     * Retourne le Pied de page du code AltaRica du composant.<br>
     * @return Le pied de page du code AltaRica du composant.
     */
    public String getFooter() throws IOException
    {
        // The extern section comes before the closing "edon" line that ends the AltaRica node.
        StringBuilder footer = new StringBuilder(512);
        try
        {
            writeAltaRicaExtern(footer);
        }
        catch ( IOException e )
        {
            _LOG.log(Level.FINEST,"Il y a eu un soucis lors de l'ecriture du footer AltaRica",e);
            throw e;
        }
        footer.append("edon\n");
        return footer.toString();
    }
    
    /**
     * Genere le code AltaRica du composant dans le fichier.
     */
    @Override
    protected void doGenerateCode(File file, GenerateAltaricaCode generator)
    {
        // Code generation is handed to the generator, passing this component and the target file.
        generator.generateComponent(this, file);
    }

    // =====================
    // INTERFACE XML
    // =====================
    
    protected void toXML_Header(Appendable out, String eltName, String indent) throws IOException
    {
        // Opens the element with the size, name position and auto-move attributes but does not
        // close it; toXML_Footer writes the closing tag. The "border" attribute is written only
        // when the system property cecilia.BackwardCompatibility.62x is "true", and it is true
        // when the main renderer has a draw colour.
        out.append(indent).append('<').append(eltName);
        out.append(" ").append("width").append("='").append(Integer.toString(_width)).append("'");
        out.append(" ").append("height").append("='").append(Integer.toString(_height)).append("'");
        out.append(" ").append("text.position").append("='").append(_textPosition.toXML()).append("'");
        out.append(" ").append("auto-move").append("='").append(Boolean.toString(_autoMovePort)).append("'");
        if ( Boolean.getBoolean("cecilia.BackwardCompatibility.62x") )
        {
            out.append(" ").append("border").append("='")
                    .append(Boolean.toString(_dbIconRenderer.getColorDraw() != null)).append("'");
        }
        out.append(">\n");
        _dbIconRenderer.toXML(out,"alta.icon",indent+"  ");
        if ( !_lstIconSimul.isEmpty() )
        {
            for (int i = 0; i < _lstIconSimul.size(); i++)
                _lstIconSimul.get(i).toXML(out,"alta.simul",indent+"  ");
        }
        if ( !getFlows().isEmpty())
        {
            // First pass over the flows: when an ID repeats, the later flow is set to -1 and a
            // warning is logged. For IDs 4, 4 and 7, the second flow becomes -1.
            Set<Long> ids = new HashSet<Long>();
            for (AltaFlow flow : getFlows())
            {
                long id = flow.getID();
                if ( ids.contains(id) )
                {
                    Logger.getLogger(this.getClass().getName()).warning("Component '"+ this.toString() + "' with flows having the same ID '" + id + "'" );
                    flow.setID(-1L);
                }
                else
                    ids.add(id);
            }

            String indent1 = indent + "  ";
            // Second pass: any flow whose ID is negative, whether marked above or already
            // negative, gets a fresh ID from getNextFlowID before it is written. Serialising
            // therefore changes the flows' IDs.
            for ( int i = 0; i < getFlows().size(); i++)
            {
                AltaFlow flow = getFlows().get(i);
                if ( flow.getID() < 0 ) flow.setID(getNextFlowID());
                flow.toXML(out,/*isComponent=*/true, indent1);
            }
        }
    }

    @Override
    public void toXML(Appendable out, String indent) throws IOException
    {
        // Element layout is the header (attributes, icons, flows), then all states, then all
        // events, then the footer (code, operators and the closing tag).
        toXML_Header(out, "cec.component", indent);
        if ( !_lstState.isEmpty() || !_lstEvent.isEmpty() )
        {
            String indent1 = indent + "  ";
            for ( int i = 0; i < _lstState.size(); i++)
                _lstState.get(i).toXML(out,indent1);
            for ( int i = 0; i < _lstEvent.size(); i++)
                _lstEvent.get(i).toXML(out,indent1);
        }
        toXML_Footer(out, "cec.component", indent);
    }
	
    protected void toXML_Footer(Appendable out, String eltName, String indent) throws IOException
    {
        // The node's code goes inside alta.code through DBObjectXmlUtility.appendXML, and the used
        // operators follow it, one element each.
        out.append(indent).append("  <").append("alta.code").append(">");
        DBObjectXmlUtility.appendXML(out, _code);
        out.append("</").append("alta.code").append(">\n");
        if ( !_lstUsedOperator.isEmpty() )
        {
            String indent1 = indent + "  ";
            for ( int i = 0; i < _lstUsedOperator.size(); i++)
                _lstUsedOperator.get(i).toXML(out,indent1);
        }
        out.append(indent).append("</").append(eltName).append(">\n");
    }
    
    // *********************
    // IMPORT XML
    // *********************

    @Override
    protected DBNodeHandlerXml createHandlerXml(CECFactory cecFactory,
            DBLogs.DBLogsManager logMng) {
        // Returns the component-specific handler; copyFromHandlerXml casts the handler back to
        // that type, so the two methods must stay paired.
        return new DBComponentHandlerXml(logMng, null, cecFactory);
    }
    
    @Override
    protected void copyFromHandlerXml(DBNodeHandlerXml saxHandler,
            DBLogs.DBLogsManager logMng) {
        // The main renderer is replaced by the handler's renderer, so each loaded simulation icon
        // is re-pointed at it as its default renderer. The lists are cleared and refilled in place
        // rather than replaced, and the superclass fields are loaded last.
        DBComponentHandlerXml xmlHandler = (DBComponentHandlerXml)saxHandler;
        _dbIconRenderer = xmlHandler.getIconRenderer();
        _autoMovePort = xmlHandler.getAutoMovePort();
        _width = xmlHandler.getWidth();
        _height = xmlHandler.getHeight();
        _textPosition = xmlHandler.getNamePosition();
        _lstIconSimul.clear();
        _lstIconSimul.addAll(xmlHandler.getSimuls());
        for (DBIconRenderer dbIcon : _lstIconSimul)
            dbIcon.setDefaultRenderer(_dbIconRenderer);
        _lstState.clear();
        _lstState.addAll(xmlHandler.getStates());
        _lstEvent.clear();
        _lstEvent.addAll(xmlHandler.getEvents());
        super.copyFromHandlerXml(saxHandler, logMng);
    }
    
    @Override
    protected DBNodeReaderRaw createReaderRaw(DBFolder dbFolder,
            DBLogs.DBLogsManager logMng) {
        // Creates the reader with the component's own folder, not the dbFolder argument;
        // copyFromReaderRaw casts the reader back to DBComponentReaderRaw.
        return new DBComponentReaderRaw(_dbFolder, logMng);
    }

    @Override
    protected void copyFromReaderRaw(DBNodeReaderRaw nodeReaderRaw,
            CECFactory cecFactory,
            DBLogs.DBLogsManager logMng)
    {
        // The existing main renderer is kept, and only its icon and draw colour change: black when
        // the raw data says the border is drawn, otherwise null.
        DBComponentReaderRaw readerRaw = (DBComponentReaderRaw)nodeReaderRaw;
        _dbIconRenderer.setDBIcon(readerRaw.getIcon());
        _dbIconRenderer.setColorDraw(readerRaw.getDrawBorder() ? Color.black : null);
        _autoMovePort = readerRaw.getAutoMovePort();
        // Raw sizes are 6 pixels larger than the stored size and are clamped to at least 1. For
        // example, 86 gives 80, and 4 gives -2, which becomes 1.
        _width = readerRaw.getWidth() - 6;
        if ( _width < 1 ) _width = 1;
        _height = readerRaw.getHeight() -6;
        if ( _height < 1) _height = 1;
        _lstIconSimul.clear();
        _lstIconSimul.addAll(readerRaw.getSimuls());
        _lstState.clear();
        _lstState.addAll(readerRaw.getStates());
        _lstEvent.clear();
        _lstEvent.addAll(readerRaw.getEvents());
        super.copyFromReaderRaw(readerRaw, cecFactory, logMng);
    }
    
    // *********************
    // IMPORT CATAL
    // *********************

    @Override
    public boolean update(CECFactory daoFactory,
            DBLogs.DBLogsManager logMng)
    {
        // The result is false when the superclass update fails, when any state fails to update, or
        // when an icon's folder cannot be resolved to a DBIcon wrap. Event updates run for their
        // effect, but their outcome does not change the result.
        boolean result = super.update(daoFactory,logMng);
        for (AltaState obj : _lstState)
            if (!obj.update(daoFactory, logMng)) result = false;
        for (AltaEvent obj : _lstEvent)
            obj.update(daoFactory, logMng,obj.getName());
        if ( ( _dbIconRenderer .getDBIcon() != null ) )
        {
            // Rebinds the main icon to the wrap found or created for its folder in daoFactory. A
            // null lookup result is stored as is and makes the update report failure.
            DBWrap dbWrap = DBWrap.createOrFind(daoFactory, _dbIconRenderer .getDBIcon().getDBFolder(),logMng,DBIcon.class);
            _dbIconRenderer.setDBIcon((DBIcon)dbWrap);
            if ( dbWrap == null )
                result = false;
        }
        for (int i = _lstIconSimul.size()-1; i >= 0; --i)
        {
            DBIconRenderer dbIconRenderer = _lstIconSimul.get(i);
            DBIcon dbIcon = dbIconRenderer.getDBIcon();
            if ( ( dbIcon != null ) )
            {
                DBWrap dbWrap = DBWrap.createOrFind(daoFactory, dbIcon.getDBFolder(),logMng,DBIcon.class);
                dbIconRenderer.setDBIcon((DBIcon)dbWrap);
                if ( dbWrap == null )
                    result = false;
            }
        }
        return result;
    }
	
	// *********************
	// Comparaison CATAL <=> BASE CECILIA
	// *********************
	
    
	protected final Comparator<ObjectWithName> getComparatorForCompare()
    {
        // Orders names case-insensitively, so "Pump" and "pump" compare equal. A null entry sorts
        // after any non-null one, and two nulls are equal.
        return new Comparator<ObjectWithName>()
          {
            public int compare(ObjectWithName o1, ObjectWithName o2)
            {
                if (o1 == null && o2 == null)
                    return 0;
                
                if (o1 == null)
                    return 1;
                
                if (o2 == null)
                    return -1;
                
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
    }; }
	
	/**
	 * Produces one "label : value" line each for width and height, using localized labels. A
	 * default-sized component yields two lines ending in 80.
	 */
	public String getGlobalInfos()
	{
	    StringBuilder sb = new StringBuilder();
	    BiFunction<String,String,String> func = (x,y) ->
	                {
	                    StringBuilder tmp = new StringBuilder();
	                    tmp.append(x).append(" : ").append(y).append('\n');
	                    return tmp.toString();
	                };
	    
	    sb.append(func.apply(ResMsgVoc.getString("VOC_WIDTH"), String.valueOf(_width)));
	    sb.append(func.apply(ResMsgVoc.getString("VOC_HEIGHT"), String.valueOf(_height)));
	    
	    return sb.toString();
	}
	
    @Override
	public List<Function<DBWrap,CompareResult>> getFieldsToCompare(DAOFactory factoryWrap, boolean forImport)
	{
		// Adds two comparisons to the superclass list: the size summary and the simulation icons.
		// Both cast the compared wrap to AltaComponent, so wrap must be a component.
		List<Function<DBWrap,CompareResult>> list = super.getFieldsToCompare(factoryWrap, forImport);
		
		list.add(
		        new Function<DBWrap, CompareResult>()
                {
                    @Override
                    public CompareResult apply(DBWrap wrap)
                    {
                        return new CompareResultString(ResMsgVoc.getString("VOC_INFORMATIONS"),
                                AltaComponent.this.getGlobalInfos(), ((AltaComponent)wrap).getGlobalInfos());
                    }
                });
		
		list.add(new Function<DBWrap, CompareResult>()
                {
                    @Override
                    public CompareResult apply(DBWrap wrap)
                    {
                        // Lists the icons as "Simul#1", then that icon's compare text, then
                        // "Simul#2", and so on, and removes the final character of the result. A
                        // component without simulation icons yields an empty string.
                        Function<AltaComponent,String> getIcons = (comp) ->
                        {
                            StringBuilder sb = new StringBuilder();
                            List<DBIconRenderer> icons = new ArrayList<>(comp.getSimuls());
                            if (icons != null)
                            {
                                int idx = 1;
                                for (DBIconRenderer icon : icons)
                                {
                                    sb.append("Simul#").append(idx++).append("\n");
                                    sb.append(icon.toStringCompare());
                                }
                                
                                if (sb.length() > 0)
                                    sb.setLength(sb.length() - 1);
                            }
                            return sb.toString();
                        };
                        
                        return new CompareResultString(ResMsgVoc.getString("VOC_ICONS"),
                                getIcons.apply(AltaComponent.this), getIcons.apply((AltaComponent)wrap));
                    }
                });
		
        return list;
	}
	
	@Override
	public DBComparaisons getCompareConflict(DAOFactory factoryWrap, DBWrap wrap, boolean forImport)
	{
		// Adds event and state conflicts to the superclass comparisons. In both cases items from
		// the two components are matched by name and reported as CompareObjWithNameResult entries.
		DBComparaisons compare = super.getCompareConflict(factoryWrap,wrap, forImport);
		
        CompareUtils.addConflictInDBWrap(compare,  this, wrap, ResMsgVoc.getString("VOC_EVENTS"), 
                				 (obj) -> ((ObjectWithName) obj).getName(),
                				 (comp) -> ((AltaComponent) comp).getEvents(),
                				 CompareObjWithNameResult.class);
        
        CompareUtils.addConflictInDBWrap(compare,  this, wrap, ResMsgVoc.getString("VOC_STATES"), 
				 (obj) -> ((ObjectWithName) obj).getName(),
				 (comp) -> ((AltaComponent) comp).getStates(),
				 CompareObjWithNameResult.class);
        
		return compare;
	}
}
