/*
 * Holds a page title that callers can read but only this class can set.
 */
package app.model

class PageTitle(title:String) {
    var title:String = title
        private set;
}
