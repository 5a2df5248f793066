/*
 * Holds one stream's protocol and url, both non-null strings.
 */
package ru.valvoro.models

class SirenStream(val protocol: String, val url: String)
