package com.ralrolin.cecilia.plugin.mbsa.abc;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.dbobj.project.DBProject;
import com.ralrolin.cecilia.lib.util.io.IndentWriter;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetModel;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetsTableModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.w3c.dom.Element;

/**
 * Modèle associé à la table des cibles (ensemble des calculs de probabilité à effectuer)
 */
public class ABCTargetModel extends TargetModel
{
	/** Identifiant de la colonne relative au calcul de la criticité */
	public static final int CRITICITY = 2;

	/** Critere utiliser pour le calcul de la criticité */
	protected CriticityCriterion _criticity;

	/**
	 * Criterion chosen in the criticity column; null when none is chosen or when the output path
	 * changes to another database path.
	 */
	public CriticityCriterion getCriticity()
	{
		return _criticity;
	}

	/*** COLUMN ***/

	@Override
	public int getColumnCount()
	{
		// One column more than the parent model, at index CRITICITY.
		return super.getColumnCount() + 1;
	}

	/** Nom de la colonne */
	@Override
	public String getColumnName(int column)
	{
		if (column == CRITICITY)
			return ResMsgVoc.getString("VOC_CRITICITY");
		return super.getColumnName(column);
	}

	/*** COPY ***/

	@Override
	public Object clone()
	{
		ABCTargetModel clone = new ABCTargetModel();
		clone.copy(this);
		return clone;
	}

	/**
	 * Copies the criterion reference and does not duplicate it, so a clone and its source share
	 * the same criterion object.
	 */
	protected void copy(ABCTargetModel model)
	{
		super.copy(model);
		_criticity = model._criticity;
	}

	/**
	 * @see TargetModel#getColumnClass(int)
	 */
	@Override
	public Class<?> getColumnClass(int column)
	{
		if (column == CRITICITY)
		{
			return CriticityCriterion.class;
		}
		return super.getColumnClass(column);
	}

	/**
	 * @see TargetModel#getEditor(int)
	 */
	@Override
	public TableCellEditor getEditor(int column)
	{
		if (column == CRITICITY)
			return new CriticityCellEditor();
		return super.getEditor(column);
	}

	/**
	 * @see TargetModel#setValueAt(java.lang.Object, int)
	 */
	@Override
	public boolean setValueAt(Object value, int column)
	{
		// Any value is cast to CriticityCriterion here, so the editor must hand back a criterion
		// or null.
		if (column == CRITICITY)
			_criticity = (CriticityCriterion) value;
		else
		{
			// Si on change le chemin des outputs et que c'est dans la dataflow
			// alors on supprime le critere de criticité, car ce n'est pas le même lié au
			// chemin
			boolean pathDBChanged = (column == 1 && _outputType == 1 && value != null
					&& !value.toString().equals(_pathTreeName));
			// A new database path (column 1) can point to another project whose criteria differ,
			// so the old criterion is dropped before the parent stores the path.
			if (pathDBChanged)
				_criticity = null;

		}
		return super.setValueAt(value, column);
	}

	/**
	 * @see TargetModel#getValueAt(int)
	 */
	@Override
	public Object getValueAt(int column)
	{
		if (column == CRITICITY)
		{
			return _criticity;
		}
		return super.getValueAt(column);
	}

	/**
	 * @see TargetModel#isCellEditable(int)
	 */
	@Override
	public boolean isCellEditable(int column)
	{
		if (column == CRITICITY)
		{
			// Editable only when the output is a database path and a plugable exists, because
			// getListCriticityFromPath reads the application from the plugable.
			return getValueAt(1) != null/* Output */
					&& isDBPath(getValueAt(1).toString()) /* DB Path */
					&& getPlugable() != null; /* Plugable declared */
		}
		return super.isCellEditable(column);
	}

	/*** STORE OPTIONS ***/

	private static final String CRITICITY_XML = "criticity";

	@Override
	public void saveProperties(IndentWriter out) throws IOException
	{
		super.saveProperties(out);

		// Written only for database outputs, as the attribute criticity="name"; load reads it back
		// under the same condition.
		if (_outputType == 1 && _criticity != null)
		{
			out.write(" ");
			out.write(CRITICITY_XML);
			out.write("=\"");
			out.write(escapeXmlAttr(_criticity.getName()));
			out.write("\"");
		}
	}

