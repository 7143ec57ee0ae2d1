/*
 * Holds Aralia memory settings for the BDD table and the operation table as string name/value
 * pairs, taken either from one of three fixed presets or from values the user entered.
 * getConfigOptions builds a fresh ordered map for a preset, or returns the stored user map for
 * CFGUser. generateConfigurations turns the selected map into text, and readUserConfig refills the
 * user map by parsing text. changeWithDialog shows a dialog and, when it is confirmed, stores the
 * chosen type and, for the user type only, the entered values.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.bddmemory;

import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Classe représentant les options de la méthode d'optimisation mémoire
 * d'Aralia.
 */
public class OptionsAralia2 extends OptionsAralia
{
    /**
     * Each key is written as it stands after "set" in the command form, so renaming one changes
     * the generated text.
     */
    public static final String OPT_BDDTableMax = "BDD-table maximum";
	public static final String OPT_BDDTableMin = "BDD-table minimum";
	public static final String OPT_BDDTableSize = "BDD-table size";
	public static final String OPT_OpTableMax = "operation-table maximum";
	public static final String OPT_OpTableMin = "operation-table minimum";
	public static final String OPT_OpTableSize = "operation-table size";
	public static final String OPT_PageSize = "page-size";
	public static final String OPT_PageNbr = "maximum-page-number";
	public static final String OPT_RatioP = "enlargement-ratio";
	public static final String OPT_RatioM = "reduction-ratio";
	public static final String OPT_GCPeriod = "garbage-collector-period";
	
	@Override
	public void readUserConfig(String text)
	{
		// The map is cleared first, so keys missing from the text do not keep their earlier
		// values; the parser then fills this same map.
		this._userOptions.clear();
		OptionsAralia2Parser p = new OptionsAralia2Parser(text, this._userOptions);
		p.run();
	}

    @Override
    public String generateConfigurations(boolean dline)
    {
		//recuperation des options utilisees
		Map<String, String> config = getConfigOptions(this._config);
		// creation du fichier de configuration minimal utilise
		StringBuffer stt = new StringBuffer();
		if (dline)
		{
			// generation d'une commande "set" par option
			Iterator<String> itk = config.keySet().iterator();
			// Lines follow the map's iteration order; for a preset that is the put order in
			// getConfigOptions, so CFG1 begins with "set BDD-table maximum 16777213;".
			while (itk.hasNext())
			{
				String key = itk.next();
				stt.append("set "+key+" "+config.get(key)+";\n");
			}
		}
		else
		{
			// generation d'une chaine lisible
			// Options BDD
			stt.append("configure BDD-table {\n");

			// In the block form each option is looked up by its constant; a key missing from the
			// user map makes append write the text null.
			stt.append("\tminimum ").append(config.get(OPT_BDDTableMin)).append("\n");
			stt.append("\tmaximum ").append(config.get(OPT_BDDTableMax)).append("\n");
			stt.append("\tsize ").append(config.get(OPT_BDDTableSize)).append("\n");
			stt.append("\tmaximum-page-number ").append(config.get(OPT_PageNbr)).append("\n");
			stt.append("\tpage-size ").append(config.get(OPT_PageSize)).append("\n");
			stt.append("\tenlargement-ratio ").append(config.get(OPT_RatioP)).append("\n");
			stt.append("\treduction-ratio ").append(config.get(OPT_RatioM)).append("\n");
			// This line is written as garbage-period, not as the full key name that the set form
			// uses.
			stt.append("\tgarbage-period ").append(config.get(OPT_GCPeriod)).append("\n");
			stt.append("};\n\n");

			// Options Operation-table
			stt.append("configure operation-table {\n");
			stt.append("\tminimum ").append(config.get(OPT_OpTableMin)).append("\n");
			stt.append("\tmaximum ").append(config.get(OPT_OpTableMax)).append("\n");
			stt.append("\tsize ").append(config.get(OPT_OpTableSize)).append("\n");
			stt.append("};\n\n");
		}

		return stt.toString();
    }


