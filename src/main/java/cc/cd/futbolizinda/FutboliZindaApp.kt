/*
 * Application subclass that builds the shared token store, API client and favorites store once at
 * process start and hands Coil an image loader that can decode GIFs. Other code reads the three
 * lateinit properties, which are set only in onCreate, so reading one before onCreate has run
 * throws.
 */
package cc.cd.futbolizinda

import android.app.Application
import android.os.Build
import cc.cd.futbolizinda.data.AppTime
import cc.cd.futbolizinda.data.FavoritesStore
import cc.cd.futbolizinda.data.TokenStore
import cc.cd.futbolizinda.network.ApiClient
import cc.cd.futbolizinda.push.PushManager
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder

/** Глобальные синглтоны уровня приложения: API-клиент, хранилище токена, избранное. */
class FutboliZindaApp : Application(), ImageLoaderFactory {
    lateinit var tokenStore: TokenStore
        private set
    lateinit var apiClient: ApiClient
        private set
    lateinit var favorites: FavoritesStore
        private set

    override fun onCreate() {
        super.onCreate()
        // The saved time zone is loaded into AppTime before the stores and push setup start.
        AppTime.init(this)
        tokenStore = TokenStore(this)
        // ApiClient takes tokenStore, so the token store must be created first.
        apiClient = ApiClient(tokenStore)
        favorites = FavoritesStore(this)
        PushManager.onAppStart(this)
    }

    // GIF-поддержка для Coil: ImageDecoder на API 28+, иначе — старый GifDecoder.
    // Без декодера GIF рисуются только как статичный первый кадр.
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .components {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(ImageDecoderDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
        }
        .crossfade(true)
        .build()
}
