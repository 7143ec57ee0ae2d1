package com.ralrolin.cecilia.lib.util;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Permet de comparer des String de type numérique ou alphanum , numérique
 * alphanum, alphanum numérique (ou un melange)
 */
public class AlphaNumComparator implements Comparator<String>
{
  /**
   * The two shared instances are immutable after construction, so getInstance can hand them to any
   * number of callers and threads.
   */
  private static final AlphaNumComparator CASE_SENSITIVE_COMPARATOR = new AlphaNumComparator(
      false);
  private static final AlphaNumComparator IGNORING_CASE_COMPARATOR = new AlphaNumComparator(
      true);

  /**
   * Retourne une instance partagee de cette classe, avec ignorecase=value.
   * 
   * @param value
   *          ignorecase=value; Si true, utilise {@link #_ignoringCase}, sinon
   *          utilise une autre
   * @return une instance de cette classe
   */
  public static Comparator<String> getInstance(boolean value)
  {
    if (value) return IGNORING_CASE_COMPARATOR;
    return CASE_SENSITIVE_COMPARATOR;
  }

  /**
   * Constructeur avec propriété comparaison sensitive
   * 
   * @param ignoringCase
   *          si <code>true</code> ignoring case
   * @see #_ignoringCase
   */
  public AlphaNumComparator(final boolean ignoringCase)
  {
    _ignoringCase = ignoringCase;
  }

  /**
   * Constructeur avec propriété comparaison sensitive à true.
   */
  public AlphaNumComparator()
  {
    this(false);
  }

  /**
   * Comparaison ignorant les majuscules/minuscules
   */
  private boolean _ignoringCase;

  /** Regexp to match FP numbers. */
  private final static String DIGITS = "(\\p{Digit}+)";
  private final static String EXP = "[eE][+-]?" + DIGITS;
  /**
   * Accepts an optional sign, then either digits with an optional dot, fraction and exponent
   * ("3.", "10.70", "1e5") or a leading dot (".5e-2"); a lone sign or dot does not match.
   */
  private final static String FP_REGEXPR = "[+-]?(" +
  // Case : [Digits [. Digits? ]? [Exp]?]
      "(" + DIGITS + "(\\.)?(" + DIGITS + "?)(" + EXP + ")?)" + "|" +
      // Case : [ . Digits [Exp]? ]
      "(\\.(" + DIGITS + ")(" + EXP + ")?)" +
      ")";

  private final static Pattern PATTERN_NUMBER = Pattern.compile(FP_REGEXPR);

  private boolean isNum(String val)
  {
    // matches() requires the whole string to be a number, so "10a" is not treated as one.
    return PATTERN_NUMBER.matcher(val).matches();
  }

  /**
   * Compare deux chaines en utilisant un algorithme avec chunk numerique
   * 
   * @param s1
   *          une chaine du type numerique ou alphanum
   * @param s2
   *          une chaine du type numerique ou alphanum
   * @return un nombre avant une chaine qui n'en est pas un; si s1 et s2 sont
   *         des nombres de valeurs differentes, la comparaison de leurs valeurs;
   *         sinon la comparaison du premier couple de chunks differents issus
   *         de la decomposition alpha num, ou a defaut la difference des
   *         longueurs
   */
  @Override
  public int compare(String s1, String s2)
  {
    // reconnaissance facilitée si l'on a que des FP
    // Numbers come before all other strings, so their numeric order ("1.10" < "1.9") cannot clash
    // with the chunk order of the others ("1.9" < "1.9a" < "1.10"). Equal values, such as "1" and
    // "1.0", are told apart by the chunks.
    boolean s1IsNum = isNum(s1);
    if (s1IsNum != isNum(s2))
      return s1IsNum ? -1 : 1;
    int numResult = s1IsNum ? Double.compare(Double.parseDouble(s1), Double.parseDouble(s2)) : 0;
    if (numResult != 0) return numResult;

    // fait une comparaison non respectueuse de la casse si _ignoringCase=true
    if (_ignoringCase)
    {
      // Lowering happens after the numeric test, which is case-insensitive anyway through [eE],
      // and before chunking so "TOTO2" and "toto2" split identically.
      s1 = s1.toLowerCase();
      s2 = s2.toLowerCase();
    }

    // S'il y a des parties NUM des deux chaînes alors comparaison nécessaire
    int s1Idx = 0;
    int s2Idx = 0;
    int s1Length = s1.length();
    int s2Length = s2.length();
    String s1Chunk = null;
    String s2Chunk = null;
    // Strings are split into alternating runs of digits and non-digits; each pass takes one run
    // from each side, so a digit run may be compared to a text run.
    while (s1Idx < s1Length && s2Idx < s2Length)
    {
      // A '-' is never a digit, so outside the all-numeric case "-10" yields the text chunk "-"
      // followed by "10"; negative signs are compared as text.
      boolean s1chunkIsDigit = Character.isDigit(s1.charAt(s1Idx));
      if (s1chunkIsDigit) s1Chunk = getDigitChunk(s1, s1Length, s1Idx, false);
      else s1Chunk = getStringChunk(s1, s1Length, s1Idx);
      s1Idx += s1Chunk.length();

      boolean s2chunkIsDigit = Character.isDigit(s2.charAt(s2Idx));
      if (s2chunkIsDigit) s2Chunk = getDigitChunk(s2, s2Length, s2Idx, false);
      else s2Chunk = getStringChunk(s2, s2Length, s2Idx);
      s2Idx += s2Chunk.length();

      int result = 0;
      // Both runs are digits only (possibly non-ASCII ones), so they are compared as exact integers,
      // and equal values fall back to the text tie-break below.
      if (s1chunkIsDigit && s2chunkIsDigit)
      {
        // Cas ou les deux chunk sont des chaines composees que de chiffres =>
        // Alors on utilise compare des BigInteger()
        result = new BigInteger(s1Chunk)
            .compareTo(new BigInteger(s2Chunk));
        // On departage les number de 0001 et 001 en comparant les chaine ascii
        if (result == 0) result = s1Chunk.compareTo(s2Chunk);
      }
      else
      // Cas ou les deux chunks ne sont pas des chaines composees que de chiffres
      // Ou l'un est compose de numerique et l'autre pas
      {
        result = s1Chunk.compareTo(s2Chunk);
      }

      if (result != 0) return result;
    }

    // All compared chunks were equal, so the shorter string sorts first; e.g. "toto" < "toto10".
    // For equal length this returns 0.
    return s1Length - s2Length;
  }

