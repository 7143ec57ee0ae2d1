package com.ralrolin.cecilia.plugin.faulttree.compute.pref;

import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Abstract panel for MCS export
 */
public abstract class PrintExportMCSAbstract extends PrefFieldsCategory
{
	public static final String PREF_CONT_QANALYSIS = "Content.QAnalysis";
	public static final String PREF_CONT_TOC = "Content.TableOfContents";

	/**
	 * Title of the panel
	 */
	protected String _title;

	/**
	 * constructor
	 * 
	 * @param title pannel title
	 */
	PrintExportMCSAbstract(String title)
	{
		_title = title;

	}
    /**
     * @return the list of fields
     * @see com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory#createFields()
     */
    @Override
    protected List<PrefFieldBoolean> createFields()
    {
        List<PrefFieldBoolean> fields = new ArrayList<PrefFieldBoolean>();
        // Both content fields are created here; subclasses append their own fields to this mutable
        // list.
        fields.add( new PrefFieldBoolean( ResMsgArbor.getString("KEY_0377"), PREF_CONT_QANALYSIS, 1, 15, "L"));
        fields.add( new PrefFieldBoolean( ResMsgArbor.getString("KEY_0848"), PREF_CONT_TOC, 2, 15, "L"));
        return fields;
    }
	/**
	 * Gives the panel
	 */
	@Override
	public JPanel getPanel()
	{
		return makeContent();
	}

	/**
	 * @param key field key
	 * @return boolean value associated to the on/off field
	 */
	public boolean getBooleanValue( String key)
	{
		// An unknown key reads as false rather than throwing.
		PrefFieldBoolean pref = getPref( key);
		if( pref != null)
         return pref.isSelected();
		return false;
	}

	/**
	 * @param key field key
	 * @param value value of the field
	 */
   public void setBooleanValue( String key, boolean value) 
   {
   	PrefFieldBoolean pref = getPref( key);
		// An unknown key is ignored without any error.
		if( pref != null)
         pref.setSelected( value);      
	}
}
