/*
 * Holds an optional TransformerFactory class name with an ordered map of attributes, and converts
 * it to and from a small XML string: a factory element with a name, plus nested attribute
 * elements. load and loadXML parse that string with DOM and replace the state only when the whole
 * element validates, so a failed load keeps the previous values. save produces the string that
 * load reads back, and a null name serializes to an empty string meaning the default factory.
 * modify opens DlgChangeFactory prefilled with the current state and copies the edited name and
 * attributes back only when the dialog reports a confirmed result, while resume renders the state
 * as readable text.
 */
package com.ralrolin.cecilia.plugin.general.treatment;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.plugin.DefaultIOParameters;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.util.format.StringCodec;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

//===========================================================================
/**
 * Configuration d'un modification de la facory xsl.
 */
public
class XsltFactory
{
// Constantes.
    private static final Logger __logger = Logger.getLogger(XsltFactory.class.getPackage().getName());

// Methodes.
    public
    String getName()
    {
        // A null result means no specific factory is configured.
        return _name;
    }
    
    public
    Map<String,String> getAttributes()
    {
        // This is a read-only view of the map held at call time. Because load and modify replace
        // _attributes with a new map, a view taken earlier keeps showing the old entries.
        return Collections.unmodifiableMap(_attributes);
    }

// Variables membres.
    String _name = null;
    /**
     * A LinkedHashMap keeps attributes in insertion order, so save, resume and the generated build
     * text list them in the order they were loaded or edited.
     */
    Map<String,String> _attributes = new LinkedHashMap<String,String>();

    /**
     * The result comes from saveXML, not from the parenthesized save(StringBuffer) form. With a
     * null name the result is "", which load reads back as the default factory.
     */
    String save()
    {
        StringBuffer out = new StringBuffer(256);
        saveXML(out);
        return out.toString();
    }

    /**
     * Writes a parenthesized, quoted text form, running each string through StringCodec.encodeTxt.
     * A null name produces just an empty pair of parentheses.
     */
    void save(StringBuffer out)
    {
        out.append("(");
        if ( _name != null ) {
            out.append("\""); StringCodec.encodeTxt(_name, out); out.append("\"");
            out.append(", ");
            out.append("{");

            Iterator<Map.Entry<String,String>> iter = _attributes.entrySet().iterator();
            while ( iter.hasNext() ) {
                Map.Entry<String,String> attr = iter.next();
                out.append("(\""); StringCodec.encodeTxt(attr.getKey(), out); out.append("\"");
                out.append(", \""); StringCodec.encodeTxt(attr.getValue(), out); out.append("\")");
                if ( iter.hasNext() ) out.append(", ");
            }
        }
        out.append(")");
    }

    void saveXML(StringBuffer out)
    {
        if ( _name != null ) {
            // Double-quoted attributes, each text passed through DefaultIOParameters.toXML. This
            // is the format that loadXML expects back: a root factory element with attribute
            // children.
            out.append("<factory name=\"");
            out.append(DefaultIOParameters.toXML(_name));
            out.append("\"");

            if ( _attributes.size() > 0 ) {
                out.append(">");
                for ( Map.Entry<String,String> attr : _attributes.entrySet() ) {
                    out.append("<attribute name=\"");
                    out.append(DefaultIOParameters.toXML(attr.getKey()));
                    out.append("\" value=\"");
                    out.append(DefaultIOParameters.toXML(attr.getValue()));
                    out.append("\"/>");
                }
                out.append("</factory>");
            } else {
                out.append("/>");
            }
        }
    }

    boolean load(String factory)
    {
        // The argument must not be null, because trim is called on it. A blank string resets to
        // the default factory and always succeeds.
        if ( factory.trim().length() == 0 ) {
            _name = null;
            _attributes.clear();
            return true;
        }
        return loadXML(factory);
    }

