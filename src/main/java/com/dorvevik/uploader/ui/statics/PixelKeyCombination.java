/*
 * Keyboard shortcuts kept as constants, one pair per letter: the Meta modifier, which is Command
 * on macOS, and Control. A handler that tests an event against both members of a pair answers the
 * same letter on every platform. A KeyCodeCombination treats each modifier it does not name as one
 * that must be up, so Shift plus Control plus S matches neither S entry.
 */
package com.dorvevik.uploader.ui.statics;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

/**
 * The shortcuts, each for Command (macOS) and Control.
 */
public final class PixelKeyCombination {

    /**
     * META_DOWN requires the Meta key held; on macOS that is the Command key.
     */
    public static final KeyCombination keyCombinationCommandA = new KeyCodeCombination(KeyCode.A, KeyCombination.META_DOWN);
    /**
     * The same letter with Control held; the odd spelling of the name stands as used elsewhere.
     */
    public static final KeyCombination keyCombinationContrlA = new KeyCodeCombination(KeyCode.A, KeyCombination.CONTROL_DOWN);
    public static final KeyCombination keyCombinationCommandS = new KeyCodeCombination(KeyCode.S, KeyCombination.META_DOWN);
    public static final KeyCombination keyCombinationContrlS = new KeyCodeCombination(KeyCode.S, KeyCombination.CONTROL_DOWN);
    public static final KeyCombination keyCombinationCommandE = new KeyCodeCombination(KeyCode.E, KeyCombination.META_DOWN);
    public static final KeyCombination keyCombinationContrlE = new KeyCodeCombination(KeyCode.E, KeyCombination.CONTROL_DOWN);
    public static final KeyCombination keyCombinationCommandD = new KeyCodeCombination(KeyCode.D, KeyCombination.META_DOWN);
    public static final KeyCombination keyCombinationContrlD = new KeyCodeCombination(KeyCode.D, KeyCombination.CONTROL_DOWN);
    public static final KeyCombination keyCombinationCommandI = new KeyCodeCombination(KeyCode.I, KeyCombination.META_DOWN);
    public static final KeyCombination keyCombinationContrlI = new KeyCodeCombination(KeyCode.I, KeyCombination.CONTROL_DOWN);
    public static final KeyCombination keyCombinationCommandR = new KeyCodeCombination(KeyCode.R, KeyCombination.META_DOWN);
    public static final KeyCombination keyCombinationContrlR = new KeyCodeCombination(KeyCode.R, KeyCombination.CONTROL_DOWN);
    public static final KeyCombination keyCombinationCommandK = new KeyCodeCombination(KeyCode.K, KeyCombination.META_DOWN);
    public static final KeyCombination keyCombinationContrlK = new KeyCodeCombination(KeyCode.K, KeyCombination.CONTROL_DOWN);
    public static final KeyCombination keyCombinationCommandV = new KeyCodeCombination(KeyCode.V, KeyCombination.META_DOWN);
    public static final KeyCombination keyCombinationContrlV = new KeyCodeCombination(KeyCode.V, KeyCombination.CONTROL_DOWN);
    public static final KeyCombination keyCombinationCommandC = new KeyCodeCombination(KeyCode.C, KeyCombination.META_DOWN);
    public static final KeyCombination keyCombinationContrlC = new KeyCodeCombination(KeyCode.C, KeyCombination.CONTROL_DOWN);

    /**
     * Private so the class stays a holder of constants only.
     */
    private PixelKeyCombination() {
    }
}
