/*
 * Stores folders of a tree in SQL tables and keeps an in-memory cache of them in step with the
 * database. The public create, update and delete each wrap a protected ...InTransaction method
 * between the factory's beginTransaction and endTransaction, and abort on any exception. Those
 * methods write the folder row, its access rows, its object and its relations, and set
 * fol_time_update on the parent so that changes become visible to pollers. Reads go through find,
 * which checks the id-keyed cache before running a joined SELECT, and refreshFolder maps the
 * shared column layout into a DBFolder. updateCache polls for rows newer than a database-clock
 * watermark, refreshes the cached folders and reports them to a listener; prepareCache must run
 * first, because it creates the cache map that find, findChildren and updateCache use.
 */
package com.ralrolin.cecilia.db.dao.sql.def;

import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IGroup;
import com.ralrolin.cecilia.db.IUser;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.lib.util.logging.LogUtility;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class DefaultFolder extends DAOFolder
{
	/**
	 * Every statement in this class is prepared on this one connection.
	 */
	protected Connection _connect = null;
	protected DefaultFactory _factory = null;
	/**
	 * Maps folder name to folder; built once, lazily, by loadRoots, and a later folder with the
	 * same name replaces an earlier one.
	 */
	protected Map<String, DBFolder> _roots = null;
	/**
	 * Number of placeholders in the IN list of updateVisibilityForGroups; it must match the three
	 * question marks in that SQL.
	 */
	private static final int UPDATE_FOLDER_IN_SIZE = 3;

	public DefaultFolder(Connection connect, DefaultFactory factory)
	{
		_connect = connect;
		_factory = factory;
	}

	/**
	 * Finds the single folder named ROOT that has no parent, then walks the tree depth first to
	 * collect the application folders. The map is assigned before the walk, so a second call
	 * returns at once even if the first one failed part way.
	 */
	private synchronized void loadRoots()
	{
		if (_roots!=null)
			return;
		// Ok, on initialise les roots
		_roots = new HashMap<>();

		try {
			// -1 is the sentinel for "no ROOT row", which turns into the exception below.
			long _rootID = -1;
			/* on recherche la racine de la base de donnee */
			PreparedStatement prepare = _connect.prepareStatement(
					"SELECT fol_id FROM " + SQLTable.FOLDERS +
					" WHERE fol_parent_id IS NULL AND fol_name = 'ROOT'",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			_factory.initStatement(prepare);
			try
			{
				ResultSet resultSet = prepare.executeQuery();
				try
				{
					// first() needs a scrollable result set, which is why the statement was
					// prepared TYPE_SCROLL_INSENSITIVE.
					if (resultSet.first())
						_rootID = resultSet.getLong(1);
				}
				finally
				{
					try
					{
						resultSet.close();
					}
					catch (Exception e)
					{
					}
				}
			}
			finally
			{
				try
				{
					prepare.close();
				}
				catch (Exception e)
				{
				}
			}
			if (_rootID == -1)
				throw new SQLException("Pas de racine pour la base de donnee Cecilia");
			// find goes through the cache, so prepareCache must already have run.
			DBFolder dbRoot = this.find(_rootID);
			if (dbRoot == null)
				throw new SQLException("Pas de racine pour la base de donnee Cecilia");
			_roots.put(dbRoot.getName(), dbRoot);
			/* on recherche les autres applications */
			ArrayList<DBFolder> stack = new ArrayList<>();
			stack.add(dbRoot);
			// Only APPLICATION folders are expanded, but every child of an expanded folder becomes
			// a map entry whatever its family. Example: ROOT (APPLICATION) has A (APPLICATION) and
			// B (other), and A has C; the map gets ROOT, A, B and C, and B's children are never
			// visited.
			while (!stack.isEmpty())
			{
				DBFolder dbFolder = stack.remove(stack.size()-1);
				if (dbFolder.getFamily() != DBFolder.Family.APPLICATION)
					continue;
				List<DBFolder> children = dbFolder.getChildren();
				// Uses children already attached to the folder; otherwise findChildren queries
				// them and attaches them.
				if (children==null)
					children = findChildren(dbFolder);
				if (children!=null)
				{
					// Pushed in reverse so that popping from the end visits the children in list
					// order.
					for (int i=children.size()-1; i>=0; i--)
					{
						DBFolder child = children.get(i);
						_roots.put(child.getName(), child);
						stack.add(child);
					}
				}
			}
		}
		catch (SQLException e)
		{
			// Errors are logged, not thrown, so callers of getRootID only ever see a missing key.
			logSQLException(e, "DefaultFolder::loadRoots()");
		}
		catch (Exception e)
		{
			logException(e, "DefaultFolder::loadRoots()");
		}
	}

	@Override
	public synchronized DBFolder getRootID(String rootKey)
	{
		// This check runs under the same lock as loadRoots, so a partly built map is never seen.
		if (_roots==null)
			loadRoots();
		// Null when the key is not a known root name.
		return _roots.get(rootKey);
	}

	/**
	 * Inserts the folder and everything it depends on, inside a transaction the caller has already
	 * opened. Rows it references are inserted first, then the folder row, then rows that reference
	 * the folder.
	 */
	protected long createInTransaction(DBFolder fol) throws SQLException
	{
		long id = -1;
		IGroup grp = fol.getGroupOwner();
		// An owner with a non-positive id has not been stored yet; inserting it first gives it the
		// id that the folder row's foreign key needs.
		if ((grp instanceof DBGroup) && (grp.getID()<=0))
			_factory.createGroupDAO().createGroupIntoTable((DBGroup)grp);
		IUser usr = fol.getUserOwner();
		if ((usr instanceof DBUser) && (usr.getID()<=0))
			_factory.createUserDAO().createUserIntoTable((DBUser)usr);
		usr = fol.getUserModify();
		if ((usr instanceof DBUser) && (usr.getID()<=0))
			_factory.createUserDAO().createUserIntoTable((DBUser)usr);
		DBObject obj = fol.getObject();
		// The same applies to the linked object, whose id goes into fol_obj_id.
		if (obj!=null && obj.getID()<=0)
			_factory.createObjectDAO().createInTransaction(obj);
		// Sets fol's id from the generated key; the access rows and the children below need it.
		createFolderIntoTable(fol);
		id = fol.getID();

		List<DBAccess> accesses = fol.getAccesses();
		if (accesses != null)
			this.insertAccesses(fol, accesses);
		// Only children whose id is -1 are inserted, each through a recursive call that repeats
		// the owner, object and access handling; children already stored are left as they are.
		List<DBFolder> children = fol.getChildren();
		if (children!=null && !children.isEmpty())
		{
			for (int i=0; i<children.size(); i++)
			{
				DBFolder child = children.get(i);
				if (child.getID()==-1)
					createInTransaction(child);
			}
		}
		// Relations are written only after the folder has its id.
		Collection<DBRelation> relations = fol.getRelations();
		if (relations!=null)
			_factory.createRelationDAO().updateDestinationRelations(fol, null, relations);
		return id;
	}

	@Override
	public DBFolder create(DBFolder fol)
	{
		// fol_parent_id is bound from the parent's id, so the parent must already be stored.
		DBFolder parent = fol.getParent();
		if (parent==null || parent.getID()==-1)
		{
			DefaultFactory._LOG.log(Level.SEVERE, "Impossible de creer un dossier si le dossier parent n'existe pas : "+fol.getName());
			return null;
		}

		long id = -1;

		try 
		{
			_factory.beginTransaction(false);

			id = createInTransaction(fol);
			// Bumps the parent's fol_time_update so that other caches, polling in updateCache,
			// notice the new child.
			updateTimeUpdate(fol.getParent());
			_factory.endTransaction();
		}
		catch(Exception e)
		{
			// Reset so that the method returns null on failure.
			id = -1;
			try
			{
				_factory.abortTransaction();
			}
			catch(Exception abortExc)
			{
				DefaultFactory._LOG.log(Level.SEVERE, "Exception during abort transaction operation: Risk of corruption of data", abortExc);
			}

			logException(e, "DefaultFolder::create("+fol.getName()+")");
		}
		
		// Reloads through find, which returns a cached instance if one exists and otherwise a
		// freshly read one with the joined owner names; the argument fol is not put in the cache
		// here.
		return (id != -1) ? this.find(id) : null;
	}

	/**
	 * Binds twelve parameters in column order, while fol_time_update comes from the database's now
	 * function. Group owner, user owner, modifier and both dates must be non-null, since their
	 * getters are dereferenced.
	 */
	protected void createFolderIntoTable(DBFolder obj) throws SQLException
	{
		boolean result = false;

		PreparedStatement prepare = _connect.prepareStatement("INSERT INTO " + SQLTable.FOLDERS +
				"(fol_parent_id, fol_obj_id, fol_name, fol_description," +
				" fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update) " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "+_factory.getSQLFunctionNow()+")",
				Statement.RETURN_GENERATED_KEYS);
		_factory.initStatement(prepare);
		try
		{
			int col = 1;
			// fol_parent_id
			DBFolder dbParent = obj.getParent();
			if (dbParent==null)
				prepare.setNull(col++, Types.BIGINT);
			else
				prepare.setLong(col++, dbParent.getID());
			// fol_obj_id
			DBObject dbObject = obj.getObject();
			if (dbObject==null)
				prepare.setNull(col++, Types.BIGINT);
			else
				prepare.setLong(col++, dbObject.getID());
			// fol_name, fol_description
			prepare.setString(col++, obj.getName());
			String strDescr = obj.getDescription();
			// An empty description is stored as NULL, so reading it back gives null, not "".
			if (strDescr==null || strDescr.isEmpty())
				prepare.setNull(col++, Types.VARCHAR);
			else
				prepare.setString(col++, strDescr);
			prepare.setLong(col++, obj.getGroupOwner().getID());
			prepare.setLong(col++, obj.getUserOwner().getID());
			// Rights are stored as ints through formatRight; refreshFolder applies parseRight on
			// the way back.
			prepare.setInt(col++, DBAccess.formatRight(obj.getRightGroup()));
			prepare.setInt(col++, DBAccess.formatRight(obj.getRightOther()));
			prepare.setTimestamp(col++, new Timestamp(obj.getDateCreate().getTime()));
			prepare.setTimestamp(col++, new Timestamp(obj.getDateModify().getTime()));
			prepare.setLong(col++, obj.getUserModify().getID());
			prepare.setLong(col++, obj.getFlags());
			
			int nbrChg = prepare.executeUpdate();
			// The key is read only when exactly one row was inserted; in any other case result
			// stays false.
			if (nbrChg == 1)
			{
				ResultSet resultSet = prepare.getGeneratedKeys();
				try
				{
					if (resultSet.next())
					{
						obj.setID(resultSet.getLong(1));
						result = true;
					}
				}
				finally
				{
					try
					{
						resultSet.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		finally
		{
			try
			{
				prepare.close();
			}
			catch (Exception e)
			{
			}
		}
		// Thrown only after the statement is closed, so that the caller's transaction is aborted.
		if (!result)
			throw new SQLException("Internal error during INSERT INTO " + SQLTable.FOLDERS + ": " + obj.getName());
	}

	/**
	 * Deletes one folder row and its linked object in the caller's transaction, then touches the
	 * parent's time stamp so pollers see that the child is gone.
	 */
	protected boolean deleteInTransaction(DBFolder folder) throws SQLException
	{
		// System folders are refused before any SQL runs.
		if (folder.isSystem())
			throw new SQLException("Il n'est pas possible de supprimer un dossier système : " + folder.getName());

		boolean result = true;
		/* suppression du dossier dans la base */
		PreparedStatement prepare = _connect.prepareStatement("DELETE FROM " + SQLTable.FOLDERS + " WHERE fol_id = ?");
		_factory.initStatement(prepare);
		try
		{
			prepare.setLong(1, folder.getID());
			int nbrChg = prepare.executeUpdate();
			// A missing row gives false without an exception, so delete still ends the transaction
			// and returns false.
			result = result && (nbrChg == 1);
		}
		finally
		{
			try
			{
				prepare.close();
			}
			catch (Exception e)
			{
			}
		}
		/* suppression de l'objet lié au dossier */
		if (folder.getObject() != null)
			_factory.createObjectDAO().deleteInTransaction(folder.getObject());
		// We update attibute LastUpdate of parent folder
		this.updateTimeUpdate(folder.getParent());
		// We update cache
		this.putCache(folder.getID(), null);
		// The cache entry was set to null above, so a later find misses the cache and queries
		// again.
		return result;
	}

	/**
	 * Returns false both when no row was deleted and when an exception aborted the transaction.
	 */
	@Override
	public boolean delete(DBFolder folder)
	{
		boolean result = true;
		try
		{
			_factory.beginTransaction(false);

			result = deleteInTransaction(folder);
			_factory.endTransaction();
		}
		catch(Exception e)
		{
			try
			{
				_factory.abortTransaction();
			}
			catch(Exception abortExc)
			{
				DefaultFactory._LOG.log(Level.SEVERE, "Exception during abort transaction operation: Risk of corruption of data", abortExc);
			}
			logException(e, "DefaultFolder::delete("+folder.getID()+","+folder.getName()+")");
			result = false;
		}

		return result;
	}

	/**
	 * Sets fol_time_update to the database's now for one id; an id that matches no row updates
	 * nothing and raises no error.
	 */
	protected void updateTimeUpdate(DBFolder obj) throws SQLException
	{
		PreparedStatement prepare = _connect.prepareStatement("UPDATE " + SQLTable.FOLDERS +
				" SET fol_time_update = "+ _factory.getSQLFunctionNow() + " WHERE fol_id = ?");
		_factory.initStatement(prepare);
		try
		{
			prepare.setLong(1, obj.getID());
			prepare.executeUpdate();
		}
		finally
		{
			try
			{
				prepare.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Rewrites the whole folder row, and optionally its object, access rows and relations, in the
	 * caller's transaction.
	 */
	protected void updateInTransaction(DBFolder folder) throws SQLException
	{
		// The object is saved first only when automatic object update is on; an id of -1 means it
		// has never been inserted.
		if (isAutoUpdateObject() && folder.getObject()!=null)
		{
			if (folder.getObject().getID()==-1)
				_factory.createObjectDAO().createInTransaction(folder.getObject());
			else
				_factory.createObjectDAO().updateInTransaction(folder.getObject());
		}

		// Every column is overwritten and fol_time_update is set to now, so pollers pick up the
		// change; the updated row count is not checked.
		PreparedStatement prepare = _connect.prepareStatement("UPDATE " + SQLTable.FOLDERS +
				" SET fol_parent_id = ?, fol_obj_id = ?, fol_name = ?, fol_description = ?," +
				" fol_grp_id = ?, fol_usr_id = ?, fol_access_group = ?, fol_access_other = ?, fol_date_creation = ?," +
				" fol_date_modification = ?, fol_last_modifier_usr_id = ?, fol_flags = ?, fol_time_update = "+_factory.getSQLFunctionNow()+" WHERE fol_id = ?");
		_factory.initStatement(prepare);
		try
		{
			int col = 1;
			// fol_parent_id
			DBFolder dbParent = folder.getParent();
			if (dbParent==null)
				prepare.setNull(col++, Types.BIGINT);
			else
				prepare.setLong(col++, dbParent.getID());
			// fol_obj_id
			DBObject dbObject = folder.getObject();
			if (dbObject==null)
				prepare.setNull(col++, Types.BIGINT);
			else
				prepare.setLong(col++, dbObject.getID());
			// fol_name, fol_description
			prepare.setString(col++, folder.getName());
			String strDescr = folder.getDescription();
			if (strDescr==null || strDescr.isEmpty())
				prepare.setNull(col++, Types.VARCHAR);
			else
				prepare.setString(col++, strDescr);
			prepare.setLong(col++, folder.getGroupOwner().getID());
			prepare.setLong(col++, folder.getUserOwner().getID());
			prepare.setInt(col++, DBAccess.formatRight(folder.getRightGroup()));
			prepare.setInt(col++, DBAccess.formatRight(folder.getRightOther()));
			prepare.setTimestamp(col++, new Timestamp(folder.getDateCreate().getTime()));
			prepare.setTimestamp(col++, new Timestamp(folder.getDateModify().getTime()));
			prepare.setLong(col++, folder.getUserModify().getID());
			prepare.setLong(col++, folder.getFlags());
			
			// The thirteenth parameter is the WHERE id, after the twelve SET columns.
			prepare.setLong(col++, folder.getID());
			
			prepare.executeUpdate();
		}
		finally
		{
			try
			{
				prepare.close();
			}
			catch (Exception e)
			{
			}
		}

		// A null list leaves the stored access rows alone; a non-null list replaces them by
		// deleting all of them and then inserting it, so an empty list clears every access.
		List<DBAccess> accesses = folder.getAccesses();
		if (accesses != null)
		{
			deleteAccesses(folder);
			insertAccesses(folder, accesses);
		}
		// Relations are rewritten only when automatic dependency update is on.
		if (isAutoUpdateDepenties())
		{
			Collection<DBRelation> relations = folder.getRelations();
			if (relations!=null)
				_factory.createRelationDAO().updateDestinationRelations(folder, null, relations);
		}
	}

	/**
	 * Returns true only if the whole transaction ended normally.
	 */
	@Override
	public boolean update(DBFolder obj)
	{
		try 
		{
			_factory.beginTransaction(false);

			updateInTransaction(obj);
			_factory.endTransaction();
		}
		catch(Exception e)
		{
			try 
			{
				_factory.abortTransaction();
			}
			catch(Exception abortExc)
			{
				DefaultFactory._LOG.log(Level.SEVERE, "Exception during abort transaction operation: Risk of corruption of data", abortExc);
			}

			logException(e, "DefaultFolder::update("+obj.getID()+","+obj.getName()+")");
			
			return false;
		}
		return true;
	}

	/**
	 * Touches every folder whose owning group, or a group in one of its access rows, is among the
	 * given groups, so the next updateCache poll reloads those folders. An empty collection
	 * returns before any statement is prepared.
	 */
	public void updateVisibilityForGroups(Collection<? extends IGroup> groups) throws SQLException
	{
		int nbrGrp = groups.size();

		if(nbrGrp == 0)
			return;

		PreparedStatement prepare = _connect.prepareStatement(
				"UPDATE " + SQLTable.FOLDERS +
				" SET fol_time_update = "+_factory.getSQLFunctionNow()+" WHERE fol_id IN (" +
				"  SELECT DISTINCT fol_id FROM ("+
				"    SELECT fol_id, grp_id"+
				"      FROM " + SQLTable.FOLDERS + ", " + SQLTable.ACCESSSES + ", " + SQLTable.GROUPS +
				"      WHERE fol_id = acc_fol_id AND grp_id = acc_grp_id"+
				"    UNION"+
				"    SELECT fol_id, fol_grp_id AS grp_id FROM "+SQLTable.FOLDERS+
				"  ) tmp_union WHERE grp_id IN (?, ?, ?)"+
				")");
		_factory.initStatement(prepare);
		
		try
		{
			Iterator<? extends IGroup> iterDel = groups.iterator();

			// Works in batches of three ids. Example with 5 groups: the first run binds 3 ids, and
			// the second binds 2 ids plus one NULL; grp_id IN (x, y, NULL) never matches through
			// the NULL, so the padding adds no folders, and two updates run in all.
			while(nbrGrp > 0)
			{
				// On recupere au plus 3 clefs
				int nbrStep = 1;
				while(nbrStep <= UPDATE_FOLDER_IN_SIZE && iterDel.hasNext())
				{
					prepare.setLong(nbrStep++, iterDel.next().getID());
					nbrGrp--;
				}

				// On complete a 3 les parametres
				while(nbrStep <= UPDATE_FOLDER_IN_SIZE)
				{
					// Fills the unused placeholders of the last batch.
					prepare.setNull(nbrStep++, Types.NUMERIC);
				}
				
				prepare.executeUpdate();
			}
		}
		finally
		{
			try
			{
				prepare.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Same intent as updateVisibilityForGroups, but all ids are bound as one SQL array parameter,
	 * so a single statement execution covers every group.
	 */
	protected void updateFolders_WithArray(Collection<? extends IGroup> groups) throws SQLException
	{
		int nbrGrp = groups.size();

		if(nbrGrp == 0)
			return;

		PreparedStatement prepare = _connect.prepareStatement(
				"UPDATE " + SQLTable.FOLDERS +
				" SET fol_time_update = "+_factory.getSQLFunctionNow()+" WHERE fol_id IN (" +
				"  SELECT UNIQUE fol_id FROM ("+
				"    SELECT fol_id, fol_name, fol_grp_id, grp_id"+
				"      FROM " + SQLTable.FOLDERS + ", " + SQLTable.ACCESSSES + ", " + SQLTable.GROUPS +
				"      WHERE fol_id = acc_fol_id AND grp_id = acc_grp_id"+
				"    UNION"+
				"    SELECT fol_id, fol_name, fol_grp_id , fol_grp_id AS grp_id FROM "+SQLTable.FOLDERS +
				"  ) WHERE grp_id IN (?)" +
				")");
		_factory.initStatement(prepare);
		
		try
		{
			List<Long> listID = new ArrayList<>(nbrGrp);
			for(IGroup iGroup : groups)
				listID.add(iGroup.getID());
			
			// The array's element type name "NUMBER" is handed to the driver as it stands.
			Array array = _connect.createArrayOf("NUMBER", listID.toArray());
			prepare.setArray(1, array);

			prepare.executeUpdate();
		}
		finally
		{
			try
			{
				prepare.close();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Truncates to whole seconds: 123456 ms becomes 123000 ms.
	 */
	protected Date convertDateFromDB(ResultSet result, int col) throws SQLException
	{
		long time = _factory.convertTimeStamp(result, col);
		return new Date((time/1000)*1000);
	}
	
	/**
	 * Reads 18 consecutive columns starting at col, in the order listed below; callers pass the
	 * index of fol_time_update, which is 2 in read and findChildren and 3 in updateCache.
	 */
	protected void refreshFolder(DBFolder fol, ResultSet result, int col) throws SQLException
	{
		// fol_time_update, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group
		// fol_access_other, fol_date_creation, fol_date_modification
		fol.setTimeUpdate(_factory.convertTimeStamp(result,col++));
		// getLong returns 0 for SQL NULL, so an objId of 0 means the folder has no object.
		long objId = result.getLong(col++);
		fol.setName(result.getString(col++));
		fol.setDescription(result.getString(col++));
		// Each owner or modifier is built from three adjacent columns: id, name or login, and
		// flags.
		fol.setGroupOwner(new IGroup.MinimalGroup(result.getLong(col++), result.getString(col++), result.getInt(col++)));
		fol.setUserOwner(new IUser.MinimalUser(result.getLong(col++), result.getString(col++), result.getInt(col++)));
		fol.setRightGroup(DBAccess.parseRight(result.getInt(col++)));
		fol.setRightOther(DBAccess.parseRight(result.getInt(col++)));
		fol.setDateCreate(convertDateFromDB(result, col++));
		fol.setDateModify(convertDateFromDB(result, col++));
		fol.setUserModify(new IUser.MinimalUser(result.getLong(col++), result.getString(col++), result.getInt(col++)));
		fol.setFlags(result.getInt(col++));
		// Object
		if (objId!=0)
		{
			// An object already attached is refreshed in place, otherwise it is loaded through the
			// object DAO; when objId is 0 an attached object is left as it is.
			if (fol.getObject()!=null)
				_factory.createObjectDAO().refresh(fol.getObject());
			else
			{
				// On cree l'objet
				DBObject obj = _factory.createObjectDAO().find(objId);
				fol.setObject(obj);
			}
		}
	}
	
	/**
	 * Fills obj from its row, with fol_parent_id at column 1 and the refreshFolder layout from
	 * column 2. The joins are inner joins, so a row whose group, owner or modifier is missing
	 * gives false.
	 */
	private boolean read(DBFolder obj) throws SQLException
	{
		boolean result = false;

		/* recherche dossier dans la base */
		PreparedStatement prepare = _connect.prepareStatement("SELECT fol_parent_id, fol_time_update, fol_obj_id, fol_name, fol_description," +
				" fol_grp_id, fol_grp.grp_name, fol_grp.grp_flags, fol_usr_id, fol_usr.usr_login, fol_usr.usr_flags," +
				" fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id," +
				" fo_lusr.usr_login, fo_lusr.usr_flags, fol_flags " +
				"FROM " + SQLTable.FOLDERS + ", " + SQLTable.GROUPS + " fol_grp, " + SQLTable.USERS + " fol_usr, "+SQLTable.USERS+" fo_lusr" +
				" WHERE fol_id = ? AND fol_grp_id = fol_grp.grp_id AND fol_usr_id = fol_usr.usr_id AND fol_last_modifier_usr_id=fo_lusr.usr_id",
				ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		_factory.initStatement(prepare);
		try
		{
			prepare.setLong(1, obj.getID());
			long parentId = -1;

			ResultSet resultSet = prepare.executeQuery();
			try
			{
				if (resultSet.first())
				{
					// All columns are read while the result set is still open; the parent is
					// resolved only after it is closed.
					refreshFolder(obj, resultSet, 2);
					parentId = resultSet.getLong(1);
					result = true;
				}
			}
			finally
			{
				try
				{
					resultSet.close();
				}
				catch (Exception e)
				{
				}
			}
			// find may recursively load every ancestor up to the root; a parentId of 0 (NULL)
			// leaves the current parent unchanged.
			if (parentId > 0 && obj != null)
				obj.setParent(this.find(parentId));
		}
		finally
		{
			try
			{
				prepare.close();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}

	/**
	 * Checks only that the row is present; errors are logged and give false.
	 */
	@Override
	public boolean exist(long id)
	{
		boolean result = false;
		try 
		{
			PreparedStatement prepare = _connect.prepareStatement("SELECT fol_time_update FROM " +
					SQLTable.FOLDERS + " WHERE fol_id = ?",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			_factory.initStatement(prepare);
			try
			{
				prepare.setLong(1, id);
				ResultSet resultSet = prepare.executeQuery();
				try
				{
					if (resultSet.first())
						result = true;
				}
				finally
				{
					try
					{
						resultSet.close();
					}
					catch (Exception e)
					{
					}
				}
			}
			finally
			{
				try
				{
					prepare.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (SQLException e)
		{
			logSQLException(e, "DefaultFolder::exist("+id+")");
		}
		catch (Exception e)
		{
			logException(e, "DefaultFolder::exist("+id+")");
		}
		return result;
	}

	@Override
	public DBFolder find(long id)
	{
		// The cache is checked first, so each id maps to one shared instance for as long as it
		// stays cached.
		DBFolder obj = this.findCache(id);
		if(obj!=null)
			return obj;
		// So we read the folder
		try
		{
			obj = new DBFolder(id);
			// A missing row returns null and caches nothing, so a later call queries again.
			if (!this.read(obj))
				return null;
			this.putCache(id, obj);
			return obj;
		}
		catch (SQLException e)
		{
			logSQLException(e, "DefaultFolder::find("+id+")");
		}
		catch (Exception e)
		{
			logException(e, "DefaultFolder::find("+id+")");
		}
		return null;
	}

	@Override
	public boolean refresh(DBFolder dbFolder)
	{
		// Reads into the given instance directly, bypassing the cache, and does not add it to the
		// cache.
		try
		{
			return this.read(dbFolder);
		}
		catch (SQLException e)
		{
			logSQLException(e, "DefaultFolder::refresh("+dbFolder.getID()+")");
		}
		catch (Exception e)
		{
			logException(e, "DefaultFolder::refresh("+dbFolder.getID()+")");
		}
		return false;
	}
	
	/**
	 * Return children of folder.
	 * 
	 * @param parent The parent folder.
	 * @return The list off all children. CAN BE EMPTY BUT NOT NULL
	 */
	@Override
	public List<DBFolder> findChildren(DBFolder parent)
	{
		// Always returns a list, never null; on an error the list built so far is returned and the
		// parent's children are not replaced.
		List<DBFolder> result = new ArrayList<>();
		// recherche les sous-dossiers du dossier en cours
		try
		{
			PreparedStatement prepare = _connect.prepareStatement("SELECT fol_id, fol_time_update, fol_obj_id, fol_name, fol_description, fol_grp_id," +
					" fol_grp.grp_name, fol_grp.grp_flags, fol_usr_id, fol_usr.usr_login, fol_usr.usr_flags, fol_access_group, fol_access_other," +
					" fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fo_lusr.usr_login, fo_lusr.usr_flags, fol_flags " +
					"FROM " + SQLTable.FOLDERS + ", " + SQLTable.GROUPS + " fol_grp, " + SQLTable.USERS + " fol_usr, "+SQLTable.USERS+" fo_lusr" +
					" WHERE fol_parent_id = ? AND fol_grp_id = fol_grp.grp_id AND fol_usr_id = fol_usr.usr_id AND fol_last_modifier_usr_id=fo_lusr.usr_id",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			_factory.initStatement(prepare);
			try
			{
				prepare.setLong(1, parent.getID());

				ResultSet resultSet = prepare.executeQuery();
				try
				{
					while (resultSet.next())
					{
						// On regarde si ce dossier est dans la cache
						long id = resultSet.getLong(1);
						// Cached instances are reused and refreshed only when mustBeUpdated
						// accepts the row's fol_time_update, so their identity is kept.
						DBFolder obj = this.findCache(id);
						if (obj==null)
						{
							obj = new DBFolder(id);
							refreshFolder(obj, resultSet, 2);
							obj.setParent(parent);
							this.putCache(id, obj);
						}
						else
						{
							if (obj.mustBeUpdated(_factory.convertTimeStamp(resultSet, 2)))
								refreshFolder(obj, resultSet, 2);
							obj.setParent(parent);
						}
						result.add(obj);
					}
					// Sorted with the DBFolder comparator, then stored on the parent.
					Collections.sort(result, DBFolder.getComparator());
					parent.setChildren(result);
				}
				finally
				{
					try
					{
						resultSet.close();
					}
					catch (Exception e)
					{
					}
				}
			}
			finally
			{
				try
				{
					prepare.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (SQLException e)
		{
			logSQLException(e, "DefaultFolder::findChildren("+parent.getID()+","+parent.getName()+")");
		}
		catch (Exception e)
		{
			logException(e, "DefaultFolder::findChildren("+parent.getID()+","+parent.getName()+")");
		}
		return result;
	}

	/**
	 * Runs one INSERT per entry on a reused statement; the folder and every access group must
	 * already have ids.
	 */
	protected void insertAccesses(DBFolder obj, List<DBAccess> accesses) throws SQLException
	{
		PreparedStatement prepare = _connect.prepareStatement("INSERT INTO " + SQLTable.ACCESSSES + " (acc_fol_id, acc_grp_id, acc_rights)" +
				" VALUES (?, ?, ?)");
		_factory.initStatement(prepare);
		try
		{
			for (DBAccess acc : accesses)
			{
				prepare.setLong(1, obj.getID());
				prepare.setLong(2, acc.getGroup().getID());
				prepare.setInt(3, DBAccess.formatRight(acc.getRight()));

				prepare.executeUpdate();
			}
		}
		finally
		{
			try
			{
				prepare.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	protected void deleteAccesses(DBFolder obj) throws SQLException
	{
		// Removes every access row of the folder; updateInTransaction runs it right before
		// inserting the new list.
		PreparedStatement prepare = _connect.prepareStatement("DELETE FROM " + SQLTable.ACCESSSES + " WHERE acc_fol_id = ?");
		_factory.initStatement(prepare);
		try
		{
			prepare.setLong(1, obj.getID());
			prepare.executeUpdate();
		}
		finally
		{
			try
			{
				prepare.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public List<DBAccess> findAccesses(DBFolder obj)
	{
		// Replaces the folder's access list with the rows read, even when none are found; only
		// SQLException is caught here.
		List<DBAccess> result = new ArrayList<>();
		try
		{
			PreparedStatement prepare = _connect.prepareStatement("SELECT grp_id, grp_name, grp_flags, acc_rights" +
					" FROM " + SQLTable.ACCESSSES + ", " + SQLTable.GROUPS +
					" WHERE acc_fol_id = ? AND acc_grp_id = grp_id", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			_factory.initStatement(prepare);
			try
			{
				prepare.setLong(1, obj.getID());

				ResultSet resultSet = prepare.executeQuery();
				try
				{
					while (resultSet.next())
					{
						long idGrp = resultSet.getLong(1);
						String name = resultSet.getString(2);
						int flags = resultSet.getInt(3);
						DBAccess acc = new DBAccess();
						acc.setGroup(new IGroup.MinimalGroup(idGrp, name, flags));
						acc.setRight(DBAccess.parseRight(resultSet.getInt(4)));
						result.add(acc);
					}
					obj.setAccesses(result);
				}
				finally
				{
					try
					{
						resultSet.close();
					}
					catch (Exception e)
					{
					}
				}
			}
			finally
			{
				try
				{
					prepare.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (SQLException e)
		{
			logSQLException(e, "DefaultFolder::findAccesses("+obj.getID()+","+obj.getName()+")");
		}
		return result;
	}

	/* === CACHE FUNCTION === */
	long _lastTimeUpdate = 0;
	/**
	 * Null until prepareCache runs; delete stores null values, so a lookup of a deleted id misses
	 * and find reads it again.
	 */
	private Map<Long, DBFolder> _cacheFolder;
	
	private DBFolder findCache(long id)
	{
		return _cacheFolder.get(id);
	}
	
	private void putCache(long id, DBFolder folder)
	{
		_cacheFolder.put(id, folder);
	}
	
	/**
	 * One row holding the database's current time, built from the factory's now function and the
	 * dual table; it is protected so a subclass can supply another form.
	 */
	protected String getSQLQueryNow()
	{
		return "SELECT " + _factory.getSQLFunctionNow()+" FROM dual";
	}
	
	/**
	 * Discards every cached folder and sets the polling watermark to the database's now, so later
	 * polls only see later changes.
	 */
	@Override
	public void prepareCache()
	{
		_cacheFolder = new HashMap<>();
		
		this.refreshLastTimeUpdate();
	}
	
	/**
	 * Sets the watermark _lastTimeUpdate, in the milliseconds that convertTimeStamp returns, from
	 * the database clock, so it compares directly with fol_time_update written by the same now
	 * function. A negative value or an empty result keeps the old watermark.
	 */
	protected void refreshLastTimeUpdate()
	{
		try
		{
			Statement statement = _connect.createStatement();
			try
			{
				ResultSet resultSet = statement.executeQuery(this.getSQLQueryNow());
				try
				{
					if (resultSet.next())
					{
						long lastTimeUpdate = _factory.convertTimeStamp(resultSet, 1);
						if (lastTimeUpdate>=0)
							_lastTimeUpdate = lastTimeUpdate;
						else
							LogUtility.logStackTrace(DefaultFactory._LOG, Level.SEVERE, "DefaultFolder::prepareCache lastTimeUpdate<=0\nUse an old value: "+_lastTimeUpdate, 3);
					}
					else
						LogUtility.logStackTrace(DefaultFactory._LOG, Level.SEVERE, "DefaultFolder::prepareCache no result for 'lastTimeUpdate'\nUse an old value: "+_lastTimeUpdate, 3);
				}
				finally
				{
					try
					{
						resultSet.close();
					}
					catch (Exception e)
					{
					}
				}
			}
			finally
			{
				try
				{
					statement.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (SQLException e)
		{
			DefaultFactory._LOG.log(Level.SEVERE, "DefaultFolder::prepareCache Exception", e);
		}
	}
	
	/**
	 * While true, updateCache returns without querying.
	 */
	boolean _bFreezeCache = false;
	
	@Override
	public void freezeCache(boolean bFreeze)
	{
		_bFreezeCache = bFreeze;
	}
	
	@Override
	public void updateCache(UpdateListener listener)
	{
		// Polls for folders changed since the watermark, refreshes the cached ones whose row is
		// newer, and reports them to the listener between changeBegin and changeEnd.
		if (_bFreezeCache)
		{
			DefaultFactory._LOG.finer("DefaultFolder::updateCache() No update when freeze");
			return;
		}
		// Skipped during a transaction, when rows may have changed without being committed yet.
		if (_factory.isDuringTransaction())
		{
			DefaultFactory._LOG.finer("DefaultFolder::updateCache() No update during cumulatif transaction");
			return;
		}
		ArrayList<DBFolder> refresh = new ArrayList<>();
		try
		{
			// Each row also carries the database's now at column 1, then fol_id at column 2, then
			// the refreshFolder layout from column 3.
			PreparedStatement prepare = _connect.prepareStatement("SELECT " + _factory.getSQLFunctionNow() + ", fol_id, fol_time_update," +
					" fol_obj_id, fol_name, fol_description, fol_grp_id, fol_grp.grp_name, fol_grp.grp_flags, fol_usr_id, fol_usr.usr_login," +
					" fol_usr.usr_flags, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id," +
					" fo_lusr.usr_login, fo_lusr.usr_flags, fol_flags " +
					"FROM " + SQLTable.FOLDERS + ", " + SQLTable.GROUPS + " fol_grp, " + SQLTable.USERS + " fol_usr, "+SQLTable.USERS+" fo_lusr" +
					" WHERE fol_time_update > ? AND fol_grp_id = fol_grp.grp_id AND fol_usr_id = fol_usr.usr_id" +
					" AND fol_last_modifier_usr_id=fo_lusr.usr_id" +
					" ORDER BY fol_id",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			_factory.initStatement(prepare);
			try
			{
				prepare.setTimestamp(1, new Timestamp(_lastTimeUpdate));
				int nbrResult = 0;
				// Long.MAX_VALUE is the sentinel for "no row returned".
				long lastTimeUpdate = Long.MAX_VALUE;
				ResultSet resultSet = prepare.executeQuery();
				try
				{
					while (resultSet.next())
					{
						// The new watermark is the smallest now value seen; the rows of one query
						// normally share it. Example: rows whose now is 5000 set the watermark to
						// 5000, and the next poll asks for fol_time_update > 5000.
						if (nbrResult==0)
							lastTimeUpdate = _factory.convertTimeStamp(resultSet, 1);
						else
						{
							long curLastTimeUpdate = _factory.convertTimeStamp(resultSet, 1);
							if (curLastTimeUpdate<lastTimeUpdate)
								lastTimeUpdate = curLastTimeUpdate;
						}
						nbrResult++;
						long id = resultSet.getLong(2);
						DBFolder obj = this.findCache(id);
						// Folders that are not cached are skipped; find reads them fresh when they
						// are needed.
						if (obj==null)
							continue;
						if (obj.mustBeUpdated(_factory.convertTimeStamp(resultSet, 3)))
						{
							refreshFolder(obj, resultSet, 3);
							refresh.add(obj);
						}
					}
					// With no rows the watermark stays as it was; a non-positive value is logged
					// and ignored.
					if (lastTimeUpdate!=Long.MAX_VALUE)
					{
						if (lastTimeUpdate<=0)
							LogUtility.logStackTrace(DefaultFactory._LOG, Level.SEVERE, "DefaultFolder::prepareCache lastTimeUpdate<=0\nUse an old value: "+_lastTimeUpdate, 3);
						else
							_lastTimeUpdate = lastTimeUpdate;
					}
				}
				finally
				{
					try
					{
						resultSet.close();
					}
					catch (Exception e)
					{
					}
				}
				if (refresh.size()>0)
					DefaultFactory._LOG.fine("DefaultFolder::updateCache() for "+refresh.size()+" DBFolder");
				else
					DefaultFactory._LOG.finest("DefaultFolder::updateCache(), but no folder must be update");
			}
			finally
			{
				try
				{
					prepare.close();
				}
				catch (Exception e)
				{
				}
			}
			if (refresh.size()>0)
			{
				DefaultFactory._LOG.finer("DefaultFolder::updateCache()=>"+refresh);
				// Must be sort for depth "asc" else we can update a computed value before the simple value.
				refresh.sort(DBFolder.getComparatorDepth());
				
				// Each folder is reported once, in ascending depth order, between changeBegin and
				// changeEnd.
				listener.changeBegin();
				for(int i=0; i<refresh.size(); i++)
				{
					DBFolder obj = refresh.get(i);
					List<DBFolder> oldChildren = obj.getChildren();
					// A folder with no loaded children gets only changeState; otherwise
					// updateChildren decides whether its set of children changed.
					if(oldChildren == null)
					{
						DefaultFactory._LOG.finest("DefaultFolder::updateCache() call-1 for "+obj.getPathUntilSystem(new StringBuilder()).toString());
						listener.changeState(obj);
					}
					else
					{
						// updateChildren removes from the list it is given every child still
						// present, so oldChildren handed to the listener afterwards holds what
						// remains after that removal.
						List<DBFolder> newChildren = this.updateChildren(obj, oldChildren);
						if(newChildren == null)
						{
							// children are equal so we call the first method
							DefaultFactory._LOG.finest("DefaultFolder::updateCache() call-2 for "+obj.getPathUntilSystem(new StringBuilder()).toString());
							listener.changeState(obj);
						}
						else
						{
							DefaultFactory._LOG.finest("DefaultFolder::updateCache() call-3 for "+obj.getPathUntilSystem(new StringBuilder()).toString());
							listener.changeStateAndChildren(obj, oldChildren);
						}
					}
				}
				listener.changeEnd();
			}
		}
		catch(SQLException e)
		{
			logSQLException(e, "DefaultFolder::updateCache() at "+new Date(_lastTimeUpdate));
		}
		catch (Exception e)
		{
			logException(e, "DefaultFolder::updateCache() at "+new Date(_lastTimeUpdate));
		}
	}

	/**
	 * Method to update children. If there is same children, so we return
	 * null else we return the new list.
	 *
	 * @param parent The parent to update
	 * @param oldChildren The listing of old children.
	 * @return null if there is same children else new list.
	 */
	protected List<DBFolder> updateChildren(DBFolder parent, List<DBFolder> oldChildren)
	{
		try
		{
			// change becomes true when a child is not cached, when a cached child was not in
			// oldChildren, or when entries of oldChildren are left over. Example: old [A, B] and
			// the table now holds A and a cached C; A is removed from the list, C is not found
			// there, so change is set, and B is left over.
			boolean change = false;
			List<DBFolder> result = new ArrayList<>();
			PreparedStatement prepare = _connect.prepareStatement("SELECT fol_id" +
					" FROM " + SQLTable.FOLDERS +
					" WHERE fol_parent_id = ?", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			_factory.initStatement(prepare);
			try
			{
				prepare.setLong(1, parent.getID());
				ResultSet resultSet = prepare.executeQuery();
				try
				{
					while (resultSet.next())
					{
						// On regarde si ce dossier est dans la cache
						long id = resultSet.getLong(1);
						DBFolder obj = this.findCache(id);
						if (obj==null)
						{
							change = true;
							// An uncached child is loaded through find and counts as a change.
							obj = this.find(id);
							obj.setParent(parent);
							this.putCache(id, obj);
						}
						else
						{
							// remove returns false when the cached child was not among the old
							// children.
							if (!oldChildren.remove(obj))
								change = true;
							obj.setParent(parent);
						}
						result.add(obj);
					}
					Collections.sort(result, DBFolder.getComparator());
					// The parent's children are replaced even when nothing changed.
					parent.setChildren(result);
					// Entries still in oldChildren are children no longer under this parent.
					if (!change)
						change = oldChildren.size()!=0;
				}
				finally
				{
					try
					{
						resultSet.close();
					}
					catch (Exception e)
					{
					}
				}
			}
			finally
			{
				try
				{
					prepare.close();
				}
				catch (Exception e)
				{
				}
			}
			if (!change)
				return null;
			return result;
		}
		catch (SQLException e)
		{
			logSQLException(e, "DefaultFolder::findChildren("+parent.getID()+","+parent.getName()+")");
		}
		catch (Exception e)
		{
			logException(e, "DefaultFolder::findChildren("+parent.getID()+","+parent.getName()+")");
		}
		// Errors are logged and give null, which updateCache handles like "children unchanged".
		return null;
	}
}
