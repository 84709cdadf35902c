/*
 * Adds no members to StoreFoundation; stores can share this abstract base.
 */
package app.storage;

public abstract class BaseStore extends StoreFoundation {

}