    boolean loadXML(String factory)
    {
        // Input that does not start with an XML declaration gets a version 1.0 declaration
        // prepended before parsing.
        if ( ! factory.startsWith("<?xml ") ) {
            factory = "<?xml version=\"1.0\"?>\n" + factory;
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(false);              // No validation
        dbf.setIgnoringComments(true);         // Discard comments
        dbf.setIgnoringElementContentWhitespace(true); // Discard extra whitespace
        dbf.setCoalescing(false);              // Keep CDATA nodes
        dbf.setExpandEntityReferences(true);   // Expand entity references


        DocumentBuilder db = null;
        Document doc = null;
        try {
            // No DOCTYPE, hence no external entities.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            db = dbf.newDocumentBuilder();
            // The handler only logs; parse errors that stop the parse still reach the caller as
            // the SAXException caught below.
            db.setErrorHandler(new ErrorHandler() {
                    public
                    void error(SAXParseException exception) throws SAXException {
                        __logger.log(Level.WARNING, "Exception during load factory configuration", exception);
                    }
                    public
                    void fatalError(SAXParseException exception) throws SAXException {
                        __logger.log(Level.WARNING, "Exception during load factory configuration", exception);
                    }
                    public
                    void warning(SAXParseException exception) throws SAXException {
                        __logger.log(Level.INFO, "Exception during load factory configuration", exception);
                    }
                });
            // getBytes uses the platform default charset, which the parser then has to decode.
            doc = db.parse(new ByteArrayInputStream(factory.getBytes()));
        } catch ( ParserConfigurationException pce ) {
            __logger.log(Level.WARNING, "Exception during load factory configuration", pce);
            return false;
        } catch ( SAXException se ) {
            __logger.log(Level.WARNING, "Exception during load factory configuration", se);
            return false;
        } catch ( IOException ioe ) {
            __logger.log(Level.WARNING, "Exception during load factory configuration", ioe);
            return false;
        }
        // The document's first child must be the factory element. Since comments are ignored and
        // DOCTYPE is refused, anything else in that position makes loadXML(Node) return false.
        return loadXML(doc.getFirstChild());
    }
    
    private static
    String getAttribut(Node n, String key)
    {
        // Returns the value of the attribute whose name matches key exactly, or null when the node
        // has none.
        if ( ! n.hasAttributes() ) return null;

        NamedNodeMap atts = n.getAttributes();
        for ( int i = 0; i < atts.getLength(); i++ ) {
            Node att = atts.item(i);
            if ( (att.getNodeType() == Node.ATTRIBUTE_NODE) && key.equals(att.getNodeName()) ) {
                return att.getNodeValue();
            }
        }
        return null;
    }

    boolean loadXML(org.w3c.dom.Node data)
    {
        // State is built in local variables and assigned only at the end, so every early false
        // return leaves _name and _attributes unchanged.
        if ( data.getNodeType() != Node.ELEMENT_NODE ) {
            __logger.warning("Parsing error : current node is not an element");
            return false;
        }
        if ( ! data.getNodeName().equals("factory") ) {
            __logger.warning("Parsing error : current node is not a 'factory' element : " + data.getNodeName());
            return false;
        }

        String name = getAttribut(data, "name");
        // A blank name is rejected, which keeps a loaded factory distinct from the null-name
        // default.
        if ( (name == null) || (name.trim().length() == 0) ) {
            __logger.warning("Parsing error : 'factory' without 'name' attribute");
            return false;
        }

        Map<String,String> attrs = new LinkedHashMap<String,String>();
        for ( Node child = data.getFirstChild(); child != null; child = child.getNextSibling() ) {
            if ( child.getNodeType() == Node.ELEMENT_NODE ) {
                String childName = child.getNodeName();
                // Child elements other than attribute are skipped. A single attribute with a
                // missing or blank name or value rejects the whole load.
                if ( childName.equals("attribute") ) {
                    String attrName = getAttribut(child, "name");
                    if ( (attrName == null) || (attrName.trim().length() == 0) ) {
                        __logger.warning("Parsing error : 'attribute' without 'name' attribute");
                        return false;
                    }
                    String attrValue = getAttribut(child, "value");
                    if ( (attrValue == null) || (attrValue.trim().length() == 0) ) {
                        __logger.warning("Parsing error : 'attribute' without 'value' attribute");
                        return false;
                    }
                    // A repeated name keeps the later value; the replaced value is only logged at
                    // INFO level.
                    attrValue = attrs.put(attrName, attrValue); 
                    if ( attrValue != null ) {
                        __logger.info("Attribute of factory already exist : name='" + attrName + "', oldvalue='" + attrValue + "'");
                    }
                }
            }
        }

        _name = name;
        _attributes = attrs;
        return true;
    }

    String resume()
    {
        // With no name set, only the default-factory text is shown. Otherwise the text is the
        // explanation, the name, then one tab-indented key = value line per attribute.
        if ( _name == null ) return ResTreatment.getString("XSLT_FACTORY_DEFAULT");

        StringBuffer sb = new StringBuffer(256);
        sb.append(ResTreatment.getString("XSLT_FACTORY_EXPLAIN"));
        sb.append("\n\n");
        sb.append(ResMsgVoc.getString("VOC_NAME")).append(" : ").append(_name).append("\n");
        if ( _attributes.size() > 0 ) {
            sb.append(ResTreatment.getString("XSLT_ATTRIBUTES")).append(" : \n");
            for ( Map.Entry<String,String> attr : _attributes.entrySet() ) {
                sb.append("\t").append(attr.getKey()).append(" = ").append(attr.getValue()).append("\n");
            }
        }
        return sb.toString();
    }

    //-----------------------------------------------------------------------
    class DlgChangeFactory 
        extends JDialogCecilia
    {
        JCheckBox _ctrlSpecific;

        JLabel _lblName;
        JTextField _ctrlName;
        JButton _butDefName;

        MapStringToStringPanel _panelAttributs;

        public
        DlgChangeFactory(Window win)
        {
            // The second constructor argument is true; init builds the whole dialog here, so the
            // fields below are ready when the constructor returns.
            super(win, true);
            init();
        }

        protected
        JComponent createInfoPanel()
        {
            JTextArea txtArea = new JTextArea(ResTreatment.getString("XSLT_FACTORY_EXPLAIN"));
            // Etat element non modifiable.
            txtArea.setEditable(false);
            // Borrowing a label's background and making the selection colour match the text makes
            // the area read like a plain label.
            txtArea.setBackground(new JLabel().getBackground());
            txtArea.setSelectedTextColor(txtArea.getForeground());
            return txtArea;
        }

        protected
        JComponent createDataPanel()
        {
            JPanel xOptPanel = new JPanel(new GridBagLayout());

            _lblName = new JLabel(ResTreatment.getString("XSLT_FACTORY"));
            xOptPanel.add(_lblName,
                   new GridBagConstraints(0,0, 1,1, 0.0,0.0, 
                                          GridBagConstraints.WEST,
                                          GridBagConstraints.NONE,
                                          new Insets(5,5,5,5), 0,0));
            _ctrlName = new JTextField(20);
            xOptPanel.add(_ctrlName,
                   new GridBagConstraints(1,0, 1,1, 10.0,0.0, 
                                          GridBagConstraints.EAST,
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(5,5,5,0), 0,0));
            // Fills the name with the class name of the factory that
            // TransformerFactory.newInstance resolves by default.
            _butDefName = new JButton("<=");
            _butDefName.addActionListener(new ActionListener() {
                    public
                    void actionPerformed(ActionEvent e) {
                        TransformerFactory tf = TransformerFactory.newInstance();
                        _ctrlName.setText(tf.getClass().getName());
                    }
                });
            xOptPanel.add(_butDefName,
                   new GridBagConstraints(2,0, 1,1, 0.0,0.0, 
                                          GridBagConstraints.EAST,
                                          GridBagConstraints.NONE,
                                          new Insets(5,0,5,5), 0,0));
            
            // The attribute editor spans all three columns of row 1 and takes the extra space.
            _panelAttributs = new MapStringToStringPanel(ResTreatment.getString("XSLT_ATTRIBUTES"));
            xOptPanel.add(_panelAttributs,
                   new GridBagConstraints(0,1, 3,1, 10.0,10.0, 
                                          GridBagConstraints.CENTER,
                                          GridBagConstraints.BOTH,
                                          new Insets(0,0,0,0), 0,0));

            return xOptPanel;
        }

        protected
        void init() 
        {
            // Rows are stacked as explanation, data and buttons; pack fixes the size that the
            // centering below uses.
            super.init();

            JPanel rPanel = new JPanel(new GridBagLayout());
            rPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            rPanel.add(createInfoPanel(),
                       new GridBagConstraints(0,0, 1,1, 0.0,0.0, 
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.NONE,
                                              new Insets(5,5,15,5), 0,0));
            rPanel.add(createDataPanel(),
                       new GridBagConstraints(0,1, 1,1, 10.0,10.0, 
                                              GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH,
                                              new Insets(0,0,0,0), 0,0));
            rPanel.add(createButPanel(),
                       new GridBagConstraints(0,2, 1,1, 0.0,0.0, 
                                              GridBagConstraints.CENTER,
                                              GridBagConstraints.NONE,
                                              new Insets(0,0,0,0), 0,0));
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(rPanel, BorderLayout.CENTER);
            pack();
            // Positionnement de la fenetre au centre du parent.
            Dimension tSize = getSize();
            Dimension pSize = getOwner().getSize();
            Point pLoc = getOwner().getLocation();
            // The dialog is centered on its owner. For example, an owner at (100,100) of size
            // 800x600 and a 400x300 dialog gives (100+400-200, 100+300-150) = (300,250).
            setLocation( (pLoc.x + (pSize.width / 2)) - (tSize.width / 2),
                         (pLoc.y + (pSize.height / 2)) - (tSize.height / 2) );
            setTitle(ResTreatment.getString("XSLT_FACTORY"));
        }

        @Override
        protected
        boolean verifyParameters()
        {
            // A blank name passes without any further check, the attribute table included.
            String factoryName = _ctrlName.getText().trim();
            if ( factoryName.length() > 0 ) {
                try {
                    // The class must load, have a public no-argument constructor and be a
                    // TransformerFactory. Any exception here, including the ClassCastException
                    // from the cast, leads to the confirmation below.
                    Class<?> clazz = Class.forName(factoryName);
                    TransformerFactory tf = (TransformerFactory)clazz.getDeclaredConstructor().newInstance();
                    tf.toString(); // Warning if not used.
                } catch ( Exception e ) {
                    // Answering No keeps the dialog open on the name field. Any other answer
                    // accepts the name despite the error and goes on to the attribute check.
                    if ( JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(_ctrlName),
                                                       ResTreatment.msgFormat("XSLT_FACTORY_NAME_ERROR",
                                                                              e.getClass().getSimpleName(),
                                                                              e.getMessage()),
                                                       ResMsgVoc.getString("VOC_ERROR"),
                                                       JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION ) {
                        _ctrlName.requestFocus();
                        return false;
                    }
                }
                return _panelAttributs.verifyData(true);
            }
            return true;
        }
    }

    //------------------------------------------------------------------------
    boolean modify(JComponent owner)
    {
        // The dialog's window is taken from the component's window ancestor.
        Window win = SwingUtilities.getWindowAncestor(owner);
        DlgChangeFactory dlg = new DlgChangeFactory(win);

        if ( _name == null ) {
            dlg._ctrlName.setText("");
        } else {
            dlg._ctrlName.setText(_name);
        }
        // The dialog is prefilled with the current name and attributes; a null name shows as an
        // empty field.
        dlg._panelAttributs.setData(_attributes);
        
        dlg.setVisible(true);
        // The result is read right after setVisible returns, so the dialog's outcome has to be
        // settled by then.
        boolean result = dlg.getResult();
        if ( result ) {
            // A blank name after confirmation means the default factory and is stored as null.
            _name = dlg._ctrlName.getText();
            if ( _name.trim().length() == 0 ) _name = null;
            // Copying into a new LinkedHashMap keeps insertion order and detaches the stored
            // attributes from the panel's own data.
            _attributes = new LinkedHashMap<String,String>(dlg._panelAttributs.getData());
        }
        return result;
    }
}
