/*
 * Receives login progress: loading shown and hidden, an error message, or success with its type
 * and user id.
 */
package app.callback

interface AuthCallback {
    fun showLoading()
    fun onError(error: String)
    fun onSuccess(loginType: String, userId: String)

    fun hideLoading()
}
