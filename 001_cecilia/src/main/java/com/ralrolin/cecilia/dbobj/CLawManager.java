/*
 * Builds the full set of laws: behaviour laws in this manager, plus two nested managers for
 * uncertainty laws and modifier laws. The constructor defines these in a fixed order: behaviour
 * laws, then the parameter manager, then the modifier manager. Each law gets its parameters with a
 * type and a default value, and labels come from ResLaw. evaluate turns a parameter into a single
 * number. It follows values, nested laws and folder references resolved through the factory. The
 * ID list hides the alternate Weibull law, and two filters say which laws suit inspected and
 * constant events.
 */
package com.ralrolin.cecilia.dbobj;

import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawManager;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamFMEA;
import com.ralrolin.cecilia.dbobj.general.law.ParamLaw;
import com.ralrolin.cecilia.dbobj.general.law.ParamRef;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.law.ResLaw;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

/**
 * Cette classe est remplit les lois de comportement avec tous les cas possibles
 * Elle se divise en 
 * - 1 loi de comportement
 * - 2 loi d'incertitude
 * - 3 modificateur
 *
 */
public class CLawManager extends LawManager {
	/**
	 * Name passed to the superclass for this manager; ARBOR_PAR and ARBOR_MOD name the two nested
	 * managers.
	 */
	public static final String ARBOR_LAW = "ARBOR-Law";
	public static final String ARBOR_PAR = "ARBOR-Parameter";
	public static final String ARBOR_MOD = "ARBOR-Modifier";
	
	public static final int LAW_ID_EXP = 0;
	public static final int LAW_ID_CST = 1;
	public static final int LAW_ID_GLM = 2;
	public static final int LAW_ID_GLMA = 3;
	public static final int LAW_ID_WEB = 4;
	public static final int LAW_ID_SPT = 5;
	public static final int LAW_ID_FPT = 6;
	public static final int LAW_ID_NRD = 7;
	public static final int LAW_ID_CMT = 8;
	public static final int LAW_ID_DOR = 9;
	public static final int LAW_ID_DIR = 10;
	/**
	 * Kept outside the 0..10 range; createLaw serves it with the WEB definition, and getLaws
	 * leaves it out.
	 */
	public static final int LAW_ID_WEB2 = 104;//Weibull nouvelle parametrisation

	/**
	 * These IDs reuse 0..2 but live in the separate parameter manager, so they do not clash with
	 * the behaviour law IDs.
	 */
	public static final int LAW_ID_INCERT_NLOG = 0;
	public static final int LAW_ID_INCERT_UNIF = 1;
	public static final int LAW_ID_INCERT_NORM = 2;
	

	public static final int LAW_ID_MOD_BOUND = 0;
	private static String _G(String key) { return ResLaw.getString(key); }
	
	CECFactory _cecFactory;
	/**
	 * The order matters: createParameterLaws installs the manager that evaluate uses for ParamLaw.
	 */
	public CLawManager(CECFactory cecFactory) {
		super(ARBOR_LAW);
		_cecFactory = cecFactory;
		createLaws();
		createParameterLaws();
		createModifierLaws();
	}
	
