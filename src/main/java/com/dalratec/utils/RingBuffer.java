package com.dalratec.utils;

/**
 * A byte ring of a fixed capacity. When it is full, new bytes push out the oldest ones.
 */
public class RingBuffer {
    private final byte[] buffer;
    private int start = 0;
    private int size = 0;

    public RingBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    public void put(byte[] data) {
        for (byte b : data) {
            buffer[(start + size) % buffer.length] = b;
            if (size < buffer.length)
                size++;
            else
                start = (start + 1) % buffer.length;
        }
    }

    public int size() {
        return size;
    }

    /** The oldest n bytes, in order; they stay in the ring. */
    public byte[] get(int n) {
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++)
            result[i] = buffer[(start + i) % buffer.length];
        return result;
    }

    public void clear() {
        start = 0;
        size = 0;
    }
}
