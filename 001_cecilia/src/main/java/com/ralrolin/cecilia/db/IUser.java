/*
 * Defines the minimal user contract. MinimalUser carries only id, login and flags, reports itself
 * as not real, and takes master-admin status from the FLAG_MASTER bit.
 */
package com.ralrolin.cecilia.db;

public interface IUser
{
	public int FLAG_MASTER = 0x800000;
	
	public long   getID()   ;
	public String getLogin()   ;
	public boolean isReal();
	public boolean isMasterAdmin();
	
	public static class MinimalUser extends DBFlagItem implements IUser
	{
		String _login;
		public MinimalUser(long id, String login, int flags)
		{
			super(id,flags);
			_login = login;
		}

		@Override public String getLogin()
		{
			return _login;
		}

		@Override
		public boolean isReal()
		{
			return false;
		}

		@Override
		public boolean isMasterAdmin()
		{
			return ( _flags & FLAG_MASTER)!=0  ;
		}

		@Override
			public boolean equals( Object obj )
		{
			// The inherited check decides, and any IUser passes the type test, so a DBUser is not
			// rejected here.
			if ( !super.equals(obj) )      return false;
			if ( !(obj instanceof IUser)) return false;
			
			return true;
		}

		@Override
		public String toString()
		{
			return _login;
		}
	}
}