	private void createLaws(){
		// One counter runs across every law, so each parameter index is unique in this manager.
		// EXP lambda is 0, CST value is 1, GLM is 2..4 and GLMA is 5..6. WEB is 7..9, WEB2 is
		// 10..11, SPT is 12..14 and FPT is 15..24. NRD is 25..26, CMT is 27..29, DOR is 30..32 and
		// Dirac delay is 33.
		int idx = 0;
		//----- EXP -----
		defineLaw(LAW_ID_EXP, _G("LAW_LBL_EXP"), _G("LAW_TLT_EXP"), 2,"exponential", "exponential");
					addParam(LAW_ID_EXP, defineParam(idx++, _G("PARAM_LBL_LAMBDA"), _G("PARAM_TLT_LAMBDA"), TypeParam.RATE, 0.001));
		// Sets the inherited default to 1, the value of LAW_ID_CST.
		_defaultLaw = 1;
		//----- CST -----
		defineLaw(LAW_ID_CST, _G("LAW_LBL_CST"), _G("LAW_TLT_CST"),	2,"constant", "constant");
					addParam(LAW_ID_CST, defineParam(idx++, _G("PARAM_LBL_VALUE"), _G("PARAM_TLT_VALUE"), TypeParam.PROBABILITY, .0));
		//----- GLM -----
		defineLaw(LAW_ID_GLM, _G("LAW_LBL_GLM"), _G("LAW_TLT_GLM"),		2,"GLM", "GLM");
			addParam(LAW_ID_GLM, defineParam(idx++, _G("PARAM_LBL_GAMMA"), _G("PARAM_TLT_GAMMA"), TypeParam.PROBABILITY, .0));
			addParam(LAW_ID_GLM, defineParam(idx++, _G("PARAM_LBL_LAMBDA"), _G("PARAM_TLT_LAMBDA"), TypeParam.RATE, 0.001));
			addParam(LAW_ID_GLM, defineParam(idx++, _G("PARAM_LBL_MU"), _G("PARAM_TLT_MU"), TypeParam.RATE, 0.01));
		//----- GLMa -----
		defineLaw(LAW_ID_GLMA, _G("LAW_LBL_GLMa"), _G("LAW_TLT_GLMa"),		2,"GLM-asymptotic", "GLMa");
			addParam(LAW_ID_GLMA, defineParam(idx++, _G("PARAM_LBL_LAMBDA"), _G("PARAM_TLT_LAMBDA"), TypeParam.RATE, 0.001));
			addParam(LAW_ID_GLMA, defineParam(idx++, _G("PARAM_LBL_MU"), _G("PARAM_TLT_MU"), TypeParam.RATE, 0.01));
		//----- WBL -----
		defineLaw(LAW_ID_WEB, _G("LAW_LBL_WBL"), _G("LAW_TLT_WBL"),	2,"Weibull", "Weibull");
		addParam(LAW_ID_WEB, defineParam(idx++, _G("PARAM_LBL_ALPHA"), _G("PARAM_TLT_ALPHA"), TypeParam.FACTOR, 1000.0));
		addParam(LAW_ID_WEB, defineParam(idx++, _G("PARAM_LBL_BETA"), _G("PARAM_TLT_BETA"), TypeParam.FACTOR, 1.));
		addParam(LAW_ID_WEB, defineParam(idx++, _G("PARAM_LBL_T0"), _G("PARAM_TLT_T0"), TypeParam.DELAY, 0.));
		// Shares WEB's labels and the export name "Weibull" but is keyed "Weibull2". It has only
		// alpha and beta, with defaults 0.001 and 2, and no T0.
		defineLaw(LAW_ID_WEB2, _G("LAW_LBL_WBL"), _G("LAW_TLT_WBL"),	2,"Weibull", "Weibull2");
		addParam(LAW_ID_WEB2, defineParam(idx++, _G("PARAM_LBL_ALPHA"), _G("PARAM_TLT_ALPHA"), TypeParam.FACTOR, 0.001));
		addParam(LAW_ID_WEB2, defineParam(idx++, _G("PARAM_LBL_BETA"), _G("PARAM_TLT_BETA"), TypeParam.FACTOR, 2.));
		//----- SPT -----
		defineLaw(LAW_ID_SPT, _G("LAW_LBL_SPT"), _G("LAW_TLT_SPT"),	2,"periodic-test", "SPT");
		addParam(LAW_ID_SPT, defineParam(idx++, _G("PARAM_LBL_LAMBDA"), _G("PARAM_TLT_LAMBDA"), TypeParam.RATE, 0.001));
		addParam(LAW_ID_SPT, defineParam(idx++, _G("PARAM_LBL_T"), _G("PARAM_TLT_T"), TypeParam.DELAY, 2.*365.));
		addParam(LAW_ID_SPT, defineParam(idx++, _G("PARAM_LBL_T0"), _G("PARAM_TLT_T0"), TypeParam.DELAY,  0.));
		// SPT and FPT both register the same export alias "periodic_test".
		addLawDagExportAlias(LAW_ID_SPT, "periodic_test");
		//----- FPT -----
		defineLaw(LAW_ID_FPT, _G("LAW_LBL_FPT"), _G("LAW_TLT_FPT"),	3,"periodic-test", "FPT");
		addParam(LAW_ID_FPT, defineParam(idx++, _G("PARAM_LBL_LAMBDA"), _G("PARAM_TLT_LAMBDA"),TypeParam.RATE, 0.001));
		addParam(LAW_ID_FPT, defineParam(idx++, _G("PARAM_LBL_LAMBDA2"),_G("PARAM_TLT_LAMBDA2"),TypeParam.RATE, 0.001));
		addParam(LAW_ID_FPT, defineParam(idx++, _G("PARAM_LBL_MU"),		_G("PARAM_TLT_MU"),		TypeParam.RATE, 0.01));
		addParam(LAW_ID_FPT, defineParam(idx++, _G("PARAM_LBL_TAU"),	_G("PARAM_TLT_TAU"),	TypeParam.DELAY, 2.*365.));
		addParam(LAW_ID_FPT, defineParam(idx++, _G("PARAM_LBL_THETA"),	_G("PARAM_TLT_THETA"),	TypeParam.DELAY, 2.*365.));
		addParam(LAW_ID_FPT, defineParam(idx++, _G("PARAM_LBL_GAMMA"),	_G("PARAM_TLT_GAMMA"),	TypeParam.PROBABILITY, 0.));
		addParam(LAW_ID_FPT, defineParam(idx++, _G("PARAM_LBL_PI"), 	_G("PARAM_TLT_PI"),  	TypeParam.DELAY, 10.));
		addParam(LAW_ID_FPT, defineParam(idx++, _G("PARAM_LBL_X"), 		_G("PARAM_TLT_X"),  	TypeParam.BOOLEAN, 1.));
		addParam(LAW_ID_FPT, defineParam(idx++, _G("PARAM_LBL_SIGMA"), 	_G("PARAM_TLT_SIGMA"),	TypeParam.PROBABILITY, 1.));
		addParam(LAW_ID_FPT, defineParam(idx++, _G("PARAM_LBL_OMEGA"),	_G("PARAM_TLT_OMEGA"),	TypeParam.PROBABILITY, 0.));
		addLawDagExportAlias(LAW_ID_FPT, "periodic_test");
		//----- NRD -----
		defineLaw(LAW_ID_NRD, _G("LAW_LBL_NRD"), _G("LAW_TLT_NRD"),	2,"NRD", "NRD");
		addParam(LAW_ID_NRD, defineParam(idx++, _G("PARAM_LBL_MU"), _G("PARAM_TLT_MU"), TypeParam.RATE, .01));
		addParam(LAW_ID_NRD, defineParam(idx++, _G("PARAM_LBL_T"), _G("PARAM_TLT_T"), TypeParam.DELAY, 24.));
		//----- CMT -----
		defineLaw(LAW_ID_CMT, _G("LAW_LBL_CMT"), _G("LAW_TLT_CMT"),	2,"CMT", "CMT");
		addParam(LAW_ID_CMT, defineParam(idx++, _G("PARAM_LBL_LAMBDA"), _G("PARAM_TLT_LAMBDA"), TypeParam.RATE, 0.001));
		addParam(LAW_ID_CMT, defineParam(idx++, _G("PARAM_LBL_MT"), _G("PARAM_TLT_MT"), TypeParam.DELAY, 2.*365.));
		addParam(LAW_ID_CMT, defineParam(idx++, _G("PARAM_LBL_VALUE"), _G("PARAM_TLT_VALUE"), TypeParam.PROBABILITY, .0));
		//----- DOR -----
		defineLaw(LAW_ID_DOR, _G("LAW_LBL_DOR"), _G("LAW_TLT_DOR"),2,	"dormant", "dormant");
		addParam(LAW_ID_DOR, defineParam(idx++, _G("PARAM_LBL_LAMBDA"), _G("PARAM_TLT_LAMBDA"), TypeParam.RATE, 0.001));
		addParam(LAW_ID_DOR, defineParam(idx++, _G("PARAM_LBL_MTTR"), _G("PARAM_TLT_MTTR"), TypeParam.DELAY, 2.*24.));
		addParam(LAW_ID_DOR, defineParam(idx++, _G("PARAM_LBL_T"), _G("PARAM_TLT_T"), TypeParam.DELAY, 2.*365.));
		//----- Dirac -----
		defineLaw(LAW_ID_DIR, _G("LAW_LBL_DRC"), _G("LAW_TLT_DRC"),3,	"Dirac", "Dirac");
		addParam(LAW_ID_DIR, defineParam(idx++, _G("PARAM_LBL_DELAY"), _G("PARAM_TLT_DELAY"), TypeParam.DELAY, 10.));
	}

