/*
 * A growable array-backed list of objects. size counts the used slots. Slots from size up to the
 * capacity stay null, because removals null out the freed slot. Adding or inserting past the
 * capacity calls grow: with a step of zero or less the capacity doubles, otherwise it grows by the
 * step, and in either case it grows to at least the required size.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class ObjectList
{
    private Object elements[];
    private int size;
    private int growStep;

    /**
     * A negative capacity throws IllegalArgumentException. A capacity of 0 is allowed.
     */
    public ObjectList(int capacity, int step)
    {
        if (capacity < 0)
        {
            throw new IllegalArgumentException("Illegal Capacity: " + capacity);
        }
        else
        {
            elements = new Object[capacity];
            growStep = step;
            return;
        }
    }

    private ObjectList(int capacity)
    {
        this(10, 0);
    }

    /**
     * Starts at capacity 10 and doubles when full.
     */
    public ObjectList()
    {
        this(10);
    }

    private void grow(int minRequired)
    {
        int currentCapacity = elements.length;
        Object oldObj[] = elements;
        // With capacity 10, doubling gives 20 and a step of 5 gives 15. With capacity 0, doubling
        // still gives 0, so the minRequired floor raises it to 1.
        int newCap = growStep <= 0 ? currentCapacity << 1 : (currentCapacity + growStep);
        if (newCap < minRequired)
        {
            newCap = minRequired;
        }
        elements = new Object[newCap];
        System.arraycopy(oldObj, 0, elements, 0, size);
    }

    public final int size()
    {
        return size;
    }

    public final boolean isEmpty()
    {
        return size == 0;
    }

    public final Object get(int index)
    {
        // Only the upper bound is checked here. A negative index fails in the array access itself.
        if (index >= size)
        {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
        }
        else
        {
            return elements[index];
        }
    }

    public final Object peekLast()
    {
        if (size == 0)
        {
            throw new NoSuchElementException();
        }
        else
        {
            return elements[size - 1];
        }
    }

    public final void removeAt(int index)
    {
        if (index >= size)
        {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
        }
        if (index < 0)
        {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        int remaining;
        // Shifts the tail left over the removed slot. The last used slot is then nulled so the
        // array no longer references the moved element.
        if ((remaining = size - index - 1) > 0)
        {
            System.arraycopy(elements, index + 1, elements, index, remaining);
        }
        elements[--size] = null;
    }

    public final void insert(Object obj, int index)
    {
        // index == size is allowed and appends. Larger indexes throw. A negative index makes the
        // arraycopy throw.
        if (index >= size + 1)
        {
            throw new ArrayIndexOutOfBoundsException(index + " > " + size);
        }
        int newSize = size + 1;
        if (newSize > elements.length)
        {
            grow(newSize);
        }
        // Capacity is ensured first, so the right shift by one slot always has room.
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = obj;
        size++;
    }

    public final void add(Object obj)
    {
        int newSize = size + 1;
        if (newSize > elements.length)
        {
            grow(newSize);
        }
        elements[size++] = obj;
    }

    public final boolean remove(Object obj)
    {
        int index = -1;
        // Null is matched by identity and other objects by equals. Only the first match is
        // removed.
        if (obj == null)
        {
            for (int i = 0; i < size; i++)
            {
                if (elements[i] == null)
                {
                    index = i;
                    break;
                }
            }
        }
        else
        {
            for (int i = 0; i < size; i++)
            {
                if (obj.equals(elements[i]))
                {
                    index = i;
                    break;
                }
            }
        }
        if (index >= 0)
        {
            removeAt(index);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Capacity is kept; only the references are dropped.
     */
    public final void clear()
    {
        for (int i = 0; i < size; i++)
        {
            elements[i] = null;
        }
        size = 0;
    }
}
