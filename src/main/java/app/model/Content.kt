package app.model

class Content(contnet: String) {

    var content:String = contnet
        private set;
}
