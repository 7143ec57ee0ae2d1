package com.ralrolin.cecilia.db.dao.sql.def;

import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IUser;
import com.ralrolin.cecilia.db.dao.DAOGroup;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * Default DAOGroup objects implementation.
 */
public class DefaultGroup extends DAOGroup {

    //
    // FIELDS
    //

    /**     Connection to the data base for the factory.            */
    protected Connection _connect              = null;

    /**     Factory used to create this DAO object.                 */
    protected DefaultFactory _factory          = null;

    //
    // CONSTRUCTOR
    //

    /**
     * Default constructor.
     *
     * @param connect   Connection to the data base for the factory.
     * @param factory   Factory used to create this DAO object.
     */
    public DefaultGroup(
        Connection connect,
        DefaultFactory factory )
    {
        this._connect = connect;
        this._factory = factory;
    }

    //
    // INSERT OBJECT
    //

    /**
     * Create Group object in the data base.
     * Insertion only in the Group table.
     *
     * @param obj           The Object to insert.
     *
     * @exception SQLException  Exception generated during SQL treatment
     */
    protected void createGroupIntoTable( DBGroup obj )
        throws SQLException
    {
        // Stays false unless exactly one row was inserted and a generated key was read back, so
        // either failure ends in the SQLException below.
        boolean result = false;

        // Preparing statement
        PreparedStatement prepare =
            this._connect.prepareStatement (
                "INSERT INTO " + SQLTable.GROUPS
                + " (grp_name, grp_description, grp_flags)"
                + " VALUES (?, ?, ?)",
                Statement.RETURN_GENERATED_KEYS );
        // Every statement goes through the factory's initStatement before parameters are bound, so
        // each statement in this class is set up the same way.
        this._factory.initStatement( prepare );
        try {
            prepare.setString( 1, obj.getName() );
            prepare.setString( 2, obj.getDescription() );
            prepare.setInt   ( 3, obj.getFlags() );

            int nbrChg = prepare.executeUpdate();
            // An update count other than 1 skips reading the key, which leaves result false and
            // raises the exception below.
            if( nbrChg == 1 ) {
                // Insert suceed
                // The Group entry has receive a ID; get it.
                ResultSet resultSet = prepare.getGeneratedKeys();

                try {
                    // A driver that returns no generated key row also counts as a failure, so obj
                    // is never left with a stale or unset ID.
                    if( resultSet.next() ) {
                        obj.setID( resultSet.getLong(1) );
                        result = true;
                    }
                } finally {
                    // Close errors are swallowed so they cannot replace the exception raised
                    // inside the try block.
                    try { resultSet.close(); } catch( Exception ignored ) {}
                }
            }
        } finally {
            try { prepare.close(); } catch( Exception ignored ) {}
        }

        // Only the group row is written here; user links are written by the caller, inside its own
        // transaction.
        if( !result )
            throw new SQLException( "Internal error during INSERT INTO "+SQLTable.GROUPS+": "+obj.getName() );
    }

