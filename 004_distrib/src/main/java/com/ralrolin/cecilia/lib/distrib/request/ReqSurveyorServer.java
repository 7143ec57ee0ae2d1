/*
 * Server-side counterpart of ReqSurveyorClient. The assert methods store a state predicate and two
 * EvtServer values. The fail and success hooks fire those values through
 * ReqAutomatonServer.fireEvent, which throws ReqAutomatonException if the event does not fit the
 * request's current state.
 */
package com.ralrolin.cecilia.lib.distrib.request;

import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

public class ReqSurveyorServer extends AbstractReqSurveyor{

	private ReqAutomatonServer.EvtServer _fireSuccess;
	private ReqAutomatonServer.EvtServer _fireFail;


	public ReqSurveyorServer(Request req, int timeToWait)
	{
		super(req, timeToWait);

	}

	public void assertTrueWithIn(final ReqState tovalid, ReqAutomatonServer.EvtServer succesIfTrue, ReqAutomatonServer.EvtServer failIfFalse)
	{
		_speed = true;		

		_assertion = new ReqAssertion()
		{
			@Override
			public boolean assertForSurvey() {
				if (_reqToSurvey.getState() == tovalid)
					return true;
				return false;
			}
		};

		// Setting both events here discards those of any earlier assertion. A null success event
		// makes success do nothing, and a null fail event leaves fail only logging.
		_fireSuccess = succesIfTrue;
		_fireFail = failIfFalse;
	}

	public void assertFalseIn(final ReqState toInvalid, ReqAutomatonServer.EvtServer succesIfFalse, ReqAutomatonServer.EvtServer failIfTrue)
	{
		_speed = false;

		_assertion = new ReqAssertion()
		{
			@Override
			public boolean assertForSurvey() {
				if (_reqToSurvey.getState() == toInvalid)
					return true;
				return false;
			}
		};

		_fireSuccess = succesIfFalse;
		_fireFail = failIfTrue;
	}

	@Override
	protected void fail() {
		if (_failtxt != null) 
		{
			Loggeur.log(getClass(), Loggeur.ERROR, _failtxt);
			// The info joins the failure text with the state seen before _fireFail changes it.
			_reqToSurvey.setInfo(_failtxt + " " +  _reqToSurvey.getState().toString());
		}
		if (_fireFail != null)
		{
			ReqAutomatonServer.fireEvent(_reqToSurvey, _fireFail);
		}


	}


	@Override
	protected void success() {
		if (_fireSuccess != null)
		{
			ReqAutomatonServer.fireEvent(_reqToSurvey, _fireSuccess);
		}

	}


}
