package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.plugin.AbstractPlugPanelInfo;
import com.ralrolin.cecilia.core.plugin.AbstractPlugTask;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMStepper;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.stepuser.error.LogGenLayoutSimple;
import com.ralrolin.cecilia.lib.mbsa.stepuser.fmea.DiffFMEA;
import com.ralrolin.cecilia.lib.mbsa.stepuser.fmea.GenFMEA;
import com.ralrolin.cecilia.lib.util.ControllableAction;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.destination.Destination;
import com.ralrolin.cecilia.lib.util.destination.DestinationFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * PluginTaskFMEAVerif - Tâche générant la FMEA de chaque stepper puis
 * comparant chacune à celle du premier stepper
 */
public class PluginTaskFMEAVerif extends AbstractPlugTask {

	/**
	 * Task state is set by the constructor and prepareAction() and then read by run() and
	 * getInfo(), which may be called while run() is in progress to build the progress message.
	 */
	Plugable				_launcher;
	IModel					_model;
	List<PluginMStepper>	_steppers;
	List<File>				_results;
	int						_idx;
	int						_max;
	boolean					_genFMEA;

	Stepper					_currentStepper;
	ControllableAction		_currentProcess;
	String					_selectEvent;
	String					_selectState;
	String					_selectFlow;
	String					_filterEvent;
	String					_filterState;
	String					_filterFlow;
	boolean					_changeValue;
	File					_fileResult;

	private static final String LINE = "============================================================\n";

	/**
	 * Créer une nouvelle tâche de verification de FMEA
	 * 
	 * @param launcher
	 *            Lanceur de la tâche
	 * @param model
	 *            Model à traiter
	 */
	public PluginTaskFMEAVerif(Plugable launcher, IModel model){
		super();
		_launcher = launcher;
		_model = model;
		_selectFlow = _selectState = _selectEvent = "";
		_filterFlow = _filterState = _filterEvent = "";
		_changeValue = true;
		_genFMEA = true;
		// -1 means prepareAction() has not run yet; getInfo() would then report "Gen 0/-1".
		_idx = _max = -1;
		_fileResult = null;
	}

