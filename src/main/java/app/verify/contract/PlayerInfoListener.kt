/*
 * Tracks one details submission: loading toggles, then success or a failure message.
 */
package app.verify.contract

interface PlayerInfoListener {
    fun showLoading()
    fun hideLoading()
    fun onSuccess()
    fun onFailure(message: String)
}
