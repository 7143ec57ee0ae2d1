/*
 * Supplies Swing icons looked up by string key through one shared instance of a ResIcoAbstract
 * subclass. The static getImageIcon passes a key, together with the size returned by getIconSize,
 * to that instance's getIcon. createBundle loads the ResourceBundle named by getResourceName for a
 * given locale. Each public constant is a key string equal to its own name, grouped by the drawing
 * or editing area it belongs to.
 */
package com.ralrolin.cecilia.dbobj.mbsa;

import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Fournisseur d'IcÃ´nes
 */
public class ResIcoOcas extends ResIcoAbstract {
    /**
     * The constructor is protected rather than private, so subclasses and classes in this package
     * can still create further instances beside the shared one.
     */
    protected ResIcoOcas() {}
    /**
     * Returns the fixed identifier the base class asks for; it is kept exactly as written.
     */
    protected String getIDKey() { return "Io"; }
    /**
     * ResourceBundle.getBundle falls back through less specific locales down to the base bundle,
     * and throws MissingResourceException if none exists under the resolved name.
     */
    protected ResourceBundle createBundle(Locale lgg) {
        return ResourceBundle.getBundle(getResourceName(), lgg);
    }

    /**
     * Created eagerly during class initialisation, so the static accessors below find it already
     * set on their first call.
     */
    private static ResIcoOcas _instance = new ResIcoOcas();
    /**
     * Declared as the base type, so callers see only the ResIcoAbstract API.
     */
    public static ResIcoAbstract getInstance() { return _instance; }
    /**
     * The size is read from getIconSize on every call rather than stored, so each lookup uses
     * whatever size that method returns at the time.
     */
    public static ImageIcon getImageIcon(String key) { return _instance.getIcon(key, getIconSize()); }

    // Dessin
    public static final String CMD_DRAW_ARROW_1H = "CMD_DRAW_ARROW_1H";
    /**
     * Shape-drawing keys, for example CMD_DRAW_ARROW_1H, are passed unchanged to getImageIcon as
     * the lookup key.
     */
    public static final String CMD_DRAW_ARROW_1L = "CMD_DRAW_ARROW_1L";
    public static final String CMD_DRAW_ARROW_2H = "CMD_DRAW_ARROW_2H";
    public static final String CMD_DRAW_ARROW_2L = "CMD_DRAW_ARROW_2L";
    public static final String CMD_DRAW_ARROW_3 = "CMD_DRAW_ARROW_3";
    public static final String CMD_DRAW_CERCLE = "CMD_DRAW_CERCLE";
    public static final String CMD_DRAW_LINE = "CMD_DRAW_LINE";
    public static final String CMD_DRAW_POLYGONE = "CMD_DRAW_POLYGONE";
    public static final String CMD_DRAW_RECTANGLE = "CMD_DRAW_RECTANGLE";
    public static final String CMD_DRAW_RECTANGLE_ROUND = "CMD_DRAW_RECTANGLE_ROUND";
    public static final String CMD_DRAW_TEXT = "CMD_DRAW_TEXT";

    // GRF_ALIGN
    public static final String CMD_GRF_ALIGN_B = "CMD_GRF_ALIGN_B";
    /**
     * Alignment keys differ only by their final letter, so a new variant must keep the name and
     * value identical to stay consistent with the rest.
     */
    public static final String CMD_GRF_ALIGN_C = "CMD_GRF_ALIGN_C";
    public static final String CMD_GRF_ALIGN_H = "CMD_GRF_ALIGN_H";
    public static final String CMD_GRF_ALIGN_L = "CMD_GRF_ALIGN_L";
    public static final String CMD_GRF_ALIGN_R = "CMD_GRF_ALIGN_R";
    public static final String CMD_GRF_ALIGN_T = "CMD_GRF_ALIGN_T";
    public static final String CMD_GRF_ALIGN_V = "CMD_GRF_ALIGN_V";

    // GRF_DISTRIB
    public static final String CMD_GRF_DISTRIB_H = "CMD_GRF_DISTRIB_H";
    /**
     * Horizontal and vertical distribution form a pair.
     */
    public static final String CMD_GRF_DISTRIB_V = "CMD_GRF_DISTRIB_V";

    // GRF_EAR
    public static final String CMD_GRF_BACKGROUND = "CMD_GRF_BACKGROUND";
    public static final String CMD_GRF_FOREGROUND = "CMD_GRF_FOREGROUND";

