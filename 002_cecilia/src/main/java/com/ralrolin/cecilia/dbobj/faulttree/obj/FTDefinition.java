/*
 * Models one fault-tree gate as a boolean operator applied to an ordered list of argument
 * variables, with a GSR flag and a k-out-of-n threshold. The nested Type enum holds, for each
 * operator, its display label, icon, argument bounds, infix separator and XML name, and supplies
 * one shared Swing list renderer. The private writeEqu turns a definition into equation text, and
 * its public wrappers choose whether XOR is expanded and whether arguments are sorted by name.
 * toXML writes one ft.equ element that refers to children by internal ID. isEquivalentTo compares
 * type, threshold and argument names, and appends a message when they differ.
 */
package com.ralrolin.cecilia.dbobj.faulttree.obj;

import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Description en équation booléenne pour un équation
 *
 */
public class FTDefinition
{
    /**
     * Used only to log IOExceptions raised while writing equation text.
     */
    private static Logger _LOG = Logger.getLogger(FTDefinition.class.getPackage().getName());

    /**
     * System property read through Boolean.getBoolean. When it is "true", the public
     * writeEqu(Appendable) writes XOR and NXOR as a sum of products instead of the # and =
     * operators.
     */
    public static final String PROP_ARALIA4_PATCHXOR = "cecilia.ft.PatchXor";

    
    /**
     * Icon size starts from 40 and is scaled for the screen DPI. The enum constants call this
     * during class initialisation, so the icon resources must already be loadable then.
     */
    private static ImageIcon getImageIcon(String key)
    {
        return ResIcoArbor.getImageIcon(key, ResIcoArbor.getDpiScaledValue(40));
    }


    
    /**
     * The 4-argument constructor sets no upper bound (Integer.MAX_VALUE), while XOR, NXOR, NOT and
     * ITE fix an exact count. For example, ITE has min = max = 3.
     */
    public enum Type
    {

        /**
         * VAR has no label, icon or separator. writeEqu writes nothing for it, and toXML writes no
         * children attribute.
         */
        VAR("", null, "", 0, 0),
        AND(com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor.getString("VOC_AND"), getImageIcon("PAND"), "&", 2),
        NAND(com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor.getString("VOC_NAND"), getImageIcon("PNAND"), "&", 2),
        OR(com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor.getString("VOC_OR"), getImageIcon("POR"), "|", 1),
        NOR(com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor.getString("VOC_NOR"), getImageIcon("PNOR"), "|", 2),
        XOR(com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor.getString("VOC_XOR"), getImageIcon("PXOR"), "#", 2, 2),
        NXOR(com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor.getString("VOC_NXOR"), getImageIcon("PNXOR"), "=", 2, 2),
        NOT(com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor.getString("VOC_NOT"), getImageIcon("PNOT"), "-", 1, 1),
        ITE(com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor.getString("VOC_ITE"), getImageIcon("PITE"), ",", 3, 3),
        /**
         * The "," separator is not what writeEqu writes for KOFN, which uses its own ", ". The
         * threshold lives in FTDefinition._atLeast, not here.
         */
        KOFN(com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor.getString("VOC_KOFN"), getImageIcon("PN"), ",", 1);


        
        String _label;
        Icon _icon;
        int _min;
        int _max;
        String _sep;
        String _xml;

        Type(String label, Icon icon, String sep, int min)
        {
            this(label, icon, sep, min, Integer.MAX_VALUE);
        }


        Type(String label, Icon icon, String sep, int min, int max)
        {
            _label = label;
            _icon = icon;
            _sep = sep;
            _min = min;
            _max = max;

            // Type does not override toString, so this is the constant name in lower case, e.g.
            // NXOR gives "nxor".
            _xml = toString().toLowerCase();
        }


        public String getLabel()
        {
            return _label;
        }


        protected Icon getIcon()
        {
            return _icon;
        }


        public int getMinArg()
        {
            return _min;
        }


        public int getMaxArg()
        {
            return _max;
        }


        public String getDagSep()
        {
            return _sep;
        }


        public String toXML()
        {
            return _xml;
        }


        /**
         * Created lazily and shared by all callers; _lockerRenderer guards its creation.
         */
        static ListCellRenderer _renderer;
        static Object _lockerRenderer = new Object();


        /**
         * The outer null check skips locking once the renderer exists. The inner check inside the
         * lock keeps the first published instance, so a renderer built by a losing thread is
         * discarded.
         */
        public static ListCellRenderer getListRenderer()

