package rallazo.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

/**
 * Both accessors prepend the same directory prefix to the path exactly as given. Paths must be
 * relative: "a.png" resolves inside that directory, while "/a.png" yields a double slash.
 */
object Res {
    /**
     * Reads the content of the resource file at the given path, relative to
     * this module's composeResources directory, and returns it as a byte array.
     */
    @OptIn(InternalResourceApi::class)
    suspend fun readBytes(path: String): ByteArray =
        readResourceBytes("composeResources/rallazo.composeapp.generated.resources/" + path)

    /**
     * Returns the URI string of the resource file at the given path, relative to
     * this module's composeResources directory.
     */
    @OptIn(InternalResourceApi::class)
    fun getUri(path: String): String =
        getResourceUri("composeResources/rallazo.composeapp.generated.resources/" + path)

    object array

    object drawable

    object font

    object plurals

    object string
}
