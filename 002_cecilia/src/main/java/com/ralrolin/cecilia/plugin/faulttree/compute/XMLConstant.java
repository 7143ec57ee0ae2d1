package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.dbobj.faulttree.ft.io.FTCXmlConstant;

/** XML constant for compute */
public interface XMLConstant extends FTCXmlConstant{

	/** Tag racine */
    public static final String ELT_ROOT 	  		= "ftc"; //$NON-NLS-1$

	/** Parameter */
	public static final String ELT_PARAMS   		= "ftc.parameters"; //$NON-NLS-1$

	/** OLD compatibilité */
	public static final String ELT_PARAMS_OLD  	    = "compute-parameters"; //$NON-NLS-1$

	/** paramètre general MCS */
	public static final String ELT_CUTS				= "cuts"; //$NON-NLS-1$

	/** paramètre general MEL */
	public static final String ELT_MEMORY			= "memory"; //$NON-NLS-1$

	/** MEL */
	public static final String ELT_MEL_FILTER		= "filter"; //$NON-NLS-1$

	/** MEL */
	public static final String ELT_MEL_LSR   	    = "latent-specific-risk"; //$NON-NLS-1$

	/** Post traitement */
	public static final String ELT_POST_TREAT       = "post-traitment"; //$NON-NLS-1$

    /**
     * Accepted values for the post-treatment element.
     */
    public static final String VAL_POST_TREAT_DORMANT = "dormant"; //$NON-NLS-1$
    public static final String VAL_POST_TREAT_ATRISK = "at-risk"; //$NON-NLS-1$

	/** Tous résultats MCS. Composé familles et cuts */
	public static final String ELT_MCS_ABSTRACT		= "ftc.mcs.abstract"; //$NON-NLS-1$

	/** MCS */
	public static final String ELT_MCS_ORDER		= "ftc.mcs.order"; //$NON-NLS-1$

	/** MCS */
	public static final String ELT_MCS_CUT			= "ftc.mcs.cut"; //$NON-NLS-1$

	/** Attribut */
    public static final String ATT_SIMPLIFED 	    = "simplified";  //$NON-NLS-1$

	/** Attribut MCS */
    public static final String ATT_TRUNCATED 	    = "truncated";   //$NON-NLS-1$

	/** Attribut param */
	public static final String ATT_MEMORY_VALUE 	= "config";      //$NON-NLS-1$

	/** Attribut */
	public static final String ATT_FILE 	        = "file";        //$NON-NLS-1$

	/** Attribut */
	public static final String ATT_APPROXIMATE     = "approximate"; //$NON-NLS-1$

	/** Attribut */
	public static final String ATT_GATE		        = "gate";        //$NON-NLS-1$

	/** Attribut */
	public static final String ATT_CRITICITY	    = "criticity";   //$NON-NLS-1$

	/** Attribut */
	public static final String ATT_ORDER	        = "order";       //$NON-NLS-1$

	/** Attribut */
	public static final String ATT_NBR		        = "nbr";         //$NON-NLS-1$

	/** Attribut */
	public static final String ATT_EVTS	            = "evts";        //$NON-NLS-1$
}