    /**
     * Create Group object in the data base.
     *
     * @param obj           The Object to insert.
     * @return The internal object with ID.
     */
    @Override
    public DBGroup create( DBGroup obj )
    {
        // -1 is the failure sentinel; the return statement turns it into null instead of a lookup.
        long id = -1L;

        try {

            // The group row, any new user rows and the link rows are written in one transaction,
            // so a failure part way rolls them all back.
            this._factory.beginTransaction( false );

            this.createGroupIntoTable(obj);

            // Read after createGroupIntoTable, because that call sets the generated ID on obj.
            id = obj.getID();

            // Creation of user/group
            if( obj.getUsers().size() > 0 ) {
                PreparedStatement prepare =
                    this._connect.prepareStatement (
                        "INSERT INTO " + SQLTable.GRP_USR
                        + " (grp_grp_id, grp_usr_id)"
                        + " VALUES (?, ?)" );
                this._factory.initStatement( prepare );
                try {
                    for( IUser user : obj.getUsers() ) {
                        // Only DBUser instances can be inserted here; other IUser types are linked
                        // by the ID they already carry.
                        if( user instanceof DBUser ) {
                            // Special case of a DBUser that can be already exist.
                            // In this case, just need to insert the link Group.User
                            // In other case, need to insert this new DBUser.
                            if( user.getID() <= 0 )
                                this._factory.createUserDAO().createUserIntoTable( (DBUser) user );
                        }
                        // Link the new user and the main group
                        prepare.setLong( 1, id );
                        // Read after the possible insert above, so a user created in this loop
                        // links with its new ID.
                        prepare.setLong( 2, user.getID() );

                        // Store the entry in the table
                        prepare.executeUpdate();
                    }
                } finally {
                    try { prepare.close(); } catch( Exception ignored ) {}
                }
            }

            this._factory.endTransaction();

        } catch( Exception e ) {
            // Reset so that a group row inserted before the failure is not looked up after the
            // rollback.
            id = -1L;

            try {
                // If the rollback itself fails, that is logged as severe and the original
                // exception is still logged below.
                this._factory.abortTransaction();
            } catch (Exception ignored) {
                DefaultFactory._LOG.log(Level.SEVERE, "Exception during abort transaction operation: Risk of corruption of data", ignored);
            }
            this.logException( e, "DefaultGroup::create("+obj.getName()+")" );
        }


        // Return the internal object.
        return (id != -1L) ? this.find(id) : null;
    }

    //
    // DELETE OBJECT(S)
    //

    /**
     * Delete Group object in the data base
     *
     * @param obj       The Object to delete.
     * @return true is ok; false in case of error(s)
     */
    @Override
    public boolean delete( DBGroup obj )
    {
        try {

            // Preparing statement
            PreparedStatement prepare =
                this._connect.prepareStatement (
                    "DELETE FROM " + SQLTable.GROUPS
                    + " WHERE grp_id = ?" );
            this._factory.initStatement( prepare );
            try {
                // Only the group row is deleted by ID here; its link rows go with it through the
                // ON DELETE CASCADE of the schema.
                prepare.setLong( 1, obj.getID() );

                int nbrChg = prepare.executeUpdate();

                // True only when exactly one row was deleted; an unknown ID gives false without an
                // exception.
                return( nbrChg == 1 );
            } finally {
                try { prepare.close(); } catch( Exception ignored ) {}
            }

        } catch( SQLException e ) {
            this.logSQLException( e, "DefaultGroup::delete("+obj.getID()+","+obj.getName()+")" );
        } catch( Exception e ) {
            this.logException( e, "DefaultGroup::delete("+obj.getID()+","+obj.getName()+")" );
        }

        return false;
    }

    //
    //      UPDATE OBJECT INTO THE DATA BASE
    //

