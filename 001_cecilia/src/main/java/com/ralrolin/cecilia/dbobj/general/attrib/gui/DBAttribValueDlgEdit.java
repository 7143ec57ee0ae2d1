package com.ralrolin.cecilia.dbobj.general.attrib.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p/>
 * <b>Class DBAttribValueDlgEdit</b> : 
 * <p/>
 * Sub class of a DBAttribValueDlg usefull if an attribute must be
 * modified. 
 * 
 */
public class DBAttribValueDlgEdit extends DBAttribValueDlg {

    ///////////////////////////////////////////////////////////////////////////
    //
    // Controls
    //
    ///////////////////////////////////////////////////////////////////////////

    /** Read only label used to display the attribute path */
    JLabel _ctrlPath;

    //*************************************************************************
    //-METHOD-
    //  PROCEDURE:	DBAttribValueDlgEdit
    //-ARGS-
    //----------------------+--------------+-------------------------------------
    //   paramType 			 paramName 			data description
    //----------------------+--------------+-------------------------------------
    /*	Window 			 				win,  		*/	/* The parent of the dialog */
    /*	DBAttrib		 				dbAttrib,	/* The attribute to modify */
    /*	String			 				value,	/* The attribute initial value */
    //----------------------+--------------+-------------------------------------
    //-DESCRIPTION-
    /**	
     * 	The constructor of the class DBAttribValueDlgEdit
     */
    //*************************************************************************
    public DBAttribValueDlgEdit(
        Window win,
        DBAttrib dbAttrib,
        String value)
    {
        // The superclass constructor is expected to build the controls through appendAttribPanel,
        // so _ctrlPath exists before changeAttrib runs below; the final argument true is passed as
        // is to DBAttribValueDlg.
        super(win, ResMsgObj.getString("TITLE_ATTRIBUTE_EDIT"), true);

        // The selected attribute is stored before changeAttrib so the superclass sees it as the
        // current selection.
        _dbAttribSelect = dbAttrib;

        // Fills the path label and lets the superclass adapt its value control to the attribute;
        // this must come before setSelectValue so the value is applied to the control matching the
        // attribute type.
        changeAttrib(dbAttrib);
        setSelectValue(value);
    }

    //*************************************************************************
    //-METHOD-
    //  PROCEDURE:	appendAttribPanel
    //-ARGS-
    //----------------------+--------------+-------------------------------------
    //   paramType 			 paramName 			data description
    //----------------------+--------------+-------------------------------------
    /*	JPanel			 				centerPanel,/* The panel on which the control
     will be appended */
    /*	int				 				x,	/* The next X position to add a control */
    /*	int				 				y,	/* The next Y position to add a control */
    //----------------------+--------------+-------------------------------------
    //-RETURN-
    /*	boolean			 				-		/* Did the panel handle the attribute
     path */
    //----------------------+--------------+-------------------------------------
    //-DESCRIPTION-
    /**	
     * 	Implement the abstract method in order to display a label to show the
     * 	attribute path.
     */
    //*************************************************************************
    protected boolean appendAttribPanel(
        JPanel centerPanel,
        int x,
        int y
    )
    {
        // Column x holds the caption, column x+1 the path; the caption has zero weight so only the
        // path column stretches.
        centerPanel.add(
            new JLabel(ResMsgVoc.getString("VOC_ATTRIBUTE")),
            new GridBagConstraints(
                x,
                y,
                1,
                1,
                0,
                0,
                GridBagConstraints.NORTH,
                GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5),
                0,
                0
                ));

        (x)++;

        // The placeholder text only gives the label an initial preferred width; changeAttrib
        // replaces it with the real path.
        centerPanel.add(
            _ctrlPath = new JLabel("/default/UnAttributDeGrandTaille;1"),
            new GridBagConstraints(
                x,
                y,
                1,
                1,
                1,
                0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5),
                0,
                0
                ));

        // Returning true tells the caller that this panel already shows the attribute path.
        return true;
    }

    //*************************************************************************
    //-METHOD-
    //  PROCEDURE:	changeAttrib
    //-ARGS-
    //----------------------+--------------+-------------------------------------
    //   paramType 			 paramName 			data description
    //----------------------+--------------+-------------------------------------
    /*	DBAttrib		 				selectAttrib, /* The attribute on which the value
     will be set */
    //----------------------+--------------+-------------------------------------
    //-DESCRIPTION-
    /**	
     * 	The method changeAttribute is overriden in order to show its path.
     */
    //*************************************************************************
    protected void changeAttrib(DBAttrib selectAttrib)
    {
        // A null attribute clears the label instead of failing; the label is updated before the
        // superclass reacts to the change.
        _ctrlPath.setText(
            (selectAttrib == null) ? "" : selectAttrib.getRefPath());

        super.changeAttrib(selectAttrib);
    }
}
