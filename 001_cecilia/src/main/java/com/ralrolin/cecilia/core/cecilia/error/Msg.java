/*
 * Holds one message text with its MsgType, which is ERROR unless the two-argument constructor
 * names another.
 */
package com.ralrolin.cecilia.core.cecilia.error;

/**
 * Message simple
 * 
 *
 */
public class Msg
{
	MsgType _type ;
	String _messag ;

	public Msg(String msg)
	{
		_messag = msg ;
		_type = MsgType.ERROR ;
	}

	public Msg(String msg,MsgType type)
	{
		_messag = msg ;
		_type = type ;
	}

	
	public String getMsg()
	{
		return _messag ;
	}

	public MsgType getType() 
	{
		return _type;
	}

}