    /**
     * Update the content of an internal object in the data base.
     *
     * @param obj           Internal object where set the updated data.
     * @return true is ok; false in case of error(s)
     */
    @Override
    public boolean update( DBGroup obj )
    {
        try {

            // The field update, link rebuild and visibility update commit or roll back together.
            this._factory.beginTransaction( false );

            PreparedStatement prepareUpdate =
                this._connect.prepareStatement (
                    "UPDATE " + SQLTable.GROUPS
                    + " SET grp_name=?, grp_description=?, grp_flags=?"
                    + " WHERE grp_id = ?" );
            this._factory.initStatement( prepareUpdate );
            try {
                prepareUpdate.setString( 1, obj.getName() );
                prepareUpdate.setString( 2, obj.getDescription() );
                prepareUpdate.setInt(    3, obj.getFlags() );
                prepareUpdate.setLong(   4, obj.getID() );

                // The update count is not checked, so an unknown ID still goes on to the link
                // steps.
                prepareUpdate.executeUpdate();
            } finally {
                try { prepareUpdate.close(); } catch( Exception ignored ) {}
            }

            // Changing the link (User, Group)
            PreparedStatement prepareDeleteUsers =
                this._connect.prepareStatement (
                    "DELETE FROM " + SQLTable.GRP_USR
                    + " WHERE grp_grp_id = ?" );
            this._factory.initStatement( prepareDeleteUsers );
            try {
                prepareDeleteUsers.setLong( 1, obj.getID() );

                // All existing links are removed first, then rebuilt from obj.getUsers(), so the
                // stored links end up matching the object's list exactly.
                prepareDeleteUsers.executeUpdate();
            } finally {
                try { prepareDeleteUsers.close(); } catch( Exception ignored ) {}
            }

            // With an empty user list, the delete above leaves the group with no links.
            if( obj.getUsers().size() > 0 ) {
                PreparedStatement prepareInsertUsers =
                    this._connect.prepareStatement (
                        "INSERT INTO " + SQLTable.GRP_USR
                        + " (grp_grp_id, grp_usr_id)"
                        + " VALUES (?, ?)" );
                this._factory.initStatement( prepareInsertUsers );
                try {
                    for( IUser user : obj.getUsers() )
                    {
                        prepareInsertUsers.setLong( 1, obj.getID() );
                        // User IDs are used as they are; unlike create, no user rows are inserted
                        // here.
                        prepareInsertUsers.setLong( 2, user.getID() );

                        prepareInsertUsers.executeUpdate();
                    }
                } finally {
                    try { prepareInsertUsers.close(); } catch( Exception ignored ) {}
                }
            }

            // The Group is changed, so rules are changed ?
            List<DBGroup> groupsToUpdate = Collections.singletonList( obj );
            // Folder visibility depends on group membership, so it is recomputed inside the same
            // transaction before commit.
            this._factory.createFolderDAO().updateVisibilityForGroups(groupsToUpdate);

            this._factory.endTransaction();

            return true;
        } catch( Exception e ) {

            try {
                this._factory.abortTransaction();
            } catch (Exception ignored) {
                DefaultFactory._LOG.log(Level.SEVERE, "Exception during abort transaction operation: Risk of corruption of data", ignored);
            }
            this.logException( e, "DefaultGroup::update("+obj.getID()+","+obj.getName()+")" );
        }

        return false;
    }

    //
    //      FIND ALL OBJECT FROM THE DATA BASE
    //

    /**
     * Find all the Group objects from data base.
     *
     * @return a Collection with all different Group internal objects.
     */
    @Override
    public Collection<DBGroup> findAll()
    {
        // A TreeMap keyed by ID returns groups in ascending ID order and lets link rows find their
        // group by ID.
        Map<Long, DBGroup> result = new TreeMap<Long, DBGroup>();

        try {
            // Group table
            PreparedStatement prepare =
                this._connect.prepareStatement (
                    "SELECT grp_id, grp_name, grp_description, grp_flags"
                    + " FROM " + SQLTable.GROUPS,
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY
                );
            this._factory.initStatement( prepare );
            try {
                ResultSet resultSet = prepare.executeQuery();
                try {
                    // Join entries to Group internal objects
                    while( resultSet.next() ) {

                        long id = resultSet.getLong(1);

                        DBGroup obj = new DBGroup( id, resultSet.getString(2) );
                        obj.setDescription( resultSet.getString(3) );
                        obj.setFlags( resultSet.getInt(4) );

                        // Groups are stored first so the second query can attach users to them.
                        result.put(id, obj);
                    }
                } finally {
                    try { resultSet.close(); } catch( Exception ignored ) {}
                }
            } finally {
                try { prepare.close(); } catch( Exception ignored ) {}
            }

            // Add the links between Group/User
            PreparedStatement prepareUsers =
                this._connect.prepareStatement (
                    "SELECT grp_id, usr_id, usr_login, usr_flags"
                    + " FROM " + SQLTable.GROUPS + ", " + SQLTable.GRP_USR + ", " + SQLTable.USERS
                    + " WHERE grp_grp_id = grp_id AND grp_usr_id = usr_id",
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY
                );
            this._factory.initStatement( prepareUsers );
            try {
                ResultSet resultSet = prepareUsers.executeQuery();
                try {
                    while( resultSet.next() ) {

                        long id = resultSet.getLong(1);

                        DBGroup obj = result.get(id);
                        // A link row whose group was not in the first result is skipped.
                        if( obj != null )
                            obj.addUser( new IUser.MinimalUser( resultSet.getLong(2), resultSet.getString(3), resultSet.getInt(4) ) );
                    }
                } finally {
                    try { resultSet.close(); } catch( Exception ignored ) {}
                }
            } finally {
                try { prepareUsers.close(); } catch( Exception ignored ) {}
            }

        } catch( SQLException e ) {
            // On any error an empty collection is returned instead of a partly filled one.
            result.clear();
            this.logSQLException( e, "DefaultGroup::findAll()" );
        } catch( Exception e ) {
            result.clear();
            this.logException( e, "DefaultGroup::findAll()" );
        }

        return result.values();
    }

