/*
 * Two selection actions, each tagged by Alternatives with a camelCase name.
 */
package unnamed;

public enum SelectionAction {
    @Alternatives("acceptSelected") ACCEPT_SELECTED,
    @Alternatives("rejectSelected") REJECT_SELECTED;

    private SelectionAction() {
   }
}
