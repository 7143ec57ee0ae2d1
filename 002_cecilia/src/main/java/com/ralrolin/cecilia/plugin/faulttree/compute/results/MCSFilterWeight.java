/*
 * Keeps the most probable cuts of a minimal cut set until their cumulative probability exceeds
 * `_weight` percent of the source total. `filterMCS` computes the threshold and streams every cut
 * into `FilterSumProbability`. That class buffers cuts in blocks of 1000, sorts each block with
 * `MCSSorterProba._comparator` and merges it into the running result, dropping cuts below a
 * probability limit. The merged array is returned already ordered inside `MCSSortingInProba`. The
 * sort type and rank limit are fixed here rather than configurable.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

// Filtre les coupes selon leur poids relatif dans la somme des probabilites.
public class MCSFilterWeight extends MCSFilter
{
  private static Logger _LOG = Logger.getLogger(MCSFilterWeight.class.getPackage().getName());

  /**
   * Percentage between 0 and 100, or null through `setWeight`; a null weight lets the dialog treat
   * empty input as a cancel.
   */
  Double _weight;

  public MCSFilterWeight(double weight)
  {
    // A value outside 0 to 100, for example 150 or -1, raises `IllegalArgumentException`.
    if(weight < 0 || weight > 100)
      throw new IllegalArgumentException();
    _weight = weight;
  }

  public final Double getWeight()
  {
    return _weight;
  }

  public final void setWeight(Double p_weight)
  {
    if(p_weight == null)
      _weight = null;
    else
    {
      if(p_weight < 0 || p_weight > 100)
        throw new IllegalArgumentException();
      _weight = p_weight;
    }
  }

  @Override public MCSFilter getCopy()
  {
    return new MCSFilterWeight(_weight);
  }

  /**
   * Fixed values, whatever the inherited settings; the probability order is the one
   * `FilterSumProbability` produces.
   */
  @Override public MCSSorter.Type getTypeSorter()
  {
    return MCSSorter.Type.PROBA_ORDER_LEXIC;
  }

  @Override public int getRankLimit()
  {
    return -1;
  }

  @Override public boolean withProbability()
  {
    return true;
  }

  // Garde les coupes les plus probables jusqu'a atteindre _weight % de la somme
  // des probabilites du MCS source.
  @Override public MCS filterMCS(MCS source)
  {
    // On calcule la somme des probabilites
    double sumProba = 0.0D;
    // Sums the per-order probabilities from `getOrderMax()-1` down to 0 to get the total that the
    // percentage applies to.
    for(int i = source.getOrderMax()-1; i >= 0; i--)
      sumProba += source.getOrderProbability(i);
    // A NaN total makes the threshold meaningless, so the source is returned unfiltered after
    // logging.
    if(Double.isNaN(sumProba))
    {
      _LOG.log(Level.SEVERE,"Filtre des coupes sur le poid relatif inoperationnel :\n  Erreur dans la somme des probas du MCS source");
      return source;
    }
    // Example: a total of 0.02 with a weight of 50 gives a threshold of 0.01.
    sumProba = sumProba * _weight / 100;
    FilterSumProbability filter = new FilterSumProbability(sumProba, 1000);
    MCS.CutIterator iter = source.cutIterate();
    while(iter.hasNext())
    {
      filter.addCut(iter.next());
    }
    Cut cuts[] = filter.getResults();
    // On utilise un MCSSortingInProba car les coupes sont deja triees.
    return new MCSSortingInProba(cuts);
  }

  static class FilterSumProbability
  {
    /**
     * Absolute probability threshold that the running sum is compared against.
     */
    double _maxSum;
    /**
     * -1 while the running sum has not passed `_maxSum`; afterwards it holds the probability of
     * the cut that crossed it, and cuts below that value are dropped.
     */
    double _limit;
    /**
     * Buffer of unsorted incoming cuts; `_stackIdx` is how many slots are filled.
     */
    Cut [] _stack;
    int _stackIdx;
    /**
     * Cuts kept so far, ordered by `MCSSorterProba._comparator` and already truncated at `_limit`.
     */
    ArrayList<Cut> _results;

    FilterSumProbability(double maxSum, int stackSize)
    {
      _maxSum = maxSum;
      _stack = new Cut[stackSize];
      _stackIdx = 0;
      _limit = -1.0D;
      _results = new ArrayList<Cut>();
    }

    Cut [] getResults()
    {
      // Flushes the last, partly filled block; only the first `_stackIdx` slots are sorted, so
      // empty slots never reach the comparator.
      if(_stackIdx > 0)
      {
        Arrays.sort(_stack, 0, _stackIdx, MCSSorterProba._comparator);
        _results = mergeCuts(_results, _stack, _stackIdx);
      }
      Cut [] cuts = new Cut[_results.size()];
      return _results.toArray(cuts);
    }

    void addCut(Cut cut)
    {
      // Gestion de l'erreur de proba
      double curProba = cut.getProbability();
      // Cuts with a negative probability are logged and skipped, so they never count toward the
      // sum.
      if(curProba < 0)
      {
        _LOG.log(Level.SEVERE,"Probabilite de la coupe inferieur a 0 :" + cut.toString());
        return;
      }
      // Cuts below the current limit are rejected before buffering, which keeps later blocks small
      // once a limit exists.
      if(curProba < _limit)
        return;
      _stack[_stackIdx++] = cut;
      // A full block is sorted and merged, then the buffer is reused from index 0.
      if(_stackIdx >= _stack.length)
      {
        Arrays.sort(_stack, MCSSorterProba._comparator);
        _results = mergeCuts(_results, _stack, _stackIdx);
        _stackIdx = 0;
      }
    }

    // Fusionne deux listes de coupes triees en s'arretant a la premiere coupe
    // sous la limite. La valeur _limit est la probabilité min possible.
    private ArrayList<Cut> mergeCuts(List<Cut> src1, Cut[] src2, int size2)
    {
      int idx1 = 0;
      int idx2 = 0;
      int size1 = src1.size();
      double sumProba = 0.0D;

      ArrayList<Cut> result = new ArrayList<Cut>();
      Comparator<Cut> comparator = MCSSorterProba._comparator;

      // The limit is recomputed from scratch on each merge, because the merged list is summed
      // again from its first cut.
      _limit = -1.0D;
      while(idx1 < size1 && idx2 < size2)
      {
        Cut cut1 = src1.get(idx1);
        Cut cut2 = src2[idx2];
        // On a comparator tie the cut already in the results is taken first.
        if(comparator.compare(cut1, cut2) <= 0)
        {
          idx1++;
          double curProba = cut1.getProbability();
          if(curProba < _limit)
            break;
          // Example with `_maxSum` 0.01 and cuts 0.006, 0.005, 0.005, 0.001: the sum reaches 0.011
          // at the second cut, so `_limit` becomes 0.005 and that cut is kept. The third cut is
          // not below the limit and is kept without summing, and 0.001 ends the loop.
          if(_limit < 0.0D)
          {
            sumProba += curProba;
            if(sumProba > _maxSum )
              _limit = curProba;
          }
          result.add(cut1);
        }
        else
        {
          idx2++;
          double curProba = cut2.getProbability();
          if(curProba < _limit)
            break;
          if(_limit < 0.0D)
          {
            sumProba += curProba;
            if(sumProba > _maxSum )
              _limit = curProba;
          }
          result.add(cut2);
        }
      }
      // Tail loops drain whichever input remains, applying the same limit test and summing rule.
      while(idx1 < size1)
      {
        Cut cut1 = src1.get(idx1++);
        double curProba = cut1.getProbability();
        if(curProba < _limit)
          break;
        if(_limit < 0.0D)
        {
          sumProba += curProba;
          if(sumProba > _maxSum )
            _limit = curProba;
        }
        result.add(cut1);
      }
      while(idx2 < size2)
      {
        Cut cut2 = src2[idx2++];
        double curProba = cut2.getProbability();
        if(curProba < _limit)
          break;
        if(_limit < 0.0D)
        {
          sumProba += curProba;
          if(sumProba > _maxSum )
            _limit = curProba;
        }
        result.add(cut2);
      }
      return result;
    }
  }

  @Override public String getTitle()
  {
    return ResCompute.getString("DLG_RESULT_FILTER_WEIGHT");
  }

  // <libelle> = <poids>
  @Override public String getAbstract()
  {
    StringBuffer sb = new StringBuffer(512);
    sb.append(ResCompute.getString("DLG_RESULT_FILTER_WEIGHT_LABEL"));
    sb.append(" = ").append(_weight);
    return sb.toString();
  }

  @Override public boolean withDialog()
  {
    return true;
  }

  @Override public boolean selectFilter(Component owner)
  {
    // The dialog opens only for a weight of exactly 0; a null or nonzero weight is accepted as it
    // is.
    if(_weight != null && _weight == 0.0D)
      return displayDialog(owner);
    return true;
  }

  @Override public boolean displayDialog(Component owner)
  {
    // Empty input counts as a cancel only when no weight was set beforehand.
    boolean canBeEmptyString = (_weight == null);
    do
    {
      String result = JOptionPane.showInputDialog(
          JOptionCecilia.getTopContainerOf(owner),
          ResCompute.getString("DLG_RESULT_FILTER_WEIGHT_LABEL"),
          _weight);
      if(result == null)
        return false;
      if(result.isEmpty() && canBeEmptyString)
        return false;
      try
      {
        double weight = Double.parseDouble(result);
        // Input that is out of range, such as 150, or not a number leaves `_weight` unchanged and
        // asks again; only Cancel or an allowed empty answer leaves the loop without a value.
        if(weight >= 0 && weight <= 100)
        {
          _weight = weight;
          return true;
        }
      }
      catch(NumberFormatException nfe)
      {
        // Saisie invalide : on redemande
      }
    }
    while(true);
  }

  @Override public boolean equals(Object obj)
  {
    if(obj == null)
      return false;
    if(obj == this)
      return true;
    if(!super.equals(obj))
      return false;
    if(!(obj instanceof MCSFilterWeight))
      return false;
    MCSFilterWeight filterWeight = (MCSFilterWeight) obj;
    // `Objects.equals` treats two null weights as equal, which matches `hashCode` adding 0 for
    // null.
    return Objects.equals(filterWeight._weight, _weight);
  }

  @Override public int hashCode()
  {
    int hashCode = super.hashCode();
    return hashCode*3 + ((_weight != null)?_weight.hashCode():0);
  }

  @Override public void saveToXML(Appendable output, String indent) throws IOException
  {
    output.append(indent).append("<filter-weight value='");
    // A weight of 50 is written as `value='50.0'` by `Double.toString`.
    output.append(Double.toString(_weight)).append("'/>\n");
  }

  @Override public void loadFromXML(Element xmlTgt) throws SAXException, IOException
  {
    NodeList childs = xmlTgt.getChildNodes();
    for(int i = 0 ; i < childs.getLength() ; i++)
    {
      Node xmlChild = childs.item(i);
      if(xmlChild.getNodeName().equals("filter-weight"))
      {
        try
        {
          // The last `filter-weight` child wins; a value that does not parse is rethrown as a
          // `SAXException` that wraps the parse error.
          _weight = Double.parseDouble(((Element) xmlChild).getAttribute("value"));
        }
        catch(NumberFormatException nfe)
        {
          throw new SAXException(nfe);
        }
      }
    }
  }

}
