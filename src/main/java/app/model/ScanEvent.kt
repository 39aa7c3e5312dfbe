/*
 * An empty class: its instances carry no data, only their type.
 */
package app.model

class ScanEvent {

}
