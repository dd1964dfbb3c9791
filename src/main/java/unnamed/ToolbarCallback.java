package unnamed;

/**
 * Receives the actions of a screen's toolbar (1 reload, 2 search, 3 random order).
 */
public interface ToolbarCallback {
	void onAction(int action);
}
