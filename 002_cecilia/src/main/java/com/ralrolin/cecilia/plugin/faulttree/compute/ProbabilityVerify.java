/*
 * Collects the leaf-probability problems reported through BooleanStore's ProbabilityControl
 * callbacks, keeping one BooleanNode list per kind of problem, and turns them into a user message.
 * Each append method logs the event's engine name and keeps at most LIMIT_LIST nodes in its list.
 * withError tells whether any blocking kind was seen, and getMessage builds one section per
 * non-empty list. Nothing clears the lists, so the results reflect every callback made on the
 * instance.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class ProbabilityVerify
    implements BooleanStore.ProbabilityControl
{
  private static Logger _LOG =
      Logger.getLogger(ProbabilityVerify.class.getPackage().getName());

  /**
   * One more than the ten names shown per section, so a full list signals that further nodes were
   * dropped.
   */
  private static final int LIMIT_LIST = 11;

  List<BooleanNode> _missings = new ArrayList<>(LIMIT_LIST);

  List<BooleanNode> _errors = new ArrayList<>(LIMIT_LIST);

  List<BooleanNode> _lesserPs = new ArrayList<>(LIMIT_LIST);

  List<BooleanNode> _greaterEs = new ArrayList<>(LIMIT_LIST);

  List<BooleanNode> _avgNoAttrs = new ArrayList<>(LIMIT_LIST);

  List<BooleanNode> _avgNoMatrixs = new ArrayList<>(LIMIT_LIST);

  List<BooleanNode> _avgDefInsps = new ArrayList<>(LIMIT_LIST);

  List<BooleanNode> _avgNoInsps = new ArrayList<>(LIMIT_LIST);

  List<BooleanNode> _avgBadParams = new ArrayList<>(LIMIT_LIST);

  // =====================================================================
  @Override
  public void appendMissingProbability(BooleanNode node)
  {
    _LOG.info("Missing probability for event : " + node.getEngineName());
    // Nodes past the cap are only logged; every append method applies the same cap to its own
    // list.
    if (_missings.size() < LIMIT_LIST) {
      _missings.add(node);
    }
  }

  // =====================================================================
  @Override
  public void appendLesserPeriodicity(BooleanNode node)
  {
    // Logged at FINE, like the other three kinds that withError ignores; the blocking kinds are
    // logged at INFO.
    _LOG.fine("Lesser periodicity for event : " + node.getEngineName());
    if (_lesserPs.size() < LIMIT_LIST) {
      _lesserPs.add(node);
    }
  }

  // =====================================================================
  @Override
  public void appendGreaterExposition(BooleanNode node)
  {
    _LOG.fine("Greater exposition for event : " + node.getEngineName());
    if (_greaterEs.size() < LIMIT_LIST) {
      _greaterEs.add(node);
    }
  }

  // =====================================================================
  @Override
  public void appendErrorProbability(BooleanNode node)
  {
    _LOG.info("Error probability for event : " + node.getEngineName());
    if (_errors.size() < LIMIT_LIST) {
      _errors.add(node);
    }
  }

  // =====================================================================
  @Override
  public void appendAvgNoAttribute(BooleanNode node)
  {
    _LOG.fine("No attribute average for inspected event : " +
        node.getEngineName());
    if (_avgNoAttrs.size() < LIMIT_LIST) {
      _avgNoAttrs.add(node);
    }
  }

  // =====================================================================
  @Override
  public void appendAvgNoMatrix(BooleanNode node)
  {
    _LOG.info("No check affect for average matrix for event : " +
        node.getEngineName());
    if (_avgNoMatrixs.size() < LIMIT_LIST) {
      _avgNoMatrixs.add(node);
    }
  }

  // =====================================================================
  @Override
  public void appendAvgDefInspected(BooleanNode node)
  {
    _LOG.info("Bad inspected event : " + node.getEngineName());
    if (_avgDefInsps.size() < LIMIT_LIST) {
      _avgDefInsps.add(node);
    }
  }

  // =====================================================================
  @Override
  public void appendAvgNoInspected(BooleanNode node)
  {
    _LOG.info("Bad uninspected event : " + node.getEngineName());
    if (_avgNoInsps.size() < LIMIT_LIST) {
      _avgNoInsps.add(node);
    }
  }

  // =====================================================================
  @Override
  public void appendAvgBadParameter(BooleanNode node)
  {
    _LOG.fine("Bad inspected parameter for event : " + node.getEngineName());
    if (_avgBadParams.size() < LIMIT_LIST) {
      _avgBadParams.add(node);
    }
  }

  // =====================================================================
  public boolean withError()
  {
    // Only errors, missing probabilities, missing average-matrix checks and bad inspected or
    // uninspected events count; lesser periodicity, greater exposition, missing average attributes
    // and bad parameters appear in getMessage but do not make this true.
    return (_errors.size() > 0 || _missings.size() > 0 ||
        _avgNoMatrixs.size() > 0
        || _avgDefInsps.size() > 0 || _avgNoInsps.size() > 0);
  }

  // =====================================================================
  private void appendMsg(List<BooleanNode> list, String header,
                         StringBuffer buffer)
  {
    // Sections are separated by a newline, and the first section starts the buffer directly.
    if (buffer.length() > 0) {
      buffer.append("\n");
    }
    buffer.append(header).append("\t");
    // A list at the 11-node cap shows its first 10 names followed by ", ..."; e.g. nodes A, B and
    // C give the header, a tab, then "A, B, C".
    int len = Math.min(10, list.size());
    for (int i = 0; i < len; i++) {
      if (i > 0) {
        buffer.append(", ");
      }
      buffer.append(list.get(i).getName());
    }
    if (list.size() == LIMIT_LIST) {
      buffer.append(", ...\n");
    }
  }

  // =====================================================================
  public String getMessage()
  {
    // Sections follow this fixed order whatever order the callbacks came in; null is returned when
    // no list has any node.
    StringBuffer msgBuffer = new StringBuffer();
    if (_errors.size() > 0) {
      appendMsg(_errors, ResCompute.getString("MSG_COMPUTE_PROBABILITY_ERROR"),
          msgBuffer);
    }
    if (_missings.size() > 0) {
      appendMsg(_missings,
          ResCompute.getString("MSG_COMPUTE_PROBABILITY_WITHOUT"), msgBuffer);
    }
    if (_lesserPs.size() > 0) {
      appendMsg(_lesserPs,
          ResCompute.getString("MSG_COMPUTE_PERIODICITY_LOWER"), msgBuffer);
    }
    if (_greaterEs.size() > 0) {
      appendMsg(_greaterEs,
          ResCompute.getString("MSG_COMPUTE_EXPOSITION_HIGHER"), msgBuffer);
    }
    if (_avgNoAttrs.size() > 0) {
      appendMsg(_avgNoAttrs,
          ResCompute.getString("MSG_COMPUTE_AVG_NO_ATTRIBUTE"), msgBuffer);
    }
    if (_avgNoMatrixs.size() > 0) {
      appendMsg(_avgNoMatrixs, ResCompute.getString("MSG_COMPUTE_AVG_NO_CHECK"),
          msgBuffer);
    }
    if (_avgNoInsps.size() > 0) {
      appendMsg(_avgNoInsps,
          ResCompute.getString("MSG_COMPUTE_AVG_NO_INSPECTED"), msgBuffer);
    }
    if (_avgDefInsps.size() > 0) {
      appendMsg(_avgDefInsps,
          ResCompute.getString("MSG_COMPUTE_AVG_DEF_INSPECTED"), msgBuffer);
    }
    if (_avgBadParams.size() > 0) {
      appendMsg(_avgBadParams,
          ResCompute.getString("MSG_COMPUTE_AVG_BAD_PARAMETER"), msgBuffer);
    }
    if (msgBuffer.length() == 0) {
      return null;
    }
    return msgBuffer.toString();
  }
}
