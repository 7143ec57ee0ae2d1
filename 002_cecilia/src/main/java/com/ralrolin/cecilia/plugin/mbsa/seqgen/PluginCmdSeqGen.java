/*
 * Runs the sequence generator as a plugin action: it keeps its settings as launcher options,
 * builds a stepper over the current model, asks the user for targets in a dialog, and then queues
 * a batch script as a logged task. createSession first checks that the stepper-viewer plugin is
 * loaded, and then calls createStepper. It requires the stepper's batch entry to hold a Stepper
 * under "stepper-id" and a single-node ModelReader under "altr-fmodel". createComputeOpts opens a
 * ViewStepper and shows the modal target dialog, and createTask turns the dialog's choices into a
 * script through UtilityPluginTargetsSeqGen and registers the task. SeqGenOptsPanel writes the
 * same option keys that UtilityPluginTargetsSeqGen later reads back into batch user properties.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.plugin.AbstractPlugTaskBanWithLog;
import com.ralrolin.cecilia.core.plugin.AbstractPluginWithStepper;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableProxyModel;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.JCRLabel;
import com.ralrolin.cecilia.core.swing.other.ToggleBorderLayout;
import com.ralrolin.cecilia.lib.ban.BanConnected;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.mbsa.ModelReader;
import com.ralrolin.cecilia.lib.mbsa.NodeReader;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.io.XMLWriter;
import com.ralrolin.cecilia.plugin.mbsa.viewer.DefaultFileFilter;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetModel;
import com.ralrolin.cecilia.plugin.mbsa.viewer.UtilityPluginTargetsDB;
import com.ralrolin.cecilia.plugin.mbsa.viewer.ban.BatchTreeImport;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatter;

/**
 * The sequence generator plugin
 */
