/*
 * Edit command for equipment version folders: it reports the equipment family and label, and opens
 * an AltaEquipmentFrame on the wrapped equipment in the application's desktop.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;

public class DBEquipmentCmdEdit extends DBWrapCmdEdit 
	{public DBEquipmentCmdEdit(CeciliaAppl appl,Component parent,DBFolder owner,boolean bReadOnly)
		{super(appl,parent,owner,bReadOnly);
		}
		
	/** return the type of object : equipment  */
	protected DBFolder.Family getFamily()
		{return(DBFolder.Family.EQUIPMENT);}

	/** to customise by close object */
	protected String getLabel()
		{return(ResMsgVoc.getString("VOC_EQUIPMENT"));}
	
	/** return the interface by edition */
	protected DBInternalFrame editWrap(DBWrap wrap,boolean bReadOnly)
		{AltaEquipmentFrame iframe=new AltaEquipmentFrame(getAppl(),(AltaEquipment)wrap);
		// The highest level in the frame's logs is passed to verifyLogsLevel before the frame is
		// shown.
		verifyLogsLevel(iframe.getLogs().getMaxLevel());
		iframe.setEditable(!bReadOnly);
		iframe.showView(getAppl().getTopWindow().getDesktop());
		return(iframe);
		}
		
	}
