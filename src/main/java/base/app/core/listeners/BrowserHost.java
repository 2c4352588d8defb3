package base.app.core.listeners;

/** The browser tab, told when a back press has left it. */
public interface BrowserHost {
    void onBackToHome();
}
