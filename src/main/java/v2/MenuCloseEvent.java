package v2;

/**
 * Asks the main screen to close its FAB menu.
 */
public class MenuCloseEvent {
}