	// /////////////////////////////////////////////////////////////////////////////
	//
	// SETTERS/GETTERS
	//
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * Préparer la tache.<br/>
	 * Cette methode doit être appelée avant la méthode de mise en place dans le
	 * planificateur
	 * 
	 * @return vrai si la tâche a pu être preparée
	 */
	public boolean prepareAction() {
		// Only plugins registered under "PluginStepper" that really are PluginMStepper instances
		// are kept; null or other plugin types are skipped silently.
		List<String> keySteppers = _launcher.getPlugins("PluginStepper");
		_steppers = new ArrayList<PluginMStepper>();
		for (int i = 0; i < keySteppers.size(); i++) {
			PluginModel plugin = _launcher.getPlugin(keySteppers.get(i));
			if (plugin != null && plugin instanceof PluginMStepper)
				_steppers.add((PluginMStepper) plugin);
		}
		_max = _steppers.size();
		_idx = -1;
		// A comparison needs a reference stepper plus at least one other, so fewer than two
		// steppers makes preparation fail and no temporary files are created.
		if (_max < 2)
			return false;
		_results = new ArrayList<File>();
		try {
			// One temporary file per stepper, in the same order as _steppers, so index i of
			// _results always holds the FMEA of stepper i. If any creation fails, the files
			// already created are not removed here.
			for (int i = 0; i < _max; i++)
				_results.add(File.createTempFile("FMEAVerif", ".log"));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Modifie les données pour filtrer la génération de la FMEA
	 * 
	 * @param selectEvent
	 *            Pattern d'événement de filtrage d'événement
	 * @param selectState
	 *            Pattern d'état de filtrage d'événement
	 * @param selectFlow
	 *            Pattern de flux de filtrage d'événement
	 * @param changeValue
	 *            Option de filtrage d'événement uniquement si changement de
	 *            valeur
	 */
	public void setSelects(String selectEvent, String selectState, String selectFlow, boolean changeValue) {
		// These selectors act on generation (GenFMEA), while setFilters only acts on the
		// comparison (DiffFMEA).
		_selectEvent = selectEvent;
		_selectState = selectState;
		_selectFlow = selectFlow;
		_changeValue = changeValue;
	}

	/**
	 * Modifier les données pour filtrer la comparaison de la FMEA
	 * 
	 * @param filterEvent
	 *            Pattern d'événement de filtrage d'événement
	 * @param filterState
	 *            Pattern d'état de filtrage d'événement
	 * @param filterFlow
	 *            Pattern de flux de filtrage d'événement
	 */
	public void setFilters(String filterEvent, String filterState, String filterFlow) {
		_filterEvent = filterEvent;
		_filterState = filterState;
		_filterFlow = filterFlow;
	}

	/**
	 * Changer le fichier de sortie de la FMEA
	 * 
	 * @param fileResult
	 *            Source/Destination du fichier
	 */
	public void setOutputFile(File fileResult) {
		_fileResult = fileResult;
	}

	// /////////////////////////////////////////////////////////////////////////////
	//
	// DEFINITION TACHE
	//
	// /////////////////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////////////////////
	// Descriptif
	// /////////////////////////////////////////////////////////////////////////////
	/**
	 * Accéder à la priorité de la tâche. Une tâche prioritaire est
	 * immédiatement exécutée, retirée du planificateur.
	 * 
	 * @return Vrai si cette tâche est prioritaire. Par défaut la tâche n'est
	 *         pas prioritaire.
	 */
	@Override
	public boolean isPriority() {
		return false;
	}

	/**
	 * Récupérer le nom de cette tache. Ce nom sera utilisé à l'affichage dans
	 * les IHM notamment
	 * 
	 * @return Nom de tâche
	 */
	private String getDefaultTitle() {
		return getInfo("ptask.desc");
	}

	/**
	 * Acceder à une information sur la tache <br/>
	 * <br/>
	 * Obtenir une information renvoit une valeur sous forme d'un texte localisé
	 * (langue). Les clefs acceptees par defaut par la methode sont des clefs
	 * fixes (non parametrees par les proprietes).<br/>
	 * Clefs disponibles :
	 * <ul>
	 * <li>"plugin.name" : Nom du plugin.</li>
	 * <li>"ptask.desc" : Description de la tâche</li>
	 * <li>"process.msg" : Message pendant l'execution</li>
	 * <li>"process.msg.high" : Message pendant l'execution en mode rapide</li>
	 * <li>"process.p1000" : Pourcentage entier d'execution (entre 0 et 1000) ou
	 * -1</li>
	 * </ul>
	 * 
	 * @param key
	 *            Clef de demande d'information
	 * @return Information ou null
	 */
	@Override
	public String getInfo(String key) {
		if (key.equals("plugin.name"))
			return "FMEAVerif";
		if (key.equals("ptask.desc"))
			return ResSeqGen.getString(ResSeqGen.PLUG_CMD_FMEA_VERIF_NAME);
		if (key.equals("process.msg") || key.equals("process.msg.high")) {
			StringBuffer sb = new StringBuffer(128);
			// In the generation phase _idx starts at 0, hence the +1: with 3 steppers this shows
			// "Gen 1/3" to "Gen 3/3".
			if (_genFMEA) {
				sb.append("Gen ").append(_idx + 1).append('/').append(_max);
				if (_currentProcess != null)
					sb.append(" - ").append(_currentProcess.getInfo(key));
				else
					sb.append(" - Create Stepper");
			} else {
				// In the diff phase _idx starts at 1 and compares stepper _idx with stepper 0, so
				// with 3 steppers this shows "Diff 1/2" and "Diff 2/2". Once the loop has reached
				// _idx == _max, it shows "Finish".
				if (_idx < _max) {
					sb.append("Diff ").append(_idx).append('/').append(_max - 1);
					if (_currentProcess != null)
						sb.append(" - ").append(_currentProcess.getInfo(key));
					else
						sb.append(" - Init");
				} else
					sb.append("Finish");
			}
			return sb.toString();
		}
		if (key.equals("process.p1000")) {
			if (_currentProcess != null)
				return _currentProcess.getInfo(key);
			else
				return "-1";
		}
		return null;
	}

	/**
	 * Acceder a une icone particuliere.<br/>
	 * <br/>
	 * La methode accepte les clefs suivantes :
	 * <ul>
	 * <li>"ptask.icon" : Supporte par defaut la clef</li>
	 * </ul>
	 * 
	 * @param key
	 *            Clef d'identification
	 * @return null ou icone
	 */
	@Override
	public Icon getIcon(String key) {
		if (key.equals("ptask.icon"))
			return ResIcoAbstract.getIconRes(getClass().getResource("A3-02.svg"));
		return null;
	}
	// /////////////////////////////////////////////////////////////////////////////
	// Exécution
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * Executer le processus du plugin
	 */
	@Override
	public void run() {
		boolean error = false;
		try {
			_genFMEA = true;
			// The first phase generates every FMEA into its temporary file. The comparison phase
			// needs all of them, so the two loops must stay in this order.
			for (_idx = 0; !checkStopped() && _idx < _max && !error; _idx++) {
				checkSuspended(false);
				_currentStepper = _steppers.get(_idx).createStepper(_launcher, null);
				// A stepper that could not be created ends the task through the
				// InterruptedException branch, without showing any message.
				if (_currentStepper == null)
					throw new InterruptedException();
				// The output file is opened in append mode, so content already in it is kept. The
				// header is written and closed before GenFMEA opens its own destination on the
				// same file, which keeps the writes in order.
				FileWriter writer = new FileWriter(_fileResult, true);
				writer.write(ResSeqGen.msgFormat(ResSeqGen.DLG_GEN_FMEA_HEADER, _steppers.get(_idx).getInfo("plugin.name"),
						LINE, (_idx == 0) ? "" : "\n\n"));
				writer.close();
				_currentProcess = new GenFMEA(_currentStepper, _model.getName(), _results.get(_idx));
				Destination dest = new DestinationFile(_fileResult, true);
				dest.setLayout(new LogGenLayoutSimple());
				((GenFMEA) _currentProcess).addDestination(dest);
				((GenFMEA) _currentProcess).setSelectors(_selectEvent, _selectState, _selectFlow,
						_changeValue);
				// A true result from GenFMEA.run() counts as an error: it stops both loops and
				// makes the finally block delete _fileResult.
				error = ((GenFMEA) _currentProcess).run();
				_currentProcess = null;
				// These fields are reset so that getInfo() and the suspend, resume and stop
				// requests no longer reach a finished process.
				_currentStepper = null;
			}
			_genFMEA = false;
			// Stepper 0 is the reference. Starting at 1 avoids comparing it with itself.
			for (_idx = 1; !checkStopped() && _idx < _max && !error; _idx++) {
				checkSuspended(false);
				String header = LINE + "\n\n" + ResSeqGen.getString(ResSeqGen.DLG_DIFF_FMEA_HEADER);
				_currentProcess = new DiffFMEA(_results.get(0), _results.get(_idx));
				((DiffFMEA) _currentProcess).setFilters(_filterEvent, _filterState, _filterFlow);
				((DiffFMEA) _currentProcess).addDestination(new DestinationFile(_fileResult,true));
				boolean result = ((DiffFMEA) _currentProcess).run(header, _steppers.get(0).getInfo("plugin.name"),
						_steppers.get(_idx).getInfo("plugin.name"));
				// A true result from DiffFMEA.run() means the two FMEAs match. In that case the
				// header and the "good" message are appended here, not written by DiffFMEA.
				if(result) {
					FileWriter writer = new FileWriter(_fileResult, true);
					writer.write(header);
					writer.write(ResSeqGen.getString(ResSeqGen.DLG_DIFF_FMEA_RESULT_GOOD));
					writer.write("\n");
					writer.close();
				}
				_currentProcess = null;
			}
			// If _fileResult is null this throws a NullPointerException, which the generic branch
			// reports. setOutputFile must therefore be called before run().
			if(_fileResult.length() > 0) // Afficher le résultat s'il n'est pas vide
				displayResult(_fileResult);
		} catch (InterruptedException ex) {
			// Termine
		} catch (Exception ex) {
			// Erreur inconnu non gérée
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_launcher.getWindow()), ex.getMessage(),
					getDefaultTitle(), JOptionPane.ERROR_MESSAGE);
		} finally {
			// The output file is deleted only when generation failed. A stop or an exception keeps
			// what was already written.
			if(error)
				if(!_fileResult.delete())
					_fileResult.deleteOnExit();
			// The temporary FMEAs are always removed, whatever the outcome. If one is still
			// locked, it is deleted when the JVM exits instead.
			for (int i = 0; i < _max; i++) {
				File result = _results.get(i);
				if(!result.delete())
					result.deleteOnExit();
			}
		}
	}

