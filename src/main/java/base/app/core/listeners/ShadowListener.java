/*
 * Shows or hides the host's shadow and reports where its first tab starts.
 */
package base.app.core.listeners;

public interface ShadowListener {
    void showShadow();
    void hideShadow();

    int getFirstTabLeft();
}