	@Override
	public Law createLaw(int idLaw) {
		// A request for WEB2 goes to the superclass as LAW_ID_WEB.
		if (idLaw==LAW_ID_WEB2) return super.createLaw(LAW_ID_WEB);
		return super.createLaw(idLaw);
	}
	
	/**
	 * Cached copy of the superclass ID list without WEB2; it is built once on first call.
	 */
	int[] _lawIDs=null;
	/**
	 * Lock object for building that cache.
	 */
	Object _lockerGetLaws=new Object();//au cas ou il y aurait plusieurs modules en même temps
	
	/**
	 * Override obligé car la liste normale inclut la loi WEB2 que l'on ne veux pas voir s'afficher
	 */
	@Override
	public int[] getLaws() {
		if (_lawIDs==null){
			synchronized (_lockerGetLaws) {
				int[] lawIDs=super.getLaws();
				// The array is one shorter than the superclass list, so that list must hold
				// LAW_ID_WEB2 exactly once. If it lists all twelve laws defined above, the result
				// has eleven IDs.
				_lawIDs=new int[lawIDs.length-1];
				int idx=0;
				for (int i = 0; i < lawIDs.length; i++) {
					int id=lawIDs[i];
					if(id!= LAW_ID_WEB2) _lawIDs[idx++]=id;
				}
			}
		}
		return _lawIDs;
	}

