/*
 * Growable FIFO queue in a circular array whose length is a power of two (16, then doubled), so
 * indexes wrap with a mask instead of a modulo. addLast grows the array as soon as it fills, so
 * head == tail only when the buffer is empty.
 */
package com.dorvovo.launcher;

public final class ObjectRingBuffer {
    private int head;
    final ObjectPool owner;
    private Object[] elements;
    private int tail;

    /*
     * Doubles the capacity, copying the elements in order to the front
     * of the new array.
     */
    private void expand() {
        Object[] a = elements;
        int r = head;
        int n = a.length;
        int rightLen = n - r;
        Object[] na = new Object[n << 1];
        System.arraycopy(a, r, na, 0, rightLen);
        System.arraycopy(a, 0, na, rightLen, r);
        elements = na;
        head = 0;
        tail = n;
    }

    public void addLast(Object ob) {
        Object[] a = elements;
        int t = tail;
        a[t] = ob;
        tail = t + 1 & a.length - 1;
        int h = head;
        if (h == tail) {
            expand();
        }
    }

    public Object pollFirst() {
        Object[] elements = this.elements;
        int h = this.head;
        Object result = elements[h];
        // Empty slots hold null, so polling an empty buffer returns null and leaves head in place.
        if (result != null) {
            elements[h] = null;
            head = h + 1 & elements.length - 1;
        }
        return result;
    }

    public int size() {
        int h = head;
        Object[] a = elements;
        int n = tail;
        // Head 14, tail 3, length 16 gives -11 & 15 = 5 elements.
        return n - h & a.length - 1;
    }

    public ObjectRingBuffer(ObjectPool owner) {
        this.owner = owner;
        head = tail = 0;
        elements = new Object[16];
    }
}
