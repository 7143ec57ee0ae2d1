package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.plugin.faulttree.compute.CAASelector;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*************************************************************************************************************************************************************************
 * <b>Title</b>: ExportItem.java<br>
 * <b>Description</b>: Describes one export: its format, its target file and its options. The nested Format
 * enumeration lists the available export formats.<br>
 *
 **************************************************************************************************************************************************************************/
public class ExportItem
implements
        Cloneable {

    private static Logger _LOG = Logger.getLogger( ExportItem.class.getPackage().getName());
    private Format _format = Format.RESULT_WORD;
    private File _file;
    private boolean _forOneHour;

    /** The format of the export */
    public static enum Format {
        /** Export on Word with the result compute */
        RESULT_WORD(".word.xml", ResCompute.getString("EXPORT_FORMAT_RESULT_WORD")),
        /** Export on Cecilia format XML with the result compute */
        RESULT_XML(".xml", ResCompute.getString("EXPORT_FORMAT_RESULT_XML")),
        /** Export on Docbook with the result compute */
        RESULT_DOCBOOK(".docbook.xml", ResCompute.getString("EXPORT_FORMAT_RESULT_DOCBOOK")),
        /** Export on Docbook with the Export CAA */
        CAA_DOCBOOK(".caa.docbook.xml", ResCompute.getString("EXPORT_FORMAT_CAA_DOCBOOK")),
        /** Export on Word with the Export CAA */
        CAA_WORD(".caa.word.xml", ResCompute.getString("EXPORT_FORMAT_CAA_WORD")),
        /** Export on Word with the Tree event and number */
        TREE_WORD(".tree.word.xml", ResCompute.getString("EXPORT_FORMAT_RESULT_TREE_WORD")),
        /** Export on Word with the list of Events */
        EVENTS_WORD(".list.word.xml", ResCompute.getString("EXPORT_FORMAT_RESULT_EVENT_WORD"));
        ;

        /** The string of the extension for the Format */
        String _ext;

        /** The label used to display this element */
        String _lblKey;

        /**
         * Create a new Format instance
         *
         * @param ext (String) - The string of the extension use for this format when it's generates the name for th file
         * @param lblKey (String) - The label used to display this format
         **/
        Format( String ext, String lblKey) {
            _ext = ext;
            _lblKey = lblKey;
        }

        /** @return The label */
        public String getLabel() {
            return _lblKey;
        }

        /** @return the extension */
        public String getExtention() {
            return _ext;
        }

        /**
         * Determine if the export will be generates the compute tree extension.
         *
         * @return (boolean) - {@link TRUE} - is compute is generate - {@link FALSE} - no compute will be generate
         **/
        public boolean withComputeExt() {
            switch (this) {
                case RESULT_WORD:
                case RESULT_DOCBOOK:
                case RESULT_XML: {
                    return true;
                }
                default:
                    return false;
            }
        }

        /**
         * Determine if the generation of the report will be generate on word.
         *
         * @return (boolean) - {@link TRUE} - If the report are generate on Word - {@link FALSE} - In the other case
         **/
        public boolean isWordExport() {
            switch (this) {
                case RESULT_WORD:
                case CAA_WORD:
                case TREE_WORD:
                case EVENTS_WORD:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Get the list of the Export Item Format.
         *
         * @param computekey (String) - The type of compute used - If the compute is not MCS, only the result formats are available
         * @return (Format[]) - The format values
         **/
        public static final Format[] getValues( String computekey) {
            if (computekey.equals("MCS")) {
                return Format.values();
            } else {
                return new Format[] { RESULT_XML, RESULT_DOCBOOK, RESULT_WORD };
            }
        }
    };

    /** List of the different balises */
    public static final List<String> BALISES = new ArrayList<String>();

    /** Balise for path qualifier */
    public static final String BALISE_PATH = "%path%";

    /** Balise for fault tree project qualifier */
    public static final String BALISE_PROJ = "%proj%";

    /** Balise for fault tree system qualifier */
    public static final String BALISE_SYST = "%syst%";

    /** Balise for fault tree tree name qualifier */
    public static final String BALISE_TREE = "%tree%";

    /** Balise for fault tree tree version qualifier */
    public static final String BALISE_VERS = "%vers%";

    static {
        BALISES.add(BALISE_PATH);
        BALISES.add(BALISE_PROJ);
        BALISES.add(BALISE_SYST);
        BALISES.add(BALISE_TREE);
        BALISES.add(BALISE_VERS);
    }

    /**
     * The OptionsWordView instance for this export. Please check {@link OptionsWordView} and {@link _format}
     */
    protected OptionsWordView _wordOptions;

    /**
     * The CAASelector instance for this export. Please check {@link CAASelector} And {@link _format}.
     */
    protected CAASelector _caaOptions;

    /**
     * Crée un nouvel export donné.
     * 
     * @param exportPath le répertoire par défaut de l'export
     * @param treePath le Path de l'arbre source
     * @param compute le format de calcul de la batch item source.
     */
    public ExportItem( String exportPath, String treePath, String compute) {
        _wordOptions = new OptionsWordView();
        StringBuffer buffer = new StringBuffer(512);
        if (exportPath != null) {
            buffer.append( exportPath);
            if (!exportPath.endsWith("/") && !exportPath.endsWith("\\")) {
                buffer.append( "/");
            }
        } else {
            buffer.append( "./");
        }
        // An empty tree path leaves the %path% marker in the name, to be replaced later by
        // createDirectory.
        if (treePath.isEmpty()) buffer.append( BALISE_PATH);
        else {
            // A non-empty tree path goes into the file name with separators adapted for display,
            // so on Windows "P/S/T;2" becomes "P\S\T;2".
            buffer.append( getAcceptableTreePathFromOriginal( treePath, true));
        }
        // Ajout ou non du format de calcul au nom du fichier
        if (_format.withComputeExt()) buffer.append( ".").append( compute.toLowerCase());
        buffer.append( _format.getExtention());
        // The resolved path is absolute, so a default of "./" is fixed against the working
        // directory at construction time.
        _file = new File( new File( buffer.toString()).getAbsolutePath());
        _forOneHour = false;
    }

    /**
     * Creates a new instance with the {@link xmlItem}.
     * 
     * @param xmlItem The xml element to use to create the {@link ExportItem}
     **/
    public ExportItem( Element xmlItem) {
        load( xmlItem);
    }

    /**
     * Creates a new instance from the src.
     * 
     * @param src (ExportItem) - The src export item to clone.
     **/
    public ExportItem( ExportItem src) {
        // The copy follows the format. Only the options that the format uses are duplicated, and
        // the others stay null, as setFormat and load leave them.
        this._format = src._format;
        this._file = new File( src._file.getPath());
        this._forOneHour = src._forOneHour;
        switch (src._format) {
            case RESULT_WORD:
            case EVENTS_WORD: {
                _wordOptions = new OptionsWordView( src._wordOptions);
                break;
            }
            case CAA_WORD: {
                _wordOptions = new OptionsWordView( src._wordOptions);
                // CAA formats are expected to carry a non-null _caaOptions. A copy of a CAA item
                // without one throws here.
                _caaOptions = src._caaOptions.getCopy();
                break;
            }
            case TREE_WORD: {
                // TREE_WORD always holds an OptionsTreeView, so the cast holds for any item built
                // by setFormat or load.
                _wordOptions = new OptionsWordView.OptionsTreeView( (OptionsWordView.OptionsTreeView) src._wordOptions);
                break;
            }
            case CAA_DOCBOOK: {
                _caaOptions = src._caaOptions.getCopy();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Get the copy of the Export Item.
     * 
     * @return (ExportItem) - The new export item copied to use
     **/
    public ExportItem getCopy() {
        return new ExportItem( this);
    }

    /**
     * Check the correct information for the export
     * 
     * @return (boolean) - {@link TRUE} - If there is error {@link FALSE} - In the other case
     **/
    public boolean withError() {
        return false;
    }

    @SuppressWarnings( "unused")
    public void saveProperties( Appendable output)
    throws IOException {
        output.append( " format=\"").append( _format.toString().toLowerCase()).append( "\"");
        output.append( " path=\"").append( escapeAttr( _file.getAbsolutePath())).append( "\"");
        // Stockage du type de génération pour les exports en fin de batch
        output.append( " forOneHour=\"").append( _forOneHour ? "true" : "false").append( "\"");
    }

    /** @return the value with the characters that are special in a double-quoted XML attribute replaced by entities */
    private static String escapeAttr( String value) {
        return value.replace( "&", "&amp;").replace( "\"", "&quot;").replace( "<", "&lt;");
    }

    /**
     * Write this export as an xml element.
     * 
     * @param output The output to write to
     * @param i The indentation
     */
    public void saveToXML( Appendable output, String i)
    throws IOException {
        output.append( i).append( "<export");
        saveProperties( output);
        switch (_format) {
            case CAA_DOCBOOK:
                output.append( " merge=\"").append( _caaOptions.getMerge() ? "true" : "false").append( "\"");
                break;
            case CAA_WORD:
                output.append( " merge=\"").append( _caaOptions.getMerge() ? "true" : "false").append( "\"");
                break;
            default:
                break;
        }
        switch (_format) {
            case CAA_DOCBOOK: {
                output.append( ">\n");
                saveCAA( output, i);
                output.append( i).append( "</export>\n");
                break;
            }
            case CAA_WORD: {
                output.append( ">\n");
                saveWord( output, i);
                saveCAA( output, i);
                output.append( i).append( "</export>\n");
                break;
            }
            case TREE_WORD:
            case RESULT_WORD:
            case EVENTS_WORD: {
                output.append( ">\n");
                saveWord( output, i);
                output.append( i).append( "</export>\n");
                break;
            }
            default: {
                output.append( "/>\n");
                break;
            }
        }
    }

    /**
     * Write the Word page options (and the tree options if any).
     * 
     * @param output The output to write to
     * @param i The indentation
    */
    private void saveWord( Appendable output, String i)
    throws IOException {
        output.append( i).append( "  <page");
        output.append( " width='").append( Integer.toString( _wordOptions._pageWidth)).append( "'");
        output.append( " height='").append( Integer.toString( _wordOptions._pageHeight)).append( "'");
        output.append( " orientation='").append( Integer.toString( _wordOptions._pageOrientation)).append( "'");
        output.append( "/>\n");
        // Stockage des infos spéciales du TREE_WORD
        if (_wordOptions instanceof OptionsWordView.OptionsTreeView) {
            OptionsWordView.OptionsTreeView treeView = (OptionsWordView.OptionsTreeView) _wordOptions;
            output.append( i).append( "  <gsr");
            output.append( " auto='").append( treeView._gsrAuto ? "true" : "false").append( "'");
            output.append( " level='").append( Integer.toString( treeView._gsrLevel)).append( "'");
            output.append( "/>\n");
        }
    }

    /**
     * Write the CAA attributes.
     * 
     * @param output The output to write to
     * @param i The indentation
    */
    private void saveCAA( Appendable output, String i)
    throws IOException {
        List<Attr.Key> attrs = _caaOptions.getAttributes();
        if (attrs != null && attrs.size() > 0) {
            Iterator<Attr.Key> it = attrs.iterator();
            Attr.Key attr;
            while (it.hasNext()) {
                attr = it.next();
                output.append( i).append( "  <attribute");
                Attr.DefaultKey.saveToXML( attr, output);
                output.append( "/>\n");
            }
        }
    }

    /**
     * Get the informations from the xml
     * 
     * @param xmlElt The element to use as source
     **/
    @SuppressWarnings( "unused")
    public void load( Element xmlElt) {
        // The stored format name is upper-cased back to the enum constant, the reverse of the
        // lower-casing in saveProperties. An unknown name throws IllegalArgumentException.
        _format = Format.valueOf( xmlElt.getAttribute( "format").toUpperCase());
        _file = new File( xmlElt.getAttribute( "path"));
        // Type de génération pour les exports en fin de batch
        _forOneHour = xmlElt.getAttribute( "forOneHour").equals( "true");
        boolean merge = false;
        OptionsWordView options;
        // Récupération des options WORD
        if (_format.isWordExport()) {
            if (_format == Format.TREE_WORD) options = new OptionsWordView.OptionsTreeView();
            else options = new OptionsWordView();
            // If any page or gsr attribute fails to parse, the warning is logged and _wordOptions
            // is not assigned. It keeps its previous value, which is null for an item built from
            // XML.
            try {
                NodeList nl = xmlElt.getChildNodes();
                for (int i = 0; i < nl.getLength(); i++) {
                    Node xmlChild = nl.item( i);
                    String xmlName = xmlChild.getNodeName();
                    if (xmlName.equals( "page")) {
                        options._pageWidth = Integer.parseInt( ((Element) xmlChild).getAttribute( "width"));
                        options._pageHeight = Integer.parseInt( ((Element) xmlChild).getAttribute( "height"));
                        options._pageOrientation = Integer.parseInt( ((Element) xmlChild).getAttribute( "orientation"));
                    } else if (xmlName.equals( "gsr")) {
                        ((OptionsWordView.OptionsTreeView) options)._gsrAuto = Boolean.parseBoolean( ((Element) xmlChild).getAttribute( "auto"));
                        ((OptionsWordView.OptionsTreeView) options)._gsrLevel = Integer.parseInt( ((Element) xmlChild).getAttribute( "level"));
                    }
                }
                _wordOptions = options;
            } catch (Exception exc) {
                _LOG.log( Level.WARNING, "Error during read ExportItemTree options", exc);
            }
        } else {
            _wordOptions = null;
        }
        // Récupération des options CAA
        if (_format == Format.CAA_DOCBOOK || _format == Format.CAA_WORD) {
            merge = xmlElt.getAttribute( "merge").equals( "true");
            List<Attr.Key> attributes = new ArrayList<Attr.Key>();
            try {
                NodeList nl = xmlElt.getChildNodes();
                for (int i = 0; i < nl.getLength(); i++) {
                    Node xmlChild = nl.item( i);
                    String xmlName = xmlChild.getNodeName();
                    if (xmlName.equals( "attribute")) {
                        attributes.add( Attr.DefaultKey.loadFromXML( (Element) xmlChild));
                    }
                }
            } catch (Exception e) {
                _LOG.log( Level.WARNING, "Error during read ExportItemCAA options", e);
            } finally {
                // The selector is built in finally, so a CAA item always gets one, keeping the
                // attributes read before any failure.
                _caaOptions = new CAASelector( attributes, merge);
            }
        } else {
            _caaOptions = null;
        }
    }

    /**
     * Build an html summary of the options of this export.
     * 
     * @return The html summary
    */
    public String getAbstractOptions() {
        StringBuilder buffer = new StringBuilder(128);
        buffer.append( "<html>");
        switch (_format) {
            case CAA_DOCBOOK: {
                _caaOptions.appendAbstract( buffer);
                break;
            }
            case CAA_WORD: {
                _wordOptions.appendAbstract( buffer);
                _caaOptions.appendAbstract( buffer);
                break;
            }
            case RESULT_WORD: {
                _wordOptions.appendAbstract( buffer);
                break;
            }
            case TREE_WORD: {
                _wordOptions.appendAbstract( buffer);
                break;
            }
            case EVENTS_WORD: {
                _wordOptions.appendAbstract( buffer);
                break;
            }
            default:
                break;
        }
        if (_forOneHour) buffer.append( ResCompute.getString( "KEY_0050"));
        // A length of 6 means only "<html>" was written, so no option text was added and the
        // no-option message is shown instead.
        if (buffer.length() == 6) {
            buffer.append( ResCompute.getString( "BATCH_EXPORT_MSG_NO_OPTION"));
        }
        buffer.append( "</html>");
        return buffer.toString();
    }

    /**
     * Get the format of the export
     * 
     * @return (Format) The format of the export
     **/
    public Format getFormat() {
        return _format;
    }

    /**
     * Use to set the type of export for the batch item.
     * 
     * @param value The value to set as format for the export.
     **/
    public void setFormat( Format value) {
        assert value != null;
        // When assertions are disabled, a null format is ignored and the item is left unchanged.
        if (value == null) return;
        // Si aucun changement pour le format ne pas repasser par ici
        if (_format == value) return;
        // Nouveau format
        _format = value;
        // Re création des options
        switch (_format) {
            case CAA_DOCBOOK: {
                // Export Docbook CAA, pas d'options word
                _wordOptions = null;
                // Création des Options CAA
                _caaOptions = new CAASelector( new ArrayList<Attr.Key>(), false);
                break;
            }
            case CAA_WORD: {
                // Création des options WORD
                _wordOptions = new OptionsWordView();
                // Creation des options CAA
                _caaOptions = new CAASelector( new ArrayList<Attr.Key>(), false);
                break;
            }
            case RESULT_WORD: {
                // Création des options word
                _wordOptions = new OptionsWordView();
                // Pas d'options CAA
                _caaOptions = null;
                break;
            }
            case TREE_WORD: {
                // Création des options word
                _wordOptions = new OptionsWordView.OptionsTreeView();
                // Pas d'options CAA
                _caaOptions = null;
                break;
            }
            case EVENTS_WORD: {
                // Création des options word
                _wordOptions = new OptionsWordView();
                // Pas d'options CAA
                _caaOptions = null;
                break;
            }
            default: {
                // Pas d'options word, ni d'options CAA
                _wordOptions = null;
                _caaOptions = null;
                break;
            }
        }
    }

    /**
     * Get the file target of the export.
     * 
     * @return (FIle) - The correct file target
     **/
    public File getFile() {
        return _file;
    }

    /**
     * Set the file for the export.
     * 
     * @param value (File) - The file to use in this export
     **/
    public void setFile( File value) {
        _file = value;
    }

    /**
     * Determine if the export is for one hour is selected or not.
     * 
     * @return (boolean) - True - If selected False - In the other case
     **/
    public boolean isForOneHour() {
        return _forOneHour;
    }

    /**
     * Change the selection on the forOne checkbox
     * 
     * @param value (boolean) - True for set as selected False for set as deselected
     **/
    public void setForOneHour( boolean value) {
        _forOneHour = value;
    }

    /**
     * Get the OptionWordView for this export.
     * 
     * @return (OptionWordView) - The option word view
     **/
    public OptionsWordView getWordOptions() {
        return _wordOptions;
    }

    /**
     * Get the CAA selector for this export item.
     * 
     * @return (CAASelector) - The CAA selector
     **/
    public CAASelector getCAAOptions() {
        return _caaOptions;
    }

    /**
     * Format the width and the height into the name of a standard page format.
     *
     * @param width The width of the page in position
     * @param height The height of the page in position
     * @param orientation The orientation of the page
     * @return (String) - The string corresponding to the format
     **/
    public static String formatToString( int width, int height, int orientation) {
        // For orientation 0 the width and height are swapped, so size is always the dimension
        // being matched and height is the other one.
        int size = width;
        String ori = "P";
        if (orientation == 0) {
            size = height;
            ori = "L";
            height = width;
        }
        // The thresholds are page sizes in points, e.g. 595 x 842 gives "A4P". A0 accepts a
        // difference of up to 9 points, the others up to 1.
        if (Math.abs( 2380 - size) < 10) {
            // A0 84.1 x 118.9 cm
            return "A0"+ori;
        }
        else if (Math.abs( 1684-size) < 2) {
            // A1 59.4 x 84.1 cm
            return "A1"+ori;
        }
        else if (Math.abs( 1190-size) < 2) {
            // A2 42.0 x 59.4 cm Approx.
            return "A2"+ori;
        }
        else if (Math.abs( 842-size) < 2) {
            // A3 29.7 x 42.0 cm
            return "A3"+ori;
        }
        else if (Math.abs( 728-size) < 2) {
            // B4 25.0 x 35.3 cm
            return "B4"+ori;
        }
        else if (Math.abs( 612-size) < 2 && Math.abs( 792-height) < 2) {
            // L 21.6 x 27.9 cm Approx.
            return "L"+ori;
        }
        else if (Math.abs( 595-size) < 2) {
            // A4 21.0 x 29.7 cm Approx.
            return "A4" + ori;
        }
        else if (Math.abs( 515-size) < 2) {
            // B5 17.6 x 25.0 cm Approx.
            return "B5" + ori;
        }
        // An empty string means no known page format matched.
        return "";
    }

    /**
     * Check if the expItem got the same destintion as this one.
     *
     * @param expItem (ExportItem) - The item to verifiy
     * @return (boolean) - {@link TRUE} - If the destination for export item are the same - {@link FALSE} - In the other case
     **/
    public boolean sameDestination( ExportItem expItem) {
        // Vérification des paramètres
        if (expItem == null) return false;
        // Vérification que ce n'est pas le même objet
        if (expItem == this) return true;
        // Vérification de l'instance
        if (!(expItem instanceof ExportItem)) return false;
        // The destination is the same only when both files are null, or both are set to the
        // same file and the formats match.
        if ((expItem.getFile() == null) ^ (getFile() == null)) return false;
        if (expItem.getFile() == null) return true;
        if (!expItem.getFile().equals( getFile())) return false;
        if (!expItem.getFormat().equals( getFormat())) return false;
        return true;
    }

    /**
     * Get the acceptable tree path from the original. See {@link getOriginalFromAcceptableTreePath}
     *
     * @param original (String) - The tree path to transform
     * @param forDisplayUse
     * @return (String) - The new tree path
     **/
    public static final String getAcceptableTreePathFromOriginal( String original, boolean forDisplayUse) {
        // For Windows we need to add the \ instead of /
        if (forDisplayUse && System.getProperty( "os.name").contains( "Windows")) return original.replace( '/', '\\');
        return original;
    }

    /**
     * Convert the acceptable tree path name back to the original. The ';' separator is replaced by '(' and ')' chars in
     * the acceptable tree path, since on Windows the use of the ';' character is not allowed.
     * 
     * @param treePath (String) - The tree path use for the archive file.
     * @return (String) - The original tree path name
     **/
    public static final String getOriginalFromAcceptableTreePath( String treePath) {
        // This is the reverse of the version wrapping in createDirectory, e.g. "T(2)" becomes
        // "T;2".
        return treePath.replace( '(', ';').replace( ")", "");
    }

    /**
     * Create the file item in directory,.
     * 
     * @param item The item use to create the directory
     * @param file The file use to create directory
     * @return The created directory
    */
    public static final File createDirectory( BatchItem item, File file) {
        String absolutPath = file.getAbsolutePath();
        if (absolutPath.contains( ExportItem.BALISE_PATH)) {
            // %path% is replaced first, without display separators, before the per-part markers
            // are substituted.
            absolutPath = absolutPath.replace( ExportItem.BALISE_PATH, ExportItem.getAcceptableTreePathFromOriginal( item.getTreePathForFiles(), false));
        }
        String path = item.getTreePath();
        // The tree path is expected to have the form "project/system/tree;version". Fewer parts,
        // or no ';', throws ArrayIndexOutOfBoundsException.
        String[] splitedPath = path.split( "/");
        if (absolutPath.contains( ExportItem.BALISE_PROJ)) {
            absolutPath = absolutPath.replace( ExportItem.BALISE_PROJ, splitedPath[0]);
        }
        if (absolutPath.contains( ExportItem.BALISE_SYST)) {
            absolutPath = absolutPath.replace( ExportItem.BALISE_SYST, splitedPath[1]);
        }
        // Un nouveau path fait pour récupérer le tree et la version de l'arbre
        splitedPath = splitedPath[2].split( ";");
        if (absolutPath.contains( ExportItem.BALISE_TREE)) {
            absolutPath = absolutPath.replace( ExportItem.BALISE_TREE, splitedPath[0]);
        }
        if (absolutPath.contains( ExportItem.BALISE_VERS)) {
            // The version is written in parentheses because ';' is not allowed in Windows file
            // names.
            absolutPath = absolutPath.replace( ExportItem.BALISE_VERS, "(" + splitedPath[1] + ")");
        }
        return new File( absolutPath);
    }

    /**
     * Get the name of the path with balises.
     * 
     * @param item The batch item giving the tree path
     * @param absolutePath The path in which the tree path parts are replaced by balises
     * @return The path with balises
    */
    public static final String getPathWithBalises( BatchItem item, String absolutePath) {
        // On récupère le Path de la DB
        String refPath = item.getTreePath();
        // A leading '/' is stripped here, unlike createDirectory, so that part 0 is the project.
        if (refPath.startsWith( "/")) refPath = refPath.substring( 1);
        String[] splitedPath = refPath.split( "/");
        // Une fois les morceaux de path en mémoire, on commence à le remplacer par les balises
        String result = absolutePath;
        String acceptableTreePath = getAcceptableTreePathFromOriginal( item.getTreePathForFiles(), true);
        // On vérifie si le chemin intégrale est présent
        if (result.contains( acceptableTreePath)) {
            result = result.replace( acceptableTreePath, ExportItem.BALISE_PATH);
        }
        // On vérifie si le label du projet est présent
        if (result.contains( splitedPath[0])) {
            // String.replace changes every occurrence, so a project or system name that also
            // appears elsewhere in the path is replaced there too.
            result = result.replace( splitedPath[0], ExportItem.BALISE_PROJ);
        }
        if (result.contains( splitedPath[1])) {
            result = result.replace( splitedPath[1], ExportItem.BALISE_SYST);
        }
        // Un nouveau path fait pour récupérer le tree et la version de l'arbre
        if (splitedPath[2].contains( ";")) {
            splitedPath = splitedPath[2].split( ";");
            if (result.contains( splitedPath[0])) {
                result = result.replace( splitedPath[0], ExportItem.BALISE_TREE);
            }
            if (result.contains( "(" + splitedPath[1] + ")")) {
                result = result.replace( "(" + splitedPath[1] + ")", ExportItem.BALISE_VERS);
            }
        }
        return result;
    }

    /**
     * Check if the object to use is the same as this object.
     * 
     * @param obj The object to use have the same check
     * @return True - if the object is equal - False - In the other case
     **/
    @Override
    public boolean equals( Object obj) {
        // Verification des paramètres
        if (obj == null) return false;
        // Verification si le pointeur est le même
        if (obj == this) return true;
        // Vérification du type de l'objet
        if (!(obj instanceof ExportItem)) return false;
        // Cast de l'objet
        ExportItem expItem = (ExportItem) obj;
        // Vérification du format
        if ((expItem.getFormat() == null) ^ (this.getFormat() == null)) return false;
        if (expItem.getFormat() != null && !expItem.getFormat().equals( this.getFormat())) return false;
        // Vérification du fichier cible
        if ((expItem.getFile() == null) ^ (this.getFile() == null)) return false;
        if (expItem.getFile() != null && !expItem.getFile().equals( this.getFile())) return false;
        // Vérification du canal de génération
        if (expItem.isForOneHour() != _forOneHour) return false;
        // Verification des options CAA
        if ((expItem._caaOptions == null) ^ (_caaOptions == null)) return false;
        if (expItem._caaOptions != null && !expItem._caaOptions.equals( _caaOptions)) return false;
        // Verification des options Word
        if ((expItem._wordOptions == null) ^ (_wordOptions == null)) return false;
        if (expItem._wordOptions != null && !expItem._wordOptions.equals( _wordOptions)) return false;
        return true;
    }

    /**
     * Get the hash code for this item.
     * 
     * @return The int associated to this object
     **/
    @Override
    public int hashCode() {
        // This uses the same fields as equals, so equal items always have equal hash codes.
        int hashCode = (getFormat() != null) ? getFormat().hashCode() : 0;
        hashCode = hashCode * 2 + (getFile() != null ? getFile().hashCode() : 0);
        hashCode = hashCode * 3 + (isForOneHour() ? 1 : 0);
        hashCode = hashCode * 5 + (_caaOptions != null ? _caaOptions.hashCode() : 0);
        hashCode = hashCode * 7 + (_wordOptions != null ? _wordOptions.hashCode() : 0);
        return hashCode;
    }

    /**
     * Get the description of this object
     * 
     * @return The description
     **/
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append( "Format: ").append( _format).append( " | ");
        sb.append( "File").append( _file.getAbsolutePath()).append( " | ");
        return sb.toString();
    }
}
