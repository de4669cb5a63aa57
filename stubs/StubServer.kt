/*
 * Stand-in for the two web services that MainActivity.refresh() calls, the radar and forecast
 * service (antistorm.eu) and the public synop-data API (danepubliczne.imgw.pl), which can't be
 * reached from this machine. It is an HTTPS server on 127.0.0.1:443 (port 443 needs root) that
 * answers GET https://<host>/<path>?<query> with the file <folder>/<host>/<path>?<query>, and 404
 * where there is no such file. It computes nothing and holds no answers of its own. The JVM's
 * hosts file sends both host names here; its certificate comes from build/android.sh.
 */
package com.example.antistorm2.stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class StubServer(private val folder: File) : AutoCloseable {
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)

    init {
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        File(System.getProperty("stub.keystore")).inputStream().use { keys.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keys, password)
        val context = SSLContext.getInstance("TLS")
        context.init(keyManagers.keyManagers, null, null)
        server.httpsConfigurator = HttpsConfigurator(context)
        server.createContext("/") { exchange ->
            val uri = exchange.requestURI
            val host = exchange.requestHeaders.getFirst("Host").substringBefore(':')
            val file = File(folder, host + uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: ""))
            val body = if (file.isFile) file.readBytes() else null
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
