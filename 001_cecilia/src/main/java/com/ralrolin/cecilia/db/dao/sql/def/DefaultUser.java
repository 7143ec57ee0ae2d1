/*
 * Maps user rows and their group links to DBUser objects, over the JDBC connection and
 * DefaultFactory given at construction. create and update run inside factory transactions. They
 * write the user row first, then rewrite one link row per group; any exception aborts the whole
 * transaction. Reads build a DBUser from the user row and resolve its default group through the
 * factory's group DAO. They then load the linked groups as IGroup.MinimalGroup objects. Each
 * statement passes through the factory's initStatement before use and is closed in a finally block
 * that ignores close errors; most failures are logged and turned into null, false or an empty
 * collection.
 */
package com.ralrolin.cecilia.db.dao.sql.def;

import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IGroup;
import com.ralrolin.cecilia.db.dao.DAOUser;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

    /**
     * DAOUser implementation for JDBC connection and default queries.
     */
    public class DefaultUser extends DAOUser
    {
        /** SQL connection */
        protected Connection        _connect = null;
        /** DAOFactory that have created this instance */
        protected DefaultFactory    _factory = null;

        /**
         * Constructor.
         *
         * @param   connect     SQL connection.
         * @param   factory     Factory designer that have created this instance.
         */
        public DefaultUser( Connection connect, DefaultFactory factory )
        {
            // Both references are kept as given; every query below runs on this connection, and
            // the factory supplies statement setup, transactions and the group, session and folder
            // DAOs.
            _connect = connect;
            _factory = factory;
        }

        /**
         * Create a new user into SQL table.
         *
         * @param   obj     User to create into data base.
         *
         * @throws  SQLException   If no ID has been initialized.
         */
        protected void createUserIntoTable( DBUser obj ) throws SQLException
        {
            // Stays false unless exactly one row is inserted and a generated key is read back; the
            // throw at the end comes only after the statement has been closed.
            boolean   result = false;
            // RETURN_GENERATED_KEYS lets the key assigned by the database be read back into obj,
            // since no ID column is bound here.
            PreparedStatement prepare = _connect.prepareStatement( "INSERT INTO "+SQLTable.USERS+" (usr_name, usr_login, usr_password, usr_description, usr_flags, usr_default_grp_id) VALUES (?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS );
            _factory.initStatement( prepare );
            try
            {
                // prepare data
                int      col = 1;
                // insert data
                prepare.setString( col++, obj.getName() );
                prepare.setString( col++, obj.getLogin() );
                prepare.setString( col++, obj.getPassword() );
                prepare.setString( col++, obj.getDescription() );
                prepare.setInt( col++, obj.getFlags() );
                // The default group must be non-null and already hold its stored ID, because that
                // ID is written into the user row; create stores a new default group before
                // calling this.
                prepare.setLong( col++, obj.getDefaultGroup().getID() );
                // execute query
                int   nbrChg = prepare.executeUpdate();
                // A count other than 1 skips reading keys and leaves result false, which ends in
                // the SQLException below.
                if( nbrChg==1 )
                {
                    ResultSet   resultSet = prepare.getGeneratedKeys();
                    try
                    {
                        if( resultSet.next() )
                        {
                            // The first generated-key column becomes the user's ID; create reads
                            // it right after to bind the group link rows.
                            obj.setID( resultSet.getLong( 1 ) );
                            result = true;
                        }
                    }
                    finally
                    {
                        try
                        {
                            resultSet.close();
                        }
                        catch( Exception ignore )
                        {
                            // ignore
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
                catch( Exception ignore )
                {
                    // ignore
                }
            }

            // Throwing rather than returning a flag makes create's catch block abort the
            // transaction, which undoes any group rows already inserted in it.
            if( !result )
                throw new SQLException( "Internal error during INSERT INTO "+SQLTable.USERS+": "+obj.getName() );
        }

        /**
         * Create a new element into data base.
         * Will aso create user's group if they don't already exist into base.
         *
         * @param obj   User to create.
         *
         * @return  User created into data base.
         */
        @Override
        public DBUser create( DBUser obj )
        {
            // -1 marks failure; it is reset to -1 in the catch block so that null is returned
            // instead of a lookup.
            long  id = -1;

            try
            {
                // The user row, any newly stored groups and all link rows are committed together
                // by endTransaction or undone together by abortTransaction.
                _factory.beginTransaction( false );

                // check default group
                IGroup  defGroup = obj.getDefaultGroup();
                // A group with ID <= 0 counts as not yet stored; only DBGroup instances are
                // inserted, and other IGroup types pass through unchanged. This must happen before
                // createUserIntoTable, which writes the default group's ID into the user row.
                if( (defGroup instanceof DBGroup) && (defGroup.getID()<=0) )
                    _factory.createGroupDAO().createGroupIntoTable( (DBGroup)defGroup );

                // create table
                createUserIntoTable( obj );
                // Read only after createUserIntoTable has set the ID from the generated key.
                id = obj.getID();

                // create links with groups
                obj.addGroup( obj.getDefaultGroup() );
                // create links from the Group table
                PreparedStatement prepare = _connect.prepareStatement( "INSERT INTO "+SQLTable.GRP_USR+" (grp_grp_id, grp_usr_id) VALUES (?, ?)" );
                // One prepared INSERT is reused for every group; only its two parameters change on
                // each pass.
                _factory.initStatement( prepare );
                try
                {
                    // The set includes the default group added just above, so the default group
                    // also gets a link row.
                    for( IGroup group : obj.getGroups() )
                    {
                        // Unstored DBGroup instances are inserted inside the same transaction
                        // before their ID is bound to the link row.
                        if( (group instanceof DBGroup) && (group.getID()<=0) )
                            _factory.createGroupDAO().createGroupIntoTable( (DBGroup)group );

                        prepare.setLong( 1, group.getID() );
                        prepare.setLong( 2, id );
                        // Each call writes one link row; a failure on any group aborts the whole
                        // transaction, user row included.
                        prepare.executeUpdate();
                    }
                }
                finally
                {
                    try
                    {
                        prepare.close();
                    }
                    catch( Exception ignore )
                    {
                        // ignore
                    }
                }

                // success
                _factory.endTransaction();
            }
            catch( Exception e )
            {
                // Forces the null return below even when the user row was inserted before the
                // failure.
                id = -1;

                try
                {
                    // Undoes every row written since beginTransaction; if the abort itself fails,
                    // the partial writes may remain, which is why that case is logged as SEVERE.
                    _factory.abortTransaction();
                }
                catch( Exception e2 )
                {
                    DefaultFactory._LOG.log( Level.SEVERE, "Exception during abort transaction operation: Risk of corruption of data", e2 );
                }

                logException( e, "DefaultUser::create("+obj.getName()+")" );
            }

            // On success the user is read back with find, so the caller gets a new object built
            // from the stored rows, with groups as MinimalGroup, rather than obj itself.
            if( id!=-1 )
                return find( id );
            else
                return null;
        }

        /**
         * Delete specified element from data base.
         *
         * @param   obj     User to delete from data base.
         *
         * @return  {@code true} if the delete is ok.
         */
        @Override
        public boolean delete( DBUser obj )
        {
            try
            {
                // Removes only the user row by ID; no statement in this method touches the link
                // table.
                PreparedStatement prepare = _connect.prepareStatement( "DELETE FROM "+SQLTable.USERS+" WHERE usr_id = ?" );
                _factory.initStatement( prepare );
                try
                {
                    prepare.setLong( 1, obj.getID() );

                    int   nbrChg = prepare.executeUpdate();
                    // True only for exactly one deleted row; an unknown ID deletes 0 rows and
                    // gives false.
                    return (nbrChg==1);
                }
                finally
                {
                    try
                    {
                        prepare.close();
                    }
                    catch( Exception ignore )
                    {
                        // ignore
                    }
                }
            }
            catch( SQLException e )
            {
                // SQL errors go to logSQLException and any other error to logException; both then
                // fall through to return false.
                logSQLException( e, "DefaultUser::delete("+obj.getID()+","+obj.getName()+")" );
            }
            catch( Exception e )
            {
                logException( e, "DefaultUser::delete("+obj.getID()+","+obj.getName()+")" );
            }

            return false;
        }

        /**
         * Update user in data base.
         *
         * @param   obj     User to update in data base.
         *
         * @return  {@code true} if the update was ok.
         */
        @Override
        public boolean update( DBUser obj )
        {
            // With no known old groups, every current group counts as newly joined in the
            // visibility step of the two-argument update.
            Set<IGroup> emptyGroups = Collections.emptySet();
            return update( obj, emptyGroups );
        }

        /**
         * Update user in data base.
         *
         * @param   obj         User to update in data base.
         * @param   oldGroups   The current groups knowned for the edited user.
         *
         * @return  {@code true} if the update was ok.
         */
        @Override
        public boolean update( DBUser obj, Set<? extends IGroup> oldGroups )
        {
            // check if this user is already connected
            boolean withSessions = _factory.createSessionDAO().findAll( obj ).size() > 0;

            // withSessions is computed just above, before the transaction and outside this try, so
            // an exception thrown there is not caught or logged by this method.
            try
            {
                // The row update, the link deletion and the re-inserted links are committed or
                // aborted together.
                _factory.beginTransaction( false );

                // update USER table
                PreparedStatement prepare = _connect.prepareStatement( "UPDATE "+SQLTable.USERS+" SET usr_name=?, usr_login=?, usr_password=?, usr_description=?, usr_flags=?, usr_default_grp_id=? WHERE usr_id = ?" );
                _factory.initStatement( prepare );
                try
                {
                    // prepare data
                    int    col = 1;
                    // set parameters
                    prepare.setString( col++, obj.getName() );
                    prepare.setString( col++, obj.getLogin() );
                    prepare.setString( col++, obj.getPassword() );
                    prepare.setString( col++, obj.getDescription() );
                    prepare.setLong( col++, obj.getFlags() );
                    prepare.setLong( col++, obj.getDefaultGroup().getID() );
                    // usr_id goes in the WHERE clause; the update count is not checked, so the
                    // method goes on to the link table even when no row matched.
                    prepare.setLong( col++, obj.getID() );
                    // execute query
                    prepare.executeUpdate();
                }
                finally
                {
                    try
                    {
                        prepare.close();
                    }
                    catch( Exception ignore )
                    {
                        // ignore
                    }
                }

                // udpate GRP_USR table (i.e. all group links)
                // ... remove them from the Group table
                prepare = _connect.prepareStatement( "DELETE FROM "+SQLTable.GRP_USR+" WHERE grp_usr_id = ?" );
                // All existing links for the user are deleted here and rebuilt from
                // obj.getGroups() below, instead of being compared row by row.
                _factory.initStatement( prepare );
                try
                {
                    prepare.setLong( 1, obj.getID() );
                    prepare.executeUpdate();
                }
                finally
                {
                    try
                    {
                        prepare.close();
                    }
                    catch( Exception ignore )
                    {
                        // ignore
                    }
                }
                // ... then re-create the links
                obj.addGroup( obj.getDefaultGroup() );
                // Collects the groups the user has now but that were not in oldGroups.
                List<IGroup>  newGroups = new ArrayList<IGroup>();
                prepare = _connect.prepareStatement( "INSERT INTO "+SQLTable.GRP_USR+" (grp_grp_id, grp_usr_id) VALUES (?, ?)" );
                _factory.initStatement( prepare );
                try
                {
                    for( IGroup group : obj.getGroups() )
                    {
                        // Unlike create, unstored groups are not inserted here; each group's ID is
                        // bound exactly as it is.
                        prepare.setLong( 1, group.getID() );
                        prepare.setLong( 2, obj.getID() );
                        prepare.executeUpdate();

                        // remove changes the caller's set: after the loop oldGroups holds only the
                        // groups the user left. Example: old {A,B} and current {B,C} put C into
                        // newGroups and leave old as {A}. With the empty set from update(obj),
                        // remove always returns false.
                        if( !oldGroups.remove( group ) )
                            newGroups.add( group );
                    }
                }
                finally
                {
                    try
                    {
                        prepare.close();
                    }
                    catch( Exception ignore )
                    {
                        // ignore
                    }
                }

                // check if we need to update visibility folder
                if( withSessions )
                {
                    // Joins added and removed groups. In the example above this gives [C, A], the
                    // only groups whose folder visibility can have changed for this user.
                    newGroups.addAll( oldGroups );
                    // Visibility is recomputed only when the user has sessions, and inside the
                    // same transaction, so a failure here also undoes the user and link changes.
                    _factory.createFolderDAO().updateVisibilityForGroups( newGroups );
                }

                // success
                _factory.endTransaction();
                // Reached only after endTransaction returns without throwing.
                return true;
            }
            catch( Exception e )
            {
                try
                {
                    // Undoes the row update and the link rewrite; if the abort also fails, the
                    // partial writes may stay, hence the SEVERE log.
                    _factory.abortTransaction();
                }
                catch( Exception e2 )
                {
                    DefaultFactory._LOG.log( Level.SEVERE, "Exception during abort transaction operation: Risk of corruption of data", e2 );
                }

                logException( e, "DefaultUser::update("+obj.getID()+","+obj.getName()+")" );
            }

            return false;
        }

        /**
         * Get all users stored into data base.
         *
         * @return  A collection of all users of data base.
         */
        @Override
        public Collection<DBUser> findAll()
        {
            // A TreeMap keyed by user ID lets the second query attach groups by ID and returns
            // users in ascending ID order.
            Map<Long, DBUser> result = new TreeMap<Long, DBUser>();

            try
            {
                // First pass: one DBUser per user row, without groups.
                PreparedStatement prepare = _connect.prepareStatement( "SELECT usr_id, usr_name, usr_login, usr_password, usr_description, usr_flags, usr_default_grp_id FROM "+SQLTable.USERS,  ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
                _factory.initStatement( prepare );
                try
                {
                    ResultSet   resultSet = prepare.executeQuery();
                    try
                    {
                        while( resultSet.next() )
                        {
                            int    col = 1;
                            // get data
                            long     id = resultSet.getLong( col++ );
                            String   name = resultSet.getString( col++ );
                            String   login = resultSet.getString( col++ );
                            String   passwd = resultSet.getString( col++ );
                            String   description = resultSet.getString( col++ );
                            int      flags = resultSet.getInt( col++ );
                            long     groupId = resultSet.getLong( col++ );
                            // create user
                            DBUser  obj = new DBUser( id, login ).setPassword( passwd );
                            obj.setName( name ).setDescription( description );
                            obj.setFlags( flags );
                            obj.setDescription( description );

                            // retrieve default group
                            DBGroup   group = _factory.createGroupDAO().find( groupId );
                            // If the group DAO finds no row, the user keeps whatever default group
                            // DBUser starts with.
                            if( group!=null )
                                obj.setDefaultGroup( group );
                            // TODO: have somewhere to logged a warning
                            result.put( id, obj );
                        }
                    }
                    finally
                    {
                        try
                        {
                            resultSet.close();
                        }
                        catch( Exception ignore )
                        {
                            // ignore
                        }
                    }
                }
                finally
                {
                    try
                    {
                        prepare.close();
                    }
                    catch( Exception ignore )
                    {
                        // ignore
                    }
                }

                // get groups of each users
                prepare = _connect.prepareStatement( "SELECT usr_id, grp_id, grp_name, grp_flags FROM "+SQLTable.GROUPS+", "+SQLTable.GRP_USR+", "+SQLTable.USERS+" WHERE grp_grp_id = grp_id AND grp_usr_id = usr_id",  ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
                // Second pass: one joined row per user-group link, each adding a MinimalGroup to
                // the user with that ID; rows whose user ID is not in the map are skipped.
                _factory.initStatement( prepare );
                try
                {
                    ResultSet   resultSet = prepare.executeQuery();
                    try
                    {
                        while( resultSet.next() )
                        {
                            // retrieve user
                            long    id = resultSet.getLong( 1 );
                            DBUser  obj = result.get( id );
                            if( obj!=null )
                                obj.addGroup( new IGroup.MinimalGroup( resultSet.getLong( 2 ), resultSet.getString( 3 ), resultSet.getInt( 4 ) ) );
                            // TODO: else ==> log a error in the log file...
                        }
                    }
                    finally
                    {
                        try
                        {
                            resultSet.close();
                        }
                        catch( Exception ignore )
                        {
                            // ignore
                        }
                    }
                }
                finally
                {
                    try
                    {
                        prepare.close();
                    }
                    catch( Exception ignore )
                    {
                        // ignore
                    }
                }
            }
            catch( SQLException e )
            {
                // Any failure empties the map, so callers get an empty collection rather than a
                // partial list.
                result.clear();
                logSQLException( e, "DefaultUser::findAll()" );
            }
            catch( Exception e )
            {
                result.clear();
                logException( e, "DefaultUser::findAll()" );
            }

            // Returns the TreeMap's value view, in ascending ID order.
            return result.values();
        }

        /**
         * Search the user with specified ID.
         *
         * @param   id      ID to search into data base.
         * @param   obj     Object where store result.
         *
         * @return  {@code true} if a user is found.
         *
         * @throws  SQLException    if a SQLException occured.
         */
        protected boolean find( long id, DBUser obj ) throws SQLException
        {
            // Scroll-insensitive type is needed because the code below moves with first() rather
            // than next().
            PreparedStatement prepare = _connect.prepareStatement( "SELECT usr_name, usr_login, usr_password, usr_description, usr_flags, usr_default_grp_id FROM "+SQLTable.USERS+" WHERE usr_id = ?",  ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
            _factory.initStatement( prepare );
            try
            {
                prepare.setLong( 1, id );
                ResultSet   resultSet = prepare.executeQuery();
                try
                {
                    // An empty result returns false and leaves obj unchanged; the finally blocks
                    // still close the result set and the statement.
                    if( resultSet.first() )
                    {
                        int      col = 1;
                        // get result
                        String   name = resultSet.getString( col++ );
                        String   login = resultSet.getString( col++ );
                        String   passwd = resultSet.getString( col++ );
                        String   description = resultSet.getString( col++ );
                        int      flags = resultSet.getInt( col++ );
                        long     groupId = resultSet.getLong( col++ );
                        // property
                        obj.setLogin( login ).setPassword( passwd ).setID( id );
                        obj.setName( name ).setDescription( description );
                        obj.setFlags( flags );
                        obj.setDescription( description );

                        // retrieve default group
                        DBGroup   group = _factory.createGroupDAO().find( groupId );
                        if( group!=null )
                            obj.setDefaultGroup( group );
                        // TODO: have somewhere to logged a warning
                    }
                    else
                    {
                        // Returning here skips the group reload; the finally blocks still close
                        // the result set and the statement.
                        return false;
                    }
                }
                finally
                {
                    try
                    {
                        resultSet.close();
                    }
                    catch( Exception ignore )
                    {
                        // ignore
                    }
                }
            }
            finally
            {
                try
                {
                    prepare.close();
                }
                catch( Exception ignore )
                {
                    // ignore
                }
            }

            // retrieve groups
            obj.clearGroups();
            // Groups are cleared just above, before the reload, so refresh does not keep stale
            // links. If the group query fails, false is returned even though the row fields are
            // already updated.
            return findGroups( obj );
        }

        /**
         * Search the user with specified ID.
         *
         * @param   id      ID to search into data base.
         *
         * @return  A structured object representing the specified user.
         */
        @Override
        public DBUser find( long id )
        {
            // A fresh object is filled by find(id, obj); null is returned when the ID has no row
            // or when any error was logged.
            DBUser  obj = new DBUser();
            try
            {
                if( find( id, obj ) )
                    return obj;
            }
            catch( SQLException e )
            {
                logSQLException( e, "DefaultUser::find("+id+")" );
            }
            catch( Exception e )
            {
                logException( e, "DefaultUser::find("+id+")" );
            }

            return null;
        }

        /**
         * Refresh user informations.
         *
         * @param   obj     User to refresh from data base.
         *
         * @return  {@code true} if the refresh is ok.
         */
        @Override
        public boolean refresh( DBUser obj )
        {
            try
            {
                // Reloads into the given object; false when the row is gone or a query fails, and
                // in the second case obj may already hold some updated fields.
                if( find( obj.getID(), obj ) )
                    return true;
            }
            catch( SQLException e )
            {
                logSQLException( e, "DefaultUser::refresh("+obj+")" );
            }
            catch( Exception e )
            {
                logException( e, "DefaultUser::refresh("+obj+")" );
            }

            return false;
        }

        /**
         * Search a user with specified login.
         *
         * @param   login   Login of the user to search.
         *
         * @return  The user searched or {@code null}
         */
        @Override
        public DBUser findByLogin( String login )
        {
            // Stays null when no row matches. Groups are loaded only after both statements are
            // closed, and a failure in that group query also makes the result null.
            DBUser  obj = null;

            try
            {
                // If several rows share the login, only the first one returned by first() is read.
                PreparedStatement prepare = _connect.prepareStatement( "SELECT usr_id, usr_name, usr_password, usr_description, usr_flags, usr_default_grp_id FROM "+SQLTable.USERS+" WHERE usr_login = ?",  ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
                _factory.initStatement( prepare );
                try
                {
                    prepare.setString( 1, login );
                    ResultSet   resultSet = prepare.executeQuery();
                    try
                    {
                        if( resultSet.first() )
                        {
                            int      col = 1;
                            // get result
                            long     id = resultSet.getLong( col++ );
                            String   name = resultSet.getString( col++ );
                            String   passwd = resultSet.getString( col++ );
                            String   description = resultSet.getString( col++ );
                            int      flags = resultSet.getInt( col++ );
                            long     groupId = resultSet.getLong( col++ );
                            // create user
                            obj = new DBUser( id, login ).setPassword( passwd );
                            obj.setName( name ).setDescription( description );
                            obj.setFlags( flags );
                            obj.setDescription( description );

                            // retrieve default group
                            DBGroup   group = _factory.createGroupDAO().find( groupId );
                            if( group!=null )
                                obj.setDefaultGroup( group );
                            // TODO: have somewhere to logged a warning
                        }
                        // else return null object
                    }
                    finally
                    {
                        try
                        {
                            resultSet.close();
                        }
                        catch( Exception ignore )
                        {
                            // ignore
                        }
                    }
                }
                finally
                {
                    try
                    {
                        prepare.close();
                    }
                    catch( Exception ignore )
                    {
                        // ignore
                    }
                }
            }
            catch( SQLException e )
            {
                logSQLException( e, "DefaultUser::findByLogin("+login+")" );
                // Errors return null right away, so the group lookup is skipped.
                return null;
            }
            catch( Exception e )
            {
                logException( e, "DefaultUser::findByLogin("+login+")" );
                return null;
            }

            // get groups of the user
            if( (obj!=null) && findGroups( obj ) )
                return obj;
            else
                return null;
        }

        /**
         * Search and set groups of this user.
         *
         * @param   obj     User to select.
         *
         * @return  {@code true} if groups are found.
         */
        protected boolean findGroups( DBUser obj )
        {
            try
            {
                // get groups
                PreparedStatement pst = _connect.prepareStatement( "SELECT grp_id, grp_name, grp_flags FROM "+SQLTable.GRP_USR+", "+SQLTable.GROUPS+" WHERE grp_usr_id = ? AND grp_grp_id = grp_id",  ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
                // Groups are appended to obj without clearing it first; find clears them before
                // calling here, and findByLogin starts from a new object.
                _factory.initStatement( pst );
                try
                {
                    pst.setLong( 1, obj.getID() );
                    ResultSet   result = pst.executeQuery();
                    try
                    {
                        // A user with no link rows leaves the loop at once and still returns true;
                        // false comes only from a caught exception.
                        while( result.next() )
                        {
                            // stored groups
                            long       idGrp = result.getLong( 1 );
                            String     name = result.getString( 2 );
                            int        flags = result.getInt( 3 );
                            obj.addGroup( new IGroup.MinimalGroup( idGrp, name, flags ) );
                            // ? TODO: have somewhere to logged a warning
                        }

                        // success
                        return true;
                    }
                    finally
                    {
                        try
                        {
                            result.close();
                        }
                        catch( Exception ignore )
                        {
                            // ignore
                        }
                    }
                }
                finally
                {
                    try
                    {
                        pst.close();
                    }
                    catch( Exception ignore )
                    {
                        // ignore
                    }
                }
            }
            catch( SQLException e )
            {
                // Both failure paths are logged with the user's ID and name, then return false.
                logSQLException( e, "DefaultUser::findGroups("+obj.getID()+","+obj.getName()+")" );
            }
            catch( Exception e )
            {
                logException( e, "DefaultUser::findGroups("+obj.getID()+","+obj.getName()+")" );
            }

            // error
            return false;
        }
    }
