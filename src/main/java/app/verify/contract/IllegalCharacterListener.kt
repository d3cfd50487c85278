/*
 * Callbacks for a text check: loading state, a message, or the all-clear.
 */
package app.verify.contract

interface IllegalCharacterListener {
    fun showLoading()
    fun hideLoading()
    fun showMessage(message: String)
    fun onCharacterClean()
}