public class PluginCmdSeqGen
extends AbstractPluginWithStepper implements PluginMAction {

	@Override
	public String getInfo(final String key) {
		// The key must not be null, since each test calls equals on it. Keys not handled here fall
		// through to the base class.
		if (key.equals("plugin.name")) return ResSeqGen.getString("PLUG_CMD_SEQ_NAME");
		if (key.equals("plugin.description") || key.equals("plugin.tooltip")) return ResSeqGen.getString("PLUG_CMD_SEQ_DESC");
		// The shortcut is returned as a keystroke description string, "alt G".
		if (key.equals("plugin.shortcut")) return "alt G";
		if (key.equals("type")) return "PluginAction";
		return super.getInfo(key);
	}

	@Override
	public Icon getIcon(final String key) {
		// The SVG is resolved relative to this class's package through getResource.
		if (key.equals("plugin.default")) return ResIcoAbstract.getIconRes(getClass().getResource("A3-04.svg")); //$NON-NLS-1$
		return super.getIcon(key);
	}

	/**
	 * Each option key is prefixed with this class's fully qualified name, so its entries in the
	 * launcher's option store stay apart from keys that other classes use. Values are stored as
	 * strings and read back through PlugableUtility with a per-call default.
	 */
	public final static String OPT_ERROR_NBR = PluginCmdSeqGen.class.getName() + "#ErrorNbr";
	public final static String OPT_DISPLAY_PROGRESS_NBR = PluginCmdSeqGen.class.getName() + "#DisplayProgressNbr";
	public final static String OPT_SEQUENTIAL = PluginCmdSeqGen.class.getName() + "#Sequential";
	public final static String OPT_THREADED = PluginCmdSeqGen.class.getName() + "#Threaded";
	public final static String OPT_THREADED_MAX = PluginCmdSeqGen.class.getName() + "#ThreadedMax";
	public final static String OPT_DISTRIB = PluginCmdSeqGen.class.getName() + "#Distributed";
	public final static String OPT_EVT_LOCKER = PluginCmdSeqGen.class.getName() + "#EvtLooker";
	public final static String OPT_DISPLAY_CUTS = PluginCmdSeqGen.class.getName() + "#DisplayCuts";
	public final static String OPT_TYPE = PluginCmdSeqGen.class.getName() + "#TypeGenerator";
	/**
	 * These are the accepted values stored under OPT_TYPE. defineUserProperties maps them to
	 * finder names, and any other value becomes "basic".
	 */
	public final static String OPT_TYPE_COMB = "Comb";
	public final static String OPT_TYPE_PERMUT = "Permut";
	public final static String OPT_TYPE_REPEAT = "Repeat";
	public final static String OPT_ORDER = PluginCmdSeqGen.class.getName() + "#Order";
	public final static String OPT_SET = PluginCmdSeqGen.class.getName() + "#TypeSet";
	/**
	 * These are the values stored under OPT_SET. MINSEQ is also the default when the option is
	 * absent.
	 */
	public final static String OPT_SET_MINSEQ = "MINSEQ";
	public final static String OPT_SET_MINCUT = "MINCUT";
	public final static String OPT_FORMAT = PluginCmdSeqGen.class.getName() + "#TypeFormat";
	/**
	 * These are the values stored under OPT_FORMAT. Only XML and ARALIA are tested explicitly, and
	 * any other value produces the MCS format.
	 */
	public final static String OPT_FRM_ARALIA = "ARALIA";
	public final static String OPT_FRM_MCS = "MCS";
	public final static String OPT_FRM_XML = "XML";

	/**
	 * getPostProcessKey reads this option and returns it without change, possibly as null.
	 */
	public final static String OPT_POST_PROCESS = PluginCmdSeqGen.class.getName() + "#PostProcess";

	/**
	 * Of these six keys, only the two DEPEND flags are read in this class, by writeFragment.
	 */
	public final static String OPT_EVT_FILTER_DEPEND = PluginCmdSeqGen.class.getName() + "#FilterDepend";
	public final static String OPT_EVT_FILTER_EXCLUDE_NUMBER = PluginCmdSeqGen.class.getName() + "#FilterExcludeNumber";
	public final static String OPT_EVT_FILTER_EXCLUDE_ITEM = PluginCmdSeqGen.class.getName() + "#FilterExcludeItem";
	public final static String OPT_EVT_INVISIBLE_DEPEND = PluginCmdSeqGen.class.getName() + "#InvisibleDepend";
	public final static String OPT_EVT_INVISIBLE_EXCLUDE_NUMBER = PluginCmdSeqGen.class.getName() + "#InvisibleExcludeNumber";
	public final static String OPT_EVT_INVISIBLE_EXCLUDE_ITEM = PluginCmdSeqGen.class.getName() + "#InvisibleExcludeItem";

	/**
	 * Both markers are registered as key fragments in UtilityPluginTargetsSeqGen's constructor,
	 * and writeFragment then emits the filter or invisible block for each one.
	 */
	protected final static String DEFINE_FILTER_EVENTS = "<!-- DEFINE FILTER EVENTS -->";
	protected final static String DEFINE_INVISIBLE_EVENTS = "<!-- DEFINE INVISIBLE EVENTS -->";

	/**
	 * This returns true for every launcher, so the options panel is always offered.
	 */
	@Override
	public boolean withOption(final Plugable launcher) {
		return true;
	}

	/**
	 * This is the options editor. Each control pushes its value to _launcher as soon as it changes
	 * or loses focus, so prepareWith must have run before the user touches anything, or _launcher
	 * is still null.
	 */
	class SeqGenOptsPanel extends JPanel implements PlugPanel {

		Plugable _launcher = null;
		JCheckBox _ctrlSequential;
		JCheckBox _ctrlThreaded;
		JCheckBox _ctrlDistributed;
		JCRLabel _lblError;
		JCRLabel _lblProgress;
		JCRLabel _lblThreaded;
		JFormattedTextField _ctrlErrorNbr;
		JFormattedTextField _ctrlProgressNbr;
		JFormattedTextField _ctrlThreadedNbr;

		/**
		 * Reloads every control from the launcher's options, using the defaults 2 thread max, 10
		 * errors and 100 progress. The enabled state of the thread-count controls is set by hand
		 * here, because setSelected does not fire the checkbox's ActionListener.
		 */
		public void prepareWith(final Plugable launcher) {
			_launcher = launcher;
			_ctrlSequential.setSelected(PlugableUtility.getBoolOpt(_launcher, OPT_SEQUENTIAL, false));
			_ctrlThreaded.setSelected(PlugableUtility.getBoolOpt(_launcher, OPT_THREADED , false));
			_ctrlThreadedNbr.setText(Integer.toString(PlugableUtility.getIntOpt(_launcher , OPT_THREADED_MAX , 2)));
			_ctrlDistributed.setSelected(PlugableUtility.getBoolOpt(_launcher, OPT_DISTRIB , false));
			_ctrlErrorNbr.setText(Integer.toString(PlugableUtility.getIntOpt( _launcher , OPT_ERROR_NBR , 10 )));
			_ctrlProgressNbr.setText(Integer.toString(PlugableUtility.getIntOpt( _launcher , OPT_DISPLAY_PROGRESS_NBR , 100 )));
			final boolean bThreadSelect = _ctrlThreaded.isSelected();
			_lblThreaded.setEnabled(bThreadSelect);
			_ctrlThreadedNbr.setEnabled(bThreadSelect);
		}

		public Component getPanel() {
			return this;
		}

		/**
		 * The panel holds no resources that need releasing.
		 */
		public void trash() {
		}

		public String getInfo(final String key) {
			return PluginCmdSeqGen.this.getInfo(key);
		}

		/**
		 * The panel supplies no icons of its own.
		 */
		public Icon getIcon(final String key) {
			return null;
		}

		/**
		 * Lays out a grid whose rows are error count, progress step, sequential, threaded group,
		 * distributed and defaults button, and then centres that grid inside this panel.
		 */
		public SeqGenOptsPanel() {
			super( new GridBagLayout() );
			// A single format is shared by all three numeric fields. It is integer-only and has
			// grouping off, so values round-trip as plain digits such as "1000" rather than
			// "1,000".
			final NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setParseIntegerOnly(true);
			nf.setGroupingUsed(false);
			final JPanel opts = new JPanel( new GridBagLayout() );
			_lblError = new JCRLabel(ResSeqGen.getString("DLG_OPT_SEQ_ERROR_LBL"));
			// Together with setAllowsInvalid(false), the formatter rejects keystrokes that would
			// leave text it cannot parse.
			_ctrlErrorNbr = new JFormattedTextField(nf);
			((DefaultFormatter)_ctrlErrorNbr.getFormatter()).setAllowsInvalid(false);
			_ctrlErrorNbr.setColumns(6);
			_ctrlErrorNbr.setText( "10" );
			_ctrlErrorNbr.addFocusListener(new FocusAdapter () {
				@Override
				public void focusLost(final FocusEvent e) {
					// On focus loss, text that does not parse or is zero or negative is treated
					// alike. The field is refilled from the stored option (default 10) and focus
					// is pulled back, so typing "0" shows the last saved value again.
					try {
						final String value = _ctrlErrorNbr.getText();
						if( Integer.parseInt(value) <= 0 ) {
							throw new NumberFormatException();
						}
						_launcher.setOption(OPT_ERROR_NBR, value);
					} catch(final NumberFormatException exc) {
						_ctrlErrorNbr.setText(Integer.toString(PlugableUtility.getIntOpt(_launcher , OPT_ERROR_NBR , 10)));
						_ctrlErrorNbr.requestFocus();
					}
				}
			} );
			opts.add( _lblError, new GridBagConstraints(0, 0, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0) );
			opts.add( _ctrlErrorNbr, new GridBagConstraints(1, 0, 1, 1, 100.0, 100.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0) );
			_lblProgress = new JCRLabel(ResSeqGen.getString("DLG_OPT_SEQ_PROGRESS_LBL"));
			_ctrlProgressNbr = new JFormattedTextField(nf);
			((DefaultFormatter)_ctrlProgressNbr.getFormatter()).setAllowsInvalid(false);
			_ctrlProgressNbr.setColumns(6);
			_ctrlProgressNbr.setText( "1000" );
			_ctrlProgressNbr.addFocusListener( new FocusAdapter() {
				@Override
				public void focusLost(final FocusEvent e) {
					// This uses the same validation as the error field, but the fallback default
					// is 100.
					try {
						final String value = _ctrlProgressNbr.getText();
						if( Integer.parseInt(value) <= 0 ) {
							throw new NumberFormatException();
						}
						_launcher.setOption(OPT_DISPLAY_PROGRESS_NBR, value);
					} catch(final NumberFormatException exc) {
						_ctrlProgressNbr.setText(Integer.toString(PlugableUtility.getIntOpt(_launcher , OPT_DISPLAY_PROGRESS_NBR , 100)));
						_ctrlProgressNbr.requestFocus();
					}
				}
			} );
			opts.add(_lblProgress, new GridBagConstraints(0, 1, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			opts.add(_ctrlProgressNbr, new GridBagConstraints(1, 1, 1, 1, 100.0, 100.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			// This is a running row index for the controls placed after the two numeric rows:
			// sequential takes row 2, threaded 3, distributed 4 and the defaults button 5.
			int idxOpt = 2;
			_ctrlSequential = new JCheckBox(ResSeqGen.getString("DLG_OPT_SEQ_SEQUENTIAL"));
			_ctrlSequential.addActionListener(new ActionListener () {
				public void actionPerformed(final ActionEvent e) {
					// Booleans are stored as the strings "true" and "false", which getBoolOpt
					// reads back.
					_launcher.setOption(OPT_SEQUENTIAL, _ctrlSequential.isSelected()?"true":"false");
				}
			});
			opts.add(_ctrlSequential, new GridBagConstraints(0, idxOpt++, 2, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0));
			// The threaded checkbox and the bordered thread-count panel are grouped in one
			// container that spans both grid columns.
			final JPanel panelThreaded = new JPanel(new ToggleBorderLayout());
			_ctrlThreaded = new JCheckBox(ResSeqGen.getString("DLG_OPT_SEQ_THREADED"));
			_ctrlThreaded.addActionListener(new ActionListener () {
				public void actionPerformed(final ActionEvent e) {
					// The thread-count label and field are usable only while threaded mode is
					// selected, and the option is saved at the same moment.
					final boolean bThreadSelect = _ctrlThreaded.isSelected();
					_lblThreaded.setEnabled(bThreadSelect);
					_ctrlThreadedNbr.setEnabled(bThreadSelect);
					_launcher.setOption(OPT_THREADED , bThreadSelect ? "true" : "false");
				}
			});
			_lblThreaded = new JCRLabel( ResSeqGen.getString("DLG_OPT_SEQ_THREADED_LBL"));
			_ctrlThreadedNbr = new JFormattedTextField(nf);
			((DefaultFormatter)_ctrlThreadedNbr.getFormatter()).setAllowsInvalid(false);
			_ctrlThreadedNbr.setColumns(6);
			_ctrlThreadedNbr.setText( "2" );
			_ctrlThreadedNbr.addFocusListener( new FocusAdapter() {
				@Override
				public void focusLost(final FocusEvent e) {
					// Unlike the other two fields, this one only checks that the text parses, so
					// zero or a negative count is stored as typed.
					try {
						final String value = _ctrlThreadedNbr.getText();
						Integer.parseInt(value);
						_launcher.setOption( OPT_THREADED_MAX , value );
					} catch(final NumberFormatException exc) {
						_ctrlThreadedNbr.setText(Integer.toString(PlugableUtility.getIntOpt(_launcher , OPT_THREADED_MAX , 2 )));
						_ctrlThreadedNbr.requestFocus();
					}
				}
			});
			final JPanel intern = new JPanel(new GridBagLayout ());
			intern.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(10, 5, 5, 5)));
			intern.add(_lblThreaded, new GridBagConstraints(0, 0, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			intern.add(_ctrlThreadedNbr, new GridBagConstraints(1, 0, 1, 1, 100.0, 100.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			panelThreaded.add(_ctrlThreaded);
			panelThreaded.add(intern);
			opts.add(panelThreaded, new GridBagConstraints(0, idxOpt++, 2, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			_ctrlDistributed = new JCheckBox(ResSeqGen.getString("DLG_OPT_SEQ_DISTRIB"));
			_ctrlDistributed.addActionListener(new ActionListener () {
				public void actionPerformed(final ActionEvent e) {
					// The option is written only when the checkbox actually differs from the
					// stored value, so a click that leaves the state unchanged triggers no
					// setOption.
					final boolean oldValue = PlugableUtility.getBoolOpt(_launcher, OPT_DISTRIB , false);
					if( oldValue == _ctrlDistributed.isSelected() ) {
						return;
					}
					_launcher.setOption(OPT_DISTRIB , _ctrlDistributed.isSelected() ? "true" : "false" );
				}
			});
			opts.add(_ctrlDistributed, new GridBagConstraints(0, idxOpt++, 2, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			// Button restoring the default values
			final JButton defVal = new JButton(ResSeqGen.getString("DLG_DEFVALUE") );
			// Resets every control and its option to the panel defaults. The distributed option is
			// written only when it is currently true, and its checkbox is left as it is.
			defVal.addActionListener(new ActionListener () {
				public void actionPerformed(final ActionEvent e) {
					_ctrlErrorNbr.setText("10");
					_launcher.setOption(OPT_ERROR_NBR , "10");
					_ctrlProgressNbr.setText("100");
					_launcher.setOption(OPT_DISPLAY_PROGRESS_NBR , "100");
					_ctrlSequential.setSelected(false);
					_launcher.setOption(OPT_SEQUENTIAL, "false");
					_ctrlThreaded.setSelected(false);
					_lblThreaded.setEnabled(false);
					_ctrlThreadedNbr.setEnabled(false);
					_launcher.setOption( OPT_THREADED , "false" );
					_ctrlThreadedNbr.setText("2");
					_launcher.setOption(OPT_THREADED_MAX , "2");
					final boolean oldValue = PlugableUtility.getBoolOpt(_launcher, OPT_DISTRIB , false);
					if(oldValue) {
						_launcher.setOption(OPT_DISTRIB , "false" );
					}
				}
			});
			opts.add( defVal, new GridBagConstraints(0, idxOpt++, 2, 1, 100.0, 100.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0) );
			add(opts , new GridBagConstraints(0, 0, 1, 1, 100.0, 100.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}
	}
	/**
	 * Created lazily on the first displayOption call and then reused, so all launchers share one
	 * panel that prepareWith re-targets.
	 */
	SeqGenOptsPanel _opts = null;

	/**
	 * Builds the panel once and reloads it from the given launcher on every call before returning
	 * it.
	 */
	public PlugPanel displayOption(final Plugable launcher) {
		if( _opts == null ) {
			_opts = new SeqGenOptsPanel();
		}
		_opts.prepareWith( launcher );
		return _opts;
	}

	/**
	 * This does nothing until the panel has been shown at least once.
	 */
	public void refreshOptions(final Plugable launcher) {
		if( _opts != null ) {
			_opts.prepareWith( launcher );
		}
	}

	/**
	 * This is the plugin name looked up in createSession. The sequence generator refuses to start
	 * without it.
	 */
	private final static String DEPEND_CMD = "com.ralrolin.cecilia.plugin.mbsa.viewer.PluginCmdViewStepper";

	/**
	 * A String parameter is wrapped in an InfoStepper whose params include create.fmodel=true. Any
	 * other parameter goes to createStepper unchanged. A missing model or a null stepper ends the
	 * call silently, while a stepper lacking the expected entry contents ends with the ERR_STEPPER
	 * message.
	 */
	public void createSession(final Plugable launch , final Object parameters) {
		final PluginModel plugin = launch.getPlugin(DEPEND_CMD);
		if( plugin == null ) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launch.getWindow()), ResSeqGen.getString("ERR_DEPEND_PLUGIN") + "\n   [" + DEPEND_CMD + "]");
			return;
		}
		// Later lookups and task registration go through a proxy around the caller's launcher
		// rather than the launcher itself.
		final Plugable launcher = new PlugableProxyModel(launch);
		final IModel model = launcher.getModel("altarica.file");
		if( model == null ) {
			return;
		}
		Stepper stepper = null;
		if( parameters instanceof String ) {
			final Map<String,Object> params = new HashMap<String,Object>();
			params.put("create.fmodel", "true");
			stepper = createStepper( launcher , new AbstractPluginWithStepper.InfoStepper((String)parameters , model , params));
		} else {
			stepper = createStepper( launcher , parameters);
		}
		if (stepper == null) {
			return;
		}
		if( stepper instanceof BanConnected ) {
			final BanEntry ban = ((BanConnected)stepper).getBanEntry();
			if( ban != null ) {
				final Object step = ban.getIdObject("stepper-id");
				if( step != null && step instanceof Stepper ) {
					final Object fmodel = ban.getIdObject("altr-fmodel");
					// The flat model must contain exactly one node. With zero nodes or with two or
					// more, the code falls through to the error dialog below.
					if( fmodel != null && fmodel instanceof ModelReader && ((ModelReader)fmodel).getNodeCount() == 1 ) {
						final NodeReader flatNode = ((ModelReader)fmodel).getNode(0);
						final DlgTargetsSeq dlg = createComputeOpts( launcher , stepper , flatNode );
						if (dlg == null) {
							return;
						}
						// The task returned is not used. If any step inside createTask fails and
						// it returns null, nothing is queued and no message is shown here.
						createTask( launcher , model , dlg , ban );
						// The dialog is disposed only after createTask has read its targets,
						// filters and DB selection.
						dlg.dispose();
						return;
					}
				}
			}
		}
		JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), ResSeqGen.getString("ERR_STEPPER") );
	}

	/**
	 * Returns the confirmed dialog, or null when the stepper cannot be opened or the user cancels.
	 * The ViewStepper is closed on both the confirm and cancel paths, but not when open throws.
	 */
	private DlgTargetsSeq createComputeOpts(final Plugable launcher, final Stepper stepper, final NodeReader flatNode) {
		final ViewStepper viewStepper = new ViewStepper();
		try {
			viewStepper.open(stepper);
		} catch (final StepperException e) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), //
					ResSeqGen.getString("ERR_STEPPER_EXC") + "\n" + e.getMessage() , getInfo("plugin.name"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		viewStepper.getRoot().setWithDomain(true);
		// Define the default values
		final int order = PlugableUtility.getIntOpt(launcher, OPT_ORDER, 3);
		final PluginTargetModelSeq defTgt = new PluginTargetModelSeq(order);
		// Directories are accepted so the chooser can navigate. Names are lower-cased first, so
		// "RUN.SEQ" matches ".seq".
		defTgt.defineDefault(launcher, viewStepper, new DefaultFileFilter() {
			@Override
			public boolean accept(final File f) {
				final String fname = f.getName().toLowerCase();
				return fname.endsWith(".seq") || f.isDirectory();
			}
			@Override
			public String getDescription() {
				return "Sequences File(*.seq)";
			}
			@Override
			public String getDefaultExtension() {
				return ".seq";
			}
		});
		// Add the Dialog
		DlgTargetsSeq dlg = new DlgTargetsSeq(launcher);
		dlg.create(defTgt);
		// Database output is enabled only when an application exists and it is not in reader mode.
		dlg.enableDbOutput(launcher.getAppl() != null && !launcher.getAppl().isReader());
		dlg.setNode(flatNode);
		// When the modal dialog returns false, the method returns null after still closing the
		// stepper view.
		if (!dlg.doModal(launcher)) {
			dlg = null;
		}
		viewStepper.close();
		return dlg;
	}

	/**
	 * The steps run in a fixed order: log file, script resource, script generation, batch entry,
	 * and then the task. A null at any step returns null before the task is built.
	 */
	private AbstractPlugTaskBanWithLog createTask(final Plugable launcher, final IModel model , final DlgTargetsSeq dlg , final BanEntry previous) {
		final File logFile = createFile(launcher, "SeqGen", ".log");
		if (logFile == null) {
			return null;
		}
		final boolean bSequential = PlugableUtility.getBoolOpt(launcher, OPT_SEQUENTIAL, false);
		// Sequential mode loads a different script resource. That choice must match _bSequential
		// in the utility, because writeTargetToBanScript emits callfunct calls in sequential mode
		// and target elements otherwise.
		final String nameScript = bSequential ? "BanScriptSeqGenSequential.xml" : "BanScriptSeqGen.xml";
		final InputStream baseScript = getClass().getResourceAsStream(nameScript);
		if( baseScript == null ) {
			// A missing script resource is logged as severe under the package logger and aborts
			// the task.
			Logger.getLogger(PluginCmdSeqGen.class.getPackage().getName()).severe("Resource script not found : " + nameScript);
			return null;
		}
		final UtilityPluginTargetsDB util = new UtilityPluginTargetsSeqGen(dlg.getTargets(), bSequential //
				, dlg.getFilterItems() , dlg.getInvisibleItems() , dlg.getDbOutputSelection());
		final BanInputStream script = util.createBanScript(launcher, "SeqGen", baseScript, logFile);
		if (script == null) {
			return null;
		}
		// The batch entry is built from the stepper's existing entry passed in as previous.
		final BanEntry entry = util.createBanEntry(launcher, previous);
		if (entry == null) {
			return null;
		}
		entry.addUnit(BatchTreeImport.class);
		// This property feeds the ${seqgen.log.path} reference in withDestination, so the script's
		// output goes to the same log file the task displays.
		entry.setUserProperty("seqgen.log.path", logFile.getAbsolutePath());
		final AbstractPlugTaskBanWithLog task = new AbstractPlugTaskBanWithLog(model.getUID(), launcher, entry, script, logFile) {
			@Override
			protected String getDesc() {
				return ResSeqGen.getString("PLUG_CMD_SEQ_NAME");
			}
			@Override
			protected String getName() {
				return "SeqGen";
			}
			@Override
			public Icon getIcon(final String key) {
				if (key.equals("ptask.icon")) { return ResIcoAbstract.getIconRes(getClass().getResource("A3-04.svg")); } //$NON-NLS-1$
				return super.getIcon(key);
			}
			// After the base display, the application's DAO folder and folders are refreshed, but
			// only when an application is present.
			@Override
			protected void displayResult(final File pathInfo , final boolean endTrace) {
				super.displayResult(pathInfo , endTrace);
				if (launcher.getAppl() != null) {
					launcher.getAppl().refreshDAOFolder();
					launcher.getAppl().refreshFolders(true);
				}
			}
		};
		// The task is registered under the model's UID, the same identifier given to the task
		// constructor.
		launcher.addTask(task, model.getUID());
		return task;
	}

	/**
	 * Specializes script generation for sequences. It adds the filter and invisible fragments,
	 * maps launcher options to "seqgen.*" user properties, and writes each target in either
	 * sequential or batch form.
	 */
	class UtilityPluginTargetsSeqGen extends UtilityPluginTargetsDB {

		boolean _bSequential;
		List<PluginItemFilter.Filter> _filterItems;
		List<PluginItemFilter.Filter> _invisibleItems;
		String _dbConflictOption;

		public UtilityPluginTargetsSeqGen(final List<TargetModel> targets, final boolean sequential
				, final List<PluginItemFilter.Filter> filterItems, final List<PluginItemFilter.Filter> invisibleItems
				, final String dbConflictOption) {
			super(targets);
			// Registering these markers is what routes them to writeFragment below.
			addKeyFragment(DEFINE_FILTER_EVENTS);
			addKeyFragment(DEFINE_INVISIBLE_EVENTS);
			_filterItems = filterItems;
			_invisibleItems = invisibleItems;
			_bSequential = sequential;
			_dbConflictOption = dbConflictOption;
		}
		@Override
		protected String getTitle() {
			return PluginCmdSeqGen.this.getInfo("plugin.name");
		}
		@Override
		protected File createFile(final Plugable launch, final String base, final String ext) {
			return PluginCmdSeqGen.this.createFile(launch, base, ext);
		}
		@Override
		protected String getPostProcessKey(final Plugable launcher) {
			return launcher.getOption(OPT_POST_PROCESS);
		}
		/**
		 * Each option is translated to a fixed property value. For example, OPT_TYPE "Comb"
		 * becomes seqgen.finder=combinaison, and an unknown OPT_SET value becomes
		 * seqgen.resultset=basic.
		 */
		@Override
		protected void defineUserProperties(final Plugable launch, final BanEntry entry) {
			final String typeSet = PlugableUtility.getStrOpt(launch, OPT_SET, OPT_SET_MINSEQ);
			if (typeSet.equals(OPT_SET_MINCUT)) {
				entry.setUserProperty("seqgen.resultset", "mincuts");
			} else if (typeSet.equals(OPT_SET_MINSEQ)) {
				entry.setUserProperty("seqgen.resultset", "minseqs");
			} else {
				entry.setUserProperty("seqgen.resultset", "basic");
			}
			final String typeFind = PlugableUtility.getStrOpt(launch, PluginCmdSeqGen.OPT_TYPE, PluginCmdSeqGen.OPT_TYPE_PERMUT);
			if (typeFind.equals(PluginCmdSeqGen.OPT_TYPE_COMB)) {
				entry.setUserProperty("seqgen.finder", "combinaison");
			} else if (typeFind.equals(PluginCmdSeqGen.OPT_TYPE_REPEAT)) {
				entry.setUserProperty("seqgen.finder", "repetition");
			} else if (typeFind.equals(PluginCmdSeqGen.OPT_TYPE_PERMUT)) {
				entry.setUserProperty("seqgen.finder", "permutation");
			} else {
				entry.setUserProperty("seqgen.finder", "basic");
			}
			// The global order and target count are set only in batch mode. In sequential mode
			// each callfunct already carries its own target's order.
			if (!_bSequential) {
				entry.setUserProperty("seqgen.finder.order", Integer.toString(PlugableUtility.getIntOpt(launch, OPT_ORDER, 3)));
				entry.setUserProperty("seqgen.target.number", Integer.toString(_targets.size()));
			}
			// The event locker defaults to true here, whereas the other boolean options default to
			// false.
			entry.setUserProperty("seqgen.locker", Boolean.toString(PlugableUtility.getBoolOpt(launch, OPT_EVT_LOCKER, true)));
			final String typeFormat = PlugableUtility.getStrOpt(launch, OPT_FORMAT, OPT_FRM_XML);
			if (typeFormat.equals(OPT_FRM_XML)) {
				entry.setUserProperty("seqgen.format", "XML");
			} else if (typeFormat.equals(OPT_FRM_ARALIA)) {
				entry.setUserProperty("seqgen.format", "aralia");
			} else {
				entry.setUserProperty("seqgen.format", "MCS");
			}
			entry.setUserProperty("seqgen.maxerror", Integer.toString(PlugableUtility.getIntOpt(launch, OPT_ERROR_NBR, 10)));
			entry.setUserProperty("seqgen.progress.step", Integer.toString(PlugableUtility.getIntOpt(launch, OPT_DISPLAY_PROGRESS_NBR, 100)));
			entry.setUserProperty("seqgen.distrib", Boolean.toString(PlugableUtility.getBoolOpt(launch, OPT_DISTRIB, false)));
			entry.setUserProperty("seqgen.sequential", Boolean.toString(PlugableUtility.getBoolOpt(launch, OPT_SEQUENTIAL, false)));
			entry.setUserProperty("seqgen.threaded", Boolean.toString(PlugableUtility.getBoolOpt(launch, OPT_THREADED, false)));
			entry.setUserProperty("seqgen.threaded.max", Integer.toString(PlugableUtility.getIntOpt(launch, OPT_THREADED_MAX, 2)));
		}
		/**
		 * Every target must be a PluginTargetModelSeq, or the cast throws ClassCastException.
		 */
		@Override
		protected void writeTargetToBanScript(final Plugable plugable, final Writer writer , final TargetModel Tgt, final int cpt//
				, final int nbr) throws IOException {
			final PluginTargetModelSeq tgt = (PluginTargetModelSeq) Tgt;
			// In sequential mode, progress is written first and then one seqgen-launch call with
			// five values: variable, value, file path, order, and a flag that is true for every
			// target whose counter is above 1. Text values are passed through XMLWriter.toXML
			// before being placed in attributes.
			if (_bSequential) {
				writeProgressToBanScript(writer, tgt, cpt, nbr);
				writer.write("  <callfunct ref=\"seqgen-launch\">\n");
				writer.write("    <value valuable=\"false\" value=\"");
				writer.write(XMLWriter.toXML(tgt.getVarTarget()));
				writer.write("\"/>\n");
				writer.write("    <value valuable=\"false\" value=\"");
				writer.write(XMLWriter.toXML(tgt.getValTarget()));
				writer.write("\"/>\n");
				writer.write("    <value valuable=\"false\" value=\"");
				writer.write(XMLWriter.toXML(tgt.getFilePath()));
				writer.write("\"/>\n");
				writer.write("    <value valuable=\"false\" value=\"");
				writer.write(Integer.toString(tgt.getOrder()));
				writer.write("\"/>\n");
				writer.write("    <value valuable=\"false\" value=\"");
				writer.write(Boolean.toString(cpt > 1));
				writer.write("\"/>\n");
				writer.write("  </callfunct>\n");
			} else {
				// In batch mode only a target element with name, value and file is written, and
				// the order goes in the global property instead.
				writer.write("      <target name=\"");
				writer.write(XMLWriter.toXML(tgt.getVarTarget()));
				writer.write("\" value=\"");
				writer.write(XMLWriter.toXML(tgt.getValTarget()));
				writer.write("\"\n          file=\"");
				writer.write(XMLWriter.toXML(tgt.getFilePath()));
				writer.write("\"/>\n");
			}
		}
		/**
		 * A filter block is written only when there are filter items or the depend option is set.
		 * With both empty nothing is emitted, for example. Keys other than the two markers are
		 * passed to the base class.
		 */
		@Override
		protected void writeFragment(final Plugable launcher , final Writer writer, final String keyFragment , final File logFile) throws IOException {
			if (DEFINE_FILTER_EVENTS.equals(keyFragment)) {
				final boolean bDepend = PlugableUtility.getBoolOpt(launcher, OPT_EVT_FILTER_DEPEND, false);
				if (_filterItems.size() > 0 || bDepend) {
					writer.write("      <filter>\n");
					if (bDepend) {
						// The dependency include differs by mode: sequential scripts refer to the
						// current target's name, while batch scripts ask for dependence on all
						// targets.
						if( _bSequential ) {
							writer.write("        <include depend='%{tgtname}'/>\n");
						} else {
							writer.write("        <include dependtargets='true'/>\n");
						}
					}
					for (int i = 0; i < _filterItems.size(); i++) {
						writer.write("        <exclude ");
						final PluginItemFilter.Filter item = _filterItems.get(i);
						// NAME items write a name pattern, and ATTRIBUTE items write the attribute
						// plus an optional value. Any other type still produces an exclude
						// element, but with no attributes.
						switch (item._type) {
						case NAME:
							writer.append("name=\"").append(XMLWriter.toXML(item._patternName)).append("\"");
							break;
						case ATTRIBUTE:
							writer.append("attribute=\"").append(XMLWriter.toXML(item._patternName)).append("\"");
							if (item._expressionValue != null) {
								writer.append(" value=\"").append(XMLWriter.toXML(item._expressionValue)).append("\"");
							}
							break;
						default:
							break;
						}
						writer.write("/>\n");
					}
					writer.write("      </filter>\n");
				}
			} else if (DEFINE_INVISIBLE_EVENTS.equals(keyFragment)) {
				// The invisible block follows the same rules as the filter block. With the depend
				// option set, it adds an include of instantaneous events.
				final boolean bDepend = PlugableUtility.getBoolOpt(launcher, OPT_EVT_INVISIBLE_DEPEND, false);
				if (_invisibleItems.size() > 0 || bDepend) {
					writer.write("      <invisible>\n");
					if (bDepend) {
						writer.write("        <include instantaneous=\"true\"/>\n");
					}
					for (int i = 0; i < _invisibleItems.size(); i++) {
						writer.write("        <exclude ");
						final PluginItemFilter.Filter item = _invisibleItems.get(i);
						switch (item._type) {
						case NAME:
							writer.append("name=\"").append(XMLWriter.toXML(item._patternName)).append("\"");
							break;
						case ATTRIBUTE:
							writer.append("attribute=\"").append(XMLWriter.toXML(item._patternName)).append("\"");
							if (item._expressionValue != null) {
								writer.append(" value=\"").append(XMLWriter.toXML(item._expressionValue)).append("\"");
							}
							break;
						default:
							break;
						}
						writer.write("/>\n");
					}
					writer.write("      </invisible>\n");
				}
			} else {
				super.writeFragment(launcher, writer, keyFragment, logFile);
			}
		}
		/**
		 * This returns the DB output selection captured from the dialog when the utility was
		 * built.
		 */
		@Override
		protected String getDBConflictOption() {
			return _dbConflictOption;
		}
		/**
		 * @return the destination
		 */
		@Override
		protected String withDestination() {
			// The log destination appends to the seqgen.log.path file. The Info parameter is true
			// only when the system property cecilia.mbsa.plugin.abc.DBImportWithInfo is set to
			// "true" in any case, as Boolean.getBoolean reads it.
			return "  <destination file='${seqgen.log.path}'>\n"
			+ "    <param name='Append' value='true'/>\n"
			+ "    <layout name='%{seqgen.log.format}'>\n"
			+ "      <param name='Info' value='" + Boolean.getBoolean("cecilia.mbsa.plugin.abc.DBImportWithInfo") + "'/>\n"
			+ "      <param name='Output' value='true'/>\n"
			+ "    </layout>\n"
			+ "  </destination>\n";
		}
	}

}
