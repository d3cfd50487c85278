// Stand-in for Facebook's SDK share content (com.facebook.share.model, not rebuilt): only what
// com.eyougame.gp.facebook.FacebookManager builds. Sends no traffic anywhere.
package com.facebook.share.model

import android.net.Uri

class ShareLinkContent private constructor(val contentUrl: Uri?) {
    class Builder {
        private var contentUrl: Uri? = null

        fun setContentUrl(contentUrl: Uri?): Builder = apply { this.contentUrl = contentUrl }

        fun build() = ShareLinkContent(contentUrl)
    }
}

class GameRequestContent private constructor(val message: String?) {
    class Builder {
        private var message: String? = null

        fun setMessage(message: String?): Builder = apply { this.message = message }

        fun build() = GameRequestContent(message)
    }
}
