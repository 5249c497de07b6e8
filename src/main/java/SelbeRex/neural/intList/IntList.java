/*
 * Keeps ints in insertion order as a chain of IntListElement, with a read cursor: first() rewinds,
 * and each next() call advances. Both return -1 when the list is empty or the cursor is exhausted.
 */
package SelbeRex.neural.intList;

/**
 * Singly linked list of ints with a cursor for sequential reading.
 */
public class IntList {

  private IntListElement first, last, curr;

  public void add(int num) {
    IntListElement newElem = new IntListElement(num);
    if (first == null) {
      first = newElem;
    }
    if (last != null) last.setNext(newElem);
    last = newElem;
    // The cursor moves to the new element, so a following next() returns the value just added.
    curr = last;
  }

  public int first() {
    if (first == null) return -1;
    curr = first.getNext();
    return first.getValue();
  }

  public int next() {
    if (curr == null) return -1;
    int num = curr.getValue();
    curr = curr.getNext();
    return num;
  }

  public int last() {
    if (last == null) return -1;
    return last.getValue();
  }

  public String toString() {
    if (first == null) return "null";
    else return first.toString();
  }

} //IntList