    @Override
	protected Map<String, String> getConfigOptions(Type typeConfig)
    {
		// LinkedHashMap keeps insertion order, which the set form relies on to list options as
		// they are put below.
		Map<String, String> map = new LinkedHashMap<String, String>();
		// definition des parametres par defaut
		switch(typeConfig)
		{
			// The presets differ only in table sizes and page count; the page size, both ratios
			// and the collector period are the same in all three.
			case CFG1:
				map.put(OPT_BDDTableMax, "16777213");
				map.put(OPT_BDDTableMin, "1023");
				map.put(OPT_BDDTableSize, "4194301");

				map.put(OPT_OpTableMax, "16777213");
				map.put(OPT_OpTableMin, "1023");
				map.put(OPT_OpTableSize, "4194301");

				map.put(OPT_PageSize, "131072");
				map.put(OPT_PageNbr, "350");
				map.put(OPT_RatioP, "0.25");
				map.put(OPT_RatioM, "0.01");
				map.put(OPT_GCPeriod, "2147483647");
				break;
			case CFG2:
				map.put(OPT_BDDTableMax, "50331493");
				map.put(OPT_BDDTableMin, "1023");
				map.put(OPT_BDDTableSize, "12582893");

				map.put(OPT_OpTableMax, "50331493");
				map.put(OPT_OpTableMin, "1023");
				map.put(OPT_OpTableSize, "12582893");

                map.put(OPT_PageSize, "131072");
				map.put(OPT_PageNbr, "1050");
				map.put(OPT_RatioP, "0.25");
				map.put(OPT_RatioM, "0.01");
				map.put(OPT_GCPeriod, "2147483647");
				break;
			case CFG3:
				map.put(OPT_BDDTableMax, "100663291");
				map.put(OPT_BDDTableMin, "1023");
				map.put(OPT_BDDTableSize, "25165813");

				map.put(OPT_OpTableMax, "100663291");
				map.put(OPT_OpTableMin, "1023");
				map.put(OPT_OpTableSize, "25165813");

                map.put(OPT_PageSize, "131072");
				map.put(OPT_PageNbr, "2100");
				map.put(OPT_RatioP, "0.25");
				map.put(OPT_RatioM, "0.01");
				map.put(OPT_GCPeriod, "2147483647");
				break;
			case CFGUser:
				// The stored map is returned without a copy, so callers share it and can change
				// it.
				return this._userOptions;
		}
		return map;
    }


    class DlgChange extends JDialogCecilia
    {
	/**
	 * The panel is created with the dialog, and changeWithDialog reads the user's choices from it
	 * after the dialog closes.
	 */
	OptionsAralia2Panel _options = new OptionsAralia2Panel();
		
	/** Constructeur du dialogue
	*
	*  @param parent composant parent
	*  @param title titre du dialogue
	*/
        DlgChange(Window parent, String title)
	{
            super(parent, title, true);
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(this._options, "Center");
            getContentPane().add(createButPanel(true), "South");
            this.init();
            pack();
            setResizable(false);
	}
      
	/**
	*  Validation des donnees
	*
	*  @return vrai si les donnees sont valides <BR>
	*	     faux sinon
	*/
        @Override
        protected boolean verifyParameters()
	{
            // The dialog's check of its data is left to the panel's validateData.
            return this._options.validateData();
	}
    }

	/** Methode Changement des parametres
	*
	*  @param parent composant container
	*  @param title titre du dialogue
	 * @return true si les parametres ont changé
	*/
	@Override
    public boolean changeWithDialog(Window parent, String title)
	{
            DlgChange dlg = new DlgChange(parent, title);
            // The panel is loaded from this object's current type and options before the dialog is
            // shown.
            dlg._options.configurate(this);
            dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(parent));
            dlg.setVisible(true);
            // getResult is read after setVisible returns and tells whether the user confirmed.
            if (dlg.getResult()) {
                this._config = dlg._options.getTypeConfig();
                if (this._config == Type.CFGUser) {
                    // User values are replaced only for CFGUser; choosing a preset keeps the
                    // previous user map for later use.
                    this._userOptions = dlg._options.getUserConfig();
                }
                return true;
            }
            // When the dialog is not confirmed, both the type and the user options stay unchanged.
            return false;
	}
}
