package dev.aura.auradroid.di

import android.content.Context
import androidx.room.Room
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import dev.aura.auradroid.data.local.AuraDatabase
import dev.aura.auradroid.data.local.MemoryDao
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    fun provideAuraDatabase(@ApplicationContext context: Context): AuraDatabase =
        Room.databaseBuilder(context, AuraDatabase::class.java, "aura.db")
            .addCallback(AuraDatabase.SeedCallback)
            .build()

    @Provides
    fun provideMemoryDao(database: AuraDatabase): MemoryDao = database.memoryDao()

    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()
}
