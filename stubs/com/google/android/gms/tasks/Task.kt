// Stand-in for Play services' Task (com.google.android.gms.tasks, not rebuilt): an already finished
// task, as the Google sign-in stand-in returns. Sends no traffic anywhere.
package com.google.android.gms.tasks

class Task<TResult>(private val result: TResult?, private val exception: Exception?) {
    /** The result, or the failure thrown as [exceptionType] when it is one (else wrapped). */
    fun <X : Throwable> getResult(exceptionType: Class<X>): TResult {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception)!!
            throw RuntimeException(exception)
        }
        @Suppress("UNCHECKED_CAST")
        return result as TResult
    }
}
