// Stand-in for Facebook's SDK sharing (com.facebook.share, not rebuilt): the share result type that
// com.eyougame.gp.facebook.FacebookManager names. Sends no traffic anywhere.
package com.facebook.share

interface Sharer {
    class Result(val postId: String?)
}
