/*
 * Walks an IndexRange. hasNext is a field kept current after each step, read directly by callers.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexIterator implements Iterator<Integer> {
    public final int end;
    public int next;
    public boolean hasNext;

    public IndexIterator(int start, int end) {
        this.end = end;
        this.next = start;
        this.hasNext = start < end;
    }

    public int nextInt() {
        if (!this.hasNext) {
            throw new NoSuchElementException();
        }
        int value = this.next++;
        this.hasNext = this.next < this.end;
        return value;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public Integer next() {
        return nextInt();
    }
}
