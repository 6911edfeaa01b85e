package com.bridato.syncdrive.android.model.application;

/**
 * The application that holds the object graph: fills the injected fields of any object.
 */
public interface InjectedApplication {

    void inject(Object target);
}
