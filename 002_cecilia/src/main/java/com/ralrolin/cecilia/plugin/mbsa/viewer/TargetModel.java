/*
 * Holds one row of a target selection table: a variable target (path and value) plus an output
 * location that is either a result file on disk or a database tree path, chosen by _outputType. A
 * template instance is set up with defineDefault and cloned for new rows. Edits go through
 * setValueAt, which re-runs verifyPath so the error flags read by withError stay current. save and
 * load move the target, and the path for the current output type, to and from an XML target
 * element.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.lib.util.io.IndentWriter;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.table.TableCellEditor;

import org.w3c.dom.Element;

public class TargetModel implements Cloneable
{
    /**
     * Column indices; TGT and FILE are also the two values of _outputType, and END is the last
     * column, so getColumnCount returns 2.
     */
    public static final int TGT = 0;
    public static final int FILE = 1;
    public static final int END = FILE;
    
    protected TargetValue _target;
    /**
     * Both error flags start true in the constructor, so an untouched row counts as erroneous
     * until values are set.
     */
    protected boolean _tgtError;
    
    /**
     * Disk result path, used when _outputType is TGT; _pathTreeName is used when it is FILE. Both
     * are kept, but only the one matching the output type is shown, saved and verified.
     */
    protected String _pathResult;
    protected String _pathTreeName;
    protected boolean _pathError;

    protected DefaultFileFilter _filter;
    protected ViewStepper       _stepper;    
    protected Plugable          _plugable;
    // 0: result file on disk, 1: database tree path
    protected int _outputType = TGT;

    
    public DefaultFileFilter getFilter()
    {
        return _filter;
    }

    public ViewStepper getStepper()
    {
        return _stepper;
    }

    public Plugable getPlugable()
    {
        return _plugable;
    }

    public void defineDefault(Plugable plugable, ViewStepper stepper, DefaultFileFilter filter)
    {
        _plugable = plugable;
        _stepper = stepper;
        
        // The default filter accepts directories and files ending in .res in any letter case, and
        // supplies .res as the extension that refreshFileFilter swaps.
        if (filter == null)
            _filter = new DefaultFileFilter() 
            { 
                public boolean accept(File f)
                { 
                    String fname = f.getName().toLowerCase();
                        return fname.endsWith(".res") || f.isDirectory();
                } 
                public String getDescription()
                { 
                    return "Result File(*.res)"; 
                }
                public String getDefaultExtension()
                {
                    return ".res";
                }
            };
        else
            _filter = filter;

        if (_filter.getDefaultAccessory() == null)
        {
            JLabel lbl = new JLabel( ResViewer.getString("DLG_TGT_SEL_GEN_FILTER") );
            _filter.setDefaultAccessory(lbl);
        }
    }
    
    /**
     * Returns true when the result path changed. The extension is replaced only when the path is
     * valid, accepted by the old filter and ends with its default extension: with old .res and new
     * .csv, "out/a.res" becomes "out/a.csv", while "out/a.txt" is left as is.
     */
    public boolean refreshFileFilter(DefaultFileFilter oldFilter, DefaultFileFilter newFilter)
    {
        boolean change = false;
        if (!_pathError && _pathResult != null && oldFilter.accept( new File(_pathResult) ) && 
            _pathResult.toLowerCase().endsWith( oldFilter.getDefaultExtension() ))
        {
            _pathResult = _pathResult.substring(0, _pathResult.length() - oldFilter.getDefaultExtension().length()) + newFilter.getDefaultExtension();
            change = true;
        }
        if (_filter != null)
        {
            // The row must still hold the filter being replaced. Rows built by clone() share the
            // filter of their source.
            assert(_filter == oldFilter);
            _filter = newFilter;
            if (_filter.getDefaultAccessory() == null)
                _filter.setDefaultAccessory(oldFilter.getDefaultAccessory());
        }
        return change;
    }
    
    
    public String getVarTarget()
    {
        return _target.getPath();
    }

    public String getValTarget()
    {
        return _target.getValue();
    }

    public String getFilePath()
    {
        return _pathResult.replace('\\', '/');
    }
    
    /**Create an empty target model. */
	public TargetModel()
	{
		_target = new TargetValue();
		_tgtError = true;
		_pathError = true;
	}
	
	public Object clone()
	{
    TargetModel clone = new TargetModel();
    clone.copy(this);
		return clone;
	}
	
	/**
	 * Stepper and filter are shared, as the cell editors of a clone need them. The
	 * target is rebuilt so the two rows do not share a TargetValue.
	 */
	protected void copy(TargetModel model)
	{
    _plugable = model.getPlugable();
    _stepper = model.getStepper();
    _filter = model.getFilter();
    _target = new TargetValue(model._target.getPath(), model._target.getValue());
		_tgtError = model._tgtError;

		_pathResult = model._pathResult;
    _pathTreeName = model._pathTreeName;
		_pathError = model._pathError;
    _outputType = model._outputType;
	}
	
	public int getColumnCount()
	{
		return END+1;
	}
	
    public int getDefaultWidth(int c)
    {
        switch(c)
        {
        case TGT :
            return 500;
        case FILE :
            return 1000;
        default :
            return 250;
        }
    }
        	
	public String getColumnName(int c)
	{
		switch(c)
		{
		case TGT : return ResViewer.getString("DLG_TGT_SEL_TARGET");
		case FILE : return ResViewer.getString("DLG_TGT_SEL_FILE");
		default : return "<Error>";
		}
	}
	
	public Class<?> getColumnClass(int c)
	{
		switch(c)
		{
		case TGT : return TargetValue.class;
		case FILE : return String.class;
		default : return null;
		}
	}
	
	/**
	 * A new editor is built on each call. The target column has an editor only when a stepper was
	 * given; the path column uses a database path editor for output type FILE and a file path
	 * editor otherwise.
	 */
	public TableCellEditor getEditor(int c)
	{
		switch(c)
		{
		case TGT : 
    		if (_stepper != null)
    			return new EditorVariableViewer(_stepper);
            else
              return null;

		case FILE :
          if (_outputType == FILE)
            return new EditorDBasePath(this);

          return new EditorFilePath(this);
              
		default : 
			return null;
		}
	}
	
	public Object getValueAt(int c)
	{
		switch(c)
		{
		case TGT : return _target;
		case FILE : 
          if (_outputType == FILE)
          return _pathTreeName;
          return _pathResult;
          
		default : return null;
		}
	}

	/**
	 * Returns true when the row changed, so the table fires an update. A TargetValue clears the
	 * target error without verifying it. A path is always accepted, stored in the field for the
	 * current output type and then verified; a File is stored by its absolute path, other items by
	 * toString.
	 */
	public boolean setValueAt(Object item, int c)
	{
		switch(c)
		{
		case TGT :
			if (item instanceof TargetValue)
			{
				_tgtError = false;
				_target = (TargetValue)item;
				return true;
			}
			return false;

		case FILE :
          if (_outputType == FILE)
          {
            _pathTreeName = item.toString();
            _pathError = verifyPath(_pathTreeName);
          }
          else
          {
            if (item instanceof File)
              _pathResult = ((File)item).getAbsolutePath();
            else
              _pathResult = item.toString();
            _pathError = verifyPath(_pathResult);
          }
          return true;
	          
		default : return false;
		}
	}
    
    /**
     * The type change does not recheck _pathError, and clearPath empties only the disk result
     * path, not the database tree path.
     */
    public void setOutputType(int type, boolean clearPath)
    {
        _outputType = type;
        
        if (clearPath)
          _pathResult = "";
    }
    
    public void setPathTreeName(String path)
    {
        _pathTreeName = path;
    }
    
    public String getPathTreeName()
    {
        return _pathTreeName;
    }
  
    /** Returns true when the path is not valid for the current output type. */
    protected boolean verifyPath(String value)
    {
        // Null or empty input stays an error. For a disk path only the parent directory must
        // exist: "/tmp/new.res" passes when /tmp exists, but a bare "a.res" has no parent and
        // fails. Any output type other than TGT or FILE accepts any non-empty text.
        boolean error = true;
        if (value == null)
            value = "";
        else if (value.length() != 0)
        {
            if (_outputType == TargetModel.TGT)
            {
                File file = new File(value);
                File parent = file.getParentFile();
                if (parent != null && parent.exists() && parent.isDirectory())
                    error = false;
            }
            else if (_outputType == TargetModel.FILE)
            {
                if (isDBPath(value))
                    error = false;
                else
                    error = true;
            }
            else
                error = false;
        }
        return error;
    }
    
    protected boolean isDBPath(String value)
    {
        // The path must have exactly three '/'-separated parts; StringTokenizer skips empty parts,
        // so "P//S/R" counts as three while "P/S" and "P/S/R/X" fail. Only the first two parts are
        // looked up in the database, and only when a plugable is set.
        StringTokenizer st = new StringTokenizer(value,"/");
        if (!st.hasMoreTokens()) return false;
        String projectName = st.nextToken();
        if (!st.hasMoreTokens()) return false;
        String systemName = st.nextToken();
        if (!st.hasMoreTokens()) return false;
        st.nextToken();
        if (st.hasMoreTokens()) return false;
        
        if (getPlugable()!=null)
        {
            PlugableAppl appl = getPlugable().getAppl();
            if (appl == null) return false;
            
            DAOFolder daoFolder = appl.getDAOFactory().createFolderDAO();
            DBFolder dbFolder = daoFolder.getRootID("PROJECTS");
            if (dbFolder == null) return false;
            dbFolder = dbFolder.findChild(projectName);
            if (dbFolder == null) return false;
            // The project folder's children are fetched from the database only when not yet
            // loaded, before the system is looked for.
            if (dbFolder.getChildren()==null)
                daoFolder.findChildren(dbFolder);
            dbFolder = dbFolder.findChild(systemName);
            if (dbFolder == null) return false;
        }
        return true;
    }
		
	public boolean isCellEditable(int c)
	{
	    return true;
	}

	public boolean withError(int c)
	{
		switch(c)
		{
		case TGT : return _tgtError;
		case FILE : return _pathError;
		default : return false;
		}
	}

	public boolean withError()
	{
		return _pathError || _tgtError;
	}

	
	/* Save & Load */
	
	/** Save variable target, value & result path as XML attributes.
	 * 
	 * @param out
	 * @throws IOException
	 */
	public void saveProperties(IndentWriter out) throws IOException
	{
		// Values are written with XML escaping, so quotes or '&' in them keep the output
		// well-formed.
		out.write(" var=\""); out.write(escapeAttr(_target.getPath())); out.write("\"");
		out.write(" val=\""); out.write(escapeAttr(_target.getValue())); out.write("\"");
		// The path written is the one for the current output type, read through getValueAt.
		out.write(" path=\""); out.write(escapeAttr(getValueAt(FILE).toString())); out.write("\"");
	}

	private static String escapeAttr(String s)
	{
		// The ampersand is replaced first; replacing it later would turn the '&' of the entities
		// just written into &amp;.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/** Save TargetModel as an XML target element.
	 * 
	 * @param out
	 * @throws IOException
	 */
	public void save(IndentWriter out) throws IOException
	{
    out.write("<"); out.write(TargetsTableModel.XML_ELEMENT_TARGET); saveProperties(out); out.write("/>\n");
	}
	
	/** Load TargetModel from xml tag target definition
	 * 
	 * @param xmlTgt 
     * @param defTgt default target definition, used to verify the loaded values
	 */
	public void load(Element xmlTgt, TargetModel defTgt, int outputType)
	{
	    String var = xmlTgt.getAttribute("var");
        String val = xmlTgt.getAttribute("val");
        String path = xmlTgt.getAttribute("path");
        
        _target = new TargetValue(var, val);

        _outputType = outputType;
        
        // The target is checked against the template's stepper; without a template or stepper it
        // counts as valid.
        _tgtError = defTgt != null && defTgt.getStepper() != null ? !_target.verify(defTgt.getStepper()) : false;
		
        if (outputType == FILE)
        _pathTreeName = path;
            else
          _pathResult = path;
        // The template verifies the path after taking this row's output type, so its plugable
        // decides database paths and its own output type changes too. Without a template,
        // _pathError keeps the value copied from the clone source.
        if (defTgt != null)
        {
            defTgt._outputType = _outputType;
            _pathError = defTgt.verifyPath(path);
        }
	}
	
	 // Replaces the %tgt%, %var% and %val% placeholders with the target values
	public String replaceTgt(String tgtPath)
    {
          // %tgt% is expanded first, as "path = value": with path a.b and value 3, "r_%tgt%_%val%"
          // becomes "r_a.b = 3_3".
          tgtPath = tgtPath.replaceAll("%tgt%", _target.getPath() + " = " + _target.getValue());
        tgtPath = tgtPath.replaceAll("%var%", _target.getPath());
          tgtPath = tgtPath.replaceAll("%val%", _target.getValue());
        return tgtPath;
    }
}