    //GRF_TEXT
    public static final String CMD_GRF_TEXT_B = "CMD_GRF_TEXT_B";
    public static final String CMD_GRF_TEXT_C = "CMD_GRF_TEXT_C";
    public static final String CMD_GRF_TEXT_L = "CMD_GRF_TEXT_L";
    public static final String CMD_GRF_TEXT_N = "CMD_GRF_TEXT_N";
    public static final String CMD_GRF_TEXT_R = "CMD_GRF_TEXT_R";
    public static final String CMD_GRF_TEXT_T = "CMD_GRF_TEXT_T";


    // divers
    public static final String CMD_GRF_GROUP = "CMD_GRF_GROUP";
    public static final String CMD_GRF_UNGROUP = "CMD_GRF_UNGROUP";
    /**
     * Mirroring comes in a horizontal and a vertical variant.
     */
    public static final String CMD_GRF_MIROIR_H = "CMD_GRF_MIROIR_H";
    public static final String CMD_GRF_MIROIR_V = "CMD_GRF_MIROIR_V";
    public static final String CMD_GRF_ROTATION = "CMD_GRF_ROTATION";
    public static final String CMD_GRF_LOCK = "CMD_GRF_LOCK";
    public static final String CMD_GRF_UNLOCK = "CMD_GRF_UNLOCK";
    public static final String CMD_GRF_EQUIDIST = "CMD_GRF_EQUIDIST";

    // Link
    public static final String CMD_LINK_ARROW_YES = "CMD_LINK_ARROW_YES";
    public static final String CMD_LINK_ARROW_NO = "CMD_LINK_ARROW_NO";

    /**
     * Link routing shapes: a direct link, then variants with one or two intermediate points.
     */
    public static final String CMD_LINK_DIRECT = "CMD_LINK_DIRECT";
    public static final String CMD_LINK_1POINT_BL = "CMD_LINK_1POINT_BL";
    public static final String CMD_LINK_1POINT_BR = "CMD_LINK_1POINT_BR";
    public static final String CMD_LINK_2POINT_H = "CMD_LINK_2POINT_H";
    public static final String CMD_LINK_2POINT_V = "CMD_LINK_2POINT_V";
    public static final String CMD_LINK_1POINT_TL = "CMD_LINK_1POINT_TL";
    public static final String CMD_LINK_1POINT_TR = "CMD_LINK_1POINT_TR";

    public static final String CMD_LINK_BODY_FILL = "CMD_LINK_BODY_FILL"; // bloc rempli
    public static final String CMD_LINK_BODY_PIPE = "CMD_LINK_BODY_PIPE"; // lignes

    /**
     * The three break styles describe how a link is drawn where it meets another element.
     */
    public static final String CMD_LINK_BREAK_NONE = "CMD_LINK_BREAK_NONE"; // Sans rencontre
    public static final String CMD_LINK_BREAK_POINT = "CMD_LINK_BREAK_POINT"; // rencontre par point
    public static final String CMD_LINK_BREAK_RECT = "CMD_LINK_BREAK_RECT"; // rencontre rectangle

    // IO PORT
    public static final String IO_PORT_EAST  = "IO_PORT_EAST";
    /**
     * Four port keys, one for each compass side.
     */
    public static final String IO_PORT_NORTH = "IO_PORT_NORTH";
    public static final String IO_PORT_WEST  = "IO_PORT_WEST";
    public static final String IO_PORT_SOUTH = "IO_PORT_SOUTH";

    // TEXTE (Alignement)
    public static final String TEXT_BOTTOM_ALIGN = "TEXT_BOTTOM_ALIGN";
    /**
     * Text alignment keys cover three horizontal and three vertical positions.
     */
    public static final String TEXT_CENTER_ALIGN = "TEXT_CENTER_ALIGN";
    public static final String TEXT_LEFT_ALIGN = "TEXT_LEFT_ALIGN";
    public static final String TEXT_MIDDLE_ALIGN = "TEXT_MIDDLE_ALIGN";
    public static final String TEXT_RIGHT_ALIGN = "TEXT_RIGHT_ALIGN";
    public static final String TEXT_TOP_ALIGN = "TEXT_TOP_ALIGN";

    // PI
    public static final String REMPLACER_PI = "REMPLACER_PI";
    /**
     * Unlike the CMD_ keys, these have no group prefix, but they follow the same rule that each
     * value equals its name.
     */
    public static final String SHEET_IMG ="SHEET_IMG";
    public static final String ICONE_PI ="ICONE_PI";
    public static final String CODE_PI  ="CODE_PI";
    public static final String LIENS_PI ="LIENS_PI";
    public static final String EVENT_PROPERTIES ="EVENT_PROPERTIES";
}
