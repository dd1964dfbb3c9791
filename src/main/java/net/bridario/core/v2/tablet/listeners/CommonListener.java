package net.bridario.core.v2.tablet.listeners;

/**
 * Type of the listeners MainActivityTablet keeps for its screens (getListeners).
 */
public interface CommonListener {
}
