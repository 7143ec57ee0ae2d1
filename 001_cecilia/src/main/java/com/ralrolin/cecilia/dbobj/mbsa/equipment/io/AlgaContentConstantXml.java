/*
 * Names of the XML elements and attributes for saved content. The elements cover the view, sheets
 * and each graphic kind down to link points. The attributes cover selection, lock, position and
 * size, rotation and mirroring, colours, text font and alignment, arrows, style and sheet
 * visibility. As interface fields, every constant is implicitly public static final.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.io;

/**
 * xml constant of the save content.
 * 
 */
public interface AlgaContentConstantXml {

    String ELT_VIEW = "alga.view";
    String ELT_SHEET = "alga.sheet";
    String ELT_GROUP = "alga.group";
    String ELT_TEXT = "alga.text";
    String ELT_ICON = "alga.icon";
    String ELT_FORM = "alga.form";
    String ELT_LINE = "alga.line";
    String ELT_POLY = "alga.poly";
    String ELT_NODE = "alga.node";
    String ELT_PORT = "alga.port";
    String ELT_LINK = "alga.link";
    String ELT_POINT = "alga.point";

    /**
     * Selection and lock state of a graphic.
     */
    String ATT_SELECTED = "selected";
    String ATT_LOCKED = "locked";

    /**
     * Top-left position, and w/h size, of a graphic.
     */
    String ATT_X = "x";
    String ATT_Y = "y";
    String ATT_AUTOMATIC = "location.automatic";
    // center for object like circle
    String ATT_CX = "cx";
    String ATT_CY = "cy";
    String ATT_WIDTH = "w";
    String ATT_HEIGHT = "h";
    String ATT_ROTATE = "rotate";
    String ATT_MIRRORH = "mirror.h";
    String ATT_MIRRORV = "mirror.v";
    String ATT_COLOR_FORE = "color.f";
    String ATT_COLOR_BACK = "color.b";

    String ATT_TEXT_FONT_SIZE = "font.size";
    String ATT_TEXT_FONT_BOLD = "font.bold";
    String ATT_TEXT_FONT_ITALIC = "font.italic";
    String ATT_TEXT_ALIGN_V = "align.v";
    String ATT_TEXT_ALIGN_H = "align.h";
    //this position is for node, port, link
    String ATT_TEXT_POSITION = "text.position";

    /**
     * Arrow flags for each end of a line, plus a single arrow setting for links.
     */
    String ATT_ARROW_BEGIN = "arrow.begin";
    String ATT_ARROW_END = "arrow.end";
    String ATT_LINK_ARROW = "arrow";

    String ATT_STYLE = "style";

    String ATT_SHEET_VISIBLE = "visible";

}
