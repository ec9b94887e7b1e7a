/*
 * Stand-in for the Firebase SDK (not served here): the object its Kotlin extensions hang on.
 */
package com.google.firebase.ktx

object Firebase
