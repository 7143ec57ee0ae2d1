/*
 * Serializes an equipment's graphical content as XML written to an Appendable, as one alga.view
 * element that holds one alga.sheet per sheet. write walks the sheets, writeSheet walks each
 * sheet's graphs, and writeGraph picks a writer for each graph by its runtime type; groups recurse
 * back into writeGraph. Shared attributes come from writeAttrsDraw and writeAttrsForm, and point
 * lists come from writePoints. Nesting is shown by indent strings that grow by two spaces per
 * level. A graph of an unhandled type is skipped with a severe log entry, and output continues.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.io;

import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContent;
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
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;

import java.io.IOException;
import java.util.Collection;
import java.util.logging.Logger;

/**
 * Store of AltaGraph on equipment in a XML file.<br/>
 */
public class AlgaContentWriterXml implements DBObjectXmlConstant
                                           ,AlgaContentConstantXml
{
    private static Logger _LOG = Logger.getLogger(AlgaContentWriterXml.class.getPackage().getName());

    /**
     * Output target that every write method appends to in call order; any IOException it throws
     * propagates out of write.
     */
    Appendable        _out;
    AltaEquipment     _equip;
    /**
     * Source of the sheets and of the current sheet.
     */
    AlgaContent _content;

    public AlgaContentWriterXml(Appendable     out
                                ,AlgaContent content
                                ,AltaEquipment     equip
                                )
    {
        _out = out;
        _content = content;
        _equip = equip;
    }
    
    /**
     * Writes the whole view, with its id always written as 0; sheets are indented two spaces
     * deeper than the view tags.
     */
    public void write(String indent)
        throws IOException
    {
        _out.append(indent).append("<").append("alga.view").append(" id='0'>\n");
        String indentChild = indent + "  ";
        AlgaSheet sheetSelected = _content.getCurrentSheet(); 
        for(AlgaSheet sheet : _content.getSheets()) {
            // Sets the selection flag on the model itself so that writeSheet can read it, leaving
            // only the current sheet selected; writing therefore changes each sheet's selection
            // state.
            sheet.setSelected( sheet == sheetSelected);
            writeSheet( sheet, indentChild);
        }
        _out.append(indent).append("</").append("alga.view").append(">\n");
    }

    /**
     * Writes a sheet with its number as id, its escaped name and its visibility, and adds
     * selected='true' only for the current sheet. For example, sheet 3 named Main that is visible,
     * selected and empty gives a self-closed alga.sheet with id='3' name='Main' visible='true'
     * selected='true'.
     */
    private void writeSheet(AlgaSheet sheet, String indent)
        throws IOException
    {
        Collection<AlgaGraph> dws = sheet.getGraphs();
        _out.append(indent).append("<").append("alga.sheet");
        _out.append(" ").append("id").append("='").append(Integer.toString(sheet.getNumber())).append("'");
            DBObjectXmlUtility.appendXML( _out.append(" ").append("name").append("='"), sheet.getName()).append("'");
            _out.append(" ").append("visible").append("='").append(Boolean.toString(sheet.isVisible())).append("'");
        if( sheet.isSelected())
            _out.append(" ").append("selected").append("='").append("true'");

        // An empty sheet is self-closed; otherwise its graphs go between an open and a close tag.
        if( dws.size() > 0){
            _out.append(">\n");
            String indentChild = indent + "  ";

            for(AlgaGraph dw : dws){
                // A graph that could not be written is logged and skipped, so the graphs after it
                // still appear.
                if( ! writeGraph( dw, indentChild)){
                    _LOG.severe("An "+AlgaGraph.class.getSimpleName()+" has not been writed: "+dw.toString());
                }
            }
            _out.append(indent).append("</").append("alga.sheet").append(">\n");
        } else {
            _out.append("/>\n");
        }
    }

    /**
     * Returns the chosen writer's result, and false means nothing was written. In the form branch,
     * text and image are tested before the generic form; if those tests came later, texts and
     * images would be written as plain forms. A draw or points graph that matches none of the
     * inner tests drops through to the final false.
     */
    private boolean writeGraph(AlgaGraph dw, String indent)
        throws IOException
    {
        if( dw instanceof AlgaDraw){
            if( dw instanceof AlgaForm){
                if(      dw instanceof AlgaText) return writeText( ((AlgaText)dw), indent);
                else if( dw instanceof AlgaImage) return writeIcon( ((AlgaImage)dw), indent);
                else return writeForm( ((AlgaForm)dw), indent);
            } else 
            if( dw instanceof AlgaNode) return writeNode( ((AlgaNode)dw), indent);
            else
            if( dw instanceof AlgaPort) return writePort( ((AlgaPort)dw), indent);
        } else 
        if( dw instanceof AlgaPoints){
            if( dw instanceof AlgaPolygone) return writePolygone( ((AlgaPolygone)dw), indent);
            else
            if( dw instanceof AlgaLine) return writeLine( ((AlgaLine)dw), indent);
            else
            if( dw instanceof AlgaLink) return writeLink( ((AlgaLink)dw), indent);
        } else 
        if( dw instanceof AlgaGroup){
            // Groups call back into writeGraph, so nested groups are written to any depth.
            return writeGroup( ((AlgaGroup)dw), indent);
        }
        
        return false;
    }

    /**
     * Reports success even when some children failed and were only logged.
     */
    private boolean writeGroup(AlgaGroup dw, String indent)
        throws IOException
    {
        _out.append(indent).append("<").append("alga.group").append(">\n");
        String indentChild = indent + "  ";

        for(AlgaGraph d : dw.getGraphs()){
            if( ! writeGraph( d, indentChild)){
                _LOG.severe("An "+AlgaGraph.class.getSimpleName()+" has not been writed: "+d.toString());
            }
        }
        _out.append(indent).append("</").append("alga.group").append(">\n");
        return true;
    }

    /**
     * Writes a self-closed node with its name from the logical object, then the position and
     * transform attributes, then the text position encoded by the position's own toXML.
     */
    private boolean writeNode(AlgaNode node, String indent)
        throws IOException
    {
        _out.append(indent).append("<").append("alga.node");
            DBObjectXmlUtility.appendXML( _out.append(" ").append("name").append("='"), node.getLogical().getName()).append("'");
        writeAttrsDraw( node);
            _out.append(" ").append("text.position").append("='").append( node.getNamePosition().toXML()).append("'");
        _out.append("/>\n");
        return true;
    }

    /**
     * Same layout as writeNode, but the name comes from the port's flow, and
     * location.automatic='true' is added only when the position is automatic.
     */
    private boolean writePort(AlgaPort port, String indent)
        throws IOException
    {
        _out.append(indent).append("<").append("alga.port");
            DBObjectXmlUtility.appendXML(_out.append(" ").append("name").append("='"), port.getFlow().getName()).append("'");
        writeAttrsDraw( port);
            _out.append(" ").append("text.position").append("='").append( port.getNamePosition().toXML()).append("'");
        if( port.isAutomaticPosition())
            _out.append(" ").append("location.automatic").append("='true'");
        _out.append("/>\n");
        return true;
    }

    /**
     * Identifies the link by its logical object's numeric id; locked, arrow and pipe style are
     * written only when set. A link without points is self-closed; otherwise its points are nested
     * one level deeper.
     */
    private boolean writeLink(AlgaLink link, String indent)
        throws IOException
    {
        _out.append(indent).append("<").append("alga.link");
            _out.append(" ").append("id").append("='").append( Long.toString(link.getLogical().getID())).append("'");
        if( link.isLocked()) _out.append( " ").append("locked").append("='true'");
        if( link.isDrawArrow()) _out.append( " ").append("arrow").append("='true'");
        if( link.isPipeStyle()) _out.append( " ").append("style").append("='pipe'");
        
        if( link.getPoints().size() > 0){
            _out.append(">\n");
            writePoints( link, indent+"  ");
            _out.append(indent).append("</").append("alga.link").append(">\n");
        } else {
            _out.append("/>\n");
        }
        return true;
    }
    
    /**
     * Writes a self-closed form with its type encoded by the type's toXML, followed by the
     * position, size and color attributes.
     */
    private boolean writeForm(AlgaForm form, String indent)
        throws IOException
    {
        _out.append(indent).append("<").append("alga.form");
            DBObjectXmlUtility.appendXML(_out.append(" ").append("type").append("='"), form.getType().toXML()).append("'");
        writeAttrsForm( form);
        _out.append("/>\n");
        return true;
    }
    
    private boolean writeIcon(AlgaImage icon, String indent)
        throws IOException
    {
        // An image without a database icon is reported as not written, so writeSheet or writeGroup
        // also logs it as severe.
        if( icon.getDBIcon() == null){
            _LOG.warning("Icon is undefined");
            return false;
        }
        
        _out.append(indent).append("<").append("alga.icon");
        // The icon's folder is written by the shared utility onto the same output, between the tag
        // name and the position attributes.
        DBObjectXmlUtility.writeDBFolder(_out, icon.getDBIcon().getDBFolder(), null);
        writeAttrsDraw( icon);
            _out.append(" ").append("w").append("='").append(Integer.toString(icon.getW())).append("'");
            _out.append(" ").append("h").append("='").append(Integer.toString(icon.getH())).append("'");
        _out.append("/>\n");
        return true;
    }
    
    /**
     * Text is the one form written as element content, escaped, so the close tag follows the text
     * directly with no newline or indent. Font size and both alignments are always written; bold
     * and italic are written only when set.
     */
    private boolean writeText(AlgaText text, String indent)
        throws IOException
    {
        _out.append(indent).append("<").append("alga.text");
        writeAttrsForm( text);
            _out.append(" ").append("font.size").append("='").append(Integer.toString(text.getFontSize())).append("'");
        if( text.isFontBold()) _out.append(" ").append("font.bold").append("='true'");
        if( text.isFontItalic()) _out.append(" ").append("font.italic").append("='true'");
            DBObjectXmlUtility.appendXML(_out.append(" ").append("align.h").append("='"), text.getHorizontalAlignement().toXML()).append("'");
            DBObjectXmlUtility.appendXML(_out.append(" ").append("align.v").append("='"), text.getVerticalAlignement().toXML()).append("'");
        _out.append(">");
        DBObjectXmlUtility.appendXML( _out, text.getText());
        _out.append("</").append("alga.text").append(">\n");
        return true;
    }

    /**
     * The points are always nested, and the close tag is written even when the point list is
     * empty. The background color carries the opacity flag, while the foreground is always passed
     * true.
     */
    private boolean writePolygone(AlgaPolygone poly, String indent)
        throws IOException
    {
        _out.append(indent).append("<").append("alga.poly");
        if( poly.isLocked()) _out.append( " ").append("locked").append("='true'");
        DBObjectXmlUtility.writeAttrColor(_out, "color.b", poly.isOpaque(), poly.getBackground());
        DBObjectXmlUtility.writeAttrColor(_out, "color.f", true, poly.getForeground());
        _out.append(">\n");
        writePoints( poly, indent+"  ");
        _out.append(indent).append("</").append("alga.poly").append(">\n");
        return true;
    }


    /**
     * Same layout as a polygon, with only a foreground color plus optional arrow flags for each
     * end.
     */
    private boolean writeLine(AlgaLine line, String indent)
        throws IOException
    {
        _out.append(indent).append("<").append("alga.line");
        if( line.isLocked()) _out.append( " ").append("locked").append("='true'");
        DBObjectXmlUtility.writeAttrColor(_out, "color.f", true, line.getForeground());
        if(line.isArrowBegin()) _out.append(" ").append("arrow.begin").append("='true'");
        if(line.isArrowEnd()) _out.append(" ").append("arrow.end").append("='true'");
        _out.append(">\n");
        writePoints( line, indent+"  ");
        _out.append(indent).append("</").append("alga.line").append(">\n");
        return true;
    }

    /**
     * Writes one self-closed point per entry, in list order, and leaves out the style attribute
     * when the style is NONE. For example, an unstyled point at 10,20 gives alga.point with only
     * x='10' y='20'.
     */
    private void writePoints(AlgaPoints points, String indent)
        throws IOException
    {
        for(Pt pt : points.getPoints()){
            _out.append(indent).append("<").append("alga.point");
                _out.append(" ").append("x").append("='").append(Integer.toString(pt.getX())).append("'");
                _out.append(" ").append("y").append("='").append(Integer.toString(pt.getY())).append("'");
            if( pt.getStyle() != Pt.Style.NONE)
                _out.append(" ").append("style").append("='").append(pt.getStyle().toXML()).append("'");
            _out.append("/>\n");
        }
    }
    
    /**
     * Appends the attributes that all draws share: locked when set, the cx and cy coordinates, and
     * the transform flags. Rotation is written as the fixed value 90 whenever the transform
     * reports one.
     */
    private void writeAttrsDraw(AlgaDraw dw)
        throws IOException
    {
        if( dw.isLocked())       _out.append( " ").append("locked").append("='true'");
        _out.append(" ").append("cx").append("='").append(Integer.toString(dw.getCX())).append("'");
        _out.append(" ").append("cy").append("='").append(Integer.toString(dw.getCY())).append("'");
        if(dw.getTransform().isRotate())  _out.append(" ").append("rotate").append("='90'");
        if(dw.getTransform().isMirrorH()) _out.append(" ").append("mirror.h").append("='true'");
        if(dw.getTransform().isMirrorV()) _out.append(" ").append("mirror.v").append("='true'");
    }

    /**
     * Adds width, height and both colors after the draw attributes; the background uses the form's
     * opacity flag and the foreground always gets true.
     */
    private void writeAttrsForm(AlgaForm form)
        throws IOException
    {
        writeAttrsDraw( form);
        _out.append(" ").append("w").append("='").append(Integer.toString(form.getW())).append("'");
        _out.append(" ").append("h").append("='").append(Integer.toString(form.getH())).append("'");
        DBObjectXmlUtility.writeAttrColor(_out, "color.b", form.isOpaque(), form.getBackground());
        DBObjectXmlUtility.writeAttrColor(_out, "color.f", true, form.getForeground());
    }
}
