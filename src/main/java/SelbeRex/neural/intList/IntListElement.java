/*
 * A single node of IntList, holding one int and a link to the following node.
 */
package SelbeRex.neural.intList;

/**
 * An element of the IntList linked list.
 **/
public class IntListElement {

  private int value;
  private IntListElement next;

  public IntListElement(int value) {
    this.value = value;
  }

  public void setValue(int value) {
    this.value = value;
  }

  public void setNext(IntListElement next) {
    this.next = next;
  }

  public int getValue() {
    return value;
  }

  public IntListElement getNext() {
    return next;
  }

  /**
   * Prints next recursively, so the whole remaining chain is printed.
   */
  public String toString() {
    return "Value: " + value + ", Next: " + next;
  }

} //IntListElement