    //
    //      FIND SPECIFIC OBJECT(S) FROM THE DATA BASE
    //

    /**
     * Find the Group object from its key, the ID.
     *
     * @param id            Key for the research.
     * @return the internal object.
     */
    @Override
    public DBGroup find( long id )
    {
        DBGroup obj = null;

        try {
            PreparedStatement prepare =
                this._connect.prepareStatement(
                    "SELECT grp_name, grp_description, grp_flags"
                    + " FROM " + SQLTable.GROUPS + " WHERE grp_id = ? ",
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY
                );
            this._factory.initStatement( prepare );
            try {
                prepare.setLong( 1, id );

                ResultSet resultSet = prepare.executeQuery();
                try {
                    // Needs the scroll-insensitive result set type set above, because first() is
                    // not allowed on forward-only results.
                    if( resultSet.first() ) {
                        obj = new DBGroup( id, resultSet.getString(1) );
                        obj.setDescription( resultSet.getString(2) );
                        obj.setFlags( resultSet.getInt(3) );
                    }
                } finally {
                    try { resultSet.close(); } catch( Exception ignored ) {}
                }
            } finally {
                try { prepare.close(); } catch( Exception ignored ) {}
            }

            // Get users associated to the group
            if( obj == null )
                return obj;

            // If user loading fails, null is returned instead of a group with a partial user list.
            if( !this.findUsers(obj) ) {
                return null;
            }

        } catch( SQLException e ) {
            this.logSQLException( e, "DefaultGroup::find("+id+")" );
            // An error after the group row was read returns that group without its users; an
            // earlier error returns null.
            return obj;
        } catch( Exception e ) {
            this.logException( e, "DefaultGroup::find("+id+")" );
            return obj;
        }

        return obj;
    }

    /**
     * Find the list of users registered for the internal object.
     *
     * @param obj       Internal object where search and store users.
     * @return true is ok; false in case of error(s)
     */
    protected boolean findUsers( DBGroup obj )
    {
        try {
            PreparedStatement prepare =
                this._connect.prepareStatement(
                    "SELECT usr_id, usr_login, usr_flags FROM "
                    + SQLTable.GRP_USR + ", " + SQLTable.USERS
                    + " WHERE grp_grp_id = ? AND grp_usr_id = usr_id",
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY
                );
            this._factory.initStatement( prepare );
            try {
                prepare.setLong( 1, obj.getID() );

                ResultSet resultSet = prepare.executeQuery();
                try {
                    // Users are added to obj as they are read; this method does not clear obj's
                    // existing user list.
                    while( resultSet.next() ) {
                        long idUsr      = resultSet.getLong(1);
                        String login    = resultSet.getString(2);
                        int flags       = resultSet.getInt(3);

                        obj.addUser(
                            new IUser.MinimalUser(
                                idUsr, login, flags
                            )
                        );
                    }
                } finally {
                    try { resultSet.close(); } catch( Exception ignored ) {}
                }
            } finally {
                try { prepare.close(); } catch( Exception ignored ) {}
            }
            return true;
        } catch( SQLException e ) {
            this.logSQLException( e, "DefaultGroup::findUsers("+obj.getID()+","+obj.getName()+")" );
        } catch( Exception e ) {
            this.logException( e, "DefaultGroup::findUsers("+obj.getID()+","+obj.getName()+")" );
        }
        return false;
    }
}
