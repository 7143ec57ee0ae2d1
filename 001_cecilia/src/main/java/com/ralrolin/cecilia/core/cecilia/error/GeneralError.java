/*
 * Pairs a source object of any type with a message and a MsgType severity, which defaults to
 * ERROR. The record renders either as text or as a log record whose level is picked from the
 * severity.
 */
package com.ralrolin.cecilia.core.cecilia.error;

import java.util.logging.Logger;

/**
 * Classe d'erreur
 * Template T correspond au type d'objet source provoquant l'erreur
 *
 */
public class GeneralError<T>
{
	MsgType _type ;
	T _source ;
	String _messag ;

	public GeneralError(T source,String msg)
	{
		_source = source ;
		_messag = msg ;
		_type = MsgType.ERROR ;
	}

	public GeneralError(T source,String msg,MsgType type)
	{
		_source = source ;
		_messag = msg ;
		_type = type ;
	}

	public T getSource()
	{
		return _source;
	}
	
	public String getMsg()
	{
		return _messag ;
	}

	public MsgType getType() 
	{
		return _type;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Gives for example "[warning][file.txt]Missing value", with no space before the message.
		sb.append("[").append(_type.toString().toLowerCase()).append("]");
		sb.append("[").append(_source).append("]");
		sb.append(_messag);
		
		return sb.toString();
	}
	
	public void log(Logger log)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(_source).append("] ");
		sb.append(_messag);

		// FATAL and ERROR log as severe, WARNING as warning, and INFO and QUESTION as info; any
		// other type logs nothing.
		switch(_type)
		{
		case FATAL:
		case ERROR:
			log.severe(sb.toString());
			break ;
		case WARNING:
			log.warning(sb.toString());
			break ;
		case INFO:
		case QUESTION:
			log.info(sb.toString());
			break ;
		default:
			break ;			
		}
		
	}
	
}
