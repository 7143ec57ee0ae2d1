package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.dbobj.fmea.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formula
 */
public class Formula extends FmeaObject {

  /**
   * Matches a column reference: "$" then 0 or a number with no leading zero, so "$01" does not
   * match as one operand.
   */
  private static final Pattern PATTERN_COLUMN_NAME = Pattern.compile("\\$(0|([1-9][0-9]*))");

  private String _text = new String();

  // simplified decomposition of the expression
  private int _countOperands;
  private List<Operand> _operandNames = new ArrayList<Operand>();
  private Stack<Lexer.Token> _stack = new Stack<Lexer.Token>();

  // lexer
  private Lexer _lexer = new Lexer();
  private int _countParenthesis = 0;

  /**
   * The text is tokenized and compiled at once; a malformed expression fails here, not at apply
   * time.
   */
  public Formula(String text) throws InvalidExpressionException {
    super();
    if (text == null) {
      throw new IllegalArgumentException(Messages.getString("Formula.13")); //$NON-NLS-1$
    }
    _text = text;
    compile();
  }

  /**
   * Returns the formula.
   */
  public String getText() {
    return _text;
  }

  /**
   * Returns the number of operands.
   */
  public int getCountOperands() {
    return _countOperands;
  }

  /**
   * Returns true if this formula refers to the specified operand
   */
  public boolean containsOperand(int operand) {
    for (int i = 0; i < _operandNames.size(); i++) {
      Operand cur = _operandNames.get(i);
      if (cur._value == operand) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the name of the operand (the position inside the columns vector)
   * as specified in the formula.
   */
  public String getOperandName(int index) {
    return _operandNames.get(index).toString();
  }

  /**
   * Evaluation pops tokens, so it runs on a copy of the compiled stack; the stack itself is never
   * consumed, and the formula can be applied again.
   */
  public double apply(Map<String, Number> operands) {
    Stack copy = new Stack();
    copy.addAll(_stack);
    return apply(operands, copy);
  }

  /**
   * Returns false if one of the variables used in the formula is equal to pos
   * Else move the variable position after pos so that the removal of a column
   * doesn't "shift" the values
   */
  public boolean positionRemoved(int pos) {
    // sort the list
    Collections.sort(_operandNames, new Comparator<Operand>() {
      @Override
      public int compare(Operand o1, Operand o2) {
        return o1._value - o2._value;
      }
    });

    for (int i = 0; i < _operandNames.size(); i++) {
      int opPos = _operandNames.get(i)._value;

      if (pos == opPos) return false;

      if (pos <= opPos) {
        _operandNames.get(i)._value--;
        // The text is renumbered with the digit-aware replace. Because operands are handled in
        // ascending order, $3 becomes $2 only after any existing $2 was already shifted to $1. The
        // replace skips longer names, so in "$1+$12" replacing "$1" leaves "$12" intact.
        _text = replace(_text, "$" + opPos, "$" + (opPos - 1));//$NON-NLS-1$ //$NON-NLS-2$
      }
    }

    return true;
  }

  /**
   * change the position of a variable in the formula
   */
  public void changePosition(int oldPos, int newPos) {
    if (oldPos == newPos) { return; }

    // Moving to a higher position shifts the operands between them down by one, handled in
    // ascending order. The moved operand is parked under the "$tmp" placeholder so its new number
    // cannot collide. Example: moving 1 to 3 in "$1+$2+$3" gives "$3+$1+$2".
    if (oldPos < newPos) {
      // sort the list
      Collections.sort(_operandNames, new Comparator<Operand>() {
        @Override
        public int compare(Operand o1, Operand o2) {
          return o1._value - o2._value;
        }
      });

      _text = replace(_text, "$" + oldPos, "$tmp");//$NON-NLS-1$ //$NON-NLS-2$

      for (int i = 0; i < _operandNames.size(); i++) {

        if (oldPos == _operandNames.get(i)._value) {
          _operandNames.get(i)._value = newPos;
          continue;
        }

        if (oldPos < _operandNames.get(i)._value
            && _operandNames.get(i)._value <= newPos) {
          _operandNames.get(i)._value--;
          String oldChar = "$" + (_operandNames.get(i)._value + 1);
          String newChar = "$" + _operandNames.get(i)._value;
          // The digit-aware replace leaves "$12" intact when "$1" is renamed.
          _text = replace(_text, oldChar, newChar);

        }
      }

      _text = _text.replace("$tmp", "$" + newPos);//$NON-NLS-1$ //$NON-NLS-2$
    } else {
      // sort the list
      Collections.sort(_operandNames, new Comparator<Operand>() {
        @Override
        public int compare(Operand o1, Operand o2) {
          return o2._value - o1._value;
        }
      });

      // Digit-aware replace: "$1" here leaves "$12" intact.
      _text = replace(_text, "$" + oldPos, "$tmp");//$NON-NLS-1$ //$NON-NLS-2$

      for (int i = 0; i < _operandNames.size(); i++) {

        if (oldPos == _operandNames.get(i)._value) {
          _operandNames.get(i)._value = newPos;
          continue;
        }

        if (newPos <= _operandNames.get(i)._value
            && _operandNames.get(i)._value < oldPos) {
          _operandNames.get(i)._value++;
          String oldChar = "$" + (_operandNames.get(i)._value - 1);
          String newChar = "$" + _operandNames.get(i)._value;
          _text = replace(_text, oldChar, newChar);
        }
      }

      _text = _text.replace("$tmp", "$" + newPos);//$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  // ------------------------- evaluation --------------------------
  private double apply(Map<String, Number> operands, Stack<Lexer.Token> s) {
    if (s.isEmpty()) return 0.0;

    Lexer.Token token = s.pop();
    if (token._type == Lexer.Token.TYPE_OPERAND) {
      // The map is keyed by the operand position as a decimal string, e.g. "$2" reads key "2"; a
      // missing key makes get return null, and doubleValue then throws.
      return operands.get(String.valueOf(token._operand._value))//$NON-NLS-1$ 
          .doubleValue();
    } else if (token._type == Lexer.Token.TYPE_DIGIT) {
      return Double.parseDouble(token._value);
    } else if (token._type == Lexer.Token.TYPE_SENTENCE) {
      // A parenthesized group holds its own stack, copied so that repeated applies leave it
      // intact.
      Stack copy = new Stack();
      copy.addAll(token._privateStack);
      return apply(operands, copy);
    } else if (token._value.equals("+")) {//$NON-NLS-1$
      // Operands are pushed before their operator, so the first pop after an operator yields the
      // right-hand value. For "$0-$2" the first call gets $2 and keeps it as the right operand, so
      // the result is $0 - $2; "/" is handled the same way. With operators chained, each one pops
      // the next stack entry as its left value.
      return apply(operands, s) + apply(operands, s);
    } else if (token._value.equals("-")) {//$NON-NLS-1$
      double right = apply(operands, s);
      return apply(operands, s) - right;
    } else if (token._value.equals("*")) {//$NON-NLS-1$
      return apply(operands, s) * apply(operands, s);
    } else if (token._value.equals("/")) {//$NON-NLS-1$
      double right = apply(operands, s);
      return apply(operands, s) / right;
    }
    return 0.0;
  }

  /**
   * The lexer shares state (position, previous token, parenthesis depth) with the recursive
   * compile, so one Formula compiles only once.
   */
  private void compile() throws InvalidExpressionException {
    _lexer.parse(_text);
    compile(_text, _stack);
  }

  private void compile(String text, Stack<Lexer.Token> s) throws InvalidExpressionException {
    Lexer.Token token = null;
    while ((token = _lexer.nextToken()) != null) {
      switch (token._type) {
      case Lexer.Token.TYPE_OPERATOR:
        // An operator right after "(" is rejected, so a leading sign such as "(-3)" is invalid. A
        // leading operator at the start of the text has no previous token and passes this check.
        if (_lexer.previous != null && _lexer.previous._value.equals("(")) {
          throw buildInvalidExpressionException(Messages.getString("Formula.31"), _lexer.pos - 1); //$NON-NLS-1$
        }
        // The right operand is read ahead and pushed before the operator token, giving operand,
        // operand, operator order on the stack.
        Lexer.Token next = _lexer.nextToken();
        if (next == null) {
          throw buildInvalidExpressionException(Messages.getString("Formula.31"), _lexer.pos - 1); //$NON-NLS-1$
        }
        switch (next._type) {
        case Lexer.Token.TYPE_OPERAND:
        case Lexer.Token.TYPE_DIGIT:
          s.push(next);
          break;
        case Lexer.Token.TYPE_PARENTHESIS:
          if (next._value.equals("(")) { //$NON-NLS-1$
            _countParenthesis++;
            Stack s2 = new Stack();
            compile(text, s2);
            Lexer.Token expr = _lexer.new Token(Lexer.Token.TYPE_SENTENCE, s2);
            s.push(expr);
          } else {
            throw buildInvalidExpressionException(Messages.getString("Formula.31"), _lexer.pos - 1); //$NON-NLS-1$
          }
          break;
        default:
          throw buildInvalidExpressionException(Messages.getString("Formula.31"), _lexer.pos - 1); //$NON-NLS-1$
        }
        // Pushed after its right operand, so apply pops it first.
        s.push(token);
        break;

      case Lexer.Token.TYPE_OPERAND:
      case Lexer.Token.TYPE_DIGIT:
        s.push(token);
        break;

      case Lexer.Token.TYPE_PARENTHESIS:
        if (token._value.equals("(")) { //$NON-NLS-1$
          _countParenthesis++;
          Stack s2 = new Stack();
          compile(text, s2);
          Lexer.Token expr = _lexer.new Token(Lexer.Token.TYPE_SENTENCE, s2);
          s.push(expr);
        } else if (token._value.equals(")")) { //$NON-NLS-1$
          // Depth below zero means a ")" with no opening partner. A ")" right after "(" means an
          // empty group. The return ends the nested compile that the matching "(" started.
          _countParenthesis--;
          if ((_lexer.previous != null && _lexer.previous._value.equals("("))//$NON-NLS-1$
              || _countParenthesis < 0) {
            throw buildInvalidExpressionException(Messages.getString("Formula.31"), _lexer.pos - 1); //$NON-NLS-1$
          }
          return;
        }
        break;
      default:
        throw buildInvalidExpressionException(Messages.getString("Formula.31"), _lexer.pos - 1); //$NON-NLS-1$
      }
    }
    // Reached at end of input; any depth left over means a "(" was never closed.
    if (_countParenthesis > 0) {
      throw buildInvalidExpressionException(Messages.getString("Formula.31"), _lexer.pos - 1); //$NON-NLS-1$
    }
  }

  private InvalidExpressionException buildInvalidExpressionException(
      String msg, int pos) {
    // The message ends with the text up to and including the failing position, e.g. pos 3 in
    // "$0+)" shows "$0+)".
    return new InvalidExpressionException(msg + " (" //$NON-NLS-1$
        + Messages.getString("Formula.12") + " = " + pos //$NON-NLS-1$//$NON-NLS-2$
        + ")\n" + _text.substring(0, pos + 1));
  }

  /**
   * Raised if the formula object for a field is invalid.
   */
  public class InvalidExpressionException extends Exception {

    /**
     * Constructor
     */
    public InvalidExpressionException(String msg) {
      super(msg);
    }

  }

  /**
   * replace a string by another, if it is not "followed" by a number. It solves
   * a replaceAll problem : $1+$12 if you have to replace $1 by $3 replaceAll
   * will give : $3+$32
   */
  private static String replace(String str, String oldChar, String newChar) {

    if (str == null) return null;

    StringBuilder res = new StringBuilder(str.length());
    char[] s = str.toCharArray();
    char[] oldchar = oldChar.toCharArray();
    char[] newchar = newChar.toCharArray();

    for (int i = 0; i < s.length; i++) {
      if (s[i] == oldchar[0]) {
        boolean b = true;
        int j = 1;
        int k = 1;
        while (k + i < s.length && j < oldchar.length) {

          if (s[k + i] != oldchar[j]) {
            b = false;
            break;
          }

          j++;
          k++;
        }

        // the text ends before the whole oldChar was matched
        if (j < oldchar.length) b = false;

        // if the oldChar is followed by a number it is not replaced
        if (b && k + i < s.length && '0' <= s[k + i] && s[k + i] <= '9') b = false;

        // old char is replaced by new char
        if (b) {
          res.append(newchar);
          // Skips past the matched span.
          i = i + k - 1;
        } else {
          res.append(s[i]);
        }
      } else {
        res.append(s[i]);
      }
    }
    return new String(res);
  }

  // ------------------------- private classes ------------------------
  private class Operand {
    int _value;

    public Operand(int value) {
      super();
      _value = value;
    }

    @Override
    public String toString() {
      return String.valueOf(_value);
    }
  }

  private class Lexer {

    // --------------------- attributes ----------------------
    String txt;

    int pos;

    Token tok = null;

    Token previous = null;

    // --------------------- constructors ----------------------

    public Lexer() {
    }

    // ----------------------- parsing -------------------------

    public void parse(String text) {
      txt = text;
    }

    /**
     * Consumes the text from the front and advances pos by the length consumed. Before each token
     * is replaced, previous is set to the current token, so compile can check adjacency.
     * Whitespace is skipped and produces no token.
     */
    public Token nextToken() throws InvalidExpressionException {
      if (txt.length() == 0) return null;
      if (Character.isWhitespace(txt.charAt(0))) {
        txt = txt.substring(1);
        pos++;
        return nextToken();
      } else if (txt.startsWith("+")) { //$NON-NLS-1$
        txt = txt.substring(1);
        pos++;
        previous = tok;
        tok = new Token(Token.TYPE_OPERATOR, "+");
        return tok;
      } else if (txt.startsWith("-")) { //$NON-NLS-1$
        txt = txt.substring(1);
        pos++;
        previous = tok;
        tok = new Token(Token.TYPE_OPERATOR, "-");
        return tok;
      } else if (txt.startsWith("*")) { //$NON-NLS-1$
        txt = txt.substring(1);
        pos++;
        previous = tok;
        tok = new Token(Token.TYPE_OPERATOR, "*");
        return tok;
      } else if (txt.startsWith("/")) { //$NON-NLS-1$
        txt = txt.substring(1);
        pos++;
        previous = tok;
        tok = new Token(Token.TYPE_OPERATOR, "/");
        return tok;
      } else if (txt.startsWith("(")) { //$NON-NLS-1$
        txt = txt.substring(1);
        pos++;
        previous = tok;
        tok = new Token(Token.TYPE_PARENTHESIS, "(");
        return tok;
      } else if (txt.startsWith(")")) { //$NON-NLS-1$
        txt = txt.substring(1);
        pos++;
        previous = tok;
        tok = new Token(Token.TYPE_PARENTHESIS, ")");
        return tok;
      }

      Matcher matcher;
      // Numbers are tried before column names. An optional f/F/d/D suffix is accepted only on the
      // ".5" form.
      if ((matcher = PATTERN_FLOATING_POINT.matcher(txt)).lookingAt()) {
        String d = matcher.group(0);
        pos = pos + d.length();
        txt = txt.substring(d.length(), txt.length());
        previous = tok;
        tok = new Token(Token.TYPE_DIGIT, d);
        return tok;
      }

      if ((matcher = PATTERN_COLUMN_NAME.matcher(txt)).lookingAt()) {
        String op = matcher.group(0);
        pos = pos + op.length();
        txt = txt.substring(op.length(), txt.length());
        previous = tok;
        // possible issue with Java's int ranges...
        int opVal = Integer.parseInt(op.substring(1, op.length()));
        Operand ope = new Operand(opVal);
        tok = new Token(Token.TYPE_OPERAND, ope);
        // Every occurrence is counted and recorded, so duplicates such as "$1+$1" count twice.
        _countOperands++;
        _operandNames.add(ope);
        return tok;
      }

      throw buildInvalidExpressionException(
          Messages.getString("Formula.56"), pos); //$NON-NLS-1$
    }

    public class Token {
      private static final int TYPE_OPERATOR = 0;

      private static final int TYPE_OPERAND = 1;

      private static final int TYPE_DIGIT = 2;

      private static final int TYPE_PARENTHESIS = 3;

      private static final int TYPE_SENTENCE = 4;

      public int _type;

      public String _value = "";//$NON-NLS-1$

      public Operand _operand;

      public Stack _privateStack;

      private Token(int type, String value) {
        super();
        _type = type;
        _value = value;
      }

      private Token(int type, Operand operand) {
        super();
        _type = type;
        _operand = operand;
      }

      private Token(int type, Stack s) {
        super();
        _type = type;
        _privateStack = s;
      }

      @Override
      public String toString() {
        // Operand and group tokens have an empty _value, so they print as "".
        return _value.toString();
      }
    }
  }

  public static void main(String[] args) {
    Formula formula = null;
    try {
      String text;
      text = "$0+$2"; //$NON-NLS-1$
      System.out.println(text);
      formula = new Formula(text);
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(0);
    }

    Map<String, Number> operands = new HashMap<String, Number>();
    operands.put("0", 7); //$NON-NLS-1$
    operands.put("2", 3); //$NON-NLS-1$
    operands.put("3", 3); //$NON-NLS-1$
    double result = formula.apply(operands);
    System.out.println(formula.getText() + "=" + result); //$NON-NLS-1$

    String text;
    text = "$1+$12"; //$NON-NLS-1$
    System.out.println(text);

    text = replace(text, "$1", "$3"); //$NON-NLS-1$ //$NON-NLS-2$
    System.out.println(text);

  }

  // ---------------------- compilation ----------------------
  private static final int __code_operator = 0;

  private static final int __code_operand = 1;

  private static final int __code_digit = 2;

  private static final int __code_parenthesis = 3;

  private static final int __code_expression = 4;

  private static final String Digits = "(\\p{Digit}+)"; //$NON-NLS-1$

  private static final String Exp = "[eE][+-]?" + Digits; //$NON-NLS-1$

  private static final String fpRegex = ("((" + "(" + Digits + "(\\.)?(" + Digits + "?)(" + Exp + ")?)|" + "(\\.("
      + Digits + ")(" + Exp + ")?)[fFdD]?))");

  private static final Pattern PATTERN_FLOATING_POINT = Pattern.compile(fpRegex);

}
