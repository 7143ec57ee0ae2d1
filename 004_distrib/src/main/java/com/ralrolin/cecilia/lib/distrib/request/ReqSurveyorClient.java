/*
 * Watches one Request on the client side. An assert method installs a state check and the two
 * client events to fire. The overridden fail and success hooks then log and fire the chosen event
 * through ReqAutomatonClient.
 */
package com.ralrolin.cecilia.lib.distrib.request;

import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

/**
 * Classe qui se charge d'assuerer que les états des requetes se passe correctement, et si jamis ça ne se passe correctement la requete elle meme soit fact passé ne eérrer
 */
public class ReqSurveyorClient extends AbstractReqSurveyor{
	private ReqAutomatonClient.EvtClient _fireSuccess;
	private ReqAutomatonClient.EvtClient _fireFail;

	public ReqSurveyorClient(Request req, int timeToWait)
	{
		super(req, timeToWait);
	}


	/**
	 * Each call replaces any earlier check and events, so one surveyor holds a single assertion. A
	 * null event means that outcome fires nothing.
	 */
	public void assertTrueWithIn(final ReqState tovalid, ReqAutomatonClient.EvtClient succesIfTrue, ReqAutomatonClient.EvtClient failIfFalse)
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
		_fireSuccess = succesIfTrue;
		_fireFail = failIfFalse;
	}

	public void assertFalseIn(final ReqState toInvalid, ReqAutomatonClient.EvtClient succesIfFalse, ReqAutomatonClient.EvtClient failIfTrue)
	{
		_speed = true;

		_assertion = new ReqAssertion()
		{
			@Override
			public boolean assertForSurvey() {
				if (_reqToSurvey.getState() != toInvalid)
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
			// The state is read before the fail event is fired. The info therefore records the
			// state that broke the check, not the state the event leads to.
			_reqToSurvey.setInfo(_failtxt + " " +  _reqToSurvey.getState().toString());
		}
		if (_fireFail != null)
		{
			ReqAutomatonClient.fireEvent(_reqToSurvey, _fireFail);
		}

	}


	@Override
	protected void success() {
		if (_fireSuccess != null)
		{
			ReqAutomatonClient.fireEvent(_reqToSurvey, _fireSuccess);
		}

	}

}
