/*
 * Registration entry point whose outcome reaches the caller only through the given listener.
 */
package app.auth.register

import android.app.Activity
import app.auth.callback.RegisterRequestListener

interface Registrar {
    fun register(
        activity: Activity,
        username: String,
        password: String,
        email: String,
        listener: RegisterRequestListener
    )
}
