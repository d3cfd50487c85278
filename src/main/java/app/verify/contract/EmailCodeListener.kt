/*
 * Receives either the emailed code's text or a failure message.
 */
package app.verify.contract

interface EmailCodeListener {
    fun onSuccess(code: String)
    fun onFailure(message: String)
}
