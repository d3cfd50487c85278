package app.callback

/**
 * Implementers must override all four methods; none has a default body.
 */
interface AuthCallback {
    fun onSuccess2()
    fun onError2(error: String)
    fun onResult2(key: String, value: String)

    fun onCancel2()
}
