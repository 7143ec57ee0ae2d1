/*
 * A text message paired with a severity type. Type wraps the INFO to FATAL_ERROR codes 0 to 3, and
 * toString prints the number: Error prints "2". Only this package can create a Message.
 */
package com.ralrolin.cecilia.core.pluginmanager;

public class Message
{
	static public final int INFO = 0;
	static public final int WARNING = 1;
	static public final int ERROR = 2;
	static public final int FATAL_ERROR = 3;
	
	static public class Type {
		int _value = 0;
		public Type(String value)
		{
			
		}
		public Type(int value)
		{
			_value = value;
		}
		public final int getValue() {
        	return _value;
    	}
    	public String toString() {
        	return String.valueOf(getValue());
    	}
	}
	
	
	
	static public final Type Info 			= new Type(INFO);
	static public final Type Warning 		= new Type(WARNING);
	static public final Type Error 			= new Type(ERROR);
	static public final Type Fatal_Error 	= new Type(FATAL_ERROR);
	Type _type = Info;
	String _msg = "";
	
	Message(Type type, String msg)
	{
		_type = type;
		_msg = msg;
	}
	
	public String getMessage()
	{
		return _msg;
	}
	
	public Type getType()
	{
		return _type;
	}
}