        {
            if (_renderer == null)

            {
                synchronized (_lockerRenderer)

                {
                    // For a Type value, shows its label and icon; any other value keeps the
                    // default text. VAR has no icon, so it is shown with its empty label only.
                    ListCellRenderer renderer = new DefaultListCellRenderer() {
                        @Override
                        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
                        {
                            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                            if (value instanceof Type)
                            {
                                Type type = (Type) value;
                                setText(type.getLabel());

                                Icon icon = type.getIcon();
                                if (icon != null)
                                {
                                    setIcon(icon);
                                }
                            }
                            return this;
                        }
                    };

                    if (_renderer == null)
                        _renderer = renderer;
                }
            }
            return _renderer;
        }
    }

    /**
     * Argument order matters: NOT and ITE read arguments by position, and doIsEquivalentTo
     * compares positionally for NOT, ITE, VAR and for XOR/NXOR with other than two arguments.
     * _atLeast is used only for KOFN and defaults to 1.
     */
    Type _type;
    ArrayList<FTVariableAbstract> _args;
    boolean _bGSR;
    int _atLeast;


    /**
     * Only reserves capacity and leaves the list empty, so getCopy can fill it with copied
     * arguments.
     */
    private FTDefinition(Type type, int size)

    {
        _type = type;
        _args = new ArrayList<FTVariableAbstract>(size);
        _bGSR = false;
        _atLeast = 1;
    }


    public FTDefinition(Type type, FTVariableAbstract... args)

    {
        this(type, Arrays.asList(args));
    }


    /**
     * The collection is copied into a new list, so later changes to the caller's collection do not
     * reach this definition.
     */
    public FTDefinition(Type type, Collection<? extends FTVariableAbstract> args)

    {

        _type = type;
        _args = new ArrayList<FTVariableAbstract>(args);
        _bGSR = false;
        _atLeast = 1;
    }


    public Type getType()

    {
        return _type;
    }


    public FTDefinition setType(Type value)
    {
        _type = value;
        return this;
    }


    public boolean isGSR()
    {
        return _bGSR;
    }


    public FTDefinition setGSR(boolean value)
    {
        _bGSR = value;
        return this;
    }


    /**
     * Returns the internal list itself, so any change a caller makes through it alters this
     * definition.
     */
    public Collection<FTVariableAbstract> getArgs()
    {
        return _args;
    }


    public FTDefinition setArgs(Collection<FTVariableAbstract> args)

    {
        _args = new ArrayList<FTVariableAbstract>(args);
        return this;
    }


    public int getAtLeast()
    {
        return _atLeast;
    }


    public FTDefinition setAtLeast(int value)
    {
        _atLeast = value;
        return this;
    }


    /**
     * Each argument gets its own getCopy(util), while type, GSR flag and threshold are copied as
     * plain values.
     */
    public FTDefinition getCopy(CopyUtility util)

    {
        FTDefinition result = new FTDefinition(_type, _args.size());
        result._bGSR = _bGSR;
        result._atLeast = _atLeast;
        for (int i = 0; i < _args.size(); i++)

        {
            result._args.add(_args.get(i).getCopy(util));
        }
        return result;
    }


    /**
     * Examples: AND over a,b gives "( a & b )", NOR gives "-( a | b )", NOT gives "-a", ITE gives
     * "( c ? t : e )", and KOFN with _atLeast 2 over a,b,c gives "@(2, [a, b, c] )". Names come
     * from getExportName. NOT needs one argument and ITE three; with fewer, the iterator throws
     * NoSuchElementException.
     */
    private void writeEqu(Appendable out, boolean withPatch, boolean lexicalOrder) throws IOException

