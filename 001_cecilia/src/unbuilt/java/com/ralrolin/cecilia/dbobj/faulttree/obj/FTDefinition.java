/*
 * Describes the gate that defines a fault-tree variable: a Type, an ordered list of argument
 * variables, a GSR flag and a threshold that only KOFN uses. The Type enum carries each gate's
 * display label and icon, its allowed argument counts, the separator used in text equations and
 * its XML name. writeEqu renders the gate as a text equation. It can sort arguments by name, and
 * when a system property is set it can expand XOR into a sum of products. toXML writes the gate as
 * an element listing child IDs. isEquivalentTo compares definitions by type, threshold and child
 * names, ignoring order for commutative gates.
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
 * Définition de variables dynamique.
 */
public class FTDefinition
{
    private static Logger _LOG = Logger.getLogger(FTDefinition.class.getPackage().getName());

    /**
     * System property read with Boolean.getBoolean, so it is on only when set to "true"; it
     * affects only the public writeEqu(Appendable), the one path that passes withPatch=true.
     */
    public static final String PROP_ARALIA4_PATCHXOR = "cecilia.ft.PatchXor";

    Type _type;
    ArrayList<FTVariableAbstract> _args;
    boolean _bGSR;
    /**
     * Threshold k for KOFN, defaulting to 1; it is written and compared only for that type.
     */
    int _atLeast;


    private static ImageIcon getImageIcon(String key)
    {
        // Icons are loaded at a base size of 40 passed through getDpiScaledValue.
        return ResIcoArbor.getImageIcon(key, ResIcoArbor.getDpiScaledValue(40));
    }


    /**
     * min and max bound the number of arguments each gate accepts. The four-argument constructor
     * leaves max at Integer.MAX_VALUE. Only VAR (none), XOR and NXOR (exactly 2), NOT (exactly 1)
     * and ITE (exactly 3) have an upper bound.
     */
    public static enum Type
    {
        VAR("", null, "", 0, 0),
        AND(ResMsgArbor.getString("VOC_AND"), getImageIcon("PAND"), "&", 2),
        NAND(ResMsgArbor.getString("VOC_NAND"), getImageIcon("PNAND"), "&", 2),
        OR(ResMsgArbor.getString("VOC_OR"), getImageIcon("POR"), "|", 1),
        NOR(ResMsgArbor.getString("VOC_NOR"), getImageIcon("PNOR"), "|", 2),
        XOR(ResMsgArbor.getString("VOC_XOR"), getImageIcon("PXOR"), "#", 2, 2),
        NXOR(ResMsgArbor.getString("VOC_NXOR"), getImageIcon("PNXOR"), "=", 2, 2),
        NOT(ResMsgArbor.getString("VOC_NOT"), getImageIcon("PNOT"), "-", 1, 1),
        ITE(ResMsgArbor.getString("VOC_ITE"), getImageIcon("PITE"), ",", 3, 3),
        KOFN(ResMsgArbor.getString("VOC_KOFN"), getImageIcon("PN"), ",", 1);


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

            // The XML name is the constant name in lower case, e.g. KOFN gives "kofn" and NXOR
            // gives "nxor".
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
         * One renderer shared by all lists, created on first request.
         */
        static ListCellRenderer _renderer;
        static Object _lockerRenderer = new Object();


        public static ListCellRenderer getListRenderer()
        {
            // The null check is repeated under the lock so that two first callers return the same
            // instance; a renderer built by the thread that loses the race is discarded.
            if (_renderer == null) {
                synchronized (_lockerRenderer) {
                    ListCellRenderer renderer = new DefaultListCellRenderer() {
                        @Override
                        public Component getListCellRendererComponent(
                                JList list, Object value, int index,
                                boolean isSelected, boolean cellHasFocus)
                        {
                            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                            // Non-Type values keep the default text set by the superclass call; a
                            // Type with no icon, such as VAR, shows only its label, which for VAR
                            // is empty.
                            if (value instanceof Type) {
                                Type type = (Type) value;
                                setText(type.getLabel());
                                Icon icon = type.getIcon();
                                if (icon != null) {
                                    setIcon(icon);
                                }
                            }
                            return this;
                        }
                    };
                    if (_renderer == null) {
                        _renderer = renderer;
                    }
                }
            }
            return _renderer;
        }

    }


