/*
 * Holds a content string that callers can read but only this class can set.
 */
package app.model

class Content(content: String) {

    var content:String = content
        private set;
}
