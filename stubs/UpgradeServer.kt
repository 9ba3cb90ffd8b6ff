// Stand-in for the upgrade check server, on loopback. GET /check?app_id=&version_code= answers from
// a releases file, read at each request: the app's release as data when the asking version code is
// below the release's, no data when it is not, code 1001 for an app the file does not hold.
package stubs

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class UpgradeServer(releases: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val address get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/check") { exchange ->
            val query = exchange.requestURI.rawQuery.orEmpty().split("&")
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val release = JSONObject(releases.readText()).optJSONObject(query["app_id"].orEmpty())
            val answer = when {
                release == null -> JSONObject().put("code", 1001).put("message", "unknown app_id ${query["app_id"]}")
                (query["version_code"]?.toLongOrNull() ?: 0) < release.getLong("version_code") ->
                    JSONObject().put("code", 0).put("message", "update").put("data", release)
                else -> JSONObject().put("code", 0).put("message", "no update")
            }
            val body = answer.toString().toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}

fun main(args: Array<String>) {
    val server = UpgradeServer(File(args.getOrElse(1) { "stubs/releases.json" }), args.getOrElse(0) { "8080" }.toInt())
    println("upgrade server at ${server.address}")
}
