/*
 * Registers the app's dependency graph with Koin when the process starts, so later get() calls and
 * view model lookups resolve from one module. Moshi feeds the Retrofit converter, Retrofit builds
 * the API interface, and LocalStorage, ArtistService and both view models receive their
 * constructor arguments by type from the same definitions.
 */
package nl.dalravan.app

import android.app.Application
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import nl.dalravan.app_core.ArtistService
import nl.dalravan.app_core.LocalStorage
import nl.dalravan.app_core.jsonParsing.LocalDateTimeAdapter
import nl.dalravan.app_core.models.LocalData
import nl.dalravan.app_core.network.DalravanApi
import nl.dalravan.app_core.viewModels.LineupCreatorViewModel
import nl.dalravan.app_core.viewModels.OnboardingViewModel
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

class DalravanApplication : Application() {
  override fun onCreate() {
    super.onCreate()
    startKoin {
      androidContext(this@DalravanApplication)
      modules(module {
        // A factory hands out a new scope on every request, and its SupervisorJob keeps one failed
        // child coroutine from cancelling its siblings.
        factory {
          CoroutineScope(SupervisorJob())
        }
        single {
          Moshi.Builder()
            .add(LocalDateTimeAdapter)
            .build()
        }
        single {
          // Koin resolves the two get() arguments from LocalStorage's parameter types, so each
          // type needs one matching definition here or the lookup fails when it is first used.
          LocalStorage(LocalData::class.java, get(), get())
        }
        single {
          Retrofit.Builder()
            .client(
              OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .addNetworkInterceptor(
                  HttpLoggingInterceptor().apply {
                    // BODY logs full request and response bodies along with headers.
                    level = HttpLoggingInterceptor.Level.BODY
                  }
                )
                .build()
            )
            .baseUrl("https://www.bookingsite.example/")
            .addConverterFactory(MoshiConverterFactory.create(get()))
            .build()
        }
        single {
          // Definitions resolve lazily at get time, so their order in this module does not matter.
          get<Retrofit>().create(DalravanApi::class.java)
        }
        single {
          ArtistService(get(), get(), get())
        }
        viewModel {
          OnboardingViewModel(get())
        }
        viewModel {
          LineupCreatorViewModel(get(), get(), get())
        }
      })
    }
  }
}
