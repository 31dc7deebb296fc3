package io.syremex.xy.scene.components;

public interface ActionableComponent {
    /**
     * Comonents ask if performAction can be invoked
     * For example button can be pressed only when not disabled
     */
    boolean performAction(Object action);
    void stopAction();

    /**
     * Shortcut for performAction(null); the returned permission flag is discarded.
     */
    default void performAction() {
        performAction(null);
    }
}