	@Override
	public double evaluate(Param param) {
		// A plain value is returned as its Double.
		if (param instanceof ParamValue) return (Double)param.getValue();
		if (param instanceof ParamLaw) {
			// Nested laws go to the parameter manager, which returns a central value of the
			// uncertainty law.
			return getParameterManager().evaluate(param);
		} else if(param instanceof ParamRef){
			if(_cecFactory!=null){
				// A reference is resolved to the folder's wrap through the factory. When that wrap
				// is a DBParam, its own parameter is evaluated recursively, so chains of
				// references are followed.
				DBWrap dbWrap=_cecFactory.findOrCreateWrap(((ParamRef)param).getValue());
				if(dbWrap!=null && dbWrap instanceof DBParam){
					return evaluate(((DBParam)dbWrap).getValue());
				}
			}
		} else if(param instanceof ParamFMEA){
			return (Double)param.getValue();
		}
		// Reached by unknown parameter kinds, and by references when there is no factory or the
		// wrap is not a DBParam.
		return Double.NaN;
	}
	
	@Override
	public double evaluate(Law law, double time) {
		//il n'y a pas d'implementation de loi qui retourne une valeur en fonction du temps
		return Double.NaN;
	}

	//Laws
	private void createParameterLaws(){
		// Uncertainty laws reduce to one number. Lognormal and normal give their first parameter
		// (the mean), and uniform gives the midpoint, so min 2 and max 6 give 0.5*(2+6) = 4.
		// Parameters are evaluated through the outer manager, so values and references resolve the
		// same way. A non-law parameter or an unknown ID gives NaN.
		LawManager incertitudes=new LawManager(ARBOR_PAR){

			@Override
			public double evaluate(Param param) {
				if(param instanceof ParamLaw){
					Law law=((ParamLaw)param).getValue();
					switch (law.getID()) {
					case LAW_ID_INCERT_NLOG:
						//lognormale
						return CLawManager.this.evaluate(law.getParamAt(0));
					case LAW_ID_INCERT_UNIF:
						//uniform
						return 0.5*(CLawManager.this.evaluate(law.getParamAt(0))+CLawManager.this.evaluate(law.getParamAt(1)));
					case LAW_ID_INCERT_NORM:
						//normale
						return CLawManager.this.evaluate(law.getParamAt(0));
					}
				}
				return Double.NaN;
			}

			@Override
			public double evaluate(Law law, double time) {
				//il n'y a pas de cas qui retourne un cas qui depend du temps
				return Double.NaN;
			}			
			
		};
		// The index restarts for this manager: lognormal uses 0..1, uniform 2..3 and normal 4..5.
		int idx = 0;
		//----- Loglog-------
		incertitudes.defineLaw(LAW_ID_INCERT_NLOG,_G("LAW_LBL_NLOG"),_G("LAW_TLT_NLOG"),2,"lognormal","lognormal");
									// The mean has no type and defaults to Double.MIN_VALUE, the
									// smallest positive double, as do min and max below.
									incertitudes.addParam(LAW_ID_INCERT_NLOG,													
									incertitudes.defineParam(idx++, _G("PARAM_LBL_MEAN"), _G("PARAM_TLT_MEAN"), null,Double.MIN_VALUE));
									incertitudes.addParam(LAW_ID_INCERT_NLOG,													
									incertitudes.defineParam(idx++, _G("PARAM_LBL_FACTOR"), _G("PARAM_TLT_FACTOR"), TypeParam.FACTOR,3.));
		 //----- Uniform ----- 
		incertitudes.defineLaw(LAW_ID_INCERT_UNIF,_G("LAW_LBL_UNIF"),_G("LAW_TLT_UNIF"),2,"uniform","uniform");
									incertitudes.addParam(LAW_ID_INCERT_UNIF, incertitudes.defineParam(idx++, _G("PARAM_LBL_MIN"),_G("PARAM_TLT_MIN"), null,Double.MIN_VALUE));
									incertitudes.addParam(LAW_ID_INCERT_UNIF, incertitudes.defineParam(idx++, _G("PARAM_LBL_MAX"), _G("PARAM_TLT_MAX"), null,Double.MIN_VALUE));
		//----- Normale-----
		incertitudes.defineLaw(LAW_ID_INCERT_NORM,_G("LAW_LBL_NORMAL"),_G("LAW_TLT_NORMAL"),4,"normal","normal");
									incertitudes.addParam(LAW_ID_INCERT_NORM, incertitudes.defineParam(idx++, _G("PARAM_LBL_MEAN"), _G("PARAM_TLT_MEAN"), null,Double.MIN_VALUE));
									incertitudes.addParam(LAW_ID_INCERT_NORM, incertitudes.defineParam(idx++, _G("PARAM_LBL_STDDEV"), _G("PARAM_TLT_STDDEV"), TypeParam.FACTOR,0.01));
		
		// Installs the manager that evaluate(Param) uses for ParamLaw.
		setParameterManager(incertitudes);
	}
	private void createModifierLaws(){
		LawManager modifiers=new LawManager(ARBOR_MOD){
			@Override
			public double evaluate(Param param) {
				// Modifier parameters evaluate exactly like behaviour-law parameters.
				return CLawManager.this.evaluate(param);
			}

			@Override
			public double evaluate(Law law, double time) {
				//il n'y a pas de cas qui retourne une evalutaion en fonction du temps
				return Double.NaN;
			}			
			
		};
		int idx = 0;
		//----- Bore-----
		modifiers.defineLaw(LAW_ID_MOD_BOUND,_G("LAW_LBL_BOUND"),_G("LAW_TLT_BOUND"),4,"bound-time","bound-time");
									modifiers.addParam(LAW_ID_MOD_BOUND,													
									modifiers.defineParam(idx++, _G("PARAM_LBL_T0"), _G("PARAM_TLT_T0"), TypeParam.DELAY,0.));
									modifiers.addParam(LAW_ID_MOD_BOUND,													
									modifiers.defineParam(idx++, _G("PARAM_LBL_DELAY"), _G("PARAM_TLT_DELAY"), TypeParam.DELAY,2.*24.));
		
		
		// Registers the modifier manager on this one.
		setModifierManager(modifiers);
	}
	
	/**
	 * Filtre les lois de comportements compatibles avec les evenements detectés et non detectés
	 */
	@Override
	public boolean isInspectedCompatible(Law law) {
		// A missing law counts as compatible here. Otherwise only an exponential law with no
		// modifier passes.
		if (law==null) return true;
		if (law.getID() != LAW_ID_EXP) return false;
		if (law.getModifierLaw()!=null) return false; 
		return true;
	}
	/**
	 * Filtre les lois de comportements compatibles avec les evenements constant
	 */
	@Override
	public boolean isConstanteCompatible(Law law) {
		// A missing law is rejected here, unlike the inspected filter. Any modifier also excludes
		// the law, and only CST, GLMA, NRD, CMT and DOR pass.
		if (law==null) return false;
		if (law.getModifierLaw()!=null) return false;
			switch (law.getID()) {
			case LAW_ID_CST: 	return true;
			case LAW_ID_GLMA:	return true;
			case LAW_ID_NRD: 	return true;
			case LAW_ID_CMT: 	return true;
			case LAW_ID_DOR: 	return true;
		}
		return false;
	}
	
}
