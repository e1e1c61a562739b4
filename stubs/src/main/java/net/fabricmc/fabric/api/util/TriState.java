// Stand-in for Fabric API's TriState (net.fabricmc.fabric.api.util.TriState).
package net.fabricmc.fabric.api.util;

/**
 * Constants only, unlike Fabric's TriState, which also converts to and from boolean.
 */
public enum TriState {
    FALSE,
    DEFAULT,
    TRUE;
}