    {
        Iterator<FTVariableAbstract> i;
        switch (_type)

        {
            // Writes nothing, so toString of a VAR definition is an empty string.
            case VAR:
                break;

            case NOT:
                i = _args.iterator();
                out.append("-");
                out.append(i.next().getExportName());
                break;

            case AND:
            case OR:
                out.append("( ");
                // Only a copy is sorted, so the stored argument order is unchanged.
                if (lexicalOrder)
                {
                    ArrayList<FTVariableAbstract> sort = new ArrayList<FTVariableAbstract>(_args);
                    Collections.sort(sort, FTVariableAbstract.getComparatorName());
                    i = sort.iterator();
                }
                else
                    i = _args.iterator();
                while (i.hasNext())

                {
                    out.append(i.next().getExportName());
                    if (i.hasNext())

                    {
                        out.append(" ").append(_type.getDagSep()).append(" ");
                    }
                }
                out.append(" )");
                break;

            case NAND:
            case NOR:
                out.append("-( ");
                if (lexicalOrder)
                {
                    ArrayList<FTVariableAbstract> sort = new ArrayList<FTVariableAbstract>(_args);
                    Collections.sort(sort, FTVariableAbstract.getComparatorName());
                    i = sort.iterator();
                }
                else
                    i = _args.iterator();
                while (i.hasNext())

                {
                    out.append(i.next().getExportName());
                    if (i.hasNext())

                    {
                        out.append(" ").append(_type.getDagSep()).append(" ");
                    }
                }
                out.append(" )");
                break;

            case XOR:
            case NXOR:
                // The expansion is used only when the caller passes withPatch and the property is
                // set. For arguments a,b it writes "((a & -b)|(-a & b))", and NXOR adds a leading
                // "-". Names are sorted as plain strings here, not with the name comparator.
                if (withPatch && Boolean.getBoolean(PROP_ARALIA4_PATCHXOR))
                {
                    ArrayList<String> sons = new ArrayList<String>(_args.size());
                    for (FTVariableAbstract ftArg : _args)
                        sons.add(ftArg.getExportName());

                    if (lexicalOrder)
                        Collections.sort(sons);

                    if (_type == Type.NXOR)
                        out.append("-");
                    out.append("(");
                    ecrireXORAralia4(out, sons);
                    out.append(")");
                }
                else
                {
                    out.append("( ");
                    if (lexicalOrder)
                    {
                        ArrayList<FTVariableAbstract> sort = new ArrayList<FTVariableAbstract>(_args);
                        Collections.sort(sort, FTVariableAbstract.getComparatorName());
                        i = sort.iterator();
                    }
                    else
                        i = _args.iterator();
                    while (i.hasNext())

                    {
                        out.append(i.next().getExportName());
                        if (i.hasNext())

                        {
                            out.append(" ").append(_type.getDagSep()).append(" ");
                        }
                    }
                    out.append(" )");
                }
                break;

            // Uses only the first three arguments, in stored order. They are never sorted, and any
            // further arguments are ignored.
            case ITE:
                i = _args.iterator();
                out.append("( ");
                out.append(i.next().getExportName());
                out.append(" ? ");
                out.append(i.next().getExportName());
                out.append(" : ");
                out.append(i.next().getExportName());
                out.append(" )");
                break;

            case KOFN:
                // The threshold goes first, then the arguments in square brackets.
                out.append("@(").append(Integer.toString(_atLeast)).append(", [");
                if (lexicalOrder)
                {
                    ArrayList<FTVariableAbstract> sort = new ArrayList<FTVariableAbstract>(_args);
                    Collections.sort(sort, FTVariableAbstract.getComparatorName());
                    i = sort.iterator();
                }
                else
                    i = _args.iterator();
                while (i.hasNext())

                {
                    out.append(i.next().getExportName());
                    if (i.hasNext())

                    {
                        out.append(", ");
                    }
                }
                out.append("] )");
                break;
        }
    }


    /**
     * Keeps the stored argument order and applies the XOR expansion when the property is set.
     */
    public void writeEqu(Appendable out) throws IOException

    {
        writeEqu(out, true, false);
    }


    /**
     * Never applies the XOR expansion. Appending to a StringBuilder cannot throw IOException, so
     * the catch only logs.
     */
    @Override
    public String toString()

    {
        StringBuilder out = new StringBuilder(256);
        try
        {
            writeEqu(out, false, false);
        }
        catch (IOException e)
        {
            _LOG.log(Level.INFO, "A priori impossible!", e);
        }
        return out.toString();
    }


    /**
     * Same as toString but with arguments sorted by name, so definitions that differ only in
     * argument order give the same text. NOT and ITE keep their positional order.
     */
    public String toStringWithLexcalOrder()

    {
        StringBuilder out = new StringBuilder(256);
        try
        {
            writeEqu(out, false, true);
        }
        catch (IOException e)
        {
            _LOG.log(Level.INFO, "A priori impossible!", e);
        }
        return out.toString();
    }


    /**
     * Example: KOFN with id 7, _atLeast 2 and children with internal IDs 3 and 5 gives <ft.equ
     * id='7' type='kofn' atLeast='2' children='3,5'/>. isGSR is written only when true.
     */
    public void toXML(Appendable out, String indent, long id) throws IOException

    {
        out.append(indent).append("<").append("ft.equ");
        out.append(" ").append("id").append("='").append(Long.toString(id)).append("'");
        out.append(" ").append("type").append("='").append(getType().toXML()).append("'");
        if (getType() == Type.KOFN)
            out.append(" ").append("atLeast").append("='").append(Integer.toString(_atLeast)).append("'");
        if (isGSR())
            out.append(" ").append("isGSR").append("='true'");

        if (getType() != Type.VAR)
        {
            out.append(" ").append("children").append("='");
            for (Iterator<FTVariableAbstract> i = _args.iterator(); i.hasNext();)

            {
                out.append(Long.toString(i.next().getInternalID()));
                if (i.hasNext())
                {
                    out.append(",");
                }
            }
            out.append("'");
        }
        out.append("/>\n");
    }


