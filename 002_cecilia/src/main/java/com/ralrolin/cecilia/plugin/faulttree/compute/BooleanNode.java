/*
 * A fault-tree node for the boolean engine that keeps an engine name and a display name, a signed
 * type whose sign marks an extern node, a computed probability and an insertion-ordered attribute
 * map. convert replaces the raw law, inspected and inflight attribute values with parsed
 * BooleanExpression objects. computeProbability and prepareComputeAverageRisk cast those values to
 * BooleanExpression, so they rely on convert having run first. computeProbability applies its
 * rules by priority: forced state, then inspected periodicity, then in-flight exposition, then the
 * plain law; it reports each problem to the ProbabilityControl. getInfo answers display queries
 * from the attributes and exports expressions through an optional renderer.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborRenderer;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BooleanNode extends BooleanEvt {

	private static Logger _LOG = Logger.getLogger(BooleanNode.class.getPackage().getName());

	/**
	 * Engine-side name, returned by toString and getEngineName and written into law lines.
	 */
	String _name;
	/**
	 * Name shown to users, returned by getName.
	 */
	String _userName;

	int _idx;
	// positif is normal value of type define at Boolean engine level.
	// negatif is description of sub tree to engine.
	byte _type;
	BooleanExpression _distribution;
	/**
	 * NaN until computed or forced; writeProbability skips the node while it stays NaN.
	 */
	double _probability;
	/**
	 * Null until the first addAttribute; every reader treats null as an empty map.
	 */
	Map<Attr.Key, BooleanAttribute> _attributes;

	public BooleanNode(String name, int type, boolean ext) {
		_name = name;
		// A name ending in a quote loses its first and last character, so 'pump A' quoted becomes
		// pump A.
		if (_name.endsWith("'")) {
			_userName = _name.substring(1, _name.length()-1);
		} else {
			_userName = _name;
		}

		// The sign carries the extern flag: type 3 with ext gives -3, and isExtern/getType recover
		// it. Types outside 1..127 do not survive the byte cast.
		_type = (byte) (ext ? -type : type);
		_probability = Double.NaN;
	}

	@Override
	public String getName() {
		return _userName;
	}

	@Override
	public String toString() {
		return _name;
	}

	public boolean isExtern() {
		return (_type < 0);
	}

	public int getType() {
		return (_type < 0 ? -_type : _type);
	}

	public boolean isLeaf() {
		final int type = getType();
		// leaf event types of the boolean engine
		return type == 2 || type == 6;
	}

	public void setIndex(int idx) {
		_idx = idx;
	}

	/** {@inheritDoc} */
	public int getIndex() {
		return _idx;
	}

	/** Get probability after compute */
	public double getProbability() {
		return _probability;
	}

	/** Force probability */
	public void setProbability(double prb) {
		_probability = prb;
	}

	/** add attribute */
	public void addAttribute(BooleanAttribute attr) {
		// put on an existing key replaces the value but keeps the key's first insertion position,
		// which is the order printAttributes uses.
		if (_attributes == null) _attributes = new LinkedHashMap<Attr.Key, BooleanAttribute>();
		_attributes.put(attr.getKey(), attr);
	}

	/** remove attribute */
	protected void removeAttribute(Attr.Key keyAttr) {
		if (_attributes != null) {
			_attributes.remove(keyAttr);
		}
	}

	/** {@inheritDoc} */
	public BooleanAttribute getAttribute(Attr.Key key) {
		if (_attributes == null) return null;
		return _attributes.get(key);
	}

	/** {@inheritDoc} */
	public Collection<? extends Attr> getAttributs() {
		if (_attributes == null) return Collections.emptyList();
		return _attributes.values();
	}

	/**
	 * The parser comes from the store and is restarted here, so each call resets it. The result is
	 * null if parsing reports an error or the expression fails to convert against the store.
	 */
	private static BooleanExpression convertExpression(BooleanStore store, Object value, int tokenToRead) {
		final BooleanParser parser = store.getParser();
		parser.restart(new StringReader(value.toString()), tokenToRead);
		parser.run();
		if (!parser.withError()) {
			final BooleanExpression expr = parser.getBooleanExpression();
			if (expr.convert(store)) return expr;
		}
		return null;
	}

	/** Convert law, inspected and inflight expressions */
	public boolean convert(BooleanStore store) {
		boolean result = true;
		BooleanAttribute attr;
		BooleanExpression expr;

		attr = getAttribute(BooleanAttribute.KEY_LAW);
		if (attr != null) {
			expr = convertExpression(store, attr.getValue(), 277);
			if (expr!= null) attr.setValue(expr);
			else {
				_attributes.remove(BooleanAttribute.KEY_LAW);
				result = false;
			}
		}

		BooleanAttribute inspectedAttr;
		inspectedAttr = getAttribute(BooleanAttribute.KEY_INSPECTED);
		if (inspectedAttr != null) {
			expr = convertExpression(store, inspectedAttr.getValue(), 278);
			if (expr!= null) inspectedAttr.setValue(expr);
			else {
				_attributes.remove(BooleanAttribute.KEY_INSPECTED);
				result = false;
			}
		}

		BooleanAttribute inflightAttr;
		inflightAttr = getAttribute(BooleanAttribute.KEY_INFLIGHT);
		if (inflightAttr != null) {
			expr = convertExpression(store, inflightAttr.getValue(), 278);
			if (expr!= null) inflightAttr.setValue(expr);
			else {
				_attributes.remove(BooleanAttribute.KEY_INFLIGHT);
				result = false;
			}
		}

		return result;
	}

	/** write constant probability law */
	public void writeProbability(Appendable output) throws IOException {
		BooleanAttribute attr;
		// A forced state of true ("1") or false ("2") suppresses the law line, since the state
		// fixes the value.
		if ((attr = getAttribute(BooleanAttribute.KEY_STATE)) != null) {
			if ("2".equals(attr.getValue())) return; // False
			if ("1".equals(attr.getValue())) return; // True
		}
		if (!Double.isNaN(_probability)) {
			// Produces a line such as "law E1 constant 1.0E-4 ;".
			output.append("law ").append(_name);
			output.append(" constant ");
			output.append(Double.toString(_probability));
			output.append(" ;\n");
		}
	}

	/** event without forced state nor law */
	public boolean withoutProbability() {
		BooleanAttribute attr;
		if ((attr = getAttribute(BooleanAttribute.KEY_STATE)) != null) {
			if ("2".equals(attr.getValue())) return false; // False
			if ("1".equals(attr.getValue())) return false; // True
		}
		if ((attr = getAttribute(BooleanAttribute.KEY_LAW)) != null) return false;
		return true;
	}

	/** Compute probability */
	public void computeProbability(double missionTime, BooleanStore.ProbabilityControl ctrl) {
		BooleanAttribute attr;
		// A forced state wins over every law: "2" gives 0.0 and "1" gives 1.0.
		if ((attr = getAttribute(BooleanAttribute.KEY_STATE)) != null) {
			if ("2".equals(attr.getValue())) {
				_probability = 0.0; // False
				return;
			}
			if ("1".equals(attr.getValue())) {
				_probability = 1.0; // True
				return;
			}
		}

		// Inspected events scale lambda by periodicity/missionTime, which makes the result equal
		// 1-exp(-lambda*periodicity). For example, lambda 1e-5, mission 10 and periodicity 100
		// give lbd 1e-4 and probability 1-exp(-1e-3), about 9.995e-4. If the periodicity is not
		// positive or there is no law, control falls through to the inflight rule.
		if ((attr = getAttribute(BooleanAttribute.KEY_INSPECTED)) != null) {
			double periodicity = ((BooleanExpression) attr.getValue()).getValue(missionTime);
			if (periodicity > 0.0) {
				attr = getAttribute(BooleanAttribute.KEY_LAW);
				if (attr != null) {
					try {
						double lbd = ((BooleanExpression) attr.getValue()).getLambda();
						if (missionTime <= periodicity) {
							lbd *= (periodicity / missionTime);
						} else {
							// When the mission is longer than the periodicity, lambda is left
							// unscaled and the case is reported.
							ctrl.appendLesserPeriodicity(this);
						}
						_probability = 1.0 - Math.exp(-lbd * missionTime);
						return;
					} catch (UnsupportedOperationException e) {
						_LOG.log(Level.INFO, "Inspected event '"+getName()+"' without lambda in law", e);
						ctrl.appendMissingProbability(this);
						return;
					}
				}
			}
		}

		// In-flight events scale lambda by expositionTime/missionTime. For example, lambda 1e-4,
		// mission 10 and exposition 2 give lbd 2e-5 and probability 1-exp(-2e-4). An exposition
		// longer than the mission keeps lambda unscaled and is reported.
		if ((attr = getAttribute(BooleanAttribute.KEY_INFLIGHT)) != null) {
			double expositionTime = ((BooleanExpression) attr.getValue()).getValue(missionTime);
			if (expositionTime > 0.0) {
				attr = getAttribute(BooleanAttribute.KEY_LAW);
				if (attr != null) {
					try {
						double lbd = ((BooleanExpression) attr.getValue()).getLambda();
						if (missionTime >= expositionTime) {
							lbd *= (expositionTime / missionTime);
						} else {
							ctrl.appendGreaterExposition(this);
						}
						_probability = 1.0 - Math.exp(-lbd * missionTime);
						return;
					} catch (UnsupportedOperationException e) {
						_LOG.log(Level.INFO, "Inflight event '"+getName()+"' without lambda in law", e);
						ctrl.appendMissingProbability(this);
						return;
					}
				}
			}
		}

		if ((attr = getAttribute(BooleanAttribute.KEY_LAW)) != null) {
			// The plain law is evaluated at the mission time. A NaN result is kept in _probability
			// and reported.
			_probability = ((BooleanExpression) attr.getValue()).getValue(missionTime);
			if (Double.isNaN(_probability)) ctrl.appendErrorProbability(this);
			return;
		}

		// Reached when there is no forced state and no usable law.
		ctrl.appendMissingProbability(this);
	}

	/**
	 * Only the first averaging entry's attribute key is read from this node. Matching then scans
	 * from that entry onward for the first whose criterion accepts the node's value. The choice
	 * ends as AVG when a matched entry says AVG on an inspected node, or when no entries exist and
	 * the node is inspected; only then is the average-risk probability computed.
	 */
	public void prepareComputeAverageRisk(Collection<BooleanAttrAvg> attributeAverage, BooleanStore store, double missionTime, BooleanStore.ProbabilityControl ctrl) {
		BooleanAttrAvg.Choice choice = BooleanAttrAvg.Choice.DEF;
		BooleanAttribute attrInspected = getAttribute(BooleanAttribute.KEY_INSPECTED);
		BooleanAttribute attrAverage;
		if (attributeAverage != null && attributeAverage.size() > 0) {
			// Get for average control
			Iterator<BooleanAttrAvg> iAttAvg = attributeAverage.iterator();
			BooleanAttrAvg curAttAvg = iAttAvg.next();
			Attr.Key keyAttAvg = curAttAvg.getAttributeKey();
			attrAverage = getAttribute(keyAttAvg);
			if (attrInspected != null && attrAverage == null) {
				ctrl.appendAvgNoAttribute(this);
				return;
			}
			if (attrAverage != null) {
				BooleanAttrAvg attAvg = null;
				// The first pass tests the entry already fetched above without advancing the
				// iterator.
				for (boolean first = true; attAvg == null && (first || iAttAvg.hasNext()); first = false) {
					if (!first) curAttAvg = iAttAvg.next();
					if (curAttAvg.getCriterion().match(attrAverage)) {
						attAvg = curAttAvg;
					}
				}
				if (attAvg == null) {
					ctrl.appendAvgNoMatrix(this);
					return;
				}
				if (attAvg.getChoice() == BooleanAttrAvg.Choice.DEF) {
					if (attrInspected != null) {
						ctrl.appendAvgDefInspected(this);
						return;
					}
				} else if (attrInspected == null) {
					// A non-default choice on an uninspected node is reported, but processing goes
					// on with choice still DEF, so no average-risk value is computed.
					ctrl.appendAvgNoInspected(this);
				} else {
					switch(attAvg.getChoice()) {
						case MAX: 
							addAttribute(new BooleanAttribute(BooleanAttribute.KEY_UNAVERAGE, "true"));
							break;
						// AVG also runs the DEF statements through fall-through, so KEY_UNAVERAGE
						// is removed in both cases.
						case AVG:
							choice = BooleanAttrAvg.Choice.AVG;
						case DEF:
							removeAttribute(BooleanAttribute.KEY_UNAVERAGE);
							break;
					}
					final String parameter = attAvg.getParameter();
					if (parameter != null) {
						final BooleanExpression paramExpr = store.getNamedParameter(parameter);
						if (paramExpr == null) {
							ctrl.appendAvgBadParameter(this);
						} else if (paramExpr.getValue(1.0) != ((BooleanExpression) attrInspected.getValue()).getValue(1.0)) {
							ctrl.appendAvgBadParameter(this);
						}
					}
				}
			}
		} else if (attrInspected != null) {
			choice = BooleanAttrAvg.Choice.AVG;
		}

		if (choice == BooleanAttrAvg.Choice.AVG) {
			if (attrInspected == null) {
				_LOG.warning("Choice for compute is 'Average Risk Approach' and event is not inspected !!");
			} else {
				final double periodicity = ((BooleanExpression) attrInspected.getValue()).getValue(missionTime);
				if (periodicity > 0.0) {
					BooleanAttribute law = getAttribute(BooleanAttribute.KEY_LAW);
					if (law != null) {
						try {
							final double lbd = ((BooleanExpression) law.getValue()).getLambda();
							// The inspection period is the larger of the mission time and the
							// periodicity. When the law has no lambda, the exception is swallowed
							// and the probability is left unchanged.
							final double inspectedPeriod = ( missionTime > periodicity ? missionTime :periodicity);
							_probability = BooleanMCS.__ARPCompute.computeOneFailures(lbd, inspectedPeriod);
						} catch (UnsupportedOperationException e) {
						}
					}
				}
			}
		}
	}

	public String getEngineName() {
		return _name;
	}

	/** {@inheritDoc} */
	@Override
	public Object getInfo(Evt.KeyInfo key, ArborRenderer renderer) {
		BooleanAttribute attr = null;
		switch(key) {
		case COMMENT :
			if ((attr = getAttribute(BooleanAttribute.KEY_LABEL)) != null) return attr.getValue();
			return "";

		case LAW :
			if ((attr = getAttribute(BooleanAttribute.KEY_LAW)) != null) {
				Object law = attr.getValue();
				if (law instanceof BooleanExpression) {
					StringBuffer sb = new StringBuffer();
					try {
						((BooleanExpression) law).export(sb, renderer);
					} catch (IOException e) {};
					return sb.toString();
				}
			}
			return null;

		case PROBABILITY :
			return getProbability();

		case STATE:
			if ((attr = getAttribute(BooleanAttribute.KEY_STATE)) != null) {
				// A missing or non-integer state, or any value other than 1 or 2, is shown as
				// normal.
				int state = -1;
				try {
					state = Integer.parseInt(attr.getValue().toString());
				} catch (NumberFormatException e) {
					_LOG.log(Level.INFO, "State field for '"+getName()+"' is not integer", e);
				}
				if (state == 1) return ResMsgVoc.getString("VOC_TRUE");
				if (state == 2) return ResMsgVoc.getString("VOC_FALSE");
			}
			return ResMsgVoc.getString("VOC_NORMAL");

		case GENERIC: 
			if ((attr = getAttribute(BooleanAttribute.KEY_GENERIC)) != null) return true;
			return false;

		case EXTENTION: 
			if ((attr = getAttribute(BooleanAttribute.KEY_GENERIC)) != null) {
				return attr.getValue();
			}
			return null;

		case UNDEVELOPPED:
			return Math.abs(_type) == 2;

		case SUBTREE:
			return Math.abs(_type) == 3;

		case DSF:
			return Math.abs(_type) == 4;

		case TREENAME:
			if ((attr = getAttribute(BooleanAttribute.KEY_EQUIV)) != null) {
				return attr.getValue();
			}
			return null;

		case BTP: 
			if ((attr = getAttribute(BooleanAttribute.KEY_FRB)) != null) {
				return attr.getValue();
			}
			return null;

		case FMEA:
			if ((attr = getAttribute(BooleanAttribute.KEY_FMEA)) != null) {
				return attr.getValue();
			}
			return null;

		case GSR:
			if ((attr = getAttribute(BooleanAttribute.KEY_GSR)) != null) {
				return true;
			}
			return false;

		case INSPECTED:
			if ((attr = getAttribute(BooleanAttribute.KEY_INSPECTED)) != null) {
				Object value = attr.getValue();
				if (value instanceof BooleanExpression) {
					StringBuffer sb = new StringBuffer();
					try {
						((BooleanExpression) value).export(sb, renderer);
					} catch (IOException e) {};
					return sb.toString();
				} else {
					return value.toString();
				}
			}
			return null;

		case INSPECTED_VALUE:
			if ((attr = getAttribute(BooleanAttribute.KEY_INSPECTED)) != null) {
				Object value = attr.getValue();
				if (value instanceof BooleanExpression) {
					// Inspected and tested values are displayed as the expression evaluated at
					// 1.0, formatted by the renderer when one is given.
					if (renderer == null) return Double.toString(((BooleanExpression) value).getValue(1.0));
					else return renderer.formatNumber(((BooleanExpression) value).getValue(1.0));
				}
			}
			return null;

		case TESTED:
			if ((attr = getAttribute(BooleanAttribute.KEY_INFLIGHT)) != null) {
				Object value = attr.getValue();
				if (value instanceof BooleanExpression) {
					StringBuffer sb = new StringBuffer();
					try {
						((BooleanExpression) value).export(sb, renderer);
					} catch (IOException e) {};
					return sb.toString();
				} else {
					return value.toString();
				}
			}
			return null;

		case TESTED_VALUE:
			if ((attr = getAttribute(BooleanAttribute.KEY_INFLIGHT)) != null) {
				Object value = attr.getValue();
				if (value instanceof BooleanExpression) {
					if (renderer == null) return Double.toString(((BooleanExpression) value).getValue(1.0));
					else return renderer.formatNumber(((BooleanExpression) value).getValue(1.0));
				}
			}
			return null;

		case ATTRIBS:
			return printAttributes(renderer);

		default: return null;
		}
	}

	/** Print attribute */
	private String printAttributes(ArborRenderer renderer) {
		// FIELD attributes are skipped, ALIAS attributes show only their name, and NUMBER values
		// are reparsed and reformatted. Output looks like 'a'=1.0; 'b', with the trailing
		// separator trimmed.
		StringBuffer sb = new StringBuffer(128);
		if (_attributes != null) {
			for (BooleanAttribute attribute : _attributes.values()) {
				// Ignore
				if (attribute.getType() == AttrType.FIELD) {
					continue;
				}
				sb.append("'").append(attribute.getName()).append("'");
				if (attribute.getType() != AttrType.ALIAS) {
					sb.append("=");
					if (attribute.getType() == AttrType.NUMBER) {
						String value = attribute.getValue().toString();
						try {
							double dvalue = Double.parseDouble(value);
							sb.append(renderer == null ? Double.toString(dvalue) : renderer.formatNumber(dvalue));
						} catch (NumberFormatException e) {
							_LOG.log(Level.INFO, "Number attribute for '"+getName()+"' is not double", e);
							sb.append(value);
						}
					} else {
						sb.append(attribute.getValue().toString());
					}
				}
				sb.append("; ");
			}
			final int len = sb.length();
			if (len > 2 && sb.charAt(len-1) == ' ' && sb.charAt(len-2) == ';') {
				sb.delete(len-2, len);
			}
		}
		return sb.toString();
	}

}
