/*
 * Provides a Swing options panel and static readers for a translator's verification settings, all
 * kept as strings in a Plugable launcher under keys made of this class name, "#" and a suffix.
 * Each control implements UOpt and is appended to _uOpts in the order it is built. prepareWith
 * must set the launcher before the controls load their values. refreshCtrl walks that list in one
 * forward pass, so a parent always updates before the controls that depend on it. Level options
 * hold 0, 1 or 2 and boolean options hold "true" or "false"; listVerifyBefore and listVerifyAfter
 * read the same keys back and join the suffixes of those at or above a given level into a
 * comma-separated list.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.swing.other.JCRLabel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class TranslateOptions extends JPanel implements PlugPanel {
	/**
	 * Every key shares the prefix of class name plus "#". The part after it, cut off with
	 * HEADER_SIZE, is the word that listVerifyBefore and listVerifyAfter emit.
	 */
	public static final String OPT_CCF = TranslateOptions.class.getName() + "#TranslateWithCCF";
	public static final String OPT_VERIFY = TranslateOptions.class.getName() + "#DataFlowWithSimul";
	/**
	 * Builds exactly the same string as OPT_LOCALSIMUL, so both constants address one stored
	 * option.
	 */
	public static final String OPT_LOCAL_SIMUL = TranslateOptions.class.getName() + "#LocalSimul";
	
	public static final String OPT_EXTERN= TranslateOptions.class.getName() + "#Extern";
	public static final String OPT_EXTERN_REMARK = TranslateOptions.class.getName() + "#ExternRemark";
	public static final String OPT_EXTERN_LAW= TranslateOptions.class.getName() + "#ExternLaw";
	public static final String OPT_EXTERN_LAW_ARL= TranslateOptions.class.getName() + "#ExternLawAralia";
	public static final String OPT_EXTERN_LAW_MOK= TranslateOptions.class.getName() + "#ExternLawMoca";
	public static final String OPT_EXTERN_PARAM = TranslateOptions.class.getName() + "#ExternParameter";
	public static final String OPT_EXTERN_ATTRIB = TranslateOptions.class.getName() + "#ExternAttribute";
	public static final String OPT_EXTERN_NODEPROPERTY = TranslateOptions.class.getName() + "#ExternNodeProperty";
	public static final String OPT_EXTERN_PRIO = TranslateOptions.class.getName() + "#ExternPriority";
	public static final String OPT_EXTERN_PRIO_DIRAC = TranslateOptions.class.getName() + "#ExternPriorityDirac";
	public static final String OPT_EXTERN_BUCKET = TranslateOptions.class.getName() + "#ExternBucket";
	public static final String OPT_EXTERN_PREEMPTIBLE = TranslateOptions.class.getName() + "#ExternPreemptible";
	public static final String OPT_EXTERN_PROPERTY = TranslateOptions.class.getName() + "#ExternProperty";
	public static final String OPT_EXTERN_PREDICATE = TranslateOptions.class.getName() + "#ExternPredicate";
	public static final String OPT_EXTERN_OBSERVER = TranslateOptions.class.getName() + "#ExternObserver";
	public static final String OPT_EVENT = TranslateOptions.class.getName() + "#Event";
	public static final String OPT_EVENT_LAW = TranslateOptions.class.getName() + "#EventLaw";
	public static final String OPT_EVENT_TEMPORISED = TranslateOptions.class.getName() + "#EventTemporised";
	public static final String OPT_EVENT_INSTANTANEOUS = TranslateOptions.class.getName() + "#EventInstantaneous";
	public static final String OPT_LOOP = TranslateOptions.class.getName() + "#Loop";
	
	public static final String OPT_TRANS_CONFLICT = TranslateOptions.class.getName() + "#TransConflict";
	public static final String OPT_GUARD = TranslateOptions.class.getName() + "#Guard";
	public static final String OPT_GUARD_TRUE = TranslateOptions.class.getName() + "#GuardTrue";
	public static final String OPT_GUARD_WITHFLOW = TranslateOptions.class.getName() + "#GuardWithFlow";
	public static final String OPT_GUARD_FALSE = TranslateOptions.class.getName() + "#GuardFalse";
	public static final String OPT_LOCALSIMUL = TranslateOptions.class.getName() + "#LocalSimul";
	public static final String OPT_LOCALSIMUL_STATIC = TranslateOptions.class.getName() + "#LocalSimulStatic";
	public static final String OPT_SYNC = TranslateOptions.class.getName() + "#Sync";
	public static final String OPT_SYNC_SYNC = TranslateOptions.class.getName() + "#SyncSync";
	public static final String OPT_SYNC_DIFF= TranslateOptions.class.getName() + "#SyncDiff";
	public static final String OPT_SYNC_CCF = TranslateOptions.class.getName() + "#SyncCCF";
	public static final String OPT_SYNC_SOME_SUB = TranslateOptions.class.getName() + "#SyncSomeSub";
	public static final String OPT_EXPR = TranslateOptions.class.getName() + "#Expr";
	public static final String OPT_EXPR_INT = TranslateOptions.class.getName() + "#ExprInt";
	public static final String OPT_EXPR_FLOAT = TranslateOptions.class.getName() + "#ExprFloat";
	public static final String OPT_EXPR_ADDSOU = TranslateOptions.class.getName() + "#ExprAddSou";
	public static final String OPT_EXPR_MULDIV = TranslateOptions.class.getName() + "#ExprMulDiv";
	public static final String OPT_EXPR_MOD = TranslateOptions.class.getName() + "#ExprMod";
	public static final String OPT_EXPR_MINMAX = TranslateOptions.class.getName() + "#ExprMinMax";
	public static final String OPT_EXPR_CRD = TranslateOptions.class.getName() + "#ExprCrd";
	public static final String OPT_EXPR_STATE = TranslateOptions.class.getName() + "#ExprState";
	public static final String OPT_GENERATE_JAVA1 = TranslateOptions.class.getName() + "#GenerateJava1";
	public static final String OPT_FLATNESS_MEC5 = TranslateOptions.class.getName() + "#FlatnessMec5";
	
	/**
	 * Reads a three-level option. An empty string, a non-numeric string or a number outside 0..2
	 * all give def. With def 2, "1" yields 1, "7" yields 2 and "x" yields 2. The parameter opt is
	 * reused to hold the stored value, so the key itself is no longer available after the first
	 * statement.
	 */
	public static int getWarningOpt(Plugable launcher, String opt, int def) {
		opt = launcher.getOption(opt);
		if (opt.length()==0) return def;
		else {
			try {
				int val = Integer.parseInt(opt);
				if (val<0 || val>2) val = def;
				return val;
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}
	 
	/**
	 * Once a non-empty value is stored, only a case-insensitive "true" counts as true. So "TRUE"
	 * gives true, while "1" or "yes" give false. A null or empty value falls back to def.
	 */
	public static boolean getBoolOpt(Plugable launcher, String key, boolean def) {
		String value = launcher.getOption(key);
		if (value==null || value.length()==0) {
			return def;
		}
		else {
			return value.equalsIgnoreCase("true"); //$NON-NLS-1$
		}
	}
	
	/**
	 * This and the two readers below return true when their key is unset or empty, because they
	 * pass true as the fallback.
	 */
	public static boolean withTranslateCCF(Plugable launcher) {
		return getBoolOpt(launcher, OPT_CCF, true);
	}
	public static boolean withDataFlowVerify(Plugable launcher) {
		return getBoolOpt(launcher, OPT_VERIFY, true);
	}

	public static boolean withFlatnessMec5(Plugable launcher) {
		return getBoolOpt(launcher, OPT_FLATNESS_MEC5, true);
	}
	

	/**
	 * Length of the shared key prefix, computed once when the class loads. For example,
	 * substring(HEADER_SIZE) turns the full key in OPT_GUARD_TRUE into "GuardTrue".
	 */
	private static int HEADER_SIZE;
	static {
		HEADER_SIZE = new String(TranslateOptions.class.getName() + "#").length(); //$NON-NLS-1$
	}
	
	/**
	 * Appends the suffix of opt when its stored level is at least level, and reports whether it
	 * did. A comma is added first unless the buffer is still empty. An unset or invalid value
	 * counts as 0 here, so level 1 skips it, while level 0 accepts every option. Example: level 1
	 * and a stored "2" append "GuardTrue" to an empty buffer, or ",GuardTrue" after earlier
	 * entries.
	 */
	private static boolean testOpt(Plugable launcher, String opt, int level, StringBuffer sb) {
		if (getWarningOpt(launcher, opt, 0)>=level) {
			if (sb.length()>0) {
				sb.append(","); //$NON-NLS-1$
			}
			sb.append(opt.substring(HEADER_SIZE));
			return true;
		}
		return false;
	}
	
	/**
	 * Builds the list for the guard, transition-conflict, sync, expression, local-simulation and
	 * Java-generation options. A group's suffix is written after its members, and only when at
	 * least one member passed. A group whose boolean is stored as anything but "true" contributes
	 * nothing. Example at level 1 with GuardTrue=2, GuardFalse=0, GuardWithFlow=1 and nothing else
	 * stored: "GuardTrue,GuardWithFlow,Guard".
	 */
	public static String listVerifyBefore(Plugable launcher, int level) {
		StringBuffer sb = new StringBuffer(64);
		// A missing group flag counts as enabled, so its members are still tested.
		if (getBoolOpt(launcher, OPT_GUARD, true)) {
			boolean set = false;
			// The non-short-circuit |= evaluates every testOpt call, so each member is still
			// appended after set has become true.
			set|= testOpt(launcher, OPT_GUARD_TRUE, level, sb);
			set|= testOpt(launcher, OPT_GUARD_FALSE, level, sb);
			set|= testOpt(launcher, OPT_GUARD_WITHFLOW, level, sb);
			// The leading comma is correct here because a true set means at least one member
			// suffix is already in the buffer.
			if (set) {
				sb.append(",").append(OPT_GUARD.substring(HEADER_SIZE)); //$NON-NLS-1$
			}
		}
		// Has no enabling group, so it is tested on its own and its return value is not needed.
		testOpt(launcher, OPT_TRANS_CONFLICT, level, sb);
		if (getBoolOpt(launcher, OPT_SYNC, true)) {
			boolean set = false;
			set|= testOpt(launcher, OPT_SYNC_SYNC, level, sb);
			set|= testOpt(launcher, OPT_SYNC_DIFF, level, sb);
			set|= testOpt(launcher, OPT_SYNC_CCF, level, sb);
			set|= testOpt(launcher, OPT_SYNC_SOME_SUB, level, sb);
			if (set) {
				sb.append(",").append(OPT_SYNC.substring(HEADER_SIZE)); //$NON-NLS-1$
			}
		}
		if (getBoolOpt(launcher, OPT_EXPR, true)) {
			boolean set = false;
			set|= testOpt(launcher, OPT_EXPR_INT, level, sb);
			set|= testOpt(launcher, OPT_EXPR_FLOAT, level, sb);
			set|= testOpt(launcher, OPT_EXPR_ADDSOU, level, sb);
			set|= testOpt(launcher, OPT_EXPR_MULDIV, level, sb);
			set|= testOpt(launcher, OPT_EXPR_MOD, level, sb);
			set|= testOpt(launcher, OPT_EXPR_MINMAX, level, sb);
			set|= testOpt(launcher, OPT_EXPR_CRD, level, sb);
			set|= testOpt(launcher, OPT_EXPR_STATE, level, sb);
			if (set) {
				sb.append(",").append(OPT_EXPR.substring(HEADER_SIZE)); //$NON-NLS-1$
			}
		}
		// LocalSimulStatic is a boolean sub-flag. It is named only right after LocalSimul itself
		// passed the level, and only while the flag is unset or "true".
		if (testOpt(launcher, OPT_LOCALSIMUL, level, sb)) { 
			if (getBoolOpt(launcher, OPT_LOCALSIMUL_STATIC, true)) {
				sb.append(",").append(OPT_LOCALSIMUL_STATIC.substring(HEADER_SIZE)); //$NON-NLS-1$
			}
		}
		if (testOpt(launcher, OPT_GENERATE_JAVA1, level, sb)) {
			if (getBoolOpt(launcher, OPT_GENERATE_JAVA1, true)) {
				sb.append(",").append(OPT_GENERATE_JAVA1.substring(HEADER_SIZE)); //$NON-NLS-1$
			}
		}

		// Returns an empty string when nothing reached the level. For example, level 3 yields "",
		// since getWarningOpt never returns more than 2.
		return sb.toString();
	}
	/**
	 * Same scheme for the event, loop and extern options. Inside the extern group, ExternLaw and
	 * ExternPriority carry boolean sub-flags whose suffixes follow right after the parent's
	 * suffix. With level 1, ExternLaw=1, both law flags unset and nothing else stored, the result
	 * is "ExternLaw,ExternLawAralia,ExternLawMoca,Extern".
	 */
	public static String listVerifyAfter(Plugable launcher, int level) {
		StringBuffer sb = new StringBuffer(64);
		// An unset event flag counts as enabled, as with the groups in listVerifyBefore.
		if (getBoolOpt(launcher, OPT_EVENT, true)) {
			boolean set = false;
			set|= testOpt(launcher, OPT_EVENT_LAW, level, sb);
			set|= testOpt(launcher, OPT_EVENT_INSTANTANEOUS, level, sb);
			set|= testOpt(launcher, OPT_EVENT_TEMPORISED, level, sb);
			if (set) {
				sb.append(",").append(OPT_EVENT.substring(HEADER_SIZE)); //$NON-NLS-1$
			}
		}
		// Loop has no group, so it is tested directly and its result is ignored.
		testOpt(launcher, OPT_LOOP, level, sb);
		if (getBoolOpt(launcher, OPT_EXTERN, true)) {
			boolean set = false;
			set|= testOpt(launcher, OPT_EXTERN_REMARK, level, sb);
			// Tested in an if rather than through |= so that its sub-flags land directly after its
			// own suffix. set is then raised by hand so the group suffix is still written.
			if (testOpt(launcher, OPT_EXTERN_LAW, level, sb)) {
				set = true;
				if (getBoolOpt(launcher, OPT_EXTERN_LAW_ARL, true)) {
					sb.append(",").append(OPT_EXTERN_LAW_ARL.substring(HEADER_SIZE)); //$NON-NLS-1$
				}
				if (getBoolOpt(launcher, OPT_EXTERN_LAW_MOK, true)) {
					sb.append(",").append(OPT_EXTERN_LAW_MOK.substring(HEADER_SIZE)); //$NON-NLS-1$
				}
			}
			set|= testOpt(launcher, OPT_EXTERN_PARAM, level, sb);
			set|= testOpt(launcher, OPT_EXTERN_ATTRIB, level, sb);
			set|= testOpt(launcher, OPT_EXTERN_NODEPROPERTY, level, sb);
			// Same pattern as ExternLaw: the Dirac flag is appended only when the priority level
			// passed.
			if (testOpt(launcher, OPT_EXTERN_PRIO, level, sb)) {
				set = true;
				if (getBoolOpt(launcher, OPT_EXTERN_PRIO_DIRAC, true)) {
					sb.append(",").append(OPT_EXTERN_PRIO_DIRAC.substring(HEADER_SIZE)); //$NON-NLS-1$
				}
			}
			set|= testOpt(launcher, OPT_EXTERN_BUCKET, level, sb);
			set|= testOpt(launcher, OPT_EXTERN_PREEMPTIBLE, level, sb);
			set|= testOpt(launcher, OPT_EXTERN_PROPERTY, level, sb);
			set|= testOpt(launcher, OPT_EXTERN_PREDICATE, level, sb);
			set|= testOpt(launcher, OPT_EXTERN_OBSERVER, level, sb);
			if (set) {
				sb.append(",").append(OPT_EXTERN.substring(HEADER_SIZE)); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}
	
 	/**
 	 * Contract shared by every control in _uOpts. prepare loads the control from the launcher,
 	 * refresh recomputes enablement from the parent, and check tells children whether they may be
 	 * enabled. reset restores the default and stores it, and updateLgg reloads label text from
 	 * ResTrans.
 	 */
 	interface UOpt {
 		public void prepare();
 		public void updateLgg();
 		public void refresh();
 		public boolean check();
 		public void reset();
 	}
 	
 	
 	/**
 	 * Check box bound to a boolean option, stored as "true" or "false" under _opt. Through check
 	 * it enables its children only while it is itself enabled and selected, so unchecking cascades
 	 * down the tree.
 	 */
 	class OptCheckBox extends JCheckBox implements UOpt {
 		/**
 		 * Full option key, written on every click and read by prepare.
 		 */
 		String _opt;
 		/**
 		 * Resource key kept so that updateLgg can fetch the text again.
 		 */
 		String _keyLbl; 		
 		/**
 		 * Control whose check() sets this box's enabled state. When it is null, refresh leaves the
 		 * state untouched.
 		 */
 		UOpt _parent;
 		
 		OptCheckBox(String keyLbl, String opt) {
 			super(ResTrans.getString(keyLbl));
 			_opt = opt;
 			_keyLbl = keyLbl;
 			// Each click writes the new state straight to the launcher, then re-evaluates the
 			// enablement of all controls, since this box's children may need to turn on or off.
 			this.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_launcher.setOption(_opt, isSelected()?"true":"false"); //$NON-NLS-1$ //$NON-NLS-2$
					TranslateOptions.this.refreshCtrl();
				}});
 		}
 		/**
 		 * Returns this so that a control can be built and linked to its parent in one expression
 		 * in the constructor.
 		 */
 		OptCheckBox setParent(UOpt parent) {
 			_parent = parent;
 			return this;
 		}
 		
		/**
		 * The default is checked. The value is stored explicitly because setSelected does not fire
		 * an action event, so the listener would not store it.
		 */
		public void reset() {
			setSelected(true);
			_launcher.setOption(_opt, isSelected()?"true":"false"); //$NON-NLS-1$ //$NON-NLS-2$
			TranslateOptions.this.refreshCtrl();
		}
		/**
		 * Relies on the parent having been refreshed earlier in the same refreshCtrl pass. That
		 * holds because parents are added to _uOpts before their children.
		 */
		public void refresh() {
			if (_parent!=null) {
				setEnabled(_parent.check());
			}
		}
		/**
		 * A box that is selected but disabled still reports false. This is how an unchecked
		 * grandparent reaches the grandchildren.
		 */
		public boolean check() {
			return isEnabled() && isSelected();
		}
		/**
		 * setSelected fires no action event, so loading neither writes the value back to the
		 * launcher nor refreshes enablement.
		 */
		public void prepare() {
			setSelected(PlugableUtility.getBoolOpt(_launcher, _opt, true));
		}
		public void updateLgg() {
			setText(ResTrans.getString(_keyLbl));
		}
 	};

 	/**
 	 * Drop-down for a three-level option whose selected index 0, 1 or 2 is the stored value. Its
 	 * items are the DLG_OPT_VERIF_NONE, DLG_OPT_VERIF_WARNING and DLG_OPT_VERIF_ERROR texts, in
 	 * that order.
 	 */
 	class OptComboBox extends JComboBox implements UOpt {
	 	String _opt;
	 	UOpt _parent;
	 	
 		OptComboBox(String opt) {
	 		_opt = opt;
	 		addItem(ResTrans.getString("DLG_OPT_VERIF_NONE"));
	 		addItem(ResTrans.getString("DLG_OPT_VERIF_WARNING"));
	 		addItem(ResTrans.getString("DLG_OPT_VERIF_ERROR"));
	 		// The listener is attached only after the three items exist. So the selection of the
	 		// first item while the model fills never tries to write to the launcher, which is
	 		// still null during construction.
	 		this.addActionListener(new ActionListener() {
	 			public void actionPerformed(ActionEvent e) {
	 				int idx = getSelectedIndex();
	 				// The index is stored as its decimal string, "0", "1" or "2", which is the
	 				// format getWarningOpt reads back.
	 				_launcher.setOption(_opt, Integer.toString(idx));
	 				TranslateOptions.this.refreshCtrl();
	 			}
	 		});
 		}
 		OptComboBox setParent(UOpt parent) {
 			_parent = parent;
 			return this;
 		}
 		/**
 		 * The default is index 2, the last item, stored as "2".
 		 */
 		public void reset() {
 			setSelectedIndex(2);
 			int idx = getSelectedIndex();
	 		_launcher.setOption(_opt, Integer.toString(idx));
	 		TranslateOptions.this.refreshCtrl();
		}
 		public void refresh() {
 			if (_parent!=null) {
 				setEnabled(_parent.check());
 			}
 		}
 		/**
 		 * Index 0 disables dependents. Index 1 or 2 enables them, provided this combo is itself
 		 * enabled.
 		 */
 		public boolean check() {
 			return isEnabled() && getSelectedIndex()>0;
 		}
 		/**
 		 * The fallback of 2 in getWarningOpt keeps the index within the three items for missing or
 		 * malformed values. Unlike setSelected on a check box, setSelectedIndex fires the action
 		 * listener, so loading also stores the resolved index and runs refreshCtrl.
 		 */
 		public void prepare() {
 			setSelectedIndex(getWarningOpt(_launcher, _opt, 2));
 		}
 		/**
 		 * Item texts are not reloaded; only the text of labels and check boxes is refreshed.
 		 */
 		public void updateLgg() {}
 	}
 	/**
 	 * Text label placed beside a combo. It follows its parent's enablement, and through check it
 	 * passes on only its own enabled state.
 	 */
 	class OptLabel extends JCRLabel implements UOpt {
 		String _keyLbl;
	 	UOpt _parent;
	 	
 		OptLabel(String keyLbl) {
 			super(ResTrans.getString(keyLbl));
 			_keyLbl = keyLbl;
 		}
 		OptLabel setParent(UOpt parent) {
 			_parent = parent;
 			return this;
 		}
 		/**
 		 * A label holds no option, so reset and prepare do nothing.
 		 */
 		public void reset() {}
 		public void refresh() {
 			if (_parent!=null) {
 				setEnabled(_parent.check());
 			}
 		}
 		public boolean check() {
 			return isEnabled();
 		}
 		public void prepare() {}
 		public void updateLgg() {
 			setText(ResTrans.getString(_keyLbl));
 		}
 	}

	/**
	 * Option store assigned by prepareWith. Listeners, reset and prepare all read it, so it must
	 * be set before any of them runs.
	 */
	Plugable _launcher = null;
	/**
	 * Source that getInfo and getIcon delegate to.
	 */
	PluginModel _owner = null;
	
	/**
	 * Every control in creation order. refreshCtrl, prepareWith and the default-value button all
	 * walk it in this order, and parents must come before their children.
	 */
	List<UOpt> _uOpts = new ArrayList<UOpt>();

	/**
	 * Lays the controls out on a two-column grid in root, one row per value of line. Group check
	 * boxes span both columns; a label sits in column 0 with its combo in column 1. Group members
	 * get a 22-pixel left inset and sub-flags get 42. Each control is appended to _uOpts right
	 * after it is placed. No option values are loaded here; that waits for prepareWith.
	 */
	public TranslateOptions(PluginModel owner) {
		super(new GridBagLayout());
		_owner = owner;
		JPanel root = new JPanel(new GridBagLayout());
		int line = 0;
		OptCheckBox pcheck;
		OptLabel lbl;
		
		// The CCF and verify check boxes have no parent and no children, so they always stay
		// enabled.
		OptCheckBox check = new OptCheckBox("DLG_OPT_VERIF_CCF",OPT_CCF); //$NON-NLS-1$
		root.add(check, new GridBagConstraints(0, line, 2, 1, 100, 100
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2), 0, 0));
		_uOpts.add(check); line++;
		
		check = new OptCheckBox("DLG_OPT_VERIF_VERIF",OPT_VERIFY); //$NON-NLS-1$
		root.add(check, new GridBagConstraints(0, line, 2,1, 100, 100
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2), 0, 0));
		_uOpts.add(check); line++;
		
		// Parent of the eight expression rows below; unchecking it disables each label and combo
		// in them.
		pcheck = new OptCheckBox("DLG_OPT_VERIF_EXPR", OPT_EXPR); //$NON-NLS-1$
		root.add(pcheck, new GridBagConstraints(0, line, 2, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2),0,0));
		_uOpts.add(pcheck);
		line++;
		{
			lbl = new OptLabel("DLG_OPT_VERIF_EXPR_INT").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			OptComboBox cbb = new OptComboBox(OPT_EXPR_INT).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;

			lbl = new OptLabel("DLG_OPT_VERIF_EXPR_FLOAT").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EXPR_FLOAT).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;
	
			lbl = new OptLabel("DLG_OPT_VERIF_EXPR_ADDSOU").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EXPR_ADDSOU).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;
			
			lbl = new OptLabel("DLG_OPT_VERIF_EXPR_MULDIV").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EXPR_MULDIV).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;
			
			lbl = new OptLabel("DLG_OPT_VERIF_EXPR_MOD").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EXPR_MOD).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;

			lbl = new OptLabel("DLG_OPT_VERIF_EXPR_MINMAX").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EXPR_MINMAX).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;
			
			lbl = new OptLabel("DLG_OPT_VERIF_EXPR_CRD").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EXPR_CRD).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;
			
			lbl = new OptLabel("DLG_OPT_VERIF_EXPR_STATE").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EXPR_STATE).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;
		}

		// Transition conflicts have no parent, so this row is always enabled.
		lbl = new OptLabel("DLG_OPT_VERIF_TRANS_CONFLICT"); //$NON-NLS-1$
		root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,0),0,0));
		OptComboBox cbb = new OptComboBox(OPT_TRANS_CONFLICT);
		root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
		_uOpts.add(lbl); _uOpts.add(cbb);
		line++;
		
		// Parent of the two guard rows below.
		pcheck = new OptCheckBox("DLG_OPT_VERIF_GUARD", OPT_GUARD); //$NON-NLS-1$
		root.add(pcheck, new GridBagConstraints(0, line, 2, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2),0,0));
		_uOpts.add(pcheck);
		line++;
		{
			lbl = new OptLabel("DLG_OPT_VERIF_GUARD_WITHFLOW").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_GUARD_WITHFLOW).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;

			lbl = new OptLabel("DLG_OPT_VERIF_GUARD_TRUE").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_GUARD_TRUE).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;
		}

		// Parent of the four sync rows below.
		pcheck = new OptCheckBox("DLG_OPT_VERIF_SYNC", OPT_SYNC); //$NON-NLS-1$
		root.add(pcheck, new GridBagConstraints(0, line, 2, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2),0,0));
		_uOpts.add(pcheck);
		line++;
		{
			lbl = new OptLabel("DLG_OPT_VERIF_SYNC_SYNC").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_SYNC_SYNC).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;
			
			lbl = new OptLabel("DLG_OPT_VERIF_SYNC_DIFF").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_SYNC_DIFF).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;

			lbl = new OptLabel("DLG_OPT_VERIF_SYNC_CCF").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_SYNC_CCF).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;

			lbl = new OptLabel("DLG_OPT_VERIF_SYNC_SOME_SUB").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_SYNC_SOME_SUB).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;
	
		}
		lbl = new OptLabel("DLG_OPT_VERIF_LOCALSIMUL"); //$NON-NLS-1$
		root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,0,2,0), 0, 0));
		// Combo acting as a parent: its index decides whether the static check box below is
		// enabled.
		OptComboBox pcbb = new OptComboBox(OPT_LOCALSIMUL);
		root.add(pcbb, new GridBagConstraints(1, line, 1, 1, 100, 100
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2), 0, 0));
		_uOpts.add(lbl); _uOpts.add(pcbb);
		line++;
		{
			
			// Enabled only while the LocalSimul combo is above index 0.
			check = new OptCheckBox("DLG_OPT_VERIF_LOCALSIMUL_STATIC",OPT_LOCALSIMUL_STATIC).setParent(pcbb); //$NON-NLS-1$
			root.add(check, new GridBagConstraints(0, line, 2,1, 100, 100
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,2), 0, 0));
			_uOpts.add(check); line++;
		}

		lbl = new OptLabel("DLG_OPT_VERIF_GENERATE_JAVA1"); //$NON-NLS-1$
		root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,0,2,0), 0, 0));
		// Has no parent and no children in the panel.
		pcbb = new OptComboBox(OPT_GENERATE_JAVA1);
		root.add(pcbb, new GridBagConstraints(1, line, 1, 1, 100, 100
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2), 0, 0));
		_uOpts.add(lbl); _uOpts.add(pcbb);
		line++;

		lbl = new OptLabel("DLG_OPT_VERIF_LOOP"); //$NON-NLS-1$
		root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,0),0,0));
		cbb = new OptComboBox(OPT_LOOP);
		root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
		_uOpts.add(lbl); _uOpts.add(cbb);
		line++;
		
		
		// Parent of the three event rows below.
		pcheck = new OptCheckBox("DLG_OPT_VERIF_EVENT", OPT_EVENT); //$NON-NLS-1$
		root.add(pcheck, new GridBagConstraints(0, line, 2, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2),0,0));
		_uOpts.add(pcheck);
		line++;
		{
			
			lbl = new OptLabel("DLG_OPT_VERIF_EVENT_INSTANTANEOUS").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EVENT_INSTANTANEOUS).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;
			
			lbl = new OptLabel("DLG_OPT_VERIF_EVENT_TEMPORISED").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EVENT_TEMPORISED).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;
			
			lbl = new OptLabel("DLG_OPT_VERIF_EVENT_LAW").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EVENT_LAW).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;
			
		}		
		// Parent of every extern row below. Through the law and priority combos, it also reaches
		// their sub-flags.
		pcheck = new OptCheckBox("DLG_OPT_VERIF_EXTERN", OPT_EXTERN); //$NON-NLS-1$
		root.add(pcheck, new GridBagConstraints(0, line, 2, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2),0,0));
		_uOpts.add(pcheck);
		line++;
		{
			
			// This combo has children of its own. It precedes them in _uOpts and is disabled
			// whenever Extern is unchecked, so both sub-flags follow in the same refresh pass.
			lbl = new OptLabel("DLG_OPT_VERIF_EXTERN_LAW").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			pcbb = new OptComboBox(OPT_EXTERN_LAW).setParent(pcheck);
			root.add(pcbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(pcbb);
			line++;
			
			check = new OptCheckBox("DLG_OPT_VERIF_EXTERN_LAW_ARL",OPT_EXTERN_LAW_ARL).setParent(pcbb); //$NON-NLS-1$
			root.add(check, new GridBagConstraints(0, line, 2,1, 100, 100
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,42,2,2), 0, 0));
			_uOpts.add(check); line++;
			
			check = new OptCheckBox("DLG_OPT_VERIF_EXTERN_LAW_MOK",OPT_EXTERN_LAW_MOK).setParent(pcbb); //$NON-NLS-1$
			root.add(check, new GridBagConstraints(0, line, 2,1, 100, 100
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,42,2,2), 0, 0));
			_uOpts.add(check); line++;
			
			lbl = new OptLabel("DLG_OPT_VERIF_EXTERN_PARAM").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EXTERN_PARAM).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;

			lbl = new OptLabel("DLG_OPT_VERIF_EXTERN_ATTRIB").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EXTERN_ATTRIB).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;
			
			lbl = new OptLabel("DLG_OPT_VERIF_EXTERN_NODEPROPERTY").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EXTERN_NODEPROPERTY).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;
			
			lbl = new OptLabel("DLG_OPT_VERIF_EXTERN_PRIO").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			pcbb = new OptComboBox(OPT_EXTERN_PRIO).setParent(pcheck);
			root.add(pcbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(pcbb);
			line++;
			
			// The Dirac sub-flag depends on the priority combo built just above it.
			check = new OptCheckBox("DLG_OPT_VERIF_EXTERN_PRIO_DIRAC",OPT_EXTERN_PRIO_DIRAC).setParent(pcbb); //$NON-NLS-1$
			root.add(check, new GridBagConstraints(0, line, 2,1, 100, 100
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,42,2,2), 0, 0));
			_uOpts.add(check); line++;

			lbl = new OptLabel("DLG_OPT_VERIF_EXTERN_REMARK").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			pcbb = new OptComboBox(OPT_EXTERN_REMARK).setParent(pcheck);
			root.add(pcbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(pcbb);
			line++;

			lbl = new OptLabel("DLG_OPT_VERIF_EXTERN_BUCKET").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EXTERN_BUCKET).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;

			lbl = new OptLabel("DLG_OPT_VERIF_EXTERN_PREEMPTIBLE").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EXTERN_PREEMPTIBLE).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;

			lbl = new OptLabel("DLG_OPT_VERIF_EXTERN_PROPERTY").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EXTERN_PROPERTY).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;

			lbl = new OptLabel("DLG_OPT_VERIF_EXTERN_PREDICATE").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EXTERN_PREDICATE).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;

			lbl = new OptLabel("DLG_OPT_VERIF_EXTERN_OBSERVER").setParent(pcheck); //$NON-NLS-1$
			root.add(lbl, new GridBagConstraints(0, line, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,22,2,0),0,0));
			cbb = new OptComboBox(OPT_EXTERN_OBSERVER).setParent(pcheck);
			root.add(cbb, new GridBagConstraints(1, line, 1, 1, 100, 100, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,2),0,0));
			_uOpts.add(lbl); _uOpts.add(cbb);
			line++;
		}
		// Has no parent; withFlatnessMec5 reads the value it stores.
		check = new OptCheckBox("DLG_OPT_MEC_FLATNESS", OPT_FLATNESS_MEC5);
		root.add(check, new GridBagConstraints(0, line, 2, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2), 0, 0));
		_uOpts.add(check); line++;

		// root fills the first cell. The default-value button sits below it, right-aligned and
		// without extra weight.
		this.add(root, new GridBagConstraints(0, 0, 1, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
		JButton defVal = new JButton(ResTrans.getString("DLG_DEFVALUE")); //$NON-NLS-1$
		// Resets every control in list order. Each reset stores its default and calls refreshCtrl,
		// so enablement ends consistent with all defaults: every box checked and every combo at
		// index 2.
		defVal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Iterator<UOpt> i = _uOpts.iterator();
				while (i.hasNext()) {
					i.next().reset();
				}
			}
			
		});
		this.add(defVal, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,5,0,0), 0, 0));
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}
	
	
	
	/**
	 * The launcher is assigned first because each prepare, and the combo listeners it triggers,
	 * read _launcher.
	 */
	public void prepareWith(Plugable launch) {
		_launcher = launch;
		for (int i=0; i<_uOpts.size(); i++) {
			_uOpts.get(i).prepare();
		}
	}

	/**
	 * One forward pass is enough only because parents precede children in _uOpts. A control placed
	 * before its parent would see the parent's previous enabled state.
	 */
	protected void refreshCtrl() {
		for (int i=0; i<_uOpts.size(); i++) {
			_uOpts.get(i).refresh();
		}
	}

	/**
	 * getPanel returns the panel itself, and trash releases nothing.
	 */
	public Component getPanel() { return this; }
	public void trash() {}
	
	/**
	 * Both lookups delegate to the PluginModel given to the constructor.
	 */
	public String getInfo(String key) { return _owner.getInfo(key); }

	public Icon getIcon(String key) { return _owner.getIcon(key); }
}
