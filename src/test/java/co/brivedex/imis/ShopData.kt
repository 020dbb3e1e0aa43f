/*
 * Writes a temporary copy of stubs/shop-data.json with edit applied to the parsed object, deleted
 * when the JVM exits.
 */
package co.brivedex.imis

import java.io.File
import org.json.JSONObject

/** The stand-in server's default data, changed by [edit], in a file of its own. */
fun shopData(edit: JSONObject.() -> Unit = {}): File = File.createTempFile("shop", ".json").apply {
    deleteOnExit()
    writeText(JSONObject(File("stubs/shop-data.json").readText()).apply(edit).toString())
}
