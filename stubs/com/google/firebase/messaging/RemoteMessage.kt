// Stand-in for Firebase Messaging's message: its data and an optional notification block, built
// by whoever delivers the message.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)
}
