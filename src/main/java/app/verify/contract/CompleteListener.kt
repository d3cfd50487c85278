/*
 * Callback with a single no-argument notice that some work finished.
 */
package app.verify.contract

interface CompleteListener {
    fun onDone()
}
