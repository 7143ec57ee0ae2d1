/*
 * Defines the minimal group contract and MinimalGroup, a lightweight implementation that stores
 * only id, name and flags and reports itself as not real.
 */
package com.ralrolin.cecilia.db;

public interface IGroup
{
	public int FLAG_MASTER = 0x800000;
	
	public String GRP_ADMIN_NAME = "admins";

	public long   getID()   ;
	public String getName()   ;
	public boolean isReal();
	public boolean isAdmin();
	
	public static class MinimalGroup extends DBFlagItem implements IGroup
	{
		String _name;
		public MinimalGroup(long id, String name, int flags)
		{
			super(id,flags);
			_name = name;
		}

		@Override public String getName()
		{
			return _name;
		}

		@Override
		public boolean isReal()
		{
			return false;
		}

		@Override
		public boolean isAdmin()
		{
			// Admin status comes only from the FLAG_MASTER bit, so flags 0x800001 give true and
			// 0x000001 give false.
			return ( _flags & FLAG_MASTER)!=0  ;
		}

		@Override
			public boolean equals( Object obj )
		{
			if ( !super.equals(obj) )      return false;
			if ( !(obj instanceof IGroup)) return false;
			
			return true;
		}

		@Override
		public String toString()
		{
			return _name;
		}
	}
}
