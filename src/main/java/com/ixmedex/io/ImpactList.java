/*
 * A growable list of Impact objects kept in insertion order and backed by a Vector.
 */
package com.ixmedex.io;

import java.util.Vector;

public class ImpactList  {
  
  private final Vector<Impact> m_arrayImpacts = new Vector<Impact>();

  public ImpactList() { }
  
  public void Add(Impact impact) {
    m_arrayImpacts.addElement(impact);
  }

  /**
   * Any index outside 0..Count()-1 throws.
   */
  public Impact getAt(int index) throws ArrayIndexOutOfBoundsException {
    return m_arrayImpacts.elementAt(index);
  }
  
  public int Count() {
    return m_arrayImpacts.size();
  }
}
