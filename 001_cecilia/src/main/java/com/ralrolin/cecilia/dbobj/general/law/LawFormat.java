/*
 * Turns laws and parameters into their textual DAG form. DefaultLawFormat writes an optional
 * modifier law, then the law's DAG export name, then its parameters joined by separators,
 * recursing into nested laws. Each StringBuilder overload returns false when it meets a parameter
 * kind it cannot render. The String and Appendable overloads build into a temporary StringBuilder
 * and delegate to it. DEFAULT is the shared instance behind Law.toString and Param.toString.
 */
package com.ralrolin.cecilia.dbobj.general.law;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public interface LawFormat
{
  public LawFormat DEFAULT  = new DefaultLawFormat();


  public abstract String format(Law law, DoubleFormat dblFormat);
  public abstract boolean format(Law law, DoubleFormat dblFormat, Appendable out)
    throws IOException;
  public abstract boolean format(Law law, DoubleFormat dblFormat, StringBuilder out);

  public abstract String format(Param param, DoubleFormat dblFormat);
  public abstract boolean format(Param param, DoubleFormat dblFormat, Appendable out)
    throws IOException;
  public abstract boolean format(Param param, DoubleFormat dblFormat, StringBuilder out);


  /**
   * The separator and name hooks are public and not final, so a subclass can change the
   * punctuation without touching the traversal in doFormat.
   */
  class DefaultLawFormat
      implements LawFormat
  {
    public String getSeparatorBegin()
    {
      return " ";
    }

    public String getSeparator()
    {
      return " ";
    }

    public String getSeparatorEnd()
    {
      return "";
    }

    public String format(String id)
    {
      return id;
    }

    public final String format(Law law, DoubleFormat dblFormat)
    {
      StringBuilder buffer = new StringBuilder();
      format(law, dblFormat, buffer);
      return buffer.toString();
    }

    /**
     * The buffered text is appended even when the result is false, so a failed format still leaves
     * partial output.
     */
    public boolean format(Law law, DoubleFormat dblFormat, Appendable out)
        throws IOException
    {
      StringBuilder buffer = new StringBuilder();
      boolean result = format(law, dblFormat, buffer);
      out.append(buffer.toString());
      return result;
    }

    /**
     * Reads the DAG export name from the definition through the law's manager, so the manager must
     * be set.
     */
    public boolean format(Law law, DoubleFormat dblFormat, StringBuilder out)
    {
      return doFormat(dblFormat, out, law.getModifierLaw(), law.getManager().getLaw(law.getID()).getExportDag(), law.getReadOnlyParameters());
    }

    /**
     * Example with default separators: export name X and two parameters rendered as a and b give
     * "X a b". With no parameters the output is "X " because the begin separator is always
     * written. A modifier is rendered in full, followed by one space, ahead of X.
     */
    protected boolean doFormat(DoubleFormat        dblFormat,
                               StringBuilder       out,
                               Law                 modiferLaw,
                               String              exportDag,
                               List<Param>         params)
    {
      if (modiferLaw != null)
      {
        // A failure inside the modifier stops at once, leaving what was already written in out.
        if (!format(modiferLaw, dblFormat, out))
          return false;
        out.append(" ");
      }

      out.append(format(exportDag));
      out.append(getSeparatorBegin());

      Iterator<Param> iParam = params.iterator();
      while(iParam.hasNext())
      {
        if (!format(iParam.next(), dblFormat, out))
          return false;
        // A separator goes only between parameters, never after the last one.
        if (iParam.hasNext())
          out.append(getSeparator());
      }
      out.append(getSeparatorEnd());

      return true;
    }

    public String format(Param param, DoubleFormat dblFormat)
    {
      StringBuilder out = new StringBuilder();
      format(param, dblFormat, out);
      return out.toString();
    }

    public boolean format(Param param, DoubleFormat dblFormat, Appendable out)
        throws IOException
    {
      StringBuilder buffer = new StringBuilder();
      boolean result = format(param, dblFormat, buffer);
      out.append(buffer.toString());
      return result;
    }

    public boolean format(Param param, DoubleFormat dblFormat, StringBuilder out)
    {
      if (param instanceof ParamValue)
      {
        double value = ((ParamValue)param).getValue();
        // Double.MIN_VALUE is treated as no value: nothing is appended, yet the parameter still
        // counts as formatted.
        if (value != Double.MIN_VALUE)
          out.append(dblFormat.format(value));
        return true;
      }
      else if (param instanceof ParamLaw)
      {
        Law law = ((ParamLaw)param).getValue();
        // A nested law that fails to format falls through to the final return false.
        if (format(law, dblFormat, out))
          return true;
      }
      else if (param instanceof ParamRef)
      {
        DBFolder dbFolder = ((ParamRef)param).getValue();
        if (dbFolder==null)
          out.append("'???'");
        else
          out.append("'").append(dbFolder.getRefPath()).append("'");

        return true;
      }
      else if (param instanceof ParamFMEA)
      {
        DBFolder dbFolder = ((ParamFMEA)param).getDBFolder();
        if (dbFolder==null)
          out.append("'???'");
        else
        {
          // Writes the FMEA value attribute followed by the FMEA flag; the folder only decides
          // whether '???' is written instead.
          out.append(dblFormat.format(((ParamFMEA)param).getValueAttribute()))
             .append(ParamFMEA.FLAG_FMEA);
        }

        return true;
      }

      // Any other parameter class is unsupported and makes the enclosing law's format fail.
      return false;
    }
  }
}
