/*
 * Collects the outcomes of a criticity check: probability, order, and evident and latent LSR
 * results, each a nullable Boolean paired with a value or a cut error message, plus an attribute
 * criterion text. A null Boolean means that check was not computed, and isAComputeCriticity and
 * isALSRCompute test for this. writeCriticityAbstract serialises only the computed parts as one
 * XML-like element with a child per result.
 */
package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import java.io.IOException;
import java.io.Writer;

public class CriticityResult
{
    private String _criticity = null;

    private Boolean _probRespected = null;
    private Double _probValue = null;

    private Boolean _orderCritRespected = null;
    private Integer _orderValue = null;

    private Boolean _evidentLSRRespected = null;
    private String _evidentLSRCutError = null;

    private Boolean _latentLSRRespected = null;
    private String _latentLSRCutError = null;

    private String _attributeCriterion = null;

    /**
     * Maps a tri-state Boolean to a label: true gives OK, false gives KO, and null gives NaN (not
     * computed).
     */
    public enum OKKO
    {
        OK,
        KO,
        NaN;

        public static final OKKO getEnumByValue(Boolean bool)
        {
            if(bool == null)
            {
                return NaN;
            }
            if(bool)
            {
                return OK;
            }
            return KO;
        }
    }
    public CriticityResult()
    {
    }
    /**
     * CriticityResultTableModel uses this to choose between four rows and two, so setting either
     * LSR flag makes both LSR rows appear.
     */
    public boolean isALSRCompute()
    {
        return _evidentLSRRespected != null || _latentLSRRespected != null;
    }
    public void setCriticity(String criticity)
    {
        _criticity = criticity;
    }
    public String getCriticity()
    {
        return _criticity;
    }
    public void setProbRespected(Boolean probRespected)
    {
        _probRespected = probRespected;
    }
    public Boolean getProbRespected()
    {
        return _probRespected;
    }
    /**
     * Takes a primitive that is boxed on assignment, so getProbValue returns null only while this
     * setter has never been called.
     */
    public void setProbValue(double probValue)
    {
        _probValue = probValue;
    }
    public Double getProbValue()
    {
        return _probValue;
    }
    public void setOrderCritRespected(Boolean orderCritRespected)
    {
        _orderCritRespected = orderCritRespected;
    }
    public Boolean getOrderCritRespected()
    {
        return _orderCritRespected;
    }
    public void setOrderValue(int orderValue)
    {
        _orderValue = orderValue;
    }
    public Integer getOrderValue()
    {
        return _orderValue;
    }
    /**
     * The message is stored as the evident cut error, which is returned by getEvidentLSRCutError
     * and written as the value attribute of the evidentLSR element.
     */
    public void setEvidentLSRCutMsg(String evidentLSRCutFailed)
    {
        _evidentLSRCutError = evidentLSRCutFailed;
    }
    public void setEvidentLSRRespected(Boolean evidentLSRRespected)
    {
        _evidentLSRRespected = evidentLSRRespected;
    }
    public Boolean getEvidentLSRRespected()
    {
        return _evidentLSRRespected;
    }
    public String getEvidentLSRCutError()
    {
        return _evidentLSRCutError;
    }
    public void setLatentLSRCutMsg(String latentLSRCutFailed)
    {
        _latentLSRCutError = latentLSRCutFailed;
    }
    public void setLatentLSRRespected(Boolean latentLSRRespected)
    {
        _latentLSRRespected = latentLSRRespected;
    }
    public Boolean getLatentLSRRespected()
    {
        return _latentLSRRespected;
    }
    public String getLatentLSRCutError()
    {
        return _latentLSRCutError;
    }
    public void setAttributeCriterion(String attributeCriterionStr)
    {
        _attributeCriterion = attributeCriterionStr;
    }
    /**
     * Builds the text "name oper data" separated by single spaces. writeCriticityAbstract later
     * splits on spaces and strips the first and last character of data, so the parts must match
     * that layout; for example, "mass", "<", "'12'" gives "mass < '12'".
     */
    public void setAttributeCriterion(String name, String oper, String data)
    {
        _attributeCriterion = new StringBuilder().append(name).append(' ').append(oper).append(' ').append(data).toString();
    }
    public String getAttributeCriterion()
    {
        return _attributeCriterion;
    }
    /**
     * True as soon as any one of the four checks has a result, even if the others are still null.
     */
    public boolean isAComputeCriticity()
    {
        return getOrderCritRespected() != null || getProbRespected() != null
            || getEvidentLSRRespected() != null || getLatentLSRRespected() != null;
    }

    /**
     * Children are written in a fixed order: proba, order, evidentLSR, latentLSR, attrCriterion,
     * each only if its field is non-null. They are indented two spaces deeper than the enclosing
     * element. An unset numeric value is written as the text "null" by String.valueOf.
     */
    public final void writeCriticityAbstract(Writer writer, String indent) throws IOException
    {
        writer.append(indent).append('<').append("ftc.criticity").append(">\n");

        if(_probRespected != null)
        {
            writer.append(indent);
            writer.append("  ").append('<').append("ftc.criticity.proba") //
                .append(' ').append("result").append("='").append(OKKO.getEnumByValue(_probRespected).name()).append("' ") //
                .append("value").append("='").append(String.valueOf(_probValue)).append("' />\n");
        }
        if(_orderCritRespected != null)
        {
            writer.append(indent);
            writer.append("  ").append('<').append("ftc.criticity.order") //
                .append(' ').append("result").append("='").append(OKKO.getEnumByValue(_orderCritRespected).name()).append("' ") //
                .append("value").append("='").append(String.valueOf(_orderValue)).append("' />\n");
        }
        if(_evidentLSRRespected != null)
        {
            writer.append(indent);
            writer.append("  ").append('<').append("ftc.criticity.evidentLSR") //
                .append(' ').append("result").append("='").append(OKKO.getEnumByValue(_evidentLSRRespected).name()).append("' ") //
                .append("value").append("='").append(_evidentLSRCutError).append("' />\n");
        }
        if(_latentLSRRespected != null)
        {
            writer.append(indent);
            writer.append("  ").append('<').append("ftc.criticity.latentLSR") //
                .append(' ').append("result").append("='").append(OKKO.getEnumByValue(_latentLSRRespected).name()).append("' ") //
                .append("value").append("='").append(_latentLSRCutError).append("' />\n");
        }
        if(_attributeCriterion != null)
        {
            // Splitting "mass < '12'" gives attr mass, oper &lt; after entity replacement, and
            // value 12 once the surrounding quote characters are cut off.
            String[] splitedAttr = _attributeCriterion.split(" "); // Known structure format
            writer.append(indent);
            writer.append("  ").append('<').append("ftc.criticity.attrCriterion") //
                .append(' ').append("attr").append("='").append(splitedAttr[0]).append("' ") //
                .append("oper").append("='").append(splitedAttr[1].replace("&", "&amp;").replace("<", "&lt;")).append("' ") //
                .append("value").append("='").append(splitedAttr[2].substring(1, splitedAttr[2].length() - 1)).append("' />\n"); // Remove quotes
        }

        writer.append(indent).append("</").append("ftc.criticity").append(">\n");
    }
}
