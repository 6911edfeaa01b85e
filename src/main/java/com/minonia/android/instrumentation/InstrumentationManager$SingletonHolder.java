/*
 * Holds a single InstrumentationManager, created when this holder class is first initialized.
 */
package com.minonia.android.instrumentation;

class InstrumentationManager$SingletonHolder {
    static final InstrumentationManager instance = new InstrumentationManager();

    private InstrumentationManager$SingletonHolder() {

    }
}
