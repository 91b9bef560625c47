// Stands in for a menu library's action handler interface; ActionClickListener kind 0 calls handle().
package action;

public interface MenuActionHandler {
    void handle();
}