	/** Echappe les caracteres speciaux d'une valeur d'attribut XML */
	private static String escapeXmlAttr(String value)
	{
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/*** LOAD OPTIONS ***/

	/**
	 * @see com.ralrolin.cecilia.plugin.mbsa.viewer.TargetModel#load(org.w3c.dom.Element,
	 *      com.ralrolin.cecilia.plugin.mbsa.viewer.TargetModel, int)
	 */
	@Override
	public void load(Element xmlTgt, TargetModel defTgt, int outputType)
	{
		super.load(xmlTgt, defTgt, outputType);
		if (_outputType == 1)
		{
			// getAttribute returns an empty string for a missing attribute, so the empty check
			// covers files saved without a criterion.
			String criticityStr = xmlTgt.getAttribute(CRITICITY_XML);
			if (criticityStr == null || criticityStr.isEmpty())
			{
				return;
			}

			// Criteria are matched by name in the project named in the path; if no name matches,
			// _criticity keeps the value set by super.load.
			List<CriticityCriterion> criticities = getListCriticityFromPath(_pathTreeName);
			if (criticities == null)
			{
				return;
			}

			for (CriticityCriterion criticity : criticities)
			{
				if (criticity.getName().equals(criticityStr))
				{
					_criticity = criticity;
					break;
				}
			}
		}
	}

	/**
	 * Permet de trouver l'ensemble des critères de criticité à partir d'un path tree
	 * (que l'on parse en prenant le nom du projet) On charge ensuite les critères de
	 * criticité du projet
	 */
	public final List<CriticityCriterion> getListCriticityFromPath(String pathTree)
	{

		// The first segment of the path is the project name: for "P1/Results/Run", the criteria of
		// project P1 under the PROJECTS root are returned. Returns null when the path is null or
		// empty, or when the application, factory or project is missing.
		if (pathTree == null)
			return null;

		// On tokennise les nom des dossiers, car le premier chemin correspond au nom du
		// projet
		// et essuite l'ensemble des dossiers dans le projet
		StringTokenizer tokens = new StringTokenizer(pathTree, "/");
		if (!tokens.hasMoreTokens())
			return null;

		// On recupere le nom du projet
		String projectName = tokens.nextToken();

		// on recupere l'application
		PlugableAppl appl = getPlugable().getAppl();
		if (appl == null)
			return null;

		// Utilisation du DAOFactory pour trouver le projet
		DAOFactory daoFactory = appl.getDAOFactory();
		if (!(daoFactory instanceof CeciliaFactory))
			return null;

		DAOFolder daoFolder = daoFactory.createFolderDAO();
		DBFolder dbFolder = daoFolder.getRootID("PROJECTS");
		dbFolder = dbFolder != null ? dbFolder.findChild(projectName) : null;
		if (dbFolder == null)
			return null;

		DBProject project = (DBProject) ((CeciliaFactory) daoFactory).findOrCreateWrap(dbFolder);
		return project.getCriticityCriterium();
	}

	/**
	 * Combo-box editor offering the criteria of the project in the row's output path, plus a blank
	 * entry for no criterion.
	 */
	public class CriticityCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
	{

		private CriticityCriterion _crit;

		@Override
		public Object getCellEditorValue()
		{
			return _crit;
		}

		public void resetCriticity()
		{
			_crit = null;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column)
		{

			// A non-criterion value leaves _crit from the previous edit in place; resetCriticity
			// clears it.
			if (value instanceof CriticityCriterion)
			{
				_crit = (CriticityCriterion) value;
			}

			JComboBox<CriticityCriterion> comboCriticity = new JComboBox<CriticityCriterion>();
			TargetsTableModel model = (TargetsTableModel) table.getModel();
			String pathTree = model.getItemAt(row) != null && model.getItemAt(row).getValueAt(1) != null
					? model.getItemAt(row).getValueAt(1).toString() : null;

			List<CriticityCriterion> listCrits = getListCriticityFromPath(pathTree);
			if (listCrits == null)
			{
				// A null editor component is returned when no project criteria can be found for
				// the row's path.
				return null;
			}

			// The leading null item lets the user clear the criterion.
			comboCriticity.addItem(null);

			if (listCrits != null)
			{
				for (CriticityCriterion criticity : listCrits)
				{
					comboCriticity.addItem(criticity);
				}
				// Chargement de la valeur par defaut

				comboCriticity.setSelectedItem(_crit);
			}

			// The listener is added after the default selection is set so that selection does not
			// fire actionPerformed and stop editing early.
			comboCriticity.addActionListener(this);

			// Si il y a une selection et que l'on est sur ca ligne, on change la couleur
			if (isSelected)
			{
				comboCriticity.setBackground(table.getSelectionBackground());
			}
			else
			{
				comboCriticity.setBackground(table.getSelectionForeground());
			}

			comboCriticity.setRenderer(new DefaultListCellRenderer()
			{
				/**
				 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList,
				 *      java.lang.Object, int, boolean, boolean)
				 */
				@Override
				public Component getListCellRendererComponent(JList<? extends Object> list, Object objValue, int index,
						boolean selected, boolean cellHasFocus)
				{
					super.getListCellRendererComponent(list, objValue, index, selected, cellHasFocus);
					// Null is drawn as a single space so the empty entry keeps a normal row
					// height.
					if (objValue == null)
						setText(" ");

					else
					{
						CriticityCriterion crit = (CriticityCriterion) objValue;
						setText(crit == null ? "" : crit.getName());
					}
					return this;
				}

			});

			return comboCriticity;
		}

		@Override
		public void actionPerformed(ActionEvent event)
		{
			@SuppressWarnings("unchecked")
			JComboBox<CriticityCriterion> comboCriticity = (JComboBox<CriticityCriterion>) event.getSource();
			_crit = (CriticityCriterion) comboCriticity.getSelectedItem();
			// Each pick in the combo commits the edit right away.
			stopCellEditing();

		}

	}
}
