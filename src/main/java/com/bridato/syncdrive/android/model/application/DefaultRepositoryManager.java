package com.bridato.syncdrive.android.model.application;

/**
 * The application-wide owner of the user's default repository and its local data, bound in the
 * object graph to the application's singleton. Callers so far only have it injected.
 */
public interface DefaultRepositoryManager {
}