    /**
     * Starts with an empty list presized to size; getCopy uses it and then appends the copied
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
        // Arrays.asList wraps the varargs, and the collection constructor then copies them into a
        // fresh list.
        this(type, Arrays.asList(args));
    }


    public FTDefinition(Type type, Collection<? extends FTVariableAbstract> args)
    {
        _type = type;
        // The arguments are copied, so later changes to the caller's collection do not affect this
        // definition; GSR starts false and the threshold at 1.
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
     * Returns the internal list itself, so changes made through it alter this definition.
     */
    public Collection<FTVariableAbstract> getArgs()
    {
        return _args;
    }


    public FTDefinition setArgs(Collection<FTVariableAbstract> args)
    {
        // Copies the argument collection, as the constructor does; type, GSR and threshold are
        // kept.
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
     * Deep copy: each argument is copied through its own getCopy with the shared CopyUtility,
     * while type, GSR and threshold are copied as values.
     */
    public FTDefinition getCopy(CopyUtility util)
    {
        FTDefinition result = new FTDefinition(_type, _args.size());
        result._bGSR = _bGSR;
        result._atLeast = _atLeast;
        for (int i = 0; i < _args.size(); i++) {
            result._args.add(_args.get(i).getCopy(util));
        }
        return result;
    }


    /**
     * Writes the gate in text form using each argument's export name. With arguments a, b, c: AND
     * gives "( a & b & c )", NOR gives "-( a | b | c )", KOFN with threshold 2 gives "@(2, [a, b,
     * c] )", ITE gives "( a ? b : c )", NOT gives "-a", and VAR writes nothing. With lexicalOrder,
     * a copy is sorted by the name comparator and _args stays in place; ITE and NOT always keep
     * the stored order.
     */
    private void writeEqu(Appendable out, boolean withPatch, boolean lexicalOrder) throws IOException
    {
        Iterator<FTVariableAbstract> i;
        switch (_type) {
        case AND:
        case OR:
            out.append("( ");
            if (lexicalOrder) {
                ArrayList<FTVariableAbstract> as = new ArrayList<FTVariableAbstract>(_args);
                Collections.sort(as, FTVariableAbstract.getComparatorName());
                i = as.iterator();
            } else {
                i = _args.iterator();
            }
            while (i.hasNext()) {
                out.append(i.next().getExportName());
                if (i.hasNext()) {
                    // The separator goes only between arguments, so a single argument prints as "(
                    // a )".
                    out.append(" ").append(_type.getDagSep()).append(" ");
                }
            }
            out.append(" )");
            break;
        case XOR:
        case NXOR:
            // The expanded form needs both the caller's withPatch and the system property. NXOR is
            // the negation of the same expansion, hence the leading "-". Here names are sorted as
            // plain strings rather than with the variable comparator.
            if (withPatch && Boolean.getBoolean(PROP_ARALIA4_PATCHXOR)) {
                ArrayList<String> sons = new ArrayList<String>(_args.size());
                for (FTVariableAbstract ftArg : _args) {
                    sons.add(ftArg.getExportName());
                }
                if (lexicalOrder) {
                    Collections.sort(sons);
                }
                if (_type == FTDefinition.Type.NXOR) {
                    out.append("-");
                }
                out.append("(");
                ecrireXORAralia4(out, sons);
                out.append(")");
            } else {
                out.append("( ");
                if (lexicalOrder) {
                    ArrayList<FTVariableAbstract> as = new ArrayList<FTVariableAbstract>(_args);
                    Collections.sort(as, FTVariableAbstract.getComparatorName());
                    i = as.iterator();
                } else {
                    i = _args.iterator();
                }
                while (i.hasNext()) {
                    out.append(i.next().getExportName());
                    if (i.hasNext()) {
                        out.append(" ").append(_type.getDagSep()).append(" ");
                    }
                }
                out.append(" )");
            }
            break;
        case NAND:
        case NOR:
            out.append("-( ");
            if (lexicalOrder) {
                ArrayList<FTVariableAbstract> as = new ArrayList<FTVariableAbstract>(_args);
                Collections.sort(as, FTVariableAbstract.getComparatorName());
                i = as.iterator();
            } else {
                i = _args.iterator();
            }
            while (i.hasNext()) {
                out.append(i.next().getExportName());
                if (i.hasNext()) {
                    out.append(" ").append(_type.getDagSep()).append(" ");
                }
            }
            out.append(" )");
            break;
        case ITE:
            // ITE reads the condition, then-branch and else-branch in stored order and ignores any
            // further arguments; it needs at least three, or next() throws NoSuchElementException.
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
            out.append("@(").append(Integer.toString(_atLeast)).append(", [");
            if (lexicalOrder) {
                ArrayList<FTVariableAbstract> as = new ArrayList<FTVariableAbstract>(_args);
                Collections.sort(as, FTVariableAbstract.getComparatorName());
                i = as.iterator();
            } else {
                i = _args.iterator();
            }
            while (i.hasNext()) {
                out.append(i.next().getExportName());
                if (i.hasNext()) {
                    out.append(", ");
                }
            }
            out.append("] )");
            break;
        case NOT:
            // Only the first argument is printed.
            i = _args.iterator();
            out.append("-");
            out.append(i.next().getExportName());
            break;
        case VAR:
        default:
            break;
        }

    }


    /**
     * Public form: XOR expansion allowed and stored order kept. toString turns the expansion off,
     * and toStringWithLexcalOrder also sorts.
     */
    public void writeEqu(Appendable out) throws IOException
    {
        writeEqu(out, true, false);
    }


    @Override
    public String toString()
    {
        StringBuilder out = new StringBuilder(256);
        try {
            writeEqu(out, false, false);
        } catch (IOException e) {
            _LOG.log(Level.INFO, "A priori impossible!", e);
        }
        return out.toString();
    }


    public String toStringWithLexcalOrder()
    {
        StringBuilder out = new StringBuilder(256);
        try {
            writeEqu(out, false, true);
        } catch (IOException e) {
            _LOG.log(Level.INFO, "A priori impossible!", e);
        }
        return out.toString();
    }


    /**
     * Exporte la définition dynamique, associé à la variable <code>id</code>.
     * @param out flux de sortie de la donnée XML.
     * @param indent la chaine de caractères d'indentation.
     * @param id le numéro de la variable définie.
     */
    public void toXML(Appendable out, String indent, long id) throws IOException
    {
        // Example: a KOFN with threshold 2, id 7, children with internal IDs 3, 4, 5 and indent "
        // " writes "  <ft.equ id='7' type='kofn' atLeast='2' children='3,4,5'/>" and a newline.
        // isGSR appears only when true, and VAR gets no children attribute.
        out.append(indent).append("<").append("ft.equ");
        out.append(" ").append("id").append("='").append(Long.toString(id)).append("'");
        out.append(" ").append("type").append("='").append(getType().toXML()).append("'");
        if (getType() == Type.KOFN) {
            out.append(" ").append("atLeast").append("='").append(Integer.toString(_atLeast)).append("'");
        }
        if (isGSR()) {
            out.append(" ").append("isGSR").append("='true'");
        }
        if (getType() == Type.VAR) {
            // rien
        } else {
            out.append(" ").append("children").append("='");
            Iterator<FTVariableAbstract> i = _args.iterator();
            while (i.hasNext()) {
                out.append(Long.toString(i.next().getInternalID()));
                if (i.hasNext()) {
                    out.append(",");
                }
            }
            out.append("'");
        }
        out.append("/>\n");
    }


    /**
     * Matches arguments as a multiset of names: each name found in other is removed from a working
     * copy so it cannot match twice. Sizes are already equal, so matching every argument of this
     * uses up other. Example: (a, a, b) against (a, b, b) fails on the second a.
     */
    private boolean doIsEquivalentToWithoutOrder(FTDefinition other)
    {
        Iterator<FTVariableAbstract> iterThis = getArgs().iterator();
        ArrayList<FTVariableAbstract> others = new ArrayList<FTVariableAbstract>(other.getArgs());
        while (iterThis.hasNext()) {
            FTVariableAbstract varThis = iterThis.next();
            boolean find = false;
            for (int i = 0; !find && i < others.size(); i++) {
                if (varThis.getName().equals(others.get(i).getName())) {
                    find = true;
                    others.remove(i);
                }
            }
            if (!find) {
                return false;
            }
        }
        return true;
    }


    /**
     * Checks the cheapest differences first: same object, type, KOFN threshold, argument count.
     * Commutative gates then compare names ignoring order. XOR and NXOR do so only with exactly
     * two arguments; with any other count they fall through to the positional comparison that ITE,
     * NOT and VAR also use. The GSR flag is not compared.
     */
    private boolean doIsEquivalentTo(FTDefinition other)
    {
        if (this == other) {
            return true;
        }
        if (!getType().equals(other.getType())) {
            return false;
        }
        if (getType() == Type.KOFN && getAtLeast() != other.getAtLeast()) {
            return false;
        }
        if (getArgs().size() != other.getArgs().size()) {
            return false;
        }
        switch (getType()) {
        case AND:
        case OR:
        case NAND:
        case NOR:
        case KOFN:
            return doIsEquivalentToWithoutOrder(other);
        case XOR:
        case NXOR:
            if (getArgs().size() == 2) {
                return doIsEquivalentToWithoutOrder(other);
            }
            break;
        case ITE:
        case NOT:
        case VAR:
        default:
        }
        // Positional comparison; the counts were checked equal above, so iterOther never runs out
        // first.
        Iterator<FTVariableAbstract> iterThis = getArgs().iterator();
        Iterator<FTVariableAbstract> iterOther = other.getArgs().iterator();
        while (iterThis.hasNext()) {
            FTVariableAbstract varThis = iterThis.next();
            FTVariableAbstract varOther = iterOther.next();
            if (!varThis.getName().equals(varOther.getName())) {
                return false;
            }
        }
        return true;
    }


    /**
     * Détermine si cette définition est "équivalente" à une autre. C'est à dire
     * si le type est identique et si les fils portent les mêmes noms.
     * @param other la définition FT à comparer en [=]
     * @param out reçoit le message décrivant la différence éventuelle.
     * @return true si cette définition et l'autre sont équivalentes ; false
     *         autrement et plus généralement s'il y a une différence entre
     *         ces deux définitions.
     */
    public boolean isEquivalentTo(FTDefinition other, StringBuilder out)
    {

        if (other == null) {
            // A null other is reported as a difference with its own message instead of throwing.
            out.append(ResMsgArbor.msgFormat("_MSG_EQUI_DEFINE_NULL", "<define>", "<null>"));
            return false;
        }
        if (!doIsEquivalentTo(other)) {
            try {
                // The message shows both equations through the public writeEqu, so XOR gates
                // appear expanded when the system property is set.
                out.append(ResMsgArbor.getString("MSG_EQUI_DEFINE"));
                writeEqu(out);
                out.append(" <> ");
                other.writeEqu(out);
            } catch (IOException ioe) {
                _LOG.log(Level.WARNING, "Print equation with exception", ioe);
            }
            return false;
        }
        return true;
    }


    /**
     * Enumerates all 2^n sign choices for the names from idx onwards, adding one literal per
     * level. pair flips on each negation, and a finished conjunction is kept only when pair is
     * false. Starting pair at "n is even" keeps exactly the terms with an odd number of un-negated
     * names, which is XOR. Example for a, b: "a & b" and "-a & -b" are dropped, while "a & -b" and
     * "-a & b" are kept.
     */
    private static void ecrireXORAralia4_rec(List<String> results, ArrayList<String> sons, String header, boolean pair, int idx)
    {
        if (idx == sons.size()) {
            if (!pair) {
                results.add(header);
            }
        } else {
            String son = sons.get(idx);
            // Adds " & " only once a literal is already present; this changes the local header,
            // which both branches below then extend.
            if (header.length() > 0) {
                header += " & ";
            }
            ecrireXORAralia4_rec(results, sons, header + son, pair, idx + 1);
            ecrireXORAralia4_rec(results, sons, header + "-" + son, !pair, idx + 1);
        }
    }


    /**
     * Writes each kept conjunction in parentheses joined by "|", e.g. "(a & -b)|(-a & b)" for a
     * and b. n names give 2^(n-1) terms, so the output doubles with each argument; an empty list
     * yields no terms and writes nothing.
     */
    public static void ecrireXORAralia4(Appendable out, ArrayList<String> sons) throws IOException
    {
        List<String> results = new ArrayList<String>();
        ecrireXORAralia4_rec(results, sons, "", (sons.size() % 2) == 0, 0);
        Iterator<String> iEqu = results.iterator();
        while (iEqu.hasNext()) {
            out.append("(" + iEqu.next() + ")");
            if (iEqu.hasNext()) {
                out.append("|");
            }
        }
    }

}
