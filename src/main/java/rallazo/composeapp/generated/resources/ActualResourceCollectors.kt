/*
 * Holds five lazily created, string-keyed registries for drawable, string, string array, plural
 * and font resources, and exposes each through an internal extension on Res. Each getter returns
 * the backing mutable map itself, typed as a read-only Map, so callers cannot add entries through
 * it but still see any entry later put into the map.
 */
package rallazo.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The map is built empty on first access, and lazy's default synchronized mode makes sure only one
 * instance is created across threads.
 */
@OptIn(ExperimentalResourceApi::class)
private val allDrawableResources: MutableMap<String, DrawableResource> by lazy { mutableMapOf() }

@OptIn(InternalResourceApi::class)
internal fun Res.getAllDrawableResources(): Map<String, DrawableResource> = allDrawableResources

@OptIn(ExperimentalResourceApi::class)
private val allStringResources: MutableMap<String, StringResource> by lazy { mutableMapOf() }

@OptIn(InternalResourceApi::class)
internal fun Res.getAllStringResources(): Map<String, StringResource> = allStringResources

@OptIn(ExperimentalResourceApi::class)
private val allStringArrayResources: MutableMap<String, StringArrayResource> by lazy { mutableMapOf() }

@OptIn(InternalResourceApi::class)
internal fun Res.getAllStringArrayResources(): Map<String, StringArrayResource> = allStringArrayResources

@OptIn(ExperimentalResourceApi::class)
private val allPluralStringResources: MutableMap<String, PluralStringResource> by lazy { mutableMapOf() }

@OptIn(InternalResourceApi::class)
internal fun Res.getAllPluralStringResources(): Map<String, PluralStringResource> = allPluralStringResources

@OptIn(ExperimentalResourceApi::class)
private val allFontResources: MutableMap<String, FontResource> by lazy { mutableMapOf() }

/**
 * Like the other getters, this forces the lazy map on its first call and returns the same instance
 * every time, not a copy.
 */
@OptIn(InternalResourceApi::class)
internal fun Res.getAllFontResources(): Map<String, FontResource> = allFontResources
