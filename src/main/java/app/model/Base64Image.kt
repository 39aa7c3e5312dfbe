/*
 * Wraps a Base64-encoded image string in a read-only holder.
 */
package app.model

class Base64Image(val base64:String){

}
