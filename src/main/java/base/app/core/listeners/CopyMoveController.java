package base.app.core.listeners;

/** The folder that leaves copy/move mode when the bars close. */
public interface CopyMoveController {
    void exitCopyMode();
}
