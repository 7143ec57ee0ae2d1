/*
 * Filters the cut sets of a computed MCS result by cut order, a lower probability limit, a pattern
 * on event names, a pattern on event remarks and an attribute criterion, and lets the user edit
 * these criteria in a dialog. The per-order counts and probabilities are taken once from the MCS,
 * edited through the dialog, and then used by keepCut, which accepts a cut only if it passes every
 * enabled criterion. prepareFilter must run after the patterns change and before keepCut, because
 * keepCut reads the search vectors it builds. The Boolean enable flags have a third, null state
 * that means the value differs across several filters; the dialog shows it as a partial check box
 * and the summary shows it as "multiple values". saveToXML and loadFromXML store the name, remark,
 * probability and attribute criteria, but not the order selection.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.Util;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.PartialCheckBox;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.dbobj.general.attrib.gui.AttributeCriterionPanel;
import com.ralrolin.cecilia.lib.util.format.StringUtilities;
import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Standard cut filter. Each criterion has an enable flag and a value, and the ones that are turned
 * off never reject a cut.
 */
public class MCSFilterStandard extends MCSFilterSorter {

    MCS                       _mcsOrigin;         //Mcs the order info was taken from

    ArborRenderer                _renderer;    
    boolean                   _withOrder;         //true if orders are use      
    boolean                   _orderEnable;
    /**
     * Indexed by cut order. Index 0 is never shown in the dialog or the summary, so order 1 is the
     * first order the user can pick.
     */
    boolean                   _ordersSelect[];
    /**
     * Number of cuts for each order, copied from the MCS and shown in the order table.
     */
    int                    _ordersNumber[];
    /**
     * Probability for each order, copied from the MCS and shown in the order table.
     */
    double                    _ordersProbability[];

    Boolean                   _nameEnable;       //'false' : show all event
    String                    _nameFilter;
    /**
     * Search form of _nameFilter built by prepareFilter. It stays stale until prepareFilter runs
     * again after the pattern changes.
     */
    Vector                    _nameUtilitySearch;

    Boolean                   _remarkEnable;
    /**
     * Pattern matched against each event's comment text. The default "*" is kept even while the
     * remark criterion is off.
     */
    String                    _remarkFilter;
    Vector                    _remarkUtilitySearch;

    /**
     * Whether probability filtering is offered at all. withProbability and selectFilter combine it
     * with _probaEnable.
     */
    boolean                      _withProbability;
    Boolean                      _probaEnable;
    /**
     * Lower bound for a cut's probability. It is null when the dialog's probability field was left
     * empty.
     */
    Double                    _probaLimit;

    Boolean                      _attrEnable;
    AttrCriterion             _attrCriterion;
    Map<Attr.Key, Set<String>> _attrMap; //Map attr key, possible values
    /**
     * True only when _attrMap has at least one key. It decides whether the dialog checks the
     * attribute criterion.
     */
    boolean                   _withAttribute;

    /**
     * With a null MCS, _withOrder stays false and no order arrays are created, so nothing
     * order-related is shown or tested. getCopy relies on this to start from an empty filter.
     */
    public MCSFilterStandard(MCS mcs) {
        _withOrder = (mcs!=null);
        _orderEnable = false;
         
        _nameEnable = false;
        _nameFilter = "*";
        
        _remarkEnable = false;
        _remarkFilter = "*";

        _withProbability = true;
        _probaEnable = false;
        _probaLimit  = 0.0;
        
        _withAttribute     = false;
        _attrEnable       = false;
        _attrCriterion    = null;
        
       if (mcs!=null) 
           prepareOrders(mcs);
       _renderer = null;
       _attrMap = null;
    }

    /**
     * prepareOrders is called even when mcs is null. This works because _mcsOrigin is still null,
     * so the identity test returns before getOrderMax is reached.
     */
    public MCSFilterStandard(MCS mcs, ArborRenderer renderer, boolean withProbability, Map<Attr.Key, Set<String>> attrMap) {
         _withOrder = (mcs != null);
        _orderEnable = false;
        
        _nameEnable = false;
        _nameFilter = "*";
        
        _remarkEnable = false;
        _remarkFilter = "*";

        _probaEnable = false;
        _probaLimit  = 0.0;
        
        _attrEnable       = false;
        _attrCriterion    = null;
                
        prepareOrders(mcs);
        _withProbability = withProbability;
        _renderer = renderer;
        _attrMap = attrMap;
        _withAttribute = (_attrMap !=null && _attrMap.size()>0);
   }
    

    final public Boolean withFilterName() {
        return (_nameEnable);
    }
    public void setWithFilterName(Boolean withNameEnable) {
        _nameEnable = withNameEnable;
    }
    /**
     * An empty pattern comes back as null rather than "". setFilterName stores whatever it is
     * given, including null.
     */
    final public String getFilterName() {
        if ( _nameFilter.isEmpty() ) return null;
        return _nameFilter;
    }
    final public void   setFilterName( String  filterName) {
        _nameFilter = filterName;
    }
    
