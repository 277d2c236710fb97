// A stand-in for firebase-messaging (com.google.firebase.messaging), which needs Google's servers:
// a received message, as FirebaseMessagingService builds it from the delivering Intent.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
