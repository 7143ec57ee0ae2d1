/*
 * Parses a one-line text form of a CCF: a type code, four numbered arguments and a law, in that
 * fixed order and separated by semicolons. readRaw fills the fields read by the getters and
 * returns whether the whole line matched. Any mismatch is logged once as an error that shows the
 * expected format.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ccf.io;

import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.io.LawParserRaw;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.lib.util.io.BasicLexer;

import java.util.logging.Logger;

public class CCFReaderRaw
{
	private static Logger _LOG = Logger.getLogger(CCFReaderRaw.class.getPackage().getName());

	DBLogs.DBLogsManager _logManager;
	CCF.CCFType _type;
	double[] _args;
	Law _law;
	
	public CCFReaderRaw(DBLogs.DBLogsManager logMng)
	{
		_logManager = logMng;
		_type = null;
		_args = new double[4];
		_law = null;
	}

	public CCF.CCFType getType() { return _type;}
	public double[] getArgs() {return _args;}
	public Law getLaw() {return _law;}
	
	/**
	 * Shown in the error log entry when a line does not match.
	 */
	private static final String _FORMAT_RAW = "type=CCF_TY....;arg0=<float>;arg1=<float>;arg2=<float>;arg3=<float>;law=<law>";
	
	private static final String CCF_TYP_AL = "CCF_TYP_AL";
	private static final String CCF_TYP_BE = "CCF_TYP_BE";
	private static final String CCF_TY_MGL = "CCF_TY_MGL";

	public boolean readRaw(String data, CECFactory cecFactory)
	{
		// Commas in numbers are read as decimal points, so arg0=0,05 gives 0.05.
		BasicLexer lex = new BasicLexer(data)
		{
			@Override
			protected char readCharNumber(char car)
			{
				if (car == ',') return '.';
				return super.readCharNumber(car);
			}
		};

		boolean result = false;
		if (lex.readNextWord(false).equals("type"))
		{
			if (lex.readNextChar() == '=')
			{
				String type = lex.readNextWord(false);
				if (!type.isEmpty())
				{
					// Only these three exact codes are accepted; any other word leaves the type
					// null and the line fails.
					if (type.equals(CCF_TYP_BE)) _type = CCF.CCFType.BETA;
					else if (type.equals(CCF_TYP_AL)) _type = CCF.CCFType.ALPHA;
					else if (type.equals(CCF_TY_MGL)) _type = CCF.CCFType.MGL;
						
					if (_type != null)
					{
						int i = 0;
						// Each argument must be named argN for the current N. The first one that
						// is missing, misnamed or reads as NaN stops the loop, so i reaches 4 only
						// when all four were read in order. Arguments read before a failure stay
						// stored.
						for (; i < 4; i++)
						{
							double arg = Double.NaN;
							if (lex.readNextChar() == ';')
							{
								String id = lex.readNextWord(true);
								if (!id.isEmpty())
								{
									if (id.equals("arg" + i))
									{
										if (lex.readNextChar() == '=')
										{
											arg = lex.readNextNumber();
										}
									}
								}
							}
							if (Double.isNaN(arg)) break;
							_args[i] = arg;
						}
						if (i == 4)
						{	
							if (lex.readNextChar() == ';')
							{				
								if (lex.readNextWord(false).equals("law"))
								{
									if (lex.readNextChar() == '=')
									{
										// The rest of the data after law= is the law text. A law
										// that cannot be parsed is traced and replaced by a
										// fallback law, and the line still counts as read.
										String refLaw = lex.readUntil('\0');
											if (!refLaw.isEmpty())
										{
											LawParserRaw parser = new LawParserRaw(cecFactory.getLawManager(), cecFactory);
											_law = parser.parseLaw(refLaw);
											if (_law == null)
											{
												parser.traceError(_logManager, refLaw, _LOG);
												_law = cecFactory.getLawManager().createLaw(-1);
											}
											result = true;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		if (!result)
			_logManager.addLog(DBLogs.DBLevel.ERROR, ResMsgArbor.msgFormat("MSG_ERR_DBCCF_RAW_FORMAT", data, _FORMAT_RAW));
			
		return result;
	}
}