    final public Boolean withFilterRemark() {
        return (_remarkEnable);
    }
    public void setWithFilterRemark(Boolean withRemarkEnable) {
        _remarkEnable = withRemarkEnable;
    }
    /**
     * Same convention as getFilterName: an empty remark pattern is reported as null.
     */
    final public String getFilterRemark() {
        if ( _remarkFilter.isEmpty() ) return null;
        return _remarkFilter;
    }
    final public void   setFilterRemark( String  filterRemark) {
        _remarkFilter = filterRemark;
    }
    
    final public Boolean  withFilterProbability() {
        return (_probaEnable);
    }
    public void setWithFilterProbability(Boolean withProbaEnable) {
        _probaEnable = withProbaEnable;
    }
    final public Double   getProbabilityFilter() {
        return (_probaLimit);
    }
    final public void     setProbabilityFilter( Double  probFilt) {
        _probaLimit = probFilt;
    }
    
    public void setWithFilterAttr(Boolean attrEnable) {
      _attrEnable = attrEnable;
    }
    public Boolean withFilterAttr() {
       return _attrEnable;
    }

      
    final public AttrCriterion getAttrCriterion() {
        return _attrCriterion;
    }
    final public void setAttrCriterion(AttrCriterion attrCrit) {
        _attrCriterion = attrCrit;
    }
    
    
    @Override
    public MCSFilter getCopy() {
        // Starting from the null-MCS constructor means the arrays are only created when _withOrder
        // says there is order data to copy.
        MCSFilterStandard copy = new MCSFilterStandard(null);
        
        copy._withOrder = _withOrder;
        if (_withOrder) {
            copy._orderEnable = _orderEnable;
            copy._ordersSelect = new boolean[_ordersSelect.length];
            System.arraycopy(_ordersSelect, 0, copy._ordersSelect, 0, _ordersSelect.length);
            
            copy._ordersNumber = new int[_ordersNumber.length];
            System.arraycopy(_ordersNumber, 0, copy._ordersNumber, 0, _ordersNumber.length);
            
            copy._ordersProbability = new double[_ordersProbability.length];
            System.arraycopy(_ordersProbability, 0, copy._ordersProbability, 0, _ordersProbability.length);
        }

        copy._nameEnable = _nameEnable;
        copy._nameFilter = _nameFilter;   
        
        copy._remarkEnable = _remarkEnable;
        copy._remarkFilter = _remarkFilter;   
        
        copy._withProbability = _withProbability;
        copy._probaEnable = _probaEnable;
        copy._probaLimit  = _probaLimit;
        
        copy._withAttribute     = _withAttribute;
        copy._attrEnable       = _attrEnable;
        if (_attrCriterion!=null)
            copy._attrCriterion = _attrCriterion.getCopy();
        else
            copy._attrCriterion = null;
        
        copy._attrMap          = _attrMap;
        copy._mcsOrigin        = _mcsOrigin;
        copy._renderer         = _renderer;
        copy._rankLimit        = _rankLimit;
        copy._typeSorter       = _typeSorter;
        
        return copy;
    }

    public void setWithOrder(boolean value) {
        // Order filtering can only be switched on when prepareOrders has created the selection
        // array. Otherwise the dialog and keepCut would index a null array.
        _withOrder = (value && (_ordersSelect!=null));
    }
    public void setWithProbability(boolean value) {
        _withProbability = value;
    }
    public void setWithAttribute(boolean value) {
        // Asking for attributes is ignored when there are no attribute keys to offer.
        _withAttribute = (value && _attrMap!=null && _attrMap.size()>0 );
    }

    /**
     * Resets the order selection so that every order is selected, and copies the count and
     * probability for each order index from 0 to getOrderMax minus 1. Passing the same MCS again
     * returns at once, so any selection the user has already made is kept.
     */
    private void prepareOrders(MCS mcs) {
        if (_mcsOrigin == mcs) return;
        
        _mcsOrigin = mcs;
        
        int orderMax = mcs.getOrderMax();
        
        _ordersSelect = new boolean[orderMax];
        _ordersNumber = new int[orderMax];
        _ordersProbability = new double[orderMax];

        for (int i=0;i<orderMax;i++) {
            _ordersSelect[i] = true;
            _ordersNumber[i] = mcs.getOrderNumber(i);
            _ordersProbability[i] = mcs.getOrderProbability(i);
        }

    }

    @Override
    public void prepareFilter() {
        if (_nameEnable) _nameUtilitySearch = StringUtilities.buildTabSearchString(_nameFilter);
        if (_remarkEnable) _remarkUtilitySearch = StringUtilities.buildTabSearchString(_remarkFilter);
    }

