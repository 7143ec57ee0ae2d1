/*
 * Folder tree for equipment. Newly created objects get their models configured through an
 * AltaEquipment wrapper. Editing is sent to DBEquipmentCmdEdit only for equipment version folders,
 * and dragging uses AltaNodeTransferHandler with a component icon.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.dbobj.folder.DBFolderCmdProperty;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeActivable;
import com.ralrolin.cecilia.dbobj.mbsa.AltaNodeTransferHandler;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

/** tree for components 
 */
public class EquipmentFolderTree extends DBFolderTreeActivable
	{public EquipmentFolderTree(CeciliaAppl appl,DBFolderTreeModel model)
		{super(appl,model,false);
		}
	
	/** get access to the application */
	@Override
	protected CeciliaAppl getAppl() {return(super.getAppl());}
	
	/** return the command for creating new object */
	protected DBFolderCmdProperty createCmdInsert()
		{return(new DBFolderCmdProperty(getAppl(),this,false)
			{protected DBObject createObject(DBFolder dbFolderVersion)
				{DBObject dbObject=super.createObject(dbFolderVersion);
				AltaEquipment dbWrap=new AltaEquipment(dbFolderVersion);
				dbWrap.configureModels(dbObject);		// need to set tree and tabmodels
				return(dbObject);
				}
			});
		}
	
	/** open the editor of an equipment version 
	 */
	@Override
	protected void doEdit(DBFolder folder,boolean bReadOnly)
		{if (folder.getFamily()!=DBFolder.Family.EQUIPMENT) return;
		if (!folder.isVersion()) return;
		DBEquipmentCmdEdit cmd=new DBEquipmentCmdEdit(getAppl(),this,folder,bReadOnly);
		cmd.realiseDo();
		}		

   /** return the specific transferhandler
	*/
	@Override
	protected TransferHandler createTransferHandler()
		{TransferHandler th=new AltaNodeTransferHandler();
		ImageIcon icon=ResIcoCore.getImageIcon("FOLDER_COMPONENT_");
		th.setDragImage(icon.getImage());
		// The offset is half the icon's width and height, so the drag image is centred on the
		// pointer.
		th.setDragImageOffset(new Point(icon.getIconWidth()/2,icon.getIconHeight()/2));
		return(th);
		}
	}
