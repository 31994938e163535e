/*
 * Declares AppPref, which takes a Context but has no members.
 */
package com.evvitra.client.utils

import android.content.Context

class AppPref(context: Context)
