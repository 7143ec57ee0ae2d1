/*
 * Composite node that keeps its children in a list and makes itself their parent. It writes them
 * in order between a book section increment and decrement, so each child sees a section level one
 * deeper than the container.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExpContainer extends ExpComponent {
  List<ExpComponent> _comps;

  public ExpContainer() {
    this(new ArrayList<ExpComponent>());
  }

  /**
   * The given list is used as is, not copied; every element already in it is attached here.
   */
  public ExpContainer(final List<ExpComponent> args) {
    _comps = args;
    for (final ExpComponent comp : args) {
      comp.setContainer(this);
    }
  }

  public int size() {
    return _comps.size();
  }

  public ExpComponent get(final int idx) {
    return _comps.get(idx);
  }

  public void add(final ExpComponent comp) {
    _comps.add(comp);
    comp.setContainer(this);
  }

  protected void sectionIncrement() {
    getBook().sectionIncrement();
  }

  protected void sectionDecrement() {
    getBook().sectionDecrement();
  }

  @Override
  public void writeDocbook(final DBKOutput output) throws IOException {
    // Increment before the children and decrement after, so nested containers deepen the level
    // step by step.
    sectionIncrement();

    for (final ExpComponent expComponent : _comps) {
      expComponent.writeDocbook(output);
    }
    sectionDecrement();
  }

  @Override
  public void writeScribe(final SrbInputStream scribe) throws IOException {
    sectionIncrement();

    for (final ExpComponent expComponent : _comps) {
      expComponent.writeScribe(scribe);
    }
    sectionDecrement();
  }
}
