package ru.valvoro.interfaces

/**
 * Turns an ad URL into the provider that can show what the URL answers.
 */
interface AdViewerPreProcessor {
    suspend fun preprocess(fromUrl: String): AdContentProvider<*>?
}