  /**
   * Get a chunk of a string containing only chars that are not digits
   * continguous when starting at this index.
   * 
   * @exception StringIndexOutOfBoundsException
   *              si idx est hors des bornes attendues
   * @param s
   *          La chaine
   * @param slength
   *          La longueur de la chaine s
   * @param idx
   *          L'index dans s ou commencer la decomposition, idx<slength
   * @return Une sous chaine de <code>s</code> ne contenant que des
   *         <code>chars</code> non numeriques
   */
  private final String getStringChunk(final String s, int slength, int idx)
  {
    StringBuilder chunk = new StringBuilder();
    // Callers only pass an index whose char is not a digit, so the chunk is never empty and the
    // main loop always advances.
    assert !Character.isDigit(s.charAt(idx));

    for (; idx < slength; idx++)
    {
      char c = s.charAt(idx);
      if (Character.isDigit(c)) break;
      chunk.append(c);
    }
    return chunk.toString();
  }

  /**
   * Get a chunk of a string containing only digits continguous when starting
   * from this index.
   * 
   * @exception StringIndexOutOfBoundsException
   *              si idx est hors des bornes attendues
   * @param s
   *          La chaine
   * @param slength
   *          La longueur de la chaine s
   * @param idx
   *          L'index dans s ou commencer la decomposition, idx<slength
   * @param prefixMinus
   *          Boolean precisant si les chunks sont des chiffres preceder des -
   *          ou non
   * @return Une sous chaine de <code>s</code> ne contenant que des
   *         <code>chars</code> numeriques
   */
  private final String getDigitChunk(final String s, int slength, int idx,
      boolean prefixMinus)
  {
    StringBuilder chunk = new StringBuilder();
    if (prefixMinus) chunk.append("-");
    // Callers only pass a digit index, so the chunk holds at least one digit; with prefixMinus the
    // returned length includes the '-'.
    assert Character.isDigit(s.charAt(idx));

    for (; idx < slength; idx++)
    {
      char c = s.charAt(idx);
      if (!Character.isDigit(c)) break;
      chunk.append(c);
    }
    return chunk.toString();
  }

  public static void main(final String[] args)
  {
    java.util.TreeSet<String> tests = new java.util.TreeSet<String>(
        new AlphaNumComparator(true));
    tests.add("10");
    tests.add("10.8");
    tests.add("10.70");
    tests.add("1");
    tests.add("1.9");
    tests.add("3.");
    tests.add("12");
    tests.add("100");
    tests.add("toto1");
    tests.add("titi10");
    tests.add("toto2");
    tests.add("toto10");
    tests.add("toto11A10");
    tests.add("toto11A2");
    tests.add("toto11A20");
    tests.add("Toto");
    tests.add("tiTi10");
    tests.add("TOTO2");
    tests.add("TOTO3");
    tests.add("BABAR");
    tests.add("bebe");
    tests.add("arbre");
    tests.add("Bonjour");
    tests.add("bonjour");
    tests.add("toto10");
    tests.add("-10");
    tests.add("-100");
    tests.add("0");
    tests.add("-1");
    tests.add("toti");
    tests.add("tutu");
    tests.add("toto255");
    tests.add("tot1");
    tests.add("toto");
    tests.add("toto");
    tests.add("'SIF003A1'");
    tests.add("'SIF3A001'");

    Iterator<String> it = tests.iterator();
    while (it.hasNext())
      System.out.println(it.next());
  }
}