    @Override
    public boolean keepCut(Cut cut) {
        if (_orderEnable) {
            int order = cut.getOrder();

            //Verif if order of cut (length of event nb) is out of range
            if (order >= _ordersSelect.length) return false;
            
            //Verif if order of cut is selected
            if (!_ordersSelect[order]) return false;
        }

        if (_probaEnable) {
            double probaCut = cut.getProbability();
            //An undefined probability (negative or NaN) is never filtered out
            if (probaCut >= 0 && !Double.isNaN(probaCut) && probaCut < _probaLimit) return false;
        }

        if (_nameEnable) {
            boolean find = false;
            // A cut passes when at least one of its events matches. The loop walks the events from
            // the last one down and stops at the first match.
            for(int i = cut.getOrder() - 1;  (i >= 0) && !find;  i--) {
                Evt evt = cut.getEvent(i);
                if (StringUtilities.isASearchEvent(evt.getName(), _nameUtilitySearch))
                   find = true;
            }
            if (!find) return false;
        }

        if (_remarkEnable) {
            boolean find = false;
            for(int i = cut.getOrder() - 1;  (i >= 0) && !find;  i--) {
                Evt evt = cut.getEvent(i);
                // The comment text comes from the event info for the COMMENT key, rendered with
                // _renderer, and is then matched like a name.
                if (StringUtilities.isASearchEvent(evt.getInfo(Evt.KeyInfo.COMMENT, _renderer).toString(), _remarkUtilitySearch))
                    find = true;
            }
            if (!find) return false;
        }
        if (_attrEnable) {
            //Verif if one attribute criteria verify this condition
            boolean find = false;
            for(int i = cut.getOrder() - 1;  (i >= 0) && !find;  i--) {
                Evt evt = cut.getEvent(i);
                // Every attribute of every event is tried. The break leaves the inner loop, and
                // the find flag ends the outer loop. The criterion must be set whenever this
                // filter is enabled.
                for(Attr attr : evt.getAttributs() ) {
                if (_attrCriterion.match(
                    attr)) {
                    find = true;
                    break;
                }                    
                }
            }
            if (!find) return false;
        }
        return true;
    }

    @Override
    public String getTitle() {
        return ResCompute.getString("DLG_RESULT_FILTER_STD");
    }

    @Override
    public String getAbstract() {
        StringBuffer sb = new StringBuffer(512);
        sb.append(getTitle()).append(" : \n");

        //Orders
        if (_orderEnable) {
            sb.append("  ");
            sb.append(ResCompute.getString("DLG_RESULT_ORDER"));
            sb.append(" : ");
            // Orders are listed from 1, matching the dialog table. For example, with orders 1 and
            // 3 selected the loop produces "1, 3, ", and the trailing comma and space are then
            // removed.
            for(int i = 1; i< _ordersSelect.length; i++) {
                if (_ordersSelect[i]) sb.append(i).append(", ");
            }
            int len = sb.length();
            if (len>2 && sb.charAt(len-2)==',' && sb.charAt(len-1)==' ') sb.delete(len-2, len);
            sb.append("\n");
        }
        //Name
        if (_nameEnable==null) {
            sb.append(" ");
            sb.append(ResCompute.getString("DLG_RESULT_FILTER_NAME"));
            sb.append(" : ").append(ResCompute.getString("DLG_RESULT_FILTER_MULTIPLE_VALUES")).append("\n");
        } else if (_nameEnable) {
            // A null pattern writes no line, even when the name criterion is on.
            if (_nameFilter!= null) {
                sb.append("  ");
                sb.append(ResCompute.getString("DLG_RESULT_FILTER_NAME"));
                sb.append(" : ").append(_nameFilter).append("\n");
            }
        }
        //Remark
        if (_remarkEnable==null) {
            sb.append(" ");
            sb.append(ResCompute.getString("DLG_RESULT_FILTER_REMARK"));
            sb.append(" : ").append(ResCompute.getString("DLG_RESULT_FILTER_MULTIPLE_VALUES")).append("\n");
        } else if (_remarkEnable) {
            if (_remarkFilter!= null) {
                sb.append("  ");
                sb.append(ResCompute.getString("DLG_RESULT_FILTER_REMARK"));
                sb.append(" : ").append(_remarkFilter).append("\n");
            }
        }
        //Probability
        if (_probaEnable==null) {
            sb.append(" ");
            sb.append(ResCompute.getString("DLG_RESULT_PROBA"));
            sb.append(" : ").append(ResCompute.getString("DLG_RESULT_FILTER_MULTIPLE_VALUES")).append("\n");
        } else if (_probaEnable) {
            sb.append("  ");
            sb.append(ResCompute.getString("DLG_RESULT_PROBA"));
            sb.append(" : ").append(_probaLimit).append("\n");
        }
        //Attribute
        if (_attrEnable==null) {
            sb.append(" ");
            sb.append(ResMsgVoc.getString("VOC_ATTRIBUTE"));
            sb.append(" : ").append(ResCompute.getString("DLG_RESULT_FILTER_MULTIPLE_VALUES")).append("\n");
        } else if (_attrEnable) {
            if (_attrCriterion!=null){
              sb.append("  ");
              sb.append(ResMsgVoc.getString("VOC_ATTRIBUTE"));
              sb.append(" : ").append(_attrCriterion.toString()).append("\n");
            }
        }

        return sb.toString(); 
    }
    @Override
    public boolean withProbability() {
        // Reports probability use only when probability filtering is both available and enabled.
        return (_withProbability && _probaEnable);
    }

