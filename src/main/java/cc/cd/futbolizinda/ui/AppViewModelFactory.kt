/*
 * Creates any requested view model by reflection, using its public constructor that takes a
 * FootballRepository and then a TokenStore.
 */
package cc.cd.futbolizinda.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cc.cd.futbolizinda.data.FootballRepository
import cc.cd.futbolizinda.data.TokenStore

/** ViewModel'larni (FootballRepository, TokenStore) konstruktori orqali yaratadi */
class AppViewModelFactory(
    private val repository: FootballRepository,
    private val tokenStore: TokenStore
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // getConstructor throws NoSuchMethodException if the class has no public constructor with
        // exactly that signature.
        val ctor = modelClass.getConstructor(
            FootballRepository::class.java, TokenStore::class.java
        )
        return ctor.newInstance(repository, tokenStore)
    }
}
