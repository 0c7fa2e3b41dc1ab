package adapter;

/**
 * Marker held by MenuAct; it has no members.
 */
public interface PlaceholderHolder {
}
