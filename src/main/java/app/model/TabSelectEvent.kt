/*
 * Carries a tab index; HomeFragment posts it on EventBus only for indexes 0 to 3.
 */
package app.model

class TabSelectEvent(index: Int) {
    var index: Int = index
        private set;
}
