// Stand-in for Play services' Task: a finished task that hands its result or its failure to the
// listeners added to it.
package com.google.android.gms.tasks

class Task<T>(private val result: T?, private val exception: Exception? = null) {
    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        if (exception == null) listener(result as T)
        return this
    }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> {
        exception?.let(listener)
        return this
    }
}
