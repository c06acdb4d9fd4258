package com.example.myapplication.stubs

import com.dropbox.core.oauth.DbxCredential
import java.util.UUID

/**
 * Stand-in for Dropbox's sign-in service (the OAuth page in the browser), which can't be reached
 * here: it hands back a credential as the real flow does once the user approves. The stand-in
 * server (stubs/dropbox_server.py) accepts any bearer token.
 */
object DropboxSignInStandIn {
    fun signIn(): DbxCredential = DbxCredential("standin-" + UUID.randomUUID())
}
