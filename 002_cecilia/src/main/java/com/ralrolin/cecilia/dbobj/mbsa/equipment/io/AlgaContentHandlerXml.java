/*
 * Builds the drawable sheets of an equipment view from SAX callbacks, resolving each drawn item to
 * its logical counterpart through the equipment handler. When startAction is called with
 * startAnElement true, it records the root element key and view id. Later elements must open an
 * alga.sheet first, and graph elements are then added to whatever container sits on top of
 * _lifoContainer; groups are pushed and popped around their children. _currentGraph links a graph
 * to its following alga.point children and to the text body that endAction delivers. Missing
 * optional attributes fall back to defaults, while unknown logical names or ids produce a warning
 * and the item is dropped.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.NamePosition;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContainer;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaDraw;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaForm;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGroup;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaImage;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLine;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPoints;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPolygone;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPort;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaText;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaTransform;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBAltaDefaultHandlerXml;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** An XML SAX handler reading the graphical content (sheets and graphs) of an equipment view.
 */
public class AlgaContentHandlerXml extends DBAltaDefaultHandlerXml
// ==============================================================
implements DBObjectXmlConstant, AlgaContentConstantXml
{
    /** Logger. */
    private static Logger	_LOG	= Logger.getLogger(AlgaContentHandlerXml.class.getPackage().getName());

    // ATTRIBUTES
    // ==========

    /** The handler maintaining the read equipment. */
    protected DBEquipmentHandlerXml	_equipHandler;

    /** The read view identifier. */
    long							_idView;

    /** The set of read sheets. */
    List <AlgaSheet>				_sheets;

    /** The current read sheet if any. */
    AlgaSheet						_currentSheet;

    /** The LIFO container. */
    List <AlgaContainer>			_lifoContainer;

    // BUILDER
    // =======

    /** Constructor.
     * @param	logger		the logs manager
     * @param	locator		Locator of the document.
     * @param	component	the handler used to manage components
     */
    public AlgaContentHandlerXml(DBLogs.DBLogsManager logger, Locator locator, DBEquipmentHandlerXml component)
    {
        // The locator handed up is the one later fetched with getLocator() to place every
        // SAXParseException built in this class.
        super(logger, locator);
        _equipHandler	= component;
        // Stays -1 until startAction sees the element that opens this handler's subtree.
        _idView			= -1;
        _sheets			= new ArrayList <AlgaSheet> (5);
        _currentSheet	= null;
        // Stack of open containers: the current sheet is at the bottom, nested groups sit above
        // it, and the last entry receives each new graph.
        _lifoContainer	= new ArrayList <AlgaContainer> ();
    }

    // INTERFACE
    // =========

    /** Get the read id */
    public long getID() { return _idView; }

    /** Get the set of read sheets. */
    public List <AlgaSheet> getSheets() { return _sheets; }

    // DBAltaDefaultHandlerXml
    // =======================

    /** The key of the read element having an id. */
    protected String	_startEltKey	= null;

    /** The graph currently read. */
    protected AlgaGraph	_currentGraph	= null;

    /** @see DBAltaDefaultHandlerXml#startAction */
    @Override
    public void startAction(String eltKey, Map <String, String> attributes, boolean startAnElement) throws SAXException
    // ====================================================================================================================
    {
        // The opening element of the subtree keeps its key so that endAction can recognise its
        // closing tag and end this handler.
        if (startAnElement)
        {
            _startEltKey	= eltKey;
            _idView			= readID(eltKey, "id", attributes);
        }
        else
        {
            // Outside a sheet only alga.sheet is accepted; any other element is reported as
            // unknown.
            if (_currentSheet == null)
            {
                // Sheet expected.
                if ("alga.sheet".equals(eltKey))
                {
                    _currentSheet	= readSheet(eltKey, attributes);
                    _sheets.add(_currentSheet);
                    // The sheet is pushed as the bottom container, so top-level graphs of this
                    // sheet are added to it.
                    _lifoContainer.add(_currentSheet);
                }
                else
                {
                    errorElementUnknown(eltKey);
                }
            }
            else
            {
                // A sheet is currently read.
                AlgaGraph grf	= null;
                // Each recognised element replaces _currentGraph, even when its reader returns
                // null for an unknown component, port, link, icon or form type. Points that follow
                // such a dropped item therefore find no current graph and are ignored.
                if ("alga.group".equals(eltKey))	{ _currentGraph = grf = readGroup(eltKey, attributes); }
                else if ("alga.node".equals(eltKey))	{ _currentGraph = grf = readNode(eltKey, attributes); }
                else if ("alga.port".equals(eltKey))	{ _currentGraph = grf = readPort(eltKey, attributes); }
                else if ("alga.link".equals(eltKey))	{ _currentGraph = grf = readLink(eltKey, attributes); }
                else if ("alga.form".equals(eltKey))	{ _currentGraph = grf = readForm(eltKey, attributes); }
                else if ("alga.icon".equals(eltKey))	{ _currentGraph = grf = readIcon(eltKey, attributes); }
                else if ("alga.text".equals(eltKey))	{ _currentGraph = grf = readText(eltKey, attributes); }
                else if ("alga.poly".equals(eltKey))	{ _currentGraph = grf = readPoly(eltKey, attributes); }
                else if ("alga.line".equals(eltKey))	{ _currentGraph = grf = readLine(eltKey, attributes); }
                else if ("alga.point".equals(eltKey))
                {
                    // Consider this point only if a container could support it...
                    if (_currentGraph == null)
                    {
                        // A point with no graph to hold it is only logged at fine level and
                        // skipped.
                        _LOG.fine("No current graph and you want include points... ");
                    }
                    else if (!(_currentGraph instanceof AlgaPoints))
                    {
                        _LOG.warning("Current graph is not instance of AlgaPoints, and you want include points... : " + _currentGraph.toString());
                    }
                    else
                    {
                        // Points are appended in document order to the latest graph, provided that
                        // graph implements AlgaPoints.
                        Pt pt	= readPoint(eltKey, attributes);
                        ((AlgaPoints) _currentGraph).addPoint(pt);
                    }
                }
                else
                {
                    errorElementUnknown(eltKey);
                }

                // A null graph was already reported by its reader and is not attached to any
                // container.
                if (grf != null)
                {
                    // The new graph goes into the innermost open container, which is the sheet or
                    // the most recently opened group.
                    _lifoContainer.get(_lifoContainer.size() - 1).add(grf, Integer.MAX_VALUE);
                    if ("alga.group".equals(eltKey))
                    {
                        // The group is pushed only after it has joined its parent, so its own
                        // children land inside it until alga.group closes.
                        _lifoContainer.add((AlgaGroup) grf);
                    }
                }
            }
        }
    }

    /** @see DBAltaDefaultHandlerXml#endAction */
    @Override
    public boolean endAction(String eltKey, Map <String, String> attributes, String contents) throws SAXParseException
    // ==============================================================================================================
    {
        // While a sheet is open, closing tags never end this handler, and this branch always
        // returns false.
        if (_currentSheet != null)
        {
            if ("alga.text".equals(eltKey))
            {
                // A text's string arrives only with its closing tag, so it is set here on the
                // graph created when alga.text opened.
                if (_currentGraph != null && _currentGraph instanceof AlgaText)
                {
                    ((AlgaText) _currentGraph).setText(contents);
                }
                else
                {
                    _LOG.warning("Current graph is not instance of AlgaText");
                }
            }
            else if ("alga.group".equals(eltKey))
            {
                // Pops the group pushed in startAction and restores its parent as the target for
                // the graphs that follow.
                _lifoContainer.remove(_lifoContainer.size() - 1);
            }
            else if ("alga.sheet".equals(eltKey))
            {
                // Pops the sheet and clears _currentSheet. The next opening element must then be
                // another alga.sheet.
                _lifoContainer.remove(_lifoContainer.size() - 1);
                _currentSheet	= null;
            }
            return false;
        }
        else
        {
            // Returns true only when the closing tag matches the key recorded for the subtree
            // root.
            return _startEltKey.equals(eltKey);
        }
    }

    // SPECIFIC & FUNCTIONAL
    // =====================

    /** Read a sheet. */
    private AlgaSheet readSheet(String eltKey, Map <String, String> attributes) throws SAXException
    // =============================================================================================
    {
        long id		= readID(eltKey, "id", attributes);
        // Sheet ids above 30 are reported; for example, id="31" raises the format error with value
        // 31. The id is later narrowed to int.
        if (id > 30L)
        {
            error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", eltKey, "id", Long.toString(id)), getLocator()));
        }
        String name		= "";
        name	= attributes.get("name");
        // A missing or empty name attribute is reported as an error.
        if (name == null || name.isEmpty())
        {
            error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", eltKey, "name"), getLocator()));
        }
        boolean visible	= readBoolean(eltKey, "visible", attributes, true, true);
        boolean select	= readBoolean(eltKey, "selected", attributes, true, false);
        // A selected sheet is forced visible, so visible="false" selected="true" yields a visible
        // sheet.
        if (select)
        {
            visible	= true;
        }

        return new AlgaSheet((int) id, name, -1, select, visible);
    }

    /** Read a group. */
    private AlgaGraph readGroup(String eltKey, Map <String, String> attributes) throws SAXException
    // =============================================================================================
    {
        // A group reads no attributes of its own; its content is made only of the child elements
        // pushed under it.
        AlgaGroup grf	= new AlgaGroup();
        return grf;
    }

    /** Read a node. */
    private AlgaGraph readNode(String eltKey, Map <String, String> attributes) throws SAXException
    // =============================================================================================
    {
        // Nodes are matched to logical subcomponents by name. An unknown name gives a warning and
        // a null result, so the node is dropped.
        String name			= readAltaName(eltKey, attributes);
        AltaSub sub			= _equipHandler.getSub(name);
        if (sub == null)
        {
            warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_CONTENT_COMPONENT_UNKNOWN", name), getLocator()));
            return null;
        }
        // The label position defaults to TOP. configureDraw then adds the locked flag, position
        // and transforms.
        AlgaNode grf	= new AlgaNode().setLogical(sub);
        grf.setNamePosition(readNamePosition(eltKey, attributes));
        configureDraw(grf, eltKey, attributes);
        return grf;
    }

    /** Read a port. */
    private AlgaGraph readPort(String eltKey, Map <String, String> attributes) throws SAXException
    // =============================================================================================
    {
        String name			= readAltaName(eltKey, attributes);
        AltaFlow flow		= _equipHandler.getFlow(name);
        if (flow == null)
        {
            warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_CONTENT_PORT_UNKNOWN", name), getLocator()));
            return null;
        }
        AlgaPort grf	= new AlgaPort().setFlow(flow);
        grf.setNamePosition(readNamePosition(eltKey, attributes));
        // location.automatic is optional and defaults to false.
        grf.setAutomaticPosition(readBoolean(eltKey, "location.automatic", attributes, true, false));
        configureDraw(grf, eltKey, attributes);
        return grf;
    }

    /** Read a link. */
    private AlgaGraph readLink(String eltKey, Map <String, String> attributes) throws SAXException
    // ============================================================================================
    {
        // Unlike nodes and ports, links are resolved by numeric id.
        long id		= readID(eltKey, "id", attributes);
        AltaLink link	= _equipHandler.getLink(id);
        if (link == null)
        {
            warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_CONTENT_LINK_UNKNOWN", id), getLocator()));
            return null;
        }
        AlgaLink grf	= new AlgaLink().setLogical(link);
        // Links read only the locked flag, not cx or cy; their route comes from the alga.point
        // children that follow.
        configureGraph(grf, eltKey, attributes);
        grf.setDrawArrow(readBoolean(eltKey, "arrow", attributes, true, false));
        // style is optional. "pipe" and "standard" switch the pipe look on or off, and any other
        // value is warned about, leaving the link as the constructor set it.
        String attrValue		= attributes.get("style");
        if (attrValue != null && !attrValue.isEmpty())
        {
            if (attrValue.equals("pipe"))
            {
                grf.setPipeStyle(true);
            }
            else if (attrValue.equals("standard"))
            {
                grf.setPipeStyle(false);
            }
            else
            {
                warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", eltKey, "style", attrValue), getLocator()));
            }
        }
        return grf;
    }

    /** Read a form. */
    private AlgaGraph readForm(String eltKey, Map <String, String> attributes) throws SAXException
    // ===========================================================================================
    {
        // A missing or unrecognised form type yields null, so the form is skipped.
        AlgaForm.Type type	= readFormType(eltKey, attributes);
        if (type != null)
        {
            AlgaForm grf	= new AlgaForm(type);
            configureForm(grf, eltKey, attributes);
            return grf;
        }
        return null;
    }

    /** Read an icon. */
    private AlgaGraph readIcon(String eltKey, Map <String, String> attributes) throws SAXException
    // ===========================================================================================
    {
        // Loading the icon is delegated to the equipment handler. A null icon skips the element.
        DBIcon dbIcon	= _equipHandler.readIcon(eltKey, attributes);
        if (dbIcon == null)
        {
            return null;
        }
        AlgaImage grf	= new AlgaImage().setDBIcon(dbIcon);
        configureDraw(grf, eltKey, attributes);

        ImageIcon image	= dbIcon.getImage();
        // When w or h is absent, the image's own width or height is used.
        grf.setW(readPositiveInteger(eltKey, "w", attributes, true, image.getIconWidth()));
        grf.setH(readPositiveInteger(eltKey, "h", attributes, true, image.getIconHeight()));

        return grf;
    }

    /** Read a text. */
    private AlgaGraph readText(String eltKey, Map <String, String> attributes) throws SAXException
    // ===========================================================================================
    {
        AlgaText grf	= new AlgaText();
        configureForm(grf, eltKey, attributes);
        // Font defaults are size 12, not bold and not italic.
        grf.setFont(readPositiveInteger(eltKey, "font.size", attributes, true, 12),
                    readBoolean(eltKey, "font.bold", attributes, true, false),
                    readBoolean(eltKey, "font.italic", attributes, true, false)
                    );
        // Alignment defaults to left and top when the attributes are absent or unrecognised.
        grf.setHorizontalAlignement(readHAlignement(eltKey, attributes));
        grf.setVerticalAlignement(readVAlignement(eltKey, attributes));
        return grf;
    }

    /** Read a polygone. */
    private AlgaGraph readPoly(String eltKey, Map <String, String> attributes) throws SAXException
    // ============================================================================================
    {
        // A polygon gets the locked flag and colours but no position; its shape comes from the
        // alga.point children.
        AlgaPolygone grf	= new AlgaPolygone();
        configureGraph(grf, eltKey, attributes);
        configureColors(grf, eltKey, attributes);
        return grf;
    }

    /** Read a line. */
    private AlgaGraph readLine(String eltKey, Map <String, String> attributes) throws SAXException
    // ===========================================================================================
    {
        AlgaLine grf	= new AlgaLine();
        configureGraph(grf, eltKey, attributes);
        // color.f is read as mandatory. The null check keeps the line's existing foreground if the
        // read yields no colour.
        Color fore		= readColor(eltKey, "color.f", attributes, false);
        if (fore != null)
        {
            grf.setForeground(fore);
        }
        grf.setArrowBegin(readBoolean(eltKey, "arrow.begin", attributes, true, false));
        grf.setArrowEnd(readBoolean(eltKey, "arrow.end", attributes, true, false));
        return grf;
    }

    /** Read a point. */
    private Pt readPoint(String eltKey, Map <String, String> attributes) throws SAXException
    // =====================================================================================
    {
        // x and y are mandatory; the point style is optional and defaults to NONE.
        int x			= readPositiveInteger(eltKey, "x", attributes, false, 0);
        int y			= readPositiveInteger(eltKey, "y", attributes, false, 0);
        Pt.Style style	= readPointStyle(eltKey, attributes);
        return new Pt(x, y).setStyle(style);
    }

    /** Read a form type. */
    private AlgaForm.Type readFormType(String eltKey, Map <String, String> attributes) throws SAXException
    {
        // The type attribute is mandatory for forms.
        String attrValue							= attributes.get("type");
        if (attrValue == null || attrValue.isEmpty())
        {
            error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", eltKey, "type"), getLocator()));
        }
        // A value that fromXML does not recognise is reported. Returning null makes readForm drop
        // the element.
        AlgaForm.Type res										= AlgaForm.Type.fromXML(attrValue);
        if (res == null)
        {
            error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", eltKey, "type", attrValue), getLocator()));
            return null;
        }
        return res;
    }

    /** Read a name position. */
    private NamePosition readNamePosition(String eltKey, Map <String, String> attributes) throws SAXException
    {
        // An absent position silently means TOP, and an unrecognised one warns and also means TOP.
        // The alignment and point-style readers below follow the same pattern.
        String attrValue	= attributes.get("text.position");
        if (attrValue == null || attrValue.isEmpty())
        {
            return NamePosition.TOP;
        }
        NamePosition res	= NamePosition.fromXML(attrValue);
        if (res == null)
        {
            warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", eltKey, "text.position", attrValue), getLocator()));
            return NamePosition.TOP;
        }
        return res;
    }

    /** Read the vertical alignement. */
    private AlgaText.VAlignement readVAlignement(String eltKey, Map <String, String> attributes) throws SAXException
    {
        String attrValue	= attributes.get("align.v");
        if (attrValue == null || attrValue.isEmpty())
        {
            return AlgaText.VAlignement.TOP;
        }
        AlgaText.VAlignement res	= AlgaText.VAlignement.fromXML(attrValue);
        if (res == null)
        {
            warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", eltKey, "align.v", attrValue), getLocator()));
            return AlgaText.VAlignement.TOP;
        }
        return res;
    }

    /** Read an horizontal alignement. */
    private AlgaText.HAlignement readHAlignement(String eltKey, Map <String, String> attributes) throws SAXException
    {
        String attrValue	= attributes.get("align.h");
        if (attrValue == null || attrValue.isEmpty())
        {
            return AlgaText.HAlignement.LEFT;
        }
        AlgaText.HAlignement res	= AlgaText.HAlignement.fromXML(attrValue);
        if (res == null)
        {
            warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", eltKey, "align.h", attrValue), getLocator()));
            return AlgaText.HAlignement.LEFT;
        }
        return res;
    }

    /** Read a point style. */
    private Pt.Style readPointStyle(String eltKey, Map <String, String> attributes) throws SAXException
    {
        String attrValue	= attributes.get("style");
        if (attrValue == null || attrValue.isEmpty())
        {
            return Pt.Style.NONE;
        }
        Pt.Style res	= Pt.Style.fromXML(attrValue);
        if (res == null)
        {
            warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", eltKey, "style", attrValue), getLocator()));
            return Pt.Style.NONE;
        }
        return res;
    }

    /** Read a rotation: only 0 and 90 degrees are supported. */
    private boolean readRotation(String eltKey, Map <String, String> attributes) throws SAXException
    {
        String attrValue	= attributes.get("rotate");
        if (attrValue == null || attrValue.isEmpty())
        {
            return false;
        }
        // Integer.MIN_VALUE acts as a sentinel: a value that fails to parse keeps it and falls
        // into the warning branch.
        int deg	= Integer.MIN_VALUE;
        try
        {
            deg	= Integer.parseInt(attrValue);
        }
        catch (NumberFormatException exc)
        {
            // EMPTY.
        }
        // Only 90 means rotated. For example, "180" or "abc" warn and return false, and an absent
        // value returns false with no warning.
        if (deg == 90)
        {
            return true;
        }
        else if (deg == 0)
        {
            return false;
        }
        else
        {
            warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", eltKey, "rotate", attrValue), getLocator()));
            return false;
        }
    }

    /** Read a color. */
    private Color readColor(String eltName, String attrName, Map <String, String> attributes, boolean opt) throws SAXException
    {
        // Search for the value.
        String attrValue	= attributes.get(attrName);
        // With opt true, a missing value just means no colour. With opt false, it is reported as a
        // missing attribute.
        if (attrValue == null || attrValue.isEmpty())
        {
            if (opt)
            {
                return null;
            }
            else
            {
                error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", eltName, attrName), getLocator()));
            }
        }
        Color result	= null;
        try
        {
            // A null parse result for a mandatory colour becomes an IllegalArgumentException, so a
            // bad value and an empty result share the same format error.
            result	= DBObjectXmlUtility.readColor(attrValue, opt);
            if (result == null && ! opt)
                throw new IllegalArgumentException();
        }
        catch (IllegalArgumentException exc)
        {
            error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", eltName, attrName, attrValue), getLocator()));
        }
        // The result may be null, so callers check it before applying it.
        return result;
    }

    /** Configure a graph. */
    private void configureGraph(AlgaGraph grf, String eltKey, Map <String, String> attributes) throws SAXException
    // ==========================================================================================================
    {
        // Every kind of graph goes through here; locked is optional and defaults to false.
        grf.setLocked(readBoolean(eltKey, "locked", attributes, true, false));
    }

    /** Configure a draw. */
    private void configureDraw(AlgaDraw grf, String eltKey, Map <String, String> attributes) throws SAXException
    // ==========================================================================================================
    {
        configureGraph(grf, eltKey, attributes);
        // cx and cy are mandatory for every drawn item: nodes, ports, icons, forms and texts.
        grf.setCX(readPositiveInteger(eltKey, "cx", attributes, false, 0));
        grf.setCY(readPositiveInteger(eltKey, "cy", attributes, false, 0));
        // Transforms are appended in attribute order rotate, mirror.h, mirror.v. For example,
        // rotate="90" with mirror.v="true" gives ROTATE then MIRRORV.
        if (readRotation(eltKey, attributes))
        {
            grf.getTransform().add(AlgaTransform.Type.ROTATE);
        }
        if (readBoolean(eltKey, "mirror.h", attributes, true, false))
        {
            grf.getTransform().add(AlgaTransform.Type.MIRRORH);
        }
        if (readBoolean(eltKey, "mirror.v", attributes, true, false))
        {
            grf.getTransform().add(AlgaTransform.Type.MIRRORV);
        }
    }

    /** Configure a form. */
    private void configureForm(AlgaForm grf, String eltKey, Map <String, String> attributes) throws SAXException
    // ==========================================================================================================
    {
        configureDraw(grf, eltKey, attributes);
        // Forms and texts must give w and h, unlike icons, which fall back to the image size.
        grf.setW(readPositiveInteger(eltKey, "w", attributes, false, 0));
        grf.setH(readPositiveInteger(eltKey, "h", attributes, false, 0));
        configureColors(grf, eltKey, attributes);
    }

    /** Configure the colors. */
    private void configureColors(AlgaGraph grf, String eltKey, Map <String, String> attributes) throws SAXException
    {
        // The background is optional; giving one makes the graph opaque with that colour, and
        // leaving it out makes the graph transparent.
        Color back		= readColor(eltKey, "color.b", attributes, true);
        if (back != null)
        {
            grf.setOpaque(true).setBackground(back);
        }
        else
        {
            grf.setOpaque(false);
        }
        // The foreground is read as mandatory and is applied only when a colour results.
        Color fore		= readColor(eltKey, "color.f", attributes, false);
        if (fore != null)
        {
            grf.setForeground(fore);
        }
    }

}
