package co.brivedex.imis.core.navigation.route

import android.net.Uri

object AppRoutes {
    const val BLOG_LIST = "blog?title={title}"

    fun blogList(title: String) = "blog?title=${Uri.encode(title)}"
}
