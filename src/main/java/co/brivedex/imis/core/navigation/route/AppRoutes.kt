/*
 * Builds the blog list route, encoding the title so that it stays one query value.
 */
package co.brivedex.imis.core.navigation.route

import android.net.Uri

object AppRoutes {
    fun blogList(title: String) = "blog?title=${Uri.encode(title)}"
}
