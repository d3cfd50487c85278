// Stand-in for Play services' ApiException (com.google.android.gms.common.api, not rebuilt): the
// failure that the Google sign-in stand-in gives. Sends no traffic anywhere.
package com.google.android.gms.common.api

class ApiException(val statusCode: Int) : Exception("$statusCode: ")
