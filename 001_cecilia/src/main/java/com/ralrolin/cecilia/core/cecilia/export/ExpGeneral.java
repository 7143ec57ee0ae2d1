/*
 * Writes an identification section for one folder in DocBook and in scribe markup, with the same
 * fields in the same order: path, name, version, type, creation, modification, then comments. When
 * the folder is a version, its parent acts as the model for path, name and type. Dates, creator
 * and freeze state still come from the folder itself. Each format writes its key/value pairs
 * through its own ExpSection helper and then hands off to its own comment writer.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjProperty;

import java.io.IOException;

public class ExpGeneral extends ExpSection
{
	/**
	 * The folder being described, either a model or a version whose parent is the model.
	 */
	DBFolder _dbFolder;
	public ExpGeneral(DBFolder dbFolder) 
	{
		_dbFolder=dbFolder;
	}
	
	@Override
	public String getTitle() 
	{
		return ResMsgVoc.getString("VOC_IDENTIFICATION");
	}
	@Override
	protected void writeContentDocbook(DBKOutput output) throws IOException 
	{
		// For a version, path, name and type describe the parent, so the version is shown under
		// its model's identity.
		DBFolder dbModel=_dbFolder;
		if (_dbFolder.isVersion())
		{
			dbModel=dbModel.getParent();
		}
		StringBuilder sb=new StringBuilder();
		// The path shown is that of the model's parent, built into sb by getPathUntilSystem, not
		// the path of the model itself.
		dbModel.getParent().getPathUntilSystem(sb);
		writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_PATH"), sb.toString());
		writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_NAME"), DBFolderResources.getName(dbModel));
		if (_dbFolder.isVersion())
		{
			writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_VERSION"), DBFolderResources.getName(_dbFolder));
		}
		writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_TYPE"), DBFolderResources.getTypeName(dbModel));
		// The creator is only looked up for versions that carry an object. When object.creator is
		// missing, the creation line falls back to the date alone.
		DBObjProperty dbObjProp=null;
		if (_dbFolder.isVersion() && 
				_dbFolder.getObject()!=null)
		{
			dbObjProp=_dbFolder.getObject().getProperty("object.creator");
		}
		if (dbObjProp!=null)
		{
			writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_CREATION"), ResMsgCore.msgFormat("MSG_DATE_BY_USER",dateToString(_dbFolder.getDateCreate()),dbObjProp.getValue()));
		}
		else
		{
			writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_CREATION"), dateToString(_dbFolder.getDateCreate()));
		}
		StringBuilder sbModif=new StringBuilder();
		// The modification line joins the date and the last modifier's login; a frozen folder gets
		// the localized freeze label appended in square brackets.
		sbModif.append(ResMsgCore.msgFormat("MSG_DATE_BY_USER",dateToString(_dbFolder.getDateModify()),_dbFolder.getUserModify().getLogin()));
		if (_dbFolder.isFreeze())
		{
			sbModif.append(" [").append(ResMsgVoc.getString("VOC_FREEZE")).append("]");
		}
		writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_MODIFICATION"), sbModif.toString());
		writeDBKComments(output);
	}
	/**
	 * A model with no description writes nothing. For a version, null descriptions become empty
	 * before the checks. Both present gives two entries, one present gives a single entry under
	 * the plain comment label, and none gives nothing.
	 */
	protected void writeDBKComments(DBKOutput output) throws IOException
	{
		if (_dbFolder.isVersion()==false)
		{
			String desc=_dbFolder.getDescription();
			if (desc==null || desc.isEmpty())
			{
				return;
			}
			writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_COMMENT"), _dbFolder.getDescription());
		}
		else
		{
			String descM=_dbFolder.getParent().getDescription();
			String descV=_dbFolder.getDescription();
			if (descM==null)
			{
				descM="";
			}
			if (descV==null)
			{
				descV="";
			}
			// both model and version comments are shown, each labelled with its type
			if (!descM.isEmpty() && !descV.isEmpty())
			{
				writeDBKSimpleParamKey(output, ResMsgVoc.msgFormat("FRM_COMMENT_OF", DBFolderResources.getTypeName(_dbFolder.getParent())), _dbFolder.getParent().getDescription());
				writeDBKSimpleParamKey(output, ResMsgVoc.msgFormat("FRM_COMMENT_OF", DBFolderResources.getTypeName(_dbFolder)), _dbFolder.getDescription());
			}
			else if (!descM.isEmpty())
			{
				writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_COMMENT"), _dbFolder.getParent().getDescription());
			}
			else if (!descV.isEmpty())
			{
				writeDBKSimpleParamKey(output, ResMsgVoc.getString("VOC_COMMENT"), _dbFolder.getDescription());
			}
		}
	}
	
	@Override
	protected void writeContentScribe(SrbInputStream scribe) throws IOException 
	{
		DBFolder dbModel=_dbFolder;
		if (_dbFolder.isVersion())
		{
			dbModel=dbModel.getParent();
		}
		// The scribe fields sit in a list block that is closed after the modification line, so the
		// comments fall outside it.
		scribe.concat("<UL>\n");
		StringBuilder sb=new StringBuilder();
		dbModel.getParent().getPathUntilSystem(sb);
		writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_PATH"), sb.toString());
		writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_NAME"), DBFolderResources.getName(dbModel));
		if (_dbFolder.isVersion())
		{
			writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_VERSION"), DBFolderResources.getName(_dbFolder));
		}
		writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_TYPE"), DBFolderResources.getTypeName(dbModel));
		DBObjProperty dbObjProp=null;
		if (_dbFolder.isVersion() && 
				_dbFolder.getObject()!=null)
		{
			dbObjProp=_dbFolder.getObject().getProperty("object.creator");
		}
		if (dbObjProp!=null)
		{
			writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_CREATION"), ResMsgCore.msgFormat("MSG_DATE_BY_USER",dateToString(_dbFolder.getDateCreate()),dbObjProp.getValue()));
		}
		else
		{
			writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_CREATION"), dateToString(_dbFolder.getDateCreate()));
		}
		StringBuilder sbModif=new StringBuilder();
		sbModif.append(ResMsgCore.msgFormat("MSG_DATE_BY_USER",dateToString(_dbFolder.getDateModify()),_dbFolder.getUserModify().getLogin()));
		if (_dbFolder.isFreeze())
		{
			sbModif.append(" [").append(ResMsgVoc.getString("VOC_FREEZE")).append("]");
		}
		writeSRBSimpleParamKey(scribe, ResMsgVoc.getString("VOC_MODIFICATION"), sbModif.toString());
		scribe.concat("<EUL>\n");
		writeScribeComments(scribe);
	}
	
	/**
	 * Unlike the DocBook form, these comments carry no label. A version writes its model's
	 * description first, then its own. Each non-empty one starts with @@, gets "\n.br \n@@" passed
	 * to exportScribeComment, and ends with a .br line.
	 */
	protected void writeScribeComments(SrbInputStream scribe)
	{
		String comment;
		if (_dbFolder.isVersion())
		{
			comment=_dbFolder.getParent().getDescription();
			if (comment!=null && comment.length()>0)
			{
				scribe.concat("@@");
				exportScribeComment(scribe,comment,"\n.br \n@@");
				scribe.concat("\n");
				scribe.concat(".br \n");
			}
		}
		comment=_dbFolder.getDescription();
		if (comment!=null && comment.length()>0)
		{
			scribe.concat("@@");
			exportScribeComment(scribe,comment,"\n.br \n@@");
			scribe.concat("\n");
			scribe.concat(".br \n");
		}
	}
}
