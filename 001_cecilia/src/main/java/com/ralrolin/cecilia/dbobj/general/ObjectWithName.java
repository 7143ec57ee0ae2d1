/*
 * Contract for objects that can be named, renamed, copied and summarized; __COMPARE_NAME orders
 * them by case-sensitive String.compareTo on their names.
 */
package com.ralrolin.cecilia.dbobj.general;

import java.util.Comparator;

public interface ObjectWithName 
{
	public static final Comparator<ObjectWithName> __COMPARE_NAME= new Comparator<ObjectWithName> ()
	{

		public int compare(ObjectWithName o1, ObjectWithName o2)
		{
			return o1.getName().compareTo(o2.getName());
		}	
	};
	public String getName () ;
	public ObjectWithName setName (String newName) ;
	public ObjectWithName getCopy () ;
	public String getAbstract () ;
}