    /**
     * Compare les arguments par nom, sans tenir compte de l'ordre.
     */
    private boolean doIsEquivalentToWithoutOrder(FTDefinition other)
    {
        // Matches names as a multiset: each name in this definition removes one equal name from a
        // copy of the other's list. So [a,a,b] against [a,b,b] fails on the second a. Extra
        // arguments in the other list are not detected here, so the caller must check equal sizes
        // first.
        Iterator<FTVariableAbstract> iterThis = getArgs().iterator();
        ArrayList<FTVariableAbstract> others = new ArrayList<FTVariableAbstract>(other.getArgs());
        while (iterThis.hasNext())
        {
            FTVariableAbstract varThis = iterThis.next();
            boolean find = false;
            for (int i = 0; !find && i < others.size(); i++)
            {
                if (varThis.getName().equals(others.get(i).getName()))
                {
                    find = true;
                    others.remove(i);
                }
            }
            if (!find)
                return false;
        }
        return true;
    }


    /**
     * Checks run in order: identity, type, threshold (KOFN only), argument count, then names. AND,
     * OR, NAND, NOR and KOFN ignore argument order, and XOR/NXOR ignore it only with exactly two
     * arguments. Everything else is compared position by position, by getName rather than export
     * name.
     */
    private boolean doIsEquivalentTo(FTDefinition other)

    {
        if (this == other)
            return true;

        if (!getType().equals(other.getType()))
            return false;
        if (getType() == Type.KOFN && getAtLeast() != other.getAtLeast())
            return false;
        if (getArgs().size() != other.getArgs().size())
            return false;

        switch (getType())
        {
            case AND:
            case OR:
            case NAND:
            case NOR:
            case KOFN:
                return doIsEquivalentToWithoutOrder(other);

            case XOR:
            case NXOR:
                if (getArgs().size() == 2)
                    return doIsEquivalentToWithoutOrder(other);
                break;

            default:
                break;
        }

        // Sizes were already found equal, so iterOther never runs out before iterThis.
        Iterator<FTVariableAbstract> iterThis = getArgs().iterator();
        Iterator<FTVariableAbstract> iterOther = other.getArgs().iterator();
        while (iterThis.hasNext())
        {
            FTVariableAbstract varThis = iterThis.next();
            FTVariableAbstract varOther = iterOther.next();
            if (!varThis.getName().equals(varOther.getName()))

            {
                return false;
            }
        }
        return true;
    }


    /**
     * Appends nothing and returns true when the definitions match. On a mismatch it appends both
     * equations via writeEqu (expanded if the XOR property is set) rather than the specific
     * difference.
     */
    public boolean isEquivalentTo(FTDefinition other, StringBuilder out)

    {
        if (other == null)

        {
            out.append(ResMsgArbor.msgFormat("_MSG_EQUI_DEFINE_NULL", "<define>", "<null>"));
            return false;
        }
        if (!doIsEquivalentTo(other))

        {
            try
            {
                out.append(ResMsgArbor.getString("MSG_EQUI_DEFINE"));
                writeEqu(out);
                out.append(" <> ");
                other.writeEqu(out);
            }
            catch (IOException ioe)
            {
                _LOG.log(Level.WARNING, "Print equation with exception", ioe);
            }
            return false;
        }
        return true;
    }


    /**
     * Builds all 2^n signed products of sons, one branch taking a name positive and one negated.
     * Each negation flips pair. A product is kept only when pair is false at the end, which the
     * starting value in ecrireXORAralia4 makes mean an odd number of positive names.
     */
    private static void ecrireXORAralia4_rec(List<String> results, ArrayList<String> sons, String header, boolean pair, int idx)

    {
        if (idx == sons.size())

        {
            if (!pair)
            {
                results.add(header);
            }
        }
        else

        {
            String son = sons.get(idx);
            if (header.length() > 0)
            {
                header += " & ";
            }
            ecrireXORAralia4_rec(results, sons, header + son, pair, idx + 1);
            ecrireXORAralia4_rec(results, sons, header + "-" + son, !pair, idx + 1);
        }
    }


    /**
     * Writes each kept product in parentheses, joined by "|". For sons a,b the result is "(a &
     * -b)|(-a & b)", 2^(n-1) products in general. For one son it is "(a)", and for none it is
     * nothing.
     */
    public static void ecrireXORAralia4(Appendable out, ArrayList<String> sons) throws IOException

    {
        List<String> results = new ArrayList<String>();
        // pair starts true for an even count. Example: with n = 2, "a & -b" has one negation, so
        // pair ends false and the product is kept.
        ecrireXORAralia4_rec(results, sons, "", sons.size() % 2 == 0, 0);
        for (Iterator<String> iEqu = results.iterator(); iEqu.hasNext();)

        {
            out.append("(" + iEqu.next() + ")");
            if (iEqu.hasNext())
            {
                out.append("|");
            }
        }
    }
}
