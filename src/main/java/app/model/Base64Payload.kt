/*
 * Wraps a Base64-encoded payload string in a read-only holder.
 */
package app.model

class Base64Payload(val base64:String){

}
