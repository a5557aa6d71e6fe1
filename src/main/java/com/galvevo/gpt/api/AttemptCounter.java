package com.galvevo.gpt.api;

/**
 * Counts the attempts that a chat task made, from zero.
 */
public class AttemptCounter {

    private int count = 0;

    public int getCount() {
        return count;
    }
}
