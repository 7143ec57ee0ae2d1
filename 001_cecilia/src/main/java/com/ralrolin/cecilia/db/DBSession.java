package com.ralrolin.cecilia.db;

import java.util.Date;

/** A session in data bases, bound to a user and a module, with an expiry time.
 * 
 * 
 */
public class DBSession extends DBFlagItem
{
	public static final String PROP_SESSION_EXPIRE_DELAY_DEFAULT = "600";
	public static final String PROP_SESSION_EXPIRE_DELAY         = "cecilia.db.session.expireDelay";
	
	/** In seconds */
	private static long __EXPIRE_DELAY = Math.max(60L,Long.getLong(PROP_SESSION_EXPIRE_DELAY, Long.parseLong(PROP_SESSION_EXPIRE_DELAY_DEFAULT)));
	
	IUser  _user  = null;
	String _module ="";
	
	long   _expire = 0;


	/** Creates a session expiring after the configured delay. <br />
	 */
	public DBSession()
	{
		// The expiry is stored in epoch seconds: current milliseconds divided by 1000, plus the
		// delay.
		_expire = (new Date().getTime()/1000)+__EXPIRE_DELAY;
	}

	/** Creates a session with a specified ID and module. <br />
	 * @param id is the Id of session
	 * @param module is the module of the session
	 */
	public DBSession( final long id, final String module )
	{
		super(id);
		_expire = (new Date().getTime()/1000)+__EXPIRE_DELAY;
		_module = module;
	}
	
	@Override
	public boolean equals( Object obj )
	{
		// Equality comes from the parent class; the added check only excludes objects that are not
		// sessions.
		if ( !super.equals(obj) )      return false;
		if ( !(obj instanceof DBSession)) return false;
		
		return true;
	}

	@Override
	public String toString()
	{
		StringBuilder db = new StringBuilder();
		db.append("Session:").append(_id);
		db.append(",").append(_module);
		db.append(",");
			// Throws when no user has been set.
			db.append("{").append(_user.getID()).append(",").append(_user.getLogin()).append("}");
		db.append(",").append(_flags);
		db.append(",").append(_expire);
		return db.toString();
	}

	public IUser getUser()
	{
		return _user;
	}
	
	public DBSession setUser(final IUser user)
	{
		_user = user;
		return this;
	}
	
	public String getModule()
	{
		return _module;
	}
	
	public DBSession setModule(final String module)
	{
		_module = module;
		return this;
	}

	boolean _bCurrent = false;
    
	/** True when session is the current session of local use */
	public boolean isCurrent()             { return _bCurrent; }
	
	public void    setCurrent( )           { _bCurrent=true; }

	boolean _bActive = false;
    
	/** True when session is active */
	public boolean isActive()             { return _bActive; }
	
	public DBSession setActive( boolean isActive ) { _bActive=isActive; return this; }
	
	
	public long getExpire()
	{
		return _expire;
	}
	
	/**
	 * The active flag is computed from the current clock when the expiry is set and is not
	 * refreshed later as time passes.
	 */
	public DBSession setExpire(final long expire)
	{
		_expire = expire;
		setActive( ((new Date().getTime()/1000)<=expire) );
		return this;
	}
	
	/**
	 * Pushes the expiry forward but leaves the active flag unchanged.
	 */
	public void updateExpire()
	{
		_expire = (new Date().getTime()/1000)+__EXPIRE_DELAY;
	}
	
	public Date getExpireDate()
	{
		// The seconds are converted back to milliseconds for Date.
		return new Date(_expire*1000);
	}
}