	/**
	 * Afficher le fichier résultat dans un panneau
	 * 
	 * @param pathInfo
	 *            Fichier à afficher
	 */
	private void displayResult(File pathInfo) {
		try {
			// The anonymous panel only overrides the title, the label and the 600x480 default
			// size. Every other key falls back to the parent panel.
			AbstractPlugPanelInfo pPane = new AbstractPlugPanelInfo() {
				// Ajouter une zone de texte
				@Override
				protected String getLabel() {
					return PluginTaskFMEAVerif.this.getDefaultTitle();
				}
				@Override
				public String getInfo(String key) {
					if (key.equals("ppanel.title"))
						return "Info - " + PluginTaskFMEAVerif.this.getDefaultTitle();
					if (key.equals("ppanel.default.width"))
						return "600";
					if (key.equals("ppanel.default.height"))
						return "480";
					return super.getInfo(key);
				}
			};
			pPane.load(pathInfo);
			// The panel is attached to the model through its UID.
			_launcher.addPanel(pPane, _model.getUID());
		} catch (IOException e1) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_launcher.getWindow()),
					"Display result file : " + e1.getMessage(), getDefaultTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Transmettre une requête de suspension du planificateur.<br/>
	 * <br/>
	 * Le planificateur a reçu la demande de suspension, la suspension
	 * s'effectue à la prochaine communication planificateur-tâche, tant que
	 * cette méthode n'aura pas été appelée.<br/>
	 * <br/>
	 * La suspension prend en compte l'action en cours afin de reconfigurer sa
	 * suspension lors de la reprise.
	 * 
	 * @see #requestResume()
	 * @param high
	 *            Modifier le comportement de suspension afin d'indiquer au
	 *            planificateur de stopper tous les processus en cours. Ex : cas
	 *            du logout de l'utilisateur
	 */
	@Override
	public void requestSuspend(boolean high) {
		// The current process is suspended before the task itself, so that it stops at its next
		// check.
		if (_currentProcess != null)
			_currentProcess.requestSuspend();
		super.requestSuspend(high);
	}

	/**
	 * Reprendre les actions suite à une suspension
	 */
	@Override
	public void requestResume() {
		// The order is the reverse of the suspend request: the task resumes first, then the
		// current process.
		super.requestResume();
		if (_currentProcess != null)
			_currentProcess.requestResume();
	}

	/**
	 * Transmettre au planficateur une demande d'arrêt de la tache.<br/>
	 * <br/>
	 * Le planificateur a reçu la demande d'arrêt, l'arrêt s'effectue à la
	 * prochaine communication planificateur-tâche, tant que cette méthode n'aura
	 * pas été appelée.
	 */
	@Override
	public void requestStop() {
		// The stop request is passed to the current process first, so that a long GenFMEA or
		// DiffFMEA run ends without waiting for the next loop check.
		if (_currentProcess != null)
			_currentProcess.requestStop();
		super.requestStop();
	}
}
