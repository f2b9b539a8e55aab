package com.norvino.fruits.plus.fragments;

public interface PinLock {
    boolean checkPin(String pin);

    boolean isPinRequired();
}
