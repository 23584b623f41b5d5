package io.rong.imkit;

/**
 * Posted on Rong's EventBus when the input extension collapses while the quick-phrase panel is open,
 * so the conversation screen hides the panel too.
 */
public class IMPhrasePanelCollapseEvent {
}
