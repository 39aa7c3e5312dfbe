/*
 * Wraps a DataHolder instance so it can be passed around as one object.
 */
package app.model

import app.data.DataHolder

class PersonInfoHolder(val personInfo:DataHolder){

}