    @Override
    public void configure(Map<Attr.Key, Set<String>> attrs) {
        _attrMap = attrs;
        _withAttribute = (_attrMap!=null && _attrMap.size()>0);                
    }

    @Override
    public String checkAttributes(Map<Attr.Key, Set<String>> attrs) {
        if (!_attrEnable) return null;
        if (_attrCriterion==null) return null;
        
        if (Attr.Key.containsAttribut(attrs,_attrCriterion.getKey() ))
            return null;
        return _attrCriterion.getName();

    }

    @Override
    public boolean withDialog() {
        return true;
    }

    @Override
    public boolean selectFilter(Component owner) {
       // Each Boolean flag is tested for null before it is unboxed, because null means "multiple
       // values" and counts as not active here.
       if ((_orderEnable && _withOrder) || 
            (_nameEnable!=null && _nameEnable) || 
            (_remarkEnable!=null && _remarkEnable) ||  
            (_probaEnable!=null && _probaEnable && _withProbability)||
            (_attrEnable!=null && _attrEnable && _withAttribute)) 
           return true;

       return displayDialog(owner);
    }


    //Dialog
    final private void createDialog(Component owner) {
        // The dialog is built once and reused. Its layout is fixed by _withOrder and _attrMap at
        // the time of the first call, so later changes to them do not add or remove controls.
        if (_dlg==null) {
            _dlg = new MCSFilterDlg(SwingUtilities.getWindowAncestor(owner));
            _dlg.create();
            _dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf( owner));
        }
    }

    /**
     * Sets multi-edition mode before showing the dialog; in that mode verifyParameters accepts any
     * input.
     */
    public boolean displayDialog(Component owner, boolean multiMode) {
        createDialog(owner);
        _dlg.setIsInMultiEditionMode(multiMode);
        return displayDialog(owner);

    }
    MCSFilterDlg _dlg = null;
    @Override
    public boolean displayDialog(Component owner) {
        createDialog(owner);

        //Set data in Dlg
        if (_withOrder) {
            ListSelectionModel selectTable = _dlg._orderTable.getSelectionModel();

            _dlg._orderCheck.setEnabled(_withOrder);
            _dlg._orderCheck.setSelected(_orderEnable);
            
            selectTable.clearSelection();
            // Table row i-1 stands for order i, because the table model skips order 0.
            for (int i=1;i<_ordersSelect.length;i++) 
                if (_ordersSelect[i]) selectTable.addSelectionInterval(i-1, i-1);
        }
        // A null flag shows the check box as partial and locks its text field, so one value is not
        // imposed on several filters.
        if (_nameEnable==null) {
            _dlg._evtNameCheck.setPartial(true);
            _dlg._evtNameText .setEditable(false);
            _dlg._evtNameCheck.updateUI();
        } else {
            _dlg._evtNameCheck.setSelected(_nameEnable);
            _dlg._evtNameText .setEditable(_nameEnable);
        }
        _dlg._evtNameText.setText(_nameFilter);
        
        if (_remarkEnable==null) {
            _dlg._evtRemarkCheck.setPartial(true);
            _dlg._evtRemarkText.setEditable(false);
            _dlg._evtRemarkCheck.updateUI();
        } else {
            _dlg._evtRemarkCheck.setSelected(_remarkEnable);
            _dlg._evtRemarkText.setEditable(_remarkEnable);
        }
        _dlg._evtRemarkText.setText(_remarkFilter);
        
        if (_probaEnable==null) {
            _dlg._probaCheck.setPartial(true);
            _dlg._probaText .setEditable(false);
            _dlg._probaCheck.updateUI();
        } else {
            _dlg._probaCheck.setSelected(_probaEnable);
            _dlg._probaText .setEditable(_probaEnable);
        }
        _dlg._probaText.setText((_probaLimit==null)?null:_probaLimit.toString());
        
        if (_attrEnable==null) {
            _dlg._evtAttrCheck.setPartial(true);
            _dlg._evtAttrPanel.setEditable(false);
             _dlg._evtAttrCheck.updateUI();
        } else {
            _dlg._evtAttrCheck.setSelected(_attrEnable);
            _dlg._evtAttrPanel.setEditable(_attrEnable);
        }
        _dlg._evtAttrPanel.setCurrentAttributeCriterion(_attrCriterion);
         
         
        _dlg.setVisible(true);
        // Returns here on cancel, before any field is overwritten.
        if (!_dlg.getResult()) return false;


        //Recover data in Dlg
        if (_withOrder) {
           ListSelectionModel selectTable = _dlg._orderTable.getSelectionModel();

            _orderEnable = _dlg._orderCheck.isSelected();

            selectTable = _dlg._orderTable.getSelectionModel();
            // Rewrites the selection for orders 1 and up from the table rows. Index 0 is left as
            // it is.
            for (int i=1;i<_ordersSelect.length;i++) {
                if (selectTable.isSelectedIndex(i-1)) {
                    _ordersSelect[i] = true;
                } else {
                    _ordersSelect[i] = false;
                }
            }
        }

        // A check box still partial maps back to null, so "multiple values" survives a round trip
        // through the dialog.
        if (_dlg._evtNameCheck.isPartial()) {
            _nameEnable=null;
        } else {
            _nameEnable = _dlg._evtNameCheck.isSelected();
        }
         // The text is stored even when the criterion is off, so it shows again the next time the
         // dialog opens.
         _nameFilter = _dlg._evtNameText.getText();

         if (_dlg._evtRemarkCheck.isPartial()) {
            _remarkEnable=null;
        } else {
            _remarkEnable = _dlg._evtRemarkCheck.isSelected() ;
        }
         _remarkFilter = _dlg._evtRemarkText.getText();
  
         if (_dlg._probaCheck.isPartial()) {
            _probaEnable=null;
        } else {
            _probaEnable = _dlg._probaCheck.isSelected() ;
        }
        
        // The limit is only read when the probability criterion is on. An empty field gives a null
        // limit.
        if (_probaEnable!=null && _probaEnable) {
            try {
                _probaLimit = (_dlg._probaText.getText()!=null && !_dlg._probaText.getText().isEmpty())?
                    Double.valueOf(Double.parseDouble(_dlg._probaText.getText())):null ;
            } catch (NumberFormatException e) {
                // A value that is not a number keeps the earlier limit.
            }
        }

        if (_dlg._evtAttrCheck.isPartial()) {
            _attrEnable=null;
        } else {
            _attrEnable =  _dlg._evtAttrCheck.isSelected() ;
        }
        
       // The criterion is only replaced when attribute filtering is on, so switching it off keeps
       // the last criterion.
       if (_attrEnable!=null && _attrEnable) {
           _attrCriterion = _dlg._evtAttrPanel.getCurrentAttributeCriterion();


        }
       
         return true;
    }


        // nested class
		protected class MCSFilterOrdersTableModel implements TableModel {

		  public int getRowCount() {
	         // One row fewer than the array length, because order 0 is skipped.
	         return _ordersNumber.length - 1;
	      }
		  
		  public int getColumnCount() {
              return 3;
          }

	      public String getColumnName(int columnIndex) {
	          switch (columnIndex) {
	          case 0: return ResCompute.getString("DLG_RESULT_ORDERS");
	          case 1: return ResCompute.getString("DLG_RESULT_CUTS");
	          case 2: return ResCompute.getString("DLG_RESULT_PROBAS");
	          default: return null;
	          }
	      }

	      /**
	       * Integer and Double classes let the table pick the order and probability renderers that
	       * the dialog registers for Number and Double.
	       */
	      public Class<?> getColumnClass(int columnIndex) {

	          switch(columnIndex) {
	          case 0: return Integer.class;
	          case 1: return Integer.class;
	          case 2: return Double.class;
	          default: return String.class;
	          }
	      }

	      public Object getValueAt(int rowIndex, int columnIndex) {
	          switch(columnIndex) {
	          case 0:  return rowIndex + 1;
	          case 1:  return _ordersNumber[rowIndex + 1];
	          case 2:  return _ordersProbability[rowIndex + 1];
	          default: return "Error";
	          }
	      }

	      public boolean isCellEditable(int rowIndex, int columnIndex) {
	          return false;
	      }

	      /**
	       * Cells are not editable, so values set from the table are ignored.
	       */
	      public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	      }

	      /**
	       * Listeners are stored so that the JTable can register with the model.
	       */
	      protected EventListenerList _listenerList = new EventListenerList();

	      public void addTableModelListener(TableModelListener l) {
	          _listenerList.add(TableModelListener.class, l);
	      }

	      public void removeTableModelListener(TableModelListener l) {
	          _listenerList.remove(TableModelListener.class, l);
	      }
	  }


	 // nested class
		protected class MCSFilterDlg extends JDialogCecilia {

			boolean _isInMultiEditionMode;

			JCheckBox       _orderCheck;
			JButton         _orderAllBut;
			JTable          _orderTable;
			PartialCheckBox       _probaCheck;
			JTextField      _probaText;
			PartialCheckBox       _evtNameCheck;
			JTextField      _evtNameText;
			PartialCheckBox _evtRemarkCheck;
			JTextField      _evtRemarkText;
			PartialCheckBox       _evtAttrCheck;
			AttributeCriterionPanel _evtAttrPanel;

			/**
			 * Text fields start read-only. They become editable only when their check box is
			 * selected.
			 */
			JTextField      createTextField() {
				JTextField result = new JTextField("");

				result.setColumns(20);
				result.setEditable(false);
				return result;
			}
			
			
			public void setIsInMultiEditionMode(boolean isInMultiEditionMode) {
				_isInMultiEditionMode = isInMultiEditionMode;
			}


			/**
			 * Puts a check box in column 0 and its text field across the next five columns of the
			 * given row. Ticking the check box makes the text field editable.
			 */
			void prepareStringFilter(JPanel owner, int idxRow, final JCheckBox check, final JTextField text) {
			    owner.add(check,  new GridBagConstraints(0, idxRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
			    owner.add(text,   new GridBagConstraints(1, idxRow, 5, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));

			    check.addActionListener(new ActionListener() {
			        public void actionPerformed(ActionEvent e) {
			            text.setEditable(check.isSelected());
			        }
			    });
			}

		  MCSFilterDlg(Window win) {
		      super(win, ResCompute.getString("DLG_RESULT_FILTER_STD"), true);
		  }

		  /**
		   * Lays out the criteria row by row. The order block takes two grid rows (check box above
		   * the All button, with the table spanning both), which is why idxRow moves by 2 after
		   * it.
		   */
		  protected void create() {
		      getContentPane().setLayout(new BorderLayout());

		      JPanel centerPanel  = new JPanel(new GridBagLayout());

		      int idxRow = 0;
		      if (_withOrder) {
		          _orderCheck = new JCheckBox(ResCompute.getString("DLG_RESULT_ORDER"));
		          
		          _orderAllBut = new JButton(ResMsgVoc.getString("VOC_ALL"));
		          _orderAllBut.setMargin(new Insets(2,2,2,2));

		          // The width of the first column is set after the default columns are created.
		          // Otherwise it would be lost each time the columns are rebuilt from the model.
		          _orderTable = new JTable(new 	MCSFilterOrdersTableModel()) {
		              @Override
		            public void createDefaultColumnsFromModel() {
		                  super.createDefaultColumnsFromModel();
		                  getColumnModel().getColumn(0).setPreferredWidth(50);
		              }
		          };
		          _orderTable.setPreferredScrollableViewportSize(new Dimension(60, 80));
		          JScrollPane orderScroll = new JScrollPane(_orderTable);

		          centerPanel.add(_orderCheck,  new GridBagConstraints(0, idxRow, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
		          centerPanel.add(_orderAllBut, new GridBagConstraints(0, idxRow+1, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
		          centerPanel.add(orderScroll,  new GridBagConstraints(1, idxRow, 5, 2,2, 2,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		          _orderCheck.addActionListener(new ActionListener() {
		              public void actionPerformed(ActionEvent e) {
		                  updateOrderCtrls();
		              }
		          });
		          _orderAllBut.addActionListener(new ActionListener() {
		              public void actionPerformed(ActionEvent e) {
		                  // Selects every row. updateOrderCtrls then turns the All button off,
		                  // since no row is left unselected.
		                  _orderTable.getSelectionModel().addSelectionInterval(0, _orderTable.getRowCount());
		                  updateOrderCtrls();
		              }
		          });
		          _orderTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
		              public void valueChanged(ListSelectionEvent e) {
		                  updateOrderCtrls();
		              }
		          });

		          // Starts with a darker selection colour. setEnabledOrderTable brightens it or
		          // darkens it again when the table is switched on or off.
		          _orderTable.setSelectionBackground(_orderTable.getTableHeader().getBackground().darker());
		          _orderTable.setDefaultRenderer(Number.class, new MCSTableCellRendererOrder());
		          _orderTable.setDefaultRenderer(Double.class, new MCSTableCellRendererProbability(_renderer));
		          idxRow += 2;
		     }

		    _evtNameCheck = new PartialCheckBox(ResCompute.getString("DLG_RESULT_FILTER_NAME"));
		    _evtNameCheck.setAsymetricChangeValue(true);
		    _evtNameText = createTextField();
		    prepareStringFilter(centerPanel, idxRow++, _evtNameCheck, _evtNameText);

		    _evtRemarkCheck = new PartialCheckBox(ResCompute.getString("DLG_RESULT_FILTER_REMARK"));
		    _evtRemarkCheck.setAsymetricChangeValue(true);
		    _evtRemarkText = createTextField();
		    prepareStringFilter(centerPanel, idxRow++, _evtRemarkCheck, _evtRemarkText);

		    _probaCheck = new PartialCheckBox(ResCompute.getString("DLG_RESULT_PROBA"));
		    _probaCheck.setAsymetricChangeValue( true);
		    _probaText = createTextField();
		    prepareStringFilter(centerPanel, idxRow++, _probaCheck, _probaText);

		    _evtAttrCheck = new PartialCheckBox(ResMsgVoc.getString("VOC_ATTRIBUTE"));
		    _evtAttrCheck.setAsymetricChangeValue( true);
		    _evtAttrPanel = new AttributeCriterionPanel(_attrMap);
		    _evtAttrPanel.setBorder(BorderFactory.createEtchedBorder());

		    centerPanel.add(_evtAttrCheck, new GridBagConstraints(0, idxRow, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
		    centerPanel.add(_evtAttrPanel,new GridBagConstraints(1, idxRow, 5, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));

		    _evtAttrCheck.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {_evtAttrPanel.setEditable(_evtAttrCheck.isSelected());}});
		    idxRow ++;

		    getContentPane().add(centerPanel, BorderLayout.CENTER);
		    getContentPane().add(createButPanel( true), BorderLayout.SOUTH);

		    pack();
		  }


		  /**
		   * Returns early when the state does not change, so each brighter step is always paired
		   * with an earlier darker one and the colours do not drift over repeated toggles.
		   */
		  void setEnabledOrderTable(boolean enabled) {
		      if ( _orderTable.isEnabled() == enabled)
		          return;

		      _orderTable.setEnabled(enabled);
		      if (enabled) {
		          _orderTable.setBackground((Color) UIManager.get("TextField.background"));
		          _orderTable.setSelectionBackground(_orderTable.getSelectionBackground().brighter());
		          _orderTable.getTableHeader().setBackground(_orderTable.getTableHeader().getBackground().brighter());
		      } else {
		          _orderTable.setBackground((Color) UIManager.get("TextField.inactiveBackground"));
		          _orderTable.setSelectionBackground(_orderTable.getSelectionBackground().darker());
		          _orderTable.getTableHeader().setBackground(_orderTable.getTableHeader().getBackground().darker());
		      }
		  }


		  /**
		   * Enables the table to match the order check box. The All button is enabled only when
		   * the order filter is on and at least one row is still unselected.
		   */
		  void updateOrderCtrls() {
		      boolean orderSelect    = _orderCheck.isSelected();

		      setEnabledOrderTable(orderSelect);

		      boolean orderAllButEnable = orderSelect;
		      if (orderAllButEnable) {
		          orderAllButEnable = false;
		          for(int i=0;i<_orderTable.getRowCount() && !orderAllButEnable ;i++)
		              if (!_orderTable.getSelectionModel().isSelectedIndex(i)) orderAllButEnable = true;
		      }
		      _orderAllBut.setEnabled(orderAllButEnable);
		  }

		    @Override
		    protected boolean verifyParameters() {
		    	if (_isInMultiEditionMode) {
		    		//No check in multi edition mode
		    		
		    	} else {
		    		//Filter : order
		    		if (_withOrder && _orderCheck.isSelected()){
		    			boolean select = false;
		    			for(int i=0;i<_orderTable.getRowCount() && !select;i++)
		    				if ( _orderTable.getSelectionModel().isSelectedIndex(i))
		    					select=true;
		    			if (!select) return false;
		    		}

		    		//Filter : name
		    		if ( _evtNameCheck.isSelected() ){
		    			if (!_evtNameCheck.isPartial() && _evtNameText.getText().trim().length()==0) return false;
		    		}

		    		//Filter : remark
		    		if ( _evtRemarkCheck.isSelected() ){
		    			if (!_evtRemarkCheck.isPartial() && _evtRemarkText.getText().trim().length()==0) return false;
		    		}

		    		//Filter : probability
		    		if ( _withProbability && _probaCheck.isSelected()){
		    			if (!_probaCheck.isPartial()){	    			
		    				try{
		    					Double.parseDouble(_probaText.getText()) ;
		    				} catch (NumberFormatException e) {
		    					return false;
		    				}
		    			}
		    		}

		    		if (_withAttribute && _evtAttrCheck.isSelected()){
		    			if (!_evtAttrCheck.isPartial() && !_evtAttrPanel.verifyParameters())
		    			{
		    				JOptionPane.showMessageDialog (JOptionCecilia.getTopContainerOf( _evtAttrPanel),
		    						ResCompute.getString("DLG_PARAM_ERR_ATTRIB"));
		    				return false;
		    			}
		    		}
		    	}
		    	return true;
		    }

		}
	
    @Override
    public boolean equals(Object obj) {
        if (obj==null) return false;
        if (obj==this) return true;
        if (!super.equals(obj)) return false;
        if (!(obj instanceof MCSFilterStandard)) return false;
        
        MCSFilterStandard filterStandard = (MCSFilterStandard)obj;
        if (filterStandard._attrEnable!=this._attrEnable) return false;
        if ((filterStandard._attrCriterion==null)^ (_attrCriterion==null)) return false;

        if (filterStandard._attrCriterion!=null &&!filterStandard._attrCriterion.equals(_attrCriterion)) return false;
        
        if (filterStandard._orderEnable!=this._orderEnable) return false;
        if ((filterStandard._ordersSelect==null)^ (_ordersSelect==null)) return false;
        if (filterStandard._ordersSelect!=null &&!Arrays.equals(filterStandard._ordersSelect, _ordersSelect)) return false;
        if ((filterStandard._ordersNumber==null)^ (_ordersNumber==null)) return false;
        if (filterStandard._ordersNumber!=null &&!Arrays.equals(filterStandard._ordersNumber, _ordersNumber)) return false;
        if ((filterStandard._ordersProbability==null)^ (_ordersProbability==null)) return false;
        if (filterStandard._ordersProbability!=null &&!Arrays.equals(filterStandard._ordersProbability, _ordersProbability)) return false;
        
        if (filterStandard._nameEnable!=this._nameEnable) return false;
        if (!filterStandard._nameFilter.equals(this._nameFilter)) return false;
        
        if (filterStandard._remarkEnable!=this._remarkEnable) return false;
        if ((filterStandard._remarkFilter==null)^ (_remarkFilter==null)) return false;
        if (filterStandard._remarkFilter!=null &&!filterStandard._remarkFilter.equals(_remarkFilter)) return false;
        
        if (filterStandard._probaEnable!=this._probaEnable) return false;
        if ((filterStandard._probaLimit==null)^ (_probaLimit==null)) return false;
        if (filterStandard._probaLimit!=null &&!filterStandard._probaLimit.equals(_probaLimit)) return false;
        
        
        return true;
    }

    @Override
    public int hashCode() {
        int hashCode = super.hashCode();
        hashCode = 13*hashCode + (_orderEnable? 1:0);
        hashCode = 17*hashCode + ((_ordersSelect!=null)?Arrays.hashCode(_ordersSelect):0);
        hashCode = 19*hashCode + ((_ordersNumber!=null)?Arrays.hashCode(_ordersNumber):0);
        hashCode = 23*hashCode + ((_ordersProbability!=null)?Arrays.hashCode(_ordersProbability):0);

        hashCode = 29*hashCode + (_nameEnable?1:0);
        hashCode = 31*hashCode + ((_nameFilter!=null)?_nameFilter.hashCode():0);
        hashCode = 37*hashCode + ((_nameUtilitySearch!=null)?_nameUtilitySearch.hashCode():0);
        
        hashCode = 41*hashCode + (_remarkEnable?1:0);
        hashCode = 43*hashCode + ((_remarkFilter!=null)?_remarkFilter.hashCode():0);
        hashCode = 47*hashCode + ((_remarkUtilitySearch!=null)?_remarkUtilitySearch.hashCode():0);
        
        hashCode = 59*hashCode + (_probaEnable?1:0);
        hashCode = 61*hashCode + ((_probaLimit!=null)?_probaLimit.hashCode():0);

        hashCode = 67*hashCode + (_attrEnable?1:0);
        hashCode = 71*hashCode + ((_attrCriterion!=null)?_attrCriterion.hashCode():0);
        
        return hashCode;
    }

    @Override
    public void saveToXML(Appendable output, String indent) throws IOException {
        // The flags are unboxed, so this expects them to be non-null when the filter is saved.
        if (_nameEnable) {
            output.append(indent).append("<filter-name value='");
            Util.appendForXml(output, _nameFilter).append( "'/>\n");
        }
        if (_remarkEnable) {
            output.append(indent).append("<filter-remark value='");
            Util.appendForXml(output, _remarkFilter).append("'/>\n");
        }
        if (_probaEnable) {
            output.append(indent).append("<filter-probability value='");
            output.append(Double.toString(_probaLimit)).append("'/>\n");
        }
        if (_attrEnable) {
            output.append(indent).append("<filter-attribute");
            _attrCriterion.saveToXML(output);
            output.append("/>\n");
        }
    }

    @Override
    public void loadFromXML(Element xmlTgt) throws SAXException, IOException {
        NodeList childs = xmlTgt.getChildNodes();
        
        for (int i= 0;i<childs.getLength();i++) {
            Node xmlChild = childs.item(i);
            if (xmlChild.getNodeName().equals("filter-name")) {
                _nameFilter = ((Element)xmlChild).getAttribute("value");
                _nameEnable = true;
            } else if (xmlChild.getNodeName().equals("filter-remark")) {
                _remarkFilter = ((Element)xmlChild).getAttribute("value");
                _remarkEnable = true;
            } else if (xmlChild.getNodeName().equals("filter-probability")) {
                try {
                    _probaLimit = Double.parseDouble(((Element)xmlChild).getAttribute("value")); 
                    _probaEnable = true;
                } catch (NumberFormatException nfe) {
                    // A probability that does not parse is reported as a SAXException, so the
                    // caller sees it as malformed XML.
                    throw new SAXException(nfe);
                }
            } else if (xmlChild.getNodeName().equals("filter-attribute")) {
                _attrCriterion = AttrCriterion.loadFromXML((Element)xmlChild);
                _attrEnable = true;
            }
        }
    }
}
